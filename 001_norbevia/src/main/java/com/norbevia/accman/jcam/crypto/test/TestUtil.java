/*
 * Builds initialized factories from a one-element XML document, reads whole files, and runs the
 * CSK round-trip and request trust checks the tests share. It also prints a failed test's
 * exception uniformly, and it runs one Check on several threads at once, counting failures in a
 * shared counter.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.EncryptingSession;
import com.norbevia.accman.jcam.crypto.TrustedRequestSession;

import java.io.FileInputStream;
import java.util.Arrays;

/**
 * What the tests of this package share: an initialized factory, the contents of a file, the CSK
 * decryption check, the trust check of a request, the report of an exception that ends a test and
 * a check run from several threads at once.
 */
final class TestUtil {

    /**
     * A check that one thread runs. Returns true when it holds.
     */
    interface Check {
        /**
         * runThreads calls this once per thread; a throw counts as a failure of that thread.
         */
        boolean run() throws Exception;
    }

    private TestUtil() {
    }

    /**
     * A CAM factory initialized for the service "CAM".
     */
    static CAMFactory createFactory() throws Exception {
        return createFactory("CAM");
    }

    /**
     * A CAM factory initialized for the given service.
     */
    static CAMFactory createFactory(String serviceID) throws Exception {
        CAMFactory cf = new CAMFactory();
        // For the default overload the document is
        // <initializeDocument><serviceID>CAM</serviceID></initializeDocument>, encoded in the
        // platform charset.
        cf.initialize(("<initializeDocument><serviceID>" + serviceID + "</serviceID></initializeDocument>").getBytes());
        return cf;
    }

    static byte[] readFile(String path) throws Exception {
        FileInputStream fis = new FileInputStream(path);
        // The buffer is as long as available() reports for the freshly opened stream.
        byte[] data = new byte[fis.available()];
        fis.read(data);
        fis.close();
        return data;
    }

    /**
     * Whether the cipher text decrypts with the CSK to the clear text.
     */
    static boolean decrypts(EncryptingSession es, byte[] cipherText, byte[] clearText) throws Exception {
        return Arrays.equals(clearText, es.decryptData(cipherText));
    }

    /**
     * Whether the receiver trusts the request and reads the service id from it.
     */
    static boolean trusted(TrustedRequestSession receiver, byte[] request, String serviceID) throws Exception {
        // && skips getServiceID for an untrusted request; a null expected serviceID throws, while
        // a null id read from the request gives false.
        return receiver.isTrusted(request) && serviceID.equals(receiver.getServiceID(request));
    }

    /**
     * Reports an exception that ends a test: ends the line and prints the stack trace. Returns -1.
     */
    static int failed(Exception e) {
        // The empty println ends the status line a test left open with print, so the trace starts
        // on its own line; returning -1 lets int tests return this call.
        System.out.println();
        e.printStackTrace();
        return -1;
    }

    /**
     * Runs the check from the given number of threads at once and waits for them all; a check that
     * does not hold or throws (its stack trace is printed) counts as a failed thread. Ends the line
     * with the result. Returns 0 when none failed, -1 otherwise.
     */
    static int runThreads(int count, final Check check) throws InterruptedException {
        // A one-element array gives the anonymous threads a counter they can change, and it also
        // serves as the lock for increments.
        final int[] failures = { 0 };
        Thread[] threads = new Thread[count];
        for (int i = 0; i < count; i++) {
            threads[i] = new Thread() {
                public void run() {
                    boolean ok;
                    try {
                        ok = check.run();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        ok = false;
                    }
                    if (!ok) {
                        // Several threads can fail at the same moment, so the increment is
                        // synchronized on the array.
                        synchronized (failures) {
                            failures[0]++;
                        }
                    }
                }
            };
            threads[i].start();
        }
        for (int i = 0; i < count; i++) {
            // Joining every thread before failures[0] is read makes all of their increments
            // visible here.
            threads[i].join();
        }
        if (failures[0] > 0) {
            System.out.println("FAIL (" + failures[0] + " threads)");
            return -1;
        }
        System.out.println("OK!");
        return 0;
    }
}

package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.TrustedRequestSession;

import java.io.FileInputStream;

/**
 * A trusted process gives its SOAP requests trust (setMessageTrust) and the receiver checks it
 * (isTrusted, getServiceID): a plain request, and a request that carries a nil CAMProtect
 * placeholder. With the timing string "true" the time of 100 rounds is printed.
 */
public class TrustedProcessUnitTest {

    private static final String SERVICE = "CAM";
    private static final int TIMED_ROUNDS = 100;
    private static final int THREADS = 8;

    private int failures = 0;

    /**
     * Returns 0 on success, -1 on failure (also when a file cannot be read).
     */
    public int testTrustedProcess(String soapFilePath, String trustedFilePath, String timingString) {
        try {
            TrustedRequestSession session = createSession();
            String[] paths = { soapFilePath, trustedFilePath };
            for (int i = 0; i < paths.length; i++) {
                byte[] request = readFile(paths[i]);
                System.out.print("TrustedProcessUnitTest: Trusting '" + paths[i] + "'... ");
                if (session.isTrusted(request)) {
                    System.out.println("FAIL (trusted before)");
                    return -1;
                }
                if (!trustAndCheck(session, request)) {
                    System.out.println("FAIL");
                    return -1;
                }
                System.out.println("OK!");
            }
            if (Boolean.valueOf(timingString).booleanValue()) {
                byte[] request = readFile(soapFilePath);
                long start = System.currentTimeMillis();
                for (int i = 0; i < TIMED_ROUNDS; i++) {
                    trustAndCheck(session, request);
                }
                System.out.println("TrustedProcessUnitTest: " + TIMED_ROUNDS + " rounds in "
                    + (System.currentTimeMillis() - start) + " ms");
            }
        }
        catch (Exception e) {
            System.out.println();
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Several threads trust and check the request at the same time, each with its own session.
     * Returns 0 on success, -1 on failure.
     */
    public int testMultiThreadedTrustedProcess(String soapFilePath) {
        try {
            final byte[] request = readFile(soapFilePath);
            System.out.print("TrustedProcessUnitTest: Trusting '" + soapFilePath + "' from " + THREADS + " threads... ");
            Thread[] threads = new Thread[THREADS];
            for (int i = 0; i < THREADS; i++) {
                threads[i] = new Thread() {
                    public void run() {
                        try {
                            if (!trustAndCheck(createSession(), request)) {
                                fail();
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            fail();
                        }
                    }
                };
                threads[i].start();
            }
            for (int i = 0; i < THREADS; i++) {
                threads[i].join();
            }
        }
        catch (Exception e) {
            System.out.println();
            e.printStackTrace();
            return -1;
        }
        if (failures > 0) {
            System.out.println("FAIL (" + failures + " threads)");
            return -1;
        }
        System.out.println("OK!");
        return 0;
    }

    private static boolean trustAndCheck(TrustedRequestSession session, byte[] request) throws Exception {
        byte[] trusted = session.setMessageTrust(SERVICE, request);
        return session.isTrusted(trusted) && SERVICE.equals(session.getServiceID(trusted));
    }

    private static TrustedRequestSession createSession() throws Exception {
        CAMFactory cf = new CAMFactory();
        cf.initialize("<initializeDocument><serviceID>CAM</serviceID></initializeDocument>".getBytes());
        return cf.createTrustedRequestSession();
    }

    static byte[] readFile(String path) throws Exception {
        FileInputStream fis = new FileInputStream(path);
        byte[] data = new byte[fis.available()];
        fis.read(data);
        fis.close();
        return data;
    }

    private synchronized void fail() {
        failures++;
    }
}

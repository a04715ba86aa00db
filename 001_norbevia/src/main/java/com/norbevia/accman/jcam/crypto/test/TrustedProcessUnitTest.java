/*
 * Checks message trust on SOAP requests read from files. Each request must not pass the check as
 * read, and after setMessageTrust under the service id "CAM" the same session must accept it. An
 * optional timing run repeats the trust-and-check on the first file. A second entry point runs the
 * same step from eight threads at once. trustAndCheck is the step both share, and createSession
 * builds a new factory-backed session for each caller.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.TrustedRequestSession;

/**
 * A trusted process gives its SOAP requests trust (setMessageTrust) and the receiver checks it
 * (isTrusted, getServiceID): a plain request, and a request that carries a nil CAMProtect
 * placeholder. With the timing string "true" the time of 100 rounds is printed.
 */
public class TrustedProcessUnitTest {

    private static final String SERVICE = "CAM";
    private static final int TIMED_ROUNDS = 100;
    private static final int THREADS = 8;

    /**
     * Returns 0 on success, -1 on failure (also when a file cannot be read).
     */
    public int testTrustedProcess(String soapFilePath, String trustedFilePath, String timingString) {
        try {
            TrustedRequestSession session = createSession();
            String[] paths = { soapFilePath, trustedFilePath };
            for (int i = 0; i < paths.length; i++) {
                byte[] request = TestUtil.readFile(paths[i]);
                System.out.print("TrustedProcessUnitTest: Trusting '" + paths[i] + "'... ");
                // A request that already passes the check would make the later check prove
                // nothing, so the test fails before trust is set.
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
            // Boolean.valueOf is true only for "true" in any letter case; null or any other text
            // skips the timing run.
            if (Boolean.valueOf(timingString).booleanValue()) {
                byte[] request = TestUtil.readFile(soapFilePath);
                long start = System.currentTimeMillis();
                // The timed rounds ignore each result; only the elapsed wall-clock time is
                // printed.
                for (int i = 0; i < TIMED_ROUNDS; i++) {
                    trustAndCheck(session, request);
                }
                System.out.println("TrustedProcessUnitTest: " + TIMED_ROUNDS + " rounds in "
                    + (System.currentTimeMillis() - start) + " ms");
            }
        }
        catch (Exception e) {
            return TestUtil.failed(e);
        }
        return 0;
    }

    /**
     * Several threads trust and check the request at the same time, each with its own session.
     * Returns 0 on success, -1 on failure.
     */
    public int testMultiThreadedTrustedProcess(String soapFilePath) {
        try {
            final byte[] request = TestUtil.readFile(soapFilePath);
            System.out.print("TrustedProcessUnitTest: Trusting '" + soapFilePath + "' from " + THREADS + " threads... ");
            return TestUtil.runThreads(THREADS, new TestUtil.Check() {
                public boolean run() throws Exception {
                    // Each thread builds its own session, so only the request array is shared
                    // between threads.
                    return trustAndCheck(createSession(), request);
                }
            });
        }
        catch (Exception e) {
            return TestUtil.failed(e);
        }
    }

    private static boolean trustAndCheck(TrustedRequestSession session, byte[] request) throws Exception {
        // TestUtil.trusted is given the same SERVICE id that the trust was set with.
        return TestUtil.trusted(session, session.setMessageTrust(SERVICE, request), SERVICE);
    }

    private static TrustedRequestSession createSession() throws Exception {
        return TestUtil.createFactory(SERVICE).createTrustedRequestSession();
    }
}

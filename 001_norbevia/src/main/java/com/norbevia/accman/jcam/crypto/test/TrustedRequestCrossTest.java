/*
 * Sets trust on one request file through two factories with different service ids and has each
 * session check the other's output. It then alters the first output and expects the second session
 * to reject it.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.TrustedRequestSession;

/**
 * Two services of this trust domain, each with its own factory and session, trust a request in
 * turn and each checks the other's: the trust holds across sessions (the CSK is shared), and the
 * receiver reads the sender's service id. A request changed after the trust was set is refused.
 */
public class TrustedRequestCrossTest {

    /**
     * Returns 0 on success, -1 on failure (also when the file cannot be read).
     */
    public int testCrossingTrustedRequest(String trustedFilePath) {
        try {
            byte[] request = TestUtil.readFile(trustedFilePath);
            TrustedRequestSession first = TestUtil.createFactory("CAM").createTrustedRequestSession();
            TrustedRequestSession second = TestUtil.createFactory("ReportService").createTrustedRequestSession();

            System.out.print("TrustedRequestCrossTest: Crossing '" + trustedFilePath + "'... ");
            byte[] fromFirst = first.setMessageTrust("CAM", request);
            byte[] fromSecond = second.setMessageTrust("ReportService", request);
            // Each check crosses sessions: the second session checks what the first produced under
            // "CAM", and the first checks the second's output under "ReportService".
            if (!TestUtil.trusted(second, fromFirst, "CAM") || !TestUtil.trusted(first, fromSecond, "ReportService")) {
                System.out.println("FAIL");
                return -1;
            }
            System.out.println("OK!");

            System.out.print("TrustedRequestCrossTest: Checking a changed request... ");
            // An empty element is added just before the SOAP body's closing tag, so the body
            // changes while the XML stays well formed.
            String changed = new String(fromFirst, "UTF-8").replaceFirst("</SOAP-ENV:Body>", "<extra/></SOAP-ENV:Body>");
            // If the closing tag were not found, replaceFirst would return the text unchanged;
            // that case also fails, so the test never passes on an unaltered request.
            if (changed.equals(new String(fromFirst, "UTF-8")) || second.isTrusted(changed.getBytes("UTF-8"))) {
                System.out.println("FAIL (trusted)");
                return -1;
            }
            System.out.println("OK!");
        }
        catch (Exception e) {
            return TestUtil.failed(e);
        }
        return 0;
    }
}

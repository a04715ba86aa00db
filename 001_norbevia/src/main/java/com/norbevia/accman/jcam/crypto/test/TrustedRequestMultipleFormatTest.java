/*
 * Reads two files that hold the same request in different XML forms and sets trust on each under
 * "CAM" with one shared session. That session must then accept each result with the same id.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.TrustedRequestSession;

/**
 * The same request written in two formats (other namespace prefixes, declarations and layout):
 * each is trusted and checked, and the service id is read back from each.
 */
public class TrustedRequestMultipleFormatTest {

    /**
     * Returns 0 on success, -1 on failure (also when a file cannot be read).
     */
    public int testTrustedRequestMultipleFormats(String soapFile1Path, String soapFile2Path) {
        try {
            CAMFactory cf = TestUtil.createFactory();
            TrustedRequestSession session = cf.createTrustedRequestSession();

            String[] paths = { soapFile1Path, soapFile2Path };
            for (int i = 0; i < paths.length; i++) {
                System.out.print("TrustedRequestMultipleFormatTest: Trusting '" + paths[i] + "'... ");
                // One session serves both files, so the second file is checked only after the
                // first succeeded; the loop stops at the first failure with -1.
                byte[] trusted = session.setMessageTrust("CAM", TestUtil.readFile(paths[i]));
                if (!TestUtil.trusted(session, trusted, "CAM")) {
                    System.out.println("FAIL");
                    return -1;
                }
                System.out.println("OK!");
            }
        }
        catch (Exception e) {
            return TestUtil.failed(e);
        }
        return 0;
    }
}

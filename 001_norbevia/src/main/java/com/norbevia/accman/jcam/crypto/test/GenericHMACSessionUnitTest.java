/*
 * Computes the CSK HMAC of fixed data with a signing session, then requires it to verify against
 * that data and not against a copy that differs in its last character.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.SigningSession;

/**
 * The library has no generic HMAC session: this tests the nearest existing calls, the CSK HMAC of
 * a signing session (hmac / hmacVerify), on the data it was made for and on other data.
 */
public class GenericHMACSessionUnitTest {

    /**
     * Returns true on success.
     */
    public boolean testGenericHMACSession() {
        byte[] data = "GenericHMACSessionUnitTest data".getBytes();
        try {
            CAMFactory cf = TestUtil.createFactory();
            SigningSession ss = cf.createSigningSession();

            System.out.print("GenericHMACSessionUnitTest: HMAC of the data... ");
            byte[] mac = ss.hmac(data);
            // hmacVerify takes the MAC first and the data second, the same order used in the
            // negative check below.
            if (!ss.hmacVerify(mac, data)) {
                System.out.println("FAIL (does not verify)");
                return false;
            }
            System.out.println("OK!");

            System.out.print("GenericHMACSessionUnitTest: HMAC against other data... ");
            // The other data has the same length and differs only in the case of its last letter,
            // so verification has to depend on the final byte.
            if (ss.hmacVerify(mac, "GenericHMACSessionUnitTest datA".getBytes())) {
                System.out.println("FAIL (verifies)");
                return false;
            }
            System.out.println("OK!");
        }
        catch (Exception e) {
            TestUtil.failed(e);
            return false;
        }
        return true;
    }
}

/*
 * Signs a file's contents and verifies the signed data, then flips one bit in a copy and requires
 * that copy to fail verification. Finally it compares the session's hash with a SHA-1 digest from
 * MessageDigest.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.SigningSession;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Signs the contents of a file with a signing session, verifies the signed data, checks that a
 * changed copy does not verify, and hashes the contents.
 */
public class SigningSessionUnitTest {

    /**
     * Returns 0 on success, -1 on failure (also when the file cannot be read).
     */
    public int testSigningSession(String clearTextPath) {
        try {
            byte[] clearText = TestUtil.readFile(clearTextPath);

            CAMFactory cf = TestUtil.createFactory();
            SigningSession ss = cf.createSigningSession();

            System.out.print("SigningSessionUnitTest: Signing '" + clearTextPath + "'... ");
            byte[] signed = ss.signData(clearText);
            if (!ss.verifyData(signed)) {
                System.out.println("FAIL (does not verify)");
                return -1;
            }
            System.out.println("OK!");

            System.out.print("SigningSessionUnitTest: Verifying a changed copy... ");
            byte[] changed = (byte[]) signed.clone();
            // ISO-8859-1 maps each byte to one char, so the index of the clear text inside the
            // signed data is a byte offset; an empty file gives index 0.
            int at = new String(changed, "ISO-8859-1").indexOf(new String(clearText, "ISO-8859-1"));
            // The bit is flipped in the first byte of the embedded content when it was found, else
            // in the middle byte; for example a 200-byte blob gets byte 100 changed.
            changed[at >= 0 ? at : changed.length / 2] ^= 1;
            boolean verified;
            // An exception from verifyData counts as not verified, so rejection by throwing also
            // passes.
            try {
                verified = ss.verifyData(changed);
            }
            catch (Exception e) {
                verified = false;
            }
            if (verified) {
                System.out.println("FAIL (verifies)");
                return -1;
            }
            System.out.println("OK!");

            System.out.print("SigningSessionUnitTest: Hashing... ");
            if (!Arrays.equals(MessageDigest.getInstance("SHA-1").digest(clearText), ss.hash(clearText))) {
                System.out.println("FAIL (wrong digest)");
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

/*
 * Encrypts a file's contents with the CSK and computes the CSK HMAC of the cipher text, not of the
 * clear text. It then checks that HMAC before decrypting and comparing the result with the
 * original.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.EncryptingSession;
import com.norbevia.accman.jcam.crypto.SigningSession;

/**
 * The library has no system protection session: this tests the nearest existing calls, with
 * which data of the system is protected by the CSK: encryption (encryptData) and an HMAC of the
 * cipher text (hmac), checked (hmacVerify) before decrypting (decryptData).
 */
public class SystemProtectionSessionUnitTest {

    /**
     * Returns 0 on success, -1 on failure (also when the file cannot be read).
     */
    public int testSystemProtectionSessionUnit(String clearTextPath) {
        try {
            byte[] clearText = TestUtil.readFile(clearTextPath);

            CAMFactory cf = TestUtil.createFactory();
            EncryptingSession es = cf.createEncryptingSession();
            SigningSession ss = cf.createSigningSession();

            System.out.print("SystemProtectionSessionUnitTest: Protecting '" + clearTextPath + "'... ");
            byte[] cipherText = es.encryptData(clearText);
            // The HMAC covers the cipher text, so it can be checked before any decryption is
            // attempted.
            byte[] mac = ss.hmac(cipherText);
            System.out.println("OK!");

            System.out.print("SystemProtectionSessionUnitTest: Checking and unprotecting... ");
            // The || short-circuits, so a failed HMAC check skips decryption and the
            // check-then-decrypt order holds.
            if (!ss.hmacVerify(mac, cipherText) || !TestUtil.decrypts(es, cipherText, clearText)) {
                System.out.println("FAIL");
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

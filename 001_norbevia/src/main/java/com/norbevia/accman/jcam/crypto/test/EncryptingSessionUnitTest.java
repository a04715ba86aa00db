/*
 * Encrypts a fixed text with the CSK and checks the round trip. It then flips the lowest bit of
 * the last cipher-text byte and requires that decryption either throws or yields different bytes.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.EncryptingSession;

/**
 * Encrypts and decrypts with an encrypting session: CSK encryption, and a tampered cipher text
 * that must not decrypt to the clear text.
 */
public class EncryptingSessionUnitTest {

    /**
     * Returns 0 on success, -1 on failure.
     */
    public int testEncryptingSession() {
        byte[] clearText = "EncryptingSessionUnitTest: some text to protect".getBytes();
        try {
            CAMFactory cf = TestUtil.createFactory();
            EncryptingSession es = cf.createEncryptingSession();

            System.out.print("EncryptingSessionUnitTest: Encrypting and decrypting... ");
            byte[] cipherText = es.encryptData(clearText);
            if (!TestUtil.decrypts(es, cipherText, clearText)) {
                System.out.println("FAIL (different text)");
                return -1;
            }
            System.out.println("OK!");

            System.out.print("EncryptingSessionUnitTest: Decrypting a tampered cipher text... ");
            // The array is changed in place, for example a last byte 0x41 becomes 0x40, so the
            // valid cipher text is gone after this line.
            cipherText[cipherText.length - 1] ^= 1;
            // Either outcome passes: an exception is swallowed here and a wrong result makes
            // decrypts return false, so only recovering the exact clear text fails.
            try {
                if (TestUtil.decrypts(es, cipherText, clearText)) {
                    System.out.println("FAIL (decrypted)");
                    return -1;
                }
            }
            catch (Exception e) {
                // refused, as it should be
            }
            System.out.println("OK!");
        }
        catch (Exception e) {
            return TestUtil.failed(e);
        }
        return 0;
    }
}

package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.EncryptingSession;

import java.util.Arrays;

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
            CAMFactory cf = new CAMFactory();
            cf.initialize("<initializeDocument><serviceID>CAM</serviceID></initializeDocument>".getBytes());
            EncryptingSession es = cf.createEncryptingSession();

            System.out.print("EncryptingSessionUnitTest: Encrypting and decrypting... ");
            byte[] cipherText = es.encryptData(clearText);
            if (!Arrays.equals(clearText, es.decryptData(cipherText))) {
                System.out.println("FAIL (different text)");
                return -1;
            }
            System.out.println("OK!");

            System.out.print("EncryptingSessionUnitTest: Decrypting a tampered cipher text... ");
            cipherText[cipherText.length - 1] ^= 1;
            try {
                if (Arrays.equals(clearText, es.decryptData(cipherText))) {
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
            System.out.println();
            e.printStackTrace();
            return -1;
        }
        return 0;
    }
}

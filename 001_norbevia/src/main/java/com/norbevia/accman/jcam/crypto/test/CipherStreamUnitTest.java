package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.EncryptingSession;

import java.io.FileInputStream;
import java.util.Arrays;

/**
 * The library has no cipher stream class: this tests the nearest existing call, the CSK
 * encryption of an encrypting session (encryptData / decryptData), on the contents of a file.
 */
public class CipherStreamUnitTest {

    /**
     * Returns 0 on success, -1 on failure (also when the file cannot be read).
     */
    public int testCipherStream(String clearTextPath) {
        try {
            FileInputStream fis = new FileInputStream(clearTextPath);
            byte[] clearText = new byte[fis.available()];
            fis.read(clearText);
            fis.close();

            CAMFactory cf = new CAMFactory();
            cf.initialize("<initializeDocument><serviceID>CAM</serviceID></initializeDocument>".getBytes());
            EncryptingSession es = cf.createEncryptingSession();

            System.out.print("CipherStreamUnitTest: Encrypting '" + clearTextPath + "' with the CSK... ");
            byte[] cipherText = es.encryptData(clearText);
            System.out.println("OK!");
            System.out.print("CipherStreamUnitTest: Decrypting... ");
            if (!Arrays.equals(clearText, es.decryptData(cipherText))) {
                System.out.println("FAIL (different text)");
                return -1;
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

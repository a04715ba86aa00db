package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.EncryptingSession;
import com.norbevia.accman.jcam.crypto.SigningSession;

import java.io.FileInputStream;
import java.util.Arrays;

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
            FileInputStream fis = new FileInputStream(clearTextPath);
            byte[] clearText = new byte[fis.available()];
            fis.read(clearText);
            fis.close();

            CAMFactory cf = new CAMFactory();
            cf.initialize("<initializeDocument><serviceID>CAM</serviceID></initializeDocument>".getBytes());
            EncryptingSession es = cf.createEncryptingSession();
            SigningSession ss = cf.createSigningSession();

            System.out.print("SystemProtectionSessionUnitTest: Protecting '" + clearTextPath + "'... ");
            byte[] cipherText = es.encryptData(clearText);
            byte[] mac = ss.hmac(cipherText);
            System.out.println("OK!");

            System.out.print("SystemProtectionSessionUnitTest: Checking and unprotecting... ");
            if (!ss.hmacVerify(mac, cipherText) || !Arrays.equals(clearText, es.decryptData(cipherText))) {
                System.out.println("FAIL");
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

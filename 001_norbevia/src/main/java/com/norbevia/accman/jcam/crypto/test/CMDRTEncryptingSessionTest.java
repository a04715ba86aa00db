/*
 * Encrypts a fixed passport with the content manager runtime session and checks that a plain
 * encrypting session of the same factory decrypts it to the same bytes with the CSK.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.CMDRTEncryptingSession;

/**
 * Encrypts a passport for the content manager's runtime and checks that the CSK decrypts it back
 * (the format is that of the encrypting session).
 */
public class CMDRTEncryptingSessionTest {

    /**
     * Returns true on success.
     */
    public boolean testPassportEncryption() {
        byte[] passport = "101:0a1b2c3d-passport".getBytes();
        try {
            CAMFactory cf = TestUtil.createFactory();
            CMDRTEncryptingSession session = cf.createCMDRTEncryptingSession();

            System.out.print("CMDRTEncryptingSessionTest: Encrypting a passport... ");
            byte[] encrypted = session.encryptPassport(passport);
            // A separate encrypting session does the decryption through decryptData; an exception
            // there ends the test in the catch.
            if (!TestUtil.decrypts(cf.createEncryptingSession(), encrypted, passport)) {
                System.out.println("FAIL (does not decrypt)");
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

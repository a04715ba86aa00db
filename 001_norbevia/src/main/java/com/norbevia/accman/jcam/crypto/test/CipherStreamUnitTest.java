/*
 * Reads a whole file, encrypts it with the CSK through an encrypting session, and checks that the
 * same session decrypts it to identical bytes.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.EncryptingSession;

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
            // The file is read before the factory is made, so a missing file ends the test in the
            // catch without any initialization.
            byte[] clearText = TestUtil.readFile(clearTextPath);

            CAMFactory cf = TestUtil.createFactory();
            EncryptingSession es = cf.createEncryptingSession();

            System.out.print("CipherStreamUnitTest: Encrypting '" + clearTextPath + "' with the CSK... ");
            byte[] cipherText = es.encryptData(clearText);
            System.out.println("OK!");
            System.out.print("CipherStreamUnitTest: Decrypting... ");
            // The comparison is Arrays.equals, so an empty file passes when it comes back as an
            // empty array.
            if (!TestUtil.decrypts(es, cipherText, clearText)) {
                System.out.println("FAIL (different text)");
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

/*
 * Encrypts a 10000-byte counting pattern with an encrypting session from the test factory and
 * writes the result to a new temporary file. It then reads the file back and checks that the same
 * session decrypts it to the original bytes. Progress goes to standard output, and any exception
 * is reported through TestUtil.failed and counts as failure.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.EncryptingSession;

import java.io.File;
import java.io.FileOutputStream;
/**
 * The library has no temporary-file cipher stream session: this tests the nearest existing call,
 * the CSK encryption of an encrypting session, on data kept in a temporary file (encrypted,
 * written, read back and decrypted).
 */
public class TmpCipherStreamSessionUnitTest {

    /**
     * Returns true on success.
     *
     * @param keepTempFile whether the temporary file is left in place
     */
    public boolean testTmpCipherStreamSession(boolean keepTempFile) {
        File tmp = null;
        try {
            byte[] clearText = new byte[10000];
            for (int i = 0; i < clearText.length; i++) {
                // The cast wraps every 256 bytes, so byte 300 holds 44; the repeating pattern
                // makes misplaced or lost blocks show up after decryption.
                clearText[i] = (byte) i;
            }
            CAMFactory cf = TestUtil.createFactory();
            EncryptingSession es = cf.createEncryptingSession();

            tmp = File.createTempFile("jcam", ".tmp");
            System.out.print("TmpCipherStreamSessionUnitTest: Writing encrypted data to " + tmp + "... ");
            FileOutputStream fos = new FileOutputStream(tmp);
            fos.write(es.encryptData(clearText));
            fos.close();
            System.out.println("OK!");

            System.out.print("TmpCipherStreamSessionUnitTest: Reading it back and decrypting... ");
            if (!TestUtil.decrypts(es, TestUtil.readFile(tmp.getPath()), clearText)) {
                System.out.println("FAIL (different data)");
                return false;
            }
            System.out.println("OK!");
        }
        catch (Exception e) {
            TestUtil.failed(e);
            return false;
        }
        finally {
            // Runs on every path, including failure, so the file is removed unless the caller
            // asked to keep it; tmp is still null if createTempFile itself threw.
            if (tmp != null && !keepTempFile) {
                tmp.delete();
            }
        }
        return true;
    }
}

/*
 * Encrypts a fixed deployment document for one recipient, this server's own encryption
 * certificate, then decrypts it with the same session and expects the original bytes.
 * decryptAsymmetric is given only the enveloped data, so the recipient has to be a certificate
 * whose private key this server holds, and that is why our own certificate is used.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.EncryptingSession;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreReader;

import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * The library has no deployment cipher stream session: this tests the nearest existing call, the
 * asymmetric (PKCS#7) encryption of an encrypting session, with which data is sent to the owner
 * of a certificate, here our own encryption certificate.
 */
public class DeploymentCipherStreamSessionUnitTest {

    /**
     * Returns true on success.
     */
    public boolean testDeploymentCipherStreamSession() {
        byte[] deployment = "<deployment><archive>content</archive></deployment>".getBytes();
        try {
            CAMFactory cf = TestUtil.createFactory();
            EncryptingSession es = cf.createEncryptingSession();

            System.out.print("DeploymentCipherStreamSessionUnitTest: Encrypting for our encryption certificate... ");
            X509Certificate[] recipients = { (X509Certificate) KeyStoreReader.getEncryptionCertificate() };
            byte[] enveloped = es.encryptAsymmetric(deployment, recipients);
            System.out.println("OK!");
            System.out.print("DeploymentCipherStreamSessionUnitTest: Decrypting... ");
            // Arrays.equals compares length as well as content, so truncated or padded output
            // fails as surely as changed bytes.
            if (!Arrays.equals(deployment, es.decryptAsymmetric(enveloped))) {
                System.out.println("FAIL (different data)");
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

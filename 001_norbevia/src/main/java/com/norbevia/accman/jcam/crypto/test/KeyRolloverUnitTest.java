/*
 * Makes four items under the current keys: a signature, an envelope for the current encryption
 * certificate, CSK cipher text and a CSK HMAC. It then renews the signing key pair, the encryption
 * key pair and the CSK. The signing key and encryption certificate must have changed, and the CSK
 * too when this server is the content manager. All four items must still be accepted by the
 * sessions created before the renewal.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.EncryptingSession;
import com.norbevia.accman.jcam.crypto.SigningSession;
import com.norbevia.accman.jcam.crypto.misc.Configuration;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreReader;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreWriter;

import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * Renews the keys (KeyStoreWriter.updateSigningKeyPair, updateEncryptionKeyPair, updateCSK) and
 * checks that what was made under the old keys stays usable: signed data verifies, data
 * encrypted for the old encryption certificate decrypts, CSK-encrypted data decrypts and its
 * HMAC verifies; and that the keys did change (the CSK only on the content manager: other servers
 * fetch the content manager's current CSK again).
 */
public class KeyRolloverUnitTest {

    /**
     * Returns 0 on success, -1 on failure.
     */
    public int testKeyRollover() {
        byte[] data = "KeyRolloverUnitTest data".getBytes();
        try {
            CAMFactory cf = TestUtil.createFactory();
            SigningSession ss = cf.createSigningSession();
            EncryptingSession es = cf.createEncryptingSession();

            // These items must be made before the update calls; made afterwards, they would
            // exercise the new keys and not the old ones.
            byte[] signed = ss.signData(data);
            X509Certificate[] oldCert = { (X509Certificate) KeyStoreReader.getEncryptionCertificate() };
            byte[] enveloped = es.encryptAsymmetric(data, oldCert);
            byte[] encrypted = es.encryptData(data);
            byte[] mac = ss.hmac(data);
            // The old keys are captured here so that they can be compared with what the readers
            // return after the updates.
            Object oldSigningKey = KeyStoreReader.getSigningPrivateKey();
            Object oldCSK = KeyStoreReader.getCSKWithExpiryCheck();

            System.out.print("KeyRolloverUnitTest: Renewing the signing, encryption and CSK keys... ");
            KeyStoreWriter.updateSigningKeyPair();
            KeyStoreWriter.updateEncryptionKeyPair();
            KeyStoreWriter.updateCSK();
            if (oldSigningKey.equals(KeyStoreReader.getSigningPrivateKey())
                || oldCert[0].equals(KeyStoreReader.getEncryptionCertificate())
                || (Configuration.getInstance().getWeAreCM() && oldCSK.equals(KeyStoreReader.getCSKWithExpiryCheck()))) {
                System.out.println("FAIL (a key was not renewed)");
                return -1;
            }
            System.out.println("OK!");

            System.out.print("KeyRolloverUnitTest: Using data made under the old keys... ");
            // ss and es were created before the renewal and are reused, so they must accept data
            // made under keys that are no longer current; the first failing check ends the step.
            if (!ss.verifyData(signed)
                || !Arrays.equals(data, es.decryptAsymmetric(enveloped))
                || !TestUtil.decrypts(es, encrypted, data)
                || !ss.hmacVerify(mac, data)) {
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

/*
 * Runs the checks in a fixed order and returns the code of the first one that fails. First it
 * initializes the crypto library for the CAMconfig service, then it obtains the CA freshness
 * handler, and then it checks that the configured CA trusts the existing signing and encryption
 * certificates. The keystores are read only after both initializations have succeeded.
 */
package com.norbevia.accman.jcam.configtest;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.casync.CaFreshnessHandler;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreManager;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreReader;

import java.security.cert.X509Certificate;

/**
 * Checks, before keys are generated, that the current configuration still belongs to the trust
 * domain the existing keys were made in.
 *
 * Results: 1 the trust root is fine (or there are no keys yet), 3 the crypto library cannot be
 * initialized, 4 the CA freshness subsystem cannot be initialized, 5 the existing signing or
 * encryption certificate was not issued by the configured CA.
 */
public class TrustRootUnitTest {

    public byte test() throws CAMCryptoException {
        try {
            CAMFactory factory = new CAMFactory();
            factory.initialize("<initializeDocument><serviceID>CAMconfig</serviceID></initializeDocument>".getBytes());
        } catch (CAMCryptoException e) {
            return 3;
        }
        try {
            // Only whether getInstance throws matters here; the instance itself is discarded.
            CaFreshnessHandler.getInstance();
        } catch (CAMCryptoException e) {
            return 4;
        }

        KeyStoreManager ksMgr = KeyStoreManager.getInstance();
        // Without a CA certificate there is nothing to compare against, so the test passes.
        if (ksMgr.getCAKeystore().getCertificate() == null) {
            // no trust root yet: it is created with the keys
            return 1;
        }
        X509Certificate[] issued = {
            (X509Certificate) ksMgr.getSigningKeystore().getCertificate(),
            (X509Certificate) ksMgr.getEncryptionKeystore().getCertificate()
        };
        for (int i = 0; i < issued.length; i++) {
            // A missing signing or encryption certificate is skipped rather than treated as a
            // failure.
            if (issued[i] == null) {
                continue;
            }
            try {
                KeyStoreReader.verifyCertificateIsTrusted(issued[i], false);
            } catch (CAMCryptoException e) {
                // The first certificate that is not trusted ends the test; the other one is not
                // checked.
                return 5;
            }
        }
        return 1;
    }
}

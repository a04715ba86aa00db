package com.norbevia.accman.jcam.crypto;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.accman.jcam.crypto.misc.KeyStoreReader;

import java.io.File;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class ConfiguringSessionTest {

    @TempDir
    File root;

    @Test
    @Timeout(120)
    void configureCreatesTheTrustDomainInAFreshFolder() throws Exception {
        CryptoTestRoot.create(root);
        CAMFactory factory = CryptoTestRoot.configToolFactory();

        factory.createConfiguringSession().configure();

        assertTrue(new File(root, "configuration/keys/ca.p12").isFile());
        assertTrue(new File(root, "configuration/keys/signing.p12").isFile());
        assertTrue(new File(root, "configuration/keys/encryption.p12").isFile());
        assertTrue(new File(root, "configuration/csk/csk.jceks").isFile());
        // the signing certificate was issued by the new CA
        KeyStoreReader.verifyCertificateIsTrusted((X509Certificate) KeyStoreReader.getSigningCertificate(), true);
        assertNotNull(KeyStoreReader.getCSKWithExpiryCheck());
    }
}

/*
 * Runs the configuration tool's configuring session on a fresh folder and checks the results. No
 * error may come through the feedback. The CA, signing and encryption keystores and the CSK store
 * must be written under configuration. The signing certificate must be trusted by the new CA, and
 * a current CSK must be readable.
 */
package com.norbevia.accman.jcam.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.accman.jcam.crypto.misc.KeyStoreReader;
import com.norbevia.crconfig.ICnfgFeedback;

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

        final StringBuffer errors = new StringBuffer();
        // The feedback records only errors and confirms every question, so configure() runs
        // without needing input.
        ICnfgFeedback feedback = new ICnfgFeedback() {
            public void showError(String message) { errors.append(message); }
            public void showInformational(String message) { }
            public void showWarning(String message) { }
            public void invalidateParameter(String parameterPath) { }
            public boolean promptForConfirmation(String message) { return true; }
            public String prompt(String promptSpec) { return null; }
        };

        assertTrue(factory.createConfiguringSession().configure(feedback));

        assertEquals("", errors.toString());

        // These paths are relative to the folder that CryptoTestRoot.create set as COG_ROOT.
        assertTrue(new File(root, "configuration/keys/ca.p12").isFile());
        assertTrue(new File(root, "configuration/keys/signing.p12").isFile());
        assertTrue(new File(root, "configuration/keys/encryption.p12").isFile());
        assertTrue(new File(root, "configuration/csk/csk.jceks").isFile());
        // the signing certificate was issued by the new CA
        KeyStoreReader.verifyCertificateIsTrusted((X509Certificate) KeyStoreReader.getSigningCertificate(), true);
        // A current key must be found right after configuration, with the expiry check passing.
        assertNotNull(KeyStoreReader.getCSKWithExpiryCheck());
    }
}

/*
 * Runs the configuring session of a new factory, which creates the CA, signing and encryption key
 * pairs and the CSK, then reads one item of each back through KeyStoreReader and fails on any
 * null.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.ConfiguringSession;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreReader;

/**
 * Creates the keystores through a configuring session (CA key pair, signing and encryption key
 * pairs, CSK; keys that already exist are kept), then reads each key back.
 */
public class ConfiguringSessionTest {

    /**
     * Returns 0 on success, -1 on failure.
     */
    public int testConfiguringSession() {
        try {
            CAMFactory cf = TestUtil.createFactory();
            System.out.print("ConfiguringSessionTest: Configuring the keystores... ");
            ConfiguringSession session = cf.createConfiguringSession();
            // configure must finish before the reads below, which expect the keys it makes.
            session.configure();
            System.out.println("OK!");

            System.out.print("ConfiguringSessionTest: Reading the keys back... ");
            // The checks stop at the first null; an exception from any read ends the test in the
            // catch.
            if (KeyStoreReader.getCACertificate() == null
                || KeyStoreReader.getSigningPrivateKey() == null
                || KeyStoreReader.getEncryptionPrivateKey() == null
                || KeyStoreReader.getCSKWithExpiryCheck() == null) {
                System.out.println("FAIL (a key is missing)");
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

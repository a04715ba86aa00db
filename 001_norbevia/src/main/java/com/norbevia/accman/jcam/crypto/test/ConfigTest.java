/*
 * Checks the configuration in three steps, each stopping at its first failure. The four keystore
 * paths (CA, signing, encryption and CSK) must name existing regular files. The three key sizes
 * must be positive and the peer list non-empty, and TrustRootUnitTest must return 1.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.configtest.TrustRootUnitTest;
import com.norbevia.accman.jcam.crypto.misc.Configuration;

import java.io.File;

/**
 * Checks the configuration the library runs with: the keystore files it names are there, the key
 * sizes and the peer list are usable, and the configuration tool's trust root check passes.
 */
public class ConfigTest {

    /**
     * Returns true on success.
     */
    public static boolean doTest() {
        try {
            // The factory is not kept; the call initializes the library before Configuration is
            // read.
            TestUtil.createFactory();
            Configuration config = Configuration.getInstance();

            System.out.print("ConfigTest: Checking the keystore locations... ");
            String[] locations = { config.getCAKeyPairLocation(), config.getSigningKeyPairLocation(),
                config.getEncryptionKeyPairLocation(), config.getCSKLocation() };
            for (int i = 0; i < locations.length; i++) {
                // isFile is false both for a missing path and for a directory; a null location
                // makes new File throw, which ends the test in the catch.
                if (!new File(locations[i]).isFile()) {
                    System.out.println("FAIL (no " + locations[i] + ")");
                    return false;
                }
            }
            System.out.println("OK!");

            System.out.print("ConfigTest: Checking key sizes and peers... ");
            if (config.getCSKSize() <= 0 || config.getSigningKeyPairSize() <= 0
                || config.getEncryptionKeyPairSize() <= 0 || !config.getPeers().iterator().hasNext()) {
                System.out.println("FAIL");
                return false;
            }
            System.out.println("OK!");

            System.out.print("ConfigTest: Checking the trust root... ");
            byte result = new TrustRootUnitTest().test();
            // Any result other than 1 counts as failure and is printed in the message.
            if (result != 1) {
                System.out.println("FAIL (" + result + ")");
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

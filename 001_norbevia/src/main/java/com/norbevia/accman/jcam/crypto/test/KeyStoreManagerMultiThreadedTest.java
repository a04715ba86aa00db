/*
 * Reads the signing and encryption private keys once on the calling thread. Eight threads then
 * each read both keys twenty times through KeyStoreManager and compare them with equals.
 * TestUtil.runThreads counts every thread that saw a different key or threw, and its result is the
 * test result.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.misc.KeyStoreManager;

import java.security.PrivateKey;

/**
 * Several threads read the signing and encryption keys through the keystore manager at the
 * same time; each must get the same keys as a single reader.
 */
public class KeyStoreManagerMultiThreadedTest {

    /**
     * THREADS threads each make READS passes, so each key is read 8 × 20 = 160 times in total.
     */
    private static final int THREADS = 8;
    private static final int READS = 20;

    /**
     * Returns 0 on success, -1 on failure.
     */
    public int testKeyStoreManagerMultiThreads() {
        try {
            TestUtil.createFactory();
            final PrivateKey signingKey = KeyStoreManager.getInstance().getSigningKeystore().getPrivateKey();
            final PrivateKey encryptionKey = KeyStoreManager.getInstance().getEncryptionKeystore().getPrivateKey();

            System.out.print("KeyStoreManagerMultiThreadedTest: Reading keys from " + THREADS + " threads... ");
            return TestUtil.runThreads(THREADS, new TestUtil.Check() {
                public boolean run() throws Exception {
                    boolean same = true;
                    for (int j = 0; j < READS; j++) {
                        // getInstance is called on every pass, so the lookup of the manager is
                        // exercised concurrently as well as the key reads.
                        KeyStoreManager ksMgr = KeyStoreManager.getInstance();
                        if (!signingKey.equals(ksMgr.getSigningKeystore().getPrivateKey())
                            || !encryptionKey.equals(ksMgr.getEncryptionKeystore().getPrivateKey())) {
                            same = false;
                        }
                    }
                    return same;
                }
            });
        }
        catch (Exception e) {
            return TestUtil.failed(e);
        }
    }
}

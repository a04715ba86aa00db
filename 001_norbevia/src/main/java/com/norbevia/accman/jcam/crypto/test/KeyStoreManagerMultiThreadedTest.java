package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreManager;

import java.security.PrivateKey;

/**
 * Several threads read the signing and encryption keys through the keystore manager at the
 * same time; each must get the same keys as a single reader.
 */
public class KeyStoreManagerMultiThreadedTest {

    private static final int THREADS = 8;
    private static final int READS = 20;

    private int failures = 0;

    /**
     * Returns 0 on success, -1 on failure.
     */
    public int testKeyStoreManagerMultiThreads() {
        try {
            CAMFactory cf = new CAMFactory();
            cf.initialize("<initializeDocument><serviceID>CAM</serviceID></initializeDocument>".getBytes());
            final PrivateKey signingKey = KeyStoreManager.getInstance().getSigningKeystore().getPrivateKey();
            final PrivateKey encryptionKey = KeyStoreManager.getInstance().getEncryptionKeystore().getPrivateKey();

            System.out.print("KeyStoreManagerMultiThreadedTest: Reading keys from " + THREADS + " threads... ");
            Thread[] threads = new Thread[THREADS];
            for (int i = 0; i < THREADS; i++) {
                threads[i] = new Thread() {
                    public void run() {
                        try {
                            for (int j = 0; j < READS; j++) {
                                KeyStoreManager ksMgr = KeyStoreManager.getInstance();
                                if (!signingKey.equals(ksMgr.getSigningKeystore().getPrivateKey())
                                    || !encryptionKey.equals(ksMgr.getEncryptionKeystore().getPrivateKey())) {
                                    fail();
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            fail();
                        }
                    }
                };
                threads[i].start();
            }
            for (int i = 0; i < THREADS; i++) {
                threads[i].join();
            }
        }
        catch (Exception e) {
            System.out.println();
            e.printStackTrace();
            return -1;
        }
        if (failures > 0) {
            System.out.println("FAIL (" + failures + " threads)");
            return -1;
        }
        System.out.println("OK!");
        return 0;
    }

    private synchronized void fail() {
        failures++;
    }
}

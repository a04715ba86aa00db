/*
 * Keeps one lazily opened instance of each keystore for the whole process and hands them out
 * through a singleton. Each getter reads the Configuration on first use, builds the store and
 * caches it. All getters and reset share the instance lock, so two threads never open the same
 * store twice. reset drops the cached stores so that the next getter reads the files again.
 * Constructing the singleton installs CAMCryptoBCProvider before any store is opened.
 */
package com.norbevia.accman.jcam.crypto.misc;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.res.MessageSet;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

/**
 * Holds the keystores of this process: the signing, encryption and CA stores, the CSK store
 * (a JCEKS store, since it holds secret keys) and, inside the content manager, the CM's CSK
 * store. Each is opened on first use with the locations and passwords of the Configuration.
 */
public class KeyStoreManager {

    /**
     * Created eagerly when the class loads, which also runs the provider install in the
     * constructor.
     */
    private static KeyStoreManager s_instance = new KeyStoreManager();

    private static final String CSK_KEYSTORE_TYPE = "JCEKS";

    private CAMKeyStore caKeystore;
    private CAMKeyStore signingKeystore;
    private CAMKeyStore encryptionKeystore;
    private KeyStore cskKeystore;
    /**
     * Not cleared by reset, so once created it lives for the whole process.
     */
    private CMStoreWrapper cmCSKStore;

    private KeyStoreManager() {
        CAMCryptoBCProvider.install();
    }

    public static KeyStoreManager getInstance() {
        return s_instance;
    }

    public synchronized CAMKeyStore getCAKeystore() throws CAMCryptoException {
        // Only the first call reads the configuration; later configuration changes take effect
        // only after reset.
        if (caKeystore == null) {
            Configuration config = getConfiguration();
            caKeystore = new CAMKeyStore(config.getCAKeyPairLocation(), config.getCAKeyPassword(),
                config.getCAKeyPairAlias(), config.getCAFormat(), config.getAsymmKeystoreProviderName());
        }
        return caKeystore;
    }

    public synchronized CAMKeyStore getSigningKeystore() throws CAMCryptoException {
        if (signingKeystore == null) {
            Configuration config = getConfiguration();
            signingKeystore = new CAMKeyStore(config.getSigningKeyPairLocation(), config.getSigningPassword(),
                config.getSigningKeyPairAlias(), config.getSigningFormat(), config.getAsymmKeystoreProviderName());
        }
        return signingKeystore;
    }

    public synchronized CAMKeyStore getEncryptionKeystore() throws CAMCryptoException {
        if (encryptionKeystore == null) {
            Configuration config = getConfiguration();
            encryptionKeystore = new CAMKeyStore(config.getEncryptionKeyPairLocation(), config.getEncryptionPassword(),
                config.getEncryptionKeyPairAlias(), config.getEncryptionFormat(), config.getAsymmKeystoreProviderName());
        }
        return encryptionKeystore;
    }

    /**
     * The CSK store, read from getCSKLocation when the CSK is cached locally and the file
     * exists, else empty.
     */
    public synchronized KeyStore getCSKKeystore() throws CAMCryptoException {
        if (cskKeystore == null) {
            Configuration config = getConfiguration();
            try {
                KeyStore ks = KeyStore.getInstance(CSK_KEYSTORE_TYPE);
                File file = new File(config.getCSKLocation());
                // The file is read only when local caching is on and the file exists; otherwise an
                // empty store is created, so a missing file is not an error and getKey later
                // returns null for any alias.
                if (config.getCacheCSKLocally() && file.exists()) {
                    FileInputStream in = new FileInputStream(file);
                    try {
                        ks.load(in, config.getCSKPassword().toCharArray());
                    } finally {
                        // Closed in finally so that a failed load, for example with a wrong
                        // password, does not leave the file open.
                        in.close();
                    }
                } else {
                    ks.load(null, null);
                }
                // Assigned only after loading succeeded, so a failure leaves the field null and
                // the next call tries again.
                cskKeystore = ks;
            } catch (Exception e) {
                // Any failure in the type lookup, the file read or the load is reported as a read
                // error naming the configured CSK location.
                throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_read_keystore_error",
                    new String[] { config.getCSKLocation() }));
            }
        }
        return cskKeystore;
    }

    /**
     * Lets go of the signing, encryption, CA and CSK stores, so that the next use reads them again
     * from their files (after the files were moved away or made anew).
     */
    public synchronized void reset() {
        caKeystore = null;
        signingKeystore = null;
        encryptionKeystore = null;
        // cmCSKStore is left as it is.
        cskKeystore = null;
    }

    /**
     * The content manager's CSK store; throws CMStoreWrapperException outside the content
     * manager.
     */
    public synchronized CMStoreWrapper getCMCSKStore() throws CMStoreWrapperException {
        if (cmCSKStore == null) {
            // The wrapper is created once; a constructor that throws leaves the field null, so the
            // next call tries again.
            cmCSKStore = new CMStoreWrapper();
        }
        return cmCSKStore;
    }

    private static Configuration getConfiguration() throws CAMCryptoException {
        Configuration config = Configuration.getInstance();
        // Callers get a CAMCryptoException instead of a NullPointerException when no configuration
        // is set.
        if (config == null) {
            throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_config_not_available"));
        }
        return config;
    }
}

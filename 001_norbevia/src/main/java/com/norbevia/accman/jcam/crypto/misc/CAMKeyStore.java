/*
 * Wraps one asymmetric keystore file with an in-memory KeyStore. getKeyStore loads it lazily on
 * first use, loadKeyStore reloads it explicitly, and every change stays in memory until
 * saveKeyStore writes the file. The synchronized methods guard single calls, while lock and unlock
 * form a separate reentrant per-thread lock for whole sequences, such as the lock, load, change,
 * save and unlock order that CaSyncHandler follows. Key entries, archive entries and the file
 * itself are all protected with the one password field.
 */
package com.norbevia.accman.jcam.crypto.misc;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.res.MessageSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * An asymmetric keystore file (signing, encryption or CA). The key pair lives under the alias;
 * replaced keys are kept under the alias followed by "_" and a time stamp; trusted certificates
 * under "trusted_" and their serial number. The store is read from disk by loadKeyStore and
 * written by saveKeyStore; lock and unlock keep other threads out meanwhile.
 */
public class CAMKeyStore {

    private String location;
    private String password;
    private String alias;
    private String type;
    private String provider;
    /**
     * Null until the first load; after that it is the working copy that every accessor reads and
     * every mutator changes.
     */
    private KeyStore keyStore;

    /**
     * The thread holding lock and how many times it has locked; both change only inside the
     * object's monitor.
     */
    private Thread lockOwner;
    private int lockCount;

    public CAMKeyStore(String location, String password, String alias, String type, String provider) {
        updateParameters(location, password, alias, type, provider);
    }

    /**
     * Does not reload: the store already in memory stays until the next loadKeyStore, and the next
     * save writes it to the new location with the new password.
     */
    public void updateParameters(String location, String password, String alias, String type, String provider) {
        this.location = location;
        this.password = password;
        this.alias = alias;
        this.type = type;
        this.provider = provider;
    }

    /**
     * Waits until no other thread holds the store. A thread may lock it more than once.
     */
    public synchronized void lock() {
        Thread me = Thread.currentThread();
        // Rechecked after every wake because notifyAll wakes every waiting thread and only one can
        // take the lock; wait releases the monitor so that unlock can run meanwhile.
        while (lockOwner != null && lockOwner != me) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupt restores the thread's flag and returns without taking the lock; a
                // later unlock by that thread then does nothing, since the thread is not the
                // owner.
                Thread.currentThread().interrupt();
                return;
            }
        }
        lockOwner = me;
        // Counts depth: a thread that locks twice must unlock twice before another thread gets in.
        lockCount++;
    }

    /**
     * Releases one lock of this thread; does nothing when this thread holds none.
     */
    public synchronized void unlock() {
        // The owner is cleared and the waiters woken only when the count drops to zero.
        if (lockOwner == Thread.currentThread() && --lockCount == 0) {
            lockOwner = null;
            notifyAll();
        }
    }

    /**
     * Reads the store from its file, or starts an empty one when there is no file.
     */
    public synchronized void loadKeyStore() throws CAMCryptoException {
        try {
            KeyStore ks = KeyStore.getInstance(type, provider);
            File file = new File(location);
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                try {
                    ks.load(in, password.toCharArray());
                } finally {
                    in.close();
                }
            } else {
                // With no file an empty store is started; the first saveKeyStore then creates the
                // file.
                ks.load(null, password.toCharArray());
            }
            // Assigned only after a successful load, so a failed load leaves the previous
            // in-memory store in place.
            keyStore = ks;
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_read_keystore_error", new String[] { location }));
        }
    }

    public synchronized void saveKeyStore() throws CAMCryptoException {
        try {
            File file = new File(location);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                // getKeyStore loads first when nothing is in memory, so saving a store that was
                // never loaded writes back the file's own contents.
                getKeyStore().store(out, password.toCharArray());
            } finally {
                out.close();
            }
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_save_keystore_error", new String[] { location }));
        }
    }

    /**
     * The private key of the current key pair, or null when there is none.
     */
    public synchronized PrivateKey getPrivateKey() throws CAMCryptoException {
        try {
            KeyStore ks = getKeyStore();
            // A certificate entry, or nothing, under the alias gives null instead of an error.
            if (!ks.isKeyEntry(alias)) {
                return null;
            }
            return (PrivateKey) ks.getKey(alias, password.toCharArray());
        } catch (CAMCryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_load_key_keystore_load", new String[] { alias }));
        }
    }

    /**
     * The certificate under the alias, or null when there is none.
     */
    public synchronized Certificate getCertificate() throws CAMCryptoException {
        try {
            return getKeyStore().getCertificate(alias);
        } catch (CAMCryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_load_key_keystore_load", new String[] { alias }));
        }
    }

    /**
     * The certificate chain of the current key pair, or null when there is none.
     */
    public synchronized Certificate[] getCertificateChain() throws CAMCryptoException {
        try {
            return getKeyStore().getCertificateChain(alias);
        } catch (CAMCryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_load_key_keystore_load", new String[] { alias }));
        }
    }

    /**
     * Every private key in the store, the current one first; older keys can still decrypt data
     * encrypted for them.
     */
    public synchronized PrivateKey[] getAllPrivateKeys() throws CAMCryptoException {
        try {
            KeyStore ks = getKeyStore();
            java.util.ArrayList keys = new java.util.ArrayList();
            // The current key goes first and the loop skips the alias, so it is not listed twice;
            // archived keys and other key entries follow in the keystore's alias order.
            PrivateKey current = getPrivateKey();
            if (current != null) {
                keys.add(current);
            }
            for (Enumeration e = ks.aliases(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                if (!name.equals(alias) && ks.isKeyEntry(name)) {
                    keys.add(ks.getKey(name, password.toCharArray()));
                }
            }
            return (PrivateKey[]) keys.toArray(new PrivateKey[keys.size()]);
        } catch (CAMCryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_load_key_keystore_load", new String[] { alias }));
        }
    }

    /**
     * The trusted certificates of the store, and the certificate under the alias.
     */
    public synchronized X509Certificate[] getTrustedCertificates() throws CAMCryptoException {
        try {
            KeyStore ks = getKeyStore();
            java.util.ArrayList certs = new java.util.ArrayList();
            for (Enumeration e = ks.aliases(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                // The alias entry counts whether it holds a key pair or only a certificate; other
                // key entries, such as archives, are skipped.
                if (name.equals(alias) || ks.isCertificateEntry(name)) {
                    Certificate cert = ks.getCertificate(name);
                    if (cert != null) {
                        certs.add(cert);
                    }
                }
            }
            // A certificate that is not X.509 makes the array store fail, and the generic catch
            // reports that as a read error.
            return (X509Certificate[]) certs.toArray(new X509Certificate[certs.size()]);
        } catch (CAMCryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_read_keystore_error", new String[] { location }));
        }
    }

    public synchronized void setCert(Certificate[] chain, PrivateKey key) throws CAMCryptoException {
        try {
            getKeyStore().setKeyEntry(alias, key, password.toCharArray(), chain);
        } catch (CAMCryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_save_keystore_error", new String[] { location }));
        }
    }

    /**
     * Puts a new key pair in place of the current one. With keepOldKey the old pair stays in the
     * store under an archive alias, so data encrypted for it can still be read.
     */
    public synchronized void rolloverCert(Certificate[] chain, PrivateKey key, boolean keepOldKey) throws CAMCryptoException {
        // The old pair is archived or removed before the new one is set; in the other order,
        // expireKeyPair would archive and delete the new pair.
        expireKeyPair(keepOldKey);
        setCert(chain, key);
    }

    /**
     * Takes the current key pair out of use. With keepOldKey it stays in the store under an
     * archive alias.
     */
    public synchronized void expireKeyPair(boolean keepOldKey) throws CAMCryptoException {
        try {
            KeyStore ks = getKeyStore();
            // With no key pair under the alias there is nothing to expire, and a certificate entry
            // there is left as it is.
            if (!ks.isKeyEntry(alias)) {
                return;
            }
            if (keepOldKey) {
                Key oldKey = ks.getKey(alias, password.toCharArray());
                Certificate[] oldChain = ks.getCertificateChain(alias);
                // The archive alias is the alias, an underscore and the current time in
                // milliseconds; as a key entry it is still returned by getAllPrivateKeys.
                ks.setKeyEntry(alias + "_" + System.currentTimeMillis(), oldKey, password.toCharArray(), oldChain);
            }
            ks.deleteEntry(alias);
        } catch (CAMCryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_save_keystore_error", new String[] { location }));
        }
    }

    public synchronized void addTrustedCert(Certificate cert) throws CAMCryptoException {
        try {
            KeyStore ks = getKeyStore();
            // getCertificateAlias finds any entry holding an equal certificate, so a certificate
            // already present, whether trusted or under the alias, is not added again; a new one
            // with serial 255 goes under trusted_ff.
            if (ks.getCertificateAlias(cert) == null) {
                ks.setCertificateEntry("trusted_" + ((X509Certificate) cert).getSerialNumber().toString(16), cert);
            }
        } catch (CAMCryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_save_keystore_error", new String[] { location }));
        }
    }

    /**
     * Stores the certificate of the CA that issued our certificates under the alias.
     */
    public synchronized void setCaCert(Certificate cert) throws CAMCryptoException {
        try {
            KeyStore ks = getKeyStore();
            // Writing the CA certificate under the alias would replace the key pair, so when a
            // pair is there the certificate goes to the trusted entries instead.
            if (ks.isKeyEntry(alias)) {
                addTrustedCert(cert);
            } else {
                ks.setCertificateEntry(alias, cert);
            }
        } catch (CAMCryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_save_keystore_error", new String[] { location }));
        }
    }

    /**
     * Replaces the chain of the current key pair by one a third-party CA issued for its key.
     */
    public synchronized void setThirdPartyCert(Certificate[] chain) throws CAMCryptoException {
        PrivateKey key = getPrivateKey();
        // The new chain must belong to an existing key, so a store without a current key pair is
        // an error.
        if (key == null) {
            throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_load_key_keystore_load", new String[] { alias }));
        }
        setCert(chain, key);
    }

    /**
     * Re-protects every key with the current password; oldPassword is the one they have now.
     */
    public synchronized void reEncryptKeys(String oldPassword) throws CAMCryptoException {
        try {
            KeyStore ks = getKeyStore();
            for (Enumeration e = ks.aliases(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                // Certificate entries carry no password and are left alone.
                if (ks.isKeyEntry(name)) {
                    Key key = ks.getKey(name, oldPassword.toCharArray());
                    // The new password is the current field, so updateParameters must set it
                    // first. The store should already be in memory, because a first load here
                    // would use the new password on the file. Only saveKeyStore puts the file
                    // itself under the new password.
                    ks.setKeyEntry(name, key, password.toCharArray(), ks.getCertificateChain(name));
                }
            }
        } catch (CAMCryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_save_keystore_error", new String[] { location }));
        }
    }

    private KeyStore getKeyStore() throws CAMCryptoException {
        // Loaded from disk on first use, so callers need not call loadKeyStore first.
        if (keyStore == null) {
            loadKeyStore();
        }
        return keyStore;
    }
}

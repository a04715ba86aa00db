/*
 * Keeps the local CA keystore and the content store's CA certificates in step through one
 * process-wide instance. synchronizeCaCerts pulls every certificate from the store, merges them
 * into the local keystore under its lock, pushes the local CA certificates back and then updates
 * the local freshness. addCertToCS pushes one certificate as a best effort. Each access to the
 * store takes either the direct CaCacheWrapper route or the messaging route, chosen by
 * inContentManager.
 */
package com.norbevia.accman.jcam.crypto.casync;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.misc.Configuration;
import com.norbevia.accman.jcam.crypto.misc.CryptoWrapper;
import com.norbevia.accman.jcam.crypto.misc.IPFTraceFunction;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreManager;
import com.norbevia.accman.res.MessageSet;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps the CA certificates of the local CA keystore and of the content store (CS) in step.
 * Inside the running content manager the CS is reached directly (CaCacheWrapper); other
 * processes reach it through the content manager (CaCacheMessaging).
 */
public class CaSyncHandler {

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still share one
     * instance.
     */
    private static CaSyncHandler s_instance = null;

    public static synchronized CaSyncHandler getInstance() {
        if (s_instance == null) {
            s_instance = new CaSyncHandler();
        }
        return s_instance;
    }

    private CaSyncHandler() {
    }

    /**
     * Adds our CA certificate to the CS. The certificate is already in the local CA keystore, so
     * when the CS cannot be reached the failure is only traced: the next synchronization adds it.
     */
    public void addCertToCS(X509Certificate caCert) {
        try {
            addToCS(certKey(caCert), caCert.getEncoded());
        } catch (Exception e) {
            IPFTraceFunction.trace("CaSyncHandler.addCertToCS: CA certificate not added to the CS now: " + e.toString());
        }
    }

    /**
     * Copies the CA certificates of the CS into the local CA keystore, and ours to the CS; the
     * local freshness then takes the value of the CS.
     */
    public synchronized void synchronizeCaCerts() throws CAMCryptoException {
        // Fetched before the keystore is touched, so a store that cannot be reached fails the sync
        // without locking or rewriting the local file.
        Vector csCerts = getAllFromCS();
        // Taken before the merge, so the push below sends only the certificates that were local
        // before this sync.
        X509Certificate[] localCerts = KeyStoreManager.getInstance().getCAKeystore().getTrustedCertificates();

        KeyStoreManager.getInstance().getCAKeystore().lock();
        try {
            // Reloaded from disk under the lock, so the save below writes the file's current
            // contents plus the new certificates rather than an older copy held in memory.
            KeyStoreManager.getInstance().getCAKeystore().loadKeyStore();
            if (csCerts != null) {
                for (Iterator it = csCerts.iterator(); it.hasNext();) {
                    // addTrustedCert skips certificates already present, so repeated syncs do not
                    // multiply entries.
                    KeyStoreManager.getInstance().getCAKeystore().addTrustedCert(CryptoWrapper.decodeCert((byte[]) it.next()));
                }
            }
            KeyStoreManager.getInstance().getCAKeystore().saveKeyStore();
        } finally {
            KeyStoreManager.getInstance().getCAKeystore().unlock();
        }
        for (int i = 0; i < localCerts.length; i++) {
            // getBasicConstraints is -1 for end-entity certificates, so only CA certificates are
            // pushed to the store.
            if (localCerts[i].getBasicConstraints() >= 0) {
                try {
                    addToCS(certKey(localCerts[i]), localCerts[i].getEncoded());
                } catch (CAMCryptoException e) {
                    // Any push failure ends the sync before the freshness update, which leaves the
                    // local freshness old so that a later sync tries again.
                    throw e;
                } catch (Exception e) {
                    throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_cm_store_wrapper_addData_error"));
                }
            }
        }
        CaFreshnessHandler.getInstance().updateLocalFreshness();
    }

    /**
     * Inside the running content manager (not the configuration tool) the CS is reached
     * directly; every other process asks the content manager over CaCacheMessaging.
     */
    private static boolean inContentManager() {
        Configuration config = Configuration.getInstance();
        // Without a configuration the process counts as outside the content manager and uses
        // messaging.
        return config != null && config.getWeAreCM() && !config.getWeAreTheConfigTool();
    }

    private static Vector getAllFromCS() throws CAMCryptoException {
        if (inContentManager()) {
            return CaCacheWrapper.getInstance().getAllData();
        }
        byte[] response = CaCacheMessaging.sendRequest(CaCacheMessaging.createBibusWrapper(CaCacheMessaging.createGetAllDataRequest()));
        return CaCacheMessaging.parseGetAllDataResponse(CaCacheMessaging.removeBibusWrapper(response));
    }

    private static void addToCS(String key, byte[] cert) throws CAMCryptoException {
        if (inContentManager()) {
            CaCacheWrapper.getInstance().addData(key, cert);
            return;
        }
        byte[] response = CaCacheMessaging.sendRequest(CaCacheMessaging.createBibusWrapper(CaCacheMessaging.createAddDataRequest(key, cert)));
        CaCacheMessaging.parseAddDataResponse(CaCacheMessaging.removeBibusWrapper(response));
    }

    /**
     * The key of a certificate in the CS: the Base64 SHA-1 digest of its encoding.
     */
    private static String certKey(X509Certificate cert) throws CAMCryptoException {
        try {
            // SHA-1 gives 20 bytes, so the key is a 28-character Base64 string, and the same
            // certificate always maps to the same key.
            return new String(CryptoWrapper.encodeBase64(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())));
        } catch (Exception e) {
            throw new CAMCryptoException(e);
        }
    }
}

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
 * processes would reach it through CaCacheMessaging, which this build does not provide.
 */
public class CaSyncHandler {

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
            CaCacheWrapper cache = getLocalCache();
            cache.addData(certKey(caCert), caCert.getEncoded());
        } catch (Exception e) {
            IPFTraceFunction.trace("CaSyncHandler.addCertToCS: CA certificate not added to the CS now: " + e.toString());
        }
    }

    /**
     * Copies the CA certificates of the CS into the local CA keystore, and ours to the CS.
     */
    public synchronized void synchronizeCaCerts() throws CAMCryptoException {
        CaCacheWrapper cache = getLocalCache();
        Vector csCerts = cache.getAllData();
        X509Certificate[] localCerts = KeyStoreManager.getInstance().getCAKeystore().getTrustedCertificates();

        KeyStoreManager.getInstance().getCAKeystore().lock();
        try {
            KeyStoreManager.getInstance().getCAKeystore().loadKeyStore();
            if (csCerts != null) {
                for (Iterator it = csCerts.iterator(); it.hasNext();) {
                    KeyStoreManager.getInstance().getCAKeystore().addTrustedCert(CryptoWrapper.decodeCert((byte[]) it.next()));
                }
            }
            KeyStoreManager.getInstance().getCAKeystore().saveKeyStore();
        } finally {
            KeyStoreManager.getInstance().getCAKeystore().unlock();
        }
        for (int i = 0; i < localCerts.length; i++) {
            if (localCerts[i].getBasicConstraints() >= 0) {
                try {
                    cache.addData(certKey(localCerts[i]), localCerts[i].getEncoded());
                } catch (Exception e) {
                    throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_cm_store_wrapper_addData_error"));
                }
            }
        }
    }

    /**
     * The CS of the running content manager; outside it the remote CS is not available here.
     */
    private CaCacheWrapper getLocalCache() throws CAMCryptoException {
        Configuration config = Configuration.getInstance();
        if (config != null && config.getWeAreCM() && !config.getWeAreTheConfigTool()) {
            return CaCacheWrapper.getInstance();
        }
        throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_remote_ca_cache_not_available"));
    }

    /**
     * The key of a certificate in the CS: the Base64 SHA-1 digest of its encoding.
     */
    private static String certKey(X509Certificate cert) throws CAMCryptoException {
        try {
            return new String(CryptoWrapper.encodeBase64(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())));
        } catch (Exception e) {
            throw new CAMCryptoException(e);
        }
    }
}

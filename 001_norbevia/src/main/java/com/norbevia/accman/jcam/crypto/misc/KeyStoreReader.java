/*
 * Gives static access to the keys and certificates held in the KeyStoreManager stores, turning a
 * missing entry into a CAMCryptoException that names the store. The encryption certificate and CSK
 * readers first run KeyExpiryChecker, which may renew the key, and then read the store. A CSK is
 * looked up by the configured alias, then by the Base64 text of its digest for older keys, and
 * finally requested from a peer through KeyStoreWriter. The verify methods check certificates
 * against the trusted certificates of the CA store.
 */
package com.norbevia.accman.jcam.crypto.misc;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.res.MessageSet;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.SecretKey;

/**
 * Reads keys and certificates from the keystores of the KeyStoreManager. A missing key is an
 * error. The CSK is fetched from a peer when the local store lacks it.
 */
public class KeyStoreReader {

    /**
     * Captured once at class load; the manager is a singleton whose stores reload after reset, so
     * holding it is enough.
     */
    private static KeyStoreManager ksMgr = KeyStoreManager.getInstance();

    public static Certificate getCACertificate() throws CAMCryptoException {
        // required turns a null into an error; the store word passed with it is used only in the
        // message.
        return (Certificate) required(ksMgr.getCAKeystore().getCertificate(), "ca");
    }

    public static PrivateKey getCAPrivateKey() throws CAMCryptoException {
        return (PrivateKey) required(ksMgr.getCAKeystore().getPrivateKey(), "ca");
    }

    public static Certificate getSigningCertificate() throws CAMCryptoException {
        return (Certificate) required(ksMgr.getSigningKeystore().getCertificate(), "signing");
    }

    public static Certificate[] getSigningCertificateChain() throws CAMCryptoException {
        return (Certificate[]) required(ksMgr.getSigningKeystore().getCertificateChain(), "signing");
    }

    public static PrivateKey getSigningPrivateKey() throws CAMCryptoException {
        return (PrivateKey) required(ksMgr.getSigningKeystore().getPrivateKey(), "signing");
    }

    /**
     * The encryption certificate, renewed first when it has expired.
     */
    public static Certificate getEncryptionCertificate() throws CAMCryptoException {
        KeyExpiryChecker.checkForEncryptionKeyExpiry();
        return getEncryptionCertificateFromKeystore();
    }

    /**
     * The encryption certificate as the keystore holds it, without an expiry check.
     */
    public static Certificate getEncryptionCertificateFromKeystore() throws CAMCryptoException {
        return (Certificate) required(ksMgr.getEncryptionKeystore().getCertificate(), "encryption");
    }

    public static PrivateKey getEncryptionPrivateKey() throws CAMCryptoException {
        return (PrivateKey) required(ksMgr.getEncryptionKeystore().getPrivateKey(), "encryption");
    }

    /**
     * The current encryption private key followed by the rolled over ones.
     */
    public static PrivateKey[] getAllEncryptionPrivateKeys() throws CAMCryptoException {
        // Unlike the single-key getters, this result gets no null check.
        return ksMgr.getEncryptionKeystore().getAllPrivateKeys();
    }

    /**
     * The current CSK, renewed first when it has expired.
     */
    public static SecretKey getCSKWithExpiryCheck() throws CAMCryptoException {
        // The check runs before the read so that a renewed CSK is the one returned.
        KeyExpiryChecker.checkForCSKExpiry();
        return getCSKFromKeystoreOrRemoteServer();
    }

    /**
     * The current CSK from the CSK store, or from a peer when the store has none.
     */
    public static SecretKey getCSKFromKeystoreOrRemoteServer() throws CAMCryptoException {
        Configuration config = Configuration.getInstance();
        SecretKey csk = getCSKFromKeystore(config.getCSKAlias());
        // A null from the store, for example from an empty store when local caching is off, sends
        // the request to a peer with no digest.
        if (csk == null) {
            csk = KeyStoreWriter.requestAndStoreRemoteCSK(null);
        }
        return csk;
    }

    /**
     * The CSK with the given digest: the current one, an older one from the store, or else one
     * a peer sends.
     */
    public static SecretKey getCSKGivenCSKDigest(byte[] cskDigest) throws CAMCryptoException {
        Configuration config = Configuration.getInstance();
        SecretKey current = getCSKFromKeystore(config.getCSKAlias());
        // The current key is compared by its digest, so the caller needs only the digest it
        // received.
        if (current != null && Arrays.equals(CAMCryptoUtilities.digestCSK(current), cskDigest)) {
            return current;
        }
        // Older CSKs are stored with the Base64 text of their digest as the alias, so the raw
        // digest bytes are encoded to form the lookup alias.
        SecretKey old = getCSKFromKeystore(new String(CryptoWrapper.encodeBase64(cskDigest)));
        if (old != null) {
            return old;
        }
        // Neither the current key nor an older one matched, so a peer is asked for the key with
        // this digest.
        return KeyStoreWriter.requestAndStoreRemoteCSK(cskDigest);
    }

    /**
     * The EncodedCSK form of the CSK with the given digest, or of the current CSK (after an
     * expiry check) when digest is null.
     */
    public static byte[] getEncodedCSKWithExpiryCheck(byte[] digest) throws CAMCryptoException {
        // A null digest selects the current key and triggers the expiry check; a given digest
        // skips that check.
        SecretKey csk = (digest == null) ? getCSKWithExpiryCheck() : getCSKGivenCSKDigest(digest);
        Configuration config = Configuration.getInstance();
        KeyStore ks = ksMgr.getCSKKeystore();
        Date created = null;
        try {
            SecretKey current = getCSKFromKeystore(config.getCSKAlias());
            // The alias is the configured one when csk is the current key, and otherwise the
            // digest alias used for older keys, so the creation date comes from the right entry.
            String alias = (current != null && current.equals(csk)) ? config.getCSKAlias()
                : new String(CryptoWrapper.encodeBase64(CAMCryptoUtilities.digestCSK(csk)));
            created = ks.getCreationDate(alias);
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_read_keystore_error",
                new String[] { config.getCSKLocation() }));
        }
        // When the alias has no entry and no creation date is found, the current time is used.
        return new EncodedCSK((created == null) ? new Date() : created, csk).getEncoded();
    }

    /**
     * Checks that cert was issued by one of the CA certificates we trust.
     *
     * @param checkValidity whether the certificate must also be within its validity dates
     * @throws CAMCryptoException if it is not trusted
     */
    public static void verifyCertificateIsTrusted(X509Certificate cert, boolean checkValidity) throws CAMCryptoException {
        X509Certificate[] trusted = ksMgr.getCAKeystore().getTrustedCertificates();
        for (int i = 0; i < trusted.length; i++) {
            // Only CA certificates whose subject equals the issuer of cert are tried; if verifying
            // against one throws, the loop moves on to the next.
            if (trusted[i].getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
                try {
                    cert.verify(trusted[i].getPublicKey());
                    if (checkValidity) {
                        cert.checkValidity();
                    }
                    // Returning means trusted; falling out of the loop reaches the throw.
                    return;
                } catch (Exception e) {
                    // try the next trusted certificate
                }
            }
        }
        throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_remote_cert_is_not_trusted"));
    }

    /**
     * Checks a certificate chain, leaf first: each certificate must be signed by the next one,
     * and the last one issued by (or be) one of the CA certificates we trust.
     *
     * @param checkValidity whether the certificates must also be within their validity dates
     * @throws CAMCryptoException if it is not trusted
     */
    public static void verifyCertificateChainIsTrusted(X509Certificate[] chain, boolean checkValidity) throws CAMCryptoException {
        try {
            // Stops one short of the end, because each link is checked with the key of the next;
            // the last certificate is handled below.
            for (int i = 0; i < chain.length - 1; i++) {
                chain[i].verify(chain[i + 1].getPublicKey());
                if (checkValidity) {
                    chain[i].checkValidity();
                }
            }
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_remote_cert_is_not_trusted"));
        }
        X509Certificate last = chain[chain.length - 1];
        // A last certificate equal to a trusted one is accepted without a validity check;
        // otherwise it must be signed by a trusted one.
        if (!Arrays.asList(ksMgr.getCAKeystore().getTrustedCertificates()).contains(last)) {
            verifyCertificateIsTrusted(last, checkValidity);
        }
    }

    private static SecretKey getCSKFromKeystore(String alias) throws CAMCryptoException {
        Configuration config = Configuration.getInstance();
        try {
            // getKey returns null for an alias with no entry, which callers treat as not found;
            // every CSK entry uses the same configured password.
            return (SecretKey) ksMgr.getCSKKeystore().getKey(alias, config.getCSKPassword().toCharArray());
        } catch (CAMCryptoException e) {
            // Errors from opening the CSK store keep their own message instead of being wrapped as
            // a key load error.
            throw e;
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_load_key_keystore_load", new String[] { alias }));
        }
    }

    private static Object required(Object keyOrCert, String alias) throws CAMCryptoException {
        if (keyOrCert == null) {
            // The store word appears only in the message.
            throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_load_key_keystore_load", new String[] { alias }));
        }
        return keyOrCert;
    }
}

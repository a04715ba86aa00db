package com.norbevia.accman.jcam.crypto.misc;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.res.MessageSet;

import java.security.KeyStoreException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Utility class for Key Expiry.
 * 
 * 
 */
public class KeyExpiryChecker {
	
	/**
	 * Bound once when the class is initialized and shared by all checks.
	 */
	private static KeyStoreManager ksMgr = KeyStoreManager.getInstance();
	
	/**
	 * Each key type has its own lock. Checks on different keys do not block each other, and two
	 * threads cannot renew the same key at once.
	 */
	static Object enclock = new Object();
	static Object signlock = new Object();
	static Object calock = new Object();
	static Object csklock = new Object();
	
	/**
	 * Checks if the CSK has expired.
	 * 
	 * @return True if the CSK had expired and was renewed correctly, false if the CSK is still valid.
	 * @throws CAMCryptoException
	 */
	public static boolean checkForCSKExpiry() throws CAMCryptoException {
		synchronized (csklock) {
			if (hasCSKExpired()) {
				// The CSK keystore is refreshed from the content manager first, because another
				// process may already have renewed the key. A local renewal happens only if the
				// key is still expired after the sync.
				KeyStoreWriter.syncCSKKeystoreWithCM();	
				if (!hasCSKExpired()) {
					// Returns false when the sync alone cured the expiry, since no renewal was
					// done here.
					return false;
				} else {
					try {
						KeyStoreWriter.updateCSK();
						return true;
					} catch (CAMCryptoException ce) {
						throw new CAMCryptoException(ce, MessageSet.getMessage("CAM_CRP_csk_expired_renew_error"));
					} 
				}
			}		
			return false;
		}
	}
	
	/**
	 * Returns whether the CSK has expired or not.
	 * 
	 * @return whether the CSK has expired or not.
	 * @throws CAMCryptoException
	 */
	private static boolean hasCSKExpired() throws CAMCryptoException {
		Configuration config = Configuration.getInstance();
		Date cskCreationDate;
		try {
			// get creation date						
			cskCreationDate = ksMgr.getCSKKeystore().getCreationDate(config.getCSKAlias());
		} catch (KeyStoreException e) {
			throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_load_key_keystore_load", new String[] {config.getCSKAlias()}));			
		}
		// A null creation date is treated as not expired, so nothing is renewed.
		if (cskCreationDate != null) {
			// The lifetime is in days. The cast to long comes before the multiplication; in int
			// arithmetic, 25 days is already 2,160,000,000 ms, beyond Integer.MAX_VALUE. Example:
			// 365 days is 31,536,000,000 ms.
			Date expiryDate = new Date(cskCreationDate.getTime() + (((long) config.getCSKLifetime()) * 1000 * 60 * 60 * 24));
			Date currentTime = new Date();
			// The key counts as expired only when its expiry instant is strictly earlier than now.
			if (expiryDate.before(currentTime)) {
				return true;
			}
		}
		return false;
	}
	
	
	
	
	/**
	 * Checks if the Encryption key pair in the keystore has expired.
	 * 
	 * @return True if the encryption key had expired and was renewed correctly, false if the encryption key is still valid.
	 * @throws CAMCryptoException
	 */
	public static boolean checkForEncryptionKeyExpiry() throws CAMCryptoException {
		synchronized (enclock) {
			X509Certificate encCert = (X509Certificate) KeyStoreReader.getEncryptionCertificateFromKeystore();
			try {
				// Validity is checked against the current time.
				encCert.checkValidity();
			} catch (CertificateExpiredException e) {
				try {
					KeyStoreWriter.updateEncryptionKeyPair();
					return true;
				} catch (CAMCryptoException ce) {
					throw new CAMCryptoException(ce, MessageSet.getMessage("CAM_CRP_enc_key_pair_expired_renew_error"));
				}
			} catch (CertificateNotYetValidException e) {
				
			}
			// A certificate that is not yet valid also ends up here, so it is reported as valid
			// and not renewed.
			return false;
		}
	}
	
	/**
	 * Checks if the Signing key pair in the keystore has expired.
	 * 
	 * @return True if the signing key had expired and was renewed correctly, false if the signing key is still valid.
	 * @throws CAMCryptoException
	 */
	public static boolean checkForSigningKeyExpiry() throws CAMCryptoException {
		synchronized (signlock) {
			X509Certificate signCert = (X509Certificate) KeyStoreReader.getSigningCertificate();
			try {
				signCert.checkValidity();
			} catch (CertificateExpiredException e) {
				try {
					KeyStoreWriter.updateSigningKeyPair();
					return true;
				} catch (CAMCryptoException ce) {
					throw new CAMCryptoException(ce, MessageSet.getMessage("CAM_CRP_sign_key_pair_expired_renew_error"));
				}
			} catch (CertificateNotYetValidException e) {
						
			}
			// As with the encryption key, a signing certificate that is not yet valid is neither
			// renewed nor reported as expired.
			return false;
		}
	}
	
	/**
	 * Checks if the internal certificate authority key pair has expired.
	 * 
	 * @return True if the CA key had expired and was renewed correctly, false if the CA key is still valid.
	 * @throws CAMCryptoException
	 */
	public static boolean checkForCAKeyExpiry() throws CAMCryptoException {
		synchronized (calock) {
			X509Certificate caCert = (X509Certificate) KeyStoreReader.getCACertificate();
			try {
				caCert.checkValidity();
			} catch (CertificateExpiredException e) {
				try {
					KeyStoreWriter.updateCAKeyPair();
					return true;
				} catch (CAMCryptoException ce) {
					throw new CAMCryptoException(ce, MessageSet.getMessage("CAM_CRP_ca_key_pair_expired_renew_error"));
				}
			} catch (CertificateNotYetValidException e) {
						
			}
			// A CA certificate that is not yet valid likewise returns false without renewal.
			return false;
		}
	}
	
}

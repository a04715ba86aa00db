package com.norbevia.accman.jcam.crypto.xml;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.DefaultAdditionalInfoHandler;
import com.norbevia.accman.jcam.crypto.misc.CAMCryptoUtilities;
import com.norbevia.accman.jcam.crypto.misc.Configuration;
import com.norbevia.accman.jcam.crypto.misc.IPFAuditFunction;
import com.norbevia.accman.jcam.crypto.misc.IPFTraceFunction;
import com.norbevia.accman.jcam.crypto.misc.JVMEnvironment;
import com.norbevia.accman.jcam.crypto.misc.KeyExpiryChecker;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreReader;
import com.norbevia.accman.jcam.crypto.objectpools.DocumentBuilderPool;
import com.norbevia.accman.jcam.crypto.objectpools.PooledObject;
import com.norbevia.accman.res.MessageSet;

import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;

/**
 * Base session class extended by the trusted session types. It keeps track of the current CSK
 * and the associated CSK digest, and caches the MAC objects built for each CSK digest.
 */
public class BaseTrustedSession extends DefaultAdditionalInfoHandler {
	/**
	 * Shared by every session and keyed by the CSK digest bytes turned into a String. It is only
	 * read or written inside getMacGivenCSKDigest, under its own lock.
	 */
	static private HashMap macMap = new HashMap();  //From CSK Digest to Mac

	private byte[] currentCskDigest;
	private Mac    currentCskMac;
	
	protected BaseTrustedSession() throws CAMCryptoException 
	{
		// Reads the current CSK with an expiry check and caches its digest and Mac. A session made
		// while an earlier session's CSK is still current reuses the cached Mac.
		SecretKey  sk = KeyStoreReader.getCSKWithExpiryCheck();
		currentCskDigest = CAMCryptoUtilities.digestCSK(sk);
		currentCskMac = getMacGivenCSKDigest(currentCskDigest);
		
		random	= JVMEnvironment.getInstance().getSecureRandom();

	}
	
	/**
	 * Re-reads the current CSK on each call. The digest and Mac change only when the digest
	 * differs. A read failure is audited and rethrown, and both fields keep their old values.
	 */
	protected void updateCSK() throws CAMCryptoException {
		byte[] up2date_currentCskDigest = null;
		try {
			SecretKey sk = KeyStoreReader.getCSKWithExpiryCheck();
			up2date_currentCskDigest = CAMCryptoUtilities.digestCSK(sk);
		}
		catch (CAMCryptoException e) {
			new IPFAuditFunction("setMessageTrust", this).logExit(e);
			throw e;			
		}
		
		/* assert currentCskDigest is up to date.
		 */
		if (!Arrays.equals(up2date_currentCskDigest, currentCskDigest)) {
			currentCskDigest = up2date_currentCskDigest;
			/* Note, it is possible that two or more threads go here at the same time 
			   so the first might set the mac and then the second immediately recomputes
			   it however the first a.k.a. slowest thread can overwrite that.
			   That is OK since both threads compute the same, correct value.
			*/
			currentCskMac =  getMacGivenCSKDigest(currentCskDigest);
		}		
	}
	
	
	/**
	 * CA rollover is tried only for the out-of-the-box setup without a third-party CA, and only
	 * when the CA key pair is invalid. Its failure is traced, not thrown.
	 */
	protected void validateIdentity() throws CAMCryptoException {
		Configuration config = Configuration.getInstance();
		
		/*
		 * If using third party CA is on, do not care about CA rollover etc
		 */
		if( config.getUsingOutOfTheBoxSetup() && !config.getUsingThirdPartyCA() ) 
		{
		/*
		 * Using third party is off, so we can try rolling over CA expired cert and keypair,
		 * but if keypair is valid, there is nothing to do. 
		 */
			if( !config.isCAKeyPairValid() )
			{
				try{
					KeyExpiryChecker.checkForCAKeyExpiry();
				}catch( CAMCryptoException e )
				{
					IPFTraceFunction.trace("BaseTrustedSession: Error checking CA rollover.");
				}
			}
		}
		
		if( !config.isIdentityKeyPairValid() )
		{
			// With a third-party CA or a non-default setup an invalid identity key pair cannot be
			// rolled over, so it is an error.
			if( !config.getUsingOutOfTheBoxSetup() || config.getUsingThirdPartyCA() )
			{
				CAMCryptoException e = new CAMCryptoException( MessageSet.getMessage("CAM_CRP_encryption_key_expired_using_third_party_ca") );
				e.printStackTrace();
				throw e;
			}
			try{
				// A rollover failure is only traced, so the caller goes on with the existing keys.
				KeyExpiryChecker.checkForEncryptionKeyExpiry();
			}catch( CAMCryptoException e )
			{
				IPFAuditFunction.trace("BaseTrustedSession: Error checking Encryption rollover.Ignore if this is the first install running configuration tool for first time");
			}
		}
	}
	
	
	protected Document domParse( byte[] document ) throws Exception
	{
		ByteArrayInputStream bais = new ByteArrayInputStream( document );

		// The builder is taken from a shared pool and handed back after the parse.
		PooledObject pooledDocBuilder	= DocumentBuilderPool.getInstance().get();
		DocumentBuilder docBuilder		= (DocumentBuilder)pooledDocBuilder.getObject();
		Document doc = docBuilder.parse( bais );
		
		pooledDocBuilder.release();
		return doc;
	}
	
	protected Mac getMacGivenCSKDigest(byte[] cskDigest) throws CAMCryptoException {
		try {
			String digestStr = new String(cskDigest);
			Mac mac;
			
			// Lookup, creation and init all happen under the map lock, so no thread gets a Mac
			// that is half initialised. The returned Mac is shared, and callers lock on it while
			// using it.
			synchronized(macMap) { /* the mac must be completely init'd under macMap protection.
			  NOTE: macMap is a shared Object across all trusted
			  sessions however it is used only here.
			*/
				mac = (Mac)macMap.get(digestStr);
				if (mac==null) {
					mac = Mac.getInstance(HMAC_ALG);
					SecretKey sk = KeyStoreReader.getCSKGivenCSKDigest(cskDigest);
					mac.init(sk);
			    	macMap.put(digestStr, mac);
				}
			}  //drop macMap lock
			return mac;
		}
		catch (CAMCryptoException e) {
			// CAM errors pass through unchanged. Any other failure is wrapped as a Mac build
			// error.
			throw e;
		}
		catch (Exception e) {
			throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_no_build_mac_obj"));
		}
	}
			
	protected byte [] getCurrentCSKDigest()
	{
		return currentCskDigest;
	}
	
	
	protected Mac getCurrentCSKMac()
	{
		return currentCskMac;
	}

	protected final String HMAC_ALG="HmacSHA1";
	/**
	 * HmacSHA1 output is 160 bits, which is 20 bytes.
	 */
	protected final int HMAC_ALG_DIGEST_LEN = 20;
	private static final int SALT_LENGTH = 8;

	private SecureRandom random = null;
}

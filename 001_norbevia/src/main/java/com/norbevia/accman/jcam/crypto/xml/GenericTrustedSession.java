package com.norbevia.accman.jcam.crypto.xml;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.misc.CryptoWrapper;
import com.norbevia.accman.jcam.crypto.misc.EncodedCSK_HMAC_Digest;
import com.norbevia.accman.jcam.crypto.misc.IPFAuditFunction;
import com.norbevia.accman.jcam.crypto.misc.IPFFunction;
import com.norbevia.accman.jcam.crypto.misc.IPFTraceFunction;
import com.norbevia.accman.jcam.crypto.objectpools.CanonicalizerPool;
import com.norbevia.accman.jcam.crypto.objectpools.PooledObject;
import com.norbevia.accman.res.MessageSet;

import java.security.MessageDigest;

import javax.crypto.Mac;

import org.apache.xml.security.c14n.Canonicalizer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GenericTrustedSession extends BaseTrustedSession {

	/**
	 * Written as the first token byte and also fed into the HMAC. verifyTrustToken rejects any
	 * other value.
	 */
	private static final byte VERSION = 1; //version flag for signed fields

	public GenericTrustedSession( String serviceID ) throws CAMCryptoException
	{		
		super();
	}
		
	/**
	 * Builds a base64 encoded token holding the version byte followed by the encoded
	 * CSK digest and the HMAC of the canonicalized XML.
	 */
	public byte[] createTrustToken(byte[] token) throws CAMCryptoException {
		IPFFunction ipfFunction = new IPFTraceFunction("createTrustToken",this);
		ipfFunction.addParameter("token", token == null ? "null" : new String(token));
		ipfFunction.logEntry();
		ipfFunction = null;

		try {
			/* throw an exception if the caller passed no document */
						
			if (token==null || token.length==0)
				throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_null_soap_request"));
		} 

		catch (CAMCryptoException e) {
			new IPFAuditFunction("createTrustToken",this).logExit(e);
			throw e;			
		}
				
		// If identity key pair has expired try to roll it over
		validateIdentity();
		
		// If Current CSK digest is not up to date update it and recompute the Mac
		updateCSK();
	

		// Runs after updateCSK, so the Mac and digest read below belong to the CSK that is current
		// now.
		byte[] c14nXml = canonicalize(token);
		byte[] hmacResult;
		Mac mac = getCurrentCSKMac();
		// The cached Mac is shared between sessions. The lock keeps reset, update and doFinal from
		// interleaving. The input order (version, class name, canonical XML) must match
		// verifyTrustToken.
		synchronized (mac) {
			mac.reset();		
			mac.update(VERSION);
			mac.update(classId.getBytes());
			mac.update(c14nXml);
			hmacResult = mac.doFinal();
		}

		byte[] currentCskDigest = getCurrentCSKDigest();
		EncodedCSK_HMAC_Digest cskHmacDigest = new EncodedCSK_HMAC_Digest(currentCskDigest, hmacResult);
		byte[] encCSKHmacDigest = cskHmacDigest.getEncodedHMACDigest();
		
		// The version byte plus the encoded blob. For example, a 40-byte blob gives a 41-byte
		// buffer, which base64 turns into 56 characters.
		int tokenlen = 1 + encCSKHmacDigest.length;
		byte[] secureToken = new byte[tokenlen];
		int pos = 0;		
		//copy the inner version byte, always 1
		secureToken[pos] = VERSION;
		//set position at start of encoded blob to be copied
		pos++;
		//copy the blob into the buffer following the version byte
		System.arraycopy(encCSKHmacDigest, 0, secureToken, pos,	encCSKHmacDigest.length);
		
		//finally base64 encode the buffer
		byte[] cammacenc =  CryptoWrapper.encodeBase64(secureToken);
		
	
		
		new IPFTraceFunction("createTrustToken",this).logExit(cammacenc);
		return cammacenc;
	}

	
	/**
	 * Checks that the token was created by createTrustToken for the given XML.
	 */
	public boolean verifyTrustToken( byte[] token, byte[] xml ) throws CAMCryptoException
	{
		IPFFunction ipfFunction = new IPFTraceFunction("verifyTrustToken",this);
		ipfFunction.addParameter("token", token == null ? "null" : new String(token));
		ipfFunction.addParameter("xml", xml == null ? "null" : new String(xml));
		ipfFunction.logEntry();
		ipfFunction =null;

		try {
			/* throw an exception if the caller passed no token */
			
			if (token==null || token.length==0)
				throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_null_soap_request"));
		} 
		catch (CAMCryptoException e) {
			new IPFAuditFunction("verifyTrustToken",this).logExit(e);
			throw e;			
		}
		
		try {
			if (xml==null || xml.length==0)
				throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_null_soap_request"));
		}
		catch (CAMCryptoException e) {
			new IPFAuditFunction("verifyTrustToken",this).logExit(e);
			throw e;			
		}
		byte[] decodedToken =  CryptoWrapper.decodeBase64(token);
		
		
		//compose the original hmac input
		byte[]  hmacToken;
		int hmacTokenlen;
		int pos =0;
		//check the version
		if (decodedToken == null || decodedToken.length == 0) {
			throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_invalid_message_version"));
		}
		byte reqVersion = decodedToken[pos];//first byte always the version
		if( VERSION != reqVersion) {
			throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_invalid_message_version"));					
		}
		//move position to the next byte
		pos ++;
		// Everything after the version byte is split into the CSK digest and the 20-byte HMAC.
		hmacTokenlen = decodedToken.length-1;
		hmacToken = new byte[hmacTokenlen];
		//copy the rest of the message into the hmacToken byte array
		System.arraycopy(decodedToken, pos, hmacToken, 0, hmacTokenlen);

			
		/* get the CSK digest from the clear portion of the token so we can compute 
		 * the associated mac.
		 */
		EncodedCSK_HMAC_Digest cskHmacDigest = new EncodedCSK_HMAC_Digest(hmacToken, HMAC_ALG_DIGEST_LEN );
		// The Mac is chosen by the digest carried in the token, not by the current CSK, so the
		// check uses the key the token names.
		Mac thisMac = getMacGivenCSKDigest(cskHmacDigest.getCSKDigest());
		
		/* hash the xml passed in... */
		byte[] c14nXml = canonicalize(xml);

		byte[] hmacResult;
		synchronized (thisMac) {
			thisMac.reset();		
			thisMac.update(reqVersion);
			thisMac.update(classId.getBytes());
			thisMac.update(c14nXml);
			hmacResult = thisMac.doFinal();	
		}
		boolean bReturn = false;
		byte[] origHmac = cskHmacDigest.getHMACDigest();
		// A missing HMAC counts as a mismatch. A mismatch returns false and does not throw.
		if (origHmac != null && MessageDigest.isEqual(hmacResult, origHmac)) {
			bReturn = true;
		}
		else {  //message has been modified...
			IPFTraceFunction.trace("GenericTrustedSession: HMAC mismatch, message was modified");
		}
		
		new IPFTraceFunction("verifyTrustToken",this).logExit(bReturn);
		return bReturn;
	} 
	
	
	/**
	 * Returns null when the document has no root element. The outer catch rewraps even the parse
	 * error as CAM_CRP_no_build_doc_obj.
	 */
	private byte[] canonicalize(byte [] token) throws CAMCryptoException
	{
		byte[] c14nXml=null;

		try {
			PooledObject pooledC14N = CanonicalizerPool.getInstance().get();
			Canonicalizer c14n = (Canonicalizer)pooledC14N.getObject();
			
			Document doc = null;
			try {
				doc = domParse( token );
			}
			catch (Exception e) {
				IPFTraceFunction.trace("TrustedFieldSession: error parsing SOAP document");
				throw new CAMCryptoException( MessageSet.getMessage("CAM_CRP_failure_parsing_xml_field") );
			}
			Element rootElem = doc.getDocumentElement();
			if (rootElem!=null) {  //the document may have no root element
				c14nXml = c14n.canonicalizeSubtree(rootElem);
			}
			
			pooledC14N.release();		
			return c14nXml;
		}
		catch (Exception e) {
			throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_no_build_doc_obj"));
		}
		
		
	}
	/**
	 * Its bytes are part of every HMAC input, so changing this text makes all existing tokens fail
	 * verification.
	 */
	private final String classId="GenericTrustedSession";
}

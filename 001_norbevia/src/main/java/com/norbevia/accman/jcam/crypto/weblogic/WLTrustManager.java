/*
 * Trust callback that WLSSLContextWrapper installs on the WebLogic SSL context.
 * certificateCallback traces the chain length and each certificate's issuer and subject, then
 * converts the javax.security.cert chain to java.security.cert with CryptoWrapper.convertChain. It
 * checks the result with KeyStoreReader and returns false, rather than throwing, when a
 * CAMCryptoException signals failure.
 */
package com.norbevia.accman.jcam.crypto.weblogic;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.misc.CryptoWrapper;
import com.norbevia.accman.jcam.crypto.misc.IPFTraceFunction;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreReader;

import javax.security.cert.X509Certificate;

import weblogic.security.SSL.TrustManagerJSSE;

public class WLTrustManager implements TrustManagerJSSE {

	public boolean certificateCallback (X509Certificate[] ax509certificate, int validateErr) {
		boolean ret = true;

		IPFTraceFunction.fatalException(new String("WLTrustManagerIssuer.callback:" +
				"chainlength" + ax509certificate.length));

		for(int i = 0; i < ax509certificate.length; i++ )
		{
			IPFTraceFunction.fatalException(new String("WLTrustManagerIssuer.callback:" +
					"Issuer" + ax509certificate[i].getIssuerDN().getName()));
			IPFTraceFunction.fatalException(new String("WLTrustManagerIssuer.callback:" +
					"Subject" + ax509certificate[i].getSubjectDN().getName()));
		}
		
		try {
			java.security.cert.X509Certificate[] goodChain = CryptoWrapper.convertChain(ax509certificate);
			
			// A one-element chain goes to the single-certificate check and any other length to the
			// chain check. Exceptions other than CAMCryptoException are not caught and leave the
			// callback.
			if( goodChain.length == 1) {
				KeyStoreReader.verifyCertificateIsTrusted(goodChain[0], true);
			} else {
				KeyStoreReader.verifyCertificateChainIsTrusted(goodChain,true);
			}
				
		} catch (CAMCryptoException e) {
			IPFTraceFunction.fatalException("WLTrustManagerIssuer.callback:failed trust check.\n", e);
			ret = false;
		}	
		
	    return ret;
	}	

}

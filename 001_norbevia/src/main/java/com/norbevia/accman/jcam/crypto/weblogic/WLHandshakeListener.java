/*
 * Reports a finished SSL handshake. WLSSLSocketFactory attaches a fresh instance to every socket
 * it creates. When the handshake ends, handshakeCompleted passes the peer host, the cipher suite
 * and each peer certificate to IPFTraceFunction.
 */
package com.norbevia.accman.jcam.crypto.weblogic;

import com.norbevia.accman.jcam.crypto.misc.IPFAuditFunction;
import com.norbevia.accman.jcam.crypto.misc.IPFTraceFunction;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.cert.X509Certificate;

/**
 * This class is a listener. It is used only as a callback for the ssl handshake.
 * Use it to print out debug msgs from the handshke.
 * It is ok to create an instance of the class per handshake.
 * Multithreaded okay.
 */

public class WLHandshakeListener 
		implements HandshakeCompletedListener {

	public void handshakeCompleted(HandshakeCompletedEvent event) {

		SSLSession session = event.getSession();
		IPFTraceFunction.fatalException("WLHandshakeListener: Handshake Completed with peer " + session.getPeerHost());
		IPFTraceFunction.fatalException("WLHandshakeListener: cipher: " + session.getCipherSuite());
		
		X509Certificate[] certs = null;
		
		// getPeerCertificateChain throws SSLPeerUnverifiedException when the peer was not
		// authenticated. That case is turned into null so it reaches the audit branch below
		// instead of leaving the callback.
		try {
			certs = session.getPeerCertificateChain();
		} catch (SSLPeerUnverifiedException puv) {
			certs = null;
		}
		
		if (certs != null) {
			for (int z=0; z < certs.length; z++)
				IPFTraceFunction.fatalException("peer cert: WLHandshakeListener:certs[" + z + "]: " + certs[z] + "\n");
		} else {
			IPFAuditFunction.fatalException("No peer certificates presented");
		}

	}
}

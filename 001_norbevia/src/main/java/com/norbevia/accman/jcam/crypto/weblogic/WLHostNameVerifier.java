/*
 * Hostname verifier installed on WebLogic's SSL context; verify returns true for every hostname
 * pair.
 */
package com.norbevia.accman.jcam.crypto.weblogic;

import weblogic.security.SSL.HostnameVerifierJSSE;

/**
 * Multithreaded okay.
 */

public class WLHostNameVerifier implements HostnameVerifierJSSE {
	
	public boolean verify(String urlHostname, String certHostname) {
		return true;
	}

}

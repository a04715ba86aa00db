/*
 * Stand-in for the application server's SSL API type of this name (not served by any registry):
 * called with the peer's certificate chain and the server's own validation result (0 = valid);
 * returns whether the chain is trusted.
 */
package weblogic.security.SSL;

import javax.security.cert.X509Certificate;

public interface TrustManagerJSSE {

    public boolean certificateCallback(X509Certificate[] chain, int validateErr);
}

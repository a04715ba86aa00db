/*
 * Stand-in for the application server's SSL context of this name (not served by any registry),
 * which the crypto library reaches by reflection (crypto.weblogic.WLSSLContextWrapper). It is built
 * on the JVM's own SSL implementation: the peer's certificate chain is trusted when the trust
 * manager's callback accepts it, and the server's host name is checked by the host name verifier
 * against the common name of its certificate. Client sockets only (no identity of our own).
 */
package weblogic.security.SSL;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SSLContext {

    private TrustManagerJSSE trustManager = null;
    private HostnameVerifierJSSE hostnameVerifier = null;
    private final String protocol;

    private SSLContext(String protocol) {
        this.protocol = protocol;
    }

    /**
     * @param protocol "https" or an SSL protocol name
     */
    public static SSLContext getInstance(String protocol) {
        return new SSLContext(protocol);
    }

    public void setTrustManagerJSSE(TrustManagerJSSE trustManager) {
        this.trustManager = trustManager;
    }

    public void setHostnameVerifierJSSE(HostnameVerifierJSSE hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
    }

    public SSLSocketFactory getSocketFactoryJSSE() throws Exception {
        javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("https".equalsIgnoreCase(protocol) ? "TLS" : protocol);
        context.init(null, new TrustManager[] { new CallbackTrustManager() }, null);
        return new SSLSocketFactory(context.getSocketFactory(), hostnameVerifier);
    }

    /**
     * Hands the chain to the trust manager's callback.
     */
    private class CallbackTrustManager implements X509TrustManager {

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            check(chain);
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            check(chain);
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        private void check(X509Certificate[] chain) throws CertificateException {
            if (trustManager == null) {
                throw new CertificateException("no trust manager");
            }
            javax.security.cert.X509Certificate[] oldChain = new javax.security.cert.X509Certificate[chain.length];
            for (int i = 0; i < chain.length; i++) {
                oldChain[i] = new CertificateAdapter(chain[i]);
            }
            if (!trustManager.certificateCallback(oldChain, 0)) {
                throw new CertificateException("certificate chain not trusted: " + chain[0].getSubjectX500Principal());
            }
        }
    }
}

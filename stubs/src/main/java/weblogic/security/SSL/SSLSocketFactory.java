/*
 * Stand-in for the application server's SSL socket factory of this name (not served by any
 * registry); see SSLContext. A socket is handed out after its handshake, once the host name
 * verifier has accepted the common name of the server's certificate for the host connected to.
 */
package weblogic.security.SSL;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

public class SSLSocketFactory extends javax.net.ssl.SSLSocketFactory {

    private final javax.net.ssl.SSLSocketFactory factory;
    private final HostnameVerifierJSSE hostnameVerifier;

    SSLSocketFactory(javax.net.ssl.SSLSocketFactory factory, HostnameVerifierJSSE hostnameVerifier) {
        this.factory = factory;
        this.hostnameVerifier = hostnameVerifier;
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        return verified((SSLSocket) factory.createSocket(host, port), host.getHostName());
    }

    public Socket createSocket(String host, int port) throws IOException {
        return verified((SSLSocket) factory.createSocket(host, port), host);
    }

    public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
        return verified((SSLSocket) factory.createSocket(host, port, localHost, localPort), host.getHostName());
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return verified((SSLSocket) factory.createSocket(host, port, localHost, localPort), host);
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return verified((SSLSocket) factory.createSocket(socket, host, port, autoClose), host);
    }

    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    private SSLSocket verified(SSLSocket socket, String host) throws IOException {
        socket.startHandshake();
        String certHostname = null;
        X509Certificate cert = (X509Certificate) socket.getSession().getPeerCertificates()[0];
        Object[] rdns;
        try {
            rdns = new LdapName(cert.getSubjectX500Principal().getName()).getRdns().toArray();
        } catch (InvalidNameException e) {
            throw new SSLPeerUnverifiedException(e.toString());
        }
        for (int i = 0; i < rdns.length; i++) {
            if ("CN".equalsIgnoreCase(((Rdn) rdns[i]).getType())) {
                certHostname = String.valueOf(((Rdn) rdns[i]).getValue());
            }
        }
        if (hostnameVerifier != null && !hostnameVerifier.verify(host, certHostname)) {
            socket.close();
            throw new SSLPeerUnverifiedException("host name " + host + " does not match the certificate (" + certHostname + ")");
        }
        return socket;
    }
}

/*
 * Checks TLS client sockets made by WLSSLContextWrapper's JSSE socket factory against two loopback
 * servers that each echo one byte. The server whose socket comes from JVMEnvironment's SSL factory
 * must be accepted, and a server with a self-signed stranger certificate must be refused with
 * CAMCryptoException. The install root is created and configured once before both tests, and
 * echoOnce must be started before the client connects so that an accept is waiting.
 */
package com.norbevia.accman.jcam.crypto.weblogic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.CryptoTestRoot;
import com.norbevia.accman.jcam.crypto.misc.CryptoWrapper;
import com.norbevia.accman.jcam.crypto.misc.JVMEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sockets from the application server's SSL context (weblogic.security.SSL stand-in), whose trust
 * callback is the library's WLTrustManager.
 */
@Timeout(120)
class WLSSLSocketFactoryTest {

    @TempDir
    static File root;

    @BeforeAll
    static void configure() throws Exception {
        CryptoTestRoot.create(root);
        CryptoTestRoot.configToolFactory().createConfiguringSession().configure();
    }

    @Test
    void connectsToAServerOfOurTrustDomain() throws Exception {
        // a release whose version has no dot, as "17" for a first release
        String version = System.getProperty("java.version");
        // System properties are JVM-wide, so the original java.version is restored in finally even
        // when the test fails.
        System.setProperty("java.version", "17");
        ServerSocket server = null;
        try {
            // Port 0 picks any free port, and backlog 1 is enough for the single client.
            server = JVMEnvironment.getInstance().getSSLServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
            echoOnce(server);
            // The client binds to any local port on the loopback address. The 20 s read timeout
            // makes a stuck handshake or echo fail the test instead of waiting for the class
            // timeout.
            Socket socket = new WLSSLContextWrapper().getSocketFactoryJSSE().createSocket("127.0.0.1", server.getLocalPort(),
                InetAddress.getLoopbackAddress(), 0);
            socket.setSoTimeout(20000);
            socket.getOutputStream().write(42);
            // The echo thread writes back the one byte it reads, so 42 must return unchanged.
            assertEquals(42, socket.getInputStream().read());
            socket.close();
        } finally {
            System.setProperty("java.version", version);
            // server is still null if creating the server socket threw.
            if (server != null) server.close();
        }
    }

    @Test
    void refusesAServerOfAnotherTrustDomain() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair stranger = kpg.generateKeyPair();
        // An in-memory JKS store, emptied by loading null, holds the stranger key under password
        // pw with its self-signed CN=stranger certificate as the only chain entry.
        KeyStore identity = KeyStore.getInstance("JKS");
        identity.load(null, null);
        identity.setKeyEntry("stranger", stranger.getPrivate(), "pw".toCharArray(),
            new Certificate[] { CryptoWrapper.createSelfSignedCertificate(stranger, "CN=stranger", null, 1L) });
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(identity, "pw".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // With no trust managers or random source given, the context uses defaults, and the server
        // presents only the stranger certificate.
        context.init(kmf.getKeyManagers(), null, null);
        ServerSocket server = context.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        echoOnce(server);
        try {
            // The refusal is expected to surface from createSocket itself as CAMCryptoException.
            assertThrows(CAMCryptoException.class,
                () -> new WLSSLContextWrapper().getSocketFactoryJSSE().createSocket("127.0.0.1", server.getLocalPort()));
        } finally {
            server.close();
        }
    }

    /**
     * Accepts one connection on a new thread, echoes one byte and closes. Exceptions are swallowed
     * because the client's assertion decides each test.
     */
    private static void echoOnce(final ServerSocket server) {
        new Thread() {
            public void run() {
                try {
                    Socket peer = server.accept();
                    peer.getOutputStream().write(peer.getInputStream().read());
                    peer.close();
                } catch (Exception e) {
                    // the client side decides the test
                }
            }
        }.start();
    }
}

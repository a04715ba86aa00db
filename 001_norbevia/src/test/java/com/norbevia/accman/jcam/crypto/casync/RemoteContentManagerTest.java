/*
 * Starts a separate JVM running ContentManagerPeer on a free loopback port, with its own install
 * root, then configures this JVM as a server that is neither content manager nor CA, pointing at
 * that peer. The static temp roots, the peer process and otherCA are shared by all tests, and the
 * @BeforeAll step must finish first: it writes both startup files, seeds the peer's content store,
 * waits for the peer to listen and configures the client. The tests then fetch the CSK,
 * synchronise CA certificates and ask the CA for a certificate with a wrong password, each across
 * the loopback connection.
 */
package com.norbevia.accman.jcam.crypto.casync;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.accman.autoca.client.CaClient;
import com.norbevia.accman.autoca.client.CaClientException;
import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.misc.Configuration;
import com.norbevia.accman.jcam.crypto.misc.CryptoWrapper;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreManager;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A server that is neither content manager nor CA, against the content manager stand-in
 * (stubs: com.norbevia.cm.ContentManagerPeer) running in its own JVM and install folder on a free
 * loopback port, which both configurations name in cmURIs.
 */
@Timeout(180)
class RemoteContentManagerTest {

    @TempDir
    static File peerRoot;

    @TempDir
    static File clientRoot;

    static Process peer;

    static X509Certificate otherCA;

    @BeforeAll
    static void startPeerAndConfigureClient() throws Exception {
        // Binding port 0 lets the system pick a free loopback port; the probe is closed so that
        // the peer process can bind the same number.
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = probe.getLocalPort();
        probe.close();
        // Both startup files carry this same cmURIs value, which is how the client finds the peer.
        String cmURIs = "<crn:parameter name=\"cmURIs\"><crn:value>http://127.0.0.1:" + port + "/p2pd/servlet</crn:value></crn:parameter>\n";
        writeStartup(peerRoot, cmURIs);
        // The client also gets weAreCM and caIsEnabledForThisServer set to false, so every content
        // manager and CA request it makes has to go to the peer.
        writeStartup(clientRoot, cmURIs
            + "<crn:parameter name=\"weAreCM\"><crn:value>false</crn:value></crn:parameter>\n"
            + "<crn:parameter name=\"caIsEnabledForThisServer\"><crn:value>false</crn:value></crn:parameter>\n");

        // the content store already holds the CA certificate of another trust root
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        // otherCA is a self-signed certificate with serial 1 on a fresh 1024-bit pair; it is kept
        // in a static field so the synchronisation test can look for it among the client's trusted
        // certificates.
        otherCA = CryptoWrapper.createSelfSignedCertificate(kpg.generateKeyPair(), "CN=Other CA", null, 1L);
        Properties store = new Properties();
        // cacerts.properties gets freshness 5 and the base64 DER encoding of otherCA under
        // data.other, and it is written before the peer starts so the peer finds it in data/cm.
        store.setProperty("freshness", "5");
        store.setProperty("data.other", new String(CryptoWrapper.encodeBase64(otherCA.getEncoded())));
        new File(peerRoot, "data/cm").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(peerRoot, "data/cm/cacerts.properties"));
        store.store(out, null);
        out.close();

        // The child JVM uses the test runner's class path property when it is set, otherwise
        // java.class.path, so it sees the same classes as this JVM.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        peer = new ProcessBuilder(new String[] { System.getProperty("java.home") + "/bin/java", "-cp", classPath,
            "-DCOG_ROOT=" + peerRoot.getCanonicalPath(), "com.norbevia.cm.ContentManagerPeer" })
            .redirectErrorStream(true).redirectOutput(new File(peerRoot, "peer.out")).start();
        // The peer is polled with a plain connect every 200 ms for up to 120 s. The loop stops
        // early with an exception if the process has died, and the peer's output goes to peer.out
        // for diagnosis.
        long end = System.currentTimeMillis() + 120 * 1000;
        while (true) {
            try {
                new Socket(InetAddress.getLoopbackAddress(), port).close();
                break;
            } catch (Exception e) {
                if (!peer.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("the content manager stand-in did not start", e);
                }
                Thread.sleep(200);
            }
        }

        // COG_ROOT must point at the client root before CAMFactory is created and configured, so
        // the client reads its own cogstartup.xml rather than the peer's.
        System.setProperty("COG_ROOT", clientRoot.getCanonicalPath());
        CAMFactory factory = new CAMFactory();
        factory.initialize("<initializeDocument><serviceID>CAM</serviceID></initializeDocument>".getBytes());
        factory.createConfiguringSession().configure();
    }

    @AfterAll
    static void stopPeer() throws Exception {
        // peer stays null when setup failed before the process started, and waitFor makes sure it
        // has ended before the temp folders are removed.
        if (peer != null) {
            peer.destroy();
            peer.waitFor();
        }
    }

    @Test
    void cskIsFetchedFromTheContentManager() throws Exception {
        // The key returned to the client must be byte-for-byte the one the peer keeps in csk.jceks
        // under alias csk, with store and key password keystore.
        SecretKey csk = KeyStoreWriter.requestAndStoreRemoteCSK(null);

        KeyStore peerStore = KeyStore.getInstance("JCEKS");
        FileInputStream in = new FileInputStream(new File(peerRoot, "configuration/csk/csk.jceks"));
        peerStore.load(in, "keystore".toCharArray());
        in.close();
        assertTrue(Arrays.equals(peerStore.getKey("csk", "keystore".toCharArray()).getEncoded(), csk.getEncoded()));
    }

    @Test
    void caCertificatesAreSynchronizedWithTheContentStore() throws Exception {
        // After one synchronisation, otherCA must be among the client CA keystore's trusted
        // certificates, and the freshness check must no longer ask for a sync.
        CaSyncHandler.getInstance().synchronizeCaCerts();

        assertTrue(Arrays.asList(KeyStoreManager.getInstance().getCAKeystore().getTrustedCertificates()).contains(otherCA));
        assertFalse(CaFreshnessHandler.getInstance().needSync());
    }

    @Test
    void theCARefusesAWrongPassword() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair pair = kpg.generateKeyPair();
        // A certificate request to the configured peer with a wrong password is expected to end in
        // CaClientException rather than a signed certificate.
        assertThrows(CaClientException.class, () -> new CaClient().requestCertificate("CN=intruder", pair.getPublic(),
            pair.getPrivate(), Configuration.getInstance().getPeer(), "not the password"));
    }

    /**
     * Creates bin and configuration under the given root and writes configuration/cogstartup.xml
     * in UTF-8. The file holds the two key-size parameters followed by the caller's parameters
     * inside the crn:parameters root.
     */
    private static void writeStartup(File root, String parameters) throws Exception {
        new File(root, "bin").mkdirs();
        new File(root, "configuration").mkdirs();
        String startup = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<crn:parameters xmlns:crn=\"http://developer.norbevia.com/schemas/crconfig/1/\">\n"
            + "<crn:parameter name=\"signingKeyPairSize\"><crn:value>1024</crn:value></crn:parameter>\n"
            + "<crn:parameter name=\"encryptionKeyPairSize\"><crn:value>1024</crn:value></crn:parameter>\n"
            + parameters
            + "</crn:parameters>\n";
        FileOutputStream out = new FileOutputStream(new File(root, "configuration/cogstartup.xml"));
        out.write(startup.getBytes("UTF-8"));
        out.close();
    }
}

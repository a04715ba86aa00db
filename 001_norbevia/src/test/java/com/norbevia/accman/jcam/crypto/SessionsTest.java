/*
 * Exercises each session type of CAMFactory against one trust domain. The class setup writes a
 * fresh install folder and runs the configuring session once. Every test then creates its session
 * from the shared factory and uses the keys that setup made, checking both the accepted case and a
 * changed input. The CSK tests build requests by hand and decode the handler's raw answer. The
 * socket test pairs the factory's client socket with a server socket from JVMEnvironment.
 */
package com.norbevia.accman.jcam.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.accman.jcam.crypto.misc.CryptoWrapper;
import com.norbevia.accman.jcam.crypto.misc.EncodedCSK;
import com.norbevia.accman.jcam.crypto.misc.EncodedCSKRequest;
import com.norbevia.accman.jcam.crypto.misc.JVMEnvironment;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreReader;
import com.norbevia.accman.jcam.crypto.pkcs.PKCS7SignedData;
import com.norbevia.accman.jcam.crypto.xml.GenericTrustedSession;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sessions, on keys that ConfiguringSession made in a fresh folder.
 */
@Timeout(120)
class SessionsTest {

    /**
     * The body holds the search path that the tamper test later changes, and the header marks a
     * logon.
     */
    private static final String SOAP =
        "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
        + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:bus=\"http://developer.norbevia.com/schemas/bibus/3/\">"
        + "<SOAP-ENV:Header><bus:biBusHeader><CAM><action>logon</action></CAM></bus:biBusHeader></SOAP-ENV:Header>"
        + "<SOAP-ENV:Body><query><search>/content</search></query></SOAP-ENV:Body></SOAP-ENV:Envelope>";

    @TempDir
    static File root;

    static CAMFactory factory;

    /**
     * Runs once for the class, and all tests share the keys made here.
     */
    @BeforeAll
    static void configure() throws Exception {
        CryptoTestRoot.create(root);
        factory = CryptoTestRoot.configToolFactory();
        factory.createConfiguringSession().configure();
    }

    @Test
    void signingSessionSignsAndVerifies() throws Exception {
        SigningSession session = factory.createSigningSession();
        byte[] signed = session.signData("report data".getBytes());
        assertTrue(session.verifyData(signed));

        // ISO-8859-1 maps each byte to one char, so the string index is also the byte index. The
        // data must appear unencrypted inside the signed bytes, and flipping the low bit turns 'r'
        // into 's'.
        int at = new String(signed, "ISO-8859-1").indexOf("report data");
        signed[at] ^= 1;
        assertFalse(session.verifyData(signed));
    }

    @Test
    void hmacIsCheckedAgainstTheData() throws Exception {
        SigningSession session = factory.createSigningSession();
        byte[] mac = session.hmac("data".getBytes());
        assertTrue(session.hmacVerify(mac, "data".getBytes()));
        // A single changed letter must fail the check.
        assertFalse(session.hmacVerify(mac, "datA".getBytes()));
    }

    @Test
    void encryptingSessionRoundTrips() throws Exception {
        EncryptingSession session = factory.createEncryptingSession();
        byte[] secret = "password=secret".getBytes();
        assertArrayEquals(secret, session.decryptData(session.encryptData(secret)));

        X509Certificate[] recipients = { (X509Certificate) KeyStoreReader.getEncryptionCertificate() };
        // Encrypting to the domain's own encryption certificate lets the same session decrypt with
        // its own private key.
        assertArrayEquals(secret, session.decryptAsymmetric(session.encryptAsymmetric(secret, recipients)));
    }

    @Test
    void trustedRequestIsTrustedUntilTampered() throws Exception {
        TrustedRequestSession session = factory.createTrustedRequestSession();
        byte[] trusted = session.setMessageTrust("CAM", SOAP.getBytes());
        assertTrue(session.isTrusted(trusted));
        assertEquals("CAM", session.getServiceID(trusted));

        // The body's path is changed after trust was set, and this ASCII message survives the
        // round trip through the default charset.
        byte[] tampered = new String(trusted).replace("/content", "/admin").getBytes();
        assertFalse(session.isTrusted(tampered));
        // a trusted message is not trusted a second time
        assertThrows(CAMCryptoException.class, () -> session.setMessageTrust("CAM", trusted));
    }

    @Test
    void genericTrustTokenMatchesOnlyItsDocument() throws Exception {
        GenericTrustedSession session = factory.createGenericTrustedSession();
        byte[] xml = "<userCapabilities><item>canUseViewer</item></userCapabilities>".getBytes();
        byte[] token = session.createTrustToken(xml);
        assertTrue(session.verifyTrustToken(token, xml));
        assertFalse(session.verifyTrustToken(token, "<userCapabilities><item>canAdminister</item></userCapabilities>".getBytes()));
        // a changed token is refused, as the library's own GenericTrustedSessionUnitTest changes it
        token[3] = (byte) (token[3] == 'x' ? 'y' : 'x');
        assertFalse(session.verifyTrustToken(token, xml));
    }

    @Test
    void cskRequestIsAnsweredWithTheCurrentKey() throws Exception {
        X509Certificate encCert = (X509Certificate) KeyStoreReader.getEncryptionCertificate();
        // The request carries locale bytes, the loopback address and the domain's own encryption
        // certificate. It is signed with the domain's signing key and chain.
        byte[] request = new EncodedCSKRequest("en_US".getBytes(), new byte[] { 127, 0, 0, 1 },
            encCert.getEncoded(), null).genCSKRequest();
        byte[] signed = PKCS7SignedData.sign(request, KeyStoreReader.getSigningPrivateKey(), signingChain(), "SHA256");

        // Requests and answers travel base64 encoded.
        byte[] answer = CryptoWrapper.decodeBase64(
            factory.createCSKRequestHandler().handleCSKRequest(CryptoWrapper.encodeBase64(signed)));

        // The test expects 2 and 0 as the first two bytes, with the encrypted key starting at
        // offset 2.
        assertEquals(2, answer[0]);
        assertEquals(0, answer[1]);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyStoreReader.getEncryptionPrivateKey());
        // The key is RSA-encrypted to the certificate named in the request, so the matching
        // private key recovers it, and it must equal the current CSK.
        byte[] encodedCSK = rsa.doFinal(answer, 2, answer.length - 2);
        assertEquals(KeyStoreReader.getCSKWithExpiryCheck(), new EncodedCSK(encodedCSK).getKey());
    }

    @Test
    void cskRequestForAnUntrustedCertificateGetsAnError() throws Exception {
        // A fresh key pair with a self-signed certificate, serial 1, is not issued by the domain's
        // CA.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair stranger = kpg.generateKeyPair();
        X509Certificate strangerCert = CryptoWrapper.createSelfSignedCertificate(stranger, "CN=stranger", null, 1L);
        byte[] request = new EncodedCSKRequest("en_US".getBytes(), new byte[] { 127, 0, 0, 1 },
            strangerCert.getEncoded(), null).genCSKRequest();
        byte[] signed = PKCS7SignedData.sign(request, stranger.getPrivate(), new X509Certificate[] { strangerCert }, "SHA256");

        byte[] answer = CryptoWrapper.decodeBase64(
            factory.createCSKRequestHandler().handleCSKRequest(CryptoWrapper.encodeBase64(signed)));

        assertEquals(2, answer[0]);
        // The answer keeps 2 as the first byte but carries 9 instead of 0 as the second.
        assertEquals(9, answer[1]);
    }

    @Test
    void secureSocketTalksToAServerOfTheSameTrustDomain() throws Exception {
        final ServerSocket server = JVMEnvironment.getInstance().getSSLServerSocketFactory()
            .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The echo thread accepts one connection and sends back one byte. Its failures show up as
        // a failed read on the client side.
        Thread echo = new Thread() {
            public void run() {
                try {
                    Socket peer = server.accept();
                    peer.getOutputStream().write(peer.getInputStream().read());
                    peer.close();
                } catch (Exception e) {
                    // the client side fails the test
                }
            }
        };
        echo.start();
        try {
            Socket socket = factory.createSocket("127.0.0.1", server.getLocalPort(), true);
            // The read timeout makes a missing echo fail within 20 seconds instead of waiting for
            // the class timeout.
            socket.setSoTimeout(20000);
            socket.getOutputStream().write(42);
            assertEquals(42, socket.getInputStream().read());
            socket.close();
        } finally {
            // Closing the server also ends a pending accept() if the client never connected.
            server.close();
        }
    }

    /**
     * The chain comes back as Certificate[] but sign() takes X509Certificate[]. System.arraycopy
     * checks each element and throws ArrayStoreException for any certificate that is not X.509.
     */
    private static X509Certificate[] signingChain() throws CAMCryptoException {
        Certificate[] chain = KeyStoreReader.getSigningCertificateChain();
        X509Certificate[] x509 = new X509Certificate[chain.length];
        System.arraycopy(chain, 0, x509, 0, chain.length);
        return x509;
    }
}

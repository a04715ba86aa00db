/*
 * Generates an RSA key pair of the configured signing size, has a certificate issued for it, and
 * checks that the certificate carries that public key and passes the keystore trust check. The
 * configuration picks the path: when this server is a CA, a locally built PKCS#10 request is
 * signed with the CA certificate and key from the keystore; otherwise CaClient sends the request
 * to the configured peer with the CA password.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.autoca.client.CaClient;
import com.norbevia.accman.jcam.crypto.misc.Configuration;
import com.norbevia.accman.jcam.crypto.misc.CryptoWrapper;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreReader;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;

/**
 * The library has no CA request handler class: this tests the nearest existing calls, those with
 * which a certificate request is answered: on a server that is its own CA, a PKCS#10 request
 * (createCertificateRequest) is signed with the CA key (generateCertificate); on any other, the
 * request goes to the CA of the first peer (CaClient). The certificate must then be trusted.
 */
public class CARequestHandlerTest {

    /**
     * Returns true on success.
     */
    public boolean testCARequestHandler() {
        try {
            // The returned factory is not used; the call is made for its initialization, which
            // comes before Configuration and KeyStoreReader are read.
            TestUtil.createFactory();

            System.out.print("CARequestHandlerTest: Issuing a certificate for a request... ");
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(Configuration.getInstance().getSigningKeyPairSize());
            KeyPair pair = kpg.generateKeyPair();
            Configuration config = Configuration.getInstance();
            X509Certificate cert;
            if (config.getCAIsEnabledForThisServer()) {
                byte[] pkcs10 = CryptoWrapper.createCertificateRequest("CN=CARequestHandlerTest,O=Norbevia",
                    pair.getPublic(), pair.getPrivate(), "SHA1");
                cert = (X509Certificate) CryptoWrapper.generateCertificate(pkcs10,
                    KeyStoreReader.getCACertificate(), KeyStoreReader.getCAPrivateKey());
            }
            else {
                CaClient caClient = new CaClient();
                // The issued certificate is read back from this same CaClient instance, so
                // getRequestedCert must follow requestCertificate on one object.
                caClient.requestCertificate("CN=CARequestHandlerTest,O=Norbevia", pair.getPublic(), pair.getPrivate(),
                    config.getPeer(), config.getCAPassword());
                cert = (X509Certificate) caClient.getRequestedCert();
            }
            // Equal public keys show that the certificate was issued for this key pair and not for
            // another key.
            if (!cert.getPublicKey().equals(pair.getPublic())) {
                System.out.println("FAIL (other key)");
                return false;
            }
            System.out.println("OK!");

            System.out.print("CARequestHandlerTest: Checking that it is trusted... ");
            // No result of this call is checked, so an untrusted certificate fails the test only
            // if the call throws.
            KeyStoreReader.verifyCertificateIsTrusted(cert, true);
            System.out.println("OK!");
        }
        catch (Exception e) {
            TestUtil.failed(e);
            return false;
        }
        return true;
    }
}

package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.misc.Configuration;
import com.norbevia.accman.jcam.crypto.misc.CryptoWrapper;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreReader;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;

/**
 * The library has no CA request handler class: this tests the nearest existing calls, those with
 * which our CA answers a certificate request: a PKCS#10 request (createCertificateRequest) is
 * signed with the CA key (generateCertificate), and the certificate must then be trusted.
 */
public class CARequestHandlerTest {

    /**
     * Returns true on success.
     */
    public boolean testCARequestHandler() {
        try {
            CAMFactory cf = new CAMFactory();
            cf.initialize("<initializeDocument><serviceID>CAM</serviceID></initializeDocument>".getBytes());

            System.out.print("CARequestHandlerTest: Issuing a certificate for a request... ");
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(Configuration.getInstance().getSigningKeyPairSize());
            KeyPair pair = kpg.generateKeyPair();
            byte[] pkcs10 = CryptoWrapper.createCertificateRequest("CN=CARequestHandlerTest,O=Norbevia",
                pair.getPublic(), pair.getPrivate(), "SHA1");
            X509Certificate cert = (X509Certificate) CryptoWrapper.generateCertificate(pkcs10,
                KeyStoreReader.getCACertificate(), KeyStoreReader.getCAPrivateKey());
            if (!cert.getPublicKey().equals(pair.getPublic())) {
                System.out.println("FAIL (other key)");
                return false;
            }
            System.out.println("OK!");

            System.out.print("CARequestHandlerTest: Checking that it is trusted... ");
            KeyStoreReader.verifyCertificateIsTrusted(cert, true);
            System.out.println("OK!");
        }
        catch (Exception e) {
            System.out.println();
            e.printStackTrace();
            return false;
        }
        return true;
    }
}

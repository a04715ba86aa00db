/*
 * Builds a CSK request around this server's encryption certificate and wraps it in PKCS#7 signed
 * data under the signing key and chain. The factory's CSK request handler receives it
 * Base64-encoded, and the decoded answer must start with two fixed header bytes. The rest of the
 * answer is RSA-decrypted with the encryption private key into an EncodedCSK, whose key must equal
 * the current CSK in the keystore.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.CSKRequestHandler;
import com.norbevia.accman.jcam.crypto.misc.CryptoWrapper;
import com.norbevia.accman.jcam.crypto.misc.EncodedCSK;
import com.norbevia.accman.jcam.crypto.misc.EncodedCSKRequest;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreReader;
import com.norbevia.accman.jcam.crypto.pkcs.PKCS7SignedData;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

/**
 * Sends the CSK request handler a signed (version 2) request for the current CSK, as a server of
 * this trust domain makes it, and checks that the answer decrypts to our CSK.
 */
public class CSKRequestHandlerTest {

    /**
     * Returns 0 on success, -1 on failure.
     */
    public int testCSKRequestHandler() {
        try {
            CAMFactory cf = TestUtil.createFactory();

            System.out.print("CSKRequestHandlerTest: Handling a CSK request... ");
            // The certificate put in the request and the private key that decrypts the answer
            // below must come from the same encryption key pair.
            byte[] request = new EncodedCSKRequest("en_US".getBytes(), new byte[] { 127, 0, 0, 1 },
                KeyStoreReader.getEncryptionCertificate().getEncoded(), null).genCSKRequest();
            Certificate[] chain = KeyStoreReader.getSigningCertificateChain();
            // PKCS7SignedData.sign takes an X509Certificate array, so the chain is copied into
            // one; a non-X.509 entry would make arraycopy throw ArrayStoreException.
            X509Certificate[] x509Chain = new X509Certificate[chain.length];
            System.arraycopy(chain, 0, x509Chain, 0, chain.length);
            byte[] signed = PKCS7SignedData.sign(request, KeyStoreReader.getSigningPrivateKey(), x509Chain, "SHA256");
            CSKRequestHandler handler = cf.createCSKRequestHandler();
            byte[] answer = CryptoWrapper.decodeBase64(handler.handleCSKRequest(CryptoWrapper.encodeBase64(signed)));
            // Byte 0 must be 2 and byte 1 must be 0; an answer starting 2, 1 fails and prints type
            // 1.
            if (answer[0] != 2 || answer[1] != 0) {
                System.out.println("FAIL (answer type " + answer[1] + ")");
                return -1;
            }
            System.out.println("OK!");

            System.out.print("CSKRequestHandlerTest: Decrypting the CSK of the answer... ");
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, KeyStoreReader.getEncryptionPrivateKey());
            // Decrypts from offset 2 to the end, skipping the two header bytes checked above.
            EncodedCSK csk = new EncodedCSK(rsa.doFinal(answer, 2, answer.length - 2));
            if (!csk.getKey().equals(KeyStoreReader.getCSKWithExpiryCheck())) {
                System.out.println("FAIL (not our CSK)");
                return -1;
            }
            System.out.println("OK!");
        }
        catch (Exception e) {
            return TestUtil.failed(e);
        }
        return 0;
    }
}

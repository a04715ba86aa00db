/*
 * The HMAC path takes the current CSK from KeyStoreReader and packs the CSK's digest with the MAC
 * through EncodedCSK_HMAC_Digest. hmacVerify unpacks that value, finds the CSK by its digest and
 * recomputes the MAC. PKCS#7 signing and verifying are handed to PKCS7SignedData, with the signing
 * key, chain and digest algorithm taken from KeyStoreReader and Configuration. hash is a plain
 * SHA-1 digest that uses no key.
 */
package com.norbevia.accman.jcam.crypto;

import com.norbevia.accman.jcam.crypto.misc.CAMCryptoUtilities;
import com.norbevia.accman.jcam.crypto.misc.Configuration;
import com.norbevia.accman.jcam.crypto.misc.EncodedCSK_HMAC_Digest;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreReader;
import com.norbevia.accman.jcam.crypto.pkcs.PKCS7SignedData;
import com.norbevia.accman.res.MessageSet;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

/**
 * Signs and verifies data: HMACs with the common symmetric key (CSK), PKCS#7 signatures with
 * this server's signing key, and plain digests. Only CAMFactory creates it.
 */
public class SigningSession extends DefaultAdditionalInfoHandler {

    private static final String HMAC_ALG = "HmacSHA1";
    /**
     * The output size of HmacSHA1; hmacVerify uses it to split the encoded value into the CSK
     * digest and the MAC.
     */
    private static final int HMAC_LENGTH = 20;
    private static final String HASH_ALG = "SHA-1";

    private String serviceID;

    SigningSession(String serviceID) {
        this.serviceID = serviceID;
    }

    /**
     * The HMAC of data under the current CSK, preceded by the digest naming that CSK, so it can
     * be checked after the CSK has been renewed.
     */
    public byte[] hmac(byte[] data) throws CAMCryptoException {
        checkData(data);
        SecretKey csk = KeyStoreReader.getCSKWithExpiryCheck();
        byte[] mac = computeMac(csk, data);
        return new EncodedCSK_HMAC_Digest(CAMCryptoUtilities.digestCSK(csk), mac).getEncodedHMACDigest();
    }

    /**
     * Whether mac (as hmac() makes it) is the HMAC of data.
     */
    public boolean hmacVerify(byte[] mac, byte[] data) throws CAMCryptoException {
        checkData(mac);
        checkData(data);
        EncodedCSK_HMAC_Digest encoded = new EncodedCSK_HMAC_Digest(mac, HMAC_LENGTH);
        // A value that cannot be split yields false rather than an exception.
        if (encoded.getHMACDigest() == null) {
            return false;
        }
        // The CSK is chosen by the digest carried in mac, so a MAC made under an earlier CSK is
        // checked with that same key.
        SecretKey csk = KeyStoreReader.getCSKGivenCSKDigest(encoded.getCSKDigest());
        // Compares the full contents; arrays of different lengths compare unequal.
        return MessageDigest.isEqual(computeMac(csk, data), encoded.getHMACDigest());
    }

    /**
     * PKCS#7 signed data holding data, signed with the signing key.
     */
    public byte[] signData(byte[] data) throws CAMCryptoException {
        checkData(data);
        PrivateKey key = KeyStoreReader.getSigningPrivateKey();
        Certificate[] chain = KeyStoreReader.getSigningCertificateChain();
        X509Certificate[] x509Chain = new X509Certificate[chain.length];
        // System.arraycopy checks the type of each element, so every certificate in the chain must
        // be an X509Certificate.
        System.arraycopy(chain, 0, x509Chain, 0, chain.length);
        // Configuration picks the digest algorithm from the private key's algorithm, so RSA and
        // other key types can use different digests.
        return PKCS7SignedData.sign(data, key, x509Chain,
            Configuration.getInstance().getDigestAlgorithmForSigning(key.getAlgorithm()));
    }

    /**
     * Whether the signatures of PKCS#7 signed data are valid and made by certificates our CA
     * trusts.
     */
    public boolean verifyData(byte[] signedData) throws CAMCryptoException {
        checkData(signedData);
        return PKCS7SignedData.verify(signedData);
    }

    /**
     * The SHA-1 digest of data.
     */
    public byte[] hash(byte[] data) throws CAMCryptoException {
        // An empty array passes this check; its SHA-1 digest is still a full 20 bytes.
        checkData(data);
        try {
            return MessageDigest.getInstance(HASH_ALG).digest(data);
        } catch (Exception e) {
            throw new CAMCryptoException(e);
        }
    }

    private static byte[] computeMac(SecretKey csk, byte[] data) throws CAMCryptoException {
        try {
            Mac mac = Mac.getInstance(HMAC_ALG);
            mac.init(csk);
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_no_build_mac_obj"));
        }
    }

    /**
     * Only null is rejected, so hmac, hmacVerify, signData, verifyData and hash all accept empty
     * data.
     */
    private static void checkData(byte[] data) throws CAMCryptoException {
        if (data == null) {
            throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_invalid_parameter"));
        }
    }
}

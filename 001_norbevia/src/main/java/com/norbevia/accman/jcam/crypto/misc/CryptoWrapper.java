/*
 * Static helpers for the library's certificate work, built on Bouncy Castle: Base64 in and out,
 * parsing X.509 bytes and converting old-style chains. They also build and sign PKCS#10 requests,
 * issue a certificate from a request with the CA key, and create a self-signed CA certificate.
 * Every signature algorithm name comes from signatureAlgorithm, made from a digest name and the
 * key's algorithm. Checked failures are wrapped in CAMCryptoException.
 */
package com.norbevia.accman.jcam.crypto.misc;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * Base64, certificate and certificate request helpers.
 */
public class CryptoWrapper {

    /** Lifetime of a self-signed certificate when none is given. */
    private static final long DEFAULT_SELF_SIGNED_DAYS = 730L;
    /** Lifetime of a certificate issued by our CA (never beyond the CA certificate). */
    private static final long ISSUED_CERT_DAYS = 365L;
    /**
     * One day in milliseconds, 86,400,000; it back-dates notBefore and turns day counts into
     * lifetimes.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Uses the basic encoder: a single line with no line breaks, which decodeBase64 reads back.
     */
    public static byte[] encodeBase64(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    /**
     * Decodes Base64 text; line breaks and other characters outside the alphabet are skipped.
     */
    public static byte[] decodeBase64(byte[] data) {
        return Base64.getMimeDecoder().decode(data);
    }

    public static X509Certificate decodeCert(byte[] encoded) throws CAMCryptoException {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(encoded));
        } catch (Exception e) {
            throw new CAMCryptoException(e);
        }
    }

    /**
     * The certificates of a chain in the old javax.security.cert form, as java.security.cert ones.
     */
    public static X509Certificate[] convertChain(javax.security.cert.X509Certificate[] chain) throws CAMCryptoException {
        // Each certificate is re-parsed from its DER bytes rather than cast; an empty chain gives
        // an empty array.
        X509Certificate[] converted = new X509Certificate[chain.length];
        for (int i = 0; i < chain.length; i++) {
            try {
                converted[i] = decodeCert(chain[i].getEncoded());
            } catch (javax.security.cert.CertificateEncodingException e) {
                throw new CAMCryptoException(e);
            }
        }
        return converted;
    }

    /**
     * Builds a DER encoded PKCS#10 request for dn (in RFC 2253 order), signed with privateKey.
     *
     * @param digestAlg the digest of the signature, e.g. "SHA1"
     */
    public static byte[] createCertificateRequest(String dn, PublicKey publicKey, PrivateKey privateKey, String digestAlg)
        throws CAMCryptoException {
        try {
            // The signature algorithm follows the key: digestAlg "SHA1" with an RSA key signs with
            // SHA1withRSA.
            ContentSigner signer = new JcaContentSignerBuilder(signatureAlgorithm(digestAlg, privateKey)).build(privateKey);
            return new JcaPKCS10CertificationRequestBuilder(new X500Principal(dn), publicKey).build(signer).getEncoded();
        } catch (Exception e) {
            throw new CAMCryptoException(e);
        }
    }

    /**
     * Issues a certificate for a PKCS#10 request with our CA key. The request signature must be
     * valid.
     */
    public static Certificate generateCertificate(byte[] pkcs10, Certificate caCert, PrivateKey caKey)
        throws CAMCryptoException {
        try {
            PKCS10CertificationRequest request = new PKCS10CertificationRequest(pkcs10);
            // The request is verified with the public key it carries, which shows the requester
            // holds the matching private key. A failure throws before anything is issued.
            if (!request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getSubjectPublicKeyInfo()))) {
                throw new CAMCryptoException("The signature of the certificate request is not valid.");
            }
            X509Certificate ca = (X509Certificate) caCert;
            // Back-dated one day, so the certificate is already valid on a peer whose clock runs
            // up to a day behind.
            Date notBefore = new Date(System.currentTimeMillis() - DAY);
            Date notAfter = new Date(System.currentTimeMillis() + ISSUED_CERT_DAYS * DAY);
            // The lifetime never outlasts the CA: if the CA expires in 100 days, the issued
            // certificate also ends then instead of after 365 days.
            if (notAfter.after(ca.getNotAfter())) {
                notAfter = ca.getNotAfter();
            }
            PublicKey publicKey = new org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest(request).getPublicKey();
            // The issuer comes from the CA certificate's subject, and the subject and public key
            // come from the request.
            X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
                ca, serialNumber(), notBefore, notAfter,
                new X500Principal(request.getSubject().getEncoded()), publicKey);
            // Marks the certificate as an end-entity certificate, not a CA, in a non-critical
            // extension.
            builder.addExtension(Extension.basicConstraints, false, new BasicConstraints(false));
            // The CA always signs with SHA256, whatever digest the request used.
            ContentSigner signer = new JcaContentSignerBuilder(signatureAlgorithm("SHA256", caKey)).build(caKey);
            return new JcaX509CertificateConverter().getCertificate(builder.build(signer));
        } catch (CAMCryptoException e) {
            // Rethrown as is, so the invalid-signature exception is not wrapped a second time.
            throw e;
        } catch (Exception e) {
            throw new CAMCryptoException(e);
        }
    }

    /**
     * Creates a self-signed CA certificate for keyPair. dn is taken in the order written (most
     * significant part first, as reverseDN gives it).
     *
     * @param digestAlg the digest of the signature, null for SHA256
     * @param days the lifetime in days, or a negative number for the default
     */
    public static X509Certificate createSelfSignedCertificate(KeyPair keyPair, String dn, String digestAlg, long days)
        throws CAMCryptoException {
        try {
            // A negative value means the default of 730 days. Zero is kept, giving a certificate
            // that expires at the moment of creation.
            if (days < 0) {
                days = DEFAULT_SELF_SIGNED_DAYS;
            }
            X500Name name = new X500Name(dn);
            Date notBefore = new Date(System.currentTimeMillis() - DAY);
            Date notAfter = new Date(System.currentTimeMillis() + days * DAY);
            X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
                name, serialNumber(), notBefore, notAfter, name, keyPair.getPublic());
            // Both extensions are critical: they mark the certificate as a CA that may sign
            // certificates and CRLs as well as data and keys.
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            builder.addExtension(Extension.keyUsage, true,
                new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
            ContentSigner signer = new JcaContentSignerBuilder(
                signatureAlgorithm(digestAlg == null ? "SHA256" : digestAlg, keyPair.getPrivate())).build(keyPair.getPrivate());
            return new JcaX509CertificateConverter().getCertificate(builder.build(signer));
        } catch (Exception e) {
            throw new CAMCryptoException(e);
        }
    }

    /**
     * The signature algorithm name for a digest and a key, e.g. "SHA256withRSA" or, for an
     * elliptic-curve key, "SHA256withECDSA".
     */
    public static String signatureAlgorithm(String digestAlg, PrivateKey key) {
        // Hyphens are dropped and letters uppercased, so "sha-256" gives "SHA256withRSA" with an
        // RSA key and "SHA256withECDSA" with an EC key. Other key algorithms, such as DSA, are
        // used as named.
        return digestAlg.replaceAll("-", "").toUpperCase() + "with"
            + ("EC".equals(key.getAlgorithm()) ? "ECDSA" : key.getAlgorithm());
    }

    private static BigInteger serialNumber() {
        // A random 64-bit value from 0 up to 2^64 - 1, drawn from a new SecureRandom on each call.
        // Serials are not tracked, so a repeat is left to chance.
        return new BigInteger(64, new SecureRandom()).abs();
    }
}

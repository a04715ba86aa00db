/*
 * Creates and checks CMS signed data that embeds both the content and the signer's certificates.
 * sign signs with the given key and puts the whole chain into the output. verify parses the data,
 * stores its content in a thread-local, then checks every signer's signature and that its
 * certificate chains to the CA store. getContentData returns that stored content, so it must be
 * called after verify on the same thread. A failed parse clears the stored content, while a failed
 * signature check leaves it in place.
 */
package com.norbevia.accman.jcam.crypto.pkcs;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.misc.CryptoWrapper;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreReader;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * PKCS#7 (CMS) signed data that carries its content and the signer's certificate chain.
 */
public class PKCS7SignedData {

    /** The content of the last data verify() read on this thread. */
    private static ThreadLocal s_content = new ThreadLocal();

    /**
     * Signs data with key; the certificate chain goes into the signed data.
     *
     * @param digestAlg the digest algorithm, e.g. "SHA1" or "SHA-256"
     * @return the DER encoded signed data
     */
    public static byte[] sign(byte[] data, PrivateKey key, X509Certificate[] chain, String digestAlg)
        throws CAMCryptoException {
        try {
            // CryptoWrapper forms the signature algorithm name from the digest name and the key
            // type.
            String sigAlg = CryptoWrapper.signatureAlgorithm(digestAlg, key);
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder(sigAlg).build(key), chain[0]));
            gen.addCertificates(new JcaCertStore(Arrays.asList(chain)));
            // The true flag embeds the content, which verify relies on to read it back.
            return gen.generate(new CMSProcessableByteArray(data), true).getEncoded();
        } catch (Exception e) {
            throw new CAMCryptoException(e);
        }
    }

    /**
     * Verifies signed data: every signature must match its certificate in the data, and that
     * certificate must be trusted by our CA. The content is kept for getContentData().
     *
     * @return whether the signatures are valid and trusted
     * @throws CAMCryptoException if signedData is not PKCS#7 signed data
     */
    public static boolean verify(byte[] signedData) throws CAMCryptoException {
        CMSSignedData cms;
        byte[] content;
        try {
            cms = new CMSSignedData(signedData);
            // getSignedContent is null for detached signatures, which makes this throw and is
            // reported as a parse error.
            content = (byte[]) cms.getSignedContent().getContent();
        } catch (Exception e) {
            s_content.set(null);
            throw new CAMCryptoException(e);
        }
        // The content is stored before the signatures are checked, so getContentData returns it
        // even when verify returns false.
        s_content.set(content);
        try {
            Collection signers = cms.getSignerInfos().getSigners();
            if (signers.isEmpty()) {
                // Data with no signer counts as not verified rather than as trusted.
                return false;
            }
            for (Iterator it = signers.iterator(); it.hasNext();) {
                SignerInformation signer = (SignerInformation) it.next();
                // The signer's certificate is found by its signer id among the certificates inside
                // the data, and only the first match is used.
                Collection certs = cms.getCertificates().getMatches(signer.getSID());
                if (certs.isEmpty()) {
                    return false;
                }
                X509Certificate cert = new JcaX509CertificateConverter()
                    .getCertificate((X509CertificateHolder) certs.iterator().next());
                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))) {
                    return false;
                }
                // The certificate must be issued by a trusted CA and be within its dates; a
                // failure throws and is turned into false by the catch below.
                KeyStoreReader.verifyCertificateIsTrusted(cert, true);
            }
            return true;
        } catch (Exception e) {
            // Any error during checking, including the trust exception, yields false instead of an
            // exception.
            return false;
        }
    }

    /**
     * The content of the signed data the last verify() call on this thread read.
     */
    public static byte[] getContentData() {
        return (byte[]) s_content.get();
    }
}

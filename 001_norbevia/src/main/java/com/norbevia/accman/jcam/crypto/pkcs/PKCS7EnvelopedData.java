/*
 * Encrypts data for a set of certificates as CMS enveloped data and decrypts it with one private
 * key. encode uses Bouncy Castle to wrap a random AES-128-CBC content key once for each recipient
 * by key transport. decode tries each recipient entry with the given key and returns the first
 * content it can open.
 */
package com.norbevia.accman.jcam.crypto.pkcs;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collection;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

/**
 * PKCS#7 (CMS) enveloped data: content encrypted with a fresh AES key, which is encrypted to the
 * public key of each recipient certificate.
 */
public class PKCS7EnvelopedData {

    public static byte[] encode(X509Certificate[] recipients, byte[] data) throws CAMCryptoException {
        try {
            CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
            for (int i = 0; i < recipients.length; i++) {
                // One recipient entry is added for each certificate, each holding the content key
                // encrypted to that certificate's public key.
                gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipients[i]));
            }
            CMSEnvelopedData enveloped = gen.generate(new CMSProcessableByteArray(data),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build());
            return enveloped.getEncoded();
        } catch (Exception e) {
            throw new CAMCryptoException(e);
        }
    }

    /**
     * Decrypts enveloped data with the private key of one of its recipients.
     */
    public static byte[] decode(byte[] envelopedData, PrivateKey key) throws CAMCryptoException {
        try {
            Collection recipients = new CMSEnvelopedData(envelopedData).getRecipientInfos().getRecipients();
            CAMCryptoException failure = null;
            for (java.util.Iterator it = recipients.iterator(); it.hasNext();) {
                RecipientInformation recipient = (RecipientInformation) it.next();
                try {
                    // The key is tried against each entry in turn, and the first entry that
                    // decrypts supplies the result.
                    return recipient.getContent(new JceKeyTransEnvelopedRecipient(key));
                } catch (Exception e) {
                    // Only the last failure is kept, and it is thrown when no entry works.
                    failure = new CAMCryptoException(e);
                }
            }
            // With no entries there is no failure to report, so a plain message is used.
            throw (failure != null) ? failure : new CAMCryptoException("The enveloped data has no recipient.");
        } catch (CAMCryptoException e) {
            // The CAMCryptoException thrown just above would otherwise be wrapped again by the
            // general catch.
            throw e;
        } catch (Exception e) {
            throw new CAMCryptoException(e);
        }
    }
}

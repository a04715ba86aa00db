/*
 * The symmetric path writes and reads a self-describing byte layout: encryptWithCSK produces it,
 * and decryptData uses the embedded digest to ask KeyStoreReader for the matching CSK. The
 * asymmetric path hands enveloping to PKCS7EnvelopedData; decryption tries each encryption private
 * key in turn. All key material comes from KeyStoreReader, so the session itself keeps no key
 * state between calls.
 */
package com.norbevia.accman.jcam.crypto;

import com.norbevia.accman.jcam.crypto.misc.CAMCryptoUtilities;
import com.norbevia.accman.jcam.crypto.misc.JVMEnvironment;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreReader;
import com.norbevia.accman.jcam.crypto.pkcs.PKCS7EnvelopedData;
import com.norbevia.accman.res.MessageSet;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts and decrypts data: symmetrically with the common symmetric key (CSK), and
 * asymmetrically (PKCS#7 enveloped data) for certificates, decrypted with this server's
 * encryption key. Only CAMFactory creates it.
 *
 * Symmetric ciphertext is the format version (1), the length and bytes of the digest naming the
 * CSK, the IV and the CBC ciphertext; the digest lets data encrypted under an older CSK still be
 * decrypted.
 */
public class EncryptingSession extends DefaultAdditionalInfoHandler {

    /**
     * Written as the first byte by encryptWithCSK; decryptData rejects any other first byte.
     */
    private static final byte FORMAT_VERSION = 1;

    private String serviceID;

    EncryptingSession(String serviceID) {
        this.serviceID = serviceID;
    }

    public byte[] encryptData(byte[] data) throws CAMCryptoException {
        checkData(data);
        return encryptWithCSK(data);
    }

    public byte[] decryptData(byte[] data) throws CAMCryptoException {
        checkData(data);
        try {
            // The mask makes the length byte unsigned, allowing digests of up to 255 bytes; a
            // stored 0x14 reads as 20.
            int digestLength = data[1] & 0xff;
            // With a 20-byte digest the input needs at least 22 bytes. A remainder too short for
            // the IV or the ciphertext fails inside IvParameterSpec or doFinal and is reported as
            // decrypt_failed, as is a one-byte input at data[1].
            if (data[0] != FORMAT_VERSION || data.length < 2 + digestLength) {
                throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_invalid_message_version"));
            }
            byte[] digest = new byte[digestLength];
            System.arraycopy(data, 2, digest, 0, digestLength);
            // The key is chosen by its digest, not taken as the current CSK, so data encrypted
            // under an earlier CSK can still be read.
            SecretKey csk = KeyStoreReader.getCSKGivenCSKDigest(digest);
            Cipher cipher = Cipher.getInstance(csk.getAlgorithm() + "/CBC/PKCS5Padding");
            // The IV length is the cipher's block size, the same rule encryptWithCSK uses when
            // writing; for AES this is 16 bytes.
            int ivLength = cipher.getBlockSize();
            int offset = 2 + digestLength;
            cipher.init(Cipher.DECRYPT_MODE, csk, new IvParameterSpec(data, offset, ivLength));
            // With a 20-byte digest and AES, offset is 22, the IV occupies bytes 22 to 37, and the
            // ciphertext runs from byte 38 to the end.
            return cipher.doFinal(data, offset + ivLength, data.length - offset - ivLength);
        } catch (CAMCryptoException e) {
            // Rethrown as is, so the version error keeps its own message instead of becoming
            // decrypt_failed.
            throw e;
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_decrypt_failed"));
        }
    }

    /**
     * PKCS#7 enveloped data that each of the certificates' owners can decrypt.
     */
    public byte[] encryptAsymmetric(byte[] data, X509Certificate[] recipients) throws CAMCryptoException {
        checkData(data);
        if (recipients == null || recipients.length == 0) {
            throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_invalid_parameter"));
        }
        return PKCS7EnvelopedData.encode(recipients, data);
    }

    /**
     * Decrypts PKCS#7 enveloped data with the encryption key, or with an older (rolled over)
     * encryption key.
     */
    public byte[] decryptAsymmetric(byte[] data) throws CAMCryptoException {
        checkData(data);
        // The keys are tried in the order returned, and the first one that decodes wins.
        PrivateKey[] keys = KeyStoreReader.getAllEncryptionPrivateKeys();
        // Built in advance so that an empty key array still throws decrypt_failed, without a
        // cause; otherwise the failure of the last key tried becomes the cause.
        CAMCryptoException failure = new CAMCryptoException(MessageSet.getMessage("CAM_CRP_decrypt_failed"));
        for (int i = 0; i < keys.length; i++) {
            try {
                return PKCS7EnvelopedData.decode(data, keys[i]);
            } catch (CAMCryptoException e) {
                failure = new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_decrypt_failed"));
            }
        }
        throw failure;
    }

    /**
     * Encrypts data with the current CSK in the format described above.
     */
    static byte[] encryptWithCSK(byte[] data) throws CAMCryptoException {
        try {
            // Always encrypts with the current CSK; decryptData later finds that key again through
            // the digest written below.
            SecretKey csk = KeyStoreReader.getCSKWithExpiryCheck();
            byte[] digest = CAMCryptoUtilities.digestCSK(csk);
            Cipher cipher = Cipher.getInstance(csk.getAlgorithm() + "/CBC/PKCS5Padding");
            byte[] iv = new byte[cipher.getBlockSize()];
            // A fresh random IV on every call, so encrypting the same data twice gives different
            // output.
            JVMEnvironment.getInstance().getSecureRandom().nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, csk, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            // For a 20-byte digest, a 16-byte IV and 5 bytes of data padded to 16, the result is 2
            // + 20 + 16 + 16 = 54 bytes.
            byte[] result = new byte[2 + digest.length + iv.length + encrypted.length];
            result[0] = FORMAT_VERSION;
            // The cast keeps only the low 8 bits, which decryptData reads back unsigned.
            result[1] = (byte) digest.length;
            System.arraycopy(digest, 0, result, 2, digest.length);
            System.arraycopy(iv, 0, result, 2 + digest.length, iv.length);
            System.arraycopy(encrypted, 0, result, 2 + digest.length + iv.length, encrypted.length);
            return result;
        } catch (CAMCryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_encrypt_failed"));
        }
    }

    /**
     * Rejects empty arrays as well as null, unlike SigningSession.checkData, which accepts empty
     * data.
     */
    private static void checkData(byte[] data) throws CAMCryptoException {
        if (data == null || data.length == 0) {
            throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_invalid_parameter"));
        }
    }
}

/*
 * Joins and splits the HMAC and the CSK digest of a trusted message. The split relies on the
 * caller passing the HMAC length, since the encoding holds no lengths.
 */
package com.norbevia.accman.jcam.crypto.misc;

/**
 * The value carried by a trusted message: the HMAC, followed by the digest naming the CSK that
 * made it. The receiver knows the HMAC length, so the split needs no length field.
 */
public class EncodedCSK_HMAC_Digest {

    private byte[] cskDigest;
    private byte[] hmacDigest;

    public EncodedCSK_HMAC_Digest(byte[] cskDigest, byte[] hmacDigest) {
        this.cskDigest = cskDigest;
        this.hmacDigest = hmacDigest;
    }

    /**
     * Splits an encoded value whose first hmacLength bytes are the HMAC. A value shorter than
     * that has no HMAC.
     */
    public EncodedCSK_HMAC_Digest(byte[] encoded, int hmacLength) {
        // With fewer bytes than the HMAC length, the whole value is kept as the digest and
        // getHMACDigest returns null.
        if (encoded.length < hmacLength) {
            cskDigest = encoded;
            hmacDigest = null;
            return;
        }
        // Example: a 52-byte value with hmacLength 32 gives a 32-byte HMAC and a 20-byte digest;
        // exactly 32 bytes gives an empty digest.
        int digestLength = encoded.length - hmacLength;
        cskDigest = new byte[digestLength];
        hmacDigest = new byte[hmacLength];
        System.arraycopy(encoded, 0, hmacDigest, 0, hmacLength);
        System.arraycopy(encoded, hmacLength, cskDigest, 0, digestLength);
    }

    /**
     * Reverses the split: the HMAC first, then the digest.
     */
    public byte[] getEncodedHMACDigest() {
        byte[] encoded = new byte[hmacDigest.length + cskDigest.length];
        System.arraycopy(hmacDigest, 0, encoded, 0, hmacDigest.length);
        System.arraycopy(cskDigest, 0, encoded, hmacDigest.length, cskDigest.length);
        return encoded;
    }

    public byte[] getCSKDigest() {
        return cskDigest;
    }

    public byte[] getHMACDigest() {
        return hmacDigest;
    }
}

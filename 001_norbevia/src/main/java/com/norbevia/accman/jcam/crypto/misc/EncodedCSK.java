/*
 * Converts a CSK and its creation date to and from bytes. The byte-array constructor decides by
 * length and marker whether it is reading the header form or a bare key. getEncoded always writes
 * the header form, so reading an old value and writing it back upgrades it, with the epoch as its
 * date. The key's algorithm is not encoded; it comes from the configuration.
 */
package com.norbevia.accman.jcam.crypto.misc;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * A CSK together with its creation date, as it is sent to peers and kept in the CM store.
 * The encoding is a 16 byte header (the marker "CSK" and the format version 3, the creation
 * time in milliseconds, the key length) followed by the key bytes. Older peers sent the bare key
 * bytes; such a value is still read, with the creation date unknown (the epoch).
 */
public class EncodedCSK {

    private static final byte[] MARKER = { 'C', 'S', 'K', 3 };
    private static final int HEADER_LENGTH = 16;

    private Date creationDate;
    private SecretKey key;
    private boolean wasInOldFormat = false;

    public EncodedCSK(Date creationDate, SecretKey key) {
        this.creationDate = creationDate;
        this.key = key;
    }

    public EncodedCSK(byte[] encoded) {
        // The header form needs more than 16 bytes with the four marker bytes in front. Anything
        // else, including a bare 16-byte key, is read as the old form.
        boolean newFormat = encoded.length > HEADER_LENGTH;
        for (int i = 0; newFormat && i < MARKER.length; i++) {
            newFormat = (encoded[i] == MARKER[i]);
        }
        byte[] keyBytes;
        if (newFormat) {
            long time = 0;
            // Bytes 4 to 11 hold the time in big-endian order, as DataOutputStream.writeLong wrote
            // it.
            for (int i = 4; i < 12; i++) {
                time = (time << 8) | (encoded[i] & 0xff);
            }
            // Bytes 12 to 15 hold the key length; for a 256-bit key this is 32, and the whole
            // value is 48 bytes.
            int length = ((encoded[12] & 0xff) << 24) | ((encoded[13] & 0xff) << 16)
                | ((encoded[14] & 0xff) << 8) | (encoded[15] & 0xff);
            keyBytes = new byte[length];
            // A length that is negative or runs past the end of the array makes the allocation or
            // the copy throw.
            System.arraycopy(encoded, HEADER_LENGTH, keyBytes, 0, length);
            creationDate = new Date(time);
        } else {
            keyBytes = encoded;
            creationDate = new Date(0);
            wasInOldFormat = true;
        }
        // Requires Configuration.getInstance() to be non-null, since the algorithm name comes from
        // cskAlgorithm.
        key = new SecretKeySpec(keyBytes, Configuration.getInstance().getCSKAlgorithm());
    }

    /**
     * Written with DataOutputStream, so the big-endian layout matches what the constructor reads.
     */
    public byte[] getEncoded() {
        byte[] keyBytes = key.getEncoded();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        try {
            out.write(MARKER);
            out.writeLong(creationDate.getTime());
            out.writeInt(keyBytes.length);
            out.write(keyBytes);
            out.close();
        } catch (IOException e) {
            // cannot happen with a byte array stream
        }
        return baos.toByteArray();
    }

    public SecretKey getKey() {
        return key;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public boolean getWasInOldFormat() {
        return wasInOldFormat;
    }
}

/*
 * Stand-in for the old BouncyCastle 1.34 class of this name (org.bouncycastle134 is not served by
 * any registry). It hands on to the current BouncyCastle class.
 */
package org.bouncycastle134.crypto;

/**
 * Thrown when a buffer is too short for the data given to a cipher.
 */
public class DataLengthException extends org.bouncycastle.crypto.DataLengthException {

    public DataLengthException() {
        super();
    }

    public DataLengthException(String message) {
        super(message);
    }
}

/*
 * Marks a failure to get a certificate from a remote CA as a separate kind of CAMCryptoException.
 * Both constructors pass straight to the superclass, and the second one keeps the cause.
 */
package com.norbevia.accman.autoca.client;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;

/**
 * Thrown when a certificate cannot be obtained from a remote CA.
 */
public class CaClientException extends CAMCryptoException {

    public CaClientException(String message) {
        super(message);
    }

    public CaClientException(Throwable cause, String message) {
        super(cause, message);
    }
}

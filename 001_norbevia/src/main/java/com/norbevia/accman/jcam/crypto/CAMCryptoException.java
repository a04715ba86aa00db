/*
 * The one checked exception type of the crypto library, built from a message, a cause, or both.
 */
package com.norbevia.accman.jcam.crypto;

/**
 * The exception thrown by the crypto library. It carries a message, the exception that caused
 * it, or both.
 */
public class CAMCryptoException extends Exception {

    public CAMCryptoException(String message) {
        super(message);
    }

    public CAMCryptoException(Throwable cause) {
        // When only a cause is given, its message becomes this exception's message; a null cause
        // leaves both the message and the cause null.
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public CAMCryptoException(Throwable cause, String message) {
        super(message, cause);
    }
}

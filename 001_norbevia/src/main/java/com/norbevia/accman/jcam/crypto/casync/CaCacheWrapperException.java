/*
 * A CAMCryptoException subtype that carries a message and, in its second form, the underlying
 * cause, for failures of the content manager's CA store.
 */
package com.norbevia.accman.jcam.crypto.casync;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;

/**
 * Thrown when the content manager's CA store cannot be used.
 */
public class CaCacheWrapperException extends CAMCryptoException {

    public CaCacheWrapperException(String message) {
        super(message);
    }

    public CaCacheWrapperException(Throwable cause, String message) {
        super(cause, message);
    }
}

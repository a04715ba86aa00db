/*
 * Carries failures of the reflective store access, with the underlying exception as cause when
 * there is one, and is a CAMCryptoException.
 */
package com.norbevia.accman.jcam.crypto.misc;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;

/**
 * Thrown when the content manager's CSK store cannot be reached.
 */
public class CMStoreWrapperException extends CAMCryptoException {

    public CMStoreWrapperException(String message) {
        super(message);
    }

    public CMStoreWrapperException(Throwable cause, String message) {
        super(cause, message);
    }
}

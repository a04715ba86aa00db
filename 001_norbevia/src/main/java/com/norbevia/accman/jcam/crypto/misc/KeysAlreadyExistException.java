/*
 * Signals a refused key creation request because the keys already exist; it carries only a
 * message.
 */
package com.norbevia.accman.jcam.crypto.misc;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;

/**
 * Thrown when keys are to be created that already exist.
 */
public class KeysAlreadyExistException extends CAMCryptoException {

    public KeysAlreadyExistException(String message) {
        super(message);
    }
}

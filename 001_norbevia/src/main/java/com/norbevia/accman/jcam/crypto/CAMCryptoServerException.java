/*
 * Looks up its message text from the key through MessageSet when it is constructed, and keeps the
 * key itself. A caller can then use getKey to look the text up again for another locale.
 */
package com.norbevia.accman.jcam.crypto;

import com.norbevia.accman.res.MessageSet;

/**
 * An error a server sends back to a requesting peer. It keeps the message key, so the answer can
 * be localized for the requester's locale.
 */
public class CAMCryptoServerException extends CAMCryptoException {

    private String key;

    public CAMCryptoServerException(String key) {
        super(MessageSet.getMessage(key));
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

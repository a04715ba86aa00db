/*
 * Stand-in for the old BouncyCastle 1.34 class of this name (org.bouncycastle134 is not served by
 * any registry). It hands on to the current BouncyCastle class.
 */
package org.bouncycastle134.crypto.params;

import org.bouncycastle134.crypto.CipherParameters;

/**
 * Raw key bytes.
 */
public class KeyParameter extends org.bouncycastle.crypto.params.KeyParameter implements CipherParameters {

    public KeyParameter(byte[] key) {
        super(key);
    }
}

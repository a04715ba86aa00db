/*
 * Stand-in for the old BouncyCastle 1.34 class of this name (org.bouncycastle134 is not served by
 * any registry). It hands on to the current BouncyCastle class.
 */
package org.bouncycastle134.crypto.params;

import org.bouncycastle134.crypto.CipherParameters;

/**
 * Cipher parameters together with an initialisation vector.
 */
public class ParametersWithIV extends org.bouncycastle.crypto.params.ParametersWithIV implements CipherParameters {

    /**
     * Unlike BouncyCastle, this class has no offset-and-length constructor.
     */
    public ParametersWithIV(CipherParameters parameters, byte[] iv) {
        super(parameters, iv);
    }
}

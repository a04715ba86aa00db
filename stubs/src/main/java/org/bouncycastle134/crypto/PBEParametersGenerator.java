/*
 * Stand-in for the old BouncyCastle 1.34 class of this name (org.bouncycastle134 is not served by
 * any registry). It hands on to a current BouncyCastle generator.
 */
package org.bouncycastle134.crypto;

import org.bouncycastle134.crypto.params.KeyParameter;
import org.bouncycastle134.crypto.params.ParametersWithIV;

/**
 * Password based key (and IV) derivation.
 */
public abstract class PBEParametersGenerator {

    private final org.bouncycastle.crypto.PBEParametersGenerator generator;

    /**
     * BouncyCastle's class also has getters, key-only and MAC derivations and password-to-bytes
     * helpers, none of which this one has.
     */
    protected PBEParametersGenerator(org.bouncycastle.crypto.PBEParametersGenerator generator) {
        this.generator = generator;
    }

    /**
     * @param password the password bytes
     * @param salt the salt
     * @param iterationCount the number of iterations
     */
    public void init(byte[] password, byte[] salt, int iterationCount) {
        generator.init(password, salt, iterationCount);
    }

    /**
     * Derives a key of keySize bits and an IV of ivSize bits.
     *
     * @return a ParametersWithIV holding a KeyParameter and the IV
     */
    public CipherParameters generateDerivedParameters(int keySize, int ivSize) {
        org.bouncycastle.crypto.params.ParametersWithIV derived =
            (org.bouncycastle.crypto.params.ParametersWithIV) generator.generateDerivedParameters(keySize, ivSize);
        org.bouncycastle.crypto.params.KeyParameter key =
            (org.bouncycastle.crypto.params.KeyParameter) derived.getParameters();
        return new ParametersWithIV(new KeyParameter(key.getKey()), derived.getIV());
    }
}

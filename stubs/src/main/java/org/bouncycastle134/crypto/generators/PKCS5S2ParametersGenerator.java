/*
 * Stand-in for the old BouncyCastle 1.34 class of this name (org.bouncycastle134 is not served by
 * any registry). It hands on to the current BouncyCastle generator (PBKDF2 with HMAC-SHA1).
 */
package org.bouncycastle134.crypto.generators;

import org.bouncycastle134.crypto.PBEParametersGenerator;

/**
 * PKCS#5 scheme 2 (PBKDF2) with HMAC-SHA1.
 */
public class PKCS5S2ParametersGenerator extends PBEParametersGenerator {

    public PKCS5S2ParametersGenerator() {
        super(new org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator());
    }
}

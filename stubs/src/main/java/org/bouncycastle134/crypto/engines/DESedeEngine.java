/*
 * Stand-in for the old BouncyCastle 1.34 class of this name (org.bouncycastle134 is not served by
 * any registry). It hands on to the current BouncyCastle engine.
 */
package org.bouncycastle134.crypto.engines;

/**
 * Triple DES block engine.
 */
public class DESedeEngine extends org.bouncycastle.crypto.engines.DESedeEngine {

    public DESedeEngine() {
        super();
    }
}

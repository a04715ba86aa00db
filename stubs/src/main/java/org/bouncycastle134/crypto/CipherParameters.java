/*
 * Stand-in for the old BouncyCastle 1.34 interface of this name (org.bouncycastle134 is not served
 * by any registry). It hands on to the current BouncyCastle interface.
 */
package org.bouncycastle134.crypto;

/**
 * Marker for the parameter objects a cipher is initialised with.
 */
public interface CipherParameters extends org.bouncycastle.crypto.CipherParameters {
}

/*
 * Reads the key length for new key pairs from a JVM system property.
 */
package com.norbevia.accman.jcam.crypto.jni;

/**
 * System properties of the crypto library.
 */
public class JNISystemProperties {

    /**
     * The asymmetric key length, in bits, for new key pairs: the system property
     * "jcam.keyLength" when set, else 2048.
     */
    public static int getKeyLength() {
        // An unset or non-numeric property yields 2048.
        return Integer.getInteger("jcam.keyLength", 2048).intValue();
    }
}

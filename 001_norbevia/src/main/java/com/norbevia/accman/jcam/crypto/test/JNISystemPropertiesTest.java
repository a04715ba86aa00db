/*
 * Requires the key length from JNISystemProperties to be positive and, when jcam.keyLength is set,
 * equal to that property.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.jni.JNISystemProperties;

/**
 * Reads the key length from the library's system properties: the "jcam.keyLength" property
 * when it is set, else the default.
 */
public class JNISystemPropertiesTest {

    /**
     * Returns 0 on success, -1 on failure.
     */
    public int testJNISystemPropertiesTest() {
        System.out.print("JNISystemPropertiesTest: Reading the key length... ");
        int keyLength = JNISystemProperties.getKeyLength();
        // Integer.getInteger returns null when the property is missing or not a number, and the
        // equality check is then skipped.
        Integer set = Integer.getInteger("jcam.keyLength");
        if (keyLength <= 0 || (set != null && set.intValue() != keyLength)) {
            System.out.println("FAIL (" + keyLength + ")");
            return -1;
        }
        System.out.println("OK! (" + keyLength + ")");
        return 0;
    }
}

/*
 * Stand-in for the Entrust toolkit class of this name (not served by any registry): holds a
 * password.
 */
package com.entrust.toolkit.util;

public class SecureStringBuffer {

    private final StringBuffer buffer;

    public SecureStringBuffer(String value) {
        buffer = new StringBuffer(value == null ? "" : value);
    }

    public StringBuffer getStringBuffer() {
        return buffer;
    }
}

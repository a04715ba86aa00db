/*
 * Converts DER bytes to PEM text with Base64 lines of at most 64 characters and returns it as
 * bytes.
 */
package com.norbevia.accman.jcam.crypto.misc;

/**
 * Writes DER data in PEM form: a BEGIN line with the label, the Base64 text in lines of 64
 * characters, and an END line.
 */
public class PemGenerator {

    public static byte[] encode(byte[] der, String label) {
        String b64 = new String(CryptoWrapper.encodeBase64(der));
        StringBuffer pem = new StringBuffer();
        pem.append("-----BEGIN ").append(label).append("-----\n");
        for (int i = 0; i < b64.length(); i += 64) {
            // Math.min keeps the last line short: 100 Base64 characters give lines of 64 and 36.
            pem.append(b64.substring(i, Math.min(b64.length(), i + 64))).append('\n');
        }
        pem.append("-----END ").append(label).append("-----\n");
        return pem.toString().getBytes();
    }
}

/*
 * Builds and parses the body of a CSK request. genCSKRequest writes the fields given to the
 * four-argument constructor. parseCSKRequest, used on an instance from the empty constructor,
 * fills them back in from bytes. A null field is written with length zero, so null and empty look
 * the same on the wire, and on reading only an empty digest turns back into null.
 */
package com.norbevia.accman.jcam.crypto.misc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The content of a version 2 CSK request, which the requester signs. The encoding is the request
 * code 2, a flag byte (1 = answer in PKCS#7, 0 = answer in PKCS#1), then the locale, the IP
 * address, the requester's encryption certificate and the digest of the wanted CSK, each with a
 * two byte length in front. An empty digest asks for the current CSK.
 */
public class EncodedCSKRequest {

    private static final byte CSK_REQUEST = 2;

    private byte[] locale;
    private byte[] ip;
    private byte[] cert;
    private byte[] digest;
    private boolean returnPKCS7 = false;

    public EncodedCSKRequest() {
    }

    public EncodedCSKRequest(byte[] locale, byte[] ip, byte[] cert, byte[] digest) {
        this.locale = locale;
        this.ip = ip;
        this.cert = cert;
        this.digest = digest;
    }

    /**
     * Example: a 2-byte locale, a 4-byte IP, an N-byte certificate and no digest give 2 + (2+2) +
     * (2+4) + (2+N) + 2 = 16 + N bytes.
     */
    public byte[] genCSKRequest() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        try {
            out.writeByte(CSK_REQUEST);
            out.writeByte(returnPKCS7 ? 1 : 0);
            writeField(out, locale);
            writeField(out, ip);
            writeField(out, cert);
            writeField(out, digest);
            out.close();
        } catch (IOException e) {
            // cannot happen with a byte array stream
        }
        return baos.toByteArray();
    }

    public void parseCSKRequest(byte[] request) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
        // The request code is read past and not checked.
        in.readByte();
        // Only the value 1 asks for PKCS#7; any other flag value means PKCS#1.
        returnPKCS7 = (in.readByte() == 1);
        locale = readField(in);
        ip = readField(in);
        cert = readField(in);
        digest = readField(in);
        // Null here means the current CSK, matching a request built with a null digest; the other
        // fields stay as empty arrays.
        if (digest != null && digest.length == 0) {
            digest = null;
        }
    }

    private static void writeField(DataOutputStream out, byte[] field) throws IOException {
        if (field == null) {
            out.writeShort(0);
        } else {
            out.writeShort(field.length);
            out.write(field);
        }
    }

    private static byte[] readField(DataInputStream in) throws IOException {
        // Lengths are read unsigned, from 0 to 65535; a body shorter than a stated length ends in
        // EOFException.
        byte[] field = new byte[in.readUnsignedShort()];
        in.readFully(field);
        return field;
    }

    public byte[] getLocale() {
        return locale;
    }

    public byte[] getIP() {
        return ip;
    }

    public byte[] getCert() {
        return cert;
    }

    public byte[] getDigest() {
        return digest;
    }

    public boolean isReturnPKCS7() {
        return returnPKCS7;
    }
}

/*
 * Stateless static helpers used around the crypto sessions and keystores. They pack and unpack the
 * error answers exchanged between servers and peers, name CSKs by SHA-1, look up key sizes,
 * navigate DOM trees regardless of namespace support and reverse distinguished names. No method
 * shares state with another.
 */
package com.norbevia.accman.jcam.crypto.misc;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.CAMCryptoServerException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Locale;

import javax.crypto.SecretKey;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers shared by the sessions and the keystore classes.
 */
public class CAMCryptoUtilities {

    /**
     * Builds the Base64 answer a server sends back for a failed request: the version byte, the
     * type byte and the UTF-8 text of the message.
     */
    public static byte[] buildServerError(String locale, byte version, byte type, CAMCryptoServerException e) {
        byte[] message;
        try {
            message = e.getMessage().getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            message = e.getMessage().getBytes();
        }
        // Example: version 1, type 2 and the message abc give the five bytes 1, 2, 0x61, 0x62,
        // 0x63, which are then Base64 encoded.
        byte[] answer = new byte[message.length + 2];
        answer[0] = version;
        answer[1] = type;
        System.arraycopy(message, 0, answer, 2, message.length);
        return CryptoWrapper.encodeBase64(answer);
    }

    /**
     * Throws the error a peer sent back, given the message part of its answer.
     */
    public static void throwPeerException(byte[] message) throws CAMCryptoException {
        String text;
        try {
            text = new String(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            text = new String(message);
        }
        // Always throws; the peer's text becomes the message of the exception.
        throw new CAMCryptoException(text);
    }

    /**
     * The SHA-1 digest of the key bytes, which names a CSK.
     */
    public static byte[] digestCSK(SecretKey csk) throws CAMCryptoException {
        try {
            // The digest is always 20 bytes, so CSKs are named by a fixed-size value whatever
            // their key length.
            return MessageDigest.getInstance("SHA-1").digest(csk.getEncoded());
        } catch (Exception e) {
            throw new CAMCryptoException(e);
        }
    }

    /**
     * The locale of this process, e.g. "en_US".
     */
    public static String findLocale() {
        return Locale.getDefault().toString();
    }

    /**
     * The size in bits of an RSA or DSA public key, 0 for other keys.
     */
    public static int getAsymmetricKeyBits(PublicKey key) {
        if (key instanceof RSAPublicKey) {
            // The modulus length, e.g. 2048 for a 2048-bit RSA key; for DSA it is the length of
            // the prime P.
            return ((RSAPublicKey) key).getModulus().bitLength();
        }
        if (key instanceof DSAPublicKey) {
            return ((DSAPublicKey) key).getParams().getP().bitLength();
        }
        return 0;
    }

    /**
     * The first child element of parent with the given local name, or null.
     */
    public static Element getChildElementByName(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        // Only direct children are searched, not deeper descendants.
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String localName = child.getLocalName();
                // A parser without namespace support leaves the local name null, so the prefix is
                // cut from the qualified name: bus:caCache gives caCache, and a name without a
                // colon stays whole because indexOf returns -1.
                if (localName == null) {
                    localName = child.getNodeName();
                    localName = localName.substring(localName.indexOf(':') + 1);
                }
                if (localName.equals(name)) {
                    return (Element) child;
                }
            }
        }
        return null;
    }

    /**
     * The text directly inside element.
     */
    public static String getElementText(Element element) {
        StringBuffer text = new StringBuffer();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Only direct text and CDATA children count: for the text a, then an element b holding
            // x, then the text c, the result is ac.
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        return text.toString();
    }

    /**
     * Reverses the order of the parts of a distinguished name: "CN=a,O=b,C=c" becomes
     * "C=c,O=b,CN=a". Escaped commas stay inside their part.
     */
    public static String reverseDN(String dn) {
        ArrayList parts = new ArrayList();
        StringBuffer part = new StringBuffer();
        for (int i = 0; i < dn.length(); i++) {
            char c = dn.charAt(i);
            // A backslash takes the next character with it into the current part, so an escaped
            // comma does not split; a backslash at the very end is kept as a plain character.
            if (c == '\\' && i + 1 < dn.length()) {
                part.append(c).append(dn.charAt(++i));
            } else if (c == ',') {
                parts.add(part.toString().trim());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        // The last part has no trailing comma, so it is added after the loop; an empty dn gives
        // one empty part and returns an empty string.
        parts.add(part.toString().trim());
        StringBuffer reversed = new StringBuffer();
        // Example: CN=a\,b,O=c splits into CN=a\,b and O=c and comes out as O=c,CN=a\,b.
        for (int i = parts.size() - 1; i >= 0; i--) {
            reversed.append(parts.get(i));
            if (i > 0) {
                reversed.append(',');
            }
        }
        return reversed.toString();
    }
}

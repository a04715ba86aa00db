/*
 * Builds and reads the older binary form of the freshness exchange while reusing the SOAP wrapping
 * and peer transport of CaCacheMessaging. Callers therefore chain create, wrap, send, unwrap and
 * parse exactly as with the XML form.
 */
package com.norbevia.accman.jcam.crypto.casync;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.res.MessageSet;

/**
 * Messages to the CA store of the content manager in the version 1 format, which older content
 * managers answer: a binary payload (version byte 1, then the operation: 1 = freshness) in the
 * same SOAP wrapper and transport as CaCacheMessaging; the freshness answer is the version byte
 * and a 4-byte big-endian counter.
 */
public class CaCacheMessagingV1 {

    private static final byte VERSION = 1;
    private static final byte FRESHNESS = 1;

    public static byte[] createFreshnessRequest() throws CAMCryptoException {
        return new byte[] { VERSION, FRESHNESS };
    }

    public static String createBibusWrapper(byte[] payload) throws CAMCryptoException {
        return CaCacheMessaging.createBibusWrapper(payload);
    }

    public static byte[] sendRequest(String request) throws CAMCryptoException {
        return CaCacheMessaging.sendRequest(request);
    }

    public static byte[] removeBibusWrapper(byte[] response) throws CAMCryptoException {
        return CaCacheMessaging.removeBibusWrapper(response);
    }

    public static Integer parseFreshnessResponse(byte[] payload) throws CAMCryptoException {
        // The answer must be exactly five bytes and start with the version byte; anything else,
        // null included, is a freshness error.
        if (payload == null || payload.length != 5 || payload[0] != VERSION) {
            throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_ca_freshness_request_error"));
        }
        // Big-endian assembly: the bytes 1, 0, 0, 1, 2 give 258, and a top byte of 0x80 or more
        // yields a negative Integer.
        return new Integer(((payload[1] & 0xff) << 24) | ((payload[2] & 0xff) << 16) | ((payload[3] & 0xff) << 8) | (payload[4] & 0xff));
    }
}

package com.norbevia.accman.jcam.crypto.casync;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.res.MessageSet;

/**
 * Messages to the CA store of a remote content manager (version 1 format). The remote CA cache
 * protocol is not part of this build: every call reports that the remote store cannot be reached.
 */
public class CaCacheMessagingV1 {

    public static byte[] createFreshnessRequest() throws CAMCryptoException {
        throw notAvailable();
    }

    public static String createBibusWrapper(byte[] payload) throws CAMCryptoException {
        throw notAvailable();
    }

    public static byte[] sendRequest(String request) throws CAMCryptoException {
        throw notAvailable();
    }

    public static byte[] removeBibusWrapper(byte[] response) throws CAMCryptoException {
        throw notAvailable();
    }

    public static Integer parseFreshnessResponse(byte[] payload) throws CAMCryptoException {
        throw notAvailable();
    }

    private static CAMCryptoException notAvailable() {
        return new CAMCryptoException(MessageSet.getMessage("CAM_CRP_remote_ca_cache_not_available"));
    }
}

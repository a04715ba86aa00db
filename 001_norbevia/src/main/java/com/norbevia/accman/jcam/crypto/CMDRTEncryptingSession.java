/*
 * Encrypts passports with the current CSK through the same static routine
 * EncryptingSession.encryptData uses, so EncryptingSession.decryptData can read its output.
 */
package com.norbevia.accman.jcam.crypto;

import com.norbevia.accman.res.MessageSet;

/**
 * Encrypts passports for the content manager's runtime, with the common symmetric key in the
 * format of EncryptingSession.encryptData. Only CAMFactory creates it.
 */
public class CMDRTEncryptingSession extends DefaultAdditionalInfoHandler {

    private String serviceID;

    CMDRTEncryptingSession(String serviceID) {
        this.serviceID = serviceID;
    }

    public byte[] encryptPassport(byte[] passport) throws CAMCryptoException {
        // A null or empty passport is rejected before any key is looked up.
        if (passport == null || passport.length == 0) {
            throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_invalid_parameter"));
        }
        return EncryptingSession.encryptWithCSK(passport);
    }
}

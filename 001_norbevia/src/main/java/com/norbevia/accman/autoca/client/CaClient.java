package com.norbevia.accman.autoca.client;

import com.norbevia.accman.res.MessageSet;

import java.net.URL;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * Client of the certificate authority of a remote content manager. The remote CA protocol is not
 * part of this build: requestCertificate reports that the CA cannot be reached, so servers that
 * are not their own CA (getCAIsEnabledForThisServer false) cannot obtain certificates.
 */
public class CaClient {

    private Certificate requestedCert = null;
    private Certificate caCert = null;

    public void requestCertificate(String dn, PublicKey publicKey, PrivateKey privateKey, URL url, String password)
        throws CaClientException {
        throw new CaClientException(MessageSet.getMessage("CAM_CRP_remote_ca_not_available", new String[] { String.valueOf(url) }));
    }

    public Certificate getRequestedCert() {
        return requestedCert;
    }

    public Certificate getCaCert() {
        return caCert;
    }
}

/*
 * Stand-in for the Entrust toolkit class of this name (not served by any registry). Building an
 * Entrust keystore file needs the Entrust toolkit itself, which is not available: store() reports
 * that it is unsupported.
 */
package com.entrust.toolkit.keystore;

import com.entrust.toolkit.util.SecureStringBuffer;

import java.io.IOException;
import java.io.OutputStream;

public class KSIniFileCreator {

    private final String profile;
    private String ldapHost;
    private int ldapPort;
    private String authorityHost;
    private int authorityPort;

    public KSIniFileCreator(String profile) {
        this.profile = profile;
    }

    public void setLdap(String host, int port) {
        ldapHost = host;
        ldapPort = port;
    }

    public void setAuthority(String host, int port) {
        authorityHost = host;
        authorityPort = port;
    }

    public void store(OutputStream out, String ualFile) throws IOException {
        throw new IOException("Entrust keystores are not supported: no Entrust toolkit for " + profile);
    }

    public void store(OutputStream out, SecureStringBuffer password) throws IOException {
        throw new IOException("Entrust keystores are not supported: no Entrust toolkit for " + profile);
    }
}

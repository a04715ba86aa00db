/*
 * Stand-in for the Entrust toolkit class of this name (not served by any registry): writes the
 * keystore file of an Entrust identity, an ini file that names the profile (epf), the directory
 * (LDAP) and authority servers, and, for a server login, the user access list (ual) file that
 * opens the profile unattended. With a password login the password opens the profile when the
 * keystore is loaded; it is not written.
 */
package com.entrust.toolkit.keystore;

import com.entrust.toolkit.util.SecureStringBuffer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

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

    /**
     * Writes the keystore file for a server login with the given user access list file.
     */
    public void store(OutputStream out, String ualFile) throws IOException {
        write(out, "ServerLogin", ualFile);
    }

    /**
     * Writes the keystore file for a login with the password of the profile.
     */
    public void store(OutputStream out, SecureStringBuffer password) throws IOException {
        write(out, "Password", null);
    }

    private void write(OutputStream out, String login, String ualFile) throws IOException {
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
        writer.print("[Entrust Settings]\r\n");
        writer.print("Profile=" + profile + "\r\n");
        writer.print("Server=" + ldapHost + "+" + ldapPort + "\r\n");
        writer.print("Authority=" + authorityHost + "+" + authorityPort + "\r\n");
        writer.print("Login=" + login + "\r\n");
        if (ualFile != null) {
            writer.print("UAL=" + ualFile + "\r\n");
        }
        writer.flush();
        if (writer.checkError()) {
            throw new IOException("the keystore file of " + profile + " could not be written");
        }
    }
}

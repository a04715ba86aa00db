/*
 * Registers the BouncyCastle algorithms under a provider name of their own, so the library can
 * request them by that name.
 */
package com.norbevia.accman.jcam.crypto.misc;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The security provider the library asks for by the name "CAMCryptoBC": the BouncyCastle
 * algorithms (keystores such as PKCS12-DEF, key generators, X.509 certificate factory, PKIX
 * path builder, certificate stores) under that name.
 */
public class CAMCryptoBCProvider extends Provider {

    public static final String NAME = "CAMCryptoBC";

    private CAMCryptoBCProvider() {
        super(NAME, 1.0, "CAM crypto provider (BouncyCastle)");
        // Copies every BouncyCastle service entry into this provider.
        putAll(new BouncyCastleProvider());
    }

    /**
     * Adds the provider to the JVM's list once.
     */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            // Added at the end of the JVM's provider list, so lookups that name no provider still
            // prefer the providers ahead of it.
            Security.addProvider(new CAMCryptoBCProvider());
        }
    }
}

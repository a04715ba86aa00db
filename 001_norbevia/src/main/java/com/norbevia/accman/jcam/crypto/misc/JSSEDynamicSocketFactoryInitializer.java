/*
 * Builds an SSLContext for a named JSSE provider and returns its client or server socket factory.
 * The key store holds the encryption private key with a chain of the encryption certificate
 * followed by the CA certificate, both read through KeyStoreReader. The trust store holds only the
 * CA certificate. Each call builds a new context from the current keystore contents.
 */
package com.norbevia.accman.jcam.crypto.misc;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.res.MessageSet;

import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds the SSL socket factories of a JSSE provider: our encryption key pair is the identity,
 * and our CA certificate is the trust anchor.
 */
public class JSSEDynamicSocketFactoryInitializer {

    public static SSLSocketFactory getJRE14SocketFactory(String provider, String tmAlgorithm, String protocol)
        throws CAMCryptoException {
        // A new context is created on every call, so keys renewed in the keystores are picked up
        // by the next factory.
        return createContext(provider, tmAlgorithm, protocol).getSocketFactory();
    }

    public static SSLServerSocketFactory getJRE14ServerSocketFactory(String provider, String tmAlgorithm, String protocol)
        throws CAMCryptoException {
        return createContext(provider, tmAlgorithm, protocol).getServerSocketFactory();
    }

    private static SSLContext createContext(String provider, String tmAlgorithm, String protocol)
        throws CAMCryptoException {
        try {
            // The same password protects the key entry and unlocks it in the key manager factory;
            // the two must match for init to succeed.
            char[] password = "".toCharArray();
            KeyStore identity = KeyStore.getInstance("JKS");
            // Loading with a null stream gives an empty in-memory store, ready to take entries.
            identity.load(null, null);
            // Fetching the certificate first runs the expiry check, which can renew the key before
            // getEncryptionPrivateKey reads it on the next line.
            Certificate[] chain = new Certificate[] { KeyStoreReader.getEncryptionCertificate(), KeyStoreReader.getCACertificate() };
            identity.setKeyEntry("identity", KeyStoreReader.getEncryptionPrivateKey(), password, chain);

            KeyStore trust = KeyStore.getInstance("JKS");
            trust.load(null, null);
            trust.setCertificateEntry("ca", KeyStoreReader.getCACertificate());

            KeyManagerFactory kmf = KeyManagerFactory.getInstance(tmAlgorithm, provider);
            kmf.init(identity, password);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmAlgorithm, provider);
            tmf.init(trust);

            SSLContext context = SSLContext.getInstance(protocol, provider);
            // The random source comes from JVMEnvironment rather than the provider default.
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), JVMEnvironment.getInstance().getSecureRandom());
            return context;
        } catch (CAMCryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_socket_factory_create_failed"));
        }
    }
}

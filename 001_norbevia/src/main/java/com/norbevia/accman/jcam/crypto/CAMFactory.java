/*
 * initialize parses the initialize document with a pooled DocumentBuilder and reads the trimmed
 * serviceID text. It then installs the BC provider, stores the ID in Configuration, adds the JCE
 * and JSSE providers, and only at the end sets serviceID. Every create method and createSocket go
 * through getServiceID, so they all fail with factory-not-initialized until initialize has
 * completed. Each session they create receives the same service ID. checkFIPSSupport is static and
 * does not need an initialized factory.
 */
package com.norbevia.accman.jcam.crypto;

import com.norbevia.accman.jcam.crypto.misc.CAMCryptoBCProvider;
import com.norbevia.accman.jcam.crypto.misc.CAMCryptoUtilities;
import com.norbevia.accman.jcam.crypto.misc.Configuration;
import com.norbevia.accman.jcam.crypto.misc.JVMEnvironment;
import com.norbevia.accman.jcam.crypto.objectpools.DocumentBuilderPool;
import com.norbevia.accman.jcam.crypto.objectpools.PooledObject;
import com.norbevia.accman.jcam.crypto.xml.GenericTrustedSession;
import com.norbevia.accman.res.MessageSet;

import java.io.ByteArrayInputStream;
import java.net.Socket;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The entry point of the crypto library. initialize() takes an initialize document naming the
 * service the library works for, e.g.
 * <pre>&lt;initializeDocument&gt;&lt;serviceID&gt;CAM&lt;/serviceID&gt;&lt;/initializeDocument&gt;</pre>
 * and sets up the security providers; the create methods then hand out the sessions.
 */
public class CAMFactory implements LoggableObject {

    private static final String SERVICE_ID = "serviceID";

    /**
     * Stays null until initialize completes; getServiceID uses it as the initialized flag.
     */
    private String serviceID = null;

    public CAMFactory() {
    }

    public void initialize(byte[] initializeDocument) throws CAMCryptoException {
        String id = null;
        try {
            PooledObject pooledBuilder = DocumentBuilderPool.getInstance().get();
            DocumentBuilder builder = (DocumentBuilder) pooledBuilder.getObject();
            Document doc = builder.parse(new ByteArrayInputStream(initializeDocument));
            // The builder goes back to the pool as soon as parsing has finished.
            pooledBuilder.release();
            Element idElem = CAMCryptoUtilities.getChildElementByName(doc.getDocumentElement(), SERVICE_ID);
            if (idElem != null) {
                id = CAMCryptoUtilities.getElementText(idElem).trim();
            }
        } catch (Exception e) {
            // Malformed XML and any other parsing error are reported as an invalid parameter, with
            // the error kept as the cause.
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_invalid_parameter"));
        }
        // Both a missing element and whitespace-only text fail; for example, <serviceID>
        // </serviceID> trims to "".
        if (id == null || id.length() == 0) {
            throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_invalid_parameter"));
        }

        CAMCryptoBCProvider.install();
        Configuration config = Configuration.getInstance();
        // A missing configuration stops initialization before serviceID is set, so the create
        // methods keep failing.
        if (config == null) {
            throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_config_not_available"));
        }
        config.setServiceID(id);
        JVMEnvironment env = JVMEnvironment.getInstance();
        env.addJCESecurityProvider();
        env.addJSSESecurityProvider();
        // Set last, so that if any earlier step throws, the create methods still report the
        // factory as not initialized.
        serviceID = id;
    }

    public SigningSession createSigningSession() throws CAMCryptoException {
        return new SigningSession(getServiceID());
    }

    public EncryptingSession createEncryptingSession() throws CAMCryptoException {
        return new EncryptingSession(getServiceID());
    }

    public CMDRTEncryptingSession createCMDRTEncryptingSession() throws CAMCryptoException {
        return new CMDRTEncryptingSession(getServiceID());
    }

    public GenericTrustedSession createGenericTrustedSession() throws CAMCryptoException {
        return new GenericTrustedSession(getServiceID());
    }

    public TrustedRequestSession createTrustedRequestSession() throws CAMCryptoException {
        return new TrustedRequestSession(getServiceID());
    }

    public ConfiguringSession createConfiguringSession() throws CAMCryptoException {
        return new ConfiguringSession(getServiceID());
    }

    public CSKRequestHandler createCSKRequestHandler() throws CAMCryptoException {
        return new CSKRequestHandler(getServiceID());
    }

    /**
     * Opens a socket to host and port; an SSL socket with our identity and trust when secure.
     */
    public Socket createSocket(String host, int port, boolean secure) throws CAMCryptoException {
        // Called only for its check: an uninitialized factory cannot open sockets either.
        getServiceID();
        try {
            if (secure) {
                return JVMEnvironment.getInstance().getSSLSocketFactory().createSocket(host, port);
            }
            return new Socket(host, port);
        } catch (CAMCryptoException e) {
            // A CAMCryptoException thrown while getting the SSL socket factory passes through
            // unchanged; any other error, such as an unknown host or a refused connection, is
            // wrapped.
            throw e;
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_ssl_socket_creation_failed"));
        }
    }

    /**
     * Checks that this JVM allows the strong cryptography the configuration asks for: the CSK
     * algorithm at its configured size.
     */
    public static void checkFIPSSupport() throws CAMCryptoException {
        CAMCryptoBCProvider.install();
        Configuration config = Configuration.getInstance();
        // Without a configuration the check is for AES at 256 bits.
        String algorithm = (config == null) ? "AES" : config.getCSKAlgorithm();
        int size = (config == null) ? 256 : config.getCSKSize();
        int allowed;
        try {
            // Returns the largest key size the JVM's policy permits. For example, a policy that
            // limits AES to 128 bits fails the comparison below when 256 is configured.
            allowed = Cipher.getMaxAllowedKeyLength(algorithm);
        } catch (Exception e) {
            // An unknown algorithm name gets the same not-supported message as a key size that is
            // too large.
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_fips_not_supported",
                new String[] { algorithm, String.valueOf(size) }));
        }
        if (allowed < size) {
            throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_fips_not_supported",
                new String[] { algorithm, String.valueOf(size) }));
        }
    }

    private String getServiceID() throws CAMCryptoException {
        if (serviceID == null) {
            throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_factory_not_initialized"));
        }
        return serviceID;
    }
}

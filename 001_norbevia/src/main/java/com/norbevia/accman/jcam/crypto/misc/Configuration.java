/*
 * Reads the crypto library's settings on demand from the startup configuration. Each getter names
 * its parameter and default, and the private getString, getPath, getInt and getBoolean helpers
 * turn a missing, blank or unreadable value into that default. Only the singleton, the parsed peer
 * list and the last peer tried are kept. Other values therefore follow changes in the
 * configuration, while the peer list does not. The validity checks read the stored certificates
 * through KeyStoreReader.
 */
package com.norbevia.accman.jcam.crypto.misc;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.crconfig.ICnfgFeedback;

import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The settings of the crypto library. Each value is the startup configuration parameter of the
 * name given below (read through cclcfgapi); a parameter that is absent or empty takes the
 * out-of-the-box default. Locations are relative to the bin folder.
 */
public class Configuration {

    /**
     * Created by the first getInstance call that can read the configuration. It stays null while
     * reading fails, and the next call tries again.
     */
    private static Configuration s_instance = null;

    /** The service id of the configuration tool. */
    private static final String CONFIG_TOOL_SERVICE_ID = "CAMconfig";

    /**
     * The fallback for every key and keystore password parameter that is absent or blank.
     */
    private static final String DEFAULT_PASSWORD = "keystore";
    private static final String PKCS12_FORMAT = "PKCS12-DEF";

    private ICCLConfiguration ccl;
    private String serviceID = null;
    /**
     * Parsed once from cmURIs by getPeers and then kept, so this instance never sees later edits
     * to cmURIs.
     */
    private PriorityUrlList peers = null;
    /**
     * Set by setLastUrlTried; once it is set, getPeer returns it instead of the first peer.
     */
    private URL lastUrlTried = null;
    private ICnfgFeedback feedback = null;

    private Configuration(ICCLConfiguration ccl) {
        this.ccl = ccl;
    }

    /**
     * The configuration, or null when the startup configuration cannot be read.
     */
    public static synchronized Configuration getInstance() {
        if (s_instance == null) {
            ICCLConfiguration ccl = CCLConfigurationFactory.getInstance();
            try {
                // A probe read whose value is ignored: it only tells whether the configuration can
                // be read at all. A failure makes this call return null without caching anything.
                ccl.getValueElement("", false);
            } catch (CCLConfigurationException e) {
                return null;
            }
            s_instance = new Configuration(ccl);
        }
        return s_instance;
    }

    /**
     * Records the service the library runs in (the serviceID of CAMFactory.initialize).
     */
    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    /**
     * Returns the trimmed value, or defaultValue when the read throws or the value is null or only
     * whitespace. For example, "  AES " gives "AES" and "   " gives the default.
     */
    private String getString(String name, String defaultValue) {
        String value = null;
        try {
            value = ccl.getValue(name, false);
        } catch (CCLConfigurationException e) {
            // an unreadable value counts as absent
        }
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        return value.trim();
    }

    private String getPath(String name, String defaultValue) {
        // Defaults go through resolveEffectivePath as well, so a relative default resolves the
        // same way a configured value does.
        return ccl.resolveEffectivePath(getString(name, defaultValue));
    }

    /**
     * A value that is not a decimal int, such as "2k" or "2048.0", falls back to the default
     * instead of failing.
     */
    private int getInt(String name, int defaultValue) {
        try {
            return Integer.parseInt(getString(name, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case. A configured "yes" or "1"
     * therefore reads as false, even where the default is true.
     */
    private boolean getBoolean(String name, boolean defaultValue) {
        return Boolean.valueOf(getString(name, String.valueOf(defaultValue))).booleanValue();
    }

    // Keystore provider and CA

    public String getAsymmKeystoreProviderName() {
        return getString("asymmKeystoreProviderName", CAMCryptoBCProvider.NAME);
    }

    public String getCAFormat() {
        return getString("caFormat", PKCS12_FORMAT);
    }

    public String getCAKeyPairAlgorithm() {
        return getString("caKeyPairAlgorithm", "RSA");
    }

    public String getCAKeyPairAlias() {
        return getString("caKeyPairAlias", "ca");
    }

    public String getCAKeyPairLocation() {
        return getPath("caKeyFile", "../configuration/keys/ca.p12");
    }

    public String getCAKeyPassword() {
        return getString("caKeyPassword", DEFAULT_PASSWORD);
    }

    /** The password a server gives when it asks the CA for a certificate. */
    public String getCAPassword() {
        return getString("caPassword", DEFAULT_PASSWORD);
    }

    public String getCASubjectDN() {
        return getString("caSubjectDN", "CN=CAM CA,O=Norbevia");
    }

    public int getCAKeyPairSize() {
        return getInt("caKeyPairSize", 2048);
    }

    // Common symmetric key

    public String getCSKAlgorithm() {
        return getString("cskAlgorithm", "AES");
    }

    public String getCSKAlias() {
        return getString("cskAlias", "csk");
    }

    /** The CSK keystore, in the folder CSKPath. */
    public String getCSKLocation() {
        // CSKPath names a folder, and this method and getCSKLocationForCPP append the file names,
        // so both CSK files always share one folder.
        return getPath("CSKPath", "../configuration/csk") + "/csk.jceks";
    }

    /** The CSK file the C++ components read, in the folder CSKPath. */
    public String getCSKLocationForCPP() {
        return getPath("CSKPath", "../configuration/csk") + "/csk.txt";
    }

    public String getCSKPassword() {
        return getString("cskPassword", DEFAULT_PASSWORD);
    }

    /** The CSK lifetime in days. */
    public int getCSKLifetime() {
        return getInt("cskLifetime", 365);
    }

    public int getCSKSize() {
        return getInt("cskSize", 256);
    }

    public boolean getCacheCSKLocally() {
        return getBoolean("cacheCSKLocally", true);
    }

    public String getConfidentialityAlgorithm() {
        return getString("confidentialityAlgorithm", "AES");
    }

    /** "Default", or "Entrust" when the identity comes from an Entrust profile. */
    public String getConfigurationType() {
        return getString("configurationType", "Default");
    }

    // Encryption and signing key pairs

    public String getEncryptionFormat() {
        return getString("encryptionFormat", PKCS12_FORMAT);
    }

    public String getEncryptionKeyPairAlgorithm() {
        return getString("encryptionKeyPairAlgorithm", "RSA");
    }

    public String getEncryptionKeyPairAlias() {
        return getString("encryptionKeyPairAlias", "encryption");
    }

    public String getEncryptionKeyPairLocation() {
        return getPath("encryptKeyFile", "../configuration/keys/encryption.p12");
    }

    public String getEncryptionPassword() {
        return getString("encryptionPassword", DEFAULT_PASSWORD);
    }

    public int getEncryptionKeyPairSize() {
        return getInt("encryptionKeyPairSize", 2048);
    }

    public String getSigningFormat() {
        return getString("signingFormat", PKCS12_FORMAT);
    }

    public String getSigningKeyPairAlgorithm() {
        return getString("signingKeyPairAlgorithm", "RSA");
    }

    public String getSigningKeyPairAlias() {
        return getString("signingKeyPairAlias", "signing");
    }

    public String getSigningKeyPairLocation() {
        return getPath("signKeyFile", "../configuration/keys/signing.p12");
    }

    public String getSigningPassword() {
        return getString("signingPassword", DEFAULT_PASSWORD);
    }

    public int getSigningKeyPairSize() {
        return getInt("signingKeyPairSize", 2048);
    }

    /**
     * The digest used to sign with a key of the given algorithm.
     */
    public String getDigestAlgorithmForSigning(String keyAlgorithm) {
        // A DSA key, in any letter case, always gets SHA1 and ignores signingDigestAlgorithm.
        // Every other algorithm uses the configured digest, or SHA256 when unset.
        if ("DSA".equalsIgnoreCase(keyAlgorithm)) {
            return "SHA1";
        }
        return getString("signingDigestAlgorithm", "SHA256");
    }

    // Entrust

    public String getEntrustINILocation() {
        return getPath("entrustINILocation", "../configuration/entrust.ini");
    }

    public String getEntrustIdentityLocation() {
        return getPath("entrustIdentityLocation", "../configuration/entrust.epf");
    }

    public String getEntrustIdentityPassword() {
        return getString("entrustIdentityPassword", "");
    }

    public boolean useEntrustServerLogin() {
        return getBoolean("useEntrustServerLogin", false);
    }

    // This server

    /** The subject of this server's certificates. */
    public String getServerDN() {
        return getString("serverDN", "CN=CAM,O=Norbevia");
    }

    public boolean getCAIsEnabledForThisServer() {
        return getBoolean("caIsEnabledForThisServer", true);
    }

    public boolean getUsingOutOfTheBoxSetup() {
        return getBoolean("usingOutOfTheBoxSetup", true);
    }

    public boolean getUsingThirdPartyCA() {
        return getBoolean("usingThirdPartyCA", false);
    }

    /** Whether this install runs the content manager, which creates and keeps the CSK. */
    public boolean getWeAreCM() {
        return getBoolean("weAreCM", true);
    }

    /**
     * True only after setServiceID has been given the config tool's id; before any setServiceID
     * call it is false.
     */
    public boolean getWeAreTheConfigTool() {
        return CONFIG_TOOL_SERVICE_ID.equals(serviceID);
    }

    public String getJSSEProtocolName() throws CAMCryptoException {
        return JVMEnvironment.getInstance().getJSSEProtocolName();
    }

    /**
     * Whether the CA certificate is there and within its validity dates.
     */
    public boolean isCAKeyPairValid() {
        // Any failure counts as invalid: no certificate, a certificate that is not X.509, or one
        // that is expired or not yet valid.
        try {
            ((X509Certificate) KeyStoreReader.getCACertificate()).checkValidity();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether the encryption and signing certificates are there and within their validity dates.
     */
    public boolean isIdentityKeyPairValid() {
        // Both certificates must pass; the first failure ends the check.
        try {
            ((X509Certificate) KeyStoreReader.getEncryptionCertificateFromKeystore()).checkValidity();
            ((X509Certificate) KeyStoreReader.getSigningCertificate()).checkValidity();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Peers

    /**
     * The content manager URLs to ask for certificates and the CSK ("cmURIs", separated by
     * blanks, commas or semicolons), in priority order.
     */
    public synchronized PriorityUrlList getPeers() throws CAMCryptoException {
        // Synchronized so that concurrent first calls parse the list only once.
        if (peers == null) {
            ArrayList urls = new ArrayList();
            StringTokenizer st = new StringTokenizer(getString("cmURIs", "http://localhost:9300/p2pd/servlet"), " ,;");
            while (st.hasMoreTokens()) {
                try {
                    urls.add(new URL(st.nextToken()));
                } catch (Exception e) {
                    // One malformed entry fails the whole call and leaves peers null, so the next
                    // call parses again.
                    throw new CAMCryptoException(e);
                }
            }
            peers = new PriorityUrlList(urls);
        }
        return peers;
    }

    /**
     * The peer tried last, or else the first one.
     */
    public URL getPeer() throws CAMCryptoException {
        if (lastUrlTried != null) {
            return lastUrlTried;
        }
        java.util.Iterator it = getPeers().iterator();
        // Null when the peer list is empty, for example when cmURIs holds only separators.
        return it.hasNext() ? (URL) it.next() : null;
    }

    public void setLastUrlTried(URL url) {
        lastUrlTried = url;
    }

    public void setConfigFeedback(ICnfgFeedback feedback) {
        this.feedback = feedback;
    }
}

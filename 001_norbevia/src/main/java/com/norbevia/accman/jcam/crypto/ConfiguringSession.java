/*
 * Sets up the server's key material during configuration. configure(ICnfgFeedback) first runs the
 * trust root test and reports failures through the feedback object; only a passing test leads on
 * to configure(). configure() creates keys according to the Configuration singleton: with the out
 * of the box setup it prepares CA keys, then the signing and encryption key pairs; otherwise an
 * Entrust configuration type creates Entrust keystores. The CSK is created in every case. Keys
 * that already exist are left alone, so the steps can be run again.
 */
package com.norbevia.accman.jcam.crypto;

import com.norbevia.accman.jcam.configtest.TrustRootUnitTest;
import com.norbevia.accman.jcam.crypto.misc.Configuration;
import com.norbevia.accman.jcam.crypto.misc.IPFAuditFunction;
import com.norbevia.accman.jcam.crypto.misc.IPFTraceFunction;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreManager;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreWriter;
import com.norbevia.accman.jcam.crypto.misc.KeysAlreadyExistException;
import com.norbevia.accman.res.MessageSet;
import com.norbevia.crconfig.ICnfgFeedback;

import java.util.Locale;
import java.util.ResourceBundle;

public class ConfiguringSession extends DefaultAdditionalInfoHandler {
    private String                      serviceID;

    /**
     * Loads the jcam_errors bundle for the default locale; it supplies the trust test error
     * messages shown through the feedback object.
     */
    ConfiguringSession(String serviceID) {
        this.serviceID = serviceID;
        m_resource = ResourceBundle.getBundle("jcam_errors", Locale.getDefault());
    }

    /**
     * Exceptions are audited and rethrown. When the out of the box setup is off, configuration
     * types other than Entrust create no keystores here, only the CSK.
     */
    public void configure() throws com.norbevia.accman.jcam.crypto.CAMCryptoException    {
        new IPFTraceFunction("configure", this).logEntry();

        try {
            final Configuration config = Configuration.getInstance();
            final boolean usingOutOfTheBoxSetup = config.getUsingOutOfTheBoxSetup();

            if (!usingOutOfTheBoxSetup) {
                if (config.getConfigurationType().equals("Entrust")) {
                    KeyStoreWriter.createEntrustEncryptionKeystore();
                    KeyStoreWriter.createEntrustSigningKeystore();
                }
            } else {
                genCAKeyPairs();
                genKeyPairs();
            }
            genCSK();

        } catch (com.norbevia.accman.jcam.crypto.CAMCryptoException e) {
            new IPFAuditFunction("configure", this).logExit(e);
            throw e;
        }
        new IPFTraceFunction("configure", this).logExit();
    }

    /**
     * Returns true only when the trust root test returns 1 and key setup then finishes without an
     * exception. A null feedback object raises an invalid parameter error.
     */
    public boolean configure(ICnfgFeedback feedback) throws CAMCryptoException    {
        new IPFTraceFunction("configure", this).logEntry();

        boolean                 bRetFlag=false;
        if (feedback == null) {
            new IPFTraceFunction("configure", this).logExit();
            throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_invalid_parameter"));
        }

        Configuration           config = Configuration.getInstance();
        if (config == null) {
            throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_invalid_parameter"));
        }

        // The feedback object is registered with Configuration before the trust root test runs.
        config.setConfigFeedback(feedback);
        m_feedback = feedback;

        String                  message=null;
        TrustRootUnitTest       trustRootUnitTest = new TrustRootUnitTest();
        // result codes of the trust root test
        byte                    ret = 5;
        try {
            // The initial value 5 is always replaced: test either returns a code or throws, and
            // its exception leaves the method.
            ret = trustRootUnitTest.test();
        }
        catch (CAMCryptoException e) {
            throw e;
        }
        // Code 1 passes. Codes 3, 4 and 5 show a bundle message, or built-in English text when no
        // bundle is set. Any other code returns false without showing a message.
        if (ret == 1)
        {
            bRetFlag = true;
        }
        else if (ret == 3)
        {
            if (m_resource != null) {
                message = m_resource.getString( "CAM_CRP_config_test_camfactory_initialize_error" );
            }
            else {
                message = new String("CAM-CRP-1273: An error occurred while initializing the cryptographic service.\nCannot find Resouce Bundle.");
            }
            feedback.showError(message);
            bRetFlag = false;
        }
        else if (ret == 4)
        {
            if (m_resource != null) {
                message = m_resource.getString( "CAM_CRP_config_test_cafreshness_initialize_error" );
            }
            else {
                message = new String("CAM-CRP-1314: Failed to initialize CaFreshness subsystem.\nCannot find Resouce Bundle.");
            }
            feedback.showError(message);
            bRetFlag = false;
        }
        else if (ret == 5)
        {
            if (m_resource != null) {
                message = m_resource.getString( "CAM_CRP_config_test_different_trustroot" );
            }
            else {
                message = new String("CAM-CRP-1315: Current configuration points to a different Trust Domain than originally configured.\nCannot find Resouce Bundle.");
            }
            feedback.showError(message);
            bRetFlag = false;
        }

        if (!bRetFlag) {
            new IPFTraceFunction("configure", this).logExit();
            return bRetFlag;
        }


        // Key setup runs only after the trust root test has passed.
        configure();

        new IPFTraceFunction("configure", this).logExit();
        return bRetFlag;
    }

    public void genKeyPairs() throws com.norbevia.accman.jcam.crypto.CAMCryptoException    {
        new IPFTraceFunction("genKeyPairs", this).logEntry();
        try {
            final Configuration config = Configuration.getInstance();
            final boolean usingOutOfTheBoxSetup = config.getUsingOutOfTheBoxSetup();
            // Outside the out of the box setup no key pairs are made here. An existing signing key
            // pair does not stop the encryption key pair from being created.
            if (usingOutOfTheBoxSetup) {
               try {
                    KeyStoreWriter.createSigningKeyPair();
               } catch (KeysAlreadyExistException e) {
                   // Ignore
               }
               try {
                    KeyStoreWriter.createEncryptionKeyPair();
               } catch (KeysAlreadyExistException e) {
                   // Ignore
               }
            }

        } catch (com.norbevia.accman.jcam.crypto.CAMCryptoException e) {
            new IPFAuditFunction("genKeyPairs", this).logExit(e);
            throw e;
        }
        new IPFTraceFunction("genKeyPairs", this).logExit();
    }

    public void genCSK() throws com.norbevia.accman.jcam.crypto.CAMCryptoException    {
        new IPFTraceFunction("genCSK", this).logEntry();
        try {
            try {
                // createCSK runs regardless of setup; an existing CSK is kept and counts as
                // success.
                KeyStoreWriter.createCSK();
            } catch (KeysAlreadyExistException e) {
                // Ignore
            }
        } catch (com.norbevia.accman.jcam.crypto.CAMCryptoException e) {
            new IPFAuditFunction("genCSK", this).logExit(e);
            throw e;
        }
        new IPFTraceFunction("genCSK", this).logExit();
    }

    public void genCAKeyPairs() throws CAMCryptoException    {
        new IPFTraceFunction("genCAKeyPairs", this).logEntry();
        try {
            final Configuration config = Configuration.getInstance();
            final boolean usingOutOfTheBoxSetup = config.getUsingOutOfTheBoxSetup();
            if (usingOutOfTheBoxSetup) {
                final boolean isUsingThirdPartyCA = config.getUsingThirdPartyCA();
                // With a third-party CA the CA keystore is only fetched, its result not kept, and
                // no CA key pair is made. Otherwise a CA key pair is made only on a server enabled
                // as CA.
                if (isUsingThirdPartyCA) {
                    final KeyStoreManager km = KeyStoreManager.getInstance();
                    km.getCAKeystore();
                } else {
                    final boolean amICA = config.getCAIsEnabledForThisServer();
                    if (amICA) {
                        try {
                            KeyStoreWriter.createCAKeyPair();
                        } catch (KeysAlreadyExistException e) {
                            // Ignore
                        }
                    }
                }
            }

        } catch (CAMCryptoException e) {
            new IPFAuditFunction("genCAKeyPairs", this).logExit(e);
            throw e;
        }
        new IPFTraceFunction("genCAKeyPairs", this).logExit();
    }

   /**
    * Set in the constructor; when it is null, the message branches in configure(ICnfgFeedback)
    * fall back to built-in English text.
    */
   private ResourceBundle                                            m_resource = null;
   private ICnfgFeedback                                    m_feedback = null;
}

package com.norbevia.accman.jcam.crypto.misc;

import com.norbevia.accman.autoca.client.CaClient;
import com.norbevia.accman.autoca.client.CaClientException;
import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.casync.CaFreshnessHandler;
import com.norbevia.accman.jcam.crypto.casync.CaSyncHandler;
import com.norbevia.accman.jcam.crypto.jni.JNISystemProperties;
import com.norbevia.accman.jcam.crypto.pkcs.PKCS7SignedData;
import com.norbevia.accman.res.MessageSet;
import com.entrust.toolkit.keystore.KSIniFileCreator;
import com.entrust.toolkit.util.IniFile;
import com.entrust.toolkit.util.SecureStringBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.bouncycastle134.crypto.DataLengthException;
import org.bouncycastle134.crypto.PBEParametersGenerator;
import org.bouncycastle134.crypto.engines.DESedeEngine;
import org.bouncycastle134.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle134.crypto.params.KeyParameter;
import org.bouncycastle134.crypto.params.ParametersWithIV;
import org.bouncycastle134.jce.provider.JCEBlockCipher;
import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import java.io.StringReader;

/**
 This class is responsible for the creation and update of the keys used by
 CAM.  The keys are all stored in keystores to which the
 KeyStoreManager has references.
 */
public class KeyStoreWriter {

    //
    /////////////
    // Members //
    /////////////
    //

    private static KeyStoreManager ksMgr = KeyStoreManager.getInstance();
    /**
     * Becomes true only at the end of a complete syncCSKKeystoreWithCM; nothing sets it back to
     * false.
     */
    private static boolean syncCompleted = false;
    /**
     * Guards the one-time rewrite of old-format CM entries in syncCSKKeystoreWithCM.
     */
    private static boolean keyFormatUpgradeCompleted = false;


    /////////////
    // Consts  //
    /////////////
    private static final byte PKCS1_WITH_IPADDR = 0x04;
    /**
     * Flag bytes in front of a v1 request's PKCS#7 blob: 0x04 when no digest is sent, 0x05 when a
     * digest names an older CSK.
     */
    private static final byte PKCS1_WITH_IPADDR_DIGEST = 0x05;


    // CSK Format info
    private static final byte[] CSK_HEAD = "-----BEGIN CSK V3.0-----\n".getBytes();
    private static final byte[] CSK_TAIL = "-----END CSK V3.0-----\n".getBytes();
    /**
     * Every record in the C++ file uses a fresh 24-byte salt and 100 PBKDF2 iterations. A reader
     * must use the same values to re-derive the key and IV.
     */
    private static final int PBE_SALT_LENGTH = 24;
    private static final int PBE_ITERATION_COUNT = 100;


    /**
     * A request is CSK_REQ_HEAD + Base64 signed request + CSK_REQ_TAIL. The signed blob travels as
     * the CAMProtect trustedValue, and the body queries commonSymmetricKey under /directory.
     */
    private static final String CSK_REQ_HEAD = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:bus=\"http://developer.norbevia.com/schemas/bibus/3/\">\n" +
                                    "<SOAP-ENV:Header>\n" +
                                    "<bus:biBusHeader xsi:type=\"bus:biBusHeader\">\n" +
                                    "<CAM xsi:nil=\"true\"/>\n" +
                                    "<CAMProtect xsi:type=\"bus:CAMProtect\">\n" +
                                    "<trustedValue xsi:type=\"xsd:base64Binary\">";

    private static final String CSK_REQ_TAIL = "</trustedValue >\n" +
                                    "<serviceId xsi:type=\"xsd:string\">CAMconfig</serviceId>\n" +
                                    "</CAMProtect>\n" +
                                    "</bus:biBusHeader>\n" +
                                    "</SOAP-ENV:Header>\n" +
                                    "<SOAP-ENV:Body>\n" +
                                    "<cm:query xmlns:cm=\"http://developer.norbevia.com/schemas/bibus/3/\">\n" +
                                    "<search xsi:type=\"xsd:string\">/directory</search>\n" +
                                    "<properties xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"cm:propEnum[1]\">\n" +
                                    "<item xsi:type=\"cm:propEnum\">commonSymmetricKey</item>\n" +
                                    "</properties>\n" +
                                    "</cm:query>\n" +
                                    "</SOAP-ENV:Body>\n" +
                                    "</SOAP-ENV:Envelope>\n";



   //
    /////////////
    // Methods //
    /////////////
    //

    /**
     If a CSK does not exist, the creation of the CSK is dependent upon 
     whether or not we are the CM.  If we are the CM, and a CSK cannot
     be obtained from another CM in the peer list, then we will create
     a new one.  If we are an AE and cannot find a CSK, nothing is done here.
     */
    public static void createCSK()
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();
        boolean alreadyExists;
        // check for csk existence
        try
        {
            // A CAMCryptoException is rethrown as is; anything else is wrapped with the keystore
            // location.
            alreadyExists = ksMgr.getCSKKeystore().containsAlias(config.getCSKAlias());
        }
        catch (CAMCryptoException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_read_keystore_error",
                new String[] { config.getCSKLocation() }));
        }
        // A CM that already has a CSK refuses to create another. Any other server refreshes its
        // copy from a peer even though one is stored.
        if (alreadyExists)
        {
            if (config.getWeAreCM())
            {
                throw new KeysAlreadyExistException(MessageSet.getMessage(
                        "CAM_CRP_csk_already_created"));
            }
            else
            {
                requestAndStoreRemoteCSK(null);
            }
        }
        else
            // The csk does not exist.  This can occur in a few different places
            // - System initialization (both AE and CM)
            // - Crypto keystore been moved to a different location.
        {
            // Without a stored CSK only the CM acts. It asks the peers first and generates a key
            // only if that throws for any reason; other servers leave the keystore without a CSK.
            if (config.getWeAreCM())
            {
                try
                {
                    // Throws exception if it cannot obtain
                    // a valid csk from a peer
                    requestAndStoreRemoteCSK(null);
                }
                catch (Exception e)
                {
                    // could not obtain a remote csk, so we create a new one
                    createNewCSK();
                }
            }
        }
    }

    /**
     See createEncryptionKeyPair
     */
    public static void createEncryptionKeyPair()
        throws CAMCryptoException
    {
        // Doesn't override, so this fails if a key pair already exists, unless a third-party CA is
        // in use.
        createEncryptionKeyPair(false);
    }

    /**
     See createSigningKeyPair
     */
    public static void createSigningKeyPair()
        throws CAMCryptoException
    {
        createSigningKeyPair(false);
    }

    /**
     See createCAKeyPair
     */
    public static void createCAKeyPair()
        throws CAMCryptoException
    {
        createCAKeyPair(false);
    }
    
    
    /**
     This method will unconditionally overwrite any existing csk.
    */ 
    public static void updateCSK()
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();
        // The CM generates a new key; every other server fetches the peers' current key, which
        // replaces the local one.
        if (config.getWeAreCM())
        {
            createNewCSK();       
        }
        else
        {
            requestAndStoreRemoteCSK(null);
        }
    }

    /**
     This method will unconditionally overwrite any existing signing keypair if
     we use out of the box setup. If we are using user certs, this function will
     do nothing.
     @see createSigningKeyPair(boolean)
     */
    public static void updateSigningKeyPair()
        throws CAMCryptoException
    {
        if(Configuration.getInstance().getUsingOutOfTheBoxSetup())
            createSigningKeyPair(true);
    }

    /**
     This method will unconditionally overwrite any existing encryption keypair if
     we use out of the box setup. If we are using user certs, this function will
     do nothing.
     @see createEncryptionKeyPair(boolean)
     */
    public static void updateEncryptionKeyPair()
        throws CAMCryptoException
    {
        if(Configuration.getInstance().getUsingOutOfTheBoxSetup())
            createEncryptionKeyPair(true);
    }

    /**
     This method will unconditionally overwrite any existing ca keypair if
     we use out of the box setup. If we are using user certs, this function will
     do nothing.
     @see createCAKeyPair(boolean)
     */
    public static void updateCAKeyPair()
        throws CAMCryptoException
    {
        if(Configuration.getInstance().getUsingOutOfTheBoxSetup())
            createCAKeyPair(true);
    }
    
    
    /**
     This method is used to create an archive of a certificate in the
     encryption keystore.  The private key associated with this keystore
     entry will then allow us to reencrypt old data, but new data will be 
     outside the scope of this certificate.  This is used to expire a 
     certificate when we do not have access to a CA to allow us to
     create a replacement.
     */
    public static void expireEncryptKeyPair()
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();
        CAMKeyStore store = ksMgr.getEncryptionKeystore();
        try
        {
            // The load happens under the lock and the save before unlock, so reading and rewriting
            // the store both happen while the lock is held.
            store.lock();
            store.loadKeyStore();

            // No private key means nothing to archive, and the store isn't saved.
            if (store.getPrivateKey() == null)
            {
                //nothing to archive
            }
            else
            {
                // true only for the encryption store, matching the flag passed to rolloverCert for
                // encryption keys. The signing and CA stores pass false.
                store.expireKeyPair(true);
                store.saveKeyStore();
            }
        }
        catch (Exception e)
        {
            throw new CAMCryptoException(e,
                MessageSet.getMessage(
                    "CAM_CRP_save_keystore_error",
                    new String[] {config.getEncryptionKeyPairLocation()}));

        }
        finally
        {
            store.unlock();
        }
    }
    
    
    
    
    /**
     This method is used to create an archive of a certificate in the
     signing keystore.  The private key associated with this keystore
     entry will then allow us to resign old data, but new data will be
     outside the scope of this certificate.  This is used to expire a
     certificate when we do not have access to a CA to allow us to
     create a replacement.
     */
    public static void expireSignKeyPair()
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();
        CAMKeyStore store = ksMgr.getSigningKeystore();
        try
        {
            store.lock();
            store.loadKeyStore();
            if (store.getPrivateKey() == null)
            {
                //nothing to archive
            }
            else
            {
                store.expireKeyPair(false);
                store.saveKeyStore();
            }
        }
        catch (Exception e)
        {

            throw new CAMCryptoException(e,
                MessageSet.getMessage(
                    "CAM_CRP_save_keystore_error",
                    new String[] {config.getSigningKeyPairLocation()}));
        }
        finally
        {
            store.unlock();
        }
    }

    /**
     This method is used to create an archive of a certificate in the
     CA keystore.  This is used to expire a
     certificate when we do not have access to a CA to allow us to
     create a replacement.
     */
    public static void expireCAKeyPair()
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();
        CAMKeyStore store = ksMgr.getCAKeystore();
        try
        {
            store.lock();
            store.loadKeyStore();
            if (store.getPrivateKey() == null)
            {
                //nothing to archive
            }
            else
            {
                store.expireKeyPair(false);
                store.saveKeyStore();
            }
        }
        catch (Exception e)
        {

            throw new CAMCryptoException(e,
                MessageSet.getMessage(
                    "CAM_CRP_save_keystore_error",
                    new String[] {config.getCAKeyPairLocation()}));
        }
        finally
        {
            store.unlock();
        }
    }

    
    
    /**
     This method will take the current CSK from the keystore and
     rename it using a digest value.  If no such key exists, nothing 
     is done.
     */
    public static void expireCsk()
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();
        try
        {
            if (ksMgr.getCSKKeystore().containsAlias(config.getCSKAlias()))
            {
                SecretKey existingCSK = (SecretKey)ksMgr.getCSKKeystore().getKey(
                                    config.getCSKAlias(),
                                    config.getCSKPassword().toCharArray()); 
                
                // backup the old value
                if (existingCSK != null)
                {
                    // The backup alias is the Base64 of the key digest, so backing up the same key
                    // twice rewrites a single entry.
                    byte[] cskDigest = CAMCryptoUtilities.digestCSK(existingCSK);
                    String backedUpCSKAlias = new String(CryptoWrapper.encodeBase64(cskDigest));
                    ksMgr.getCSKKeystore().setKeyEntry(
                                backedUpCSKAlias,
                                existingCSK,
                                config.getCSKPassword().toCharArray(),
                                null);
                }
                // The current alias is removed even when getKey returned null. This method doesn't
                // call writeCSKKeystoresToDisk.
                ksMgr.getCSKKeystore().deleteEntry(config.getCSKAlias());
            }
        }
        catch (Exception e)
        {
            throw new CAMCryptoException(e,
                    MessageSet.getMessage(
                            "CAM_CRP_save_keystore_error",
                            new String[]{config.getCSKLocation()}));
        }
    }
    
    
    
    
    /*
     Generates a new CSK and stores it as the current one, backing up
     any existing CSK.
     */
    private static void createNewCSK()
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();
        
        try
        {
            // Algorithm and size come from config. Any failure, including a missing CAMCryptoBC
            // provider, surfaces as could_not_create_csk.
            KeyGenerator kg = KeyGenerator.getInstance(
                                config.getCSKAlgorithm(),
                                "CAMCryptoBC");
            kg.init(config.getCSKSize());
            SecretKey csk = kg.generateKey();

            // this will replace the current CSK in the store if there
            // is one.
            storeLatestCSK(csk);
            
            // Only the CM merges the new key into the CM store.
            if (config.getWeAreCM())
            {
                // merge the new key with the CM keystore
                syncCSKKeystoreWithCM();
            }
        }
        catch (Exception e)
        {
            throw new CAMCryptoException(e,
                MessageSet.getMessage("CAM_CRP_could_not_create_csk", new String[] {config.getCSKLocation()}));
        }
    }

    /**
     Stores the given CSK as the current one.  The
     name to store it under is defined by the CSKAlias parameter in the 
     config file.  An existing current CSK is backed up under its digest.
     */
    private static void storeLatestCSK(SecretKey csk)
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();
        
        try
        {
            // If we already have a CSK, then overwrite it.
            if (ksMgr.getCSKKeystore().containsAlias(config.getCSKAlias()))
            {
                SecretKey existingCSK = (SecretKey)ksMgr.getCSKKeystore().getKey(
                                    config.getCSKAlias(),
                                    config.getCSKPassword().toCharArray()); 
                
                // backup the old value
                if (existingCSK != null)
                {
                    byte[] cskDigest = CAMCryptoUtilities.digestCSK(existingCSK);
                    String backedUpCSKAlias = new String(CryptoWrapper.encodeBase64(cskDigest));
                    ksMgr.getCSKKeystore().setKeyEntry(
                                backedUpCSKAlias,
                                existingCSK,
                                config.getCSKPassword().toCharArray(),
                                null);
                }
                // The order matters: back up, delete, then set. The old key is saved under its
                // digest alias before the current alias is reused.
                ksMgr.getCSKKeystore().deleteEntry(config.getCSKAlias());
            }

            ksMgr.getCSKKeystore().setKeyEntry(
                config.getCSKAlias(),
                csk,
                config.getCSKPassword().toCharArray(),
                null);
        }
        catch (Exception e)
        {
            throw new CAMCryptoException(e,
                        MessageSet.getMessage("CAM_CRP_save_keystore_error",
                            new String[]{config.getCSKLocation()}));
        }

        // Disk copies are refreshed only when local caching is on; otherwise the change lives only
        // in the in-memory keystore.
        if (config.getCacheCSKLocally())
        {
            writeCSKKeystoresToDisk();
        }
    }

    /**
     Stores an old CSK that we have received from a remote peer.  The
     csk will be saved using a digest value as an alias.
     */
    private static void storeOldCSK(SecretKey csk)
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();
        
        // The alias is the Base64 of the key's digest, the same scheme used for backups, so a key
        // already stored this way is overwritten, not duplicated.
        byte[] cskDigest = CAMCryptoUtilities.digestCSK(csk);
        String CSKAlias = new String(CryptoWrapper.encodeBase64(cskDigest));

        try
        {
            ksMgr.getCSKKeystore().setKeyEntry(CSKAlias, csk, config.getCSKPassword().toCharArray(), null);
        }
        catch (Exception e)
        {
            throw new CAMCryptoException(e,
                        MessageSet.getMessage("CAM_CRP_save_keystore_error",
                            new String[]{config.getCSKLocation()}));
        }

        if (config.getCacheCSKLocally())
        {
            writeCSKKeystoresToDisk();
        }
    }

    /**
     * Writes the CSK keystore twice: as a Java keystore at getCSKLocation, and as encrypted text
     * records at getCSKLocationForCPP.
     */
    private static void writeCSKKeystoresToDisk()
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();

        try
        {
            // create dir containing keystore
            File fileObj;
            // mkdir, not mkdirs, so only the last directory level is created.
            fileObj = new File(config.getCSKLocation()).getParentFile();
            fileObj.mkdir();  // don't care if fails, since we are going to try to write file later
            FileOutputStream fos;
            SecretKey currentCSK;
            Date date;

            // We store 2 keystores on disk: one in the java keystore format and one
            // in a Base64 format used by the C++ code.  The current CSK is written
            // first in the Base64 file, followed by all the other keys.

            // first, write the java keystore
            ksMgr.getCSKKeystore().store(
                        new FileOutputStream(config.getCSKLocation()),
                        config.getCSKPassword().toCharArray());

            // Next write out the base64 encoded keystore
            fos = new FileOutputStream(new File(config.getCSKLocationForCPP()));
            // The current key is written first, dated by the creation date of the CSK alias, so it
            // is the first record in the file.
            currentCSK = KeyStoreReader.getCSKFromKeystoreOrRemoteServer();
            date = ksMgr.getCSKKeystore().getCreationDate(config.getCSKAlias());
            writeEncryptedCSKToFile(fos, currentCSK, date);

            Enumeration aliases = ksMgr.getCSKKeystore().aliases();
            while (aliases.hasMoreElements())
            {
                String alias = (String)aliases.nextElement();
                SecretKey ksCSK = (SecretKey)ksMgr.getCSKKeystore().getKey(alias, config.getCSKPassword().toCharArray());
                date = ksMgr.getCSKKeystore().getCreationDate(alias);
                
                // The current key also sits under the CSK alias; skipping it keeps it from being
                // written twice.
                if (!ksCSK.equals(currentCSK))
                {
                    writeEncryptedCSKToFile(fos, ksCSK, date);
                }
            }

            fos.close();
        }
        catch (CAMCryptoException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new CAMCryptoException(e,
                        MessageSet.getMessage("CAM_CRP_save_keystore_error",
                            new String[]{config.getCSKLocation()}));
        }
    }

    /**
     * Uses the DESede block cipher directly through its engine methods. The overrides only widen
     * CipherSpi's protected methods to public, so writeEncryptedCSKToFile can drive the cipher
     * without a Cipher.getInstance lookup.
     */
    private static class CAMJCEBlockCipher extends JCEBlockCipher
    {
        public CAMJCEBlockCipher()
        {
            super(new DESedeEngine());
        }

        public void engineSetMode(String mode) throws NoSuchAlgorithmException
        {
            super.engineSetMode(mode);
        }

        public void engineSetPadding(String padding) throws NoSuchPaddingException
        {
            super.engineSetPadding(padding);
        }

        public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws
                InvalidKeyException,
                InvalidAlgorithmParameterException
        {
            super.engineInit(opmode, key, params, random);
        }

        public int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws IllegalBlockSizeException, BadPaddingException
        {
            return super.engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
        }
    }

    /**
     * Appends one encrypted CSK record to fos. The key and IV come from the CSK password with a
     * fresh random salt per record, so two records of the same key differ.
     */
    private static void writeEncryptedCSKToFile(FileOutputStream fos, SecretKey csk, Date creationDate)
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();

        try
        {
            String pwd = config.getCSKPassword();
            SecureRandom random = JVMEnvironment.getInstance().getSecureRandom();
            byte[] salt = new byte[PBE_SALT_LENGTH];
            random.nextBytes(salt);

            byte[] ib;

            PBEParametersGenerator generator = new PKCS5S2ParametersGenerator();
            // pwd.getBytes() uses the platform default charset. A reader must get the same bytes
            // from the password, or it derives a different key and IV.
            generator.init(pwd.getBytes(), salt, PBE_ITERATION_COUNT);
            // PKCS#5 v2 derivation gives 192 bits of key (24 bytes, exactly what DESedeKeySpec
            // reads) and a 64-bit IV (one 8-byte DES block). The IV is derived, never stored, so
            // the password and the stored salt are enough to rebuild both.
            ParametersWithIV cpiv = (ParametersWithIV)generator.generateDerivedParameters(192, 64);

            // the DESede key
            KeyParameter key = (KeyParameter)cpiv.getParameters();
            byte[] keyMaster = key.getKey();
            
            DESedeKeySpec ks = new DESedeKeySpec(keyMaster);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede");
            SecretKey desEdeKey = skf.generateSecret(ks);
            ib = cpiv.getIV();
            IvParameterSpec ivParam = new IvParameterSpec(ib);
            EncodedCSK encodedCsk = new EncodedCSK(creationDate, csk);
            byte[] cskBytes = encodedCsk.getEncoded();            
            // PKCS5 padding always adds 1 to 8 bytes, so 8 spare bytes always fit the ciphertext:
            // a 40-byte encoding pads to 48, and a 48-byte one pads to 56.
            byte[] out = new byte[cskBytes.length + 8];

            CAMJCEBlockCipher cipher = new CAMJCEBlockCipher();
            cipher.engineSetMode("CBC");
            cipher.engineSetPadding("PKCS5Padding");
            cipher.engineInit(Cipher.ENCRYPT_MODE, desEdeKey, ivParam, random);
            // engineDoFinal returns the real ciphertext length; the copy below trims the unused
            // tail of the buffer.
            int outLen = cipher.engineDoFinal(cskBytes, 0, cskBytes.length, out, 0);
            byte[] encCsk = new byte[outLen];
            System.arraycopy(out, 0, encCsk, 0, outLen);


            // A record body is the salt followed by the ciphertext. For a 48-byte ciphertext that
            // is 24 + 48 = 72 bytes, which is 96 Base64 characters.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(salt);
            baos.write(encCsk);
            baos.close();

            byte[] b64data = CryptoWrapper.encodeBase64(baos.toByteArray());
            // Each record is the head line, the Base64 body on one line, a newline, then the tail
            // line. Several records are appended to the same stream.
            fos.write(CSK_HEAD);
            fos.write(b64data);
            fos.write("\n".getBytes());
            fos.write(CSK_TAIL);
        }
        catch (Exception e)
        {
            throw new CAMCryptoException(e,
                        MessageSet.getMessage(
                            "CAM_CRP_cpp_csk_store_save_error",
                            new String[]{config.getCSKLocationForCPP()}));
        }
    }

    /**
     This method creates an encryption key pair if there is no 
     encryption key stored.  If overideCurrentKeyPair is true, any
     existing encryption keypair is rolled over to the new one.
     */
    public static void createEncryptionKeyPair(boolean overideCurrentKeyPair)
        throws CAMCryptoException
    {

        Configuration config = Configuration.getInstance();
        //If we use thirdParty certs nothing should be done in this class
        if(config.getUsingThirdPartyCA())
        {
            // A forced renewal under a third-party CA throws. A plain create only obtains the
            // keystore and returns.
            if(overideCurrentKeyPair)
               throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_encryption_key_expired_using_third_party_ca"));
            else
            {
               ksMgr.getEncryptionKeystore();
                return;
            }
        }

            
        
        CAMKeyStore store = ksMgr.getEncryptionKeystore();
        CAMKeyStore caStore = ksMgr.getCAKeystore();
        try
        {
            // Lock order is this store, then the CA store; both are released in finally.
            store.lock();
            store.loadKeyStore();       
            caStore.lock();
            caStore.loadKeyStore();       

            // Without override, an existing private key is an error. With override, the old key is
            // rolled over below.
            if( (!overideCurrentKeyPair) && (store.getPrivateKey() != null) )
            {
                // encryption key pair exists
                throw new KeysAlreadyExistException(MessageSet.getMessage(
                        "CAM_CRP_enc_key_pair_already_created"));
            }

            KeyPairGenerator keyGen = 
                KeyPairGenerator.getInstance(config.getEncryptionKeyPairAlgorithm());

            keyGen.initialize(config.getEncryptionKeyPairSize());


            KeyPair encryptPair = keyGen.generateKeyPair();

            Certificate cert = null;
            Certificate caCert = null;

            // Non-CA servers ask the peers in priority order and stop at the first that issues a
            // cert. setLastUrlTried records each attempt, and urlWasValid records the peer that
            // answered.
            if (!config.getCAIsEnabledForThisServer())
            {
                // We request a certificate from all servers in priority order.
                // If there is an error with a peer
                // we remember the first error we ran into.  At the end, if we are unable to obtain
                // a certificate we throw an exception
                PriorityUrlList urls = config.getPeers();
                boolean bFoundTarget = false;
                Iterator thisUrl = urls.iterator();
                CaClient			caClient  = new CaClient();					// use the CA client to request and get a certificate
                CaClientException	firstError = null;
                while ( thisUrl.hasNext() )
                {
                    URL url = (URL)thisUrl.next();
                    config.setLastUrlTried(url);
                    try
                    {
                        caClient.requestCertificate(				// make the request
                            config.getServerDN(),
                            encryptPair.getPublic(),
                            encryptPair.getPrivate(),
                            url,
                            config.getCAPassword());
                    }
                    catch ( CaClientException ca )
                    {
                        if ( firstError == null )
                            firstError =								// only report the first error
                                new CaClientException( ca, MessageSet.getMessage("CAM_CRP_ca_connection_failed"));
                        continue;
                    }
                    urls.urlWasValid(url);
                    bFoundTarget = true;
                    break;
                }
                if (!bFoundTarget)
                {
                    throw firstError;
                }
                cert = caClient.getRequestedCert();							// extract the requested certificate from the CaClient
                caCert = caClient.getCaCert();
            } // if we are the CA, get a cert from our own CA

            else
            {
                // A CA server issues its own cert: a SHA1 PKCS#10 request signed by the new key,
                // then signed with the local CA key.
                byte[] pkcs10data = CryptoWrapper.createCertificateRequest(
                        config.getServerDN(),
                        encryptPair.getPublic(),
                        encryptPair.getPrivate(),
                        "SHA1");

                cert = CryptoWrapper.generateCertificate(
                    pkcs10data, KeyStoreReader.getCACertificate(), KeyStoreReader.getCAPrivateKey());

                caCert = KeyStoreReader.getCACertificate();
            }
            // The chain is leaf first, then the CA cert.
            Certificate[] certChain = new Certificate[2]; // copy cert & cacert
            certChain[0] = cert;
            certChain[1] = caCert;

            // An existing private key is rolled over, so data under the old key stays readable.
            // The flag is true for encryption keys.
            if (store.getPrivateKey() != null)
            {
                store.rolloverCert(certChain,encryptPair.getPrivate(),true);
            }
            else
            {
                store.setCert(certChain,encryptPair.getPrivate());
            }
            
            // The key store is saved before the CA cert is added as trusted, so a failure there
            // still leaves the new key pair saved.
            store.saveKeyStore();
            
            caStore.addTrustedCert(caCert);
            caStore.saveKeyStore();            
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new CAMCryptoException(e,
                MessageSet.getMessage("CAM_CRP_could_not_create_enc_key_pair"));
        }
        finally
        {
            store.unlock();
            caStore.unlock();
        }
    }

    /**
     This method creates a signing key pair if there is no signing
     key stored.  If overideCurrentKeyPair is true, any existing
     signing keypair is rolled over to the new one.
     */
    private static void createSigningKeyPair(boolean overideCurrentKeyPair)
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();

        //If we use thirdParty certs nothing should be done in this class
        if(config.getUsingThirdPartyCA())
        {
            if(overideCurrentKeyPair)
               throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_signing_key_expired_using_third_party_ca"));
            else
            {
               ksMgr.getSigningKeystore();
                return;
            }
        }
        
        
        CAMKeyStore store = ksMgr.getSigningKeystore();
        CAMKeyStore caStore = ksMgr.getCAKeystore();
        try
        {
            store.lock();
            store.loadKeyStore();       
            caStore.loadKeyStore();
            if (  (!overideCurrentKeyPair) && (store.getPrivateKey() != null) )
            {
                // signing key pair exists
                throw new KeysAlreadyExistException(MessageSet.getMessage(
                        "CAM_CRP_sign_key_pair_already_created"));
            }

            KeyPairGenerator keyGen = 
                KeyPairGenerator.getInstance(config.getSigningKeyPairAlgorithm());
            keyGen.initialize(config.getSigningKeyPairSize());

            KeyPair signingPair = keyGen.generateKeyPair();

            Certificate cert = null;
            Certificate caCert = null;

            
            
            if (!config.getCAIsEnabledForThisServer())
            {
                // We request a certificate from all servers in priority order.
                // If there is an error with a peer
                // we remember the first error we ran into.  At the end, if we are unable to obtain
                // a certificate we throw an exception
                PriorityUrlList urls = config.getPeers();
                boolean bFoundTarget = false;
                Iterator thisUrl = urls.iterator();
                CaClient			caClient  = new CaClient();					// use the CA client to request and get a certificate
                CaClientException	firstError = null;
                while ( thisUrl.hasNext() )
                {
                    URL url = (URL)thisUrl.next();
                    config.setLastUrlTried(url);
                    try
                    {
                        caClient.requestCertificate(				// make the request
                            config.getServerDN(),
                            signingPair.getPublic(),
                            signingPair.getPrivate(),
                            url,
                            config.getCAPassword());
                    }
                    catch ( CaClientException ca )
                    {
                        // Unlike the encryption path, the first error is kept unwrapped.
                        if ( firstError == null )
                            firstError = ca;			// only report the first error
                        continue;
                    }
                    urls.urlWasValid(url);
                    bFoundTarget = true;
                    break;
                }
                if (!bFoundTarget)
                {
                    throw firstError;
                }
                cert = caClient.getRequestedCert();							// extract the requested certificate from the CaClient
                caCert = caClient.getCaCert();
                // storeCACertificate takes the CA store lock while the signing store lock is held.
                storeCACertificate(caCert);
            } // if we are the CA, get a cert from our own CA

            else
            {
                byte[] pkcs10data = CryptoWrapper.createCertificateRequest(
                        config.getServerDN(),
                        signingPair.getPublic(),
                        signingPair.getPrivate(),
                        "SHA1");

                cert = CryptoWrapper.generateCertificate(
                    pkcs10data, KeyStoreReader.getCACertificate(), KeyStoreReader.getCAPrivateKey());

                caCert = KeyStoreReader.getCACertificate();
            }

           
            Certificate[] certChain = new Certificate[2]; // copy cert & cacert
            certChain[0] = cert;
            certChain[1] = caCert;

            if (store.getPrivateKey() != null)
            {
                // false for signing keys, as for the CA store.
                store.rolloverCert(certChain,signingPair.getPrivate(),false);
            }
            else
            {
                store.setCert(certChain,signingPair.getPrivate());
            }

            store.saveKeyStore();


            // If we are not the CA, and we are not using a third party CA for this server,
            // synchronize CA certificates with the CM if needed
            if (!config.getCAIsEnabledForThisServer() && config.getUsingOutOfTheBoxSetup() && !config.getUsingThirdPartyCA())
            {
                CaFreshnessHandler cafresh = CaFreshnessHandler.getInstance();
                if (cafresh.needSync())
                {
                    try
                    {
                        CaSyncHandler cash = CaSyncHandler.getInstance();
                        cash.synchronizeCaCerts();
                    }
                    catch (Exception e)
                    {
                     // Do nothing, as not sending our certs to the CM
                     // should only be an inconvenience, while not getting
                     // the new signing key will result in our not being able
                     // to receive any request.
                    }
                }
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new CAMCryptoException(e,
                MessageSet.getMessage("CAM_CRP_could_not_create_sign_key_pair"));
        }
        finally
        {
            store.unlock();
            caStore.unlock();
        }
    }
    
    
    /**
     This method creates a new ca key pair if there is no ca
     key stored.
     @param overideCurrentKeyPair if true, any existing ca keypair is
     rolled over to the new one.
     */
    private static void createCAKeyPair(boolean overideCurrentKeyPair)
        throws CAMCryptoException
    {
        // this method should only be used if we are the CA.
        Configuration config = Configuration.getInstance();
        CAMKeyStore store = ksMgr.getCAKeystore();
        X509Certificate caCert = null;
        try
        {
            store.lock();
            store.loadKeyStore();
            
            if (  (!overideCurrentKeyPair) && (store.getPrivateKey() != null) )
            {
                // ca key pair exists
                throw new KeysAlreadyExistException(MessageSet.getMessage("CAM_CRP_ca_key_pair_already_created"));
            }

            KeyPairGenerator keyGen = KeyPairGenerator.getInstance(config.getCAKeyPairAlgorithm());
            keyGen.initialize(config.getCAKeyPairSize());

            KeyPair caPair = keyGen.generateKeyPair();


            // The CA chain holds just this self-signed cert, built from the reversed subject DN.
            caCert = CryptoWrapper.createSelfSignedCertificate(caPair, CAMCryptoUtilities.reverseDN(config.getCASubjectDN()), null, -1L);

            Certificate[] certChain = new Certificate[1]; 
            certChain[0] = caCert;

            
            if (store.getPrivateKey() != null)
            {
                store.rolloverCert(certChain,caPair.getPrivate(),false);
            }
            else
            {
                store.setCert(certChain,caPair.getPrivate());
            }
            store.saveKeyStore();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new CAMCryptoException(e,
                MessageSet.getMessage("CAM_CRP_could_not_create_sign_key_pair"));
        }
        finally
        {
            store.unlock();
        }

        // Now add cert to the cs.  This is done outside the lock
        // because it may involve a remote call.
        if (caCert != null)
        {
            CaSyncHandler cash = CaSyncHandler.getInstance();
            cash.addCertToCS(caCert);
        }
    }

    /**
     * Creates a signing key pair in the PKCS12-DEF keystore at ksLoc, installs a self-signed cert
     * for it, and returns a PEM CSR for the same key. The store is saved before the CSR is built,
     * so the private key matching the returned request is already stored.
     */
    public static String createNewSigningKeyPairAndGenerateCSR(
        String dn,
        String ksLoc,
        String password,
        String algorithm)
        throws CAMCryptoException
    {
        CAMKeyStore store = null;
        try
        {
            store = new CAMKeyStore(
                    ksLoc,
                    password,
                    "signing",
                    "PKCS12-DEF",
                    "CAMCryptoBC");

            store.lock();
            store.loadKeyStore();

            KeyPairGenerator keyGen =
                KeyPairGenerator.getInstance(algorithm);
            // The key length comes from JNISystemProperties, not from config.
            keyGen.initialize(JNISystemProperties.getKeyLength());
            KeyPair signingPair = keyGen.generateKeyPair();

            // Self-signed with SHA1 and 30L, so the new key has a chain in the store before any
            // CA-signed cert exists.
            X509Certificate selfSignedCert =
                CryptoWrapper.createSelfSignedCertificate(
                    signingPair,
                    CAMCryptoUtilities.reverseDN(dn),
                    "SHA1",
                    30L);

            Certificate[] certChain = new Certificate[1];
            certChain[0] = selfSignedCert;

            boolean weShouldRollover = true;
            X509Certificate oldCert = (X509Certificate)store.getCertificate();
            // A self-signed old cert (issuer equals subject), such as the one this method
            // installs, is replaced, not rolled over. Only a CA-issued old cert causes a rollover.
            if (oldCert == null || oldCert.getIssuerDN().equals(oldCert.getSubjectDN()))
            {
                // there was no old cert, so just set it
                weShouldRollover = false;
            }

            if (weShouldRollover)
            {
                // there was an old cert, so
                // rollover any remaining private keys so that
                // data signed under those keys can still be accessed.

                store.rolloverCert(certChain, signingPair.getPrivate(), false);
            }
            else
            {
                store.setCert(certChain, signingPair.getPrivate());
            }

            store.saveKeyStore();

            byte[] pkcs10data =
                  CryptoWrapper.createCertificateRequest(
                      dn,
                      signingPair.getPublic(),
                      signingPair.getPrivate(),
                      "SHA1");


            // PEM with the label NEW CERTIFICATE REQUEST.
            byte[] pemCSR = PemGenerator.encode(pkcs10data, "NEW CERTIFICATE REQUEST");

            return new String(pemCSR);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new CAMCryptoException(e,
                MessageSet.getMessage("CAM_CRP_could_not_create_sign_key_pair"));
        }
        finally
        {
            store.unlock();
        }
    }

    /**
     * Same as the signing variant, but for the "encryption" entry.
     */
    public static String createNewEncryptionKeyPairAndGenerateCSR(
        String dn,
        String ksLoc,
        String password,
        String algorithm)
        throws CAMCryptoException
    {
        CAMKeyStore store = null;
        try
        {
            store = new CAMKeyStore(
                    ksLoc,
                    password,
                    "encryption",
                    "PKCS12-DEF",
                    "CAMCryptoBC");
            store.lock();
            store.loadKeyStore();

            KeyPairGenerator keyGen =
                KeyPairGenerator.getInstance(algorithm);
            keyGen.initialize(JNISystemProperties.getKeyLength());
            KeyPair encryptionPair = keyGen.generateKeyPair();

            X509Certificate selfSignedCert =
                CryptoWrapper.createSelfSignedCertificate(
                    encryptionPair,
                    CAMCryptoUtilities.reverseDN(dn),
                    "SHA1",
                    30L);

            Certificate[] certChain = new Certificate[1];
            certChain[0] = selfSignedCert;
            boolean weShouldRollover = true;
            X509Certificate oldCert =
                (X509Certificate)store.getCertificate();

            if (oldCert == null
                || oldCert.getIssuerDN().equals(oldCert.getSubjectDN()))
            {
                // there was no old cert, so just set it
                weShouldRollover = false;
            }
            // Rollover passes true for encryption keys.
            if (weShouldRollover)
            {
                // there was an old cert, so
                // rollover any remaining private keys so that
                // data encrypted under those keys can still be accessed.

                store.rolloverCert(certChain, encryptionPair.getPrivate(), true);
            }
            else
            {
                store.setCert(certChain, encryptionPair.getPrivate());
            }

            store.saveKeyStore();

            byte[] pkcs10data =
                  CryptoWrapper.createCertificateRequest(
                      dn,
                      encryptionPair.getPublic(),
                      encryptionPair.getPrivate(),
                      "SHA1");

            byte[] pemCSR =
                PemGenerator.encode(pkcs10data, "NEW CERTIFICATE REQUEST");

            return new String(pemCSR);

        }
        catch (NoSuchAlgorithmException e)
        {
            throw new CAMCryptoException(e,
                MessageSet.getMessage("CAM_CRP_could_not_create_sign_key_pair"));
        }
        finally
        {
            store.unlock();
        }
    }

    /**
     * Replaces the signing entry's chain with the third-party cert ordered by _orderCertChain. Any
     * failure, including a chain that can't be built, is reported as
     * could_not_store_third_party_sign_cert.
     */
    public static void storeThirdPartySigningCert(
        Certificate thirdPartySigningCert,
        Certificate[] externalCaCertChain,
        String ksLoc,
        String password)
        throws CAMCryptoException
    {
         CAMKeyStore store = null;
        try
        {
            store = new CAMKeyStore(
                    ksLoc,
                    password,
                    "signing",
                    "PKCS12-DEF",
                    "CAMCryptoBC");

            store.lock();
            store.loadKeyStore();
            
            // The Third party cert is not just the end cert, so certchain needs to be
            // ordered and rebuilt
            store.setThirdPartyCert(_orderCertChain(thirdPartySigningCert, externalCaCertChain));
            

            store.saveKeyStore();
        }

        catch (Exception e)
        {
            throw new CAMCryptoException(e,
                MessageSet.getMessage("CAM_CRP_could_not_store_third_party_sign_cert"));

        }
        finally
        {
            store.unlock();
        }

    }
    public static void storeThirdPartyEncryptionCert(
        Certificate thirdPartyEncryptionCert,
        Certificate[] externalCaCertChain,
        String ksLoc,
        String password)
        throws CAMCryptoException
    {
         CAMKeyStore store = null;
        try
        {
            store = new CAMKeyStore(
                    ksLoc,
                    password,
                    "encryption",
                    "PKCS12-DEF",
                    "CAMCryptoBC");
            store.lock();
            store.loadKeyStore();
            
            // The Third party cert is not just the end cert, so certchain needs to be
            // ordered and rebuilt
            store.setThirdPartyCert(_orderCertChain(thirdPartyEncryptionCert, externalCaCertChain));
            
            store.saveKeyStore();
        }

        catch (Exception e)
        {
            throw new CAMCryptoException(e,
                MessageSet.getMessage("CAM_CRP_could_not_store_third_party_enc_cert"));

        }
        finally
        {
            store.unlock();
        }
    }
    
    /**
     * Lock, load, set and save on the shared CA store.
     */
    public static void storeCACertificate(Certificate caCert)
        throws CAMCryptoException
    {
        Configuration.getInstance();
        CAMKeyStore store = ksMgr.getCAKeystore();
        try
        {
            store.lock();
            store.loadKeyStore();
            store.setCaCert(caCert);
            store.saveKeyStore();
        }
        finally
        {
            store.unlock();
        }
    }
    
    /**
     * Adds every cert as trusted in one load and save; an empty array just rewrites the store.
     */
    public static void storeThirdPartyCaCert(Certificate[] thirdPartyCaCerts,
                                            String ksLoc,
                                            String password)
        throws CAMCryptoException
    {
        CAMKeyStore store = null;
        try
        {    
            store = new CAMKeyStore(
                    ksLoc,
                    password,
                    "ca",
                    "PKCS12-DEF",
                    "CAMCryptoBC");
            
            
            store.lock();
            store.loadKeyStore();
            
            for(int i=0; i<thirdPartyCaCerts.length; i++)
            {
                store.addTrustedCert(thirdPartyCaCerts[i]);
            }

            store.saveKeyStore();
        }
        finally
        {
            store.unlock();
        }
        
    }
    
    /**
     This method takes a certificate and a certificate chain and use CertPathBuilder to
     reorder and build the correct certificate chain
     */
     
    private static Certificate[] _orderCertChain( Certificate thirdPartyCert, Certificate[] externalCaCertChain)
        throws Exception
    {
        // Any exception throw from this function is handled by the method calling
        // this function
        // Build the cert list that is given to the certpathbuilder
        List certlist = new ArrayList();
        // Every cert is re-parsed through the CAMCryptoBC factory, so the builder and the store
        // only see certificates from that provider.
        CertificateFactory cf= CertificateFactory.getInstance("X.509", "CAMCryptoBC");
        
        thirdPartyCert.getEncoded();
        ByteArrayInputStream certBais = new ByteArrayInputStream(thirdPartyCert.getEncoded());
        X509Certificate bcThirdPartyCert = (X509Certificate) cf.generateCertificate(certBais);
        certlist.add(bcThirdPartyCert);
        
        
        
        Set trustAnchors = new HashSet();
        
        X509Certificate bcCert;
        X509Certificate rootCert = null;
        
        for(int c=0; c<externalCaCertChain.length; c++)
        {
            byte[] encoded =   externalCaCertChain[c].getEncoded();  
            ByteArrayInputStream bais = new ByteArrayInputStream(encoded);
             bcCert = (X509Certificate) cf.generateCertificate(bais);
            // Self-signed certs (issuer equals subject) become trust anchors and are kept out of
            // the cert store. The last one seen is the root appended to the chain.
            if (bcCert.getIssuerDN().equals(bcCert.getSubjectDN()))
            {
                
                TrustAnchor ta = new TrustAnchor(bcCert, null);
                trustAnchors.add(ta);
                rootCert = bcCert;
            }
            else
            {
                // Add this certificate to the cert list that we are going to send to the certpathbuilder
                certlist.add(bcCert);
            }
        }
        
        // At least one self-signed cert must be in the supplied chain, or no path can end at an
        // anchor.
        if(trustAnchors.isEmpty())
        {
            throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_ca_cert_chain_missing_root_cert"));
        }

        CollectionCertStoreParameters ccsp = new CollectionCertStoreParameters(certlist);

        Provider provider = Security.getProvider("CAMCryptoBC");
        
        CertStore certstore = CertStore.getInstance("Collection", ccsp, provider);

        
        X509CertSelector targetConstraints = new X509CertSelector();
        byte[] subject = bcThirdPartyCert.getSubjectX500Principal().getEncoded();
        // The path is built towards the cert whose subject matches the third-party cert.
        targetConstraints.setSubject(subject);
        PKIXBuilderParameters params = new PKIXBuilderParameters(trustAnchors, targetConstraints);
        params.addCertStore(certstore);
        // no point to do crl stuff here
        params.setRevocationEnabled(false);
        CertPathBuilder cpb = CertPathBuilder.getInstance("PKIX", "CAMCryptoBC");
        PKIXCertPathBuilderResult result;
        try
        {
            result = (PKIXCertPathBuilderResult)cpb.build(params);
        }
        catch (CertPathBuilderException cpbe)
        {
            throw new CAMCryptoException(cpbe, MessageSet.getMessage("CAM_CRP_could_not_build_cert_chain"));
        }
        CertPath certPath = result.getCertPath();
        List builtlist = certPath.getCertificates();
        // Now create the final Certificate array from the built list
        // (which starts with the end user certificate) and
        // add the root certificate at the end
        Certificate[] chain;
        // The built path leaves out the trust anchor, hence the extra slot. Example: leaf,
        // intermediate and root give a path of 2 and a chain of 3, with the root at index 2.
        chain = new Certificate[builtlist.size()+1];
        // Because the array is longer than the list, toArray sets the slot after the last element
        // to null. That slot is then overwritten with the root.
        builtlist.toArray(chain);
        // Add the root certificate to the certificate chain
        chain[chain.length-1] = rootCert;
        

        
        return chain;
    }


    /**
     * Fetches a CSK from the peers and stores it. A null digest asks for the current key, which
     * replaces the local one. A non-null digest asks for an older key, which is stored under its
     * digest alias. The v1 loop runs first, and the v2 loop runs only while no peer has answered.
     */
    public static SecretKey requestAndStoreRemoteCSK(byte[] digest)
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();
        // In out-of-the-box setup, CA certs are synchronised before the request is sent.
        if ( (config.getUsingOutOfTheBoxSetup()) && (!config.getUsingThirdPartyCA()) )
        {
            CaSyncHandler cash = CaSyncHandler.getInstance();
            cash.synchronizeCaCerts();
        }
        // We request the CSK from all servers in priority order.
        // If there is an error with a peer
        // we remember the first error we ran into.  At the end, if we are unable to obtain
        // the CSK we throw an exception
        byte[] response = null;


        try
        {
            PriorityUrlList urls = config.getPeers();
            Iterator thisUrl = urls.iterator();
            boolean bFoundTarget = false;
            CAMCryptoException firstError = null;
            SecretKey csk = null;
            Certificate encCert = KeyStoreReader.getEncryptionCertificate();
            PrivateKey encPrivateKey = KeyStoreReader.getEncryptionPrivateKey();
            
            
            String strXMLRequest;
            PostMethod    post;
                       
            String v1XMLRequest;
            
            // These are the raw address bytes: 4 for IPv4, 16 for IPv6.
            byte[] hostIP = InetAddress.getLocalHost().getAddress();
            byte[] rawEncCert = encCert.getEncoded();
            byte[] locale = CAMCryptoUtilities.findLocale().getBytes();
            
            
            // try v1 request
            v1XMLRequest = createV1Request(hostIP, rawEncCert, digest);
            
            while ( !bFoundTarget && thisUrl.hasNext() )
            {
                try
                {
                    URL url = (URL)thisUrl.next();
                    post = new PostMethod();
                    post.setRequestBody(v1XMLRequest);
                    post.setPath(url.getFile());
                    post.setRequestHeader("Content-type", "text/xml");
                    post.setRequestHeader("SOAPAction","\"http://developer.norbevia.com/schemas/bibus/3#contentManagerService\"");
                    HttpClient hc = HttpClientInitializer.getInstance().createHttpClient(url);
                    // Each peer gets 30-second connect and read timeouts (30*1000 ms).
                    hc.setConnectionTimeout(30*1000);
                    hc.setTimeout(30*1000);
                    int resultCode = 0;

                    try
                    {
                        resultCode = hc.executeMethod(post);
                        response = post.getResponseBody();
                        post.releaseConnection();
                    }
                    catch (Exception e)
                    {
                        // We remember only the first failure
                        if ( firstError == null )
                            firstError = new CAMCryptoException(e, MessageSet.getMessage(
                                "CAM_CRP_req_csk_http_error", new String[] { url.toString() }));
                        continue;
                    }
                    // Only a 2xx status is parsed. Any other status is remembered as the first
                    // error if there is none yet, and the next peer is tried.
                    if ( (resultCode >= 200) &&
                        (resultCode <= 299) )
                    {
                        Document doc = parseResponse(new String(response));
                        // local-name() matches the elements whatever namespace prefixes the peer
                        // uses. Exactly one value node must come back; none or several is a parse
                        // error.
                        List nodeList = doc.selectNodes("/*[local-name()='Envelope']/*[local-name()='Body']/*[local-name()='queryResponse']/*[local-name()='queryResult']/*[local-name()='item']/*[local-name()='commonSymmetricKey']/*[local-name()='value']");
                        Iterator it = nodeList.iterator();
                        if (!it.hasNext())
                        {
                            throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_remote_csk_req_parse_error"));
                        }
                        else
                        {
                            Node node = (Node) it.next();
                            if (it.hasNext())
                            {
                                throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_remote_csk_req_parse_error"));
                            }
                            String b64CSK = node.getText();
                            byte[] rawEncryptedCSK = CryptoWrapper.decodeBase64(b64CSK.getBytes());
                            // The value is Base64 of Base64, so it is decoded twice. The v1 reply
                            // has no version or type prefix: after decoding it is the
                            // RSA-encrypted EncodedCSK.
                            rawEncryptedCSK = CryptoWrapper.decodeBase64(rawEncryptedCSK);
                            // decrypt the CSK
                            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");

                            // Decrypts with this server's encryption private key, the one matching
                            // the cert sent in the request.
                            c.init(Cipher.DECRYPT_MODE, encPrivateKey);
                            try
                            {
                                EncodedCSK ecsk = new EncodedCSK(c.doFinal(rawEncryptedCSK));
                                csk = ecsk.getKey();
                            }
                                
                            catch (DataLengthException e)
                            {
                                throw new CAMCryptoException(e,MessageSet.getMessage("CAM_CRP_req_csk_cm_failure"));
                            }
                                 
   
                            // store the key
                            if (digest != null)
                            {
                                 storeOldCSK(csk); // an older key was requested, store it under its digest
                            }
                            else
                            {
                                storeLatestCSK(csk);
                            }
                            // mark this server as valid
                            urls.urlWasValid(url);
                            bFoundTarget = true;
                            // A v1 success returns at once, so the v2 loop and the final check are
                            // skipped.
                            return csk;
                        }
                    }
                    else
                    {
                        // We remember only the first failure
                        if ( firstError == null )
                            firstError = new CAMCryptoException(MessageSet.getMessage(
                                    "CAM_CRP_req_http_ret_code_error", new String[] { String.valueOf(resultCode) } ));
                        continue;
                    }
                }
                catch ( Exception e )
                {
                    // We remember only the first failure
                    if ( firstError == null )
                        firstError = new CAMCryptoException(e, MessageSet.getMessage(
                            "CAM_CRP_req_csk_http_error", new String[] { config.getPeer().toString() }));
                }
            }
            
            // try v2
            thisUrl = urls.iterator();
            strXMLRequest = createRequest(locale, hostIP, rawEncCert, digest);
            while ( !bFoundTarget && thisUrl.hasNext() )
            {

                try
                {
                    URL url = (URL)thisUrl.next();
                    post = new PostMethod();
                    post.setRequestBody(strXMLRequest);
                    post.setPath(url.getFile());
                    post.setRequestHeader("Content-type", "text/xml");
                    post.setRequestHeader("SOAPAction","\"http://developer.norbevia.com/schemas/bibus/3#contentManagerService\"");
                    HttpClient hc = HttpClientInitializer.getInstance().createHttpClient(url);
                    hc.setConnectionTimeout(30*1000);
                    hc.setTimeout(30*1000);
                    int resultCode = 0;

                    try
                    {
                        resultCode = hc.executeMethod(post);
                        response = post.getResponseBody();
                        post.releaseConnection();
                    }
                    catch (Exception e)
                    {
                        // We remember only the first failure
                        if ( firstError == null )
                            firstError = new CAMCryptoException(e, MessageSet.getMessage(
                                "CAM_CRP_req_csk_http_error", new String[] { url.toString() }));
                        continue;
                    }
                    if ( (resultCode >= 200) &&
                        (resultCode <= 299) )
                    {
                        Document doc = parseResponse(new String(response));
                        List nodeList = doc.selectNodes("/*[local-name()='Envelope']/*[local-name()='Body']/*[local-name()='queryResponse']/*[local-name()='queryResult']/*[local-name()='item']/*[local-name()='commonSymmetricKey']/*[local-name()='value']");
                        Iterator it = nodeList.iterator();
                        if (!it.hasNext())
                        {
                            throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_remote_csk_req_parse_error"));
                        }
                        else
                        {
                            Node node = (Node) it.next();
                            if (it.hasNext())
                            {
                                throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_remote_csk_req_parse_error"));
                            }
                            String b64CSK = node.getText();
                            // decode the base64, then decode the base64, which must be done twice
                            byte[] rawResponse = CryptoWrapper.decodeBase64(b64CSK.getBytes());
                            rawResponse = CryptoWrapper.decodeBase64(rawResponse);
                            // first two bytes are the version and the response type
                            byte reqVersion = rawResponse[0];
                            byte respType = rawResponse[1];
 
                            // The payload is everything after the two header bytes. A reply
                            // shorter than 2 bytes fails with an index exception and is recorded
                            // like any other peer failure.
                            byte[] rawEncryptedCSK = new byte[rawResponse.length - 2];
                            System.arraycopy(rawResponse, 2, rawEncryptedCSK, 0, rawResponse.length - 2);
                            
                            if ( reqVersion != 2 )
                            {
                                throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_csk_invalid_msg_version"));
                            }
                            // For type 0x09 the payload is passed to throwPeerException before any
                            // decryption is tried.
                            if ( respType == 0x09 )
                            {
                                CAMCryptoUtilities.throwPeerException(rawEncryptedCSK);
                            }
                            // decrypt the CSK
                            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                            c.init(Cipher.DECRYPT_MODE, encPrivateKey);
                            
                            try
                            {
                                EncodedCSK ecsk = new EncodedCSK(c.doFinal(rawEncryptedCSK));
                                csk = ecsk.getKey();
                            }
                                
                            catch (DataLengthException e)
                            {
                                throw new CAMCryptoException(e,MessageSet.getMessage("CAM_CRP_req_csk_cm_failure"));
                            }

                            if (digest != null)
                            {
                                storeOldCSK(csk); // an older key was requested, store it under its digest
                            }
                            else
                            {
                                storeLatestCSK(csk);
                            }
                            // mark this server as valid
                            urls.urlWasValid(url);
                            bFoundTarget = true;
                            break;
                        }
                    }
                    else
                    {
                        // We remember only the first failure
                        if ( firstError == null )
                            firstError = new CAMCryptoException(MessageSet.getMessage(
                                    "CAM_CRP_req_http_ret_code_error", new String[] { String.valueOf(resultCode) } ));
                        continue;
                    }
                }
                catch ( Exception e )
                {
                    // We remember only the first failure
                    if ( firstError == null )
                        firstError = new CAMCryptoException(e, MessageSet.getMessage(
                            "CAM_CRP_req_csk_http_error", new String[] { config.getPeer().toString() }));
                }
            }
            if (!bFoundTarget)
            {
                throw firstError;
            }
    
            return csk;
        }
        catch ( CAMCryptoException cce )
        {
            // Exceptions already carrying a CSK message pass through unchanged; anything else is
            // wrapped with the configured peer.
            throw cce;
        }
        catch( Exception e )
        {
            throw new CAMCryptoException(e, MessageSet.getMessage(
                    "CAM_CRP_req_csk_http_error", new String[] { config.getPeer().toString() }));
        }



    }


    /**
     * Parses a peer response without resolving external entities or loading an external DTD.
     */
    public static Document parseResponse(String response)
        throws Exception
    {
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader.read(new StringReader(response));
    }


    /**
     * Builds the v1 CSK request: a flag byte, then a PKCS#7 blob signed with the signing key over
     * the IP length, the IP, an optional digest length and digest, and the encryption cert. It is
     * Base64-encoded and wrapped in the SOAP envelope.
     */
    private static String createV1Request(byte[] hostIP, byte[] rawEncCert, byte[] digest)
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();
        PrivateKey signPrivateKey = KeyStoreReader.getSigningPrivateKey();
        Certificate[] signCertChain = KeyStoreReader.getSigningCertificateChain();
        X509Certificate[] x509SignCertChain = new X509Certificate[signCertChain.length];
        // The arraycopy into X509Certificate[] throws ArrayStoreException if any chain entry isn't
        // an X.509 certificate.
        System.arraycopy(signCertChain, 0, x509SignCertChain, 0, signCertChain.length);
        signCertChain = null;
        byte []contentData;
        int sFlag;
        // create the data to be signed.  The data is composed of the IP address of
        // the originating client, an optional digest and the client's encryption certificate.
        // A flag byte is put in front of the signed data to tell which form
        // of the request this is.
        if ( digest == null )
        {
            // value: PKCS1_WITH_IPADDR
            // contentData
            //  + IPlength (hostIP)
            //  + IPaddr
            //  + cert
            contentData = new byte[1 + hostIP.length + rawEncCert.length];
            // The IP and digest lengths each take one byte, so each must be under 256 to be read
            // back.
            contentData[0] = (byte)hostIP.length;
            System.arraycopy(hostIP, 0, contentData, 1, hostIP.length);
            System.arraycopy(rawEncCert, 0, contentData, hostIP.length + 1, rawEncCert.length);
            sFlag = (int)PKCS1_WITH_IPADDR;
        }
        else
        {
            // value: PKCS1_WITH_IPADDR_DIGEST
            // contentData
            //  + IPlength (hostIP)
            //  + IPaddr
            // digestLength
            //  + digest
            //  + cert
            contentData = new byte[1 + hostIP.length + 1 + digest.length + rawEncCert.length];
            contentData[0] = (byte)hostIP.length;
            System.arraycopy(hostIP, 0, contentData, 1, hostIP.length);
            // Example with IPv4 and a 20-byte digest: [4][4 IP bytes][20][20 digest bytes][cert],
            // with the cert starting at offset 26.
            contentData[hostIP.length + 1] = (byte)digest.length;
            System.arraycopy(digest, 0, contentData, hostIP.length + 1 + 1, digest.length);
            System.arraycopy(rawEncCert, 0, contentData, hostIP.length + digest.length + 1 + 1, rawEncCert.length);
            sFlag = (int)PKCS1_WITH_IPADDR_DIGEST;
        }

        byte[] signedContentData = PKCS7SignedData.sign(
                contentData,
                signPrivateKey,
                x509SignCertChain,
                config.getDigestAlgorithmForSigning(signPrivateKey.getAlgorithm()));

        // The flag byte sits in front of the PKCS#7 blob, outside the signed content, so the
        // receiver can read it before parsing the signature.
        byte[] signedRequest = new byte[1 + signedContentData.length];
        signedRequest[0] = (byte)sFlag;
        System.arraycopy(signedContentData, 0, signedRequest, 1, signedContentData.length);
        // The complete PKCS#7 package is now encoded using Base64 encoding
        // so that it will be more managable in the XML that we send over HTTP.

        String b64CSKReqBytes = new String(CryptoWrapper.encodeBase64(signedRequest));

        // We can now create the XML message
        String strXMLRequest = new StringBuffer(CSK_REQ_HEAD)
            .append(b64CSKReqBytes)
            .append(CSK_REQ_TAIL)
            .toString();

        return strXMLRequest;
        
    }
    
    
    /**
     * Builds the v2 request. EncodedCSKRequest carries the locale, IP, cert and optional digest.
     * Unlike v1, no flag byte precedes the signed blob.
     */
    private static String createRequest(byte[] locale, byte[] hostIP, byte[] rawEncCert, byte[] digest)
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();
        PrivateKey signPrivateKey = KeyStoreReader.getSigningPrivateKey();
        Certificate[] signCertChain = KeyStoreReader.getSigningCertificateChain();
        X509Certificate[] x509SignCertChain = new X509Certificate[signCertChain.length];
        System.arraycopy(signCertChain, 0, x509SignCertChain, 0, signCertChain.length);
        signCertChain = null;
                  
        EncodedCSKRequest encodedCSKRequest = new EncodedCSKRequest(locale, hostIP, rawEncCert, digest);
                  byte[] contentData =
                            encodedCSKRequest.genCSKRequest();
        // sign the encoded request with the signing key and certificate chain
        byte[] signedContentData = PKCS7SignedData.sign(
                contentData,
                signPrivateKey,
                x509SignCertChain,
                config.getDigestAlgorithmForSigning(signPrivateKey.getAlgorithm()));


        // The complete PKCS#7 package is now encoded using Base64 encoding
        // so that it will be more managable in the XML that we send over HTTP.

        String b64CSKReqBytes = new String(CryptoWrapper.encodeBase64(signedContentData));

        // We can now create the XML message
        String strXMLRequest = new StringBuffer(CSK_REQ_HEAD)
            .append(b64CSKReqBytes)
            .append(CSK_REQ_TAIL)
            .toString();

        return strXMLRequest;
    }    
    
    
    /**
     * Both the profile (epf) and the ini must be readable before anything is built. With server
     * login no password is passed, and createEntrustKST uses the ual file beside the profile.
     */
    public static void createEntrustSigningKeystore()
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();

        String epf = config.getEntrustIdentityLocation();
        File fdEpf = new File(epf);
        if (!fdEpf.canRead())
        {
            throw new CAMCryptoException(
                MessageSet.getMessage("CAM_CRP_read_keystore_error",
                    new String[] {epf}));
        }

        String ini = config.getEntrustINILocation();
        File fdIni = new File(ini);
        if (!fdIni.canRead())
        {
            throw new CAMCryptoException(
                MessageSet.getMessage("CAM_CRP_read_keystore_error",
                    new String[] {ini}));
        }

        boolean bUseServerLogin = config.useEntrustServerLogin();
        String ksFile = config.getSigningKeyPairLocation();

        SecureStringBuffer pwd = null;
        if (!bUseServerLogin)
        {
            pwd = new SecureStringBuffer(config.getEntrustIdentityPassword());
        }

        KeyStoreWriter.createEntrustKST(ksFile, pwd, bUseServerLogin);
    }

    public static void createEntrustEncryptionKeystore()
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();

        String epf = config.getEntrustIdentityLocation();
        File fdEpf = new File(epf);
        if (!fdEpf.canRead())
        {
            throw new CAMCryptoException(
                MessageSet.getMessage("CAM_CRP_read_keystore_error",
                    new String[] {epf}));
        }

        String ini = config.getEntrustINILocation();
        File fdIni = new File(ini);
        if (!fdIni.canRead())
        {
            throw new CAMCryptoException(
                MessageSet.getMessage("CAM_CRP_read_keystore_error",
                    new String[] {ini}));
        }

        boolean bUseServerLogin = config.useEntrustServerLogin();
        String ksFile = config.getEncryptionKeyPairLocation();

        SecureStringBuffer pwd = null;
        if (!bUseServerLogin)
        {
            pwd = new SecureStringBuffer(config.getEntrustIdentityPassword());
        }

        KeyStoreWriter.createEntrustKST(ksFile, pwd, bUseServerLogin);
    }






    ////////////////////////////////////////////////////////////////////////////////////////
    // private static void createEntrustKST( ).
    ////////////////////////////////////////////////////////////////////////////////////////
    private static void createEntrustKST(
        String ksFile, SecureStringBuffer pwd, boolean useEntrustServerLogin
    ) throws CAMCryptoException
    {
        // Loads the keystore at ksFile. If it can't be read or loaded, the file is deleted and
        // rebuilt from the epf and ini, then loaded again to prove it works.
        Configuration config = Configuration.getInstance();

        String epf = config.getEntrustIdentityLocation();
        String ini = config.getEntrustINILocation();

        // create dir containing keystore
        String ksDir = (new File(ksFile)).getParent();
        File fdDir = new File(ksDir);
        fdDir.mkdir();  // don't care if fails
        
        // first check the keystore on disk
        File fdKst = new File(ksFile);
        FileInputStream   kis = null;
        KeyStore	   keyStore =  null;

        //  try to load the keystore in the keystore file
        try
        {
            keyStore = KeyStore.getInstance("Entrust");
            
            if  ( fdKst.canRead() )
            {
                kis = new FileInputStream( ksFile );
                try
                {
                    if ( useEntrustServerLogin )
                        keyStore.load(kis, null);
                    else
                     
                        keyStore.load(kis,pwd.getStringBuffer().toString().toCharArray());
                    return;		// we successfully loaded from disk
                }
                catch( Exception e)
                {
                    if ( kis != null)
                        kis.close();
                    // A file that fails to load is deleted, so it is rebuilt below.
                    fdKst.delete();
                }
            }                
        }
        catch( Exception e)
        {
            throw new CAMCryptoException(e, MessageSet.getMessage(
                "CAM_CRP_read_keystore_error", new String[] { ksFile }));
        }

        
        // we were unable to load from the disk, so we need to construct the keystore
        try
        {
            // Opening the stream creates or truncates ksFile now, so a later failure leaves a file
            // that the next call fails to load, deletes and rebuilds.
            FileOutputStream kos = new FileOutputStream(ksFile);
            KSIniFileCreator ksIniFileCreator =new KSIniFileCreator(epf);

            IniFile properties = new IniFile(ini);
           
            String ldapAddress;
            int    ldapPort;
            String authorityAddress;
            int    authorityPort;

            // Deal with ldap portion of ini file
            String ldapString  = properties.getString("Entrust Settings", "Server", null);

            // Server and Authority are host+port, split at the first '+': "host+389" gives host
            // and 389. A value without '+', or a missing key, throws and is reported as a save
            // error.
            int sp = ldapString.indexOf("+");
            ldapAddress = ldapString.substring(0,sp);
            ldapPort    = Integer.parseInt(ldapString.substring(sp+1, ldapString.length()));
                
            ksIniFileCreator.setLdap(ldapAddress,ldapPort);

            // Deal with authority portion of ini file
            String authorityString  = properties.getString("Entrust Settings", "Authority", null);

            sp = authorityString.indexOf("+");
            authorityAddress = authorityString.substring(0,sp);
            authorityPort    = Integer.parseInt(authorityString.substring(sp+1, authorityString.length()));
                
            ksIniFileCreator.setAuthority(authorityAddress,authorityPort);
        
            if ( useEntrustServerLogin )
            {
                // The ual file sits beside the profile with the extension swapped: "id.epf"
                // becomes "id.ual".
                int dot = epf.lastIndexOf('.');
                String ual = epf.substring(0, dot).concat(".ual");
                File fdual = new File(ual);
                // read ual file
                if ( !fdual.canRead() )
                    throw new CAMCryptoException(
                        MessageSet.getMessage("CAM_CRP_read_entrust_ual_error", new String[] { ual }));
                ksIniFileCreator.store(kos,ual);
            }
            else
            {        
                ksIniFileCreator.store(kos,pwd);                         
            }
            
            kos.close();        
        } 
        catch  (Exception e)
        {
            throw new CAMCryptoException(e,
                MessageSet.getMessage("CAM_CRP_save_keystore_error",
                                      new String[] { ksFile }));
            
        }
        

        try
        {
            //  load the keystore from the keystore file
            kis = new FileInputStream( ksFile );
            if ( useEntrustServerLogin )
                keyStore.load(kis, null);
            else
                keyStore.load(kis,pwd.getStringBuffer().toString().toCharArray());
            
        }
        
        catch (Exception e)
        {
            throw new CAMCryptoException(e, MessageSet.getMessage( "CAM_CRP_couldnt_load_entrust_keystore")) ;
        }               
    }
    
        
    
    /**
     * Two-way merge of the local CSK keystore with the CM store. The current alias is reconciled
     * first, then every other alias missing on one side is copied from the other.
     */
    public static void syncCSKKeystoreWithCM()
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();

        try
        {
            // Holding csklock keeps other users of that lock out while both stores are being
            // changed.
            synchronized(KeyExpiryChecker.csklock)
            {
                // Initialize the CM keystore.
                ksMgr.getCMCSKStore();

                IPFTraceFunction.trace("Merging CM keystore with local copy");

                String currentAlias = config.getCSKAlias();

                // If we have not yet upgraded the CM key formats, we should do that here
                if (!keyFormatUpgradeCompleted)
                {
                    IPFTraceFunction.trace("Trying to upgrade CM CSK store key format");
                    CMStoreWrapper cmks = ksMgr.getCMCSKStore();
                    String[] cmAliases = cmks.getAllDataKeys();

                    if (cmAliases != null)
                    {
                        for (int i=0; i<cmAliases.length; i++)
                        {
                            String alias = cmAliases[i];
                            byte[] cmCskBytes = cmks.getData(alias);

                            if (cmCskBytes != null)
                            {
                                IPFTraceFunction.trace("Upgrading CSK with name " + alias + " in CM.");

                                EncodedCSK ecsk = new EncodedCSK(cmCskBytes);

                                // Only entries flagged as old format are rewritten; getEncoded
                                // gives the current format.
                                if (ecsk.getWasInOldFormat())
                                {
                                    byte[] upgradedCsk = ecsk.getEncoded();
                                    cmks.setData(alias, upgradedCsk);
                                }
                            }
                        }
                    }

                    // Set only after every CM entry was handled, so a failure means the upgrade is
                    // tried again on the next sync. Once true, it stays true for the life of this
                    // class.
                    keyFormatUpgradeCompleted = true;
                }



                // Check to see if there is a master csk, and if so, which one is
                // the most up to date.
                if (ksMgr.getCMCSKStore().getData(currentAlias) == null)
                {
                    IPFTraceFunction.trace("CM keystore does not have a master CSK");
                    // if the CM does not have a master then we should add it
                    // if we have it
                    if (ksMgr.getCSKKeystore().containsAlias(currentAlias))
                    {
                        SecretKey ksCsk = (SecretKey)ksMgr.getCSKKeystore().getKey(currentAlias,
                                            config.getCSKPassword().toCharArray());
                        Date ksCskCreationDate = ksMgr.getCSKKeystore().getCreationDate(currentAlias);
                        EncodedCSK ecsk = new EncodedCSK(ksCskCreationDate, ksCsk);
                        // CM entries carry their creation date inside EncodedCSK, while local
                        // entries use the keystore's entry date.
                        ksMgr.getCMCSKStore().setData(currentAlias, ecsk.getEncoded());
                        IPFTraceFunction.trace("Added master CSK to CM keystore");
                    }
                }
                else
                {
                    // If we don't have the CM master then we should add it
                    if (!ksMgr.getCSKKeystore().containsAlias(currentAlias))
                    {
                        IPFTraceFunction.trace("Local keystore does not have a master CSK");

                        byte[] cmKeyData = ksMgr.getCMCSKStore().getData(currentAlias);

                        if (cmKeyData != null)
                        {
                            EncodedCSK ecsk = new EncodedCSK(cmKeyData);
                            SecretKey cmCsk = ecsk.getKey();
                            storeLatestCSK(cmCsk);
                            IPFTraceFunction.trace("Added master CSK to local keystore");
                        }
                    }
                    else
                    {
                        // If the keys don't equal then fix it
                        byte[] cmKeyData = ksMgr.getCMCSKStore().getData(currentAlias);

                        if (cmKeyData != null)
                        {
                            EncodedCSK ecsk = new EncodedCSK(cmKeyData);
                            SecretKey cmCsk = ecsk.getKey();
                            Date cmCskCreationDate = ecsk.getCreationDate();

                            SecretKey ksCsk = (SecretKey)ksMgr.getCSKKeystore().getKey(currentAlias,
                                                config.getCSKPassword().toCharArray());
                            Date ksCskCreationDate = ksMgr.getCSKKeystore().getCreationDate(currentAlias);

                            // On a mismatch the newer creation date wins, and equal dates keep the
                            // local key. The losing key is kept as an old CSK either way:
                            // storeLatestCSK backs up the local one, and storeOldCSK keeps the CM
                            // one.
                            if (!cmCsk.equals(ksCsk))
                            {
                                if (cmCskCreationDate.after(ksCskCreationDate))
                                {
                                    // use the cm key as the master one since it is newer
                                    IPFTraceFunction.trace("Master CSK Mismatch, using the CM one as the new master");
                                    storeLatestCSK(cmCsk);
                                }
                                else
                                {
                                    // keep the local key as the master key
                                    IPFTraceFunction.trace("Master CSK Mismatch, using the local one as the new master");
                                    // keep the CM key locally as an old key
                                    storeOldCSK(cmCsk);
                                    // We also have to fix the CM store
                                    ksMgr.getCMCSKStore().setData(currentAlias, new EncodedCSK(ksCskCreationDate, ksCsk).getEncoded());
                                }
                            }
                        }
                    }
                }


                // Non-master aliases on both sides are Base64 key digests, so the same key is
                // copied under the same alias and isn't duplicated.
                String[] cmAliases = ksMgr.getCMCSKStore().getAllDataKeys();

                Enumeration ksAliases = ksMgr.getCSKKeystore().aliases();

                // Add CSKs to the local keystore from the CM keystore
                // This does not add the master CSK, which was handled above.
                if (cmAliases != null)
                {
                    for (int i=0; i<cmAliases.length; i++)
                    {
                        String alias = cmAliases[i];
                        // skip the master key
                        if (!alias.equals(currentAlias))
                        {
                            // If this csk is not in the local keystore then add it
                            if (!ksMgr.getCSKKeystore().containsAlias(alias))
                            {
                                byte[] cmCskBytes = ksMgr.getCMCSKStore().getData(alias);

                                if (cmCskBytes != null)
                                {
                                    IPFTraceFunction.trace("Adding CSK with name " + alias + " to local keystore.");

                                    SecretKey cmCsk =
                                        (new EncodedCSK(cmCskBytes)).getKey();

                                    // storeOldCSK re-derives the alias from the key's digest
                                    // rather than reusing the CM alias.
                                    storeOldCSK(cmCsk);
                                }
                            }
                        }
                    }
                }
                // add keys to the cm store from the local keystore
                // this does not add the master key, which was handled above.
                while (ksAliases.hasMoreElements())
                {
                    String alias = (String) ksAliases.nextElement();

                    if (!alias.equals(currentAlias))
                    {
                        // If this csk is not in the cm store then add it
                        byte[] cmCskBytes = ksMgr.getCMCSKStore().getData(alias);

                        if (cmCskBytes == null)
                        {
                            IPFTraceFunction.trace("Adding CSK with name " + alias + " to the CM keystore.");
                            SecretKey ksCsk = (SecretKey)ksMgr.getCSKKeystore().getKey(alias,
                                                        config.getCSKPassword().toCharArray());
                            EncodedCSK ecsk = new EncodedCSK(ksMgr.getCSKKeystore().getCreationDate(alias), ksCsk);
                            ksMgr.getCMCSKStore().addData(alias, ecsk.getEncoded());
                        }
                    }
                }
                IPFTraceFunction.trace("Done merging the CM keystore with local copy");
                // If we are using Out of the Box setup then synchronize local CA's with CM
                if ((config.getUsingOutOfTheBoxSetup()) && (!config.getUsingThirdPartyCA()))
                {
                    IPFTraceFunction.trace("Sync local CA Certificate with CM");
                    CaSyncHandler cash = CaSyncHandler.getInstance();
                    cash.synchronizeCaCerts();
                }

                // Reached only when the whole merge got through. A CMStoreWrapperException
                // anywhere above ends the sync without an error and leaves this flag unchanged.
                syncCompleted = true;
            }
        }
        catch (CMStoreWrapperException e)
        {
        }
        catch (Exception e)
        {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_cm_csk_synchronize_error"));
        }
    }

    /**
     * oldPassword is the password the CSK entries are protected with now.
     */
    public static void forceSaveOfCSKKeystore(String oldPassword)
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();
        
        // With local caching off, both files and then their directory are removed. File.delete on
        // a directory only succeeds when it is empty.
        if (!config.getCacheCSKLocally())
        {
            // delete all copies of the local keystore
            
            File file = new File(config.getCSKLocation());
            file.delete();
            file = new File(config.getCSKLocationForCPP());
            file.delete();
            file = new File(config.getCSKLocation()).getParentFile();
            file.delete();
        }
        else
        {
            char[] oldPass = oldPassword.toCharArray();
            KeyStore ks = ksMgr.getCSKKeystore();
            Enumeration enumeration;
            try
            {
             enumeration = ks.aliases();
            }
            catch (Exception e)
            {
                throw new CAMCryptoException(e, MessageSet.getMessage(
                    "CAM_CRP_read_keystore_error", new String[] { config.getCSKLocation() }));
            }
            while (enumeration.hasMoreElements())
            {
                String alias = (String)enumeration.nextElement();
                try
                {
                    // Only key entries are re-protected: each is read with the old password and
                    // stored back under the configured one, then both files are rewritten.
                    if (ksMgr.getCSKKeystore().isKeyEntry(alias))
                    {
                        Key key = ks.getKey(alias,oldPass);
                        ks.setKeyEntry(alias,key,config.getCSKPassword().toCharArray(),null);
                    }
                }
                catch (Exception e)
                {
                    throw new CAMCryptoException(e, MessageSet.getMessage(
                        "CAM_CRP_read_keystore_error", new String[] { config.getCSKLocation() }));
                }
            }
            writeCSKKeystoresToDisk();
        }

    }

    public static void forceSaveOfCAKeystore(String oldPassword)
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();
        CAMKeyStore keystore = ksMgr.getCAKeystore();
        // Points the store at the current config values before it is written.
        keystore.updateParameters(
                    config.getCAKeyPairLocation(),
                    config.getCAKeyPassword(),
                    config.getCAKeyPairAlias(),
                    config.getCAFormat(),
                    config.getAsymmKeystoreProviderName());
        keystore.reEncryptKeys(oldPassword);
        keystore.saveKeyStore();
    }

    public static void forceSaveOfEncryptionKeystore(String oldPassword)
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();
        CAMKeyStore keystore = ksMgr.getEncryptionKeystore();
        keystore.updateParameters(
                    config.getEncryptionKeyPairLocation(),
                    config.getEncryptionPassword(),
                    config.getEncryptionKeyPairAlias(),
                    config.getEncryptionFormat(),
                    config.getAsymmKeystoreProviderName());
        keystore.reEncryptKeys(oldPassword);
        keystore.saveKeyStore();
    }

    public static void forceSaveOfSigningKeystore(String oldPassword)
        throws CAMCryptoException
    {
        Configuration config = Configuration.getInstance();
        CAMKeyStore keystore = ksMgr.getSigningKeystore();
        keystore.updateParameters(
                    config.getSigningKeyPairLocation(),
                    config.getSigningPassword(),
                    config.getSigningKeyPairAlias(),
                    config.getSigningFormat(),
                    config.getAsymmKeystoreProviderName());
        // Keys are re-encrypted from oldPassword before the save.
        keystore.reEncryptKeys(oldPassword);
        keystore.saveKeyStore();
    }


    /**
     * True once any syncCSKKeystoreWithCM call completed its merge; never reset.
     */
    public static boolean haveSyncedSuccessfully()
    {
        return syncCompleted;
    }
}

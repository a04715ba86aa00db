/*
 * Runs the Java half of a cross-language crypto check, linked to the other side only through files
 * in the working directory. doInteropGenerate reads Data.txt and initializes a CAMFactory. It then
 * writes the results of CSK encryption, asymmetric encryption to the encryption certificate, HMAC,
 * PKCS#7 signing and CMDRT passport encryption to fixed output files. doInteropCheck reads files
 * of the same names, decrypts or verifies them, and compares the results with Data.txt. Neither
 * method keeps state between calls, and each returns false at the first failure.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.CMDRTEncryptingSession;
import com.norbevia.accman.jcam.crypto.EncryptingSession;
import com.norbevia.accman.jcam.crypto.SigningSession;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.cert.X509Certificate;

/**
 *  Quick and dirty test to see whether encryption / decryption, signing,
 *  and CMDRT passport encryption will interoperate between C++ and Java.
 *  <p>
 *  Creates file 'csk.out' after CSK-encrypting text from 'Data.txt'.  This file
 *  is then checked by the C++ test case when decrypting the data.  Other files
 *  are 'p7enc.out' (asymmetrically encrypted text); 'p7sign.out' (PKCS#7 signed
 *  data); and 'hmac.out' (HMAC signed data).
 */
public class CppInteropTest 
{
    /**
     *  Does the generation of files and return result.
     */
    public boolean doInteropGenerate()
    {
        // Exceptions that have no handler of their own, such as I/O errors or failures in
        // encryptData and encryptAsymmetric, reach the outer catch, and the method returns false.
        try {
            // Fire up initial testing - create a CAM Factory and initialize
            FileInputStream ptfis = new FileInputStream("Data.txt");
            // The same plaintext bytes feed every operation below, so every output file is derived
            // from one input.
            byte[] plaintext = new byte[ptfis.available()];
            ptfis.read(plaintext);
            ptfis.close();
            CAMFactory cf = new CAMFactory();
            try {
                // Initialization runs before any session is created; if it throws, the method
                // returns false before any output file is written.
                cf.initialize("<initializeDocument><serviceID>CAM</serviceID></initializeDocument>".getBytes());
            }
            catch (Exception e) {
                e.printStackTrace();
                System.out.println("\n");
                return false;
            }

            EncryptingSession es = null;
            System.out.print("CppInteropTest: Creating encrypting session... ");
            try {
                // This one encrypting session is used for both the CSK and the asymmetric
                // encryption below.
                es = cf.createEncryptingSession();
            }
            catch (CAMCryptoException e) {
                System.out.println();
                e.printStackTrace();
                System.out.println("\n");
                return false;
            }
            System.out.println("OK!");
            System.out.print("CppInteropTest: Encrypting using CSK... ");
            // encryptData has no catch of its own; if it fails, no csk.out is written and the
            // outer handler returns false.
            byte[] ciphertext = es.encryptData(plaintext);
            System.out.println("OK!");
            System.out.print("CppInteropTest: Writing CSK-encrypted text to 'csk.out'... ");
            // Save the file to the CSK-encrypted file
            FileOutputStream cskout = new FileOutputStream("csk.out");
            cskout.write(ciphertext);
            cskout.close();
            System.out.println("OK!");

            // Now test p7 encryption
            System.out.print("CppInteropTest: Encrypting asymmetrically using "
                             + "encryption private key... ");
            // The encryption certificate from KeyStoreReader becomes the only entry in the
            // recipient array; doInteropCheck reverses this with decryptAsymmetric, which is given
            // no certificate.
            X509Certificate cert = (X509Certificate) KeyStoreReader.getEncryptionCertificate();
            X509Certificate[] certs = {cert};
            // Reusing ciphertext is harmless here because the CSK result has already been written
            // to csk.out.
            ciphertext = es.encryptAsymmetric(plaintext, certs);
            System.out.println("OK!");
            System.out.print("CppInteropTest: Writing asymmetric-encrypted text to 'p7enc.out'... ");
            FileOutputStream p7encout = new FileOutputStream("p7enc.out");
            p7encout.write(ciphertext);
            p7encout.close();
            System.out.println("OK!");

            // And now test the signing session - signing and hmac
            System.out.print("CppInteropTest: Creating signing session... ");
            SigningSession signingSession = null;
            try {
                // Each inner catch prints a newline first, which ends the half-printed "... "
                // progress line before the stack trace appears.
                signingSession = cf.createSigningSession();
            }
            catch (CAMCryptoException e) {
                System.out.println();
                e.printStackTrace();
                System.out.println("\n");
                return false;
            }
            System.out.println("OK!");
            System.out.print("CppInteropTest: Doing HMAC to file 'hmac.out'... ");
            byte[] hmacObj;
            try {
                // The HMAC and the PKCS#7 signature are both computed over the unmodified
                // plaintext, matching the data that doInteropCheck passes to hmacVerify.
                hmacObj = signingSession.hmac(plaintext);
            }
            catch (CAMCryptoException e) {
                System.out.println();
                e.printStackTrace();
                System.out.println("\n");
                return false;
            }
            FileOutputStream hmacout = new FileOutputStream("hmac.out");
            hmacout.write(hmacObj);
            hmacout.close();
            System.out.println("OK!");
            System.out.print("CppInteropTest: Signing data to file 'p7sign.out'... ");
            byte[] signedObj = null;
            try {
                signedObj = signingSession.signData(plaintext);
            }
            catch (CAMCryptoException e) {
                System.out.println();
                e.printStackTrace();
                System.out.println("\n");
                return false;
            }
            FileOutputStream signout = new FileOutputStream("p7sign.out");
            signout.write(signedObj);
            signout.close();

            // And one last thing - the CMDRTEncryptingSession
            System.out.print("CppInteropTest: Creating CMDRT encrypting session... ");
            CMDRTEncryptingSession cmdrtEncSession = null;
            try {
                cmdrtEncSession = cf.createCMDRTEncryptingSession();
            }
            catch (CAMCryptoException e) {
                System.out.println();
                e.printStackTrace();
                System.out.println("\n");
                return false;
            }
            System.out.println("OK!");
            System.out.print("CppInteropTest: CMDRT-encrypting passport to file 'cmdrt_pp.out' (Java to C++ only)... ");
            byte[] encPassport = null;
            try {
                // The passport value is a fixed byte string; its encrypted form is only written
                // here, and doInteropCheck never reads cmdrt_pp.out.
                byte[] passport =  "010:a9691f31-c08d-11d9-8e4b-99221bf55fbd:3562031970".getBytes();
                encPassport = cmdrtEncSession.encryptPassport(passport);
            }
            catch (CAMCryptoException e) {
                System.out.println();
                e.printStackTrace();
                System.out.println("\n");
                return false;
            }
            FileOutputStream cmdrtout = new FileOutputStream("cmdrt_pp.out");
            cmdrtout.write(encPassport);
            cmdrtout.close();

            System.out.println("OK!");
        }
        catch (Exception e) {
            // The outer catch prints only one newline, while the inner handlers print the stack
            // trace followed by "\n" and then a further line break.
            e.printStackTrace();
            System.out.println();
            return false;
        }
        System.out.println("CppInteropTest: Testing completed successfully!\n\n");
        return true;
    }
    
    /**
     * Checks files produced by the C++ side against Data.txt. It returns true both when every
     * check passes and when csk.out is missing, so the return value alone does not show whether
     * the checks ran.
     */
    public boolean doInteropCheck()
    {
        // First test - does the file 'csk.out' exist?  If not, skip this test.
        File file = new File("csk.out");
        // Only csk.out is probed. If it exists but a later file does not, opening that file throws
        // FileNotFoundException, and the outer catch returns false.
        if (!file.exists())
        {
            System.out.println("CppInteropTest: CANNOT FIND OUTPUT FILES CREATED BY C++ TESTS - SKIPPING TESTS.\n");
            return true;
        }
        try {
            // Do the CSK encryption / decryption testing - create a CAM Factory and initialize
            FileInputStream ptfis = new FileInputStream("Data.txt");
            byte[] expectedplaintext = new byte[ptfis.available()];
            ptfis.read(expectedplaintext);
            ptfis.close();
            
            CAMFactory cf = new CAMFactory();
            try {
                // This is the same initialize document as in doInteropGenerate, so both directions
                // use the same factory setup.
                cf.initialize("<initializeDocument><serviceID>CAM</serviceID></initializeDocument>".getBytes());
            }
            catch (Exception e) {
                e.printStackTrace();
                System.out.println("\n");
                return false;
            }

            EncryptingSession es = null;
            System.out.print("CppInteropTest: Creating encrypting session... ");
            try {
                es = cf.createEncryptingSession();
            }
            catch (CAMCryptoException e) {
                System.out.println();
                e.printStackTrace();
                System.out.println("\n");
                return false;
            }
            System.out.println("OK!");
            System.out.print("CppInteropTest: Reading CSK-encrypted text from 'csk.out'... ");
            // Read in from the CSK-encrypted file
            FileInputStream cskfis = new FileInputStream("csk.out");
            byte[] ciphertext = new byte[cskfis.available()];
            cskfis.read(ciphertext);
            cskfis.close();
            System.out.println("OK!");
            System.out.print("CppInteropTest: Decrypting using CSK... ");
            // Both sides are turned into Strings with the platform default charset before
            // comparing; for example, an empty Data.txt passes only if decryption also yields zero
            // bytes.
            byte[] plaintext = es.decryptData(ciphertext);
            if (!new String(expectedplaintext).equals(new String(plaintext)))
            {
                System.out.println("FAILED! Decrypted text was not what was expected.");
                return false;
            }
            System.out.println("OK!");

            // Now test p7 decryption
            System.out.print("CppInteropTest: Reading asymmetric-encrypted text from 'p7enc.out'... ");
            FileInputStream p7decfis = new FileInputStream("p7enc.out");
            ciphertext = new byte[p7decfis.available()];
            p7decfis.read(ciphertext);
            p7decfis.close();
            System.out.println("OK!");
            System.out.print("CppInteropTest: Decrypting asymmetrically using encryption"
                             + " private key... ");
            // decryptAsymmetric receives only the ciphertext, so any key or certificate it uses is
            // chosen inside the session.
            plaintext = es.decryptAsymmetric(ciphertext);
            if (!new String(expectedplaintext).equals(new String(plaintext)))
            {
                System.out.println("FAILED! Decrypted text was not what was expected.");
                return false;
            }
            System.out.println("OK!");

            // Now test verifying PKCS#7 signed data and checking the HMAC
            System.out.print("CppInteropTest: Creating signing session... ");
            SigningSession signingSession = null;
            try {
                signingSession = cf.createSigningSession();
            }
            catch (CAMCryptoException e) {
                System.out.println();
                e.printStackTrace();
                System.out.println("\n");
                return false;
            }
            System.out.println("OK!");
            System.out.print("CppInteropTest: Reading HMAC from file 'hmac.out'... ");
            FileInputStream hmacfis = new FileInputStream("hmac.out");
            // The ciphertext buffer is reused to hold the HMAC read from hmac.out.
            ciphertext = new byte[hmacfis.available()];
            hmacfis.read(ciphertext);
            hmacfis.close();
            System.out.println("OK!");
            System.out.print("CppInteropTest: Verifying HMAC... ");
            boolean verified;
            try {
                // The MAC comes first and the data second. A false result prints a FAILED message,
                // while an exception prints a stack trace; both lead to a return of false.
                verified = signingSession.hmacVerify(ciphertext, expectedplaintext);
            }
            catch (CAMCryptoException e) {
                System.out.println();
                e.printStackTrace();
                System.out.println("\n");
                return false;
            }
            if (!verified)
            {
                System.out.println("FAILED! HMAC signature was not correct.");
                return false;
            }
            System.out.println("OK!");
            System.out.print("CppInteropTest: Reading signed data from file 'p7sign.out'... ");
            FileInputStream p7signfis = new FileInputStream("p7sign.out");
            byte[] signedtext = new byte[p7signfis.available()];
            p7signfis.read(signedtext);
            p7signfis.close();
            System.out.println("OK!");
            System.out.print("CppInteropTest: Verifying signed data... ");
            try {
                // verifyData is given only the signed blob, so this step checks the signature
                // without comparing the signed content to expectedplaintext.
                verified = signingSession.verifyData(signedtext);
            }
            catch (CAMCryptoException e) {
                System.out.println();
                e.printStackTrace();
                System.out.println("\n");
                return false;
            }
            if (!verified)
            {
                System.out.println("FAILED! PKCS#7 signature was not correct.");
                return false;
            }
            System.out.println("OK!");
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println();
            return false;
        }
        // This is reached only when all of the CSK, asymmetric, HMAC and PKCS#7 checks have
        // passed.
        System.out.println("CppInteropTest: Testing completed successfully!\n\n");
        return true;
    }
}

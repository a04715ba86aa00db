/*
 * Answers a client's request for the CSK. The Base64 input is decoded, its PKCS7 signature is
 * checked, and the CSK is returned encrypted to the client's certificate and Base64 encoded. Two
 * wire formats are handled. A version 2 request verifies as it stands, and its content is parsed
 * into an EncodedCSKRequest. A version 1 request carries a flag byte in front that selects PKCS1
 * or PKCS7 output, an optional digest and an optional originating IP address. On both paths the
 * client certificate must pass KeyStoreReader's trust check, and the digest is used to fetch the
 * CSK with an expiry check. Rejections and failures during processing are returned as a server
 * error record in the current locale rather than thrown.
 */
package com.norbevia.accman.jcam.crypto;

import com.norbevia.accman.jcam.crypto.misc.CAMCryptoUtilities;
import com.norbevia.accman.jcam.crypto.misc.Configuration;
import com.norbevia.accman.jcam.crypto.misc.CryptoWrapper;
import com.norbevia.accman.jcam.crypto.misc.EncodedCSKRequest;
import com.norbevia.accman.jcam.crypto.misc.IPFAuditFunction;
import com.norbevia.accman.jcam.crypto.misc.IPFFunction;
import com.norbevia.accman.jcam.crypto.misc.IPFTraceFunction;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreReader;
import com.norbevia.accman.jcam.crypto.pkcs.PKCS7EnvelopedData;
import com.norbevia.accman.jcam.crypto.pkcs.PKCS7SignedData;
import com.norbevia.accman.res.MessageSet;

import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

import org.bouncycastle134.crypto.DataLengthException;

/**
 * When creating the response to a CSK request, this object does the work.  There
 * is only one public method, handleCSKRequest, which takes the request as Base64
 * data and returns the resulting Base64 data.
 *
 * @see com.norbevia.accman.jcam.crypto.DefaultAdditionalInfoHandler
 */
public class CSKRequestHandler extends DefaultAdditionalInfoHandler {
    private String serviceID;
    /**
     * Locale used for error records. It starts as en_US and is replaced by a non-empty locale from
     * a version 2 request. Because it is a field, that locale also applies to later calls on the
     * same handler.
     */
    private String locale;

    // v1 flag values
    private static final byte PKCS1                     = 0;
    /**
     * The version 1 flag values follow a bit pattern: 1 adds a digest, 2 picks PKCS7 over PKCS1,
     * and 4 puts the originating IP address in front of the record, so 7 is PKCS7 with address and
     * digest. Values 4 to 7 are mapped back to 0 to 3 once the address is removed.
     */
    private static final byte PKCS1_DIGEST              = 1;
    private static final byte PKCS7                     = 2;
    private static final byte PKCS7_DIGEST              = 3;
    private static final byte PKCS1_WITH_IPADDR         = 4;
    private static final byte PKCS1_WITH_IPADDR_DIGEST  = 5;
    private static final byte PKCS7_WITH_IPADDR         = 6;
    private static final byte PKCS7_WITH_IPADDR_DIGEST  = 7;

    /**
     * Package-private, so handlers are only created inside this package; every new handler starts
     * with the en_US locale.
     */
    CSKRequestHandler(String serviceID) {
        this.serviceID = serviceID;
        locale = "en_US";
    }

    /**
     * Takes the whole request as Base64 bytes. On success it returns Base64 of the encrypted CSK:
     * for version 1 the bare encrypted bytes, for version 2 the same bytes behind the header bytes
     * 2, 0. On rejection it returns whatever CAMCryptoUtilities.buildServerError produces for the
     * current locale.
     */
    public byte[] handleCSKRequest(byte[] base64SignedRequest) throws com.norbevia.accman.jcam.crypto.CAMCryptoException
    { /* convert and log the incoming request */
      IPFFunction ipfFunction = new IPFTraceFunction("handleCSKRequest", this);
      ipfFunction.addParameter("base64SignedRequest", base64SignedRequest.toString());
      ipfFunction.logEntry();
      // The entry trace object is dropped here; a new one is built once the client certificate has
      // been decoded.
      ipfFunction = null;
      byte[] signedRequest       = CryptoWrapper.decodeBase64(base64SignedRequest);

    /********************************************************************************************
     * Version 1 requests carry a leading service flag byte in front of the signed data, so
     * verifying the whole request fails for them. In that case the flag byte is skipped and
     * the remaining signed data is verified instead.
     *******************************************************************************************/
        boolean newVersion = true;
        // Result of the first verify attempt. Only a version 2 request keeps it, and that path
        // rejects the request when it is false.
        boolean signedRequestVerified = false;
        // Holds the error of a check that failed, so the general catch at the end returns that
        // error instead of the generic request failed error.
        CAMCryptoServerException earlyCheckEx = null;
        IPFTraceFunction.trace("Determine if version 1 request.");
        try
        { /* See if it's a version-2 format request.  If it is, no exception is thrown. */
            // A request that verifies, or fails verification without throwing, is treated as
            // version 2. Only an exception moves it to the version 1 path.
            signedRequestVerified = PKCS7SignedData.verify(signedRequest);
        }
        catch (Exception e)
        { /* Exception thrown if it's not a version-2 request */
            newVersion = false;
            // For version 1 the signature covers everything after the flag byte; for example, a
            // 900 byte request is verified over bytes 1 to 899.
            byte sFlag = signedRequest[0];
            byte signedData[] = new byte[signedRequest.length - 1];
            System.arraycopy(signedRequest, 1, signedData, 0, signedData.length);
            // An exception from this second verify is not caught here, so it leaves the method.
            boolean ver = PKCS7SignedData.verify(signedData);
            if(ver == false)
            {
                /* neither format could be verified */
                earlyCheckEx = new CAMCryptoServerException("CAM_CRP_not_able_to_verify_signed_request");
                new IPFAuditFunction("handleCSKRequest", this).logExit(earlyCheckEx);
                // Every error record in this method is built with the same two byte arguments, 2
                // and 9, together with the current locale.
                return CAMCryptoUtilities.buildServerError(locale, (byte) 2, (byte) 9, earlyCheckEx);
            }
            /* otherwise its an old style handshake */
            newVersion = false;
            IPFTraceFunction.trace("Version 1 request verified.");
        }
        byte b64CSK[] = null;
        /* any failure while processing is logged and returned as a server error */
        try
        {
            // Anything thrown inside this try ends in the catch at the end, which turns it into a
            // server error record.
            if (newVersion == false)
            {
                byte record[]        = null;
                byte returnFlag      = 0;
                byte serviceFlag     = 0;
                byte[] remoteCertBytes = null;
                byte[] digest = null;
                String originatingIPAddrStr = null;

                IPFTraceFunction.trace("Processing Version 1 request.");
                /* the first byte of the request is the service flag */
                serviceFlag = signedRequest[0];
                /* Values 4 to 7 mean the content carries the originating IP address in front of */
                /* the record, which has to be removed before the record is processed */
                byte[] cont        = null;
                if ((serviceFlag == (byte)PKCS1_WITH_IPADDR) ||
                    (serviceFlag == (byte)PKCS1_WITH_IPADDR_DIGEST) ||
                    (serviceFlag == (byte)PKCS7_WITH_IPADDR) ||
                    (serviceFlag == (byte)PKCS7_WITH_IPADDR_DIGEST))
                { /* get the content from the signed data */
                    IPFTraceFunction.trace("Service Flag indicates PKCS1 or PKCS7.");
                    // getContentData takes no argument, so it relies on the verify call above
                    // having just run on this request's signed data.
                    cont = PKCS7SignedData.getContentData();
                    // Content layout is one length byte, then that many address bytes, then the
                    // record. For example, length 4 means bytes 1 to 4 are an IPv4 address and the
                    // record starts at byte 5.
                    int ipLength = (int)cont[0];
                    byte[] ip = new byte[ipLength];
                    /* one byte for Ip length + ip length */
                    System.arraycopy(cont, 1, ip, 0, ipLength);
                    /* check ip and log it */
                    originatingIPAddrStr = "Unknown";
                    // Exactly four bytes are printed as dotted decimal. Each byte is masked with
                    // 0xff so that a byte 0xC0 prints as 192 rather than -64.
                    if (ipLength == 4)
                    { /* ipv4 */
                        originatingIPAddrStr = new StringBuffer().append(ip[0] & 0xff).append(".")
                            .append(ip[1] & 0xff).append(".").append(ip[2] & 0xff).append(".")
                            .append(ip[3] & 0xff).toString();
                    }
                    else { /* ipv6 */
                        originatingIPAddrStr = "";
                        // Any other length is printed two bytes per pass, using the extra ++i.
                        // Each byte is printed in hex without padding, and each pair is followed
                        // by a colon; for example, the pair 0x12, 0x34 gives "1234:".
                        for (int i = 0; i < ip.length; i++)
                        {
                            originatingIPAddrStr = new StringBuffer().append(originatingIPAddrStr).
                                append(Integer.toHexString(ip[i] & 0xff)).toString();
                            originatingIPAddrStr = new StringBuffer().append(originatingIPAddrStr).
                                append(Integer.toHexString(ip[++i] & 0xff)).toString();
                            originatingIPAddrStr = new StringBuffer().append(originatingIPAddrStr).
                                append(":").toString();
                        }
                    }

                    /* setup a new record byte array and fill it with the rest of the data */

                    record = new byte[cont.length - ipLength - 1 + 1];
                    System.arraycopy(cont, ipLength + 1, record, 1, record.length - 1);
                    /* map back to the old version types */
                    switch (serviceFlag)
                    {
                      // Maps each address flag to the older flag without an address. Only values 4
                      // to 7 reach this switch, so it has no default.
                      case PKCS1_WITH_IPADDR:
                        returnFlag = (byte)PKCS1;
                        IPFTraceFunction.trace("Service Flag indicates PKCS1.");
                        break;

                      case PKCS7_WITH_IPADDR:
                        returnFlag = (byte)PKCS7;
                        IPFTraceFunction.trace("Service Flag indicates PKCS7.");
                        break;

                      case PKCS1_WITH_IPADDR_DIGEST:
                        returnFlag = (byte)PKCS1_DIGEST;
                        IPFTraceFunction.trace("Service Flag indicates PKCS1 digest.");
                        break;

                      case PKCS7_WITH_IPADDR_DIGEST:
                        returnFlag = (byte)PKCS7_DIGEST;
                        IPFTraceFunction.trace("Service Flag indicates PKCS7 digest.");
                        break;
                    }
                }
                else
                {
                    IPFTraceFunction.trace("Service Flag indicates no PKCS enveloping.");
                    /* the request itself is the record */
                    record = signedRequest;
                    // For flags without an address the whole decoded request, flag byte included,
                    // is the record, so the return flag is the service flag itself.
                    returnFlag = record[0];
                }
                /* extract the cert & digest bytes */
                if ((returnFlag == (byte)PKCS1) || (returnFlag == (byte)PKCS7))
                { /* this has no digest record is just a cert */
                    // Flags 0 and 2 carry no digest; everything after slot 0 is the certificate.
                    remoteCertBytes       = new byte[record.length - 1];
                    System.arraycopy(record, 1, remoteCertBytes, 0, remoteCertBytes.length);
                }
                else
                {
                    if ((returnFlag == (byte)PKCS1_DIGEST) || (returnFlag == (byte)PKCS7_DIGEST))
                    { /* both of these have a cert and a digest */
                        /* first we need to get the length of the digest which at the 2nd byte of rec */
                        int length = (int)record[1];
                        // Record layout with a digest: slot 1 holds the digest length, the digest
                        // follows, then the certificate. For a 20 byte digest in a 500 byte
                        // record, the digest is slots 2 to 21 and the certificate is the remaining
                        // 478 bytes from slot 22.
                        digest = new byte[length];
                        System.arraycopy(record, 2, digest, 0, digest.length);
                        /* now remove the digest data to extract the cert */
                        remoteCertBytes = new byte[record.length - 2 - length];
                        System.arraycopy(record,
                                         length + 2,
                                         remoteCertBytes,
                                         0,
                                         remoteCertBytes.length);
                    }
                    else IPFTraceFunction.trace("Service Flag unknown so we cannot set return flag.");
                }
                // For a flag outside 0 to 7 no certificate bytes were extracted, so
                // remoteCertBytes is still null at this point.
                X509Certificate remoteCert  = CryptoWrapper.decodeCert(remoteCertBytes);
                String requestorCertSubjectDN = remoteCert.getSubjectDN().toString();

                ipfFunction = new IPFTraceFunction("CSK request version one from Client", this);

                if ((serviceFlag == (byte)PKCS7_WITH_IPADDR) ||
                    (serviceFlag == (byte)PKCS7_WITH_IPADDR_DIGEST) ||
                    (serviceFlag == (byte)PKCS1_WITH_IPADDR) ||
                    (serviceFlag == (byte)PKCS1_WITH_IPADDR_DIGEST))
                {
                    ipfFunction.addParameter("IP Address", originatingIPAddrStr);
                }
                else
                {
                    // Flags 0 to 3 log the address entry under a warning label, and for them
                    // originatingIPAddrStr is still null.
                    ipfFunction.addParameter("*** WARNING: OLD STYLE UNSIGNED CSK REQUEST WAS SENT! IP Address: ", originatingIPAddrStr);
                }

                ipfFunction.addParameter("Subject DN of client certificate", requestorCertSubjectDN);
                ipfFunction.logEntry();
                ipfFunction = null;

                /* Make sure that the cert is still trusted */
                try
                {
                    // A failed trust check is rethrown as a csk_request_error exception and then
                    // reaches the general catch.
                    KeyStoreReader.verifyCertificateIsTrusted(remoteCert, true);
                }
                catch (CAMCryptoException e)
                { /* if the cert failed to be verified trust has failed */
                    IPFAuditFunction.trace("Error verifying client certificate");

                    throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_csk_request_error"));
                }
                IPFTraceFunction.trace("Client certificate successfully verified.");
                byte[] encodedCSK;
                /* Get the encoded csk */
                try {
                    // The digest is null for flags 0 and 2, so the lookup receives null in that
                    // case.
                    encodedCSK = KeyStoreReader.getEncodedCSKWithExpiryCheck(digest);
                }
                catch (CAMCryptoException e)
                {
                    // Rethrown unchanged; the general catch below still turns it into a request
                    // failed server error.
                    throw e;
                }
                /* In the final step of the handshake we return the CSK encrypted by either pkcs7 */
                /* or pkcs1 depending on the return flag */
                byte encryptedCSK[] = null;
                // Flags 2 and 3 get a PKCS7 envelope addressed to the client certificate. Flags 0
                // and 1 get raw RSA with PKCS1 padding under the certificate's public key.
                if ((returnFlag == (byte)PKCS7) || (returnFlag == (byte)PKCS7_DIGEST))
                {
                    /* we need to return the rsa secret in pkcs7 */
                    IPFTraceFunction.trace("Encrypt CSK in PKCS7.");
                    X509Certificate recipients[] = { remoteCert };
                    encryptedCSK = PKCS7EnvelopedData.encode(recipients, encodedCSK);
                }
                else
                {
                    IPFTraceFunction.trace("Encrypt CSK in PKCS1.");
                    try
                    {
                        Cipher c;
                        /* encrypt the encoded secret with the requester's public key */
                        try {
                            c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                            c.init(Cipher.ENCRYPT_MODE, remoteCert.getPublicKey());
                            encryptedCSK = c.doFinal(encodedCSK);
                        }
                        catch (DataLengthException bcdle) {
                            IPFAuditFunction.trace("Failure encrypting CSK in PKCS1. BC datalength excetpion. Strong?");

                            // This exception is caught by the enclosing catch (Exception) and
                            // wrapped again, so the strong crypto message ends up as the cause of
                            // a csk_request_error exception.
                            throw new CAMCryptoException(bcdle, MessageSet.getMessage("CAM_CRP_csk_requester_doesnt_have_strong_crypto_installed"));

                        }
                    }
                    catch (Exception e)
                    {
                        IPFAuditFunction.trace("Failure encrypting CSK in PKCS1\n" + e.toString());

                        throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_csk_request_error"));
                    }
                }
                // Version 1 responses are the encrypted bytes with no header in front.
                IPFTraceFunction.trace("Base64 Encode encrypted CSK .");
                /* now convert to base64 */
                b64CSK = CryptoWrapper.encodeBase64(encryptedCSK);
            }
        /***********************************************************************************************************/
        /* Now handle all new style (i.e. v2) requests in here. The content of the signed data is parsed */
        /* into an EncodedCSKRequest that holds the locale, IP address, client cert and digest */
        /***********************************************************************************************************/
            else
            { /* get a byte array from the contents of the signed data */
                // Read after the verify call at the top, which on this path completed without
                // throwing.
                byte srec[] = PKCS7SignedData.getContentData();
                EncodedCSKRequest csk7 = new EncodedCSKRequest();
            /* parse the signed data into an object to get at the info*/
                csk7.parseCSKRequest(srec);
            /* get the pieces we need */
                byte[] localeBytes = csk7.getLocale();
                // An empty or missing locale leaves the current one in place. The bytes become a
                // String using the platform default charset.
                if (localeBytes != null && localeBytes.length != 0)
                {
                    locale = new String(localeBytes);
                }

			    /*
				 * **************************************************************************
				 * Sanity checking part 1a: request identifier code == 2
				 * (CSK request)
				 * **************************************************************************
				 */
				if (srec[0] != (byte)2)
				{
					// This checks the raw first content byte. The locale was already taken from
					// the request, so this error record uses the request's locale.
					IPFTraceFunction.trace("New format request version mismatch.");
					earlyCheckEx = new CAMCryptoServerException("CAM_CRP_csk_invalid_request_version");
					new IPFAuditFunction("handleCSKRequest", this).logExit(earlyCheckEx);
					return CAMCryptoUtilities.buildServerError(locale, (byte) 2, (byte) 9, earlyCheckEx);
				}
	
				/*
				 * **************************************************************************
				 * Sanity checking part 2a: Verify signed request
				 * **************************************************************************
				 */
				if (!signedRequestVerified)
				{
					// The signature result from the first verify is checked only here, after the
					// content was parsed and the locale set.
					IPFTraceFunction.trace("New format request certificate verification failed.");
					earlyCheckEx = new CAMCryptoServerException("CAM_CRP_not_able_to_verify_signed_request");
					new IPFAuditFunction("handleCSKRequest", this).logExit(earlyCheckEx);
					return CAMCryptoUtilities.buildServerError(locale, (byte) 2, (byte) 9, earlyCheckEx);
				}

			    /*
				 * **************************************************************************
				 * Sanity checking part 2b: Check request ORIGINATING IP address
				 * **************************************************************************
				 */
                byte ipbytes[] = csk7.getIP();
                //convert the ip bytes into a String so we can log it in plain text
                String originatingIPAddrStr = "Unknown";
                // Formatted as on the version 1 path: four bytes as dotted decimal, otherwise hex
                // pairs each followed by a colon.
                if (ipbytes.length == 4)
                { /* ipv4 */
                    originatingIPAddrStr = new StringBuffer().append(ipbytes[0] & 0xff).append(".")
                        .append(ipbytes[1] & 0xff).append(".").append(ipbytes[2] & 0xff).append(".")
                        .append(ipbytes[3] & 0xff).toString();
                }
                else { /* ipv6 */
                    originatingIPAddrStr = "";
                    for (int i = 0; i < ipbytes.length; i++)
                    {
                        originatingIPAddrStr = new StringBuffer().append(originatingIPAddrStr).
                            append(Integer.toHexString(ipbytes[i] & 0xff)).toString();
                        originatingIPAddrStr = new StringBuffer().append(originatingIPAddrStr).
                            append(Integer.toHexString(ipbytes[++i] & 0xff)).toString();
                        originatingIPAddrStr = new StringBuffer().append(originatingIPAddrStr).
                            append(":").toString();
                    }
                }


                // Unlike version 1, the certificate and digest come from the parsed request rather
                // than from fixed offsets.
                byte[] remoteCertBytes = csk7.getCert();
                byte[] digest          = csk7.getDigest();

                X509Certificate remoteCert  = CryptoWrapper.decodeCert(remoteCertBytes);
                String requestorCertSubjectDN = remoteCert.getSubjectDN().toString();

                ipfFunction = new IPFTraceFunction("Request CSK from Client", this);

                if (ipbytes != null)
                {
                    ipfFunction.addParameter("IP Address", originatingIPAddrStr);
                }
                else
                {
                    ipfFunction.addParameter("*** WARNING: OLD STYLE UNSIGNED CSK REQUEST WAS SENT! IP Address: ", originatingIPAddrStr);
                }

                ipfFunction.addParameter("Subject DN of client certificate", requestorCertSubjectDN);
                ipfFunction.logEntry();
                ipfFunction = null;

                /* Make sure that the cert is still trusted */
                try
                {
                    // Here a failed trust check does not throw; it returns a remote cert not
                    // trusted error directly.
                    KeyStoreReader.verifyCertificateIsTrusted(remoteCert, true);
                }
                catch (CAMCryptoException e)
                { /* if the cert failed to be verified trust has failed */
                    earlyCheckEx = new CAMCryptoServerException("CAM_CRP_remote_cert_is_not_trusted");
                    new IPFAuditFunction("handleCSKRequest", this).logExit(earlyCheckEx);
                    return CAMCryptoUtilities.buildServerError(locale, (byte) 2, (byte) 9, earlyCheckEx);
                }
                /* now use the digest to get the CSK */
                byte encodedCSK[] =  KeyStoreReader.getEncodedCSKWithExpiryCheck(digest);

                /*
                 ***************************************************************************
                 * Sanity checking part 3a: If weak install, requester must also be weak...
                 ***************************************************************************
                 */
                final Configuration configuration = Configuration.getInstance();
                // For example, a 1024 bit client key checked against a configured 2048 bit key
                // pair is refused when the confidentiality algorithm is RC2, RC4 or 3DES in any
                // letter case. With any other algorithm the request goes on.
                final int remoteCertEncKeySize =
                    CAMCryptoUtilities.getAsymmetricKeyBits(remoteCert.getPublicKey());
                if (remoteCertEncKeySize < configuration.getEncryptionKeyPairSize())
                { /* the requester's key is smaller than the configured key pair size. Check to */
                  /* see if the encryption algorithm is RC2, RC4 or 3DES. */
                    final String algType    = configuration.getConfidentialityAlgorithm();
                    if (algType.equalsIgnoreCase("RC2") ||
                            algType.equalsIgnoreCase("RC4") ||
                            algType.equalsIgnoreCase("3DES"))
                    { /* audit and send a failure record */
                        IPFTraceFunction.trace("New format request from weak install.");
                        earlyCheckEx = new CAMCryptoServerException("CAM_CRP_csk_requester_doesnt_have_strong_crypto_installed");
                        new IPFAuditFunction("handleCSKRequest", this).logExit(earlyCheckEx);
                        return CAMCryptoUtilities.buildServerError(locale, (byte) 2, (byte) 9, earlyCheckEx);
                    }
                }

                /* In the final step of the handshake we return the CSK encrypted by either pkcs7*/
                /* or pkcs1 depending on the request */
                byte encryptedCSK[] = null;
                // In version 2 the client chooses PKCS7 or PKCS1 output inside the request, not
                // through a flag byte.
                if (csk7.isReturnPKCS7() == true)
                {
                    /* we need to return the rsa secret in pkcs7 */
                    X509Certificate recipients[] = { remoteCert };
                    encryptedCSK  = PKCS7EnvelopedData.encode(recipients, encodedCSK);
                }
                else
                {
                    Cipher c;
                    /* encrypt the encoded secret with the requester's public key */
                    try {
                        c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                        c.init(Cipher.ENCRYPT_MODE, remoteCert.getPublicKey());
                        encryptedCSK = c.doFinal(encodedCSK);
                    }
                    catch (Exception e)
                    {
                        // Any failure of the RSA step, such as a missing cipher or a CSK too long
                        // for the key, gives a not able to encrypt CSK error.
                        earlyCheckEx = new CAMCryptoServerException("CAM_CRP_not_able_to_encrypt_csk");
                        new IPFAuditFunction("handleCSKRequest", this).logExit(earlyCheckEx);
                        return CAMCryptoUtilities.buildServerError(locale, (byte) 2, (byte) 9, earlyCheckEx);
                    }
                }
                /* prefix the encrypted CSK with a two byte header */
                byte[] barray = new byte[encryptedCSK.length+2];
                // Header bytes 2 and 0 come before the encrypted CSK; for example, a 256 byte
                // ciphertext becomes 258 bytes before Base64 encoding.
                barray[0] = (byte) 2;
                barray[1] = (byte) 0;
                System.arraycopy(encryptedCSK, 0, barray, 2, encryptedCSK.length);
                b64CSK = CryptoWrapper.encodeBase64(barray);

            }
        }
        catch (Exception e)
        {
            // Catches every Exception from the main try, checked or not, so none of them leaves
            // the method as an exception.
            IPFAuditFunction.trace("Caught general exception. Do we know the reason?\n" + e.toString());
            /* if a check above already created an error, return that one */
            if (earlyCheckEx != null)
            {
                new IPFAuditFunction("handleCSKRequest", this).logExit(earlyCheckEx);
                return CAMCryptoUtilities.buildServerError(locale,
                                                                    (byte) 2,
                                                                    (byte) 9,
                                                                    earlyCheckEx);
            }

            // With no recorded check error, every failure gives the generic request failed error;
            // this is how all version 1 failures end.
            CAMCryptoServerException requestFailedEx = new CAMCryptoServerException("CAM_CRP_csk_request_failed");
            new IPFAuditFunction("handleCSKRequest", this).logExit(requestFailedEx);
            return CAMCryptoUtilities.buildServerError(locale, (byte) 2, (byte) 9,
                                                                requestFailedEx);
        }
        IPFTraceFunction.trace("leaving with base64csk");
        // Success is logged together with the Base64 result.
        new IPFTraceFunction("handleCSKRequest", this).logExit(b64CSK);

        return b64CSK;
    }
}

package com.norbevia.accman.jcam.crypto;

import com.norbevia.accman.jcam.crypto.misc.CAMCryptoUtilities;
import com.norbevia.accman.jcam.crypto.misc.CryptoWrapper;
import com.norbevia.accman.jcam.crypto.misc.EncodedCSK_HMAC_Digest;
import com.norbevia.accman.jcam.crypto.misc.IPFAuditFunction;
import com.norbevia.accman.jcam.crypto.misc.IPFFunction;
import com.norbevia.accman.jcam.crypto.misc.IPFTraceFunction;
import com.norbevia.accman.jcam.crypto.objectpools.CanonicalizerPool;
import com.norbevia.accman.jcam.crypto.objectpools.PooledObject;
import com.norbevia.accman.jcam.crypto.objectpools.TransformerPool;
import com.norbevia.accman.jcam.crypto.xml.BaseTrustedSession;
import com.norbevia.accman.res.MessageSet;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.Canonicalizer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The TrustedRequestSession class subclasses BaseTrustedSession, and provides
 * methods to create trusted requests and verify trusted requests by examining
 * the HMAC included in the request and comparing it to an HMAC recomputed on
 * the receiving end.
 *
 */
public class TrustedRequestSession extends BaseTrustedSession
{

    /**
     * The Apache XML security library must be initialized before any Canonicalizer is used by
     * genMacFromToken.
     */
    static
    {
        // initialize the Apache XML security library explicitly
        Init.init();
    }

    private static final String     CAM_PROTECTION      = "CAMProtect";
    private static final String     SOAP_HEADER         = "Header";
    private static final String     BI_BUS_HEADER       = "biBusHeader";
    private static final String     TRUSTED_VALUE       = "trustedValue";
    private static final String     SERVICE_ID          = "serviceId";

    private static final String     CAM_PROTECTION_TYPE = "bus:CAMProtect";
    private static final String     TRUSTED_VALUE_TYPE  = "xsd:base64Binary";
    private static final String     SERVICE_ID_TYPE     = "xsd:string";

    private static final String     TYPE_ATTR           = "xsi:type";
    private static final String     NIL_ATTR            = "xsi:nil";
    private static final String     NS_ATTR             = "xmlns:bus";
    private static final String     NS_TYPE             = "http://developer.norbevia.com/schemas/bibus/3/";

    private static final String     SOAP_ENV_NS         = "http://schemas.xmlsoap.org/soap/envelope/";

    private static final String     BIBUS_CAM           = "CAM";
    private static final String     BIBUS_BODY          = "Body";

    private String                  factoryServiceID;

    /**
     * Creates an instance for the given service id
     */
    TrustedRequestSession(String serviceID) throws CAMCryptoException
    {
        factoryServiceID = serviceID;
    }

    /**
     * Sets trust into a cleartext soap request
     * 
     * @param serviceID
     *            the originator of the trusted SOAP message (parameter
     *            non-null)
     * @param requestData
     *            the cleartext SOAP request (parameter non-null)
     * @return the trusted (HMAC'ed) SOAP request
     * @throws CAMCryptoException
     *             the CAMCryptoException encapsulates the actual exception
     */
    public byte[] setMessageTrust(String serviceID, byte[] requestData)
            throws CAMCryptoException
    {
        IPFFunction ipfFunction = new IPFTraceFunction("setMessageTrust", this);
        ipfFunction.addParameter("serviceID", serviceID);
        // The request is turned into text here for tracing only, using the platform default
        // charset.
        ipfFunction.addParameter("token", (null == requestData) ? null : new String(requestData));
        ipfFunction.logEntry();

        // Exit logging below uses new trace or audit objects, so the entry object is no longer
        // needed.
        ipfFunction = null;

        try
        {
            // An empty request is rejected the same way as a null one. An empty serviceID is
            // rejected too, because its bytes are part of the HMAC.
            if ((null == requestData) || (0 == requestData.length))
            {
                throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_null_soap_request"));
            }
            if ((null == serviceID) || (0 == serviceID.length()))
            {
                throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_invalid_parameter"));
            }
        }
        catch(CAMCryptoException e)
        {
            new IPFAuditFunction("setMessageTrust", this).logExit(e);
            throw e;          
        }

        // verify that this instance has a valid identity (including CSK)
        validateIdentity();
        // make sure we are pointing at current CSK
        updateCSK();

        try
        {
            // Parse original SOAP request
            Document doc;
            try
            {
                doc = domParse(requestData);
            }
            catch (Exception e)
            {
                throw new CAMCryptoException(e);
            }

            // grab the SOAP header
            Element soapHeaderElem = getSoapHeaderElement(doc);
            if (null == soapHeaderElem)
            {
                IPFTraceFunction.trace("TrustedRequestSession: no SOAP header element");
                throw new CAMCryptoException(
                        MessageSet.getMessage("CAM_CRP_no_soap_header_element_found"));
            }

            // grab the BIBus header
            Element biBusHeaderElem = getBIBusHeaderElement(soapHeaderElem);
            if (null == biBusHeaderElem)
            {
                throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_no_bibus_header_element_found"));
            }

            // a CAMProtect element without xsi:nil means the message is
            // already trusted
            Element camProtectElem = CAMCryptoUtilities.getChildElementByName(biBusHeaderElem,
                    CAM_PROTECTION);
            // A CAMProtect element without xsi:nil means the message was already signed, so it is
            // refused rather than signed twice.
            if (null != camProtectElem)
            {
                Attr xsiAttr = camProtectElem.getAttributeNode(NIL_ATTR);
                if (xsiAttr == null)
                {
                    throw new CAMCryptoException(MessageSet
                            .getMessage("CAM_CRP_message_already_trusted"));
                }
                // a nil CAMProtect placeholder, remove it
                Element parent = (Element) camProtectElem.getParentNode();
                if (parent != null)
                {
                    parent.removeChild(camProtectElem);
                }
            }

            // calculate the HMAC
            Mac currentCskMac = getCurrentCSKMac();
            byte[] hmacValue = genMacFromToken(serviceID, doc, biBusHeaderElem,
                    currentCskMac);

            // get CSK digest
            byte[] currentCskDigest = getCurrentCSKDigest();
            EncodedCSK_HMAC_Digest cskHmacDigest =
                new EncodedCSK_HMAC_Digest(currentCskDigest, hmacValue);
            // we have both a csk digest as well as the digest computed using the HMAC
            byte[] cammacenc = CryptoWrapper.encodeBase64(cskHmacDigest.getEncodedHMACDigest());

            // insert HMAC into requestData XML
            Element camProt = (Element)biBusHeaderElem.appendChild(doc.createElement(CAM_PROTECTION));
            // This declares the bus prefix used by the xsi:type value on the next line.
            camProt.setAttribute("xmlns:bus", NS_TYPE);   // "http://developer.norbevia.com/schemas/bibus/3/"
            camProt.setAttribute("xsi:type", CAM_PROTECTION_TYPE);  //"bus:CAMProtect"  
            Element camvalueProt = (Element)camProt.appendChild(doc.createElement( TRUSTED_VALUE ));
            camvalueProt.setAttribute(TYPE_ATTR, TRUSTED_VALUE_TYPE);   //"xsd:base64Binary"
            camvalueProt.appendChild(doc.createTextNode(new String(cammacenc)));
            
            Element serviceIdElem = (Element)camProt.appendChild(doc.createElement( SERVICE_ID ));
            serviceIdElem.setAttribute(TYPE_ATTR, SERVICE_ID_TYPE);   //"xsd:string"
            serviceIdElem.appendChild(doc.createTextNode(serviceID));

            // convert XML object into byte[] and return it
            ByteArrayOutputStream baos;

            try
            {
                baos = new ByteArrayOutputStream();

                PooledObject pooledTransformer = TransformerPool.getInstance().get();
                Transformer transformer = (Transformer) pooledTransformer.getObject();
                transformer.transform(new DOMSource(doc), new StreamResult(
                        baos));
                pooledTransformer.release();
            }
            catch (Exception e)
            {
                throw new CAMCryptoException(e, MessageSet
                        .getMessage("CAM_CRP_could_not_serialize_trusted_xml"));
            }

            // The returned bytes are a fresh serialization of the DOM, so their formatting can
            // differ from the input. The HMAC still matches because verification canonicalizes the
            // covered parts again.
            byte[] protectedToken = baos.toByteArray();
            
            new IPFTraceFunction("setMessageTrust", this).logExit(protectedToken);

            return protectedToken;            
        }
        catch(CAMCryptoException e)
        {
            new IPFAuditFunction("setMessageTrust", this).logExit(e);
            throw e;            
        }        
    }

    /**
     * Verifies whether the SOAP request is indeed trusted
     * 
     * @param requestData
     *            the SOAP request (parameter non-null)
     * @return true if requestData is a trusted message
     * @throws CAMCryptoException
     *             on CAM failures
     */
    public boolean isTrusted(byte[] requestData) throws CAMCryptoException
    {
        IPFFunction ipfFunction = new IPFTraceFunction("isTrusted", this);
        ipfFunction.addParameter("token", requestData);
        ipfFunction.logEntry();

        ipfFunction = null;
       
        // Verify this instance holds a valid identity
        validateIdentity();

        try
        {
            if ((null == requestData) || (0 == requestData.length))
            {
                throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_null_soap_request"));
            }
        }
        catch(CAMCryptoException e)
        {
            new IPFAuditFunction("isTrusted", this).logExit(e);
            throw e;           
        }

        try
        {
            boolean bReturn = false;

            // every failed check leaves this block with bReturn still false
            verify:
            {
                // parse original SOAP message
                Document doc;
                try
                {
                    doc = domParse(requestData);
                }
                catch (Exception e)
                {
                    IPFTraceFunction.trace("TrustedRequestSession: error parsing SOAP document");
                    break verify;
                }

                // grab the header
                Element soapHeaderElem = getSoapHeaderElement(doc);
                if (null == soapHeaderElem)
                {
                    IPFTraceFunction.trace("TrustedRequestSession: no SOAP header element");
                    break verify;
                }

                Element biBusHeaderElem = getBIBusHeaderElement(soapHeaderElem);
                if (null == biBusHeaderElem)
                {
                    IPFTraceFunction.trace("TrustedRequestSession: no BI Bus header element");
                    break verify;
                }

                // find the CAMProtect element
                Element camProtElem = CAMCryptoUtilities.getChildElementByName(biBusHeaderElem, CAM_PROTECTION);

                if (null == camProtElem)
                {
                    IPFTraceFunction.trace("TrustedRequestSession: no CAMProtect element");
                    break verify;
                }

                // get the originator service id
                Element servIdElem = CAMCryptoUtilities.getChildElementByName(camProtElem, SERVICE_ID);
                if (null == servIdElem)
                {
                    IPFTraceFunction.trace("TrustedRequestSession: no service ID element under the CAMProtect element");
                    break verify;
                }

                // find the trusted value
                Element trustValElem = CAMCryptoUtilities.getChildElementByName(camProtElem, TRUSTED_VALUE);
                if (null == trustValElem)
                {
                    IPFTraceFunction.trace("TrustedRequestSession: no trusted value element under the CAMProtect element");
                    break verify;
                }

                String truststring = CAMCryptoUtilities.getElementText(trustValElem);
                // An empty trusted value or service id fails verification, matching
                // setMessageTrust, which refuses to sign with an empty id.
                if ((null == truststring) || (0 == truststring.length()))
                {
                    IPFTraceFunction.trace("TrustedRequestSession: no trustedValue element");
                    break verify;
                }

                String serviceID = CAMCryptoUtilities.getElementText(servIdElem);
                if ((null == serviceID) || (0 == serviceID.length()))
                {
                    IPFTraceFunction.trace("TrustedRequestSession: no service id, empty or missing");
                    break verify;
                }

                // base64decode the new HMAC, including CSK stuff
                byte[] origmac = CryptoWrapper.decodeBase64(truststring.getBytes());
                // Values shorter than this are rejected before they are split into the CSK digest
                // and the HMAC.
                if (origmac.length < 4)
                {
                    IPFTraceFunction.trace("TrustedRequestSession: trusted value too short");
                    break verify;
                }

                // Get CSK digest
                EncodedCSK_HMAC_Digest cskHmacDigest = new EncodedCSK_HMAC_Digest(origmac,20);
                // create a MAC based on the CSK indicated in the request
                Mac thisMac = getMacGivenCSKDigest(cskHmacDigest.getCSKDigest());

                // compute the mac for the message
                byte[] cammac = genMacFromToken(serviceID, doc, biBusHeaderElem, thisMac);
            
                // verify the mac that corresponds to the CSK used by the originating service
                if (MessageDigest.isEqual(cammac, cskHmacDigest.getHMACDigest()))
                {
                    // succeed
                    bReturn = true;
                }
                else
                {
                    // fail
                    IPFTraceFunction.trace("TrustedRequestSession: HMAC mismatch, message was modified");                
                }
            }
            new IPFTraceFunction("isTrusted", this).logExit(bReturn);

            return bReturn;            
        }
        catch(CAMCryptoException e)
        {
            new IPFAuditFunction("isTrusted", this).logExit(e);
            // The exception is wrapped with a verification-failed message, unlike setMessageTrust
            // and getServiceID, which rethrow the original.
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_verify_trusted_request_failed"));            
        }                
    }

    /**
     * Gets the trusted request originating service id
     * 
     * @param requestData
     *            The SOAP request
     * @return The service id or an empty String
     * @throws CAMCryptoException
     *             on CAM failures
     */
    public String getServiceID(byte[] requestData) throws CAMCryptoException
    {
        IPFFunction ipfFunction = new IPFTraceFunction("getServiceID", this);
        ipfFunction.addParameter("token", requestData);
        ipfFunction.logEntry();
        
        ipfFunction = null;
        
        try
        {
            // parse original SOAP message
            Document doc;
            try
            {
                doc = domParse(requestData);
            }
            catch (Exception e)
            {
                throw new CAMCryptoException(e);
            }

            // grab the header if it doesn't exist, the request can't be trusted
            Element soapHeaderElem = CAMCryptoUtilities.getChildElementByName(doc
                    .getDocumentElement(), "Header");
            // Any missing element along the Header, biBusHeader, CAMProtect, serviceId path yields
            // an empty string rather than an exception.
            if (null == soapHeaderElem)
                return "";

            // find the BIBus header, if not found the request is not trusted
            Element biBusHeaderElem = CAMCryptoUtilities.getChildElementByName(soapHeaderElem,
                    BI_BUS_HEADER);
            if (null == biBusHeaderElem)
                return "";

            Element camProtElem = CAMCryptoUtilities.getChildElementByName(biBusHeaderElem,
                    CAM_PROTECTION);
            if (null == camProtElem)
                return "";

            Element servIdElem = CAMCryptoUtilities.getChildElementByName(camProtElem, SERVICE_ID);
            if (null == servIdElem)
            {
                return "";
            }

            String originator = CAMCryptoUtilities.getElementText(servIdElem);

            new IPFTraceFunction("getServiceID", this).logExit(originator);

            return originator;
        }
        catch(CAMCryptoException e)
        {
            new IPFAuditFunction("getServiceID", this).logExit(e);
            throw e;                        
        }        
    }

    /**
     * Computes the HMAC for the token contained in the SOAP request
     * 
     * @param serviceID
     *            The originator service id
     * @param doc
     *            The SOAP request DOM Document
     * @param biBusHeaderElem
     *            the bibus header DOM node
     * @param mac
     *            the MAC used to compute the HMAC
     * @return the HMAC byte[]
     * @throws CAMCryptoException
     *             on CAM failures
     */
    private byte[] genMacFromToken(String serviceID, Document doc,
            Element biBusHeaderElem, Mac mac) throws CAMCryptoException
    {
        byte[] camHdr = null;
        byte[] body = null;
        byte[] result = null;

        try
        {
            // canonicalize the CAM header and SOAP body elements and use the
            // canonicalized  bits to generate a MAC
            PooledObject pooledC14N = CanonicalizerPool.getInstance().get();
            Canonicalizer c14n = (Canonicalizer) pooledC14N.getObject();

            // get CAM header element
            Element camElem = CAMCryptoUtilities.getChildElementByName(biBusHeaderElem, BIBUS_CAM);
            if (camElem != null)
            {
                camHdr = c14n.canonicalizeSubtree(camElem);
            }

            // get SOAP body element
            Element bodyElem = CAMCryptoUtilities.getChildElementByName(doc.getDocumentElement(),
                    BIBUS_BODY);
            if (bodyElem != null)
            {
                body = c14n.canonicalizeSubtree(bodyElem);
            }

            pooledC14N.release();
        }
        catch (Exception e)
        {
            throw new CAMCryptoException(e, MessageSet
                    .getMessage("CAM_CRP_no_build_doc_obj"));
        }

        // mac operations may or may not be thread-safe
        // synchronize on the mac object instance to be sure.
        synchronized (mac)
        {
            mac.reset();
            mac.update(camHdr);
            mac.update(body);
            // The service id is hashed as the platform default encoding of its text, so both sides
            // must produce identical bytes for the same id.
            mac.update(serviceID.getBytes());

            result = mac.doFinal();
        }
        return result;
    }

    /**
     * Returns the SOAP Header element
     * 
     * @param doc
     *            The DOM SOAP request Document
     * @return the Header element
     */
    private Element getSoapHeaderElement(Document doc)
    {
        Element elem = doc.getDocumentElement();
        Element soapHdr = CAMCryptoUtilities.getChildElementByName(elem, SOAP_HEADER);
        return soapHdr;
    }

    /**
     * Returns the BIBus header element
     * 
     * @param soapHeaderElem
     *            The SOAP Header element
     * @return The BI Bus Header element
     */
    private Element getBIBusHeaderElement(Element soapHeaderElem)
    {
        Element biBusHeaderElem = CAMCryptoUtilities.getChildElementByName(soapHeaderElem,
                BI_BUS_HEADER);
        return biBusHeaderElem;
    }

}

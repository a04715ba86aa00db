/*
 * Talks to the content manager's CA store from another process. It builds small XML requests,
 * wraps them Base64 encoded in a SOAP envelope, posts the envelope to the configured peers, then
 * unpacks and reads the answer. Every member is static and holds no state; the only shared state
 * is the peer list from Configuration, whose order sendRequest follows and to which it reports a
 * working peer. Callers chain the calls in one fixed order: a create...Request method,
 * createBibusWrapper, sendRequest, removeBibusWrapper, then the matching parse...Response, as
 * CaSyncHandler does.
 */
package com.norbevia.accman.jcam.crypto.casync;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.misc.Configuration;
import com.norbevia.accman.jcam.crypto.misc.CryptoWrapper;
import com.norbevia.accman.jcam.crypto.misc.HttpClientInitializer;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreWriter;
import com.norbevia.accman.jcam.crypto.misc.PriorityUrlList;
import com.norbevia.accman.res.MessageSet;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Messages to the CA store of the content manager, for processes that are not the content
 * manager. A request is an XML payload
 * (&lt;caCacheRequest version="2"&gt;&lt;operation&gt;freshness | getAllData | addData&lt;/operation&gt;...),
 * carried Base64 encoded in a SOAP envelope (the BIBus wrapper) that is posted to the peers of
 * the configuration in priority order; the answer is a &lt;caCacheResponse&gt; payload in the
 * same kind of envelope.
 */
public class CaCacheMessaging {

    private static final String WRAPPER_HEAD = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:bus=\"http://developer.norbevia.com/schemas/bibus/3/\">\n"
        + "<SOAP-ENV:Body>\n<bus:caCache>\n<request xsi:type=\"xsd:base64Binary\">";
    private static final String WRAPPER_TAIL = "</request>\n</bus:caCache>\n</SOAP-ENV:Body>\n</SOAP-ENV:Envelope>\n";
    /**
     * Matches by local name only, so the answer is found whatever namespace prefixes the peer
     * uses; the path must lead to a response element under Envelope, Body and caCacheResponse.
     */
    private static final String RESPONSE_PATH = "/*[local-name()='Envelope']/*[local-name()='Body']/*[local-name()='caCacheResponse']/*[local-name()='response']";

    public static byte[] createFreshnessRequest() throws CAMCryptoException {
        return createRequest("freshness", null, null);
    }

    public static byte[] createGetAllDataRequest() throws CAMCryptoException {
        return createRequest("getAllData", null, null);
    }

    public static byte[] createAddDataRequest(String key, byte[] data) throws CAMCryptoException {
        return createRequest("addData", key, data);
    }

    public static String createBibusWrapper(byte[] payload) throws CAMCryptoException {
        // The Base64 alphabet holds no characters that XML treats specially, so the encoded
        // payload can sit between the head and the tail without escaping.
        return WRAPPER_HEAD + new String(CryptoWrapper.encodeBase64(payload)) + WRAPPER_TAIL;
    }

    /**
     * Posts the wrapped request to the peers in priority order; returns the answer of the first
     * peer that answers with a 2xx status.
     */
    public static byte[] sendRequest(String request) throws CAMCryptoException {
        PriorityUrlList urls = Configuration.getInstance().getPeers();
        CAMCryptoException firstError = null;
        // Peers are tried one at a time in list order; the first 2xx answer ends the loop, so
        // later peers are never contacted once one succeeds.
        for (Iterator it = urls.iterator(); it.hasNext();) {
            URL url = (URL) it.next();
            PostMethod post = new PostMethod();
            try {
                post.setRequestBody(request);
                // Only the path of the URL goes into the request; host, port and scheme come from
                // the HttpClient built for the same URL.
                post.setPath(url.getFile());
                post.setRequestHeader("Content-type", "text/xml");
                HttpClient hc = HttpClientInitializer.getInstance().createHttpClient(url);
                // Both timeouts are 30 000 ms, so a peer that does not connect or stops sending
                // holds up the move to the next peer by up to about 30 s.
                hc.setConnectionTimeout(30 * 1000);
                hc.setTimeout(30 * 1000);
                int resultCode = hc.executeMethod(post);
                // The body is read before the finally block releases the connection.
                byte[] response = post.getResponseBody();
                if (resultCode >= 200 && resultCode <= 299) {
                    urls.urlWasValid(url);
                    return response;
                }
                // Only the first failure is kept: a 500 from the first peer and a timeout from the
                // second give an exception that names the first peer and HTTP 500.
                if (firstError == null) {
                    firstError = new CAMCryptoException(MessageSet.getMessage("CAM_CRP_remote_ca_cache_not_available")
                        + " (" + url + ": HTTP " + resultCode + ")");
                }
            } catch (Exception e) {
                if (firstError == null) {
                    firstError = new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_remote_ca_cache_not_available"));
                }
            } finally {
                // Runs on every path, including the successful return, so this method leaves no
                // connection held.
                post.releaseConnection();
            }
        }
        // No error is recorded only when the peer list is empty; the caller then still gets a
        // not-available exception.
        if (firstError == null) {
            firstError = new CAMCryptoException(MessageSet.getMessage("CAM_CRP_remote_ca_cache_not_available"));
        }
        throw firstError;
    }

    public static byte[] removeBibusWrapper(byte[] response) throws CAMCryptoException {
        try {
            Document doc = KeyStoreWriter.parseResponse(new String(response, "UTF-8"));
            List nodes = doc.selectNodes(RESPONSE_PATH);
            // Zero or several response elements both mean the answer cannot be read.
            if (nodes.size() != 1) {
                throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_remote_ca_cache_not_available"));
            }
            // The text is trimmed so that line breaks around the Base64 text do not reach the
            // decoder.
            return CryptoWrapper.decodeBase64(((Node) nodes.get(0)).getText().trim().getBytes());
        } catch (CAMCryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_remote_ca_cache_not_available"));
        }
    }

    public static Integer parseFreshnessResponse(byte[] payload) throws CAMCryptoException {
        try {
            // A missing freshness element makes elementText return null, and a non-number fails
            // the parse; both land in the generic catch and become the freshness error.
            return new Integer(parseResponse(payload).elementText("freshness").trim());
        } catch (CAMCryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_ca_freshness_request_error"));
        }
    }

    /**
     * The certificates (encoded) of a getAllData answer.
     */
    public static Vector parseGetAllDataResponse(byte[] payload) throws CAMCryptoException {
        Vector all = new Vector();
        // Each data child is Base64 decoded in document order; an answer without data elements
        // yields an empty Vector, not an error.
        for (Iterator it = parseResponse(payload).elements("data").iterator(); it.hasNext();) {
            all.add(CryptoWrapper.decodeBase64(((Element) it.next()).getTextTrim().getBytes()));
        }
        return all;
    }

    /**
     * Checks the answer to an addData request.
     */
    public static void parseAddDataResponse(byte[] payload) throws CAMCryptoException {
        // Only the exact trimmed text true counts as success; a missing added element gives null
        // and fails as well.
        if (!"true".equals(parseResponse(payload).elementTextTrim("added"))) {
            throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_cm_store_wrapper_addData_error"));
        }
    }

    /**
     * Example: an addData request with key k gets a caCacheRequest root with version 2 holding the
     * elements operation (addData), key (k) and data (the Base64 of the bytes); the freshness and
     * getAllData requests pass a null key and get only the operation element.
     */
    private static byte[] createRequest(String operation, String key, byte[] data) throws CAMCryptoException {
        Element root = DocumentHelper.createElement("caCacheRequest");
        root.addAttribute("version", "2");
        root.addElement("operation").setText(operation);
        if (key != null) {
            root.addElement("key").setText(key);
            root.addElement("data").setText(new String(CryptoWrapper.encodeBase64(data)));
        }
        try {
            // Serialized as UTF-8 bytes, which createBibusWrapper then Base64 encodes.
            return root.asXML().getBytes("UTF-8");
        } catch (Exception e) {
            throw new CAMCryptoException(e);
        }
    }

    private static Element parseResponse(byte[] payload) throws CAMCryptoException {
        try {
            Element root = KeyStoreWriter.parseResponse(new String(payload, "UTF-8")).getRootElement();
            // An answer whose root has any other name is reported as the CA store being
            // unavailable.
            if (!"caCacheResponse".equals(root.getName())) {
                throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_remote_ca_cache_not_available"));
            }
            return root;
        } catch (CAMCryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_remote_ca_cache_not_available"));
        }
    }
}

/*
 * Gets a signed certificate from a remote certificate authority over SOAP. requestCertificate
 * builds a PKCS#10 request from the DN and key pair and wraps it, base64-encoded, together with
 * the escaped password in a fixed envelope. It posts the envelope and, on a 2xx answer, decodes
 * the two base64 certificates found in the response. The results are kept in fields, which the
 * getters read after a call returns. Every failure becomes one CaClientException whose message
 * names the url.
 */
package com.norbevia.accman.autoca.client;

import com.norbevia.accman.jcam.crypto.misc.CryptoWrapper;
import com.norbevia.accman.jcam.crypto.misc.HttpClientInitializer;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreWriter;
import com.norbevia.accman.res.MessageSet;

import java.io.IOException;
import java.net.URL;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.dom4j.Document;
import org.dom4j.Node;

/**
 * Client of the certificate authority of a content manager. requestCertificate sends a PKCS#10
 * request for the key pair, with the CA password, to the content manager at url; the CA answers
 * with the certificate it signed and its own certificate.
 */
public class CaClient {

    /**
     * REQ_HEAD, REQ_MIDDLE and REQ_TAIL are joined around the base64 request and the escaped
     * password. The request element is typed base64Binary, so only plain base64 may go between
     * head and middle.
     */
    private static final String REQ_HEAD = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:bus=\"http://developer.norbevia.com/schemas/bibus/3/\">\n"
        + "<SOAP-ENV:Body>\n<bus:requestCertificate>\n<certificateRequest xsi:type=\"xsd:base64Binary\">";
    private static final String REQ_MIDDLE = "</certificateRequest>\n<password xsi:type=\"xsd:string\">";
    private static final String REQ_TAIL = "</password>\n</bus:requestCertificate>\n</SOAP-ENV:Body>\n</SOAP-ENV:Envelope>\n";
    /**
     * An XPath prefix that matches on local-name(), so any namespace prefixes in the answer work.
     * decode appends the child name and "']", so "certificate" becomes
     * ...*[local-name()='certificate'].
     */
    private static final String RESPONSE = "/*[local-name()='Envelope']/*[local-name()='Body']/*[local-name()='requestCertificateResponse']/*[local-name()='";

    private Certificate requestedCert = null;
    private Certificate caCert = null;

    public void requestCertificate(String dn, PublicKey publicKey, PrivateKey privateKey, URL url, String password)
        throws CaClientException {
        try {
            // The request is signed with privateKey, so privateKey must belong to publicKey or the
            // CA cannot check the request.
            byte[] pkcs10 = CryptoWrapper.createCertificateRequest(dn, publicKey, privateKey, "SHA1");
            PostMethod post = new PostMethod();
            post.setRequestBody(REQ_HEAD + new String(CryptoWrapper.encodeBase64(pkcs10)) + REQ_MIDDLE
                + escape(password) + REQ_TAIL);
            // Only the file part of url (its path and query) goes into the request line; the host
            // and port come from the HttpClient built for url.
            post.setPath(url.getFile());
            post.setRequestHeader("Content-type", "text/xml");
            HttpClient hc = HttpClientInitializer.getInstance().createHttpClient(url);
            // The connection timeout and the read timeout are each 30 seconds.
            hc.setConnectionTimeout(30 * 1000);
            hc.setTimeout(30 * 1000);
            int resultCode;
            byte[] response;
            try {
                resultCode = hc.executeMethod(post);
                response = post.getResponseBody();
            } finally {
                // Releasing in finally returns the connection even when executeMethod throws; the
                // body has already been read into response by then.
                post.releaseConnection();
            }
            // Any status outside 200 to 299, redirects included, is treated as a failure and its
            // body is put into the message.
            if (resultCode < 200 || resultCode > 299) {
                throw new IOException("HTTP status " + resultCode + ": " + new String(response, "UTF-8"));
            }
            Document doc = KeyStoreWriter.parseResponse(new String(response, "UTF-8"));
            requestedCert = CryptoWrapper.decodeCert(decode(doc, "certificate"));
            caCert = CryptoWrapper.decodeCert(decode(doc, "caCertificate"));
        } catch (Exception e) {
            // All failures end up here under the same message, with the url as its only argument:
            // building the request, transport, status, parsing and decoding.
            throw new CaClientException(e, MessageSet.getMessage("CAM_CRP_remote_ca_not_available", new String[] { String.valueOf(url) }));
        }
    }

    public Certificate getRequestedCert() {
        return requestedCert;
    }

    public Certificate getCaCert() {
        return caCert;
    }

    private static byte[] decode(Document doc, String name) throws IOException {
        List nodes = doc.selectNodes(RESPONSE + name + "']");
        // Exactly one matching element is required; a missing element and a repeated element both
        // fail.
        if (nodes.size() != 1) {
            throw new IOException("no " + name + " in the answer of the certificate authority");
        }
        // Trimming keeps the surrounding whitespace and newlines of the XML text away from the
        // base64 decoder.
        return CryptoWrapper.decodeBase64(((Node) nodes.get(0)).getText().trim().getBytes());
    }

    private static String escape(String s) {
        // & is replaced first; otherwise the & in the &lt; and &gt; entities added afterwards
        // would be escaped a second time.
        return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }
}

/*
 * Creates an HTTP client for each configured peer URL through HttpClientInitializer and checks
 * that the client's host configuration has the URL's host and port. It stops at the first
 * mismatch, and no request is sent.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.misc.Configuration;
import com.norbevia.accman.jcam.crypto.misc.HttpClientInitializer;

import java.net.URL;
import java.util.Iterator;

import org.apache.commons.httpclient.HttpClient;

/**
 * The library has no HTTP client factory class: this tests the nearest existing call,
 * HttpClientInitializer.createHttpClient, for each configured peer URL (no request is sent).
 */
public class HttpClientFactoryTest {

    /**
     * Returns 0 on success, -1 on failure.
     */
    public int testHttpClientFactory() {
        try {
            TestUtil.createFactory();
            // The peer collection is raw, so each element is cast to URL; an element of another
            // type would throw ClassCastException and end the test.
            for (Iterator it = Configuration.getInstance().getPeers().iterator(); it.hasNext();) {
                URL url = (URL) it.next();
                System.out.print("HttpClientFactoryTest: Creating a client for " + url + "... ");
                HttpClient client = HttpClientInitializer.getInstance().createHttpClient(url);
                int port = (url.getPort() == -1) ? url.getDefaultPort() : url.getPort();
                if (!url.getHost().equals(client.getHostConfiguration().getHost())
                    || port != client.getHostConfiguration().getPort()) {
                    System.out.println("FAIL (" + client.getHostConfiguration().getHostURL() + ")");
                    return -1;
                }
                System.out.println("OK!");
            }
        }
        catch (Exception e) {
            return TestUtil.failed(e);
        }
        return 0;
    }
}

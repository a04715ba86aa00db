/*
 * Hands out Apache Commons HttpClient instances already aimed at a peer's host, port and scheme,
 * making a new client on each call.
 */
package com.norbevia.accman.jcam.crypto.misc;

import java.net.URL;

import org.apache.commons.httpclient.HttpClient;

/**
 * Creates the HTTP clients used to talk to the peers.
 */
public class HttpClientInitializer {

    private static HttpClientInitializer s_instance = new HttpClientInitializer();

    public static HttpClientInitializer getInstance() {
        return s_instance;
    }

    /**
     * A client whose host configuration points at the host, port and protocol of url.
     */
    public HttpClient createHttpClient(URL url) {
        HttpClient client = new HttpClient();
        int port = (url.getPort() == -1) ? url.getDefaultPort() : url.getPort();
        client.getHostConfiguration().setHost(url.getHost(), port, url.getProtocol());
        return client;
    }
}

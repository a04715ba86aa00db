/*
 * Declares how the library gets sockets to other servers, from a remote address, a host name, a
 * host name with a bound local end, or an existing socket to layer over. Every failure is reported
 * as a CAMCryptoException.
 */
package com.norbevia.accman.jcam.crypto.misc;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;

import java.net.InetAddress;
import java.net.Socket;

/**
 * A factory of the SSL sockets the library opens to other servers.
 */
public interface CAMSSLSocketFactory {

    public Socket createSocket(InetAddress addr, int port) throws CAMCryptoException;

    public Socket createSocket(String addr, int port) throws CAMCryptoException;

    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort) throws CAMCryptoException;

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws CAMCryptoException;

    /**
     * Whether the sockets come from the application server's SSL implementation.
     */
    public boolean isWeblogicSocketFactory();
}

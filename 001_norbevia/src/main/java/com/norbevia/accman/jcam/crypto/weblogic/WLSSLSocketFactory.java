/*
 * Adapts a WebLogic SSLSocketFactory object, obtained from WLSSLContextWrapper, to
 * CAMSSLSocketFactory by calling its createSocket overloads through reflection. The constructor
 * stores the object and resolves three overloads. Each create method invokes one of them, casts
 * the result to SSLSocket and attaches a new WLHandshakeListener before returning it, so every
 * socket reports its handshake. Any exception on that path becomes a CAMCryptoException with the
 * socket-creation message.
 */
package com.norbevia.accman.jcam.crypto.weblogic;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.misc.CAMSSLSocketFactory;
import com.norbevia.accman.res.MessageSet;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * Thread Safe
 */


public class WLSSLSocketFactory implements CAMSSLSocketFactory {
	
	/**
	 * The WebLogic factory instance that all reflective calls run on; the constructor throws
	 * rather than leave it null.
	 */
	private Object target;

	private Method  _createSocket;
	private Method  _createSocketFromClient;
	private Method  _createLayeredSocket;


	public WLSSLSocketFactory(Object wlsf) throws CAMCryptoException {
		Class WLSSLSocketFactoryClass = null;
		
		try {
			WLSSLSocketFactoryClass = Class.forName("weblogic.security.SSL.SSLSocketFactory");
		} catch (Exception e) {
			throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_get_weblogic_ssl_socket_class_failed"));
		}

		Class getSocketParams[] = {inetAddressClass == null ? (inetAddressClass = classForName("java.net.InetAddress")) : inetAddressClass,
				 		           int.class
				                  };
		Class emptyParams[]     = {};


		if (wlsf != null) {
			target = wlsf;
		} else {
			throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_invalid_ssl_socket_factory") );
		}

		try {
			// getMethod matches exact parameter types, so the primitives must be given as
			// int.class and boolean.class; an overload would not be found through the Integer or
			// Boolean classes.
			_createSocket = WLSSLSocketFactoryClass.getMethod( "createSocket", getSocketParams);
			_createSocketFromClient = WLSSLSocketFactoryClass.getMethod( "createSocket",
					new Class[] { String.class, int.class, InetAddress.class, int.class });
			_createLayeredSocket = WLSSLSocketFactoryClass.getMethod( "createSocket",
					new Class[] { Socket.class, String.class, int.class, boolean.class });
		} catch (Exception e) {
			throw new CAMCryptoException (e, MessageSet.getMessage("CAM_CRP_getMethod_failed"));
		}
	}



	public Socket createSocket(InetAddress addr, int port) throws CAMCryptoException {
		Socket s = null;

		try {
			if (target == null) {
				throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_invalid_ssl_socket_factory"));
			}
			// The port is boxed into an Integer for Method.invoke, which unboxes it to match the
			// int parameter.
			s = (Socket) _createSocket.invoke(target, new Object[] {addr, new Integer(port)});
			// The cast expects WebLogic to return an SSLSocket. Any other socket type raises
			// ClassCastException, and a null result raises NullPointerException on the next line;
			// the catch below wraps both.
			SSLSocket ss = (SSLSocket) s;
			ss.addHandshakeCompletedListener(new WLHandshakeListener());

		} catch (Exception e) {
			// This catch also wraps the CAMCryptoException thrown for a null target, so callers
			// see it nested inside the socket-creation error.
			throw new CAMCryptoException ( e , MessageSet.getMessage("CAM_CRP_ssl_socket_creation_failed"));
		} 
		return s;
	}


	public Socket createSocket(String addr, int port) throws CAMCryptoException {
		Socket s = null;
		
		InetAddress host = null;
		
		try {
			if (target == null) {
				throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_invalid_ssl_socket_factory"));
			}
			// The name is resolved first and then sent through the same (InetAddress, int)
			// overload. For example, "localhost" and 443 become a loopback InetAddress and Integer
			// 443. An UnknownHostException is wrapped like any other failure.
			host = InetAddress.getByName(addr);
			Object portParam[] = {new Integer(port) };
			s = (Socket) _createSocket.invoke(target, new Object[] {host, new Integer(port)});
			SSLSocket ss = (SSLSocket) s;
			ss.addHandshakeCompletedListener(new WLHandshakeListener());

		} catch (Exception e) {
			throw new CAMCryptoException ( e , MessageSet.getMessage("CAM_CRP_ssl_socket_creation_failed"));
		} 
		return s;
	}


	public Socket createSocket(String host,
			int port,
			InetAddress clientHost,
			int clientPort) throws CAMCryptoException {
		Socket s = null;

		try {
			if (target == null) {
				throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_invalid_ssl_socket_factory"));
			}
			// Passes the remote host and port first, then the local address and port, in the order
			// the resolved overload declares.
			s = (Socket) _createSocketFromClient.invoke( target, new Object[] { host,
																	  new Integer(port),
																	  clientHost,
																	  new Integer(clientPort)});
			SSLSocket ss = (SSLSocket) s;
			ss.addHandshakeCompletedListener(new WLHandshakeListener());

		} catch (Exception e) {
			throw new CAMCryptoException ( e , MessageSet.getMessage("CAM_CRP_ssl_socket_creation_failed"));
		} 
		return s;
	}



	public Socket createSocket( Socket socket,
			String host,
			int port,
			boolean autoClose) throws CAMCryptoException {
		Socket s = null;

		try {
			if (target == null) {
				throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_invalid_ssl_socket_factory"));
			}
			// Layers over an existing socket; the boxed autoClose flag is passed through
			// unchanged.
			s = (Socket) _createLayeredSocket.invoke( target, new Object[] { socket,
																	  host,
																	  new Integer(port),
																	  new Boolean(autoClose)});
			SSLSocket ss = (SSLSocket) s;
			ss.addHandshakeCompletedListener(new WLHandshakeListener());

		} catch (Exception e) {
			throw new CAMCryptoException ( e , MessageSet.getMessage("CAM_CRP_ssl_socket_creation_failed"));
		} 
		return s;
	}

	/**
	 * Returns true unconditionally for this implementation.
	 */
	public boolean isWeblogicSocketFactory ()
	{
		return true;
	}
	
	
	static Class inetAddressClass;
	
	
	static Class classForName(String className) {
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException cnfe)
		{
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}


}

/*
 * Wraps a WebLogic SSLContext that is reached only through reflection. The constructor loads
 * weblogic.security.SSL.SSLContext, calls its static getInstance("https"), looks up the three
 * instance methods used later, and installs a WLHostNameVerifier and a WLTrustManager on the new
 * context. The setters can replace either of these afterwards. getSocketFactoryJSSE wraps whatever
 * factory the context returns in a WLSSLSocketFactory. Each reflective failure is rethrown as
 * CAMCryptoException with a MessageSet text.
 */
package com.norbevia.accman.jcam.crypto.weblogic;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.misc.CAMSSLSocketFactory;
import com.norbevia.accman.res.MessageSet;

import java.lang.reflect.Method;

import weblogic.security.SSL.HostnameVerifierJSSE;
import weblogic.security.SSL.TrustManagerJSSE;

/**
 * ThreadSafe
 */

public class WLSSLContextWrapper {

	/**
	 * The WebLogic SSLContext instance that every reflective Method below is invoked on. The
	 * constructor sets it once and throws rather than return with it null.
	 */
	private Object target = null;

	private Method _setHostnameVerifier;
	private Method _setTrustManager;
	private Method _getSocketFactoryJSSE;


	public WLSSLContextWrapper() throws CAMCryptoException {
		Class WLSSLContextClass = null;
		
		try {
			WLSSLContextClass = Class.forName("weblogic.security.SSL.SSLContext");
		} catch (Exception e) {
			throw new CAMCryptoException( e, MessageSet.getMessage("CAM_CRP_get_weblogic_ssl_context_class_failed"));
		}

		// Building these parameter-type arrays fills the static class caches on first use.
		// classForName turns a missing class into NoClassDefFoundError, an Error that no
		// catch(Exception) here intercepts, so it leaves the constructor unwrapped.
		Class strParams[]       = {stringClass == null      ? (stringClass      = classForName("java.lang.String"))   : stringClass };
		Class strByteArrParams[]= {stringClass == null      ? (stringClass      = classForName("java.lang.String"))   : stringClass,
		                           byteArrayClass == null   ? (byteArrayClass   = classForName("[B"))   : byteArrayClass};
		Class emptyParams[]     = {};

		Class trustParams[]     = {trustManagerJSSEClass == null   ? (trustManagerJSSEClass   = classForName("weblogic.security.SSL.TrustManagerJSSE"))   : trustManagerJSSEClass};
		Class hostParams[]      = {hostnameVerifierJSSEClass == null   ? (hostnameVerifierJSSEClass   = classForName("weblogic.security.SSL.HostnameVerifierJSSE"))   : hostnameVerifierJSSEClass};

		Method get  = null;

		try	{
			get  = WLSSLContextClass.getMethod("getInstance", strParams);
			if (get == null) {
				throw new CAMCryptoException (MessageSet.getMessage("CAM_CRP_getMethod_failed"));
			}
			// getInstance is static, so the receiver is null; "https" is the single String
			// argument that matches strParams.
			target = get.invoke(null, new Object[]{"https"} );

			if (target == null) {
				throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_invoke_failed"));
			}
		} catch (Exception e)  {
			throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_getinstance_failed"));
		}

		try {
			_setTrustManager = WLSSLContextClass.getMethod("setTrustManagerJSSE", trustParams);
			_getSocketFactoryJSSE = WLSSLContextClass.getMethod("getSocketFactoryJSSE", emptyParams);
			_setHostnameVerifier = WLSSLContextClass.getMethod("setHostnameVerifierJSSE", hostParams);
		} catch (Exception e) {
			throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_getMethod_failed"));
		}

		if ((target == null) ||
				(_getSocketFactoryJSSE == null) ||
				(_setTrustManager == null) ||
				(_setHostnameVerifier == null)) {
			throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_getMethod_failed"));
		}
		

		// The defaults are installed in the constructor, so a wrapper that never calls the setters
		// still has a hostname verifier and a trust manager on its context before any socket
		// factory is taken.
		WLHostNameVerifier hnv = new WLHostNameVerifier();
		try {
			_setHostnameVerifier.invoke( target, new Object[]{hnv});
		} catch (Exception e) {
			throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_hostname_verifier_failed"));
		}
		
		
		WLTrustManager tm = new WLTrustManager();
		try {
			_setTrustManager.invoke( target, new Object[]{tm});
		} catch (Exception e) {
			throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_trust_manager_failed"));
		}
	}


	public void setHostnameVerifierJSSE(HostnameVerifierJSSE hnv) throws CAMCryptoException
	{
		try {
			_setHostnameVerifier.invoke( target, new Object[] {hnv} );
		} catch (Exception e) {
			throw new CAMCryptoException( e, MessageSet.getMessage("CAM_CRP_hostname_verifier_failed") );
		}
	}

	public void setTrustManagerJSSE(TrustManagerJSSE tm) throws CAMCryptoException
	{
		try {
			_setTrustManager.invoke( target, new Object[] { tm } );
		} catch (Exception e) {
			throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_trust_manager_failed"));
		}
	}

	public CAMSSLSocketFactory getSocketFactoryJSSE() throws CAMCryptoException {
		Object sf = null;

		try {
			// Exceptions thrown inside WebLogic arrive wrapped in InvocationTargetException and
			// are wrapped again here. The raw factory is then handed to WLSSLSocketFactory, whose
			// constructor throws CAMCryptoException if sf is null.
			sf = _getSocketFactoryJSSE.invoke( target, new Object[] {} );
		} catch (Exception e) {
			throw new CAMCryptoException( e, MessageSet.getMessage("CAM_CRP_socket_factory_create_failed") );
		}

		CAMSSLSocketFactory _socketFactory = new WLSSLSocketFactory(sf);
		return _socketFactory;

	}
	
	static Class stringClass;
	static Class byteArrayClass;
	static Class trustManagerJSSEClass;
	static Class hostnameVerifierJSSEClass;


	/**
	 * Resolves a class by name for the lazy caches; a ClassNotFoundException becomes
	 * NoClassDefFoundError with the same message.
	 */
	static Class classForName(String className)
	{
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

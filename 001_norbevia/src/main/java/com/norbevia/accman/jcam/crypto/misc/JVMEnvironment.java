package com.norbevia.accman.jcam.crypto.misc;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.res.MessageSet;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Class that isolate JVM and JXE specific information.
 * 
 */
public class JVMEnvironment {
	/**
	 * Created on the first getInstance call and kept for the life of the class loader; the field
	 * is read and written without synchronization.
	 */
	private static JVMEnvironment s_instance = null;

	private String jceProviderName;
	private String jceProviderClass;
	private String jsseProviderName;
	private String jsseProviderClass;
	private String jsseProtocolName;
	private boolean shouldParityBeAdjusted;
	private String desProviderName;
	private String httpsProtocolHandler;
	private SecureRandom secureRandom;
	private String trustAndKeyManagerAlgorithm;

	public static JVMEnvironment getInstance() throws CAMCryptoException {
		if (s_instance == null) {
			s_instance = new JVMEnvironment();
		}
		// Runs on every call because the JSSE part of setup needs Configuration, which may not
		// exist yet. Once setup has completed, this returns at once.
		s_instance.completeSetup();
		return s_instance;
	}

	private SSLSocketFactory sslSocketFactory = null;
	private SSLServerSocketFactory sslServerSocketFactory = null;
	
	
	/**
	 * Becomes true only after completeSetup has found a non-null Configuration. Until then the
	 * JSSE fields and secureRandom stay null.
	 */
	private boolean completedSetup = false;
	
	private static final String IBM_JCE_CLASS 	= "com.ibm.crypto.provider.IBMJCE"; 
	private static final String SUN_JCE_CLASS 	= "com.sun.crypto.provider.SunJCE"; 
	private static final String IBM_JSSE2_CLASS = "com.ibm.jsse2.IBMJSSEProvider2"; 
	private static final String IBM_JSSE_CLASS 	= "com.ibm.jsse.IBMJSSEProvider"; 
	private static final String SUN_JSSE_CLASS 	= "com.sun.net.ssl.internal.ssl.Provider";
	private static final String SUN_JSSE_JDK_CLASS 	= "sun.security.ssl.SunJSSE";
	private static final String ENTRUST_JSSE_CLASS = "iaik.security.jsse.provider.IAIKJSSEProvider";

	private static final String IBM_JCE_PROV 	= "IBMJCE"; 
	private static final String SUN_JCE_PROV 	= "SunJCE";
	private static final String IBM_JSSE2_PROV  = "IBMJSSE2";
	private static final String IBM_JSSE_PROV  	= "IBMJSSE"; 
	private static final String SUN_JSSE_PROV  	= "SunJSSE";	
	private static final String ENTRUST_JSSE_PROV  	= "IAIK_JSSE";	
	
	private static final String IBM_X509_TRUST_AND_KEY_MANAGER = "IbmX509";
	private static final String SUN_X509_TRUST_AND_KEY_MANAGER = "SunX509";

	
	/** 
	 * Private constructor.
	 * 
	 * @throws CAMCryptoException
	 */	
	private JVMEnvironment() throws CAMCryptoException {		
		// JCE related element
		// -------------------
		if ( canProviderClassBeFound(IBM_JCE_CLASS) ) {
			// if IBM JVM
			jceProviderName = IBM_JCE_PROV;
			// The IBM provider is probed before Sun, so a JVM that can load both classes gets
			// IBMJCE.
			jceProviderClass = IBM_JCE_CLASS;
			desProviderName = IBM_JCE_PROV;
			// Parity adjustment is tied to the chosen DES provider: on for IBMJCE, off for SunJCE.
			shouldParityBeAdjusted = true;
		} else if ( canProviderClassBeFound(SUN_JCE_CLASS) ) {
			// if Sun JVM
			jceProviderName = SUN_JCE_PROV;
			jceProviderClass = SUN_JCE_CLASS;  
			desProviderName = SUN_JCE_PROV;
			shouldParityBeAdjusted = false;
		} else {
			// Neither provider could be loaded: report the underlying failure if it is not a plain ClassNotFoundException
			Throwable t1 = null;
			// The class is loaded again here only to get the Throwable that
			// canProviderClassBeFound discarded. A failure other than ClassNotFoundException, such
			// as a linkage error, is rethrown with its cause so the real reason is not hidden.
			try {
				Class.forName(IBM_JCE_CLASS); 
			} catch (Throwable thr) {
				t1 = thr;
			}
			if (t1 != null && !(t1 instanceof ClassNotFoundException)) {
					throw new CAMCryptoException(t1, MessageSet.getMessage("CAM_CRP_jvm_env_could_not_find_jce", new String[] {IBM_JCE_CLASS}));									
			}
			Throwable t2 = null;
			try {
				Class.forName(SUN_JCE_CLASS); 
			} catch (Throwable thr) {
				t2 = thr;
			}
			if (t2 != null && !(t2 instanceof ClassNotFoundException)) {
				throw new CAMCryptoException(t2, MessageSet.getMessage("CAM_CRP_jvm_env_could_not_find_jce", new String[] {SUN_JCE_CLASS}));									
			}
			// Reached only when both classes are plainly absent. The message names both classes,
			// e.g. "com.ibm.crypto.provider.IBMJCE/com.sun.crypto.provider.SunJCE".
			throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_jvm_env_could_not_find_jce", new String[] {IBM_JCE_CLASS + "/" + SUN_JCE_CLASS}));									
		} 
				
		// JSSE related
		// ------------
		httpsProtocolHandler = "com.sun.net.ssl.internal.www.protocol";
		// The handler starts as the Sun package and is replaced only if an IBM JSSE class loads.
		// JSSE2 is checked before JSSE1, so JSSE2 wins when both are present.
		if ( canProviderClassBeFound(IBM_JSSE2_CLASS) ) {
			// IBM JSSE 2 known location
			httpsProtocolHandler = "com.ibm.net.ssl.www2.protocol";
		} else if ( canProviderClassBeFound(IBM_JSSE_CLASS) ) {
			// IBM JSSE 1 known location
			httpsProtocolHandler = "com.ibm.net.ssl.www.protocol";
		} 
		// Tracing is done only when the LogIndication class can be loaded. Any Throwable from the
		// probe just turns tracing off.
		boolean skipThis = false;
		try {
			Class.forName("com.norbevia.indications.LogIndication");
			
		} catch (Throwable t) {
			skipThis = true;
		}
		
		if (!skipThis) {			
			IPFTraceFunction.trace("JVM Environment: JDK security style is version '" + ((is14XorNewerJVM()) ? "1.4.x and greater" : "1.3.x") + "'");
			IPFTraceFunction.trace("JVM Environment: JCE provider is '" + jceProviderName + "'");	
			IPFTraceFunction.trace("JVM Environment: JCE provider class is '" + jceProviderClass + "'");
			IPFTraceFunction.trace("JVM Environment: DES provider is '" + desProviderName + "'");
			IPFTraceFunction.trace("JVM Environment: Should DES parity be adjusted is '" + shouldParityBeAdjusted + "'");
			IPFTraceFunction.trace("JVM Environment: HTTPS URL protocol handler is '" + httpsProtocolHandler + "'");				
		}
	}
	
	/**
	 * Finishes the setup once the configuration is available: determines the JSSE provider,
	 * protocol, trust and key manager algorithm and the SecureRandom.
	 * 
	 */ 
	void completeSetup() throws CAMCryptoException {
		if (completedSetup) {
			return;
		}
		
		// If no Configuration is available yet, nothing below runs and completedSetup stays false.
		// A later call will try again.
		Configuration config = Configuration.getInstance();
		if (config != null) {
			if (config.getConfigurationType().equals("Entrust")) {
				jsseProviderName = ENTRUST_JSSE_PROV;
				jsseProviderClass = ENTRUST_JSSE_CLASS; 	
				jsseProtocolName = "TLS";
				trustAndKeyManagerAlgorithm = SUN_X509_TRUST_AND_KEY_MANAGER;
				try {
					// Entrust setups prefer the FIPS generator from the "Entrust" provider. Any
					// failure, not only a missing algorithm, falls back to SHA1PRNG.
					secureRandom = SecureRandom.getInstance("FIPS186_2usingSHA1","Entrust");
				} catch (Exception e) {
					try {
						secureRandom = SecureRandom.getInstance("SHA1PRNG");
					} catch (Exception e2) {
						throw new CAMCryptoException(e2, MessageSet.getMessage("CAM_CRP_jvm_env_could_not_find_securerandom", new String[] {"FIPS186_2usingSHA1/SHA1PRNG"}));		
					}
				}
			}
			else {
				// The probe order sets the protocol and manager algorithm together: IBM JSSE2,
				// then IBM JSSE, then SunJSSE. The first class that loads decides all four fields.
				if ( canProviderClassBeFound(IBM_JSSE2_CLASS) ) {
					jsseProviderName = IBM_JSSE2_PROV;
					jsseProviderClass = IBM_JSSE2_CLASS; 	
					jsseProtocolName = "SSL_TLS";
					trustAndKeyManagerAlgorithm = IBM_X509_TRUST_AND_KEY_MANAGER; 
				} else if ( canProviderClassBeFound(IBM_JSSE_CLASS) ) {
					jsseProviderName = IBM_JSSE_PROV;
					jsseProviderClass = IBM_JSSE_CLASS;
					jsseProtocolName = "SSL_TLS";
					trustAndKeyManagerAlgorithm = IBM_X509_TRUST_AND_KEY_MANAGER; 
				} else if ( canProviderClassBeFound(SUN_JSSE_CLASS) ) {
					jsseProviderName = SUN_JSSE_PROV;
					jsseProviderClass = SUN_JSSE_CLASS;
					jsseProtocolName = "TLS";
					trustAndKeyManagerAlgorithm = SUN_X509_TRUST_AND_KEY_MANAGER; 
				} else if ( canProviderClassBeFound(SUN_JSSE_JDK_CLASS) ) {
					// newer JDKs keep SunJSSE only under its own class name
					jsseProviderName = SUN_JSSE_PROV;
					jsseProviderClass = SUN_JSSE_JDK_CLASS;
					jsseProtocolName = "TLS";
					trustAndKeyManagerAlgorithm = SUN_X509_TRUST_AND_KEY_MANAGER; 
				} else {
					// No provider could be loaded: report the underlying failure if it is not a plain ClassNotFoundException
					Throwable t1 = null;
					try {
						// As in the constructor, the classes are reloaded only to surface a
						// failure that is not a ClassNotFoundException.
						Class.forName(IBM_JSSE2_CLASS); 
					} catch (Throwable thr) {
						t1 = thr;
					}
					if (t1 != null && !(t1 instanceof ClassNotFoundException)) {
							throw new CAMCryptoException(t1, MessageSet.getMessage("CAM_CRP_jvm_env_could_not_find_jsse", new String[] {IBM_JSSE2_CLASS}));									
					}
					Throwable t2 = null;
					try {
						Class.forName(IBM_JSSE_CLASS); 
					} catch (Throwable thr) {
						t2 = thr;
					}
					if (t2 != null && !(t2 instanceof ClassNotFoundException)) {
						throw new CAMCryptoException(t2, MessageSet.getMessage("CAM_CRP_jvm_env_could_not_find_jsse", new String[] {IBM_JSSE_CLASS}));									
					}
					Throwable t3 = null;
					try {
						Class.forName(SUN_JSSE_CLASS); 
					} catch (Throwable thr) {
						t3 = thr;
					}
					if (t3 != null && !(t3 instanceof ClassNotFoundException)) {
						throw new CAMCryptoException(t3, MessageSet.getMessage("CAM_CRP_jvm_env_could_not_find_jsse", new String[] {SUN_JSSE_CLASS}));									
					}
					throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_jvm_env_could_not_find_jsse", new String[] {IBM_JSSE2_CLASS + "/" + IBM_JSSE_CLASS + "/" + SUN_JSSE_CLASS}));									
				}	
				
				try {
					// Only NoSuchAlgorithmException leads to the SHA1PRNG fallback; any other
					// exception propagates.
					secureRandom = SecureRandom.getInstance("IBMSecureRandom");
				} catch (NoSuchAlgorithmException nsae) {
					try {
						secureRandom = SecureRandom.getInstance("SHA1PRNG");
					} catch (Exception e) {
						throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_jvm_env_could_not_find_securerandom", new String[] {"IBMSecureRandom/SHA1PRNG"}));		
					}		
				}
			}
			boolean skipThis = false;
			try {
				Class.forName("com.norbevia.indications.LogIndication");
			} catch (Throwable t) {
				skipThis = true;
			}
			
			if (!skipThis) {
				IPFTraceFunction.trace("JVM Environment: JSSE provider is '" + jsseProviderName + "'");	
				IPFTraceFunction.trace("JVM Environment: JSSE provider class is '" + jsseProviderClass + "'");	
				IPFTraceFunction.trace("JVM Environment: JSSE SSL protocol is '" + jsseProtocolName + "'");	
				IPFTraceFunction.trace("JVM Environment: JSSE Trust and Key manager algorithm name is '" + trustAndKeyManagerAlgorithm + "'");	
				// secureRandom is non-null here, since every branch above either assigns it or
				// throws.
				IPFTraceFunction.trace("JVM Environment: SecureRandom provider is '" + secureRandom.getProvider().getName() + "'");	
			}
			completedSetup = true;
		}
	}
	
	/**
	 * Makes one more attempt at setup before refusing. It throws only while Configuration is still
	 * unavailable.
	 */
	void assertSetupCompleted() throws CAMCryptoException {
		completeSetup();
		if (!completedSetup) {
			throw new CAMCryptoException("CAM-CRP-XXX Internal error - JVM environment information has been requested but its set up has not yet been fully completed.");
		}
	}
	
	/**
	 * Getter methods 
	 * --------------
	 */
	
	/** 
	 * Returns the name of the default JCE provider for the JVM.
	 *  
	 * @return The name of the default JCE provider for the JVM.
	 */
	public String getJCEProviderName() {
		return jceProviderName;
	}
	
	/** 
	 * Returns the name of the default JSSE provider for the JVM.
	 *  
	 * @return The name of the default JSSE provider for the JVM.
	 */
	public String getJSSEProviderName() {
		return jsseProviderName;
	}
		
	/** 
	 * Returns whether the DES key parity should be adjusted.
	 *  
	 * @return Whether the DES key parity should be adjusted.
	 */
	public boolean shouldParityBeAdjusted() {
		return shouldParityBeAdjusted;
	}
	
	/** 
	 * Returns the name of the default DES provider for the JVM.
	 *  
	 * @return The name of the default DES provider for the JVM.
	 */
	public String getDESProvider(){
		return desProviderName;
	}

	/** 
	 * Returns the https protocol handler String.
	 *  
	 * @return The https protocol handler String
	 */
	public String getHttpsProtocolHandler(){
		return httpsProtocolHandler;
	}
	
	/**
	 * 
	 * @return The JSSE SSL protocol name, TLS or SSL_TLS.
	 * @throws CAMCryptoException 
	 */
	public String getJSSEProtocolName() throws CAMCryptoException {
		assertSetupCompleted();
		return jsseProtocolName;
	}
	
	/**
	 * 
	 * @return the SecureRandom chosen during the setup
	 * @throws CAMCryptoException 
	 */
	public SecureRandom getSecureRandom() throws CAMCryptoException {
		assertSetupCompleted();
		return secureRandom;
	}
	
	
	/**
	 * Returns the ClientSocket factory associated with the JRE for this environment.
	 * 
	 * @return the sSLSocketFactory
	 */
	public SSLSocketFactory getSSLSocketFactory() throws CAMCryptoException {
		// The factory is built once and cached, so later calls return it even if the provider list
		// has changed since.
		if (sslSocketFactory != null) {
			return sslSocketFactory;
		}		
		assertSetupCompleted();
		if (is14XorNewerJVM()) {
			sslSocketFactory = JSSEDynamicSocketFactoryInitializer.getJRE14SocketFactory(jsseProviderName, trustAndKeyManagerAlgorithm, jsseProtocolName);
			return sslSocketFactory;			
		} else {
			IPFTraceFunction.trace("Unsupported JVM version.");
			throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_jvm_env_unsupported_version"));
		}	
	}

	/**
	 * Returns the ServerSocket factory associated with the JRE for this environment.
	 * 
	 * @return the sSLServerSocketFactory
	 */
	public SSLServerSocketFactory getSSLServerSocketFactory() throws CAMCryptoException {
		if (sslServerSocketFactory != null) {
			return sslServerSocketFactory;
		}		
		assertSetupCompleted();
		if (is14XorNewerJVM()) {
			sslServerSocketFactory = JSSEDynamicSocketFactoryInitializer.getJRE14ServerSocketFactory(jsseProviderName, trustAndKeyManagerAlgorithm, jsseProtocolName);	
			return sslServerSocketFactory;
		} else {
			IPFTraceFunction.trace("Unsupported JVM version.");
			throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_jvm_env_unsupported_version"));
		}	
	}
	
	/**
	 * Returns the location of the CACerts in the JRE.
	 * 
	 * @return The path of the JRE 'cacerts' file.
	 */
	public String getJRECACertsLocation() throws CAMCryptoException {	
		String cacertsLocation = null;
		if (is14XorNewerJVM()) {
			// Example: java.home "/opt/jre" gives "/opt/jre/lib/security/cacerts". Only the
			// appended suffix has its '/' replaced by File.separatorChar.
			cacertsLocation = new StringBuffer().append(System.getProperty("java.home")).append(("/lib/security/cacerts").replace('/', File.separatorChar)).toString(); 		
		} else {
			IPFTraceFunction.trace("Error when tried to get the JRE 'cacerts' file because unsupported JVM version.");
			throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_jvm_env_unsupported_version"));
		}
		return cacertsLocation;
	}
	
	/**
	 * Utility methods
	 * ---------------
	 */
	 
	/** 
	 * Adds the default JCE security provider in the JVM security providers.
	 *  
	 * @throws CAMCryptoException
	 */
	public void addJCESecurityProvider() throws CAMCryptoException {
		try {
			// The SUN provider is registered before the JCE provider. Security.addProvider appends
			// to the end of the provider list, so this order sets their relative preference.
			if (!isProviderInstalled("SUN")) {
				if ( canProviderClassBeFound("sun.security.provider.Sun") ) {
					Class sunClass = Class.forName("sun.security.provider.Sun");
					Provider p = (Provider) sunClass.newInstance();
					Security.addProvider(p);					
				} 
			} 
			// JCE provider initialisation
			if (!isProviderInstalled(jceProviderName)) {
				// jceProviderClass is always set by the constructor, which throws if neither JCE
				// class loads.
				Class jceClass = Class.forName(jceProviderClass);	
				Provider p = (Provider) jceClass.newInstance();
				Security.addProvider(p);					
			} 
		} catch (Exception e) {
			// The cause is not attached, so the original failure is not available from this
			// exception.
			throw new CAMCryptoException(MessageSet.getMessage("CAM_CRP_jvm_env_could_not_add_jce"));
		}
	}

	/** 
	 * Adds the default JSSE security provider in the JVM security providers.
	 *  
	 * @throws CAMCryptoException
	 */
	public void addJSSESecurityProvider() throws CAMCryptoException {
		assertSetupCompleted();
		try {
			if (!isProviderInstalled(jsseProviderName)) {
				// jsseProviderClass is set once setup has completed, which assertSetupCompleted
				// guarantees above.
				Class jsseClass = Class.forName(jsseProviderClass);	
				Provider p = (Provider) jsseClass.newInstance();
				Security.addProvider(p);					
			} 
		} catch (Exception e) {
			throw new CAMCryptoException(e, MessageSet.getMessage("CAM_CRP_jvm_env_could_not_add_jsse"));
		}
	}

	/**
	 * Private helper methods
	 * ----------------------
	 */
	
	/**
	 * Test to see if a class for a provider can be found.
	 * 
	 * @param className
	 * @return true if className can be loaded, or false otherwise.
	 */
	private static boolean canProviderClassBeFound(String className) {
		try {
			// Any Throwable counts as "not found", including linkage and initialization errors,
			// not only ClassNotFoundException.
			Class.forName(className);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	
	/**
	 * Test to see if a provider is installed.
	 * 
	 * @param providerName
	 * @return true if a provider with that name is installed, or false otherwise.
	 */
	private static boolean isProviderInstalled(String providerName) {
		return (Security.getProvider(providerName) != null);
	}

	/**
	 * Whether or not the JVM version is 1.4 or newer.
	 * 
	 * @return Whether or not the JVM version is 1.4 or newer.
	 */
	public static boolean is14XorNewerJVM() {	
		float version = getJvmVersion(); 
		if (version >= 1.4F) {
			return true;
		} else {
			return false;
		}		
	}
	
	/**
	 * Whether or not the JVM version is 1.5 or newer. 
	 * 
	 */
	public static boolean is15XorNewerJVM() {	
		float version = getJvmVersion(); 
		if (version >= 1.5F) {
			return true;
		} else {
			return false;
		}		
	}
	/**
	 * Returns the JVM vendor as a String.
	 * 
	 * @return The JVM vendor as a String.
	 */
	private static String getJvmVendor() {
		return System.getProperty("java.vendor");
	}
	
	/**
	 * Returns the JVM major.minor version as a float.
	 * 
	 * @return The JVM major.minor version as a float.
	 */
	private static float getJvmVersion() {
		String sVersion = System.getProperty("java.version");
		// Keeps only major.minor. Example: "1.4.2_05" has its second '.' at index 3, giving "1.4"
		// and 1.4F.
		int secondDecimalPos = sVersion.indexOf('.', sVersion.indexOf('.')+1);
		if (secondDecimalPos == -1) {
			// With no second '.', one digit after the first '.' is kept. Example: "1.6" gives
			// substring(0, 3), which is "1.6".
			secondDecimalPos = sVersion.indexOf('.') + 2;
			if (sVersion.indexOf('.') == -1) {
				// With no '.' at all, the leading digits are the major version. Example: "17" gives 17F.
				secondDecimalPos = 0;
				while (secondDecimalPos < sVersion.length() && Character.isDigit(sVersion.charAt(secondDecimalPos))) {
					secondDecimalPos++;
				}
			}
		}
		float version = Float.parseFloat(sVersion.substring(0, secondDecimalPos));
		return version;
	}
	
	
	
}

/*
 * Loads custom authentication provider classes through a dedicated class loader, keeps their
 * instances in static maps keyed by namespace ID, and routes XML request documents to them as
 * static calls that return integer status codes. pCAM_AAA_Initialize reads AAA.properties for
 * trace flags and authentication listener classes and sets the server locale and install location
 * that pCAM_AAA_Configure later passes into each namespace configuration. pCAM_AAA_Configure
 * creates and registers one provider per call; SetNamespaceVersion, Authenticate, Search and
 * getNamespace look providers up by ID, and AuthenticationEvent forwards logon and logoff events
 * to the listeners. pCAM_AAA_Terminate destroys every provider and empties all three maps. Each
 * call into provider or listener code first swaps the thread context class loader to the provider
 * loader and restores the previous one in a finally block.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import com.norbevia.CAM_AAA.authentication.HiddenDisplayObject;
import com.norbevia.CAM_AAA.authentication.IAuthenticationListener;
import com.norbevia.CAM_AAA.authentication.ICredential;
import com.norbevia.CAM_AAA.authentication.INamespace;
import com.norbevia.CAM_AAA.authentication.INamespaceAuthenticationProvider;
import com.norbevia.CAM_AAA.authentication.INamespaceAuthenticationProvider2;
import com.norbevia.CAM_AAA.authentication.INamespaceAuthenticationProviderBase;
import com.norbevia.CAM_AAA.authentication.INamespaceTrustedSignonProvider;
import com.norbevia.CAM_AAA.authentication.IQueryResult;
import com.norbevia.CAM_AAA.authentication.ITrustedCredential;
import com.norbevia.CAM_AAA.authentication.IVisa;
import com.norbevia.CAM_AAA.authentication.QueryResult;
import com.norbevia.CAM_AAA.authentication.SystemRecoverableException;
import com.norbevia.CAM_AAA.authentication.UnrecoverableException;
import com.norbevia.CAM_AAA.authentication.UserRecoverableException;
import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * Main dispatch class for custom authentication providers.
 */
public class CustomProviderProxy {

	/**
	 * Prefix for namespace-specific listener keys; getNamespaceListener strips it to find
	 * namespace IDs, and pCAM_AAA_Initialize prepends it again to build the numbered keys.
	 */
	private static String                   kNamespaceListenerPrefix         = new String("authentication.listener.namespace.");
	/**
	 * Configuration source; pCAM_AAA_Initialize calls init() on it before reading the server
	 * locale or resolving the install path.
	 */
	private static ICCLConfiguration        m_cclConfig                      = CCLConfigurationFactory.getInstance();
	/**
	 * Maps a namespace ID to a List of IAuthenticationListener instances; the null key, which
	 * HashMap permits, holds the listeners that are called for every namespace.
	 */
	private static HashMap                  m_authenticationListeners        = new HashMap();
	/**
	 * Set once any listener loads, and cleared by pCAM_AAA_Terminate; AuthenticationEvent does no
	 * parsing or dispatch at all while it is false.
	 */
	private static boolean                  m_hasAuthenticationListeners     = false;
	/**
	 * Namespace ID to providers that implement INamespaceAuthenticationProvider or
	 * INamespaceAuthenticationProvider2. pCAM_AAA_Configure rejects an ID already present in
	 * either this map or the trusted signon map, so an ID lives in at most one of them.
	 */
	private static HashMap                  m_authenticationNamespaces       = new HashMap();
	/**
	 * Namespace ID to providers registered as INamespaceTrustedSignonProvider; Authenticate only
	 * falls back to this map for logon actions.
	 */
	private static HashMap                  m_trustedSignonNamespaces        = new HashMap();
	private static boolean                  m_traceException                 = false;
	private static boolean                  m_traceLogic                     = false;
	private static boolean                  m_traceAPI                       = false;
	/**
	 * Trace destination; pCAM_AAA_Initialize replaces it with a file stream when trace.output is
	 * set.
	 */
	private static PrintStream              m_printStream                    = System.out;
	private static Locale                   m_serverLocale                   = Locale.getDefault();
	/**
	 * Stays null until pCAM_AAA_Initialize resolves it, so pCAM_AAA_Configure passes null into
	 * NamespaceConfiguration if Initialize has not run.
	 */
	private static String                   m_installLocation                = null;
	/**
	 * Built lazily by getProviderClassLoader and then reused for the life of the class.
	 */
	private static ClassLoader              m_providerClassLoader            = null;
	
	/**
	 * The trace flags are static, so constructing an instance turns tracing off for every caller,
	 * including settings already read by pCAM_AAA_Initialize.
	 */
	public CustomProviderProxy()
	{
		m_traceException = false;
		m_traceLogic = false;
		m_traceAPI = false;
	}

	/**
	 * Finds CAM_AAA_CustomProxy.jar as a resource and climbs from it to build a loader over
	 * AAA/classes and the jars in AAA/lib beside its parent directory, falling back to this
	 * class's own loader when the jar or those directories are not found.
	 */
	private static ClassLoader getProviderClassLoader()
	{
		// Once set, the loader is never rebuilt, so directories or jars added to AAA later are not
		// seen until the class is reloaded.
		if (m_providerClassLoader != null)
		{
			return m_providerClassLoader;
		}
	
		ClassLoader cl = CustomProviderProxy.class.getClassLoader();
		// Resource names are resolved by this class's loader, so the relative "../" paths depend
		// on where that loader is rooted.
		URL location = cl.getResource("../lib/CAM_AAA_CustomProxy.jar");
		if(location == null)
		{	
			// Look for CAM_AAA_CustomProxy.jar in the p2pd web application's lib directory
			location = cl.getResource("../webapps/p2pd/WEB-INF/lib/CAM_AAA_CustomProxy.jar");
		}
		if(location == null)
		{	//couldn't find jar to confirm custom classloader
			m_providerClassLoader = CustomProviderProxy.class.getClassLoader();
			return m_providerClassLoader;
		}		
			
		// getFile returns the URL's path, which may be percent-escaped, for example %20 for a
		// space; converting it through URI.getPath decodes it so File can find the directory.
		String locationPath = location.getFile();
		try
		{
			locationPath = new URI(locationPath).getPath();
		}
		catch(URISyntaxException e)
		{
			// path is not escaped, use it as is
		}
		// Two getParentFile steps go from the jar to the directory above its lib folder, for
		// example /srv/webapps/p2pd/WEB-INF/lib/CAM_AAA_CustomProxy.jar becomes
		// /srv/webapps/p2pd/WEB-INF, under which AAA/classes and AAA/lib are looked for.
		File web_infDir = new File(locationPath).getParentFile().getParentFile();
		
		List urlList = new ArrayList();
		
		// The classes directory is added before any jar, so a URLClassLoader-style search over the
		// list sees loose classes ahead of jar contents.
		File classesDir = new File(web_infDir+"/AAA/classes/");
		File libDir = new File(web_infDir+"/AAA/lib");
		
		if(classesDir.exists() && classesDir.isDirectory())
		{	
			try
			{
				// A directory whose URL cannot be formed is simply left out of the search path.
				URL dir = classesDir.toURL();
				urlList.add(dir);
			}
			catch(MalformedURLException e)
			{
				// do nothing
			}			
		}
		
		if(libDir.exists() && libDir.isDirectory())
		{	
			// The suffix match is case-sensitive, so a file named X.JAR is not added.
			File[] libraries = libDir.listFiles(new FilenameFilter() { 
					public boolean accept(File dir, String name) 
					{
						return name.endsWith(".jar");
						}
			} ); 
			
			// Jars are added in the order listFiles returns them, which the file system decides,
			// so two jars holding the same class have no guaranteed precedence.
			for(int i=0; i<libraries.length; i++)
			{
				try
				{
					URL lib = libraries[i].toURL();
					urlList.add(lib);
				}
				catch(MalformedURLException e)
				{
					// do nothing
				}				
			}
		}
		
		if(urlList.size() > 0)
		{	
			URL[] urls = (URL[])urlList.toArray(new URL[+urlList.size()]);
		  
	  		// The proxy's own loader becomes the parent of the new loader, which is built over the
	  		// collected class directory and jar URLs.
	  		m_providerClassLoader = new ParanoidClassLoader(urls, CustomProviderProxy.class.getClassLoader());
		}
		else
		{
			m_providerClassLoader = CustomProviderProxy.class.getClassLoader();
		}
		
		return m_providerClassLoader;
	}
	
	// Helper function to parse AAA settings found in AAA.properties 
	// and delineate all the namespaces that have listeners defined.
	// Used in pCAM_AAA_Initialize.
	// Listeners are prefixed by the string 'authentication.listener.namespace.'
	// For example:
	//     authentication.listener.namespace.namespaceID.listenerID=listenerClassName
	static private Set getNamespaceListener(Properties properties)
	{
		// Extracts the namespace ID between the prefix and the next dot; for example
		// "authentication.listener.namespace.System.1" leaves "System.1", the dot is at index 6,
		// and "System" is added. The HashSet means System.1 and System.2 yield one entry.
		HashSet namespaceSet = new HashSet();
		for(Enumeration names = properties.propertyNames(); names.hasMoreElements(); )
		{
			String propertyName = (String)names.nextElement();
			if(propertyName.startsWith(kNamespaceListenerPrefix))
			{
				// We are looking for namespaceIDs embedded within property name. 
				// If one is found we add it to the namespace set.
				String namespaceID = propertyName.substring(kNamespaceListenerPrefix.length());
				int pos = namespaceID.indexOf('.');
				// A key with nothing after the prefix, no further dot, or a dot right after the
				// prefix (pos 0) contributes no namespace; an ID that itself contains a dot is cut
				// at its first dot.
				if(pos>0)
				{
					namespaceID = namespaceID.substring(0, pos);
					namespaceSet.add(namespaceID);
				}
			}
		}
		return namespaceSet;
	}
	
	
	/*-------------------------------------------------------------------------
	 Public API
	 ------------------------------------------------------------------------*/

	public static int pCAM_AAA_Initialize(String theAdditionalInfo,
										  StringBuffer theErrorDocument)
	{
		// Returns 0 on success and -38 when any Exception escapes; theAdditionalInfo is not read.
		// Listener lists found in the map are reused and appended to, so a second call without
		// pCAM_AAA_Terminate in between loads each listener again.
		int retval = 0;
		theErrorDocument.setLength(0);
        
		try
		{
			// Load the configuration parameters.
			m_cclConfig.init();
	
			// Determine the server locale
			try {
				// An empty locale value selects the JVM default; a CCLConfigurationException is
				// only printed, leaving m_serverLocale at its previous value.
				String serverLocale = m_cclConfig.getValue(XmlTag.ServerLocale, false);
				if ( serverLocale.length() > 0 )
				{
					m_serverLocale = XmlSerializer.toLocale(serverLocale);
				}
				else
				{
					m_serverLocale = Locale.getDefault();
				}
			} catch (CCLConfigurationException e) {
				e.printStackTrace();
			}
		
			// The install location is ".." resolved against the configuration's effective path,
			// and AAA.properties is expected under its configuration folder.
			m_installLocation = m_cclConfig.resolveEffectivePath("..");	
			
			// A missing AAA.properties is ignored, leaving the Properties empty, so every trace
			// flag stays false and no listener is loaded.
			File m_configFile = new File(m_installLocation + "/configuration/AAA.properties");
			Properties properties = new Properties();
			try {
				FileInputStream input = new FileInputStream(m_configFile);
				properties.load(input);
			}
			catch(FileNotFoundException e) {
			}
			
			// First check the output tracing settings
			String tracingEnabled = properties.getProperty("trace.debug.exception");
			// Each flag is on only for a case-insensitive "true"; any other value or an absent key
			// turns it off.
			m_traceException = (tracingEnabled != null) && tracingEnabled.equalsIgnoreCase("true");

			tracingEnabled = properties.getProperty("trace.debug.logic");
			m_traceLogic = (tracingEnabled != null) && tracingEnabled.equalsIgnoreCase("true");

			tracingEnabled = properties.getProperty("trace.debug.API");
			m_traceAPI = (tracingEnabled != null) && tracingEnabled.equalsIgnoreCase("true");

			tracingEnabled = properties.getProperty("trace.debug");
			// trace.debug=true switches on all three categories, whatever their individual
			// settings.
			if ((tracingEnabled != null) && tracingEnabled.equalsIgnoreCase("true")) {
				m_traceException = true;
				m_traceLogic = true;
				m_traceAPI = true;
			}
			m_traceAPI = false;
						
			String traceFile = properties.getProperty("trace.output");
			// FileOutputStream truncates an existing trace file; if it cannot be opened, the outer
			// catch returns -38 and no listener is loaded.
			if (traceFile != null) {
				m_printStream = new PrintStream(new FileOutputStream(traceFile));
			}
			List list = null;
		    // Iterate through all the authentication listeners defined in the AAA.properties file.
			// We will ultimately attempt to create instances that will be used to process any
			// logon/logoff/expire events.
			// Listeners are defined in either one of 2 ways:
			//    1. authentication.listener.n
			//    2. authentication.listener.namespace.namespaceID.n
			// where n starts at 1 for each.
			// Format 1. is used to provide listeners that will get called for
			// logon/logoff/expire events for all namespaces.
			// Format 2. allows other listeners to be associated with a specific namespace.
			// For example,
			//    authentication.listener.namespace.System.1=com.ibm.cam.state.DominionAlertProvider 
			// directs that the listener class should only be called on behalf of the namespace 
			// with ID called 'System'.

			// First check generic listener definitions.
			list = (List)m_authenticationListeners.get(null);
			// Generic listeners go under the null key, which AuthenticationEvent reads first.
			if(list == null)
			{
				list = new ArrayList();
				m_authenticationListeners.put(null, list);
			}
		    // Keys must be numbered contiguously from 1: the first missing index ends the scan, so
		    // with keys 1, 2 and 4 only 1 and 2 are loaded.
		    for(int listenerIndex=1;; ++listenerIndex)
		    {
	            String propertyName = "authentication.listener." + listenerIndex;
		        if(!properties.containsKey(propertyName))
		        	break;
		        
		        // Any Throwable, such as a class that cannot be found, lacks a public no-argument
		        // constructor, or is not an IAuthenticationListener, is swallowed for that entry
		        // alone so later entries still load.
		        try {
		        	// Attempt to load the listener. We will ignore null etc errors.
				    Class listenerClass = Class.forName((String)properties.getProperty(propertyName), true, getProviderClassLoader());
				    IAuthenticationListener listener = (IAuthenticationListener)listenerClass.newInstance();
				    list.add(listener);
					m_hasAuthenticationListeners = true;

	                if(m_traceLogic) 
	                	m_printStream.println("*** Added generic listener class '" 
							  + listenerClass.toString() + "'");					    
		        }
		        catch(Throwable t) { 
	                if(m_traceException)
		            {
						t.printStackTrace(m_printStream);
		            }
		        }
		    }
		    
		    // Now iterate through all listener definitions for all defined namespaces.
		    Set namespaceSet = getNamespaceListener(properties);
		    // Namespaces come out of the HashSet in no fixed order, but each has its own list, so
		    // only the numeric order within a namespace decides listener order.
		    for(Iterator it=namespaceSet.iterator(); it.hasNext();)
		    {
		    	String namespaceID = (String)it.next();
				// Attempt to load one or more listeners associated with this namespace.
				list = (List)m_authenticationListeners.get(namespaceID);
				if(list == null)
				{
					list = new ArrayList();
					m_authenticationListeners.put(namespaceID, list);
				}
		    	// Same contiguous numbering rule as the generic loop, applied per namespace.
		    	for(int listenerIndex=1;;++listenerIndex)
		    	{
		            String propertyName = kNamespaceListenerPrefix + namespaceID + "." + listenerIndex;
		            if(!properties.containsKey(propertyName))
		            	break;
		            try {
		            	// Attempt to load the listener. We will ignore null etc errors.
		            	Class listenerClass = Class.forName((String)properties.getProperty(propertyName), true, getProviderClassLoader());
		            	IAuthenticationListener listener = (IAuthenticationListener)listenerClass.newInstance();
		            	list.add(listener);
		            	m_hasAuthenticationListeners = true;

		            	if(m_traceLogic) 
		            		m_printStream.println("*** Added listener class '" 
		            				+ listenerClass.toString() + "' for namespaceID '" 
		            				+ namespaceID + "'");					    
		            }
		            catch(Throwable t) { 
		            	if(m_traceException)
		            	{
		            		t.printStackTrace(m_printStream);
		            	}
		            }
		    	}
			}
		    // The package compatibility check runs only with logic tracing on.
		    // IncompatibleClassChangeError is an Error, not an Exception, so it leaves this method
		    // instead of becoming -38.
		    if (m_traceLogic)
		    {
		    	Package customAPI = Package.getPackage("com.norbevia.CAM_AAA.authentication");
		    	if ((customAPI != null) && customAPI.isCompatibleWith("1.1"))
		    	{
		    		m_printStream.println("Package in use: " + customAPI.toString());
		    		m_printStream.println();
		    	}
		    	else
		    	{
	    			throw new IncompatibleClassChangeError(
			   			 "This implementation is not compatible with this version of package " +
			   			 customAPI.getSpecificationTitle() + "version " + customAPI.getImplementationVersion());
		    	}
		    }
		} catch (Exception e) {
		    	e.printStackTrace();
			retval = -38;
		}
		return retval;
	}


	public static int pCAM_AAA_Terminate(String theAdditionalInfo,
										 StringBuffer theErrorDocument)
	{
		// Calls destroy on every registered provider, then empties the namespace maps and the
		// listener map; it always returns 0 and theAdditionalInfo is not read.
		int retval = 0;
		theErrorDocument.setLength(0);

		m_authenticationListeners.clear();
		m_hasAuthenticationListeners = false;

		// Each provider is destroyed before the map is cleared, so a provider's cleanup runs while
		// it is still registered.
		for (Iterator it = m_authenticationNamespaces.values().iterator(); it.hasNext();) {
			INamespace namespace = (INamespace) it.next();
			// Give provider a chance to cleanup
			namespace.destroy();
			m_authenticationNamespaces.remove(namespace);
		}
		m_authenticationNamespaces.clear();
		
		for (Iterator it = m_trustedSignonNamespaces.values().iterator(); it.hasNext();) {
			INamespaceTrustedSignonProvider provider = (INamespaceTrustedSignonProvider) it.next();
			// Give provider a chance to cleanup
			provider.destroy();
			m_trustedSignonNamespaces.remove(provider);
		}
		m_trustedSignonNamespaces.clear();
		
		return retval;
	}

	public static int pCAM_AAA_Configure(String theConfigurationDocument,
										 String theAdditionalInfo,
										 StringBuffer theNSAtrributes,
										 StringBuffer theErrorDocument)
	{
		// Validates the namespace configuration XML, instantiates the class named as its auth
		// module, initializes and registers it under its ID, then serializes that namespace into
		// theNSAtrributes. It returns 0, or -38 with theErrorDocument filled.
		int retval = 0;
		AdditionalInfo additionalInfo = new AdditionalInfo();
	
		if(m_traceAPI)
		{
			m_printStream.println("[in]pCAM_AAA_Configure");
			m_printStream.println("\ttheConfigurationDocument = '" + theConfigurationDocument + "'");
			m_printStream.println("\ttheAdditionalInfo = '" + theAdditionalInfo + "'");
		}
		// Both output buffers are cleared first, so on failure theNSAtrributes is left empty.
		theNSAtrributes.setLength(0);
		theErrorDocument.setLength(0);

		String authModule = null;

		// The caller's context loader is saved here and restored by the finally block unless it
		// was already restored.
		ClassLoader _currentThreadClassLoader = Thread.currentThread().getContextClassLoader();
		try 
		{
			// Uses the server locale and install location set by pCAM_AAA_Initialize.
			NamespaceConfiguration config = new NamespaceConfiguration(m_serverLocale, m_installLocation);
			config.readFromXML(theConfigurationDocument);
	
			additionalInfo.readFromXML(theAdditionalInfo);

			String value = config.getID();
			// ID, display name and auth module are each required; an empty or missing one is
			// reported with that XML tag name as the message parameter.
			if (value == null || value.length() == 0)
			{
				Locale productLocale = additionalInfo.getProductLocale();
				String caption = new LocalizedMessage("CAM_CAP_INIT_FAILED").toString(productLocale);
				String message = new LocalizedMessage("CAM_AAA_E_INVALID_PARAMETER", new String[] {XmlTag.ID}).toString(productLocale);
				throw new UnrecoverableException(caption, message);
			}
			
			value = config.getDisplayName();
			if (value == null || value.length() == 0)
			{
				Locale productLocale = additionalInfo.getProductLocale();
				String caption = new LocalizedMessage("CAM_CAP_INIT_FAILED").toString(productLocale);
				String message = new LocalizedMessage("CAM_AAA_E_INVALID_PARAMETER", new String[] {XmlTag.Name}).toString(productLocale);
				throw new UnrecoverableException(caption, message);
			}
			
			authModule = config.getNamespaceAuthModule();
			if (authModule == null || authModule.length() == 0)
			{
				Locale productLocale = additionalInfo.getProductLocale();
				String caption = new LocalizedMessage("CAM_CAP_INIT_FAILED").toString(productLocale);
				String message = new LocalizedMessage("CAM_AAA_E_INVALID_PARAMETER", new String[] {XmlTag.AuthModule}).toString(productLocale);
				throw new UnrecoverableException(caption, message);
			}

			// An ID already registered in either map is refused, so reconfiguring a namespace
			// needs pCAM_AAA_Terminate first.
			if (m_trustedSignonNamespaces.containsKey(config.getID())  || m_authenticationNamespaces.containsKey(config.getID()))
			{
				Locale productLocale = additionalInfo.getProductLocale();
				String caption = new LocalizedMessage("CAM_CAP_INIT_FAILED").toString(productLocale);
				String message = new LocalizedMessage("CAM_AAA_E_DUPLICATE_NAMESPACE_ID", new String[] {config.getID()}).toString(productLocale);
				throw new UnrecoverableException(caption, message);
			}
			
			INamespace namespace = null;
			
			// Passing true runs the provider's static initializers immediately, under the provider
			// loader.
			Class providerClass = Class.forName(authModule, true, getProviderClassLoader());
			
   		Package p = providerClass.getPackage();
			if (m_traceLogic && p != null)
			{
				m_printStream.println();
				m_printStream.println("Loading class " + providerClass);
				m_printStream.println();
				m_printStream.println("Package information:");
				m_printStream.println();
				m_printStream.println("Name: " + p.getName());
				m_printStream.println();
				m_printStream.println("Implementation title: " + p.getImplementationTitle());
				m_printStream.println("Implementation vendor: " + p.getImplementationVendor());
				m_printStream.println("Implementation version: " + p.getImplementationVersion());
				m_printStream.println();
				m_printStream.println("Specification title: " + p.getSpecificationTitle());
				m_printStream.println("Specification vendor: " + p.getSpecificationVendor());
				m_printStream.println("Specification version: " + p.getSpecificationVersion());
				m_printStream.println();
				if (p.isCompatibleWith("1.1"))
				{
					m_printStream.println("Is compatible with current specification.");
				}
				else
				{
					m_printStream.println("Is NOT compatible with current specification.");
				}
			}
			
			// The context loader is switched before the instance is constructed and initialized,
			// so provider code that loads resources through the thread context loader uses the AAA
			// classes and jars.
			Thread.currentThread().setContextClassLoader(getProviderClassLoader());
			namespace = (INamespace) providerClass.newInstance();
			// Authentication interfaces are tested first, so a class that also implements
			// INamespaceTrustedSignonProvider is registered only as an authentication provider.
			// Registration happens only after init returns, so a provider whose init throws is not
			// stored.
			if (namespace instanceof INamespaceAuthenticationProvider || namespace instanceof INamespaceAuthenticationProvider2) 
			{
				namespace.init(config);
				m_authenticationNamespaces.put(config.getID(), namespace);

			}
			else if (namespace instanceof INamespaceTrustedSignonProvider) 
			{
				namespace.init(config);
				m_trustedSignonNamespaces.put(config.getID(), namespace);
			}
			else
			{
				// Error, throw exception.
				Locale productLocale = additionalInfo.getProductLocale();
				String caption = new LocalizedMessage("CAM_CAP_INIT_FAILED").toString(productLocale);
				String message = new LocalizedMessage("CAM_AAA_E_LOAD_JAVA_PROVIDER_FAILED", new String[] {authModule}).toString(productLocale);
				UnrecoverableException ex = new UnrecoverableException(caption, message);

				// A class that implements none of the provider interfaces is reported and its
				// instance dropped without being registered.
				ex.addMessage("The Java class " + authModule + " does not implement any provider interface.");
				throw ex;
			}
			// Restoring here and nulling the saved reference stops the finally block from setting
			// the loader a second time.
			Thread.currentThread().setContextClassLoader(_currentThreadClassLoader);
			_currentThreadClassLoader = null;
			
			QueryResult result = new QueryResult();
			result.addObject(namespace);
			// The new namespace is wrapped in a one-object QueryResult and serialized with no
			// query, using the ancestors from the additional-info document.
			XmlSerializer.serialize(null, result, additionalInfo.getAncestors(), theNSAtrributes);
		}	 
		catch (UnrecoverableException e)
		{
    		if(m_traceException)
    		{
				e.printStackTrace(m_printStream);
    		}

			XmlSerializer.serialize(e, theErrorDocument);

			retval = -38;
		}
		catch (Throwable ex)
		{
    		if(m_traceException)
    		{
				ex.printStackTrace(m_printStream);
    		}
    		
			Locale productLocale = additionalInfo.getProductLocale();
			String caption = new LocalizedMessage("CAM_CAP_INIT_FAILED").toString(productLocale);
			String message = new LocalizedMessage("CAM_AAA_E_LOAD_JAVA_PROVIDER_FAILED", new String[] {authModule}).toString(productLocale);
			UnrecoverableException ur = new UnrecoverableException(caption, message);

			message = new LocalizedMessage("CAM_UI_3RD_PARTY_ERROR_MESSAGE", new String[] {ex.getLocalizedMessage()}).toString(productLocale);
			ur.addMessage(message);
			
	
			XmlSerializer.serialize(ur, theErrorDocument);
			retval = -38;
		}
		finally
		{
			// Runs only when an exception skipped the normal restore.
			if (_currentThreadClassLoader != null)
			{
				Thread.currentThread().setContextClassLoader(_currentThreadClassLoader);
			}		
		}
		if (m_traceAPI)
		{	
			m_printStream.println("[out]pCAM_AAA_Configure [" + retval + "]");
 			m_printStream.println("\ttheNSAtrributes = '" + theNSAtrributes.toString() + "'");    
 			m_printStream.println("\ttheErrorDocument = '" + theErrorDocument.toString() + "'");  
		}
		return retval;
	}
	
	public static int pCAM_AAA_SetNamespaceVersion( String theSetNamespaceVersionDocument,
													String theAdditionalInfo,
													StringBuffer theErrorDocument)
	{
		// Hands the namespace version from the request document to the registered provider's
		// setNamespaceFormat. Only UnrecoverableException becomes -38; any other exception leaves
		// the method.
		int retval = 0;

		if (m_traceAPI)
		{
			m_printStream.println("[in]pCAM_AAA_SetNamespaceVersion");
			m_printStream.println("\ttheSetNamespaceVersionDocument = '" + theSetNamespaceVersionDocument + "'");
			m_printStream.println("\ttheAdditionalInfo = '" + theAdditionalInfo + "'");
		}

		// Cleared so that a 0 return always comes with an empty error document.
		theErrorDocument.setLength(0);
		
		try {
			AdditionalInfo additionalInfo = new AdditionalInfo();
			additionalInfo.readFromXML(theAdditionalInfo);
			
			SetNamespaceVersion setNsVersion = new SetNamespaceVersion();
			setNsVersion.readFromXml(theSetNamespaceVersionDocument);
			
			String namespaceID = setNsVersion.getNamespaceID();
			if (namespaceID == null || namespaceID.length() == 0) 		
			{
				Locale productLocale = additionalInfo.getProductLocale();
				String caption = new LocalizedMessage("CAM_CAP_INTERNAL_ERROR").toString(productLocale);
				String message = new LocalizedMessage("CAM_AAA_E_INVALID_PARAMETER", new String[] {XmlTag.ID}).toString(productLocale);
				throw new UnrecoverableException(caption, message);
			}
			
			// Retrieve INamespace instance from cache.
			INamespace namespace = (INamespace) m_authenticationNamespaces.get(namespaceID);
			// Same lookup order as getNamespace: authentication providers first, then trusted
			// signon providers.
			if (namespace == null)
			{
				namespace = (INamespace) m_trustedSignonNamespaces.get(namespaceID);
			}
			
			if (namespace != null)
			{
				ClassLoader _currentThreadClassLoader = Thread.currentThread().getContextClassLoader();
				try 
				{
					// setNamespaceFormat runs with the provider loader as context loader, restored
					// even if it throws.
					Thread.currentThread().setContextClassLoader(getProviderClassLoader());
					namespace.setNamespaceFormat( setNsVersion.getNamespaceVersion() );
				} finally
				{
					Thread.currentThread().setContextClassLoader(_currentThreadClassLoader);
				}
			}
			else
			{
				// An unknown ID is reported as an invalid ID parameter plus a
				// namespace-not-available message.
				Locale productLocale = additionalInfo.getProductLocale();
				String caption = new LocalizedMessage("CAM_CAP_INTERNAL_ERROR").toString(productLocale);
				String message = new LocalizedMessage("CAM_AAA_E_INVALID_PARAMETER", new String[] {XmlTag.ID}).toString(productLocale);
				UnrecoverableException ex = new UnrecoverableException(caption, message);
				
				message = new LocalizedMessage("CAM_AAA_E_NS_NOT_AVAILABLE", new String[] { namespaceID }).toString(productLocale);
				ex.addMessage(message);
				throw ex;
			}
		}
		catch (UnrecoverableException e)
		{
    		if(m_traceException)
    		{
				e.printStackTrace(m_printStream);
    		}

			XmlSerializer.serialize(e, theErrorDocument);

			retval = -38;
		}

		if (m_traceAPI)
		{	
			m_printStream.println("[out]pCAM_AAA_SetNamespaceVersion [" + retval + "]");
 			m_printStream.println("\ttheErrorDocument = '" + theErrorDocument.toString() + "'");  
		}
		return retval;
	}

	public static int pCAM_AAA_Authenticate(String theAuthDocument,
											StringBuffer theResponse)
	{
		// Return codes: 0 success, -36 user-recoverable, -37 system-recoverable, -38 unrecoverable
		// or internal error, -50 logon handed to a trusted signon provider. Except for -50,
		// theResponse holds the auth document rendered as an auth response, carrying any exception
		// and the resulting visa.
		int retval = 0;
		AuthDoc authDoc = new AuthDoc();

		if(m_traceAPI)
		{
			m_printStream.println("[in]pCAM_AAA_Authenticate");
			m_printStream.println("\ttheAuthDocument = '" + theAuthDocument + "'");
		}
		
		try {
			// Cleared inside the try, so the outer catch can still append its error response to an
			// empty buffer.
			theResponse.setLength(0);
			authDoc.readFromXML(theAuthDocument);
	
			String namespaceID = authDoc.getNamespaceID();
			Locale productLocale = authDoc.getProductLocale();

			ClassLoader _currentThreadClassLoader = Thread.currentThread().getContextClassLoader();
			try {
				INamespaceAuthenticationProviderBase namespace = null;
				INamespaceTrustedSignonProvider trustedNamespace = null;
				// The incoming visa is carried through and written back at the end; logon replaces
				// it and logoff clears it.
				IVisa visa = authDoc.getVisa();
				
				// Only null is rejected here; an empty or unknown ID fails later as
				// namespace-not-available.
				if (namespaceID == null) 
				{
					String caption = new LocalizedMessage("CAM_CAP_INTERNAL_ERROR").toString(productLocale);
					String message = new LocalizedMessage("CAM_AAA_E_INVALID_PARAMETER", new String[] {XmlTag.ID}).toString(productLocale);
	
					throw new UnrecoverableException(caption, message);
				}
	
				// A null action makes the equals calls below throw NullPointerException, which the
				// outer catch turns into an internal error, -38.
				String action = authDoc.getAction();
	
				Thread.currentThread().setContextClassLoader(getProviderClassLoader());
	
				// Providers implementing INamespaceAuthenticationProvider2 receive the AuthDoc
				// itself, while older INamespaceAuthenticationProvider providers get it through
				// AuthDocCompatibilityAdapter; the visa they return becomes the response visa.
				if (action.equals(XmlTag.LogonAs) || action.equals(XmlTag.Logon))
				{
					// Retrieve INamespace instance from cache.
					INamespaceAuthenticationProviderBase authNamespace = (INamespaceAuthenticationProviderBase)m_authenticationNamespaces.get(namespaceID);
					
					if(authNamespace != null)
					{
						if (authNamespace instanceof INamespaceAuthenticationProvider2)
						{
							INamespaceAuthenticationProvider2 ns = (INamespaceAuthenticationProvider2) authNamespace;
							visa = ns.logon(authDoc);
						}
						else
						{
							INamespaceAuthenticationProvider ns = (INamespaceAuthenticationProvider) authNamespace;
							visa = ns.logon( new AuthDocCompatibilityAdapter(authDoc) );
						}
					}
					else
					{
						// Logon actions fall back to a trusted signon provider when the ID has no
						// authentication provider.
						trustedNamespace = (INamespaceTrustedSignonProvider)m_trustedSignonNamespaces.get(namespaceID);
						if (trustedNamespace == null)
						{
							//INamespace is not found.
							//Throw an UnrecoverableException to be caught in the following block.
							String caption = new LocalizedMessage("CAM_CAP_INTERNAL_ERROR").toString(productLocale);
							String message = new LocalizedMessage("CAM_AAA_E_INVALID_PARAMETER", new String[] {XmlTag.ID}).toString(productLocale);
							UnrecoverableException ex = new UnrecoverableException(caption, message);
							
							message = new LocalizedMessage("CAM_AAA_E_NS_NOT_AVAILABLE", new String[] { namespaceID }).toString(productLocale);
							ex.addMessage(message);
							throw ex;							
						}
						else
						{
							// Any visa is removed from the document before the trusted provider
							// sees it, and -50 selects the full-document response below.
							if (visa != null)
							{
								authDoc.setVisa(null);
							}
							trustedNamespace.processLogonRequest( authDoc );
							retval = -50;
						}
					}
				}
				else if (action.equals(XmlTag.GenerateCredential))
				{
					// Retrieve INamespace instance from cache.
					namespace = (INamespaceAuthenticationProviderBase)m_authenticationNamespaces.get(namespaceID);
					
					// Only the authentication map is checked, so trusted signon namespaces cannot
					// generate credentials. The credential comes from the visa itself; a null visa
					// throws NullPointerException, which reaches the outer catch.
					if(namespace != null)
					{
						ICredential credential = visa.generateCredential( new AuthDocCompatibilityAdapter(authDoc) );							
						authDoc.setCredential( credential );
					}
					else
					{
						//INamespace is not found.
						//Throw an UnrecoverableException to be caught in the following block.
						String caption = new LocalizedMessage("CAM_CAP_INTERNAL_ERROR").toString(productLocale);
						String message = new LocalizedMessage("CAM_AAA_E_INVALID_PARAMETER", new String[] {XmlTag.ID}).toString(productLocale);
						UnrecoverableException ex = new UnrecoverableException(caption, message);
						
						message = new LocalizedMessage("CAM_AAA_E_NS_NOT_AVAILABLE", new String[] { namespaceID }).toString(productLocale);
						ex.addMessage(message);
						throw ex;							
					}
				}
				else if (action.equals(XmlTag.GenerateTC))
				{
					// Retrieve INamespace instance from cache.
					namespace = (INamespaceAuthenticationProviderBase)m_authenticationNamespaces.get(namespaceID);
					
					// Same pattern as credential generation, producing a trusted credential from
					// the visa.
					if(namespace != null)
					{
						ITrustedCredential trustedCredential = visa.generateTrustedCredential( new AuthDocCompatibilityAdapter(authDoc) );							
						authDoc.setTrustedCredential( trustedCredential );
					}
					else
					{
						//INamespace is not found.
						//Throw an UnrecoverableException to be caught in the following block.
						String caption = new LocalizedMessage("CAM_CAP_INTERNAL_ERROR").toString(productLocale);
						String message = new LocalizedMessage("CAM_AAA_E_INVALID_PARAMETER", new String[] {XmlTag.ID}).toString(productLocale);
						UnrecoverableException ex = new UnrecoverableException(caption, message);
						
						message = new LocalizedMessage("CAM_AAA_E_NS_NOT_AVAILABLE", new String[] { namespaceID }).toString(productLocale);
						ex.addMessage(message);
						throw ex;							
					}
				}
				else if (action.equals(XmlTag.Logoff) || action.equals(XmlTag.LogonExpired))
				{
					// Retrieve INamespace instance from cache.
					namespace = (INamespaceAuthenticationProviderBase)m_authenticationNamespaces.get(namespaceID);
					
					// Logoff and logon-expired both call the provider's logoff, then drop the visa
					// so the response carries none.
					if(namespace != null)
					{
						namespace.logoff( visa, new AuthDocCompatibilityAdapter(authDoc) );
						visa = null;
					}
					else
					{
						//INamespace is not found.
						//Throw an UnrecoverableException to be caught in the following block.
						String caption = new LocalizedMessage("CAM_CAP_INTERNAL_ERROR").toString(productLocale);
						String message = new LocalizedMessage("CAM_AAA_E_INVALID_PARAMETER", new String[] {XmlTag.ID}).toString(productLocale);
						UnrecoverableException ex = new UnrecoverableException(caption, message);
						
						message = new LocalizedMessage("CAM_AAA_E_NS_NOT_AVAILABLE", new String[] { namespaceID }).toString(productLocale);
						ex.addMessage(message);
						throw ex;							
					}
				}
				// An unrecognized action calls no provider, writes the visa back unchanged and
				// leaves retval at 0.
				authDoc.setVisa(visa);
			}
			catch (UserRecoverableException ur)
			{
				String[] messages = ur.getMessages();
				// Messages whose first entry starts with "CAM-AAA" are left as they are; any other
				// exception gets a generic third-party message on top.
				if (messages == null || !messages[0].startsWith("CAM-AAA"))
				{
					String message = new LocalizedMessage("CAM_AAA_E_3RD_PARTY_PROVIDER_THREW_USER_RECOVERABLE_EXCEPTION").toString(productLocale);
		
					ur.addMessageOnTop(message);
				}
					
	    		if(m_traceException)
	    		{
					ur.printStackTrace(m_printStream);
	    		}

	    		// Attach the namespace ID and action as hidden display objects.
				ur.addDisplayObject(new HiddenDisplayObject(XmlTag.CAMNamespace, namespaceID));
				ur.addDisplayObject(new HiddenDisplayObject(XmlTag.h_CAM_Action, authDoc.getAction()));

				authDoc.setException(ur);

				retval = -36;
			}
			catch (SystemRecoverableException sr)
			{
				String[] messages = sr.getMessages();
				if (messages == null || !messages[0].startsWith("CAM-AAA"))
				{
					String message = new LocalizedMessage("CAM_AAA_E_3RD_PARTY_PROVIDER_THREW_SYSTEM_RECOVERABLE_EXCEPTION").toString(productLocale);
				
					sr.addMessageOnTop(message);
				}

	    		if(m_traceException)
	    		{
					sr.printStackTrace(m_printStream);
	    		}

				authDoc.setException(sr);

				retval = -37;
			}
			catch (UnrecoverableException e)
			{
				String[] messages = e.getMessages();
				if (messages == null || !messages[0].startsWith("CAM-AAA"))
				{
					String message = new LocalizedMessage("CAM_AAA_E_3RD_PARTY_PROVIDER_THREW_UNRECOVERABLE_EXCEPTION").toString(productLocale);
					
					e.addMessageOnTop(message);
				}

	    		if(m_traceException)
	    		{
					e.printStackTrace(m_printStream);
	    		}

				authDoc.setException(e);

				retval = -38;
			}
			finally
			{
				// Restores the caller's context loader after a return, a handled exception, or any
				// other exception.
				Thread.currentThread().setContextClassLoader(_currentThreadClassLoader);
			}

			// For a trusted signon logon request, remove the SecurityBlob form field before returning the document.
			if (retval == -50)
			{
				authDoc.consumeFormField("CAM_SecurityBlob");
				theResponse.append(authDoc.toString());
			}
			else
			{
				theResponse.append(authDoc.toAuthResponse());
			}
		}
		catch (Exception t)
		{
			Locale productLocale = authDoc.getProductLocale();
			String message = new LocalizedMessage("CAM_AAA_E_3RD_PARTY_PROVIDER_INTERNAL_ERROR").toString(productLocale);
			
			StackTraceElement[] t_st = t.getStackTrace();
			
			UnrecoverableException ex = new UnrecoverableException(message, message);
			if (t_st.length > 0) {
				String tCause = t.toString();
				ex.addMessage(tCause + ": " + t_st[0].toString());
			}
			
			
			if(m_traceException) {
				t.printStackTrace(m_printStream);
			}

			authDoc.setException(ex);

			theResponse.append(authDoc.toAuthResponse());
			
			retval = -38;
		}
		
		if (m_traceAPI)
		{	
			m_printStream.println("[out]pCAM_AAA_Authenticate [" + retval + "]");
 			m_printStream.println("\ttheErrorDocument = '" + theResponse.toString() + "'");  
		}
		return retval;
	}


	public static int pCAM_AAA_Search(String theVisaDocument,
									  String theSpecificationDocument,
									  StringBuffer theSearchResultsDocument,
									  StringBuffer theErrorDocument)
	{
		// Messages start in en-US and switch to the query's product locale only when the namespace
		// is not found, so exceptions thrown by a provider are reported with the en-US prefix.
		int retval = 0;

		if (m_traceAPI)
		{	
			m_printStream.println("[in]pCAM_AAA_Search");
			m_printStream.println("\ttheVisaDocument = '" + theVisaDocument + "'");
			m_printStream.println("\ttheSpecificationDocument = '" + theSpecificationDocument + "'");
		}

		theSearchResultsDocument.setLength(0);
		theErrorDocument.setLength(0);
		
		Locale productLocale = new Locale("en", "us");

		try {
			// The visa comes from a separate document from the query specification.
			IVisa visa = XmlSerializer.getVisa(theVisaDocument);

			Query query = new Query();
			query.readFromXML(theSpecificationDocument);

			String namespaceID = query.getNamespaceID();
			
			// Only authentication providers can be searched; a trusted signon namespace or a null
			// ID ends in the not-available error.
			INamespaceAuthenticationProviderBase namespace = (INamespaceAuthenticationProviderBase)m_authenticationNamespaces.get(namespaceID);
			if(namespace == null) {
				productLocale = query.getProductLocale();
				String caption = new LocalizedMessage("CAM_CAP_INTERNAL_ERROR").toString(productLocale);
				String message = new LocalizedMessage("CAM_AAA_E_INVALID_PARAMETER", new String[] {XmlTag.SearchPath}).toString(productLocale);
				UnrecoverableException ex = new UnrecoverableException(caption, message);
				
				message = new LocalizedMessage("CAM_AAA_E_NS_NOT_AVAILABLE", new String[] { namespaceID }).toString(productLocale);
				ex.addMessage(message);
				throw ex;
			}

			IQueryResult result = null;
			ClassLoader _currentThreadClassLoader = Thread.currentThread().getContextClassLoader();
			try {
				Thread.currentThread().setContextClassLoader(getProviderClassLoader());
				// Configure registers only providers implementing one of these two interfaces, so
				// one of the casts always succeeds for a namespace found in this map.
				if (namespace instanceof INamespaceAuthenticationProvider2)
				{
					INamespaceAuthenticationProvider2 ns = (INamespaceAuthenticationProvider2) namespace;
					result = ns.search( visa, query );
				}
				else
				{
					INamespaceAuthenticationProvider ns = (INamespaceAuthenticationProvider) namespace;
					result = ns.search(visa, query);
				}
			} finally {
				// Restores the caller's context loader even when search throws, before the
				// exception reaches the catch below.
				Thread.currentThread().setContextClassLoader(_currentThreadClassLoader);
			}

			// The provider's result is serialized against the original query and its ancestors.
			XmlSerializer.serialize(query, result, query.getAncestors(), theSearchResultsDocument);
		}
		catch (UnrecoverableException e)
		{
			String[] messages = e.getMessages();
			if (messages == null || !messages[0].startsWith("CAM-AAA"))
			{
				String message = new LocalizedMessage("CAM_AAA_E_3RD_PARTY_PROVIDER_THREW_UNRECOVERABLE_EXCEPTION").toString(productLocale);
				
				e.addMessageOnTop(message);
			}
				
    		if(m_traceException)
    		{
				e.printStackTrace(m_printStream);
    		}

			XmlSerializer.serialize(e, theErrorDocument);

			retval = -38;
		}
	
		if (m_traceAPI)
		{	
			m_printStream.println("[out]pCAM_AAA_Search [" + retval + "]");
 			m_printStream.println("\ttheSearchResultsDocument = '" + theSearchResultsDocument.toString() + "'");
 			m_printStream.println("\ttheErrorDocument = '" + theErrorDocument.toString() + "'");
		}
		return retval;
	}

	public static INamespace getNamespace(String theNamespaceID)
	{
		// Returns null when the ID is in neither map; authentication providers win over trusted
		// signon providers.
		INamespace namespace = (INamespace)m_authenticationNamespaces.get(theNamespaceID);
		if (namespace == null) {
			namespace = (INamespace)m_trustedSignonNamespaces.get(theNamespaceID);
		}
		return namespace;
	}
	
	public static void AuthenticationEvent(String theAuthDoc) throws Throwable
	{
		// Forwards logon, logoff and logon-expired events from an auth document to the generic
		// listeners and then those of the event's namespace. Any Throwable is traced and rethrown
		// to the caller.
		if (m_traceAPI)
		{	
			m_printStream.println("[in] AuthenticationEvent");
			m_printStream.println("\ttheAuthDoc = '" + theAuthDoc + "'");
		}
 
    if(m_hasAuthenticationListeners)
    {
      ClassLoader _currentThreadClassLoader = Thread.currentThread().getContextClassLoader();
    
      try
      {
        AuthDoc authDoc = new AuthDoc();
        authDoc.readFromXML(theAuthDoc);
        String namespaceID = null;     
        String userID = null;
        String[] value = null;
        
        // The namespace and username entries are removed from the document before listeners see
        // it, and trusted credential values, read second, override credential values; with
        // credential namespace A and trusted namespace B, namespaceID ends up B.
        value = authDoc.getCredentialValue("namespace");
        
        if(value != null && value.length > 0)
        {
          namespaceID = value[0];
          authDoc.removeCredential("namespace");
        }
        
        value = authDoc.getCredentialValue("username");
        
        if(value != null && value.length > 0)
        {
          userID = value[0];
          authDoc.removeCredential("username");
        }
        
        value = authDoc.getTrustedCredentialValue("namespace");
        
        if(value != null && value.length > 0)
        {
          namespaceID = value[0];
          authDoc.removeTrustedCredential("namespace");
        }
        
        value = authDoc.getTrustedCredentialValue("username");
        
        if(value != null && value.length > 0)
        {
          userID = value[0];
          authDoc.removeTrustedCredential("username");
        }
        
        // Building a new list leaves the shared lists in m_authenticationListeners untouched;
        // generic listeners come first, then the namespace's own.
        List authenticationListeners = new ArrayList();
        
        // If there's a listener for all namespaces then add it first
        List genericListeners = (List)m_authenticationListeners.get(null);
        
        if(genericListeners != null)
          authenticationListeners.addAll(genericListeners);
        
        // Then add namespace specific listeners
        
        if(namespaceID != null)
        {
          // Retrieve the listeners associated with this namespace.
          List namespaceListeners = (List)m_authenticationListeners.get(namespaceID);
          
          if(namespaceListeners != null)
            authenticationListeners.addAll(namespaceListeners);
        }        
        
        IAuthenticationListener[] listeners = (IAuthenticationListener[])authenticationListeners.toArray(new IAuthenticationListener[authenticationListeners.size()]);
        
        String action = authDoc.getAction();
        
        try
        {
          Thread.currentThread().setContextClassLoader(getProviderClassLoader());

          // A null or other action calls no listener; logoff and logon-expired go to separate
          // listener methods.
          if(action != null)
          {
            if(action.equals(XmlTag.LogonAs) || action.equals(XmlTag.Logon))
            {
              // Each listener gets its own adapter, and an exception from one listener stops the
              // remaining listeners from being called.
              for(int i=0; i<listeners.length; i++)
                listeners[i].logon(authDoc.getPassportID(), namespaceID, userID, new AuthDocCompatibilityAdapter(authDoc));
            }
            else if(action.equals(XmlTag.Logoff))
            {
              for(int i=0; i<listeners.length; i++)
                listeners[i].logoff(authDoc.getPassportID(), namespaceID, userID, new AuthDocCompatibilityAdapter(authDoc));
            }
            else if(action.equals(XmlTag.LogonExpired))
            {
              for(int i=0; i<listeners.length; i++)
                listeners[i].logonExpired(authDoc.getPassportID(), namespaceID, userID, new AuthDocCompatibilityAdapter(authDoc));
            }
          }
        }
        finally
        {
          // Restores the caller's context loader before any exception is traced and rethrown.
          Thread.currentThread().setContextClassLoader(_currentThreadClassLoader);
        }
      }
      catch (Throwable e)
      {
        if(m_traceException)
        {
          e.printStackTrace(m_printStream);
        }
        
        throw(e);
      }
    }


		if (m_traceAPI)
		{	
			m_printStream.println("[out] AuthenticationEvent");
		}
	}

}

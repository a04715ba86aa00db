/*
 * Holds the element, attribute, feature and XPath names used to edit WLP server.xml files with
 * dom4j, plus helpers shared by the subclasses that do the editing. getConfigXMLDoc loads a
 * document from a stream or from a resolved file path, and two helpers pull ports out of URI
 * values by splitting strings. removeSSLSettings strips SSL support, while getKeyStoreElem and
 * getSSLElem build new, detached keyStore and ssl elements for a caller to add. The one instance
 * field, set by setRelativeLocations, decides in generateLocation whether keystore paths stay as
 * given or are made canonical, so it must be set before getKeyStoreElem runs. Passwords are
 * encoded by running an external java process, and needUpgradeServerXml compares the version in
 * the server element's description with a required one.
 */
package com.norbevia.crconfig.data.wlpconfig;

import com.norbevia.accman.jcam.crypto.misc.Configuration;
import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.CnfgUtils;
import com.norbevia.crconfig.data.CnfgDataUtils;
import com.norbevia.crconfig.data.Constants;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.DataManagerException;
import com.norbevia.crconfig.data.ExternalProcess;
import com.norbevia.crconfig.data.Folder;
import com.norbevia.crconfig.data.Parameter;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.StringTokenizer;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Extending Constants makes these protected names and helpers available to every subclass; the
 * class declares no constructor and keeps one piece of instance state.
 */
public class WLPConfigCommons extends Constants
{
    // WLP server xml version
    protected static final String WLP_COGNOSSERVER_SERVER_XML_VER = "11.1.2.0";
    protected static final String WLP_DATASETSERVICE_SERVER_XML_VER = "11.1.2.0";
    /**
     * Each prefix is cut from the front of the server element's description before the rest is
     * compared with the matching version above; see needUpgradeServerXmlElem.
     */
    protected static final String WLP_COGNOSSERVER_SERVER_XML_VER_PREFIX = "Norbevia Analytics ver_";;
    protected static final String WLP_DATASETSERVICE_SERVER_XML_VER_PREFIX = "Dataset Service ver_";;

    // WLP bootstrap properties
    protected static final String WLP_BOOTSTRAP_PROP_INSTALLDIR = "install.dir";
    protected static final String WLP_BOOTSTRAP_PROP_CMDISABLED = "com.norbevia.cm.service.disabled";
    protected static final String WLP_BOOTSTRAP_PROP_MAIL_MIME_ENCODEFILENAME = "mail.mime.encodefilename";
    protected static final String WLP_BOOTSTRAP_PROP_MAIL_MIME_ENCODEPARAMS = "mail.mime.encodeparameters";
    
    // WLP configuration basic attributes/elements
    protected static final String WLP_HTTPENDPOINT_HOST_ATTR = "host";
    protected static final String WLP_HTTPENDPOINT_HTTPPORT_ATTR = "httpPort";
    protected static final String WLP_HTTPENDPOINT_HTTPSPORT_ATTR = "httpsPort";
    protected static final String WLP_HTTPENDPOINT_SSLOPTREF_ATTR = "sslOptionsRef";
    protected static final String WLP_SSLOPTIONS_ELM = "sslOptions";
    protected static final String WLP_HTTPOPTIONS_COOKIESCONFIGURENOCACHE_ATR = "CookiesConfigureNoCache";
    protected static final String WLP_HTTPOPTIONS_AUTODECOMPRESSION_ATR = "AutoDecompression";
    protected static final String WLP_HTTPOPTIONS_KEEPALIVEENABLED_ATR = "keepAliveEnabled";
    protected static final String WLP_JVMOPTIONS_PROP_LIBPATH = "-Djava.library.path";
    protected static final String WLP_JVMOPTIONS_PROP_RMISERVERHOST = "-Djava.rmi.server.hostname";

	// Encryption Keystore definition
	protected static final String CFG_ENC_JKS_KEYSTORE_NAME 		 = "/CAMKeystore.jks";
	/**
	 * Shared id: getKeyStoreElem writes it as the keyStore id and getSSLElem writes it as
	 * keyStoreRef, which ties the two generated elements together.
	 */
	protected static final String CFG_ENC_KEYSTORE_REF 				 = "CAMEncKeyStore";
	/**
	 * Fallback sslProtocol value that getSSLElem keeps when the crypto Configuration instance is
	 * missing or throws.
	 */
	protected static final String CFG_PROTOCOL_IBM 					 = "SSL_TLSv2";
	protected static final String CFG_ENDPOINT_LOCAL                 = "localhost";
	protected static final String CFG_ENDPOINT_GLOBAL 				 = "*";
	protected static final String CFG_SERVERKEY_ALIAS 				 = "encryption";
	protected static final String CFG_SIGN_KEYSTORE_NAME 			 = "/CAMKeystore";
	/**
	 * Parameter names that getKeyStoreElem looks up in the root folder, for the keystore password
	 * and for the folder that holds the keystore file.
	 */
	protected static final String CFG_ENC_KEYSTORE_PASSWORD 		 = "keystoreFilePassword";	
	protected static final String CFG_MUTUAL_AUTHENTICATION 		 = "SSLMutualAuthentication";
	protected static final String CFG_CERTIFICATE_LOCATION 			 = "certificateLocation";
	
    protected static final String WLP_KEYSTORE_ELEM = "keyStore";
    protected static final String WLP_KEYSTORE_ID_ATTR = "id";
    protected static final String WLP_KEYSTORE_LOCATION_ATTR = "location";
    protected static final String WLP_KEYSTORE_PASSWORD_ATTR = "password";
    
    protected static final String WLP_SSL_ID_ATTR = "id";
    protected static final String WLP_SSL_CLIENTAUTHENTICATION_ATTR = "clientAuthentication";
    protected static final String WLP_SSL_ENABLEDCIPHERS_ATTR = "enabledCiphers";
    protected static final String WLP_SSL_PROTOCOL_ATTR = "sslProtocol";
    protected static final String WLP_SSL_KEYSTOREREF_ATTR = "keyStoreRef";
    protected static final String WLP_SSL_SERVERKEYALIAS_ATTR = "serverKeyAlias";
    protected static final String WLP_SSL_KEYSTORE_POLLING_RATE_ATTR = "pollingRate";
    /**
     * Fixed values that getKeyStoreElem writes together with their attribute names on every
     * keyStore element it builds.
     */
    protected static final String WLP_SSL_KEYSTORE_POLLING_RATE = "60s";
    protected static final String WLP_SSL_KEYSTORE_UPDATE_TRIGGER_ATTR = "updateTrigger";
    protected static final String WLP_SSL_KEYSTORE_UPDATE_TRIGGER = "polled";

    protected static final String WLP_SSLDEFAULT_ELEM = "sslDefault";
    protected static final String WLP_SSLDEFAULT_SSLREF_ATTR = "sslRef";
    protected static final String WLP_NASSLPORT_ATTR = "mutAuthSSLPort";

    protected static final String WLP_TRUE = "true";
    protected static final String WLP_FALSE = "false";

    // Thread pool settings
    protected static final String WLP_EXECUTOR_ELEM = "executor";
    protected static final String WLP_CORETHREADS_ATTR = "coreThreads";
    protected static final String WLP_MAXTHREADS_ATTR = "maxThreads";
    
    // Dataset service bootstrap properties
    protected static final String WLP_DATASET_BOOTSTRAP_PROP_HTTPPORT = "http.port";
    
    // Standalone bootstrap properties
    protected static final String WLP_STANDALONE_BOOTSTRAP_PROP_PINGPATH = "ping.path";
    // Standalone bootstrap file name
    protected static final String WLP_STANDALON_FILENAME_BOOTSTRAP = "../configuration/ca_standalone_bootstrap.properties";
    
    // Query/Dataset services
    protected static final String WLP_APPLICATION_ELEM = "application";
    protected static final String WLP_DESCRIPTION_ATTR = "description";
    protected static final String WLP_LOCATION_ATTR = "location";
    protected static final String WLP_TYPE_ATTR = "type";
    protected static final String WLP_TYPE_VALUE_WAR = "war";
    
    // Mutual authentication
	protected static final String WLP_HTTPENDPOINT_ELEM 				 = "httpEndpoint";
    protected static final String WLP_HTTPOPTIONS_ELEM 				 = "httpOptions";
    protected static final String WLP_SSL_ELEM 							 = "ssl";
    protected static final String WLP_HTTPENDPOINT_ID_ATTR 			 = "id";
    protected static final String WLP_MASSL_ATTR_VALUE 				 = "MutualAuthSSL";
    protected static final String WLP_HTTPENDPOINT_MA_ATTR_VALUE 		 = "MutualAuthSSLHttpEndpoint";
    protected static final String WLP_CDI12_ATTR 						 = "enableImplicitBeanArchives";
    protected static final String CFG_CAM 								 = "CAM";
    protected static final String CFG_ENDPOINT_DEFAULT 				 = "defaultHttpEndpoint";
    protected static final String CFG_ENDPOINT_INTERNAL 				 = "internal";
    protected static final String CFG_ENDPOINT_EXTERNAL 				 = "external";
    
    // Disable module
    protected static final String WLP_CLASSLOADING_ELEM = "classloading";
    protected static final String WLP_USEJARURLS_ATTR = "useJarUrls";
    protected static final String WLP_HTTPDISPATCHER_ELEM = "httpDispatcher";
    protected static final String WLP_ENABLEWELCOMEPAGE_ATTR = "enableWelcomePage";
    protected static final String WLP_REMOVESERVERHEADER_ATTR = "removeServerHeader";
    protected static final String WLP_DISABLEXPOWERDBY_ATTR = "disableXPoweredBy";
    protected static final String WLP_DISPLAYTEXTWHENNOERRORPAGEDEFINED_ATTR = "displaytextwhennoerrorpagedefined";
    protected static final String WLP_WEBCONTAINER_ELEM = "webContainer";

    protected static final String WLP_FEATURE_ELEM = "feature";
    // AutoApps
    protected static final String WLP_FEATUREMANAGER_ELEM = "featureManager";
    protected static final String WLP_CDI12_ELEM = "cdi12";
    
    // Feature names
    protected static final String WLP_SSL_FEATURE = "ssl-1.0";
    protected static final String WLP_JAXRS1_1_FEATURE = "jaxrs-1.1";
    protected static final String WLP_JAXRS2_0_FEATURE = "jaxrs-2.0";
    protected static final String WLP_CDI1_0_FEATURE = "cdi-1.0";
    protected static final String WLP_CDI1_2_FEATURE = "cdi-1.2";
    protected static final String WLP_JSP2_2_FEATURE = "jsp-2.2";
    protected static final String WLP_JSP2_3_FEATURE = "jsp-2.3";

    protected static final String WLP_BI_LOGGING1_0_FEATURE = "usr:com.ibm.bi.logging-1.0";    
    protected static final String WLP_BI_HEALTH1_0_FEATURE = "usr:com.ibm.bi.health-1.0";
    protected static final String WLP_BI_LOGGING4J2_1_0_FEATURE = "usr:com.ibm.bi.logging4j2-1.0";

    // WLP application names for query & dataset services
    protected static final String WLP_WAR_NAME_QUERYSERVICE = "${install.dir}/webapps/query-service.war";
    protected static final String WLP_WAR_NAME_DATASETSERVICE = "${install.dir}/webapps/dataset-service-ws.war";
 
    // XPATH expresion definition
	protected static final String XPATH_SSL_CAM 						 = "//ssl[@id='CAM']";
	protected static final String XPATH_SSL_MA 						 = "//ssl[@id='MutualAuthSSL']";
	protected static final String XPATH_HTTPENDPOINT_LEAD				 = "//httpEndpoint[@id='";
	protected static final String XPATH_HTTPENDPOINT_END				 = "']";
	protected static final String XPATH_HTTPENDPOINT_MA				 = "//httpEndpoint[@id='MutualAuthSSLHttpEndpoint']";
	protected static final String XPATH_HTTPENDPOINT_EXT				 = "//httpEndpoint[@id='external']";
	protected static final String XPATH_HTTPENDPOINT_INT				 = "//httpEndpoint[@id='internal']";
	protected static final String XPATH_HTTPENDPOINT_DEFAULT			 = "//httpEndpoint[@id='defaultHttpEndpoint']";
	protected static final String XPATH_HTTPENDPOINT_DEFAULT_HTTPOPTIONS	 = "//httpEndpoint[@id='defaultHttpEndpoint']/httpOptions";

    // XPATHs for SSL feature
	protected static final String XPATH_FEATURE_SSL = "//" + WLP_FEATUREMANAGER_ELEM + "/" + WLP_FEATURE_ELEM + "[text()='" + WLP_SSL_FEATURE + "']";

    // XPATHs for JAXRS feature
    protected static final String XPATH_FEATURE_JAXRS1_1 = "//" + WLP_FEATUREMANAGER_ELEM + "/" + WLP_FEATURE_ELEM + "[text()='" + WLP_JAXRS1_1_FEATURE + "']";

    /**
     * Like the ssl and jaxrs XPaths above, these match a feature child of featureManager only when
     * its text equals the feature name exactly.
     */
    protected static final String XPATH_FEATURE_LOGGING1_0= 
            "//" + WLP_FEATUREMANAGER_ELEM + "/" + WLP_FEATURE_ELEM + "[text()='" + WLP_BI_LOGGING1_0_FEATURE + "']";

    protected static final String XPATH_FEATURE_HEALTH1_0 = 
            "//" + WLP_FEATUREMANAGER_ELEM + "/" + WLP_FEATURE_ELEM + "[text()='" + WLP_BI_HEALTH1_0_FEATURE + "']";

    protected static final String XPATH_FEATURE_LOGGING4J2_1_0 = 
            "//" + WLP_FEATUREMANAGER_ELEM + "/" + WLP_FEATURE_ELEM + "[text()='" + WLP_BI_LOGGING4J2_1_0_FEATURE + "']";

    // XPATHs for Application elements
    protected static final String XPATH_WARNAME_QUERYSERVICE = 
            "//" + WLP_APPLICATION_ELEM + "[@" + WLP_TYPE_ATTR + "='" + WLP_TYPE_VALUE_WAR + "' and "
            + "@" + WLP_LOCATION_ATTR + "='" + WLP_WAR_NAME_QUERYSERVICE + "']";

    protected static final String XPATH_WARNAME_DATASETSERVICE = 
            "//" + WLP_APPLICATION_ELEM + "[@" + WLP_TYPE_ATTR + "='" + WLP_TYPE_VALUE_WAR + "' and "
            + "@" + WLP_LOCATION_ATTR + "='" + WLP_WAR_NAME_DATASETSERVICE + "']";

	/**
	 * False by default, so generateLocation makes paths canonical unless
	 * setRelativeLocations(true) has been called first.
	 */
	private boolean m_bRelativeLocations = false;

	/**
     * Sets whether locations in xml are kept as given (true) or made absolute (false).
     */
    public void setRelativeLocations( boolean bRelativeLocations )
    {
        m_bRelativeLocations = bRelativeLocations;
    }

    /*
     *   =======  helper functions =============
     */
    
	/**
     * Get the configuration xml document from given inputstream, if not, find the xml file according to
     * the xmlFileName
     * @throws DataManagerException
     */
    public Document getConfigXMLDoc(InputStream configxmlStream, String xmlFileName) throws DataManagerException
    {
        Document configxmlDoc = null;
        SAXReader reader = new SAXReader();

        // A non-null stream takes priority and xmlFileName is then ignored; otherwise the name is
        // resolved through the DataManager singleton to an effective file path.
        if (configxmlStream == null)
        {
			File configXMLFile = DataManager.getInstance().resolveEffectiveFilePath(xmlFileName);
			// A missing file is reported with a localized not-found message that names the
			// unresolved file name, not as a parse error.
			if (!configXMLFile.exists())
			{
				Object[] args = { xmlFileName };
				throw new DataManagerException(CnfgResource.getMessage("Message.loadWLP.failed.filenotfound", args));
			}
	    
			try
			{
				configxmlDoc = reader.read(configXMLFile);
			}
			catch (DocumentException e)
			{
    			// Parse failures from either source are wrapped, so callers only have to handle
    			// DataManagerException.
    			throw new DataManagerException(e);
			}
        }
        else
        {
        	try
            {
                configxmlDoc = reader.read(configxmlStream);
            }
            catch (DocumentException e)
            {
                throw new DataManagerException(e);
            }
        }
    	
    	return configxmlDoc;
    }
    
    /**
     * Get the Base Port number from the given ddisplay param name
     * @param sDispParam        The display parameter name, eg. Cluster/UriForwardingProcessorURI
     * @param rootFolder        The Root folder of the source, from which to get the display param value
     * @return                  The base port
     */
    public int getBasePortNumber(String sDispParam, Folder rootFolder)
    {
    	// Every failure case returns -1: null input, a missing, disabled or hidden parameter, a
    	// null value, fewer than three colon tokens, or a host that is not local.
    	if(sDispParam == null || rootFolder == null)
            return -1;

        Parameter p = rootFolder.findParm(sDispParam);

        if ( null == p || p.getDisabled() || !p.getVisibility() )
            return -1;

        String dispURI = (String) p.getValue();
        if (null == dispURI )
            return -1;

        // URI Ex.: http://SERVERNAME:9300/p2pd/start.
        StringTokenizer tokens = new StringTokenizer(dispURI, ":");
        if (tokens.countTokens() >= 3)
        {
            tokens.nextToken();
            // Skips the scheme token, then drops the two leading slashes from the host token.
            String hostName = tokens.nextToken().substring(2);

            if (hostName.startsWith("["))
            {
                hostName = hostName+tokens.nextToken("]")+"]";
            }

            boolean local = false;
            try
            {
                // A failed locality check is logged and treated as not local, so the method
                // returns -1.
                local = CnfgDataUtils.isLocal(hostName);
            }
            catch(Exception e)
            {
            	CnfgLog.error(e);
            }
            
            if (local)
            {
                // For a bracketed host the token read here is the leftover ] after the address, so
                // a second read is needed to reach 9300/x.
                String portAndRest = tokens.nextToken(":");
                if (hostName.startsWith("["))
                {                   
                    portAndRest = tokens.nextToken();                    
                }
                // The port is the text before the first slash; text that is not numeric makes
                // Integer.parseInt throw NumberFormatException to the caller.
                StringTokenizer tokens2 = new StringTokenizer(portAndRest, "/");
                if (tokens2.countTokens() > 0)
                {
                    return Integer.parseInt(tokens2.nextToken());
                }
            }
        }

        return -1;
    }

    /**
     * Get the port number of a full URI string.
     * Ex. http://SERVERNAME:8345/Norbevia9/cgi-bin/cognosisapi.dll
     * @param sURL
     * @return 8345
     */
    public String getPortFromURI(String sURL)
    {
       	// Works by index arithmetic rather than tokens: it starts after ://, finds the colon that
       	// ends the host (searching after ] for a bracketed IPv6 host), and returns the text up to
       	// the next slash.
       	int nextIdx = sURL.indexOf("://");
    	nextIdx += 3;
    	
    	int bracketIdx = sURL.indexOf("]", nextIdx);
    	int colonIdx = -1;
    	
    	if (bracketIdx != -1)
    	{
    		colonIdx  = sURL.indexOf(":", bracketIdx);
    	}
    	else
    	{
    		colonIdx = sURL.indexOf(":", nextIdx);
    	}
    	
    	String sServer = sURL.substring(nextIdx, colonIdx);
    	nextIdx += sServer.length() + 1;
    
    	// The URI must contain a port colon and a slash after the port; if either is missing an
    	// index is -1 and substring throws StringIndexOutOfBoundsException.
    	int separatorIdx = sURL.indexOf("/", nextIdx);
    	return sURL.substring(nextIdx, separatorIdx);
    }
    
    /**
     * remove SSL related elements from the server element
     */
    public void removeSSLSettings( Element serverElem )
    {
        // remove ssl-1.0 feature
        Element featureManager = (Element) serverElem.selectSingleNode(WLP_FEATUREMANAGER_ELEM);
        // Requires the server element to have a featureManager child; only the first feature whose
        // text is exactly ssl-1.0 is removed.
        List<?> elems = featureManager.selectNodes(WLP_FEATURE_ELEM);
        for ( int idx = 0; idx < elems.size(); idx++ )
        {
            Element elem = (Element) elems.get(idx);
            // Compares against the same text as WLP_SSL_FEATURE; because of the break, any further
            // ssl-1.0 entries stay in place.
            if (elem.getText().equals("ssl-1.0"))
            {
                featureManager.remove(elem);
                break;
            }
        }

        // selectNodes returns a list separate from the element's content, so removing children
        // while looping by index does not shift the entries still to be visited.
        elems = serverElem.selectNodes(WLP_SSLDEFAULT_ELEM);
        for ( int idx = 0; idx < elems.size(); idx++ )
        {
            Element elem = (Element) elems.get(idx);
            serverElem.remove(elem);
        }

        elems = serverElem.selectNodes(WLP_SSL_ELEM);
        for ( int idx = 0; idx < elems.size(); idx++ )
        {
            Element elem = (Element) elems.get(idx);
            serverElem.remove(elem);
        }

        // Every sslDefault, ssl and keyStore child directly under the server element is removed
        // whatever its id, including keyStore elements not used for SSL.
        elems = serverElem.selectNodes(WLP_KEYSTORE_ELEM);
        for ( int idx = 0; idx < elems.size(); idx++ )
        {
            Element elem = (Element) elems.get(idx);
            serverElem.remove(elem);
        }
    }

    /**
     * Keep the file and/or folder location as given (if relative locations are set)
     * or make it absolute
     */
    public String generateLocation( String location )
    {
        String generatedLocation = "";
        try
        {
            // Canonicalizing resolves relative parts against the working directory and removes ..
            // steps, and backslash separators become forward slashes so the written path looks the
            // same on every platform.
            if (!m_bRelativeLocations)
            {
            	File fp = new File(location);
            	generatedLocation = fp.getCanonicalPath().replace(File.separator, "/");
            }
            else
                generatedLocation = location;
        }
        catch(Exception e)
        {
        	// An I/O failure is logged and the empty string is returned, so callers get an empty
        	// location instead of an exception.
        	CnfgLog.error(e);
        }

        return generatedLocation;
    }

    public void addSSLFeature(Element serverElem)
    {
        // Appends without checking, so calling it when ssl-1.0 is already listed adds a second
        // entry; like removeSSLSettings it requires a featureManager child.
        Element featureManager = (Element) serverElem.selectSingleNode(WLP_FEATUREMANAGER_ELEM);
        addFeature(featureManager, WLP_SSL_FEATURE);        
    }

    public void addFeature(Element featureManager, String featureName)
    {
        // The feature is created detached and then appended as the last child of featureManager.
        Element elem = DocumentHelper.createElement(WLP_FEATURE_ELEM);
        elem.setText(featureName);
        featureManager.add(elem);
    }

    /**
     * Get the keystore element
     */
    public Element getKeyStoreElem(Folder rootFolder)
    {
        // Built detached; the caller must add it to the server element, normally alongside an ssl
        // element from getSSLElem that refers to it.
        Element elem = DocumentHelper.createElement(WLP_KEYSTORE_ELEM);
        elem.addAttribute(WLP_KEYSTORE_ID_ATTR, CFG_ENC_KEYSTORE_REF);
        // The password parameter is decrypted and then re-encoded by encryptValue; if encoding
        // fails the attribute is written with an empty value.
        elem.addAttribute(WLP_KEYSTORE_PASSWORD_ATTR, encryptValue( rootFolder.findParm(CFG_ENC_KEYSTORE_PASSWORD).getDecryptedValue() ) );
        // The certificate folder plus /CAMKeystore.jks goes through generateLocation, so the path
        // is canonical unless relative locations were enabled.
        elem.addAttribute(WLP_KEYSTORE_LOCATION_ATTR, generateLocation((String) rootFolder.findParm(CFG_CERTIFICATE_LOCATION).getValue() + CFG_ENC_JKS_KEYSTORE_NAME));
        elem.addAttribute(WLP_SSL_KEYSTORE_POLLING_RATE_ATTR, WLP_SSL_KEYSTORE_POLLING_RATE);
        elem.addAttribute(WLP_SSL_KEYSTORE_UPDATE_TRIGGER_ATTR, WLP_SSL_KEYSTORE_UPDATE_TRIGGER);

        return elem;
    }

    /**
     * Get SSL element
     * @param idValue: CAM, MutualAuthSSL ...
     */
    public Element getSSLElem(String idValue)
    {
        // The id parameter lets one helper build both the CAM and the MutualAuthSSL configurations
        // that the ssl XPaths above look up.
        Element elem = DocumentHelper.createElement(WLP_SSL_ELEM);
        elem.addAttribute(WLP_SSL_ID_ATTR, idValue);
        elem.addAttribute(WLP_SSL_KEYSTOREREF_ATTR, CFG_ENC_KEYSTORE_REF);
        elem.addAttribute(WLP_SSL_SERVERKEYALIAS_ATTR, CFG_SERVERKEY_ALIAS);

        // Ciphers are added before sslProtocol, so when a Configuration instance exists
        // enabledCiphers comes first in the element.
        addCipherSuitesSetting(elem);
        
        String jsseProtocol = CFG_PROTOCOL_IBM;
        
		try
		{
			// getInstance is called twice; if it returns null, or either call throws, the
			// SSL_TLSv2 default is kept and the error is logged.
			if (Configuration.getInstance() != null)
			{
				jsseProtocol = Configuration.getInstance().getJSSEProtocolName();
			}
		}
		catch (Exception e)
		{
			CnfgLog.error(e);
		}
        
        elem.addAttribute(WLP_SSL_PROTOCOL_ATTR, jsseProtocol);

        return elem;
    }

    /**
     * Add cipher suites setting to SSL element
     */
    public void addCipherSuitesSetting(Element sslElem)
    {
    	String enabledCiphers = "";
    	String[] suites = null;

    	// Without a Configuration instance the enabledCiphers attribute is not written at all.
    	Configuration instance = Configuration.getInstance();
    	
    	if (instance != null)
    	{
    		suites = instance.getJSSECipherSuitesList();

	    	// Suites are joined with single spaces and the trailing space is trimmed, so A and B
	    	// give "A B"; an empty list gives an empty attribute.
	    	for (String suite : suites)
	    		enabledCiphers += suite + " ";
		
	    	sslElem.addAttribute(WLP_SSL_ENABLEDCIPHERS_ATTR, enabledCiphers.trim());
    	}
    }

    /**
     * Encrypts a value using the wlp encryption utility.
     * @param value - the value to be encrypted.
     * @return the encrypted value.
     */
    public String encryptValue(String value)
    {
        String encryptedValue = "";
        try
        {
            // The local Java home takes precedence over the current one; if neither is found
            // nothing runs and the empty string is returned.
            String jre = DataManager.getLocalJavaHome();
            if (jre == null)
                jre = DataManager.getCurrentJavaHome();
            if (jre != null)
            {
                jre += "/bin/java";
                // Runs the utility jar found relative to the bin directory with its own java
                // binary, passing the plain value as the last command-line argument.
                String[] arguments = new String[] { 
                        jre, 
                        "-jar", 
                        DataManager.getPathToBinDir() + "../wlp/bin/tools/ws-securityutil.jar", 
                        "encode", 
                        "--encoding=aes", 
                        value };
                
                ExternalProcess p = new ExternalProcess(arguments[0], arguments);
                // The process runs with the environment returned by CnfgUtils.getEnvForWLP, and
                // this call yields the exit code.
                int exitCode = p.executeExternalProcess(CnfgUtils.getEnvForWLP());

                if (exitCode == 0)
                {
                    // Only exit code zero is accepted; the encoded text is taken from what
                    // getErrorMsg returns with all line breaks removed, and any other code leaves
                    // the result empty.
                    encryptedValue = p.getErrorMsg().replaceAll("[\r\n]", "");
                }
            }
        }
        catch(Exception e)
        {
        	// Exceptions are logged and not rethrown, so a caller sees a failure only as an empty
        	// result.
        	CnfgLog.error(e);
        }

        return encryptedValue;
    }
    
    /**
     * log and throw error
     */
    public void throwDME(String errMsg) throws DataManagerException
    {
        // Logs the message before throwing, so callers need not log it again; the method never
        // returns normally.
        CnfgLog.error(errMsg);
        throw new DataManagerException(errMsg);
    }

    /**
     * Check the server.xml version against the latest version
     */    
    public boolean needUpgradeServerXml(Document serverxmlDoc, String latestVer, String verInfoPrefix) throws Exception
    {
        // A missing document counts as needing an upgrade.
        if ( serverxmlDoc == null )
        {
            return true;
        }
        
        Element serverElem = serverxmlDoc.getRootElement();      
        if ( null == serverElem )
        {
            Object[] args = { "<server>" };
            // throwDME always throws, so the check below runs only when a root element exists.
            throwDME(CnfgResource.getMessage("Message.loadWLP.failed.missingnode", args));
        }
        
        return needUpgradeServerXmlElem(serverElem, latestVer, verInfoPrefix);
    }
    
	/**
	 * Check the version in the server element's description against the latest version.
	 */
	public boolean needUpgradeServerXmlElem( Element serverElem, String latestVer, String verInfoPrefix ) throws DataManagerException
    {
        // Returns false only when the description starts with the prefix and the version after it
        // compares equal to or above latestVer; no description, another prefix or a lower version
        // all return true.
        Attribute descAttr = serverElem.attribute(WLP_DESCRIPTION_ATTR);
        if ( descAttr != null )
        {
            String descStr = descAttr.getText();
            if ( descStr != null && descStr.startsWith(verInfoPrefix) )
            {
                String verStr = descStr.substring( verInfoPrefix.length());
                if (CnfgUtils.compareVersions(verStr,latestVer) >= 0)
                {
                    return false;
                }
            }
        }
        return true;
    }
}

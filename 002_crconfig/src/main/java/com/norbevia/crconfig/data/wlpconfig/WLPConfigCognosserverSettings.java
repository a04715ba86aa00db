/*
 * Keeps three WLP server files (bootstrap properties, JVM options and server.xml) in line with the
 * configuration data model. The check methods read each file, either from an injected input stream
 * or from a path resolved through DataManager, and compare it with model parameters.
 * checkCognosserverSettings stores the results in change flags, and saveSettings rewrites only the
 * flagged files, clearing each flag after its save. server.xml is parsed once into m_wlpDoc and
 * that same tree is shared by the check and save methods. Dispatcher and standalone installs take
 * different branches that build different httpEndpoint layouts.
 */
package com.norbevia.crconfig.data.wlpconfig;

import com.norbevia.accman.jcam.crypto.misc.Configuration;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.data.ArrayParameter;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.DataManagerException;
import com.norbevia.crconfig.data.Parameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * This class contains methods to check whether any changes were made to the server settings for WLP, and 
 * to save them to
 * 1 wlp/usr/servers/cognosserver/bootstrap.properties
 * 2 wlp/usr/servers/cognosserver/jvm.options
 * 3 wlp/usr/servers/cognosserver/server.xml
 */

public class WLPConfigCognosserverSettings extends WLPConfigUpgrade  
{
	// constants
	public static final String WLP_CONF_FILENAME_BOOTSTRAP = "../wlp/usr/servers/cognosserver/bootstrap.properties";
	/**
	 * These paths are relative and always go through DataManager.resolveEffectiveFilePath before
	 * use. The setters below can replace them.
	 */
	public static final String WLP_CONF_FILENAME_JVMOPTIONS = "../wlp/usr/servers/cognosserver/jvm.options";
	public static final String WLP_CONF_FILENAME_SERVER = "../wlp/usr/servers/cognosserver/server.xml";
	
	// variables
	private WLPConfiguration m_wlp = null;
	/**
	 * Filled lazily by the first check or save that needs server.xml, and never reloaded
	 * afterwards. Later saves edit and write this same tree, so anything a check or earlier save
	 * left in it is carried into the output.
	 */
	private Document m_wlpDoc = null;
	/**
	 * Created in the constructor. It owns the BI service XML: it answers needUpdateBIServiceXML
	 * during checks and performs saveBIServiceXML during saveSettings.
	 */
	private WLPConfigBIServices m_wlpBiServices = null;

	// the following variables do not include cases of first-time configuration.
	// cases include setting feature status (dispatchers, SSL setup, etc.)
	protected boolean m_bBootstrapPropsChanged = false;	
	/**
	 * checkCognosserverSettings sets these flags and saveSettings clears each one after its save
	 * returns. backWLPConfigurationFiles and the public getters also read them.
	 */
	protected boolean m_bJVMOptionsChanged = false;
	protected boolean m_bServerSettingsChanged = false;
	/**
	 * Set only from outside through setKeystorePasswordChanged and cleared by addSSLSettings once
	 * a keyStore element has been written. While it is true, checkKeystoreSettings reports a
	 * change. settingsChanged does not look at it.
	 */
	protected boolean m_bKeystorePasswordChanged=false;
	protected boolean m_bBiServiceXmlChanged = false;

	// configuration file name holders
	protected String m_confServerXmlFileName = WLP_CONF_FILENAME_SERVER;
	/**
	 * These names are used both to resolve the files on disk and as the names passed to
	 * DataManager.backupFile. A setter changes them for every later call on this instance.
	 */
	protected String m_confJvmOptionsFileName = WLP_CONF_FILENAME_JVMOPTIONS;
	protected String m_confBootstrapFileName = WLP_CONF_FILENAME_BOOTSTRAP;

	/**
	 * When one of these is null, the matching file is opened from disk. When it is set, reset() is
	 * called on it before each read, so the stream must support reset, for example a
	 * ByteArrayInputStream. Each read also closes it.
	 */
	private InputStream m_bootstrapPropsInputStream = null;
	private InputStream m_jvmOptionsInputStream = null;
	private InputStream m_serverConfigInputStream = null;
	
	/**
	 * When one of these is null, each save opens a FileOutputStream on the resolved file path. An
	 * injected stream is closed at the end of a save, so it serves only one save.
	 */
	private OutputStream m_bootstrapPropsOutputStream = null;
	private OutputStream m_jvmOptionsOutputStream = null;
	protected OutputStream m_serverConfigOutputStream = null;

	
	/*
	 * constructor
	 * @param wlpInst the WLP entry instance that called it
	 * 
	 */
	public WLPConfigCognosserverSettings(WLPConfiguration wlpInst)
	{
		// The WLP entry instance supplies the data model root folder, the install-type queries and
		// the SSL-protocol-changed flag used throughout.
		m_wlp = wlpInst;
		m_wlpBiServices = new WLPConfigBIServices(); 
	}
	
	/**
	 * The streams replace the server.xml file for reading and writing. The input stream is only
	 * read while m_wlpDoc is still null.
	 */
	public void setServerConfigStreams(InputStream is, OutputStream os)
	{
		m_serverConfigInputStream = is;
		m_serverConfigOutputStream = os;
	}
	
	public void setBootstrapPropsStreams(InputStream is, OutputStream os)
	{
		m_bootstrapPropsInputStream = is;
		m_bootstrapPropsOutputStream = os;
	}
	public void setJVMOptionsStreams(InputStream is, OutputStream os)
	{
		m_jvmOptionsInputStream = is;
		m_jvmOptionsOutputStream = os;
	}
	
	public void setServerXmlFileName(String filename)
	{	
		m_confServerXmlFileName = filename;
	}
	
	public void setJvmOptionsFileName(String filename)
	{
		m_confJvmOptionsFileName = filename;
	}
	
	public void setBootstrapFileName(String filename)
	{
		m_confBootstrapFileName = filename;
	}
	
	/**
	 * Sets the file name first, so the chosen save writes to fileName and that name also sticks
	 * for later calls. Only a DataManagerException makes this return false. Any option other than
	 * the three listed saves nothing and still returns true.
	 */
	public boolean saveWLPConfFiles(String cmdOpt, String fileName)
	{
		boolean result = false;
		try
		{
			if(cmdOpt.equals("-serverxml"))
			{
				setServerXmlFileName(fileName);
				saveServerSettings();
			}
			else if(cmdOpt.equals("-bootstrap"))
			{
				setBootstrapFileName(fileName);
				saveBootstrapProperties();
			}
			else if(cmdOpt.equals("-jvmoptions"))
			{
				setJvmOptionsFileName(fileName);
				saveJVMOptions();
			}
			CnfgLog.info("WLPConfigCognosserverSettings::saveWLPConfFiles("+cmdOpt+ ","+ fileName+")"+" - succeed.");
			result = true;
		}
		catch (DataManagerException e) 
		{
			CnfgLog.error("WLPConfigCognosserverSettings::saveWLPConfFiles("+cmdOpt+ ","+ fileName+")" + " - failed with exception : "+e.getMessage());
			result = false;
		}
		return result;
	}
	
	/**
	 * Hands both the injected stream and the file name to the inherited getConfigXMLDoc.
	 */
	public Document getAppSvrConfigDoc() throws DataManagerException {
		return getConfigXMLDoc(m_serverConfigInputStream, m_confServerXmlFileName);
	}
	
	/**
	 * Saves run in a fixed order: bootstrap, JVM options, server.xml, BI services. A flag is
	 * cleared only after its save returns, so if one save throws, that flag and every later flag
	 * stay set for a retry. The server save also clears the SSL-protocol-changed flag held by
	 * m_wlp.
	 */
	public void saveSettings() throws DataManagerException{
		if(m_bBootstrapPropsChanged){
			saveBootstrapProperties();
			m_bBootstrapPropsChanged = false;
		} 
		if(m_bJVMOptionsChanged){
			saveJVMOptions();
			m_bJVMOptionsChanged = false;
		}
		if(m_bServerSettingsChanged) {
			saveServerSettings();
			m_bServerSettingsChanged = false;
			m_wlp.setSSLProtocoChanged(false);
		}
		if(m_bBiServiceXmlChanged) {
			m_wlpBiServices.saveBIServiceXML();
			m_bBiServiceXmlChanged = false;
		}
	}

	/**
	 * A dispatcher install takes precedence over a standalone one. If neither is installed,
	 * nothing is written and the dirty flag is left alone.
	 */
	public void saveServerSettings() throws DataManagerException {
		if(m_wlp.isDispInstalled())
		{
			saveServerSettingsFull();
		}
		else if(m_wlp.isStandAloneInstalled())
		{
			saveServerSettingsStandalone();
		}
	}
	
	// perform upgrade for app server settings. Then write changes to config file.
	protected void saveServerSettingsFull() throws DataManagerException{

		//get URIs from model
		Parameter internalURI = m_wlp.getRootFolder().findParm("internalDispatcher");
		Parameter externalURI = m_wlp.getRootFolder().findParm("externalDispatcher");
		// Both dispatcher URIs must be present, enabled and visible. Otherwise an exception is
		// thrown before server.xml is loaded or touched.
		String sInternalURI = null;
		String sExternalURI = null;
		// check for dispatchers
		if(m_wlp.isDispInstalled())
		{		
			if (null != internalURI && !internalURI.getDisabled() && internalURI.getVisibility() )
			{
				sInternalURI = (String)internalURI.getValue();
			}
			else
			{
				String sMsg = "Unexpected error. The internal dispatcher URI was not found in the data model";
				CnfgLog.error(sMsg);
				throw new DataManagerException(sMsg);
			}
			if (null != externalURI && !externalURI.getDisabled() && externalURI.getVisibility() )
			{
				sExternalURI = (String)externalURI.getValue();
			}
			else
			{
				String sMsg = "Unexpected error. The external dispatcher URI was not found in the data model";
				CnfgLog.error(sMsg);
				throw new DataManagerException(sMsg);
			}
		}
		// This can only be reached with both URIs null when no dispatcher is installed, or when
		// both parameters hold null values.
		if (sInternalURI == null && sExternalURI == null)
		{
			return;
		}
		try
		{
			// read the existing config data
			if (m_wlpDoc == null)
				m_wlpDoc = getAppSvrConfigDoc();
			
			// A document without a root element is reported through the missing-node message,
			// naming the server element.
			Element serverElem = m_wlpDoc.getRootElement();
			if (null == serverElem) {
				Object[] args = {"<server>"};
				throw new DataManagerException(CnfgResource.getMessage("Message.loadWLP.failed.missingnode", args));
			}
			
			// The edits run in this order: endpoints, then executor threads, then the inherited
			// upgradeServerSettings. All three change the same cached tree, which is then written
			// out in full.
			addHTTPEndpoints(serverElem, sInternalURI, sExternalURI);
			addExecutor(serverElem);
			upgradeServerSettings(serverElem);
			
			// An injected output stream wins over the file. Without one, the resolved server.xml
			// path is opened, which truncates the file.
			OutputStream os = this.m_serverConfigOutputStream;
			if (os == null) {
				File wlpFile = DataManager.getInstance().resolveEffectiveFilePath(m_confServerXmlFileName);
				os = new FileOutputStream(wlpFile);
			}
			// The writer uses UTF-8, matching the XML declaration.
			OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
			// The output is pretty-printed. Closing the writer and then the OutputStreamWriter
			// flushes everything and closes the underlying stream.
			OutputFormat prettyPrintFormat = OutputFormat.createPrettyPrint();
			XMLWriter writer = new XMLWriter(osw, prettyPrintFormat);
			writer.write(m_wlpDoc);
			writer.close();
			osw.close();
		}
		catch (IOException e)
		{
			CnfgLog.error(e);
			Object[] args = {e.getLocalizedMessage()};
			throw new DataManagerException(CnfgResource.getMessage("Message.loadWLP.failed.ioexception",args));
		} 
		
		// The DataManager WLP server dirty flag is cleared only after a successful write. The
		// early return above and any exception skip this.
		DataManager.getInstance().setWLPServerDirtyFlag(false);	
	}
	
	//SA upgrade
	protected void saveServerSettingsStandalone() throws DataManagerException{

		// Standalone installs take their endpoint shape from two model parameters instead of
		// dispatcher URIs. Each must be present, enabled and visible; otherwise throwDME is called
		// with the message.
		Parameter enableSSLParam = m_wlp.getRootFolder().findParm("enableWebServiceSSL");
		Boolean bEnableSSL = null;
		if (enableSSLParam != null && !enableSSLParam.getDisabled() && enableSSLParam.getVisibility())
		{
			bEnableSSL = (Boolean)enableSSLParam.getValue();
		}
		else{
			throwDME("Unexpected error. The enableWebServiceSSL parameter was not found in the data model");
		}
		// get port number
		Parameter portParam = m_wlp.getRootFolder().findParm("webServicePort"); 
		int iPort = 0;
		if (portParam != null && !portParam.getDisabled() && portParam.getVisibility())
		{
			// The port is held in the model as a BigInteger and narrowed with intValue, so 9300
			// stays 9300.
			iPort = ((BigInteger)portParam.getValue()).intValue();
		}
		else
		{
			throwDME("Unexpected error. The webServicePort parameter was not found in the data model");
		}
		
		try
		{
			// read the existing config data
			if(m_wlpDoc == null)
				m_wlpDoc = getAppSvrConfigDoc();
			
			Element serverElem = m_wlpDoc.getRootElement();
			if (null == serverElem) {
				Object[] args = {"<server>"};
				throw new DataManagerException(CnfgResource.getMessage("Message.loadWLP.failed.missingnode", args));
			}
			
			// The same edit sequence as the full save, except that the single-endpoint standalone
			// layout replaces the internal/external pair.
			addHTTPEndpointsStandalone(serverElem, bEnableSSL, iPort);
			addExecutor(serverElem);
			upgradeServerSettings(serverElem);
			
			OutputStream os = this.m_serverConfigOutputStream;
			if (os == null) {
				File wlpFile = DataManager.getInstance().resolveEffectiveFilePath(m_confServerXmlFileName);
				os = new FileOutputStream(wlpFile);
			}
			
			OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
			OutputFormat prettyPrintFormat = OutputFormat.createPrettyPrint();
			XMLWriter writer = new XMLWriter(osw, prettyPrintFormat);
			writer.write(m_wlpDoc);
			writer.close();
			osw.close();
		}
		catch (IOException e)
		{
			CnfgLog.error(e);
			Object[] args = {e.getLocalizedMessage()};
			throw new DataManagerException(CnfgResource.getMessage("Message.loadWLP.failed.ioexception",args));
		} 
		
		// As in the full save, this is reached only after server.xml has been written.
		DataManager.getInstance().setWLPServerDirtyFlag(false);
	}
	
	// add/change settings in http endpoints to meet new configuration 
	private void addHTTPEndpoints(Element serverElem, String sInternalURI, String sExternalURI) throws DataManagerException{

		// get SSL flags and ports from the URIs
		boolean bInternalSSL = sInternalURI.startsWith("https://"); 
		String sInternalPort = getPortFromURI(sInternalURI);
		boolean bExternalSSL = sExternalURI.startsWith("https://");
		String sExternalPort = getPortFromURI(sExternalURI);
		//See if only one HTTP httpEndpoint is required
		boolean bNeedOneConnector = false;
		if(bInternalSSL == bExternalSSL)
		{
			if(sInternalPort.equals(sExternalPort))
				bNeedOneConnector = true;
		}
		else
		{
			if(sInternalPort.equals(sExternalPort))
			{
				Object[] args = {sInternalPort};
				throw new DataManagerException(CnfgResource.getMessage("Message.saveTomcat.failed.identical.portnumber", args));
			}
		}
		Element internalHttpEndpointElem = null;
		Element externalHttpEndpointElem = null;
		
			// Endpoints with id "internal" or "defaultHttpEndpoint" become the internal one, and
			// "external" is kept. Every other httpEndpoint, including MutualAuthSSLHttpEndpoint,
			// is removed; addSSLSettingsForMA re-creates the latter at the end. If both internal
			// ids exist, the later one in document order is edited and the other is left in place.
			List<?> httpEndpointElems = serverElem.selectNodes("httpEndpoint");
			int size = httpEndpointElems.size();
			// create the internal endpoint if none exists
			if(size > 0)
			{
				Element elem;
				String id;
				for(int i=0;i<size;i++){
					elem = (Element)httpEndpointElems.get(i);
					id = elem.attributeValue("id");
					// check that schema hasn't changed. Accept defaultHttpEndpoint as the internal endpoint
					if(id.equals("internal") || id.equals("defaultHttpEndpoint")){
						internalHttpEndpointElem = elem;
					} else if(id.equals("external")) {
						externalHttpEndpointElem = elem;
					} else{
						serverElem.remove(elem);
					}					
				} 
			}
			// With no usable internal endpoint, a new one with id "internal" is created and
			// appended.
			if(internalHttpEndpointElem == null)
			{
				internalHttpEndpointElem = DocumentHelper.createElement("httpEndpoint");
				internalHttpEndpointElem.addAttribute("id", "internal");
				serverElem.add(internalHttpEndpointElem);
			}
			//reset host to * or localhost
			// cleanup old attributes
			Attribute attr = internalHttpEndpointElem.attribute("host");
			// The host, httpPort and httpsPort attributes are removed before being re-added, so no
			// value from the previous layout survives. For example, switching from http to https
			// drops the old httpPort before httpsPort and httpPort=-1 are set.
			if(attr!=null)
				internalHttpEndpointElem.remove(attr);
			attr = internalHttpEndpointElem.attribute("httpPort");
			if(attr != null)
				internalHttpEndpointElem.remove(attr);
			attr = internalHttpEndpointElem.attribute("httpsPort");
			if(attr != null)
				internalHttpEndpointElem.remove(attr);
			// add new attributes
			if(!bInternalSSL)
			{
				internalHttpEndpointElem.addAttribute("httpPort",sInternalPort);
			}
			else
			{
				// For an https internal URI, httpPort is set to -1 so the endpoint has no plain
				// HTTP port.
				internalHttpEndpointElem.addAttribute("httpsPort",sInternalPort);
				internalHttpEndpointElem.addAttribute("httpPort", "-1");
			}
			// if one can be used, remove external
			if(!bNeedOneConnector)
			{
				// Two endpoints are needed here. The external endpoint is created if missing and
				// its port attributes are rebuilt the same way. Unlike the internal one, an https
				// external endpoint gets no httpPort=-1.
				if(externalHttpEndpointElem == null)
				{
					externalHttpEndpointElem = DocumentHelper.createElement("httpEndpoint");
					externalHttpEndpointElem.addAttribute("id", "external");
					serverElem.add(externalHttpEndpointElem);
				}
				attr = externalHttpEndpointElem.attribute("host");
				if(attr!=null)
					externalHttpEndpointElem.remove(attr);
				attr = externalHttpEndpointElem.attribute("httpPort");
				if(attr!=null)
					externalHttpEndpointElem.remove(attr);
				attr = externalHttpEndpointElem.attribute("httpsPort");
				if(attr!=null)
					externalHttpEndpointElem.remove(attr);
				if(!bExternalSSL)
				{
					externalHttpEndpointElem.addAttribute("httpPort",sExternalPort);
				}
				else
				{
					externalHttpEndpointElem.addAttribute("httpsPort",sExternalPort);
				}
				internalHttpEndpointElem.addAttribute("host", "localhost");
				externalHttpEndpointElem.addAttribute("host","*");
			}
			else 
			{
				// check for an external endpoint. remove
				if(externalHttpEndpointElem != null)
					serverElem.remove(externalHttpEndpointElem);
				// the localhost internal endpoint will handle all, so set to *
				internalHttpEndpointElem.addAttribute("host", "*");
			}
			
			// add details to new endpoints (only if none exist)
			// for now, this is just cookiesconfignocache. can be used to add more settings
			httpEndpointElems = serverElem.selectNodes("httpEndpoint");
			// The endpoint list is queried again because endpoints were removed and added above.
			// Any endpoint still without an httpOptions child gets one with
			// CookiesConfigureNoCache=false. Existing httpOptions elements are left as they are.
			size = httpEndpointElems.size();
			for(int i=0; i<size; i++)
			{
				List<?> httpOptionsElems = ((Node)httpEndpointElems.get(i)).selectNodes("httpOptions");
				
				if(httpOptionsElems.isEmpty())
				{
					Element httpOptionsElem = DocumentHelper.createElement("httpOptions");
					httpOptionsElem.addAttribute("CookiesConfigureNoCache", "false");
					((Element)httpEndpointElems.get(i)).add(httpOptionsElem);
				}
			}		
		
		// at this point, internal and external http EndPoint are set correctly, make SSL changes
		removeSSLSettings(serverElem);
	
		// removeSSLSettings always runs first. The CAM SSL block is then rebuilt only if either
		// URI is https. The mutual-auth setup is re-added on every full save whatever the schemes
		// are.
		if (bInternalSSL || bExternalSSL) {
			addSSLSettings(serverElem);
		}
		addSSLSettingsForMA(serverElem);
	}
	
	/**
	 * Thread counts come from the advanced wlpProperties parameter. The executor element is
	 * created if it is missing, even when the model sets neither value.
	 */
	private void addExecutor(Element serverElem) throws DataManagerException {
		Parameter wlpPropertiesParam = m_wlp.getRootFolder().findParm("wlpProperties");
		String coreThreadsInConfig = null, maxThreadsInConfig = null;
		coreThreadsInConfig = getWLPAdvancedPropertyValue("coreThreads", wlpPropertiesParam);
		maxThreadsInConfig = getWLPAdvancedPropertyValue("maxThreads", wlpPropertiesParam);
		
		// get server.xml's original values
		Element executorElem = (Element)serverElem.selectSingleNode("executor");
		
		// if executor doesn't exist, create it
		if(executorElem == null) {
			executorElem = DocumentHelper.createElement("executor");
			serverElem.add(executorElem);
		}
		//add or change attributes coreThreads in executor
		if(coreThreadsInConfig != null) {
			Attribute attr_core = executorElem.attribute("coreThreads");
			if(attr_core != null) {
				executorElem.remove(attr_core);
			}
			executorElem.addAttribute("coreThreads", coreThreadsInConfig);
		}
		//add or change attributes maxThreads in executor
		if(maxThreadsInConfig != null) {
			Attribute attr_max = executorElem.attribute("maxThreads");
			if(attr_max != null) {
				executorElem.remove(attr_max);
			}
			executorElem.addAttribute("maxThreads", maxThreadsInConfig);
		}
	}
	
	private void addHTTPEndpointsStandalone(Element serverElem, boolean bEnableSSL, int iPort) throws DataManagerException {
		
		// Standalone installs keep only the endpoint with id "defaultHttpEndpoint". Every other
		// httpEndpoint, including internal, external and mutual-auth, is removed first.
		Element wsHttpEndpointElem = null;
			List<?> httpEndpointElems = serverElem.selectNodes("httpEndpoint");
			int size = httpEndpointElems.size();
			// create the default endpoint if none exists
			if(size > 0)
			{
				Element elem;
				String id;
				for(int i=0;i<size;i++){
					elem = (Element)httpEndpointElems.get(i);
					id = elem.attributeValue("id");
					// keep only defaultHttpEndpoint
					if(id.equals("defaultHttpEndpoint")){
						wsHttpEndpointElem = elem;
					} else{
						serverElem.remove(elem);
					}					
				} 
			}
			if(wsHttpEndpointElem == null)
			{
				wsHttpEndpointElem = DocumentHelper.createElement("httpEndpoint");
				wsHttpEndpointElem.addAttribute("id", "defaultHttpEndpoint");
				serverElem.add(wsHttpEndpointElem);
			}
			//reset host to *
			// cleanup old attributes
			Attribute attr = wsHttpEndpointElem.attribute("host");
			if(attr!=null)
				wsHttpEndpointElem.remove(attr);
			attr = wsHttpEndpointElem.attribute("httpPort");
			if(attr != null)
				wsHttpEndpointElem.remove(attr);
			attr = wsHttpEndpointElem.attribute("httpsPort");
			if(attr != null)
				wsHttpEndpointElem.remove(attr);
			// add new attributes
			if (!bEnableSSL) {
				// The int port is turned into text by string concatenation. With SSL, httpsPort
				// carries the port and httpPort is -1.
				wsHttpEndpointElem.addAttribute("httpPort","" + iPort);
			}
			else{
				wsHttpEndpointElem.addAttribute("httpsPort","" + iPort);
				wsHttpEndpointElem.addAttribute("httpPort", "-1");
			}
			// The single standalone endpoint always listens on every host.
			wsHttpEndpointElem.addAttribute("host", "*");
		
		// Same httpOptions back-fill as in the full layout, run after the endpoint edits so a
		// newly created endpoint is covered.
		httpEndpointElems = serverElem.selectNodes("httpEndpoint");
		size = httpEndpointElems.size();
		for(int i=0; i<size; i++){
			List<?> httpOptionsElems = ((Node)httpEndpointElems.get(i)).selectNodes("httpOptions");
			
			if(httpOptionsElems.isEmpty()){
				Element httpOptionsElem = DocumentHelper.createElement("httpOptions");
				httpOptionsElem.addAttribute("CookiesConfigureNoCache", "false");
				((Element)httpEndpointElems.get(i)).add(httpOptionsElem);
			}
		}
		removeSSLSettings(serverElem);
		if (bEnableSSL) {
			addSSLSettings(serverElem);
		}
		// Unlike the full save, the mutual-auth endpoint and SSL element are re-added only when
		// m_wlp.isFlipperInstalled() is true.
		if (m_wlp.isFlipperInstalled()) {
			addSSLSettingsForMA(serverElem);
		}
	}
	
	private void addSSLSettingsForMA(Element serverElem) {
		
		// The ssl-1.0 feature is added when it is missing, since the mutual-auth endpoint below
		// relies on SSL.
		Node feature_ssl = serverElem.selectSingleNode("//featureManager/feature[text()='ssl-1.0']");
		if (feature_ssl == null) {
			addSSLFeature(serverElem);
		}
		
		// The mutual-auth endpoint and its ssl element are replaced by removing the old one and
		// adding a fresh one. That way the port and options always follow the current model.
		Node httpEndpointElem_MA = serverElem.selectSingleNode("//httpEndpoint[@id='MutualAuthSSLHttpEndpoint']");
		if (httpEndpointElem_MA != null)
			serverElem.remove(httpEndpointElem_MA);
		
		addHTTPEndPointForMASSL(serverElem);
		
		// add ma ssl into server.xml
		Node sslElem_MA = serverElem.selectSingleNode("//ssl[@id='MutualAuthSSL']");
		if (sslElem_MA != null)
			serverElem.remove(sslElem_MA);
		// getSSLElem is inherited. For this element, clientAuthentication is forced to true
		// whatever the SSLMutualAuthentication parameter holds.
		sslElem_MA = getSSLElem("MutualAuthSSL");
		((Element)sslElem_MA).addAttribute("clientAuthentication", "true");
		serverElem.add(sslElem_MA);
		
		// add a keyStore into server.xml if none exists
		if ( serverElem.selectNodes("keyStore").size() == 0 ) {
			serverElem.add(getKeyStoreElem(m_wlp.getRootFolder()));
		}
	}
	
	private void addHTTPEndPointForMASSL(Element serverElem) {
		
		// Builds the mutual-auth endpoint, which is bound to the MutualAuthSSL ssl element through
		// both sslOptionsRef and an sslOptions child.
		Element maEndPointElem = DocumentHelper.createElement("httpEndpoint");
		maEndPointElem.addAttribute("id", "MutualAuthSSLHttpEndpoint");
		maEndPointElem.addAttribute("sslOptionsRef", "MutualAuthSSL");
		
		// The port comes from configGroupMemberSyncPort. The placeholder text is used only when
		// there is no root folder.
		String sMASSLPort = "${mutAuthSSLPort}";
		if (m_wlp.getRootFolder() != null)
			sMASSLPort = m_wlp.getRootFolder().findParm("configGroupMemberSyncPort").getValue().toString();
		maEndPointElem.addAttribute("httpsPort",sMASSLPort);
		maEndPointElem.addAttribute("httpPort", "-1");
		maEndPointElem.addAttribute("host", "*");
		
		Element httpOptionsElem = DocumentHelper.createElement("httpOptions");
		httpOptionsElem.addAttribute("CookiesConfigureNoCache", "false");
		httpOptionsElem.addAttribute("AutoDecompression", "false");
		// keepAliveEnabled=false is the attribute checkMutualAuthSSLHttpEndpoint looks for to
		// decide whether this endpoint is already up to date.
		httpOptionsElem.addAttribute("keepAliveEnabled", "false");
		maEndPointElem.add(httpOptionsElem);
		
		Element sslOptionsElem = DocumentHelper.createElement("sslOptions");
		sslOptionsElem.addAttribute("sslRef", "MutualAuthSSL");
		maEndPointElem.add(sslOptionsElem);
		
		serverElem.add(maEndPointElem);
	}
	
	// add all the settings for serverUpgrade
	private void addSSLSettings(Element serverElem) {
		// Both callers run removeSSLSettings just before this. The method appends the ssl feature,
		// sslDefault pointing at CAM, the CAM ssl element and a keyStore, in that order.
		addSSLFeature(serverElem); 
		
		// set sslDefault to the CAM tag 
		Element elem = DocumentHelper.createElement("sslDefault");
		elem.addAttribute("sslRef", "CAM");
		serverElem.add(elem);
		// now add the CAM tag
		elem = getSSLElem("CAM");
		addMutualAuthenticationSetting(elem);
		serverElem.add(elem);
		// add keyStore tag
		elem = getKeyStoreElem(m_wlp.getRootFolder());
		serverElem.add(elem);
		// The keyStore has just been rewritten from the model, so a pending password change no
		// longer needs to force an update.
		this.m_bKeystorePasswordChanged = false;		
	}

	private void addMutualAuthenticationSetting(Element sslElem) {
		// check setting
		boolean clientAuthentication = (Boolean)m_wlp.getRootFolder().findParm("SSLMutualAuthentication").getValue();
		if(clientAuthentication) {	
			sslElem.addAttribute("clientAuthentication", "true");
		}
	}

	/**
	 * Finds the first entry whose name matches propName ignoring case, so an entry named
	 * "CoreThreads" answers "coreThreads". It returns null when the parameter is absent, is not an
	 * ArrayParameter, or has no match. When names repeat, the set's iteration order decides which
	 * one is used.
	 */
	private String getWLPAdvancedPropertyValue(String propName, Parameter propsArrayParam) 
	{
		String propValue = null;
		if(propsArrayParam != null && propsArrayParam instanceof ArrayParameter) {
			Set<?> values = ((ArrayParameter)propsArrayParam).getCurrentValues();
			Iterator<?> iter = values.iterator();
			while(iter.hasNext()){
				Parameter p = (Parameter)iter.next();
				if(p != null){
					String paramName = p.getName();
					if(paramName != null && paramName.equalsIgnoreCase(propName))
					{
						propValue = (String)p.getValue();
						break;
					}
				}
			}
		}
		return propValue;
	}
	
	/**
	 * Rewrites bootstrap properties so install.dir matches the current install root. It also
	 * applies the CM and mail rules.
	 */
	protected void saveBootstrapProperties() throws DataManagerException{
		try
		{
			InputStream is = this.m_bootstrapPropsInputStream;
			OutputStream os = this.m_bootstrapPropsOutputStream;
			
			// Replace all install path with the current install root location.
			String curBinPath = CCLConfigurationFactory.getInstance().resolveEffectivePath(".");
			String curinstallPath = CCLConfigurationFactory.getInstance().resolveEffectivePath("..");
			// If either effective path cannot be resolved, this logs and returns without writing
			// or throwing. curBinPath is resolved but is used only in this test.
			if (curinstallPath == null || curBinPath == null 
					|| curinstallPath.length() == 0 || curBinPath.length() == 0)
			{
				CnfgLog.error("Couldn't resolve the effective path for current working directory and install root, the file '" 
						+ this.m_confBootstrapFileName + "' is not updated.");
				return;
			}
			
			File propFile = DataManager.getInstance().resolveEffectiveFilePath(m_confBootstrapFileName);
			// A missing file is only logged at debug level. The FileInputStream constructor then
			// throws FileNotFoundException, which the catch below turns into a
			// DataManagerException.
			if (is == null) {
				// check file existence and log a message if not already exists
				if(!propFile.exists()){
					Object[] args = {propFile.getCanonicalFile()};							
					CnfgLog.debug(CnfgResource.getMessage("Message.loadWLP.failed.bootstrap.filenotfound", args));
				}
				
				is = new FileInputStream(propFile);
			}
			else
			{
				is.reset();
			}
			
			Properties bootstrapProps = new Properties();
			// it seems the bootstrap.properties itself is UTF8 encoded.
			bootstrapProps.load(new InputStreamReader(is, "UTF8" ));
			is.close();
			
			// install.dir is set whenever it is absent or differs from the resolved "..". For
			// example, a stored path of an older install location is replaced with the current
			// root.
			String installPath = (String)bootstrapProps.getProperty("install.dir");
			if (installPath == null || !installPath.equals(curinstallPath))
				bootstrapProps.setProperty("install.dir", curinstallPath);

			// The CM rule runs before the mail defaults. Neither one touches install.dir.
			setPropCMDISABLED(bootstrapProps);
			setPropDLS(bootstrapProps);			
					
			if (os == null) 
				os = new FileOutputStream(propFile);
			
			// Properties.store writes a date comment line and the entries in hashtable order.
			// Comments and ordering from the original file are lost.
			bootstrapProps.store(new OutputStreamWriter(os, "UTF8"), null);
			os.close();
		}
		catch (IOException e) {
			CnfgLog.error(e);
			Object[] args = {e.getLocalizedMessage()};
			throw new DataManagerException(CnfgResource.getMessage("Message.loadWLP.failed.bootstrap.ioexception",args));
		}
	}
	

	/*
	 * If CM is installed, set com.norbevia.cm.service.disabled to the opposite of the CM enabled state.
	 * If CM is not installed, remove the entry.
	 */
	protected void setPropCMDISABLED(Properties bootstrapProps)
	{
		// A null properties object is ignored. The written value is the inverse of the CM enabled
		// state: enabled true writes "false".
		if (bootstrapProps == null)
			return;
		if (DataManager.getInstance().isCMInstalled())
		{
			boolean cmEnabled = DataManager.getInstance().getCMIsEnabled();
			bootstrapProps.setProperty("com.norbevia.cm.service.disabled", 
					String.valueOf(!cmEnabled));
		}
		else
		{
			bootstrapProps.remove("com.norbevia.cm.service.disabled");
		}
	}
	
	/*
	 * Set property mail.mime.encodefilename=true and mail.mime.encodeparameters=false in bootstrap.properties only if these two entries don't exist.
	 */
	protected void setPropDLS(Properties bootstrapProps)
	{
		// A mail.mime entry is added only when its key is absent, so an existing value, even a
		// different one, is kept.
		if (bootstrapProps == null)
			return;
		
		if (!bootstrapProps.containsKey("mail.mime.encodefilename"))
		{
			CnfgLog.info("setPropDLS() - set entry in bootstrap.properties: mail.mime.encodefilename=true");
			bootstrapProps.setProperty("mail.mime.encodefilename", "true");
		}
		
		if (!bootstrapProps.containsKey("mail.mime.encodeparameters"))
		{
			CnfgLog.info("setPropDLS() - set entry in bootstrap.properties: mail.mime.encodeparameters=false");
			bootstrapProps.setProperty("mail.mime.encodeparameters", "false");
		}
	}
	
	/**
	 * Unlike the bootstrap save, this keeps the file's own lines. Properties is used only to look
	 * up the current values of the two managed options.
	 */
	protected void saveJVMOptions() throws DataManagerException{
		try
		{
			InputStream is = this.m_jvmOptionsInputStream;
			OutputStream os = this.m_jvmOptionsOutputStream;
			
			// Replace the library path with the current bin location.
			String curBinPath = CCLConfigurationFactory.getInstance().resolveEffectivePath(".");
			// If either effective path cannot be resolved, this logs and returns without writing
			// or throwing.
			String curinstallPath = CCLConfigurationFactory.getInstance().resolveEffectivePath("..");
			if (curinstallPath == null || curBinPath == null 
					|| curinstallPath.length() == 0 || curBinPath.length() == 0)
			{
				CnfgLog.error("Couldn't resolve the effective path for current working directory and install root, the file '" + this.m_confJvmOptionsFileName + "' is not updated.");
				return;
			}
			
			File propFile = DataManager.getInstance().resolveEffectiveFilePath(m_confJvmOptionsFileName);
			// A missing file is only logged at debug level. The FileInputStream constructor then
			// throws FileNotFoundException, which becomes a DataManagerException below.
			if (is == null) {
				// check file existence and log a message if not already exists
				if(!propFile.exists()){
					Object[] args = {propFile.getCanonicalFile()};							
					CnfgLog.debug(CnfgResource.getMessage("Message.loadWLP.failed.jvmoptions.filenotfound", args));
				}
				
				is = new FileInputStream(propFile);
			}
			else
			{
				is.reset();
			}
			// The raw lines are kept so that the file can be written back as it was read.
			ByteArrayOutputStream rawBuf = new ByteArrayOutputStream();
			// The whole stream is buffered once so the same bytes can be both split into lines and
			// parsed as properties.
			byte[] chunk = new byte[4096];
			for (int n = is.read(chunk); n != -1; n = is.read(chunk))
				rawBuf.write(chunk, 0, n);
			is.close();
			// String.split drops trailing empty strings, so blank lines at the end of the file are
			// not written back.
			String[] rawLines = rawBuf.toString("UTF8").split("\r?\n");
			is = new ByteArrayInputStream(rawBuf.toByteArray());
			
			Properties jvmOptions = new Properties();
			// jvm.options is read as UTF8.
			jvmOptions.load(new InputStreamReader(is, "UTF8" ));
			is.close();
			
			// reset the -Djava.library.path to the current path if it's missing or points to a different location.
			String jreLibPath = (String)jvmOptions.getProperty("-Djava.library.path");
			// The library path is replaced with the resolved bin path whenever it is missing or
			// different.
			if (jreLibPath == null || !jreLibPath.equals(curBinPath))
				jvmOptions.setProperty("-Djava.library.path", curBinPath);
			
			String rmiSvrHost = (String)jvmOptions.getProperty("-Djava.rmi.server.hostname");
			// The RMI hostname is filled in only when it is missing or empty. It comes from the
			// hostName parameter when that is present and enabled; visibility is not checked.
			// Otherwise an empty value is used, and any lookup failure is logged, not thrown.
			if (rmiSvrHost == null || rmiSvrHost.isEmpty())
			{
				// The parameter name is hostName.
				try
				{
				    Parameter pHostName = DataManager.getInstance().findParm("hostName");
			        if (null != pHostName && !pHostName.getDisabled())
			        {
			        	rmiSvrHost = (String)pHostName.getValue();
			        }
			        else
			        {
			        	rmiSvrHost = "";
			        }
				}
				catch (Exception e)
				{
					CnfgLog.error("Failed to find hostName parameter: " +  e.toString());
					rmiSvrHost = "";
				}
				jvmOptions.setProperty("-Djava.rmi.server.hostname", (rmiSvrHost != null)? rmiSvrHost : "");
			}
			
			if (os == null) 
				os = new FileOutputStream(propFile);
			
			// The PrintStream encodes as UTF-8 and, through println, ends each line with the
			// platform line separator. It wraps os, so closing it at the end also closes the
			// output stream.
			PrintStream ps = new PrintStream(os, true, "UTF8");
			// The original lines are written back in their order. Only the library path and RMI
			// hostname options are replaced, and they are appended when missing.
			String[] keys = {"-Djava.library.path", "-Djava.rmi.server.hostname"};
			boolean[] written = new boolean[keys.length];
			for (String line : rawLines) {
				// The key is the trimmed text before the first '='. For example, "
				// -Djava.library.path = /old" gives -Djava.library.path and is rewritten as
				// -Djava.library.path=<current bin path>. Every line with a managed key is
				// replaced, so duplicates become identical copies.
				String lineKey = line.trim().split("=", 2)[0].trim();
				for (int k = 0; k < keys.length; k++) {
					if (lineKey.equals(keys[k])) {
						line = keys[k] + "=" + jvmOptions.getProperty(keys[k]);
						written[k] = true;
					}
				}
				ps.println(line);
			}
			// A managed key that never appeared as a line is appended at the end of the file.
			for (int k = 0; k < keys.length; k++) {
				if (!written[k])
					ps.println(keys[k] + "=" + jvmOptions.getProperty(keys[k]));
			}
			ps.close();
		}
		catch (IOException e) {
			CnfgLog.error(e);
			Object[] args = {e.getLocalizedMessage()};
			throw new DataManagerException(CnfgResource.getMessage("Message.loadWLP.failed.jvmoptions.ioexception",args));
		}
	}
	
	/**
	 *  check if any change was made to server settings
	 *  @return true if at least one server setting was changed
	 *  
	 */	
	protected boolean settingsChanged() {
		// The keystore-password flag is not part of this answer, so a password change alone does
		// not report the settings as changed.
		if (CnfgLog.isDebugEnabled())
			CnfgLog.debug("settingsChanged() - m_bBootstrapPropsChanged=" + m_bBootstrapPropsChanged + ", m_bJVMOptionsChanged=" + m_bJVMOptionsChanged + ", m_bServerSettingsChanged=" + m_bServerSettingsChanged + ", m_bBiServiceXmlChanged=" + m_bBiServiceXmlChanged);
		return (m_bBootstrapPropsChanged || m_bJVMOptionsChanged || m_bServerSettingsChanged || m_bBiServiceXmlChanged);
	}
	
	/**
	 *  check if settings are upgradable
	 *  
	 */	
	protected void checkCognosserverSettings() throws DataManagerException {
		// Each call overwrites all four flags, with the checks running in this order. If a check
		// throws, the flags set before it keep their new values and the rest keep their old ones.
		m_bBootstrapPropsChanged = checkBootstrapProps();
		m_bJVMOptionsChanged = checkJVMOptions();
		m_bServerSettingsChanged = checkServerSettings();
		m_bBiServiceXmlChanged = m_wlpBiServices.needUpdateBIServiceXML();
	}
	
	/**
	 *  check if server settings are upgradable
	 *  
	 */	
	public boolean checkServerSettings() throws DataManagerException {
		// Dispatcher installs take precedence over standalone ones. If neither is installed, no
		// server.xml change is reported.
		if(m_wlp.isDispInstalled())
		{
			return checkServerSettingsFull();
		}
		else if(m_wlp.isStandAloneInstalled())
		{
			return checkServerSettingsStandalone();
		}
		return false;
	}
	
	/**
	 * Returns at the first reason found, in this order: endpoints, executor, mutual-auth endpoint,
	 * ssl feature, mutual-auth ciphers, CAM ssl, keystores, SSL protocol flag, inherited upgrade
	 * check. Loading the document here also fills the cache used by a later save.
	 */
	protected boolean checkServerSettingsFull() throws DataManagerException {
		
		// read the existing config data
		if (m_wlpDoc == null)
			m_wlpDoc = getAppSvrConfigDoc();
		
		Element serverElem = m_wlpDoc.getRootElement();
		if (null == serverElem) {
			Object[] args = {"<server>"};
			throw new DataManagerException(CnfgResource.getMessage("Message.loadWLP.failed.missingnode", args));
		}
		
		//first check the http endpoint setting
		if(checkHttpEndpointSettings(serverElem)){
			return true;
		}
		
		// check the executor 
		if(checkExecutorThreadSettings(serverElem)) {
			return true;
		}
		
		if (checkMutualAuthSSLHttpEndpoint(serverElem)) {
			return true;
		}
		
		// check ssl entries
		// find ssl feature. If not present, needs upgrade  
		Node featureElem = serverElem.selectSingleNode("//featureManager/feature[text()='ssl-1.0']");
		if (featureElem == null) {
			return true;
		}
		
		// check on MA SSL setup; if missing, needs upgrade, otherwise compare only cipher suites
		Element sslMA = (Element)serverElem.selectSingleNode("//ssl[@id='MutualAuthSSL']");
		if (sslMA == null || checkCipherSuitesSetting(sslMA))
			return true;
		
		//find ssl cam
		Element sslElem = (Element)serverElem.selectSingleNode("//ssl[@id='CAM']");
		// The CAM ssl element is optional here; it is checked only when present.
		if(sslElem != null)
		{
			if(checkMutualAuthenticationSetting(sslElem))
			{
				return true;
			}
			if(checkCipherSuitesSetting(sslElem))
			{
				return true;
			}
		}
		
		// check on keyStore setup
		// get the keyStore elements
		List<?> keystoreElems = serverElem.selectNodes("keyStore");
		if (keystoreElems != null) 
		{
			// An empty keyStore list passes checkKeystoreSettings as unchanged, so the decision
			// then falls to the SSL protocol flag and the inherited checks.
			boolean bMustRetrustCA = checkKeystoreSettings(keystoreElems);
			if (bMustRetrustCA) 
			{
				return true;
			}
			
			// check if SSL protocol changed
			if(m_wlp.isSSLProtocoChanged())
			{
				return true;
			}
			
			if(needUpgradeCognosserverSetting(serverElem)) {
				return true;
			}
		}
		else
		{
			return true;
		}
		
		
		return false;
	}

	// return true if something needs changing in the (existing) http endpoints. false if no update is needed for server http endpoints.
	private boolean checkHttpEndpointSettings(Element serverElem) throws DataManagerException {
		
		// if MA SSL port changed, return true
		if (MASSLPortChanged(serverElem))
			return true;
		
		// Ports come from the inherited getBasePortNumber and are compared as ints here, while the
		// save compares port strings.
		int internalPortNumber = getBasePortNumber("internalDispatcher", m_wlp.getRootFolder());
		int externalPortNumber = getBasePortNumber("externalDispatcher", m_wlp.getRootFolder());
		//get URIs from model
		Parameter internalURIParam = m_wlp.getRootFolder().findParm("internalDispatcher");
		Parameter externalURIParam = m_wlp.getRootFolder().findParm("externalDispatcher");
		
		String sExternalURI = null;
		String sInternalURI = null;
		// The same presence, enabled and visible rules as the save path apply, so a model the save
		// would reject also fails here.
		if (null != externalURIParam && !externalURIParam.getDisabled() && externalURIParam.getVisibility() )
		{
			sExternalURI = (String)externalURIParam.getValue();
		}
		else
		{
			String sMsg = "Unexpected error. The external dispatcher URI was not found in the data model";
			CnfgLog.error(sMsg);
			throw new DataManagerException(sMsg);
		}
		if (null != internalURIParam && !internalURIParam.getDisabled() && internalURIParam.getVisibility() )
		{
			sInternalURI = (String)internalURIParam.getValue();
		}
		else
		{
			String sMsg = "Unexpected error. The internal dispatcher URI was not found in the data model";
			CnfgLog.error(sMsg);
			throw new DataManagerException(sMsg);
		}
		
		boolean bInternalCurSSL = sInternalURI.startsWith("https://");
		boolean bExternalCurSSL = sExternalURI.startsWith("https://");
		boolean bMatchingURIs = false;
		// A single shared endpoint is expected when both URIs use the same scheme and port.
		if(bInternalCurSSL == bExternalCurSSL)
		{
			if(internalPortNumber==externalPortNumber)
				bMatchingURIs = true ;
		}
		
		boolean bInternalEndpointExists;
		boolean bExternalEndpointExists;
		
		Element internalHttpEndpointElem = null;
		Element externalHttpEndpointElem = null;
		List<?> httpEndpointElems = serverElem.selectNodes("httpEndpoint");
		
		int size = httpEndpointElems.size();
		if(size > 0)
		{
			// getInternalHttpEndPoint prefers id "defaultHttpEndpoint" and falls back to
			// "internal".
			internalHttpEndpointElem = getInternalHttpEndPoint(serverElem);
			externalHttpEndpointElem = getExternalHttpEndPoint(serverElem);
			bInternalEndpointExists = (internalHttpEndpointElem != null);
			bExternalEndpointExists = (externalHttpEndpointElem != null);
			
			// With one endpoint expected, having both means the save must drop the external one.
			// With two expected, having only one means the save must add the other. If neither
			// exists, the decision falls to the port comparisons below.
			if(bMatchingURIs)
			{
				if((bInternalEndpointExists && bExternalEndpointExists))
				{
					return true;
				}
			}
			else
			{
				// in case not matching and one HTTP endpoint doesn't exist
				if(onlyOneExists(bInternalEndpointExists, bExternalEndpointExists))
					return true;
			}
			// check if detail elements need to be added to endpoints.
			for(int i=0; i<size; i++)
			{
				List<?> httpOptionsElems = ((Node)httpEndpointElems.get(i)).selectNodes("httpOptions");
				if(httpOptionsElems.isEmpty()) {
					return true;
				}
			}
			if(uriMatchesEndpoint(internalHttpEndpointElem, sInternalURI))
			{
				if(externalHttpEndpointElem != null)
				{
					if( !uriMatchesEndpoint(externalHttpEndpointElem, sExternalURI))
					{
						return true;
					}
				}
				else
				{
					return false;
				}
			}
			else if(uriMatchesEndpoint(internalHttpEndpointElem, sExternalURI))
			{
				if(externalHttpEndpointElem != null)
				{
					if (!uriMatchesEndpoint(externalHttpEndpointElem, sExternalURI))
					{
						return true;
					}
					return false;
				}
				else
				{
					return true;
				}
			}
			else if (externalHttpEndpointElem != null) 
			{
				if (uriMatchesEndpoint(externalHttpEndpointElem, sInternalURI))
				{
					if (!uriMatchesEndpoint(internalHttpEndpointElem, sExternalURI))
					{
						return true;
					}
				}
				else 
				{
					return true;
				}
			}
			else 
			{
				// No endpoint matches any URI in an accepted pairing, so an update is needed.
				return true;
			}
		}	
		else 
		{
			// Unlike the other checks, a server.xml with no httpEndpoint elements is treated as an
			// error, not as a pending change.
			Object[] args = {"<httpEndpoint>"};
			throw new DataManagerException(CnfgResource.getMessage("Message.loadWLP.failed.missingnode", args));
		}
		
		return false;
	}
	
	private boolean uriMatchesEndpoint(Element elem, String sURI) {
		if(sURI == null || elem == null)
		{
			return false;
		}
		String sCurrentPort = getPortFromURI(sURI);
		Attribute httpPort = elem.attribute("httpPort");
		Attribute httpsPort = elem.attribute("httpsPort");
		boolean bCurSSL = sURI.startsWith("https://");
		if(bCurSSL){
			if(httpsPort == null){
				return false;
			}
			String sSavedPort = httpsPort.getValue();
			if(sSavedPort != null && !sSavedPort.equals(sCurrentPort))
			{
				return false;
			}			
		}
		else
		{
			if(httpPort == null){
				return false;
			}
			String sSavedPort = httpPort.getValue();
			if(sSavedPort != null && !sSavedPort.equals(sCurrentPort))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * The same rule as uriMatchesEndpoint, with the scheme and port taken from the standalone
	 * parameters. The port is compared as decimal text, so 9300 must equal "9300" exactly.
	 */
	private boolean uriMatchesEndpointStandalone(Element elem, boolean bSSL, int iPort) {
		if(elem == null)
		{
			return false;
		}
		
		Attribute httpPort = elem.attribute("httpPort");
		Attribute httpsPort = elem.attribute("httpsPort");
		if(bSSL){
			if(httpsPort == null){
				return false;
			}
			String sSavedPort = httpsPort.getValue();
			if(sSavedPort != null && !sSavedPort.equals("" + iPort))
			{
				return false;
			}
		}
		else
		{
			if(httpPort == null){
				return false;
			}
			String sSavedPort = httpPort.getValue();
			if(sSavedPort != null && !sSavedPort.equals("" + iPort))
			{
				return false;
			}			
		}
		return true;
	}
	
	/**
	 * Reports an update when the mutual-auth endpoint is missing, has no httpOptions, or its first
	 * httpOptions lacks a non-empty keepAliveEnabled. The attribute's value itself is not
	 * compared, so "true" also counts as up to date.
	 */
	public boolean checkMutualAuthSSLHttpEndpoint (Element serverElem) {
		// find existing httpEndPoint tag for MA ssl
		Element httpEndpointMA = (Element)serverElem.selectSingleNode("//httpEndpoint[@id='MutualAuthSSLHttpEndpoint']");
		if ( httpEndpointMA == null)
			return true;
		else {
			List<?> httpOptionsElems = httpEndpointMA.selectNodes("httpOptions");
			if ( httpOptionsElems.size() > 0 ) {
				Element httpOptionElem = (Element)httpOptionsElems.get(0);
				String attrKeepAliveEnabled = httpOptionElem.attributeValue("keepAliveEnabled");
				if ( attrKeepAliveEnabled != null && !attrKeepAliveEnabled.isEmpty() )
					return false;
				else
					return true;
			}
			else
				return true;
		}
	}
	
	// check if cipher suites are different. If changed, upgrade is needed
	protected boolean checkCipherSuitesSetting(Element sslElem)
	{
		Attribute attr = sslElem.attribute("enabledCiphers");
		if(attr != null)
		{
			String [] suites = null;
			String enabledCiphers = "";
			if (Configuration.getInstance() != null)
			{
				suites = Configuration.getInstance().getJSSECipherSuitesList();
				if(suites != null)
				{
					for(String suite : suites)
					{
						enabledCiphers += suite + " ";
					}
					 return  (attr.getValue().compareTo(enabledCiphers.trim()) != 0);
				}
			}
		}
		return false;
	}
	
	/**
	 * Reports a change only when the model sets at least one thread count. Values are compared as
	 * ints, so "050" equals "50". Integer.parseInt throws NumberFormatException for text that is
	 * not a decimal integer.
	 */
	private boolean checkExecutorThreadSettings(Element serverElem) throws DataManagerException {
		
		boolean bChanged = false;
		Parameter wlpPropertiesParam = m_wlp.getRootFolder().findParm("wlpProperties");
		String coreThreadsInConfig = null, maxThreadsInConfig = null;
		coreThreadsInConfig = getWLPAdvancedPropertyValue("coreThreads", wlpPropertiesParam);
		maxThreadsInConfig = getWLPAdvancedPropertyValue("maxThreads", wlpPropertiesParam);
		
		if(coreThreadsInConfig == null && maxThreadsInConfig == null) {
			return bChanged;
		}
		
		// get server.xml's original values
		Element executorElem = (Element)serverElem.selectSingleNode("executor");
		String coreThreadsInServerxml = null;
		String maxThreadsInServerxml = null;
		
		if(executorElem != null) {
			Attribute attr_core = executorElem.attribute("coreThreads");
			if(attr_core != null) {
				coreThreadsInServerxml = attr_core.getValue();
			}
			Attribute attr_max = executorElem.attribute("maxThreads");
			if(attr_max != null) {
				maxThreadsInServerxml = attr_max.getValue();
			}
		}
		
		// With model values present, an executor lacking both thread attributes is treated as an
		// error rather than as a change.
		if(coreThreadsInServerxml == null && maxThreadsInServerxml == null) {
			String sMsg = "Unexpected error. The 'executor' element or thread attributes don't exist in server.xml. ";
			CnfgLog.error(sMsg);
			throw new DataManagerException(sMsg);
		}
		
		//If either core or max is changed, return true
		if(coreThreadsInConfig != null && coreThreadsInServerxml != null) {
			int coreConfig = Integer.parseInt(coreThreadsInConfig);
			int coreServerxml = Integer.parseInt(coreThreadsInServerxml);
			bChanged = (coreConfig == coreServerxml) ? false:true;
		} else if(coreThreadsInConfig == null && coreThreadsInServerxml == null) {
			bChanged = false;
		} else {
			bChanged = true;
		}
		if (bChanged) {
			return bChanged;
		}
		
		if(maxThreadsInConfig != null && maxThreadsInServerxml != null) {
			int maxConfig = Integer.parseInt(maxThreadsInConfig);
			int maxServerxml = Integer.parseInt(maxThreadsInServerxml);
			bChanged = (maxConfig == maxServerxml) ? false:true;
		} else if(maxThreadsInConfig == null && maxThreadsInServerxml == null) {
			bChanged = false;
		} else {
			bChanged = true;
		}
		
		return bChanged;
	}
		
/**
 * Looks up the endpoint through getInternalHttpEndPoint, so a leftover "internal" endpoint is
 * checked when "defaultHttpEndpoint" is absent. Extra endpoints alone are not reported.
 */
private boolean checkHttpEndpointSettingsStandalone(Element serverElem, boolean bEnableSSL, int iPort) throws DataManagerException {
		
		Element defaultHttpEndpointElem = null;
		
		List<?> httpEndpointElems = serverElem.selectNodes("httpEndpoint");
		
		int size = httpEndpointElems.size();
		if(size > 0)
		{
			// check if detail elements need to be added to endpoints.
			for(int i=0; i<size; i++)
			{
				List<?> httpOptionsElems = ((Node)httpEndpointElems.get(i)).selectNodes("httpOptions");
				if(httpOptionsElems.isEmpty()) {
					return true;
				}
			}
			defaultHttpEndpointElem = getInternalHttpEndPoint(serverElem);
			// The endpoint's port attribute must match the model port for the current SSL setting.
			if(!uriMatchesEndpointStandalone(defaultHttpEndpointElem, bEnableSSL, iPort)) {
				return true;
			}
		}	
		else 
		{
			Object[] args = {"<httpEndpoint>"};
			throw new DataManagerException(CnfgResource.getMessage("Message.loadWLP.failed.missingnode", args));
		}
		
		return false;
	}	

	private boolean MASSLPortChanged(Element serverElem){
		Node sslElem_MA = serverElem.selectSingleNode("//httpEndpoint[@id='MutualAuthSSLHttpEndpoint']");
		
		// A missing mutual-auth endpoint counts as a changed port. A missing root folder or
		// missing sync-port parameter counts as unchanged.
		if (sslElem_MA == null)
			return true;
		
		if (m_wlp.getRootFolder() != null)
		{
			Parameter syncPortParm = m_wlp.getRootFolder().findParm("configGroupMemberSyncPort");
			if ( syncPortParm == null)
				return false;
			
			String portInConfig = syncPortParm.getValue().toString();
			String portInServer = ((Element) sslElem_MA).attributeValue("httpsPort");
			// The model value is compared as text with httpsPort. For example, model 9345 against
			// httpsPort="9346" returns true.
			if ( portInServer == null || portInServer.isEmpty() || !portInServer.equals(portInConfig) )
				return true;
		}
		return false;
	}
	
	
	/**
	 * True exactly when one flag is set and the other is not.
	 */
	private boolean onlyOneExists(boolean internal, boolean external)
	{
		boolean ret = true;
		if(internal && external) {
			ret =  false;
		} else  if (!internal && !external) {
			ret =  false;
		}
		return ret;
	}
	
	private Element getExternalHttpEndPoint(Element serverElem) {
		Element elem = null;
		// The "//" path searches the whole document, not only direct children of serverElem.
		Node endPoint = serverElem.selectSingleNode("//httpEndpoint[@id='external']");
		if(endPoint != null)
		{
			elem = (Element)endPoint;
		}
		return elem;
	}
	
	private Element getInternalHttpEndPoint(Element serverElem) {
		Element elem = null;
		// "defaultHttpEndpoint" wins over "internal". The result is null when neither exists.
		Node endPoint = serverElem.selectSingleNode("//httpEndpoint[@id='defaultHttpEndpoint']");
		if(endPoint != null)
		{
			elem = (Element)endPoint;
		}
		else{
			endPoint = serverElem.selectSingleNode("//httpEndpoint[@id='internal']");
			elem = (Element)endPoint;
		}
		return elem;
	}
	
	/**
	 * A pending keystore password change forces an update before any element is looked at. Then
	 * each keyStore location must equal the certificate location plus a fixed file name, as shaped
	 * by the inherited generateLocation. CAMEncKeyStore uses CAMKeystore.jks and must also be
	 * polled; every other keyStore id uses CAMKeystore.
	 */
	private boolean checkKeystoreSettings(List<?> keystoreElems) {
		// compare certificateLocation format. If only one format changed, all must be fixed
		String keyFile;	
		
		// check if keystore password has been changed
		if (isKeystorePasswordChanged()) {
			return true;
		}
		
		for (int idx = 0; idx < keystoreElems.size(); idx++)
		{
			Element keystore = (Element)keystoreElems.get(idx);
			
			if (keystore.attribute("id").getValue().equals("CAMEncKeyStore"))
			{
				if (!isKeystorePolled(keystore))  
				{
					return true;
				}
				keyFile = (String)m_wlp.getRootFolder().findParm("certificateLocation").getValue() + "/CAMKeystore.jks";
				keyFile = generateLocation(keyFile);
			}
			else 
			{
				keyFile = (String)m_wlp.getRootFolder().findParm("certificateLocation").getValue() + "/CAMKeystore";
				keyFile = generateLocation(keyFile);
			}
			if (!keyFile.equals(keystore.attribute("location").getValue()))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isKeystorePolled(Element keystoreElem)
	{
		// Both values must match exactly, so pollingRate "1m" is not accepted even if it means the
		// same interval.
		if("polled".equals(keystoreElem.attributeValue("updateTrigger")) &&
				"60s".equals(keystoreElem.attributeValue("pollingRate")))
			return true;
		
		return false;
	}
	
	protected InputStream loadBootstrapFileToStream() throws Exception {
		// Returns null, logging only at debug level, when the file is absent. The caller owns and
		// closes the returned stream.
		File propFile = DataManager.getInstance().resolveEffectiveFilePath(m_confBootstrapFileName);
		
		// check file existence and log a message if not already exists
		if(!propFile.exists()){
			Object[] args = {m_confBootstrapFileName};							
			CnfgLog.debug(CnfgResource.getMessage("Message.loadWLP.failed.filenotfound", args));
			return null;
		}
		
		return new FileInputStream(propFile);
	}
	
	// check if bootstrap props values have the correct paths, if not return true.
	protected boolean checkBootstrapProps() throws DataManagerException{
		try
		{
			InputStream is = this.m_bootstrapPropsInputStream;
			
			// A missing bootstrap file counts as needing a change, since the save would create it.
			if (is == null) {
				is = loadBootstrapFileToStream();
				if (is == null)
					return true;
			}
			else
			{
				is.reset();
			}
			
			Properties bootstrapProps = new Properties();
			// it seems the bootstrap.properties itself is UTF8 encoded.
			bootstrapProps.load(new InputStreamReader(is, "UTF8" ));
			is.close();
			
			String installPath = (String)bootstrapProps.getProperty("install.dir");
			String curinstallPath = CCLConfigurationFactory.getInstance().resolveEffectivePath("..");
			// If ".." cannot be resolved, curinstallPath is null, equals fails, and a change is
			// reported.
			if (installPath == null || !installPath.equals(curinstallPath))
				return true;

			if (checkCMEnabledChanged(bootstrapProps))
			{
				return true;
			}
			if (areDLSEntriesMissing(bootstrapProps))
			{
				return true;
			}
		}
		catch (Exception e) {
			CnfgLog.error(e);
			Object[] args = {e.getLocalizedMessage()};
			throw new DataManagerException(CnfgResource.getMessage("Message.loadWLP.failed.ioexception",args));
		}
		
		return false;
	}

	protected boolean checkCMEnabledChanged(Properties bootstrapProps)
	{
		// The expected text is the inverse of the CM enabled state. It is a change when CM is
		// installed and the entry is missing or differs, or when CM is absent and the entry is
		// present.
		String cmIsDisabled = (String)bootstrapProps.getProperty("com.norbevia.cm.service.disabled");
		if (DataManager.getInstance().isCMInstalled()) 
		{
			if (cmIsDisabled == null 
					|| !String.valueOf(!DataManager.getInstance().getCMIsEnabled()).equals(cmIsDisabled))
			{
				return true;
			}	
		} 
		else if (cmIsDisabled != null) 
		{
			return true;
		}
		
		return false;
	}
	
	protected boolean checkJVMOptions() throws DataManagerException{
		try
		{
			InputStream is = this.m_jvmOptionsInputStream;
			
			// A missing JVM options file counts as needing a change.
			if (is == null) {
				File propFile = DataManager.getInstance().resolveEffectiveFilePath(m_confJvmOptionsFileName);
				// check file existence and log a message if not already exists
				if(!propFile.exists()){
					Object[] args = {m_confJvmOptionsFileName};							
					CnfgLog.debug(CnfgResource.getMessage("Message.loadWLP.failed.filenotfound", args));
					return true;
				}
				is = new FileInputStream(propFile);
			}
			else
			{
				is.reset();
			}
			
			Properties jvmOptions = new Properties();
			// jvm.options is read as UTF8.
			jvmOptions.load(new InputStreamReader(is, "UTF8" ));
			is.close();
			
			String jreLibPath = (String)jvmOptions.getProperty("-Djava.library.path");
			String curBinPath = CCLConfigurationFactory.getInstance().resolveEffectivePath(".");
			if (jreLibPath == null || !jreLibPath.equals(curBinPath))
				return true;

			String rmiSvrHost = (String)jvmOptions.getProperty("-Djava.rmi.server.hostname");
			// An empty RMI hostname always counts as a change. The save can still write it empty
			// when the hostName parameter is missing or disabled.
			if (rmiSvrHost == null || rmiSvrHost.isEmpty())
				return true;

		}
		catch (IOException e) {
			CnfgLog.error(e);
			Object[] args = {e.getLocalizedMessage()};
			throw new DataManagerException(CnfgResource.getMessage("Message.loadWLP.failed.ioexception",args));
		}
		
		return false;
	}
	
	/**
	 * Reads the port and SSL parameters in the reverse order from the standalone save, under the
	 * same rules. Returns at the first reason found.
	 */
	protected boolean checkServerSettingsStandalone() throws DataManagerException {
		// read the existing config data
		if(m_wlpDoc == null)
			m_wlpDoc = getAppSvrConfigDoc();
		
		Element serverElem = m_wlpDoc.getRootElement();
		if (null == serverElem) {
			Object[] args = {"<server>"};
			throw new DataManagerException(CnfgResource.getMessage("Message.loadWLP.failed.missingnode", args));
		}
		// get port number
		Parameter portParam = m_wlp.getRootFolder().findParm("webServicePort");
		int iPort = 0;
		if (portParam != null && !portParam.getDisabled() && portParam.getVisibility())
		{
			iPort = ((BigInteger)portParam.getValue()).intValue();
		}
		else
		{
			throwDME("Unexpected error. The webServicePort parameter was not found in the data model");
		}
		// get SSL setting
		Parameter enableSSLParam = m_wlp.getRootFolder().findParm("enableWebServiceSSL");
		Boolean bEnableSSL = null;
		if (enableSSLParam != null && !enableSSLParam.getDisabled() && enableSSLParam.getVisibility())
		{
			bEnableSSL = (Boolean)enableSSLParam.getValue();
		}
		else{
			throwDME("Unexpected error. The enableWebServiceSSL parameter was not found in the data model");
		}
		
		//first check the http endpoint setting
		if(checkHttpEndpointSettingsStandalone(serverElem, bEnableSSL, iPort)){
			return true;
		}
		
		// check the executor thread setting
		if(checkExecutorThreadSettings(serverElem))
		{
			return true;
		}
			
		// The SSL feature, CAM ssl element and keystores are checked only when SSL is enabled or
		// m_wlp.isFlipperInstalled() is true. The mutual-auth endpoint and its ciphers are checked
		// only in the second case.
		if (bEnableSSL || m_wlp.isFlipperInstalled()) {
			//find ssl feature
			Node featureElem = serverElem.selectSingleNode("//featureManager/feature[text()='ssl-1.0']");
			if (featureElem == null) {
				return true;
			}
			Element sslElem = (Element)serverElem.selectSingleNode("//ssl[@id='CAM']");
			if(sslElem != null)
			{
				if(checkMutualAuthenticationSetting(sslElem))
				{
					return true;
				}
				if(checkCipherSuitesSetting(sslElem))
				{
					return true;
				}
			}
			// check on keyStore setup
			// get the keyStore elements
			List<?> keystoreElems = serverElem.selectNodes("keyStore");
			// An empty keyStore list is not null and goes on to checkKeystoreSettings, which then
			// reports a change only for a pending password change.
			if (keystoreElems == null)
				return true;
			boolean bMustRetrustCA = checkKeystoreSettings(keystoreElems);
			if (bMustRetrustCA) {
				return true;
			}
		} 
		
		if ( m_wlp.isFlipperInstalled() ) {
			if (checkMutualAuthSSLHttpEndpoint(serverElem))
				return true;
			Element sslMA = (Element)serverElem.selectSingleNode("//ssl[@id='MutualAuthSSL']");
			if ( sslMA == null || checkCipherSuitesSetting(sslMA))
				return true;
		}
		
		if(m_wlp.isSSLProtocoChanged())
		{
			return true;
		}
		
		if(needUpgradeCognosserverSetting(serverElem)) {
			return true;
		}
		
		return false;
	}
	
	private boolean checkMutualAuthenticationSetting(Element sslElem) 
	{
		//need to update mutual authentication setting if the attribute doesn't exist and the model has it
		//or when the attribute exists and the model doesn't
		Attribute attr = sslElem.attribute("clientAuthentication");
		// Only whether the attribute exists is compared with the model, not its value. So
		// clientAuthentication="false" with the model set to true reports no change.
		boolean currentSetting = (Boolean)m_wlp.getRootFolder().findParm("SSLMutualAuthentication").getValue();
		if(attr == null)
		{
			if(currentSetting)
				return true;
		}
		else  if(!currentSetting)
		{
			return true;
		} 		
		return false;
	}
	
	/**
	 * check if server.xml needs update for norbevia server
	 */
	protected boolean checkNorbeviaServerUpgrade() {
		try
		{
			// Loads and caches the document if needed, then leaves the version test to the
			// inherited needUpgradeServerXml. Any failure is logged and treated as needing an
			// upgrade.
			if(m_wlpDoc == null) {
				m_wlpDoc = getAppSvrConfigDoc();
			}
			
			return needUpgradeServerXml(m_wlpDoc, "11.1.2.0", "Norbevia Analytics ver_");
		}
		catch (Exception e) {
			CnfgLog.error(e);
			return true;
		}
	}
	
	/**
	 * check if bootstrap.properties needs update
	 */
	protected boolean checkBootstrapPropsUpgrade() {
		try
		{
			// A narrower test than checkBootstrapProps: install.dir is not compared, and for CM
			// only the presence of the service-disabled entry matters, not its value. Any failure,
			// including a missing file, returns true.
			InputStream is = this.m_bootstrapPropsInputStream;
			if (is == null) {
				is = loadBootstrapFileToStream();
				if (is == null)
					return true;
			}
			else
			{
				is.reset();
			}
			
			Properties bootstrapProps = new Properties();
			// it seems the bootstrap.properties itself is UTF8 encoded.
			bootstrapProps.load(new InputStreamReader(is, "UTF8" ));
			is.close();

			// if cm installed but the disable entry removed, return true.
			if (DataManager.getInstance().isCMInstalled() 
					&& bootstrapProps.getProperty("com.norbevia.cm.service.disabled") == null)
			{
				return true;
			}	
			
			if (areDLSEntriesMissing(bootstrapProps))
			{
				return true;
			}
		}
		catch (Exception e) {
			CnfgLog.error(e);
			return true;
		}
		return false;
		
	}

	protected boolean areDLSEntriesMissing(Properties bootstrapProps)
	{
		// check if any of the two MAIL_MIME entries is missing, return true if yes
		if (bootstrapProps.getProperty("mail.mime.encodefilename") == null 
				|| bootstrapProps.getProperty("mail.mime.encodeparameters") == null)
		{
			CnfgLog.info("areDLSEntriesMissing() - one or two MAIL_MIME entries are missing in bootstrap.properties, returen true.");
			return true;
		}
		
		return false;
	}
	
	public boolean bootstrapPropsChanged(){return m_bBootstrapPropsChanged;}
	public boolean jvmOptionsChanged(){return m_bJVMOptionsChanged;}
	public boolean serverSettingsChanged(){return m_bServerSettingsChanged;}
	
	public boolean isKeystorePasswordChanged() {
		return m_bKeystorePasswordChanged;
	}

	public void setKeystorePasswordChanged(boolean isChanged) {
		this.m_bKeystorePasswordChanged = isChanged;
	}

/**
 * Backs up the changed wlp configuration files.
 */
	public void backWLPConfigurationFiles(String timeStamp) throws DataManagerException {
		// The flags are read here, so this must run after checkCognosserverSettings and before
		// saveSettings, which clears them.
		if (bootstrapPropsChanged()){
			DataManager.getInstance().backupFile(timeStamp, this.m_confBootstrapFileName,".properties");
		}
		if (jvmOptionsChanged()){
			DataManager.getInstance().backupFile(timeStamp, this.m_confJvmOptionsFileName,".options");
		}
		if (serverSettingsChanged()){
			DataManager.getInstance().backupFile(timeStamp, this.m_confServerXmlFileName);
		}
	}
	
	/**
	 * In a standalone installation, populate the parameter 'webServicePingPath' from the property 'ping.path'
	 * in ../configuration/ca_standalone_bootstrap.properties if the parameter has no value yet.
	 */
	protected void populateFromSAProperties()
	{
		// Does nothing outside standalone installs. Every problem is only logged, never thrown.
		if (!m_wlp.isStandAloneInstalled())
			return;
		
		Properties saBoostrapProperties = new Properties();
		DataManager dm = DataManager.getInstance();
		try
		{
			File propFile = dm.resolveEffectiveFilePath("../configuration/ca_standalone_bootstrap.properties");
			if(propFile.exists())
			{				
				FileInputStream is = new FileInputStream(propFile);
				saBoostrapProperties.load(new InputStreamReader(is, "UTF8" ));
				is.close();
				
				String pingpath = (String)saBoostrapProperties.getProperty("ping.path");
				// A missing or empty ping.path stops processing before the model is touched.
				if (pingpath == null || pingpath.isEmpty())
				{
					CnfgLog.error("The property 'ping.path' doesn't exist in file '../configuration/ca_standalone_bootstrap.properties'.");
					return;
				}
				
				Parameter saPingParam = dm.findParam("webServicePingPath");
				if ( saPingParam != null ) 
				{
					String curPingPath = (String)saPingParam.getValue();
					// Only an empty model value is filled in; a value already set is kept.
					if (curPingPath == null || curPingPath.isEmpty())
					{
						saPingParam.setValue(pingpath);
					}
				}					
			}
			else
			{
				CnfgLog.error("The file '../configuration/ca_standalone_bootstrap.properties' doesn't exist.");
			}

		}catch (Exception e) {
			CnfgLog.error("Exception when try to load '../configuration/ca_standalone_bootstrap.properties' file." + e.toString());
		}
	}
}

/*
 * Keeps the dataset service's Liberty server.xml and bootstrap.properties in step with the
 * configuration data model. The check methods load server.xml once into a cached dom4j Document
 * and set two change flags. saveSettings then writes only the files whose flags are set and clears
 * those flags. populateFromWLPProperties runs the other way, copying http.port from
 * bootstrap.properties into the datasetServicePort parameter. Streams held in fields can replace
 * the real files, and the file paths can be changed before a save.
 */
package com.norbevia.crconfig.data.wlpconfig;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.DataManagerException;
import com.norbevia.crconfig.data.Parameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Properties;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class WLPConfigDatasetserviceSettings extends WLPConfigUpgrade {
	/**
	 * Supplies the root folder of parameters and tells whether the dispatcher is installed; most
	 * methods do nothing useful without an installed dispatcher.
	 */
	private WLPConfiguration m_wlp = null;
	public static final String WLP_CONF_FILENAME_DATASETSERVICE_SERVER = "../wlp/usr/servers/dataset-service/server.xml";
	private static final String WLP_CONF_FILENAME_DATASETSERCICE_BOOTSTRAP = "../wlp/usr/servers/dataset-service/bootstrap.properties";
	/**
	 * Loaded on first use by whichever check or save method runs first; later calls reuse and
	 * change this same in-memory document, so a save writes every earlier change.
	 */
	private Document m_datasetServiceWLPDoc = null;
	private InputStream m_serverDatasetServiceConfigInputStream = null;
	/**
	 * When null, bootstrap.properties is opened from m_confBootstrapFileName instead.
	 */
	private InputStream m_datasetServiceBootstrapPropsInputStream = null;
	private OutputStream m_datasetServiceBootstrapPropsOutputStream = null;
	/**
	 * When null, saveDatasetServiceSettings opens the resolved m_confServerXmlFileName for
	 * writing.
	 */
	protected OutputStream m_datasetServiceConfigOutputStream = null;
	/**
	 * Set when the bootstrap port must be written; cleared by saveSettings only after a successful
	 * write.
	 */
	protected boolean m_bDatasetHttpPortChanged = false;
	protected boolean m_bDatasetServerSettingChanged = false;
	protected String m_confServerXmlFileName = WLP_CONF_FILENAME_DATASETSERVICE_SERVER;
	protected String m_confBootstrapFileName = WLP_CONF_FILENAME_DATASETSERCICE_BOOTSTRAP;

	public WLPConfigDatasetserviceSettings(WLPConfiguration wlpInst) {
		m_wlp = wlpInst;
	}

	public void setServerXmlFileName(String filename) {
		m_confServerXmlFileName = filename;
	}
	
	public void setBootstrapFileName(String filename) {
		m_confBootstrapFileName = filename;
	}
	
	/**
	 * "-jvmoptions" and any unknown option still log success and return true. server.xml write
	 * errors are only logged inside the save method, so false comes back only for a
	 * DataManagerException, such as a missing dispatcher URI or a bootstrap IO failure. The new
	 * file name stays set for later saves.
	 */
	public boolean saveWLPConfFiles(String cmdOpt, String fileName) {
		try {
			if (cmdOpt.equals("-serverxml")) {
				setServerXmlFileName(fileName);
				saveDatasetServiceSettings();
			} else if (cmdOpt.equals("-bootstrap")) {
				setBootstrapFileName(fileName);
				saveDatasetServiceBootstrapProperties();
			} else if (cmdOpt.equals("-jvmoptions")) {
			}
			CnfgLog.info("WLPConfigDatasetserviceSettings::saveWLPConfFiles(" + cmdOpt + "," + fileName +") - succeed.");
			return true;
		} catch (DataManagerException e) {
			CnfgLog.error("WLPConfigDatasetserviceSettings::saveWLPConfFiles(" + cmdOpt + "," + fileName +") - failed with exception : " + e.getMessage());
			return false;
		}
	}
	
	public Document getDatasetServiceSvrConfigDoc() throws DataManagerException {
		return getConfigXMLDoc(m_serverDatasetServiceConfigInputStream, m_confServerXmlFileName);
	}

	/**
	 * A server.xml failure of any kind is logged and its flag is still cleared. A bootstrap
	 * failure propagates before its flag is reset, so the port stays marked as changed.
	 */
	public void saveSettings() throws DataManagerException {
		if (m_bDatasetServerSettingChanged) {
			try {
				saveDatasetServiceSettings();
			} catch (Exception e) {
				CnfgLog.info(e);
			}
			m_bDatasetServerSettingChanged = false;
		}
		if (m_bDatasetHttpPortChanged) {
			saveDatasetServiceBootstrapProperties();
			m_bDatasetHttpPortChanged = false;
		}
	}

	/**
	 * Writes server.xml only when the dispatcher is installed and its URI has a value. Installed
	 * but with the parameter missing, disabled or hidden is an error. Not installed leaves the
	 * file untouched.
	 */
	protected void saveDatasetServiceSettings() throws DataManagerException {
		Parameter internalURI = m_wlp.getRootFolder().findParm("internalDispatcher");
		String sInternalURI = null;
		if (m_wlp.isDispInstalled()) {
			if (null == internalURI || internalURI.getDisabled() || internalURI.getVisibility() == false) {
				String sMsg = "Unexpected error. The internal dispatcher URI was not found in the data model";
				CnfgLog.error(sMsg);
				throw new DataManagerException(sMsg);
			}

			sInternalURI = (String) internalURI.getValue();
		}

		if(sInternalURI == null)
			return;

		try {
			// A load failure is logged and the save is skipped rather than thrown.
			if (m_datasetServiceWLPDoc == null) {
				try {
					m_datasetServiceWLPDoc = getDatasetServiceSvrConfigDoc();
				} catch (Exception e) {
					CnfgLog.error(e);
					return;
				}
			}
			
			//Root <server> element
	        Element serverElem = m_datasetServiceWLPDoc.getRootElement();
			if (null == serverElem) {
				Object args[] = { "<server>" };
				throw new DataManagerException(CnfgResource.getMessage("Message.loadWLP.failed.missingnode", args));
			}
			
			// Upgrade runs before the endpoint rewrite, so the endpoint and SSL changes apply to
			// the upgraded tree.
			upgradeDatasetServerSettings(serverElem);
			
			modifyHTTPEndpointForDatasetService(serverElem, sInternalURI);

			OutputStream os = m_datasetServiceConfigOutputStream;

			if (os == null) // Not testing, hence opening and modifying the actual file
			{
				File wlpFile = DataManager.getInstance().resolveEffectiveFilePath(m_confServerXmlFileName);
				os = new FileOutputStream(wlpFile);
			}

			// Serialises the whole cached document as pretty-printed UTF-8, replacing the file's
			// previous layout.
			OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");

			OutputFormat prettyPrintFormat = OutputFormat.createPrettyPrint();
			XMLWriter writer = new XMLWriter(osw, prettyPrintFormat);
			writer.write(m_datasetServiceWLPDoc);
			writer.close();
			osw.close();
		} catch (IOException e) {
			CnfgLog.error(e);
		}
	}
	
	/**
	 * Rebuilds the endpoint from a neutral HTTP form. For an HTTPS URI, httpPort="-1"
	 * httpsPort="${http.port}" first becomes httpPort="${http.port}" and is then switched back to
	 * the HTTPS form below. This is the exact layout checkDatasetServiceProtocol accepts as
	 * unchanged.
	 */
	private void modifyHTTPEndpointForDatasetService(Element serverElem, String sInternalURI) {
		removeSSLSettings(serverElem);
		
		// Disable the SSL communication
		Element httpEndpointElement = (Element) serverElem.selectSingleNode("httpEndpoint");
		Attribute httpPortAttribute = httpEndpointElement.attribute("httpPort");
		// A -1 httpPort marks the HTTPS layout: the real port value moves back into httpPort and
		// httpsPort is dropped.
		if (("-1").compareTo(httpPortAttribute.getValue()) == 0) {
			// Remove the httpsPort attribute
			Attribute httpsPortAttribute = httpEndpointElement.attribute("httpsPort");
			String httpsPortValue = httpsPortAttribute.getValue();
			httpPortAttribute.setValue(httpsPortValue);
			httpEndpointElement.remove(httpsPortAttribute);
		}

		//Delete comments for port
		List<Node> commentNodeshttp = httpEndpointElement.selectNodes("//comment()");
		for (Node comment : commentNodeshttp) {
			httpEndpointElement.remove(comment);
		}
		
		String comment = "NOTE: The port definition is auto-generated by the Norbevia Configuration.\nModifying it manually in this file will cause product to fail.\nPlease modify the port number using the Norbevia Configuration tool.";
		httpEndpointElement.addComment(comment);
		
		//Delete comments for Class loading
		Element classloadingElement = (Element) serverElem.selectSingleNode("classloading");
		List<Node> commentNodescl = classloadingElement.selectNodes("//comment()");
		for (Node commentcl : commentNodescl) {
			classloadingElement.remove(commentcl);
		}
		
		comment = "This setting will ensure that URL's use the \"jar\" protocol rather than \"wsjar\", which is the default in WLP. Some 3rd party libraries rely on this.";
		classloadingElement.addComment(comment);
		
		// The https prefix puts the port back on httpsPort, disables httpPort with -1, and appends
		// the SSL feature, sslDefault, ssl and keyStore elements to the end of <server>.
		if (sInternalURI.startsWith("https")) {
			String httpPortValue = httpPortAttribute.getValue();
			httpPortAttribute.setValue("-1");
			httpEndpointElement.addAttribute("httpsPort", httpPortValue);
			addSSLFeature(serverElem);
			

			Element elem;
			// Add the <sslDefault> element
			elem = DocumentHelper.createElement("sslDefault");
			// Points at the ssl element created below with the same "CAM" id; both strings must
			// match.
			elem.addAttribute("sslRef", "CAM");
			serverElem.add(elem);

			// Add the <ssl id="CAM"> element, followed by the <keyStore> element
			elem = getSSLElem("CAM");
			serverElem.add(elem);

			elem = getKeyStoreElem(m_wlp.getRootFolder());
			serverElem.add(elem);
		}
	}
	
	/**
	 * Rewrites only http.port and keeps the other keys, though comments in the file are not kept.
	 * An empty or missing datasetServicePort skips the write without an error.
	 */
	protected void saveDatasetServiceBootstrapProperties() throws DataManagerException{ 
		DataManager dm = DataManager.getInstance();

		try {
			InputStream is = m_datasetServiceBootstrapPropsInputStream;
			OutputStream os = m_datasetServiceBootstrapPropsOutputStream;

			String sHttpPort = "";
			Parameter dsPortParam = dm.findParam("datasetServicePort");

			if (dsPortParam != null) {
				Object httpport = dsPortParam.getValue();
				if (httpport != null) {
					sHttpPort = httpport.toString();
				}

			}
			//If the dataset port is not set, we should not update the file.
			if (!sHttpPort.isEmpty()) {
				File propFile = DataManager.getInstance().resolveEffectiveFilePath(m_confBootstrapFileName);
				if (is == null) {
					// A missing file is only logged; the FileInputStream below then throws
					// FileNotFoundException, which is wrapped in a DataManagerException.
					if (!propFile.exists()) {
						CnfgLog.error("The file '" + m_confBootstrapFileName + "' doesn't exist.");
					}
	
					// No input stream supplied, so read the actual file
					is = new FileInputStream(propFile);
				}
	
				Properties dsBoostrapProperties = new Properties();
				dsBoostrapProperties.load(new InputStreamReader(is, "UTF8"));
				is.close();
	
				//Dataset service http port
				dsBoostrapProperties.setProperty("http.port", sHttpPort);
	
				if (os == null) {
					os = new FileOutputStream(propFile);
				}
	
				// Properties.store with a null comment still writes a timestamp comment line, and
				// it flushes the writer, so closing os afterwards loses no data.
				dsBoostrapProperties.store(new OutputStreamWriter(os, "UTF8"), null);
				os.close();
			} else {
				CnfgLog.error("The dataset service http port is not set , the file 'datasetServicePort' is not updated.");
			}
		} catch (IOException e) {
			CnfgLog.error(e);
			Object args[] = { e.getLocalizedMessage() };
			throw new DataManagerException(CnfgResource.getMessage("Message.loadWLP.failed.bootstrap.ioexception", args));
		}
	}

	protected boolean settingsChanged() {
		return m_bDatasetHttpPortChanged || m_bDatasetServerSettingChanged;
	}
	
	protected void setDatasetHttpPortChanged(boolean portChanged){
		m_bDatasetHttpPortChanged = portChanged;
	}
	
	protected void setDatasetServerSettingChanged(boolean settingChanged){
		m_bDatasetServerSettingChanged = settingChanged;
	}

	/**
	 * Overwrites the flag, so a check that finds nothing clears a change recorded earlier.
	 */
	protected void checkDatasetserviceSettings() throws DataManagerException {
		m_bDatasetServerSettingChanged = checkServerSettings();
	}
	
	/**
	 * Protocol mismatch is tested before upgrade need. A document that cannot be loaded counts as
	 * unchanged, while a missing root element throws.
	 */
	protected boolean checkServerSettings() throws DataManagerException {

		if (m_datasetServiceWLPDoc == null) {
			try {
				m_datasetServiceWLPDoc = getDatasetServiceSvrConfigDoc();
			} catch (Exception e) {
				CnfgLog.error(e);
				return false;
			}
		}

		//Root <server> element
        Element serverElem = m_datasetServiceWLPDoc.getRootElement();
		if (null == serverElem) {
			Object args[] = { "<server>" };
			throw new DataManagerException(CnfgResource.getMessage("Message.loadWLP.failed.missingnode", args));
		}

		// First check whether the protocol was changed
		if (checkDatasetServiceProtocol() == true) {
			return true;
		}

		//check syptoms of upgrading the configuration
		if(needUpgradeDatasetServiceSetting(serverElem) == true)
			return true;
		
		return false;
	}
	
	/**
	 * For an http: URI, unchanged means only httpPort="${http.port}". For https:, it means
	 * httpPort="-1" and httpsPort="${http.port}". Any other attribute layout returns true. A URI
	 * of any other scheme, or a missing, disabled or hidden parameter, returns false. Example: an
	 * https URI with only httpPort present gives true.
	 */
	private boolean checkDatasetServiceProtocol() {

		try {
			Parameter internalURI = m_wlp.getRootFolder().findParm("internalDispatcher");
			String sInternalURI = null;
			if (m_wlp.isDispInstalled() && null != internalURI && !internalURI.getDisabled() && internalURI.getVisibility() == true) {
				sInternalURI = (String) internalURI.getValue();
			}
			
			if (m_datasetServiceWLPDoc == null) {
				try {
					m_datasetServiceWLPDoc = getDatasetServiceSvrConfigDoc();
				} catch (Exception e) {
					CnfgLog.error(e);
					return false;
				}
			}
			
			Element serverElem = m_datasetServiceWLPDoc.getRootElement();
			if (null == serverElem) {
				Object args[] = { "<server>" };
				throw new DataManagerException(CnfgResource.getMessage("Message.loadWLP.failed.missingnode", args));
			}

			List<?> httpEndpointElems = serverElem.selectNodes("httpEndpoint");
			int size = httpEndpointElems.size();
			Element httpEndpointElement = null;
			// This exception and the missing-root one above are caught by the outer catch, so they
			// end as a logged false rather than reaching the caller.
			if (size != 1) {
				Object args[] = { "<httpEndpoint>" };
				throw new DataManagerException(CnfgResource.getMessage("Message.loadWLP.failed.missingnode", args));
			} else {
				httpEndpointElement = (Element) httpEndpointElems.get(0);
			}
			
			// Get 'httpport' attribute from <httpEndpoint>
			Attribute httpPortAttribute = httpEndpointElement.attribute("httpPort");
			// Get 'httpsport' attribute from <httpEndpoint>
			Attribute httpsPortAttribute = httpEndpointElement.attribute("httpsPort");

			if (null != sInternalURI && sInternalURI.startsWith("http:")) {
				// Protocol is HTTP, see if only the 'httpPort' attribute is available
				if (httpPortAttribute != null && httpsPortAttribute == null) {
					String portValue = httpPortAttribute.getValue();
					if (portValue != null && ("${http.port}").compareTo(portValue) == 0) {
						// if ('httpPort' value is ${http.port} return false, assume the protocol is not changed
						return false;
					} else {
						// if ('httpPort' value is not ${http.port} return true, protocol is changed
						return true;
					}
				} else {
					// if 'httpPort' is missing or 'httpsPort' exists, protocol is changed, return true
					return true;
				}
			} else if (null != sInternalURI && sInternalURI.startsWith("https:")) {
				// Protocol is HTTPS, see if both 'httpPort' and 'httpsPort' attributes are available
				if (httpPortAttribute == null || httpsPortAttribute == null) {
					// If either 'httpPort' or 'httpsPort' is missing, assume the protocol is changed, return true
					return true;
				} else {
					String httpPortValue = httpPortAttribute.getValue();
					String httpsPortValue = httpsPortAttribute.getValue();

					// if 'httpPort' value is -1, 'httpsPort' value is ${http.port}, protocol is not changed, return false
					if (httpPortValue != null && httpsPortValue != null
							&& ("${http.port}").compareTo(httpsPortValue) == 0
							&& ("-1").compareTo(httpPortValue) == 0) {
						return false;
					} else {
						return true;
					}
				}
			}

		} catch (Exception e) {
			CnfgLog.error(e);
			return false;
		}

		return false;
	}
	
	/**
	 * A document that cannot be loaded means no upgrade, but any other exception during the check
	 * forces one by returning true.
	 */
	protected boolean checkDatasetServiceUpgrade() throws DataManagerException {
		try {
			try {
				if (m_datasetServiceWLPDoc == null) {			
					m_datasetServiceWLPDoc = getDatasetServiceSvrConfigDoc();
				}
			} catch (DataManagerException e) {
				CnfgLog.error(e);
				return false;
			}
			return needUpgradeServerXml(m_datasetServiceWLPDoc, "11.1.2.0", "Dataset Service ver_");
		} catch (Exception e) {	
			CnfgLog.error(e);
			return true;
		}
	}
	
	/**
	 * A usable http.port is copied with change events switched off and the port marked unchanged,
	 * since the file already holds it. Otherwise the port is derived from the internal
	 * dispatcher's base port plus one, e.g. 9300 gives "9301". That value is set with events and
	 * marked changed so the next saveSettings writes it. Values such as "0" or empty count as
	 * unset.
	 */
	public void populateFromWLPProperties() {
		Properties dsBoostrapProperties = new Properties();
		DataManager dm = DataManager.getInstance();

		if (m_wlp.isDispInstalled() == false)
			return;

		try {
			File propFile = dm.resolveEffectiveFilePath(m_confBootstrapFileName);
			if (propFile.exists()) {
				FileInputStream is = new FileInputStream(propFile);
				dsBoostrapProperties.load(new InputStreamReader(is, "UTF8"));
				is.close();
				
				String httpport = dsBoostrapProperties.getProperty("http.port");

				Parameter dsPortParam = dm.findParam("datasetServicePort");
				if (dsPortParam != null) {
					if (httpport != null && !httpport.isEmpty() && !httpport.trim().equals("0")) {
						dsPortParam.setFireValueChanged(false);
						dsPortParam.setValue(httpport);
						dsPortParam.setFireValueChanged(true);
						m_bDatasetHttpPortChanged = false;
					} else {
						int internalPortNumber = getBasePortNumber("internalDispatcher", m_wlp.getRootFolder());
						// A base port of zero or less leaves the parameter and flag untouched.
						if (internalPortNumber > 0) {
							httpport = String.valueOf(internalPortNumber + 1);
							m_bDatasetHttpPortChanged = true;
							dsPortParam.setValue(httpport);
						}
					}
				}
			} else {
				CnfgLog.error("The file '" + m_confBootstrapFileName + "' doesn't exist.");
			}
		} catch (Exception e) {
			// Every failure, including a port that cannot be derived, is only logged.
			CnfgLog.error("Exception when try to load '" + m_confBootstrapFileName + "' file." + e.toString());
		}
	}
	
	public boolean datasetServiceBootstrapPropsChanged() {
		return m_bDatasetHttpPortChanged;
	}

	/**
	 * server.xml is backed up according to the WLPConfiguration's own flag, not
	 * m_bDatasetServerSettingChanged, and its backup errors are only logged. Bootstrap backup
	 * errors propagate.
	 */
	public void backWLPConfigurationFiles(String timeStamp) throws DataManagerException {
		if (m_wlp.cognosserverSettingsChanged()) {
			try {
				DataManager.getInstance().backupFile(timeStamp, m_confServerXmlFileName);
			} catch (Exception e) {
				CnfgLog.info(e);
			}
		}

		if (datasetServiceBootstrapPropsChanged()) {
			DataManager.getInstance().backupFile(timeStamp, m_confBootstrapFileName, ".properties");
		}

	}

}

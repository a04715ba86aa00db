package com.norbevia.logcon.ps.bapi;

import com.norbevia.logcon.ps.XmlUtil;
import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * BapiPerfUIQFS implements the load, save, and reset methods for the bapi
 * component that is responsible for Bapi logging.
 *  
 */
public class BapiPerfUIQFS extends LogElementPS {

	/** Default configuration file */
	private static final String DEFAULT_FILE = "/com/norbevia/logcon/ps/bapi/bapiint_config.xml";

	/**
	 * Load reports enabled only when OutputDebugMDX is "true" under both of these providers.
	 */
	private static final String PROVIDER_NAME_1 = "SAPBWODP";
	private static final String PROVIDER_NAME_2 = "SAPBWODP2";
	private static final String OUTPUT_DEBUG_PARAMETER_NAME = "OutputDebugMDX";
	
	/**
	 * Initialize the element to match the values in the bapi
	 * configuration file.
	 * The element is enabled if the "OutputDebugMDX" property is "true" for both SAPBWODP and SAPBWODP2
	 * 
	 * @param oLogElement
	 *            the log element used to store information about the log settings.
	 */
	public void load(LogElement oLogElement) {
		load(oLogElement, false);
	}
	
	/**
	 * Reset the element to match the values in the default 
	 * configuration file.
	 *
	 * @param oLogElement the log element used to store information about the log settings.
	 */
	public void reset(LogElement oLogElement) {
		load(oLogElement, true);
	}

	/**
	 * Initialize the element to match the values in the bapi 
	 * configuration file.
	 *
	 * @param oLogElement the log element used to store information about the log settings.
	 */
	private void load(LogElement oLogElement, boolean bReset) {

		if (oLogElement == null) {
			return;
		}
		// Flag and level are cleared first, so every early return leaves the element disabled with
		// a null level. Level stays null after a full load too.
		oLogElement.setEnabled(false);
		oLogElement.setLevel(null);
		Document oDocument = null;
		InputStream oInputStream = null;
		if (!bReset) {
			try {
				if (oLogElement.getConfigFilename() == null) {
					return;
				}
				oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
			}
			catch (Exception oException) {
				return;
			}
		}
		else {
			// Reset parses the bundled default file from the classpath instead of the element's
			// own file.
			oInputStream = oLogElement.getClass().getResourceAsStream(DEFAULT_FILE);
		}
		oDocument = XmlUtil.getDocument(oInputStream);
		try {
			oInputStream.close();
		}
		catch (Exception oException) {}
		if (oDocument == null) {
			return;
		}

		boolean bProvider1 = false;
		boolean bProvider2 = false;

		int iProviderIndex = 0;
		// Every provider element needs a name attribute, because the result of getNamedItem is
		// used directly. If no provider is named SAPBWODP, the index stays 0 and the first
		// provider is read.
		NodeList oNodeList = oDocument.getElementsByTagName("provider");
		for (int i=0;i<oNodeList.getLength();i++) {
			Node oCheckNode = oNodeList.item(i);
			if (oCheckNode.getAttributes().getNamedItem("name").getNodeValue().equals(PROVIDER_NAME_1)) {
				iProviderIndex = i;
				break;
			}
		}
		Node oProviderNode = oNodeList.item(iProviderIndex);
		if (oProviderNode == null) {
			return;
		}
		NodeList oProviderNodeList = oProviderNode.getChildNodes();

		// If there is no providerDetails child, the index stays 0 and child 0 is used in its
		// place.
		int providerDetailsIndex = 0;
		for (int i=0;i<oProviderNodeList.getLength();i++) {
			if (oProviderNodeList.item(i).getNodeName().equals("providerDetails")) {
				providerDetailsIndex = i;
				break;
			}
		}
		NodeList oProviderDetailsNodeList = oProviderNodeList.item(providerDetailsIndex).getChildNodes();

		// If there is no parameters child, the index stays 0 and child 0 of providerDetails is
		// used.
		int parametersIndex = 0;
		for (int i=0;i<oProviderDetailsNodeList.getLength();i++) {
			if (oProviderDetailsNodeList.item(i).getNodeName().equals("parameters")) {
				parametersIndex = i;
				break;
			}
		}

		Node oParameterNode = oProviderDetailsNodeList.item(parametersIndex);
		NodeList oParameterNodeList = oParameterNode.getChildNodes();
		// Only the first OutputDebugMDX parameter counts, and its value must be exactly "true",
		// case included. If the parameter is absent, this provider counts as false.
		for (int i=0;i<oParameterNodeList.getLength();i++) {
			Node oCheckNode = oParameterNodeList.item(i);
			if (oCheckNode.getNodeName().equals("parameter")) {
				if (oCheckNode.getAttributes().getNamedItem("name").getNodeValue().equals(OUTPUT_DEBUG_PARAMETER_NAME)) {
					bProvider1 = oCheckNode.getAttributes().getNamedItem("value").getNodeValue().equals("true");
					break;
				}
			}
		}

		// Second pass for SAPBWODP2 over the same provider list, with the same index-0 fallback
		// when no name matches.
		iProviderIndex = 0;
		for (int i=0;i<oNodeList.getLength();i++) {
			Node oCheckNode = oNodeList.item(i);
			if (oCheckNode.getAttributes().getNamedItem("name").getNodeValue().equals(PROVIDER_NAME_2)) {
				iProviderIndex = i;
				break;
			}
		}
		oProviderNode = oNodeList.item(iProviderIndex);
		oProviderNodeList = oProviderNode.getChildNodes();

		for (int i=0;i<oProviderNodeList.getLength();i++) {
			if (oProviderNodeList.item(i).getNodeName().equals("providerDetails")) {
				providerDetailsIndex = i;
				break;
			}
		}
		oProviderDetailsNodeList = oProviderNodeList.item(providerDetailsIndex).getChildNodes();

		parametersIndex = 0;
		for (int i=0;i<oProviderDetailsNodeList.getLength();i++) {
			if (oProviderDetailsNodeList.item(i).getNodeName().equals("parameters")) {
				parametersIndex = i;
				break;
			}
		}

		oParameterNode = oProviderDetailsNodeList.item(parametersIndex);
		oParameterNodeList = oParameterNode.getChildNodes();
		for (int i=0;i<oParameterNodeList.getLength();i++) {
			Node oCheckNode = oParameterNodeList.item(i);
			if (oCheckNode.getNodeName().equals("parameter")) {
				if (oCheckNode.getAttributes().getNamedItem("name").getNodeValue().equals(OUTPUT_DEBUG_PARAMETER_NAME)) {
					bProvider2 = oCheckNode.getAttributes().getNamedItem("value").getNodeValue().equals("true");
					break;
				}
			}
		}

		// Both providers must be true. For example, true and false gives disabled.
		oLogElement.setEnabled(bProvider1 && bProvider2);
	}

	/**
	 * Save the values in the element to the bapi configuration file.
	 *
	 * @param oLogElement the log element used to store information about the log settings.
	 * @throws Exception 
	 */
	public void save(LogElement oLogElement) throws Exception {
		// A missing or unparsable config means no write while the element is disabled. When it is
		// enabled, the bundled default is copied to the config path and parsed again first.
		if (oLogElement == null) {
			return;
		}
		InputStream oInputStream = null;
		try {
			oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
		}
		catch (Exception oException) {}
		Document oDocument = null;
		if (oInputStream != null) {
			oDocument = XmlUtil.getDocument(oInputStream);
			try {
				oInputStream.close();
			}
			catch (Exception oException) {}
		}
		if (oDocument == null) {
			if (!oLogElement.isEnabled()) {
				return;
			}
			try {
				oInputStream = oLogElement.getClass().getResourceAsStream(DEFAULT_FILE);
				FileOutputStream oFileOutputStream = new FileOutputStream(new File(oLogElement.getConfigFilename()));
				byte yaBuf[] = new byte[1024];
				int iCount = -1;
				while ((iCount = oInputStream.read(yaBuf)) >= 0) {
					oFileOutputStream.write(yaBuf, 0, iCount);
				}
				oInputStream.close();
				oFileOutputStream.close();
				oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
				oDocument = XmlUtil.getDocument(oInputStream);
				if (oDocument == null) {
					return;
				}
			}
			catch (Exception oException) {
				return;
			}
		}
		// The choice rests on isEnabled alone. No parameters are passed to the stylesheet, so the
		// level plays no part in what is written.
		String oXslFilenameString = (oLogElement.isEnabled()) ?
				"/com/norbevia/logcon/ps/bapi/BapiPerfUIQFSEnable.xsl"
				:
					"/com/norbevia/logcon/ps/bapi/BapiPerfUIQFSDisable.xsl";
		TransformerFactory oTransformerFactory = TransformerFactory.newInstance();
		try {
			InputStream oTransformInputStream = oLogElement.getClass().getResourceAsStream(oXslFilenameString);
			StreamSource oTransformStreamSource = new StreamSource(oTransformInputStream);
			Transformer oTransform = oTransformerFactory.newTransformer(oTransformStreamSource);
			DOMSource oDOMSource = new DOMSource(oDocument);
			// The transform writes into memory first, so the config file is only truncated once
			// the output is complete. Transform exceptions are passed to the caller.
			XmlUtil.transformToFile(oTransform, oDOMSource, oLogElement.getConfigFilename());
			oTransformInputStream.close();
		}
		catch (Exception oException) {
			throw oException;
		}
		// The level becomes an empty string after every save that completes the transform,
		// whereas load leaves it null.
		oLogElement.setLevel("");
	}
}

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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Bapi implements the load, save, and reset methods for the bapi
 * component that is responsible for Bapi logging.
 *  
 */
public class Bapi extends LogElementPS {

	/** Default configuration file */
	private static final String DEFAULT_FILE = "/com/norbevia/logcon/ps/bapi/bapiint_config.xml";

	/** XML trag name for BAPI trace path */
	private static final String TRACE_PATH_TAG_NAME = "bapiTracePath";

	/** XML trag name for BAPI trace level */
	private static final String TRACE_LEVEL_TAG_NAME = "bapiTraceLevel";
	
	/**
	 * Initialize the be element to match the values in the bapi
	 * configuration file.
	 * The be is enabled if the level of the tag <bapiTraceLevel> is not "0"
	 * 
	 * @param oLogElement
	 *            the log element used to store information about the log settings.
	 */
	public void load(LogElement oLogElement) {
		load(oLogElement, false);
	}
	
	/**
	 * Reset the be element to match the values in the default 
	 * configuration file.
	 *
	 * @param oLogElement the log element used to store information about the log settings.
	 */
	public void reset(LogElement oLogElement) {
		load(oLogElement, true);
	}

	/**
	 * Initialize the be element to match the values in the bapi 
	 * configuration file.
	 *
	 * @param oLogElement the log element used to store information about the log settings.
	 */
	private void load(LogElement oLogElement, boolean bReset) {
		if (oLogElement == null) {
			return;
		}
		// Flag and level are cleared first, so every early return below leaves the element
		// disabled with a null level.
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
			// Reset parses the bundled default file from the classpath and leaves the element's
			// own file untouched.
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
		
		//Check first if tag is present
		boolean bPath = false;
		NodeList oNodeList = oDocument.getElementsByTagName(TRACE_PATH_TAG_NAME);
		for (int iInd = 0; iInd < oNodeList.getLength(); iInd++) {
			Node oChildNode = oNodeList.item(iInd);
			if (oChildNode.getNodeType() == Node.ELEMENT_NODE) {
				bPath = true;
				break;
			}
		}
		
		boolean bLevel = false;
		oNodeList = oDocument.getElementsByTagName(TRACE_LEVEL_TAG_NAME);
		for (int iInd = 0; iInd < oNodeList.getLength(); iInd++) {
			Node oChildNode = oNodeList.item(iInd);
			if (oChildNode.getNodeType() == Node.ELEMENT_NODE) {
				bLevel = !"0".equals(((Element)oChildNode).getAttribute("value"));
				break;
			}
		}
		
		String oLevelValue = "";
		oNodeList = oDocument.getElementsByTagName(TRACE_LEVEL_TAG_NAME);
        // The level is item 0 of the attribute map of the first bapiTraceLevel element. Any text
        // other than "0" enables. For example, "3" gives enabled with level "3", and "0" gives
        // disabled with level "0".
        Node oNode = oNodeList.item(0);
        if (oNode == null || oNode.getAttributes() == null || oNode.getAttributes().item(0) == null) {
            return;
        }
        oLevelValue = oNode.getAttributes().item(0).getNodeValue().toString();
        oLogElement.setEnabled(!oLevelValue.equals("0"));
		oLogElement.setLevel(oLevelValue);
	}

	/**
	 * Save the values in the be element to the bapi configuration file.
	 * If enabled is set to true and the level is not "0", then the trace is enabled with that level.
	 * Otherwise the trace is disabled.
	 *
	 * @param oLogElement the log element used to store information about the log settings.
	 * @throws Exception 
	 */
	public void save(LogElement oLogElement) throws Exception {
		// A missing or unparsable config means no write while the element is disabled. When it is
		// enabled, the bundled default is copied to the config path and parsed again before the
		// transform.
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
		// An enabled element with level "0" still gets the disable stylesheet. getLevel is
		// dereferenced here and below, so a level must have been set beforehand.
		String oXslFilenameString = (oLogElement.isEnabled() 
									&& !oLogElement.getLevel().equals("0")) ?
										"/com/norbevia/logcon/ps/bapi/BapiEnableNew.xsl"
									:
										"/com/norbevia/logcon/ps/bapi/BapiDisableNew.xsl";
		TransformerFactory oTransformerFactory = TransformerFactory.newInstance();
		try {
			InputStream oTransformInputStream = oLogElement.getClass().getResourceAsStream(oXslFilenameString);
			StreamSource oTransformStreamSource = new StreamSource(oTransformInputStream);
			Transformer oTransform = oTransformerFactory.newTransformer(oTransformStreamSource);
			// The level goes to the stylesheet as parameter "level", whichever of the two
			// stylesheets was chosen.
			oTransform.setParameter("level", oLogElement.getLevel());
			DOMSource oDOMSource = new DOMSource(oDocument);
			// The transform writes to memory first, so the config file is only truncated once it
			// has succeeded. Transform exceptions are swallowed.
			XmlUtil.transformToFile(oTransform, oDOMSource, oLogElement.getConfigFilename());
			oTransformInputStream.close();
		}
		catch (Exception oException) {}
		// After save, level "0" always leaves the element disabled, matching the disable
		// stylesheet that was chosen above, even when it was enabled on entry.
		if (oLogElement.getLevel().equals("0")) {
			oLogElement.setEnabled(false);
		}
	}
}

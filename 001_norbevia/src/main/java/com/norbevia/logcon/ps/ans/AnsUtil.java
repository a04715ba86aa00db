/*
 * Reads and writes an on/off flag for a named logging property in an XML configuration file. Load
 * and reset both scan "structure" elements for one whose "property" child text equals the property
 * name, and set the element enabled when its "value" child is "1". Load reads the element's own
 * config file, while reset reads the bundled default resource. Save parses the config file,
 * copying the bundled default there first if that is needed to enable, and then applies the
 * caller's XSL stylesheet through XmlUtil.transformToFile.
 */
package com.norbevia.logcon.ps.ans;

import com.norbevia.logcon.ps.XmlUtil;
import com.norbevia.logcon.sl.LogElement;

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
 * AnsUtil provides the shared load, save and reset implementations
 * for the ans log elements.
 *
 */
public class AnsUtil {

	/** Default configuration file */
	private static final String DEFAULT_FILE = "/com/norbevia/logcon/ps/ans/ansproperties.xml";
	
	private AnsUtil() {
		//prevent instantation
	}

	public static void ansLoad(LogElement oLogElement, String oPropertyString) {
		ansLoad(oLogElement, oPropertyString, false);
	}
	
	public static void ansReset(LogElement oLogElement, String oPropertyString) {
		ansLoad(oLogElement, oPropertyString, true);
	}

	private static void ansLoad(LogElement oLogElement, String oPropertyString, boolean bReset) {
		if ((oLogElement == null) || (oPropertyString == null)) {
			return;
		}
		// Clearing the flag first means that every early return below leaves the element disabled.
		oLogElement.setEnabled(false);
		Document oDocument = null;
		InputStream oInputStream = null;
		// A normal load reads the file named by the element, while a reset reads DEFAULT_FILE from
		// the classpath, resolved through the element's class.
		if (!bReset) {
			try {
				if (oLogElement.getConfigFilename() == null) {
					return;
				}
				oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
			}
			catch (Exception oException) {
				// A config file that cannot be opened, such as a missing one, leaves the element
				// disabled.
				return;
			}
		}
		else {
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
		// Only direct element children of each structure are checked, and if a structure has
		// several value children the last one wins. The first structure with a matching property
		// and a value decides: "1" enables, while "0" or "true" leaves the element disabled.
		NodeList oNodeList = oDocument.getElementsByTagName("structure");
		for (int iInd = 0; iInd < oNodeList.getLength(); iInd++) {
			NodeList oChildNodeList = oNodeList.item(iInd).getChildNodes();
			boolean bProperty = false;
			String oValueString = null;
			for (int iChildInd = 0; iChildInd < oChildNodeList.getLength(); iChildInd++) {
				Node oChildNode = oChildNodeList.item(iChildInd);
				if (oChildNode.getNodeName().equals("property") && (oChildNode.getNodeType() == Node.ELEMENT_NODE)) {
					if (XmlUtil.getText(oChildNode).equals(oPropertyString)) {
						bProperty = true;
					}
				}
				else if (oChildNode.getNodeName().equals("value") && (oChildNode.getNodeType() == Node.ELEMENT_NODE)) {
					oValueString = XmlUtil.getText(oChildNode);
				}
			}
			// A structure that matches the property but has no value does not stop the scan, so
			// later structures are still checked.
			if (bProperty && (oValueString != null)) {
				oLogElement.setEnabled(oValueString.equals("1"));
				break;
			}
		}
	}
	
	public static void ansSave(LogElement oLogElement, String oXslFilenameString) {
		if ((oLogElement == null) || (oXslFilenameString == null)) {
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
		// With no readable document, a disable has nothing to turn off and writes nothing. An
		// enable copies the bundled default to the config path in 1024-byte chunks and then parses
		// it, so the stylesheet has a document to edit.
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
					try {
						oInputStream.close();
					}
					catch (Exception oException) {}
					return;
				}
			}
			catch (Exception oException) {
				return;
			}
		}
		// The transform writes to memory first, so the config file is opened and truncated only
		// after it succeeded. Exceptions from the transform are swallowed.
		TransformerFactory oTransformerFactory = TransformerFactory.newInstance();
		try {
			// The stylesheet path is looked up as a classpath resource, so it must be an absolute
			// resource name such as those the log element classes pass in.
			InputStream oTransformInputStream = oLogElement.getClass().getResourceAsStream(oXslFilenameString);
			StreamSource oTransformStreamSource = new StreamSource(oTransformInputStream);
			Transformer oTransform = oTransformerFactory.newTransformer(oTransformStreamSource);
			DOMSource oDOMSource = new DOMSource(oDocument);
			XmlUtil.transformToFile(oTransform, oDOMSource, oLogElement.getConfigFilename());
			oTransformInputStream.close();
		}
		catch (Exception oException) {}
	}
}

/*
 * Decides whether the CRYPTO value section of a configuration differs from the same section in a
 * newly created and initialized configuration. getCryptoParameter picks the first CRYPTO value
 * element from each configuration. compareCryptoInstances then clones both, strips non-element
 * children, adds an xsi declaration and writes each with dom4j. It then reparses and reserializes
 * each through the W3C DOM, so both texts share one form before an exact string comparison. Any
 * exception during the check is reported as dirty.
 */
package com.norbevia.crconfig.test;

import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.crconfig.CnfgLog;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.w3c.dom.Document;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ConfigComparator {
	/**
	 * Matches by local name, so any namespace prefix on parameter and value is ignored. The path
	 * is relative to the node passed in, so only direct parameter children of that root are
	 * searched.
	 */
	private final static String CRYPTO_NORBEVIA_INSTANCE_XPATH = "./*[local-name()='parameter'][@name=\"CRYPTO\"]/*[local-name()='value']";

	/**
	 * Returns true when the sections differ. compareCryptoInstances answers "equal", so the normal
	 * path returns its negation. result starts as true, so any exception returns true and reports
	 * dirty. When either section is absent the comparison yields equal, so the answer is false.
	 */
	public static boolean isCryptoSectionIsDirty(final ICCLConfiguration config) {

		ICCLConfiguration savedConfig = CCLConfigurationFactory
				.createConfiguration();

		Element savedCrypto = null;
		Element currentCrypto = null;
	
		boolean result=true;
		try {
			// The new configuration must be initialized before its value element is read; it is
			// the copy held as saved.
			savedConfig.init();

			savedCrypto = getCryptoParameter(savedConfig);
			currentCrypto = getCryptoParameter(config);

			result = compareCryptoInstances(currentCrypto, savedCrypto);

		} catch (final CCLConfigurationException e) {
			return result;
		} catch (final Exception e) {
			return result;
		}

		return !result;
	}

	//
	// Function to convert a XML string into a string based on W3C XML
	//
	private static String toStringW3C(String xmlstr) throws Exception {
	 
		// Parsing and reserializing gives both sides the same LS serializer formatting before they
		// are compared.
		return serializeToString(xmlStringToDocument(xmlstr));
	}
	
	
	public static org.w3c.dom.Element xmlStringToDocument( final String xmlString )
		    throws IOException, ParserConfigurationException, SAXException
		{
		    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    // Rejects any DOCTYPE declaration, so input containing one makes parse throw
		    // SAXException instead of being processed.
		    factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
		    final DocumentBuilder builder = factory.newDocumentBuilder();

		    final InputSource is = new InputSource( new StringReader( xmlString ) );
		    final Document dom = builder.parse( is );

		    // Returns the root element rather than the Document; serializeToString reaches the LS
		    // implementation through getOwnerDocument.
		    return dom.getDocumentElement();
		}
	
	public static String serializeToString( final org.w3c.dom.Element element )
	{
	    // Requires a DOM implementation that offers Load and Save 3.0; getFeature yields null when
	    // it does not.
	    final DOMImplementationLS lsImpl = (DOMImplementationLS) element.getOwnerDocument().getImplementation().getFeature( "ls", "3.0" );
	    final LSSerializer serializer = lsImpl.createLSSerializer();

	    serializer.getDomConfig().setParameter( "xml-declaration", false );
	    serializer.getDomConfig().setParameter( "comments", false );

	    // Strip any newlines and carriage return characters from the serialized string
	    String serialized = serializer.writeToString( element );
	    // With line breaks removed, texts that differ only in newlines compare equal; spaces and
	    // tabs remain.
	    serialized = serialized.replace( "\n", "" ).replace( "\r", "" );

	    return serialized;
	}
	
	private static boolean compareCryptoInstances(Element currentCrypto,
			Element savedCrypto) throws Exception {

		// if either one is null, treat the instances as equal

		if (currentCrypto == null || savedCrypto == null) {

			// An absent section on either side counts as unchanged, even when the other side has
			// one.
			return true;
		} else {
			// Works on clones because removeTextElements and addNamespace modify the element,
			// while the originals stay inside their configurations.
			Element currentCryptoCopy = (Element) currentCrypto.clone();
			Element savedCryptoCopy = (Element) savedCrypto.clone();

			removeTextElements(savedCryptoCopy);
			removeTextElements(currentCryptoCopy);

			// Both copies get the same xsi declaration, so xsi-prefixed names stay bound when each
			// detached copy is reparsed on its own. The declaration alone cannot make the two
			// texts differ.
			currentCryptoCopy.addNamespace("xsi",
					"http://www.w3.org/2001/XMLSchema-instance");
			savedCryptoCopy.addNamespace("xsi",
					"http://www.w3.org/2001/XMLSchema-instance");
	
		
			String currentStrnew = ConfigComparator.asXML(currentCryptoCopy);
			String savedStrnew = ConfigComparator.asXML(savedCryptoCopy);

			if (CnfgLog.isDebugEnabled()) {
				CnfgLog.debug("compareCryptoInstances - saved crypto - BEFORE: \n");
				CnfgLog.debug(savedStrnew + " \n");

				CnfgLog.debug("compareCryptoInstances - current crypto - BEFORE: \n");
				CnfgLog.debug(currentStrnew + " \n");

			}
			
			String savedStr = toStringW3C(savedStrnew);
			String currentStr = toStringW3C(currentStrnew);

			if (CnfgLog.isDebugEnabled()) {
				CnfgLog.debug("compareCryptoInstances - Reparsing saved crypto: \n");
				CnfgLog.debug(savedStr + " \n");

				CnfgLog.debug("compareCryptoInstances - Reparsing current crypto: \n");
				CnfgLog.debug(currentStr + " \n");

			}
			// Exact, case-sensitive comparison of the two normalized strings.
			boolean result = currentStr.equals(savedStr);
			return result;
		}

	}

	public static String asXML(Element element) throws IOException {
		StringWriter out = new StringWriter();

		OutputFormat outputFormat = new OutputFormat();
		// Empty elements are written as an open and close tag pair rather than self-closed, so
		// both sides share one form.
		outputFormat.setExpandEmptyElements(true);
		XMLWriter writer = new XMLWriter(out, outputFormat);

		writer.write(element);
		writer.flush();
		return out.toString();
	}

	/*
	 * some elements are simple elements containing some text value, that does
	 * not matter for the comparison. Here we actually remove such text elements
	 * to have better result
	 */
	private static void removeTextElements(Element element) {

		// Non-element children such as text and comments are only collected here and are removed
		// after the loop, so the children being iterated are not changed during iteration.
		Iterator<Node> it = element.nodeIterator();
		List<Node> textNodeList = new ArrayList<Node>();
		while (it.hasNext()) {
			Node childNode = it.next();
			int type = childNode.getNodeType();
			if (type != Node.ELEMENT_NODE) {
				textNodeList.add(childNode);
			} else {
				// Recursion goes only into child elements that have element children of their own.
				// A leaf such as <a>x</a> keeps its text, while text directly under this element
				// or under any nested non-leaf element is removed.
				if (childNode instanceof Element) {
					Element childElement = (Element) childNode;
					// recurse, and if the element have further children remove
					// its child
					if (childElement.elements().size() > 0) {
						removeTextElements(childElement);
					}
				}
			}
		}
		for (Node node : textNodeList) {
			element.remove(node);
		}
	}

	public static Element getCryptoParameter(ICCLConfiguration config)
			throws CCLConfigurationException {
		Element root = config.getValueElement("", false);

		List<Node> cryptoInstanceList = DocumentHelper.selectNodes(
				CRYPTO_NORBEVIA_INSTANCE_XPATH, root);
		// Only the first match is used and any further CRYPTO values are ignored. No match yields
		// null, which compareCryptoInstances treats as equal.
		if (cryptoInstanceList.size() < 1) {
			return null;
		} else {
			return (Element) cryptoInstanceList.get(0);
		}
	}
}

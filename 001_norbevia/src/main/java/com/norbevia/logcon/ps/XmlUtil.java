package com.norbevia.logcon.ps;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//
// XmlUtil
//
// Provides functionality for retrieving XML documents and select node details.
//
public class XmlUtil {
    /**
     * Static helpers only; no instances.
     */
    private XmlUtil() { }

    //
    // getDocument
    //
    // Return a DOM Document from an Input Stream
    //
    public static Document getDocument(InputStream oInputStream) {
        return getDocument(oInputStream, false);
    }

    //
    // getDocument
    //
    // Return a DOM Document from an Input Stream
    //
    public static Document getDocument(InputStream oInputStream, boolean bNamespaceAware) {
        Document oDocument = null;

        // A null stream, such as a missing classpath resource, yields null instead of an
        // exception.
        if ( oInputStream == null ) {
            return null;
        }

        DocumentBuilderFactory oDocumentBuilderFactory =  DocumentBuilderFactory.newInstance();
        oDocumentBuilderFactory.setNamespaceAware(bNamespaceAware);

        // Keep the parser from resolving external entities and DTDs
        try {
            oDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            oDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // All three features share one try block, so a failure on one skips the ones after it.
            oDocumentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch(Exception oFeatureException) {
            // Parser does not support these features; continue with its defaults
        }

        try {
            DocumentBuilder oDocumentBuilder = oDocumentBuilderFactory.newDocumentBuilder();
            oDocument = oDocumentBuilder.parse(oInputStream);
        } catch(Exception oException) {
            // Any parse failure returns null, so callers must check for null. The stream is not
            // closed here.
            return null;
        }

        return oDocument;
    }

    //
    // getText
    //
    // Retrieves the text values stored with a given Element or Node
    //
    public static String getText(Node oNode) {
        // Concatenates direct text and CDATA children and expands entity references. Child
        // elements are skipped, so <a>x<b>y</b>z</a> gives "xz".
        StringBuffer oResultStringBuffer = new StringBuffer();

        if ( oNode == null ){
             return "";
        }

        NodeList oNodeList = oNode.getChildNodes();

        for ( int iInd = 0; iInd < oNodeList.getLength(); iInd++ ) {
            Node oChildNode = oNodeList.item(iInd);

            if ( oChildNode.getNodeType() == Node.TEXT_NODE ) {
                oResultStringBuffer.append(oChildNode.getNodeValue());
            } else if ( oChildNode.getNodeType() == Node.CDATA_SECTION_NODE ) {
                oResultStringBuffer.append(oChildNode.getNodeValue());
            } else if ( oChildNode.getNodeType() == Node.ENTITY_REFERENCE_NODE ) {
                oResultStringBuffer.append(getText(oChildNode));
            }
        }
        return oResultStringBuffer.toString();
    }

    //
    // findElement
    //
    // Search a DOM Document for an Element with the given tag name, id attribute and value.
    //
    public static Element findElement(Document oDocument,
            String oTagNameString,
            String oAttributeIdString,
            String oValueString) {
        return findElement(oDocument, oTagNameString, oAttributeIdString, oValueString, null);
    }

    //
    // findElement
    //
    // Search a DOM Document for an Element with the given tag name, id attribute, value and parent.
    //
    public static Element findElement(Document oDocument,
            String oTagNameString,
            String oAttributeIdString,
            String oValueString,
            String oParentValueString) {
        // Returns the first match in document order, or null if none matches. The parent filter
        // checks the same attribute name on the parent element.
        Element oElement = null;

        NodeList oNodeList = oDocument.getElementsByTagName(oTagNameString);
        for ( int iInd = 0; iInd < oNodeList.getLength(); iInd++ ) {
            Node oChildNode = oNodeList.item(iInd);
            if ( oChildNode.getNodeType() == Node.ELEMENT_NODE ) {
                if ( oParentValueString != null ) {
                    Node oParentNode = oChildNode.getParentNode();
                    if ( oParentNode == null || oParentNode.getNodeType() != Node.ELEMENT_NODE ) {
                        continue;
                    }
                    if ( oParentValueString.equals(((Element)oParentNode).getAttribute(oAttributeIdString)) == false) {
                        continue;
                    }
                }

                // DOM getAttribute returns "" for an absent attribute, so an empty oValueString
                // matches elements that lack it.
                if ( oValueString.equals(((Element)oChildNode).getAttribute(oAttributeIdString)) ) {
                    oElement = (Element)oChildNode;
                    break;
                }
            }
        }

        return oElement;
    }

    //
    // transformToFile
    //
    // Transforms into memory first and writes the file only once that succeeded, so a failed
    // transform leaves the file as it was.
    //
    public static void transformToFile(Transformer oTransformer, Source oSource, String oFilename) throws Exception {
        ByteArrayOutputStream oBufferStream = new ByteArrayOutputStream();
        oTransformer.transform(oSource, new StreamResult(oBufferStream));
        OutputStream oOutputStream = new FileOutputStream(oFilename);
        oBufferStream.writeTo(oOutputStream);
        oOutputStream.close();
    }
}

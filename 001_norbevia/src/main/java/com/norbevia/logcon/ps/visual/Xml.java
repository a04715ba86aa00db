/*
 * Builds a Swing tree from XML with the DOM parser: parseFile and parseString differ only in the
 * input they give a fresh DocumentBuilder, and addNode then walks the root element recursively.
 */
package com.norbevia.logcon.ps.visual;

import java.io.File;
import java.io.StringReader;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Xml turns an XML file or string into a tree for the XML viewer: one node per element,
 * labelled with its tag and attributes, and one StringBuffer leaf per non-blank text.
 */
public class Xml
{
    public Xml()
    {
    }

    public DefaultMutableTreeNode parseFile(String oFilenameString) throws Exception
    {
        return build(getBuilder().parse(new File(oFilenameString)));
    }

    public DefaultMutableTreeNode parseString(String oXmlString) throws Exception
    {
        return build(getBuilder().parse(new InputSource(new StringReader(oXmlString))));
    }

    private DocumentBuilder getBuilder() throws Exception
    {
        DocumentBuilderFactory oFactory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, names keep any prefix as written, so an element x:item is
        // labelled x:item.
        oFactory.setNamespaceAware(false);
        return oFactory.newDocumentBuilder();
    }

    private DefaultMutableTreeNode build(Document oDocument)
    {
        // Only the root element is walked, so comments or processing instructions outside it are
        // not shown.
        return addNode(oDocument.getDocumentElement());
    }

    private DefaultMutableTreeNode addNode(Node oNode)
    {
        StringBuffer oLabel = new StringBuffer("<html><b>");
        oLabel.append(escape(oNode.getNodeName())).append("</b>");
        NamedNodeMap oAttributes = oNode.getAttributes();
        for (int i = 0; oAttributes != null && i < oAttributes.getLength(); i++) {
            Node oAttribute = oAttributes.item(i);
            // For <item id="3"> the label is <html><b>item</b> <font
            // color="blue">id</font>="3"</html>, which a JTree renders as HTML.
            oLabel.append(" <font color=\"blue\">").append(escape(oAttribute.getNodeName()))
                .append("</font>=\"").append(escape(oAttribute.getNodeValue())).append("\"");
        }
        oLabel.append("</html>");
        DefaultMutableTreeNode oTreeNode = new DefaultMutableTreeNode(oLabel.toString());

        NodeList oChildren = oNode.getChildNodes();
        for (int i = 0; i < oChildren.getLength(); i++) {
            Node oChild = oChildren.item(i);
            // Children stay in document order; comment and processing-instruction nodes are
            // skipped.
            if (oChild.getNodeType() == Node.ELEMENT_NODE) {
                oTreeNode.add(addNode(oChild));
            } else if (oChild.getNodeType() == Node.TEXT_NODE
                || oChild.getNodeType() == Node.CDATA_SECTION_NODE) {
                // Each text or CDATA node is trimmed on its own, so indentation between elements
                // gives no leaf and a mixed "a<b/>c" gives leaves a and c around node b.
                String oText = oChild.getNodeValue().trim();
                if (oText.length() > 0) {
                    oTreeNode.add(new DefaultMutableTreeNode(new StringBuffer(oText), false));
                }
            }
        }
        return oTreeNode;
    }

    private static String escape(String oString)
    {
        // & is replaced first so the entities added for < and > are not escaped again; quotes are
        // left as they are.
        return oString.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }
}

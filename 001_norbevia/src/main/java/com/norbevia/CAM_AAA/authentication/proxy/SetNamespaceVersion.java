/*
 * Parses a set-namespace-version document and copies the trimmed text of its id and version child
 * elements into two fields, which the getters then return. readFromXml must run before the getters
 * return anything but null.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A set-namespace-version document: a root element whose children id and version name the
 * namespace and the format it is to use.
 */
class SetNamespaceVersion
{
	private String m_namespaceID;
	private String m_namespaceVersion;

	/**
	 * A document that does not parse is printed and leaves both values null.
	 */
	public void readFromXml(String theDocument)
	{
		try
		{
			Document doc = Query.parseDocument(theDocument);

			for (Node child = doc.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling())
			{
				// Text, comment and whitespace nodes between the elements are skipped.
				if (child.getNodeType() != Node.ELEMENT_NODE)
					continue;
				// Matches on the local name, so a namespace prefix on the child makes no
				// difference. If an element appears twice, the last one's value is kept.
				if (child.getLocalName().equals(XmlTag.ID))
					m_namespaceID = child.getTextContent().trim();
				else if (child.getLocalName().equals(XmlTag.Version))
					m_namespaceVersion = child.getTextContent().trim();
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	public String getNamespaceID()
	{
		return m_namespaceID;
	}

	public String getNamespaceVersion()
	{
		return m_namespaceVersion;
	}
}

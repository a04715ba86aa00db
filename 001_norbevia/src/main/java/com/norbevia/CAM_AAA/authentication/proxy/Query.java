/*
 * readFromXML parses the document once and fills the search expression, the property list, the
 * query options and an AdditionalInfo. The ISearchExpression getters then delegate to the
 * SearchExpression built from the search path, and the locale and ancestor getters delegate to the
 * AdditionalInfo. readFromXML must succeed before getNamespaceID, getObjectID or getSteps is
 * called, because m_searchExpression stays null until then. parseDocument is also used by
 * NamespaceConfiguration.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import com.norbevia.CAM_AAA.authentication.ISearchExpression;
import com.norbevia.CAM_AAA.authentication.ISearchStep;
import com.norbevia.CAM_AAA.authentication.UnrecoverableException;

import java.io.StringReader;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A search specification document, handed to the provider as its search expression. The root
 * element's children: searchPath (required), properties (item per property to return; none means
 * all), queryOptions (refProp elements, attribute name, item per property of the referenced
 * objects), and productLocale, contentLocale and ancestors as in an additionalInfo document.
 */
class Query
	implements ISearchExpression
{
	private SearchExpression m_searchExpression;
	private Vector m_properties = new Vector();
	private QueryOption m_queryOption;
	private AdditionalInfo m_additionalInfo = new AdditionalInfo();

	/**
	 * Parses a document the host hands over, without resolving external entities.
	 */
	static Document parseDocument(String theDocument) throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Every reader here matches elements by getLocalName, which is null for nodes built by a
		// parser that is not namespace-aware.
		dbf.setNamespaceAware(true);
		// Both external-entity features are switched off before the builder is made, and
		// setFeature throws if the factory does not support one of them.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = dbf.newDocumentBuilder();
		return builder.parse(new InputSource(new StringReader(theDocument)));
	}

	public void readFromXML(String theSpecificationDocument) throws UnrecoverableException
	{
		Document doc;
		try
		{
			doc = parseDocument(theSpecificationDocument);
		}
		catch (Exception e)
		{
			// Any parse failure becomes an UnrecoverableException with a fixed English caption,
			// unlike the localized one for a missing search path below.
			throw new UnrecoverableException("Internal Error", "Invalid search document: " + e.getMessage());
		}

		String searchPath = null;
		for (Node child = doc.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String name = child.getLocalName();
			// Children are matched by local name in any order. A repeated searchPath replaces the
			// earlier one, while repeated properties elements add up.
			if (name.equals(XmlTag.SearchPath))
				searchPath = child.getTextContent().trim();
			else if (name.equals("properties"))
				m_properties.addAll(items(child));
			else if (name.equals("queryOptions"))
			{
				// A second queryOptions element replaces the first. Each element child is a
				// refProp whose name attribute keys its item list; for example, name members with
				// items name and email.
				m_queryOption = new QueryOption();
				for (Node refProp = child.getFirstChild(); refProp != null; refProp = refProp.getNextSibling())
				{
					if (refProp.getNodeType() == Node.ELEMENT_NODE)
					{
						Vector props = items(refProp);
						m_queryOption.setRefProps(((Element) refProp).getAttribute(XmlTag.Name), (String[]) props.toArray(new String[props.size()]));
					}
				}
			}
			else if (name.equals(XmlTag.ProductLocale))
				m_additionalInfo.setProductLocale(XmlSerializer.toLocale(child.getTextContent().trim()));
			else if (name.equals(XmlTag.ContentLocale))
				m_additionalInfo.setContentLocale(XmlSerializer.toLocale(child.getTextContent().trim()));
			else if (name.equals(XmlTag.Ancestors))
				readAncestors(child);
		}

		// The message is localized in the product locale read from this same document, so this
		// check must come after the loop.
		if (searchPath == null || searchPath.length() == 0)
		{
			Locale productLocale = getProductLocale();
			String caption = new LocalizedMessage("CAM_CAP_INTERNAL_ERROR").toString(productLocale);
			String message = new LocalizedMessage("CAM_AAA_E_INVALID_PARAMETER", new String[] {XmlTag.SearchPath}).toString(productLocale);
			throw new UnrecoverableException(caption, message);
		}
		// The trimmed path is handed to SearchExpression, which supplies the namespace ID, the
		// object ID and the steps.
		m_searchExpression = new SearchExpression(searchPath);
	}

	/**
	 * The text of each item child element.
	 */
	private static Vector items(Node theList)
	{
		Vector values = new Vector();
		for (Node item = theList.getFirstChild(); item != null; item = item.getNextSibling())
		{
			if (item.getNodeType() == Node.ELEMENT_NODE && item.getLocalName().equals(XmlTag.Item))
				values.add(item.getTextContent().trim());
		}
		return values;
	}

	/**
	 * ancestors/value/item, each with objectClass, searchPath and title.
	 */
	private void readAncestors(Node theAncestors)
	{
		for (Node value = theAncestors.getFirstChild(); value != null; value = value.getNextSibling())
		{
			if (value.getNodeType() != Node.ELEMENT_NODE || !value.getLocalName().equals(XmlTag.Value))
				continue;
			for (Node item = value.getFirstChild(); item != null; item = item.getNextSibling())
			{
				if (item.getNodeType() != Node.ELEMENT_NODE || !item.getLocalName().equals(XmlTag.Item))
					continue;
				// Fields default to empty strings, so an item that lacks one still adds an
				// ancestor. Their text is not trimmed, unlike the other values read here.
				String objectClass = "";
				String searchPath = "";
				String title = "";
				for (Node field = item.getFirstChild(); field != null; field = field.getNextSibling())
				{
					if (field.getNodeType() != Node.ELEMENT_NODE)
						continue;
					if (field.getLocalName().equals(XmlTag.ObjectClass))
						objectClass = field.getTextContent();
					else if (field.getLocalName().equals(XmlTag.SearchPath))
						searchPath = field.getTextContent();
					else if (field.getLocalName().equals(XmlTag.Title))
						title = field.getTextContent();
				}
				m_additionalInfo.addAncestor(objectClass, searchPath, title);
			}
		}
	}

	public String getNamespaceID()
	{
		return m_searchExpression.getNamespaceID();
	}

	public String getObjectID()
	{
		return m_searchExpression.getObjectID();
	}

	public ISearchStep[] getSteps()
	{
		return m_searchExpression.getSteps();
	}

	public Locale getProductLocale()
	{
		return m_additionalInfo.getProductLocale();
	}

	/**
	 * The ancestors of the namespace given in the document, or the default directory ancestor.
	 */
	public Ancestor[] getAncestors()
	{
		return m_additionalInfo.getAncestors();
	}

	/**
	 * Null when the document has no queryOptions.
	 */
	public QueryOption getQueryOption()
	{
		return m_queryOption;
	}

	/**
	 * The properties to return, by their XmlTag.Property_* names; Property_ALL when the document
	 * names none.
	 */
	public String[] getRealInternalProperties()
	{
		if (m_properties.isEmpty())
			return new String[] { XmlTag.Property_ALL };
		return (String[]) m_properties.toArray(new String[m_properties.size()]);
	}
}

/*
 * Parses the additionalInfo XML with SAX by tracking a state constant and the current element
 * depth, so that only elements on the expected path change state: additionalInfo, then
 * typedLogger, ancestors/value/item children, the two locales, or tracking children. Text is
 * gathered into one buffer only while in a leaf state, and it is written into the AdditionalInfo
 * when that leaf closes. Ancestor item fields are held in three strings until the item closes,
 * then passed to addAncestor. setAdditionalInfo must run before parsing for results to land in the
 * caller's object, because startDocument otherwise creates a new one.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import java.io.CharArrayWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class AdditionalInfoHandler
	extends DefaultHandler
{
	public static final int unknown = 0;
	public static final int in_additionalInfo = 1;
	public static final int in_typedLogger = 2;
	public static final int in_ancestors = 3;
	public static final int in_ancestor_value = 4;
	public static final int in_ancestor_item = 5;
	public static final int in_ancestor_item_objectClass = 6;
	public static final int in_ancestor_item_searchPath = 7;
	public static final int in_ancestor_item_title = 8;
	public static final int in_productLocale = 9;
	public static final int in_contentLocale = 10;
	public static final int in_tracking = 11;
	public static final int in_tracking_hopCount = 12;
	public static final int in_tracking_requestContext = 13;
	public static final int in_tracking_sessionContext = 14;
	public static final int in_tracking_stepContext = 15;
	/**
	 * Depth of the element being entered: 0 before the root starts, 1 inside it, and so on. Each
	 * state change checks this value, so an unrecognised element nested deeper cannot match.
	 */
	private int m_nestingLevel;
	private int m_state;

	private AdditionalInfo m_additionalInfo;

	private String m_objectClass;
	private String m_searchPath;
	private String m_title;

	private CharArrayWriter m_chars;

	public void setAdditionalInfo(AdditionalInfo theAdditionalInfo)
	{
		m_additionalInfo = theAdditionalInfo;
	}

	public void startDocument() throws SAXException
	{
		if( m_additionalInfo == null )
			m_additionalInfo = new AdditionalInfo();

		// Item fields start empty for the first item. After each item they are set to null, so a
		// later item missing a child passes null for it.
		m_objectClass = new String();
		m_searchPath = new String();
		m_title = new String();

		m_chars = new CharArrayWriter();
		m_state = unknown;
		m_nestingLevel = 0;
	}

	public void startElement(String uri, String localname, String qName, Attributes atts) throws SAXException
	{
		switch( m_state )
		{
			case unknown :
				if( m_nestingLevel == 0 )
				{
					// Tags are compared by local name, which relies on the namespace-aware factory
					// both callers configure; without that setting SAX may pass an empty local
					// name.
					if( localname.equals(XmlTag.AdditionalInfo) )
						m_state = in_additionalInfo;
				}
				break;
			case in_additionalInfo :
				if( m_nestingLevel == 1 )
				{
					if( localname.equals(XmlTag.TypedLogger) )
						m_state = in_typedLogger;
					else if( localname.equals(XmlTag.Ancestors) )
						m_state = in_ancestors;
					else if (localname.equals(XmlTag.ProductLocale))
						m_state = in_productLocale;
					else if (localname.equals(XmlTag.ContentLocale))
						m_state = in_contentLocale;
					else if( localname.equals(XmlTag.Tracking) )
						m_state = in_tracking;
				}
				break;
			case in_ancestors :
				if( m_nestingLevel == 2 )
				{
					if( localname.equals(XmlTag.Value) )
						m_state = in_ancestor_value;
				}
				break;
			case in_ancestor_value :
				if( m_nestingLevel == 3 )
				{
					if( localname.equals(XmlTag.Item) )
						m_state = in_ancestor_item;
				}
				break;
			case in_ancestor_item :
				if( m_nestingLevel == 4 )
				{
					if( localname.equals(XmlTag.ObjectClass) )
						m_state = in_ancestor_item_objectClass;
					else if( localname.equals(XmlTag.SearchPath) )
						m_state = in_ancestor_item_searchPath;
					else if( localname.equals(XmlTag.Title) )
						m_state = in_ancestor_item_title;
				}
				break;
			case in_tracking :
				if( m_nestingLevel == 2 )
				{
					if( localname.equals(XmlTag.HopCount) )
						m_state = in_tracking_hopCount;
					else if( localname.equals(XmlTag.RequestContext) )
						m_state = in_tracking_requestContext;
					else if( localname.equals(XmlTag.SessionContext) )
						m_state = in_tracking_sessionContext;
					else if( localname.equals(XmlTag.StepContext) )
						m_state = in_tracking_stepContext;
				}
				break;
		}
		// Incremented for every element, matched or not, so an unknown element keeps the depth
		// count right and is balanced by the decrement in endElement.
		m_nestingLevel++;
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		switch( m_state )
		{
			case in_typedLogger :
			case in_ancestor_item_objectClass :
			case in_ancestor_item_searchPath :
			case in_ancestor_item_title :
			case in_productLocale :
			case in_contentLocale:
			case in_tracking_hopCount :
			case in_tracking_requestContext :
			case in_tracking_sessionContext  :
			case in_tracking_stepContext :
				// SAX may split one text node over several calls, so each chunk is appended rather
				// than replacing the buffer.
				m_chars.write(ch, start, length);
				break;
			default :
				break;
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		// Depth is lowered before the checks. Example: the root start leaves depth 1 and
		// typedLogger's start leaves depth 2. At typedLogger's end, depth drops to 1, which is
		// below 2, so the text is stored and the state returns to in_additionalInfo. An unknown
		// child of typedLogger ends at depth 2 and leaves the state unchanged.
		m_nestingLevel--;
		switch( m_state )
		{
			case in_additionalInfo :
				if( m_nestingLevel < 1 )
					m_state = unknown;
				break;
			case in_typedLogger :
				if( m_nestingLevel < 2 )
				{
					m_additionalInfo.m_typedLogger = m_chars.toString();
					m_state = in_additionalInfo;
				}
				break;
			case in_ancestors :
				if( m_nestingLevel < 2 )
					m_state = in_additionalInfo;
				break;
			case in_ancestor_value :
				if( m_nestingLevel < 3 )
					m_state = in_ancestors;
				break;
			case in_ancestor_item :
				if( m_nestingLevel < 4 )
				{
					// The item's fields are pushed only when the item itself closes, so the order
					// of children within an item does not matter.
					m_state = in_ancestor_value;
					// record the ancestors
					m_additionalInfo.addAncestor(m_objectClass, m_searchPath, m_title);
					// reset
					m_objectClass = null;
					m_searchPath = null;
					m_title = null;
				}
				break;
			case in_ancestor_item_objectClass :
				if( m_nestingLevel < 5 )
				{
					m_state = in_ancestor_item;
					m_objectClass = m_chars.toString();
				}
				break;
			case in_ancestor_item_searchPath :
				if( m_nestingLevel < 5 )
				{
					m_state = in_ancestor_item;
					m_searchPath = m_chars.toString();
				}
				break;
			case in_ancestor_item_title :
				if( m_nestingLevel < 5 )
				{
					m_state = in_ancestor_item;
					m_title = m_chars.toString();
				}
				break;
			case in_productLocale :
				if( m_nestingLevel < 2 )
				{
					m_additionalInfo.m_productLocale = XmlSerializer.toLocale(m_chars.toString());
					m_state = in_additionalInfo;
				}
				break;
			case in_contentLocale :
				if( m_nestingLevel < 2 )
				{
					m_additionalInfo.m_contentLocale = XmlSerializer.toLocale(m_chars.toString());
					m_state = in_additionalInfo;
				}
				break;
			case in_tracking :
				if( m_nestingLevel < 2 )
					m_state = in_additionalInfo;
				break;
			case in_tracking_hopCount :
				if( m_nestingLevel < 3 )
				{
					m_state = in_tracking;
					m_additionalInfo.m_hopCount = m_chars.toString();
				}
				break;
			case in_tracking_requestContext :
				if( m_nestingLevel < 3 )
				{
					m_state = in_tracking;
					m_additionalInfo.m_requestID = m_chars.toString();
				}
				break;
			case in_tracking_sessionContext :
				if( m_nestingLevel < 3 )
				{
					m_state = in_tracking;
					m_additionalInfo.m_sessionID = m_chars.toString();
				}
				break;
			case in_tracking_stepContext :
				if( m_nestingLevel < 3 )
				{
					m_state = in_tracking;
					m_additionalInfo.m_stepID = m_chars.toString();
				}
				break;
		}
		// Cleared after every end tag so each leaf starts with an empty buffer.
		m_chars.reset();
	}

	public void endDocument()
	{
	}
}

/*
 * Parses an authenticateDocument message with SAX into an AuthDoc, tracking its position with a
 * state constant and an element depth counter. startElement picks the next state from the current
 * state, the depth and the local name, then raises the depth. endElement lowers the depth first
 * and returns to the outer state once the depth drops below that state's level. The whole
 * biBusHeader subtree is forwarded to a separate header handler that fills the same AuthDoc. Text
 * of hashCode and credential item elements is buffered: hashCode text becomes a key into
 * XmlSerializer.m_visas, and each credential item is added as a trusted credential.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import com.norbevia.CAM_AAA.authentication.IVisa;

import java.io.CharArrayWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * AuthenticationDocumentHandler
 * <p>
 *
 * This class is the org.xml.sax.helpers.DefaultHandler for an
 * <b>authenticateDocument</b> message
 */
class AuthDocHandler extends DefaultHandler
{
  /**
   * Text buffer for the current leaf element; endElement clears it after every closing tag, so
   * text never carries over from one element to the next.
   */
  private CharArrayWriter m_chars;

  private AuthDoc m_authDoc = null;

  public static final int unknown = 0;

  public static final int in_authDoc = 1;

  public static final int in_bibusHeader = 2;

  public static final int in_visa = 3;

  public static final int in_visa_providerSpecificData = 4;

  public static final int in_visa_providerSpecificData_hashCode = 5;

  public static final int in_credentials = 6;

  public static final int in_credentials_item = 7;

  private int m_state;

  /**
   * Count of open elements, read before the increment in startElement and after the decrement in
   * endElement, so the root is matched at 0 and its children at 1.
   */
  private int m_nestingLevel;

  private BiBusHeaderHandler m_biBusHeaderHandler = new BiBusHeaderHandler();

  private String m_itemName;

  private String m_itemValue;

  public AuthDocHandler( )
  {
    super();
    m_chars = new CharArrayWriter();
  }

  /**
   * Call this before parsing: without it startDocument creates its own AuthDoc, but the header
   * handler is never given that object.
   */
  public void setAuthDocObject( AuthDoc theAuthDoc )
  {
    m_authDoc = theAuthDoc;
    m_biBusHeaderHandler.setBiBusHeader( m_authDoc );
  }

  public void startDocument() throws SAXException
  {
    if ( m_authDoc == null )
      m_authDoc = new AuthDoc();

    m_state = unknown;
    m_nestingLevel = 0;
  }

  public void startElement( String uri, String localname, String qname, Attributes attrs )
      throws SAXException
  {
    switch ( m_state )
    {
    case unknown:
      if ( m_nestingLevel == 0 && localname.equals( XmlTag.AuthenticateDocument ))
      {
        // The passport ID is looked up by namespace URI and local name, while namespaceID below is
        // looked up by qualified name only.
        m_authDoc.m_passportID = attrs.getValue( XmlTag.Empty,XmlTag.PassportID );
        m_state = in_authDoc;
      }
      break;

    case in_authDoc:
      if ( m_nestingLevel == 1 )
      {
        if ( localname.equals( XmlTag.BiBusHeader ))
        {
          m_state = in_bibusHeader;
          m_biBusHeaderHandler.startDocument();
          m_biBusHeaderHandler.startElement( uri, localname, qname, attrs );
        }
        else if ( localname.equals( XmlTag.Visa ))
        {
          m_authDoc.m_visaNamespaceID = attrs.getValue( "namespaceID" );
          m_state = in_visa;
        }
        else if ( localname.equals( XmlTag.CAMCredential )
            || localname.equals( XmlTag.CAMCredentials ))
        {
          m_state = in_credentials;
          m_itemName = null;
          m_itemValue = null;
        }
      }
      break;

    case in_bibusHeader:
      m_biBusHeaderHandler.startElement( uri, localname, qname, attrs );
      break;

    case in_visa:
      if ( m_nestingLevel == 2 && localname.equals( XmlTag.ProviderSpecificData ))
        m_state = in_visa_providerSpecificData;
      break;

    case in_visa_providerSpecificData:
      if ( m_nestingLevel == 3 && localname.equals( XmlTag.HashCode ))
        m_state = in_visa_providerSpecificData_hashCode;
      break;

    case in_credentials:
      if ( m_nestingLevel == 2 )
      {
        m_itemName = localname;
        m_state = in_credentials_item;
      }
      break;
    }

    // Depth rises for every element, matched or not, so unrecognised elements only push the depth
    // up and leave the state unchanged.
    m_nestingLevel++;
  }

  public void characters( char[] chars, int start, int length ) throws SAXException
  {
    switch ( m_state )
    {
    case in_bibusHeader:
      m_biBusHeaderHandler.characters( chars, start, length );
      break;

    case in_visa_providerSpecificData_hashCode:
      m_chars.write( chars, start, length );
      break;

    case in_credentials_item:
      m_chars.write( chars, start, length );
      break;

    }
  }

  public void endElement( String uri, String localname, String qname ) throws SAXException
  {
    m_nestingLevel--;
    switch ( m_state )
    {
    case in_authDoc:
      if ( m_nestingLevel < 1 )
        m_state = unknown;
      break;

    case in_bibusHeader:
      m_biBusHeaderHandler.endElement( uri, localname, qname );
      if ( m_nestingLevel < 2 )
      {
        m_state = in_authDoc;

        m_biBusHeaderHandler.endDocument();
      }
      break;

    case in_visa:
      if ( m_nestingLevel < 2 )
        m_state = in_authDoc;
      break;

    case in_visa_providerSpecificData:
      if ( m_nestingLevel < 3 )
        m_state = in_visa;
      break;

    case in_visa_providerSpecificData_hashCode:
      // Example: root, visa, providerSpecificData and hashCode open at depths 0 to 3; closing
      // hashCode drops the depth to 3, which is under 4, so the buffered text is used as the
      // lookup key.
      if ( m_nestingLevel < 4 )
      {
        m_authDoc.m_visa = (IVisa)XmlSerializer.m_visas.get(m_chars.toString());
        m_state = in_visa_providerSpecificData;
      }
      break;

    case in_credentials:
      if ( m_nestingLevel < 2 )
        m_state = in_authDoc;
      break;

    case in_credentials_item:
      if ( m_nestingLevel < 3 )
      {
        // Each child element of the credentials block yields one name/value pair, and the buffer
        // is read here before the reset at the end of this method clears it.
        m_authDoc.addTrustedCredential( m_itemName, m_chars.toString() );
        m_state = in_credentials;
      }
      break;
    }
    m_chars.reset();
  }

  public void endDocument()
  {
  }

}

/*
 * Fills a BiBusHeader while a SAX parser walks its XML. startElement pushes each local name onto
 * m_path, characters collects text, and endElement routes that text by depth and by the section
 * and part names at path positions 1 and 2, then pops. List items are gathered field by field and
 * written to the header when the item closes. Call setBiBusHeader before parsing to fill an
 * existing header; otherwise startDocument creates a new one.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import java.io.CharArrayWriter;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a biBusHeader, in the form BiBusHeader.toString writes:
 * CAM (CAMPassport/id, action, securityBlob, credential/NAME) and hdrSession (environmentVars,
 * formFieldVars, cookieVars and setCookieVars, each a list of item elements). Elements are
 * matched by local name and depth; anything else is skipped.
 */
class BiBusHeaderHandler extends DefaultHandler
{
  private BiBusHeader m_biBusHeader = null;

  /**
   * Reset at every start and end tag, so at an end tag it holds only the text since the last tag,
   * which for a leaf element is its whole content.
   */
  private CharArrayWriter m_chars = new CharArrayWriter();

  /**
   * Local names of the open elements, the header element first.
   */
  private Vector m_path = new Vector();

  /**
   * The current list item's fields, set by its depth-5 children and used when the item closes at
   * depth 4.
   */
  private String m_name;
  private String m_value;
  private String m_cookiePath;
  private String m_maxAge;
  private String m_domain;
  private String m_secure;

  public void setBiBusHeader( BiBusHeader theBiBusHeader )
  {
    m_biBusHeader = theBiBusHeader;
  }

  public void startDocument() throws SAXException
  {
    if ( m_biBusHeader == null )
      m_biBusHeader = new BiBusHeader();
    m_path.clear();
    m_chars.reset();
  }

  public void startElement( String uri, String localname, String qname, Attributes attrs )
      throws SAXException
  {
    m_path.add( localname );
    // A new list item starts without the fields of the one before.
    if ( m_path.size() == 4 && localname.equals( XmlTag.Item ) )
    {
      m_name = null;
      m_value = null;
      m_cookiePath = null;
      m_maxAge = null;
      m_domain = null;
      m_secure = null;
    }
    m_chars.reset();
  }

  public void characters( char[] chars, int start, int length ) throws SAXException
  {
    m_chars.write( chars, start, length );
  }

  public void endElement( String uri, String localname, String qname ) throws SAXException
  {
    int depth = m_path.size();
    String text = m_chars.toString();
    // Depth counts the closing element itself. For root/hdrSession/formFieldVars/item/name, the
    // name element closes at depth 5 with section hdrSession and part formFieldVars, and the item
    // closes at depth 4.
    String section = depth > 1 ? (String)m_path.elementAt( 1 ) : null;
    String part = depth > 2 ? (String)m_path.elementAt( 2 ) : null;

    if ( "CAM".equals( section ) )
    {
      if ( depth == 3 && localname.equals( "action" ) )
        m_biBusHeader.m_action = text;
      else if ( depth == 3 && localname.equals( "securityBlob" ) )
        m_biBusHeader.setSecurityBlob( text );
      else if ( depth == 4 && part.equals( "CAMPassport" ) && localname.equals( XmlTag.ID ) )
        m_biBusHeader.m_passportID = text;
      else if ( depth == 4 && part.equals( XmlTag.CAMCredential ) )
        m_biBusHeader.addCredential( localname, text );
    }
    else if ( "hdrSession".equals( section ) )
    {
      if ( depth == 5 )
      {
        if ( localname.equals( XmlTag.Name ) )
          m_name = text;
        else if ( localname.equals( XmlTag.Value ) )
          m_value = text;
        else if ( localname.equals( "path" ) )
          m_cookiePath = text;
        else if ( localname.equals( "maxAge" ) )
          m_maxAge = text;
        else if ( localname.equals( "domain" ) )
          m_domain = text;
        else if ( localname.equals( "secure" ) )
          m_secure = text;
      }
      else if ( depth == 4 && localname.equals( XmlTag.Item ) && m_name != null )
      {
        if ( part.equals( "environmentVars" ) )
          m_biBusHeader.addEnvVar( m_name, m_value );
        else if ( part.equals( "formFieldVars" ) )
          m_biBusHeader.addFormFieldVar( m_name, m_value, null );
        else if ( part.equals( "cookieVars" ) )
          m_biBusHeader.addCookieVar( m_name, m_value );
        else if ( part.equals( "setCookieVars" ) )
          m_biBusHeader.addSetCookieVar( m_name, m_value, m_cookiePath, m_maxAge, m_domain, m_secure );
      }
    }

    // Pops the closing element so that depth always equals the number of open elements.
    m_path.removeElementAt( depth - 1 );
    m_chars.reset();
  }

  public void endDocument()
  {
  }
}

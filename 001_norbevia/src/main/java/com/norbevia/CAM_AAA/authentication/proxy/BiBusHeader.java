package com.norbevia.CAM_AAA.authentication.proxy;

import com.norbevia.CAM_AAA.authentication.IBiBusHeader2;
import com.norbevia.CAM_AAA.authentication.ITrustedSignonRequest;

import java.io.CharArrayReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Holds a biBusHeader as maps from a name to a Vector of values. Adding under an existing name
 * appends, so one name can carry several values in insertion order. Getters return a new array, or
 * null when the name is absent.
 */
class BiBusHeader implements ITrustedSignonRequest, IBiBusHeader2
{
  protected String m_action = null;

  protected String m_passportID = null;

  protected AdditionalInfo m_additionalInfo;

  /**
   * Values are Vectors of SetCookieVar; the other maps hold Vectors of String.
   */
  private HashMap m_setCookieVars = new HashMap();

  private HashMap m_cookieVars = new HashMap();

  private HashMap m_environmentVars = new HashMap();

  private HashMap m_formFields = new HashMap();

  private HashMap m_credentials = new HashMap();

  private HashMap m_trustedCredentials = new HashMap();

  private HashMap m_trustedEnvironmentVars = new HashMap();

  /**
   * When false, getTrustedEnvVarValue returns a single empty string instead of null for a missing
   * name.
   */
  private boolean m_isSystemRecoverableAllowed;

  public BiBusHeader( )
  {
    super();
    m_additionalInfo = new AdditionalInfo();
    // Starts true; only a CAMCheckGateway form field can clear it.
    m_isSystemRecoverableAllowed = true;
  }

  public void addCredential( String theName, String theValue )
  {
    Vector aVector;

    aVector = (Vector)m_credentials.get( theName );
    if ( aVector == null )
    {
      aVector = new Vector();
      m_credentials.put( theName, aVector );
    }
    aVector.add( theValue );
  }

  /**
   * Adds a trusted credential value for a given key name.
   * 
   * @param theName
   *          The name of the credential.
   * @param theValue
   *          The value of the credential.
   */
  public void addTrustedCredential( String theName, String theValue )
  {
    Vector aVector;

    aVector = (Vector)m_trustedCredentials.get( theName );
    if ( aVector == null )
    {
      aVector = new Vector();
      m_trustedCredentials.put( theName, aVector );
    }
    aVector.add( theValue );
  }

  public String[] getCredentialValue( String theName )
  {
    Vector aVector = (Vector)m_credentials.get( theName );
    if ( aVector != null )
      return (String[])aVector.toArray( new String[aVector.size()] );
    return null;
  }

  /**
   * Retrieves the trusted credential values for a supplied key.
   * 
   * @return String[] - An array of trusted credentials or null if the key
   *         doesn't exist.
   * @param theName
   *          The key for the trusted credential.
   * @see ITrustedSignonRequest#getTrustedCredentialValue(String)
   */
  public String[] getTrustedCredentialValue( String theName )
  {
    Vector aVector = (Vector)m_trustedCredentials.get( theName );
    if ( aVector != null )
      return (String[])aVector.toArray( new String[aVector.size()] );
    return null;
  }

  protected void addFormFieldVar( String theName, String theValue, String theFormat )
  {
    Vector aVector;

    aVector = (Vector)m_formFields.get( theName );
    if ( aVector == null )
    {
      aVector = new Vector();
      m_formFields.put( theName, aVector );
    }
    aVector.add( theValue );
    // The last non-null CAMCheckGateway value decides the flag. Boolean parsing ignores case and
    // only "true" counts, so "TRUE" clears the flag while "yes" or "1" set it back to true.
    if ( theName.equals( XmlTag.CAMCheckGateway ) )
    {
      if ( theValue != null )
        m_isSystemRecoverableAllowed = !( new Boolean( theValue ).booleanValue() );
    }
  }

  /**
   * Retrieves the form field values for a supplied key.
   * 
   * @return String[] - An array of values for the supplied key, or null if the
   *         key doesn't exist.
   * @param theName
   *          The key value to retrieve the corresponding values for.
   * @see IBiBusHeader2#getFormFieldValue(String)
   */
  public String[] getFormFieldValue( String theName )
  {
    Vector aVector = (Vector)m_formFields.get( theName );
    if ( aVector != null )
      return (String[])aVector.toArray( new String[aVector.size()] );
    return null;
  }

  protected void addCookieVar( String theName, String theValue )
  {
    Vector aVector;

    aVector = (Vector)m_cookieVars.get( theName );
    if ( aVector == null )
    {
      aVector = new Vector();
      m_cookieVars.put( theName, aVector );
    }
    aVector.add( theValue );
  }

  /**
   * Retrieves the cookie values for a supplied key.
   * 
   * @return String[] - An array of cookies returned, or null if the key
   *         doesn't exist.
   * @param theName
   *          The key to use to get the cookie values.
   * @see IBiBusHeader2#getCookieValue(String)
   */
  public String[] getCookieValue( String theName )
  {
    Vector aVector = (Vector)m_cookieVars.get( theName );
    if ( aVector != null )
    {
      return (String[])aVector.toArray( new String[aVector.size()] );
    }
    return null;
  }

  public void addEnvVar( String theName, String theValue )
  {
    Vector aVector;

    aVector = (Vector)m_environmentVars.get( theName );
    if ( aVector == null )
    {
      aVector = new Vector();
      m_environmentVars.put( theName, aVector );
    }
    aVector.add( theValue );
  }

  /**
   * Retrieves the untrusted environment variables for a supplied key.
   * 
   * @return String[] - An array of environment variables returned. WARNING:
   *         These environment variables are not in a security blob, and should
   *         be regarded as untrusted.
   * @param theName
   *          The key value to retrieve the corresponding environment value
   *          for.
   * @see IBiBusHeader2#getEnvVarValue(String)
   */
  public String[] getEnvVarValue( String theName )
  {
    Vector aVector = (Vector)m_environmentVars.get( theName );
    if ( aVector != null )
    {
      return (String[])aVector.toArray( new String[aVector.size()] );
    }
    return null;
  }

  /**
   * Retrieves the trusted environment variables for a supplied key.
   * These environment variables are trusted, and are wrapped inside a security
   * blob in the SOAP header.
   * 
   * @return String[] - An array of environment variables returned.
   * @param theName
   *          The key to retrieve the trusted environment variables for.
   * @see ITrustedSignonRequest#getTrustedEnvVarValue(String)
   */
  public String[] getTrustedEnvVarValue( String theName )
  {
    Vector aVector = (Vector)m_trustedEnvironmentVars.get( theName );

    if ( aVector != null )
    {
      return (String[])aVector.toArray( new String[aVector.size()] );
    }

    // Reached only when no value was ever added under this name, or it was removed.
    if ( m_isSystemRecoverableAllowed )
      return null;
    else
    { // a missing value yields a single empty string when system recoverable exceptions are not allowed
      return new String[]
      {
        ""
      };
    }
  }

  /**
   * Drops every value stored under the name.
   */
  public void consumeFormField( String theName )
  {
    m_formFields.remove( theName );
  }

  protected void addSetCookieVar( String theName, String theValue, String thePath,
      String theMaxAge, String theDomain, String theSecureFlag )
  {
    Boolean aSecureFlag = null; // secureFlag is left unspecified
    if ( theSecureFlag != null )
    {
      // Any non-null value other than XmlTag.True, compared ignoring case, becomes FALSE. A null
      // flag stays null and no secure element is written.
      if ( theSecureFlag.equalsIgnoreCase( XmlTag.True ) )
        aSecureFlag = Boolean.TRUE;
      else
        aSecureFlag = Boolean.FALSE;
    }

    // A missing max age is written as 0. The text must be a decimal int: "3600" gives 3600, while
    // "abc" or a value past Integer.MAX_VALUE throws NumberFormatException to the caller.
    int aMaxAge = 0;
    if ( theMaxAge != null )
    {
      Integer anInt = new Integer( theMaxAge );
      aMaxAge = anInt.intValue();
    }
    setCookie2( theName, theValue, aMaxAge, thePath, theDomain, aSecureFlag );
  }

  private void setCookie2( String theName, String theValue, int theMaxAge, String thePath,
      String theDomain, Boolean theSecure )
  {
    Vector vCookies = (Vector)m_setCookieVars.get( theName );

    if ( vCookies == null )
    {
      vCookies = new Vector();
      m_setCookieVars.put( theName, vCookies );
    }

    // A second cookie with the same name is added alongside the first, not in its place, and both
    // are written.
    SetCookieVar aSetCookie = new SetCookieVar( theName, theValue, theMaxAge, thePath, theDomain, theSecure );
    vCookies.add( aSetCookie );    
  }  
  
  /**
   * Adds a cookie to be set in the header.
   * 
   * @param theName
   *          The name of the cookie.
   * @param theValue
   *          The value of the cookie.
   * @param theMaxAge
   *          The maximum age of the cookie.
   * @param thePath
   *          The path of the cookie.
   * @param theDomain
   *          The domain of the cookie.
   * @param theSecureFlag
   *          The secure flag of the cookie.
   */
  public void setCookie( String theName, String theValue, int theMaxAge, String thePath,
      String theDomain, boolean theSecureFlag )
  {
    // This path always sets the secure flag, so the secure element is always written for these
    // cookies.
    Boolean mySecure = new Boolean( theSecureFlag );
    setCookie2( theName, theValue, theMaxAge, thePath, theDomain, mySecure );
  }

  /**
   * Adds a trusted environment variable to the session.
   * 
   * @param theName
   *          The name of the environment variable.
   * @param theValue
   *          The value of the environment variable.
   * @see ITrustedSignonRequest#addTrustedEnvVar(String, String)
   */
  public void addTrustedEnvVar( String theName, String theValue )
  {
    Vector aVector;

    aVector = (Vector)m_trustedEnvironmentVars.get( theName );
    if ( aVector == null )
    {
      aVector = new Vector();
      m_trustedEnvironmentVars.put( theName, aVector );
    }

    aVector.add( theValue );
  }

  /**
   * Removes a credential from the session.
   * 
   * @param theName
   *          The name of the credential to remove.
   * @see ITrustedSignonRequest#removeCredential(String)
   */
  public void removeCredential( String theName )
  {
    m_credentials.remove( theName );
  }

  /**
   * Removes a trusted credential from the session.
   * 
   * @param theName
   *          The name of the credential to remove.
   * @see ITrustedSignonRequest#removeTrustedCredential(String)
   */
  public void removeTrustedCredential( String theName )
  {
    m_trustedCredentials.remove( theName );
  }

  /**
   * Removes an untrusted environment variable from the session.
   * 
   * @param theName
   *          The name of the environment variable to remove.
   * @see ITrustedSignonRequest#removeEnvVar(String)
   */
  public void removeEnvVar( String theName )
  {
    m_environmentVars.remove( theName );
  }

  /**
   * Removes a trusted environment variable from the session.
   * 
   * @param theName
   *          The name of the environment variable to remove.
   */
  public void removeTrustedEnvVar( String theName )
  {
    m_trustedEnvironmentVars.remove( theName );
  }

  /**
   * @return Locale - The locale of the product to be used.
   * @see IBiBusHeader2#getProductLocale()
   */
  public Locale getProductLocale()
  {
    return m_additionalInfo.m_productLocale;
  }

  /**
   * @return Locale - The locale of the content to be used.
   * @see IBiBusHeader2#getContentLocale()
   */
  public Locale getContentLocale()
  {
    return m_additionalInfo.m_contentLocale;
  }

  /**
   * @return String - The action name to perform.
   * @see IBiBusHeader2#getAction()
   */
  public String getAction()
  {
    return m_action;
  }

  /**
   * @return String - The passport id.
   * @see IBiBusHeader2#getPassportID()
   */
  public String getPassportID()
  {
    return m_passportID;
  }

  /**
   * @return AdditionalInfo - The additional information of this header.
   * @see IBiBusHeader2#getAdditionalInfo()
   */
  public AdditionalInfo getAdditionalInfo()
  {
    return m_additionalInfo;
  }

  /**
   * Sets the namespace ID as the namespace form field, removing any namespace
   * already present in the credentials, trusted credentials or form fields.
   * 
   * @param theNamespaceID
   */
  public void setNamespaceID( String theNamespaceID )
  {
    String[] aNamespaceID = null;

    // check the credentials section for an existing namespace and remove it
    aNamespaceID = getCredentialValue( XmlTag.CAMCredential_Namespace );
    if ( aNamespaceID != null )
    {
      removeCredential( XmlTag.CAMCredential_Namespace );
    }
    aNamespaceID = getTrustedCredentialValue( XmlTag.CAMCredential_Namespace );
    if ( aNamespaceID != null )
    {
      removeTrustedCredential( XmlTag.CAMCredential_Namespace );
    }

    // check the formfieldvars section for an existing namespace and remove it
    aNamespaceID = getFormFieldValue( XmlTag.CAMNamespace );
    if ( aNamespaceID != null )
    {
      consumeFormField( XmlTag.CAMNamespace );
    }
    // After the removals above, the namespace exists only here, as the single CAMNamespace form
    // field value.
    addFormFieldVar( XmlTag.CAMNamespace, theNamespaceID, null );
  }

  // turns off external entity and external DTD resolution where the parser supports it
  private static void disableExternalEntities( SAXParserFactory theFactory )
  {
    String[] aFeatures =
    {
      "http://xml.org/sax/features/external-general-entities",
      "http://xml.org/sax/features/external-parameter-entities",
      "http://apache.org/xml/features/nonvalidating/load-external-dtd"
    };
    for ( int i = 0; i < aFeatures.length; i++ )
    {
      try
      {
        // Each feature is tried on its own so that one the parser does not recognize does not stop
        // the others from being turned off.
        theFactory.setFeature( aFeatures[i], false );
      }
      catch ( Exception anException )
      {
        // feature not supported by this parser
      }
    }
  }

  /**
   * Parses the text into this header. Any failure, including a null argument, is printed and
   * swallowed. Values added before the failure stay.
   */
  public void readFromXML( String theBiBusHeaderDoc )
  {
    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Namespace awareness makes the parser report local names to the handler.
      factory.setNamespaceAware( true );
      disableExternalEntities( factory );
      BiBusHeaderHandler aHandler = new BiBusHeaderHandler();
      SAXParser saxParser = factory.newSAXParser();

      aHandler.setBiBusHeader( this );
      saxParser.parse( new InputSource( new CharArrayReader( theBiBusHeaderDoc.toCharArray() ) ),
          aHandler );
    }
    catch ( Throwable myThrowable )
    {
      myThrowable.printStackTrace();
    }
  }

  /**
   * theFileName is passed to SAXParser as a URI string. Failures are handled as in readFromXML.
   */
  public void readFromFile( String theFileName )
  {
    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware( true );
      disableExternalEntities( factory );
      BiBusHeaderHandler aHandler = new BiBusHeaderHandler();
      SAXParser saxParser = factory.newSAXParser();

      aHandler.setBiBusHeader( this );
      saxParser.parse( theFileName, aHandler );
    }
    catch ( Throwable myThrowable )
    {
      myThrowable.printStackTrace();
    }
  }

  protected void setSecurityBlob( String thePSS )
  {
    SecurityBlob security_blob = new SecurityBlob();
    security_blob.parseBlob( thePSS );
    // Only blob type 1 loads trusted environment variables; any other type is parsed and then
    // ignored.
    if ( security_blob.getBlobType() == 1 )
    {
      security_blob.parseTrustedEnvironmentBlob( m_trustedEnvironmentVars );
    }
  }

  //the formation rule to form the bibus header is
  //<bus:biBusHeader>
  //  <bus:CAM/>
  //  <bus:hdrSession/>
  //</bus:biBusHeader>

  public String toString()
  {
    // Element order is fixed: CAM with passport, action, security blob and credentials, then
    // hdrSession. Entries of different names come out in HashMap order, which is unspecified.
    // Values of one name keep their order.
    StringBuffer buf = new StringBuffer();
    Iterator iter;
    Map.Entry anEntry;
    Vector aVector;

    buf.append( "<bus:biBusHeader" );

    buf.append( " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"" );
    buf.append( " xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\"" );
    buf.append( " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" );
    buf.append( " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" );
    buf.append( " xmlns:bus=\"http://developer.norbevia.com/schemas/bibus/3/\">" );

    buf.append( "<CAM xsi:type=\"bus:CAM\">" );
    if ( m_passportID != null )
    {
      buf.append( "<CAMPassport xsi:type=\"bus:CAMPassport\">" );
      String aPassportID = m_passportID;
      buf.append( "<id xsi:type=\"xsd:string\" xml:space=\"preserve\">" );
      buf.append( EscapedWriteTo.apply( aPassportID ) );

      buf.append( "</id>" );
      buf.append( "</CAMPassport>" );
    }
    if ( m_action != null )
    {
      buf.append( "<action>" );
      buf.append( EscapedWriteTo.apply( m_action ) );
      buf.append( "</action>" );
    }

    //Write the security blob with the TrustedEnvVars
    try
    {
      // Trusted environment variables are written only inside the security blob, never as plain
      // environmentVars. If building the blob throws, the trace is printed and the rest of the
      // header is still written.
      if ( m_trustedEnvironmentVars.size() > 0 )
      {
        String myBlob = SecurityBlob.createFromTrustedEnvVars( m_trustedEnvironmentVars );
        buf.append( "<securityBlob xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\">" );
        buf.append( EscapedWriteTo.apply( myBlob ) );
        buf.append( "</securityBlob>" );
      }
    }
    catch ( Throwable aThrowable )
    {
      aThrowable.printStackTrace();
    }

    //Write the Credentials
    if ( m_credentials.size() > 0 || m_trustedCredentials.size() > 0 )
    {
      int i;
      String aName;
      buf.append( "<credential>" );
      iter = m_credentials.entrySet().iterator();
      while ( iter.hasNext() )
      {
        anEntry = (Map.Entry)iter.next();
        aName = (String)anEntry.getKey();
        aVector = (Vector)anEntry.getValue();
        for ( i = 0; i < aVector.size(); i++ )
        {
          buf.append( "<" ).append( aName ).append( ">" );
          buf.append( EscapedWriteTo.apply( (String)aVector.elementAt( i ) ) );
          buf.append( "</" ).append( aName ).append( ">" );
        }
      }

      // Trusted credentials follow the untrusted ones inside the same credential element.
      iter = m_trustedCredentials.entrySet().iterator();
      while ( iter.hasNext() )
      {
        anEntry = (Map.Entry)iter.next();
        aName = (String)anEntry.getKey();
        aVector = (Vector)anEntry.getValue();
        for ( i = 0; i < aVector.size(); i++ )
        {
          buf.append( "<" ).append( aName ).append( ">" );
          buf.append( EscapedWriteTo.apply( (String)aVector.elementAt( i ) ) );
          buf.append( "</" ).append( aName ).append( ">" );
        }
      }

      buf.append( "</credential>" );
    }

    buf.append( "</CAM>" );

    toHeaderSessionString( buf );

    buf.append( "</bus:biBusHeader>" );

    return buf.toString();
  }

  /**
   * Appends to theBuf and returns the whole buffer, not just the session part. Nothing is appended
   * when all four maps are empty.
   */
  public String toHeaderSessionString( StringBuffer theBuf )
  {
    Vector aVector;

    if ( m_cookieVars.size() > 0 || m_environmentVars.size() > 0 || m_formFields.size() > 0 || m_setCookieVars.size() > 0 )
    {
      theBuf.append( "<bus:hdrSession xsi:type=\"bus:hdrSession\">" );

      //EnvironmentVars
      if ( m_environmentVars.size() > 0 )
      {
        theBuf
            .append( "<bus:environmentVars xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:environmentVar[]\">" );
        Iterator iter = m_environmentVars.entrySet().iterator();
        Map.Entry anEntry;
        String aName;
        int i;
        while ( iter.hasNext() )
        {
          anEntry = (Map.Entry)iter.next();
          aName = (String)anEntry.getKey();
          aVector = (Vector)anEntry.getValue();
          //the value of an environmentVar is a vector
          for ( i = 0; i < aVector.size(); i++ )
          {
            // A name with two values yields two items carrying the same name.
            theBuf
                .append( "<item><name>" )
                .append( EscapedWriteTo.apply( aName ) )
                .append( "</name><value>" )
                .append( EscapedWriteTo.apply( (String)aVector.elementAt( i ) ) )
                .append( "</value></item>" );
          }
        }
        theBuf.append( "</bus:environmentVars>" );
      }
      
      //formFieldVars
      if ( m_formFields.size() > 0 )
      {
        theBuf
            .append( "<bus:formFieldVars xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:formFieldVar[]\">" );
        Iterator iter = m_formFields.entrySet().iterator();
        Map.Entry anEntry;
        String aName;
        int i;
        while ( iter.hasNext() )
        {
          anEntry = (Map.Entry)iter.next();
          aName = (String)anEntry.getKey();
          aVector = (Vector)anEntry.getValue();
          for ( i = 0; i < aVector.size(); i++ )
          { //formFieldVars
            theBuf
                .append( "<item><name>" )
                .append( EscapedWriteTo.apply( aName ) )
                .append( "</name><value>" )
                .append( EscapedWriteTo.apply( (String)aVector.elementAt( i ) ) )
                .append( "</value></item>" );
          }
        }
        
        theBuf.append( "</bus:formFieldVars>" );
      }

      //cookieVars
      if ( m_cookieVars.size() > 0 )
      {
        theBuf
            .append( "<bus:cookieVars xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:cookieVar[]\">" );
        Iterator iter = m_cookieVars.entrySet().iterator();
        Map.Entry anEntry;
        String aName;
        int i;
        while ( iter.hasNext() )
        {
          anEntry = (Map.Entry)iter.next();
          aName = (String)anEntry.getKey();
          aVector = (Vector)anEntry.getValue();
          for ( i = 0; i < aVector.size(); i++ )
          {
            theBuf
                .append( "<item><name>" )
                .append( EscapedWriteTo.apply( aName ) )
                .append( "</name><value>" )
                .append( EscapedWriteTo.apply( (String)aVector.elementAt( i ) ) )
                .append( "</value></item>" );
          }
        }
        theBuf.append( "</bus:cookieVars>" );
      }

      //setCookieVars
      if ( m_setCookieVars.size() > 0 )
      {
        theBuf
            .append( "<bus:setCookieVars xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:setCookieVar[]\">" );
        Iterator iter = m_setCookieVars.entrySet().iterator();
        Map.Entry anEntry;
        String aName;
        int i;
        while ( iter.hasNext() )
        {
          anEntry = (Map.Entry)iter.next();
          aName = (String)anEntry.getKey();
          aVector = (Vector)anEntry.getValue();
          for ( i = 0; i < aVector.size(); i++ )
          {
            SetCookieVar myCookie = (SetCookieVar)aVector.elementAt( i );

            theBuf.append( "<item>" );

            theBuf
                .append( "<name xsi:type=\"xsd:string\" xml:space=\"preserve\">" )
                .append( EscapedWriteTo.apply( myCookie.getName() ) )
                .append( "</name>" );

            theBuf
                .append( "<value xsi:type=\"xsd:string\" xml:space=\"preserve\">" )
                .append( EscapedWriteTo.apply( myCookie.getValue() ) )
                .append( "</value>" );

            if ( myCookie.getPath() != null && myCookie.getPath().length() >= 0 )
              theBuf
                  .append( "<path xsi:type=\"xsd:string\" xml:space=\"preserve\">" )
                  .append( EscapedWriteTo.apply( myCookie.getPath() ) )
                  .append( "</path>" );

            // maxAge is always written, as 0 when none was given.
            theBuf
                .append( "<maxAge xsi:type=\"xsd:int\">" )
                .append( myCookie.getMaxAge() )
                .append( "</maxAge>" );

            // The domain is left out when null or empty.
            if ( myCookie.getDomain() != null && myCookie.getDomain().length() > 0 )
              theBuf
                  .append( "<domain xsi:type=\"xsd:string\" xml:space=\"preserve\">" )
                  .append( EscapedWriteTo.apply( myCookie.getDomain() ) )
                  .append( "</domain>" );

            // The secure element appears only when the flag was specified.
            if ( myCookie.isSecure() != null )
              theBuf
                  .append( "<secure xsi:type=\"xsd:boolean\">" )
                  .append( myCookie.isSecure().booleanValue() )
                  .append( "</secure>" );

            theBuf.append( "</item>" );
          }
        }

        theBuf.append( "</bus:setCookieVars>" );
      }

      theBuf.append( "</bus:hdrSession>" );
    }

    return theBuf.toString();
  }

}

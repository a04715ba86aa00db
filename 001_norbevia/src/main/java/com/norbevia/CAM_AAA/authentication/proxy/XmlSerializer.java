/*
 * Builds XML text into caller-supplied StringBuffers for three kinds of output: a CAM exception
 * with error code, messages and prompt information; a queryResponse listing CAM objects with only
 * the requested properties; and a visa document. The public query serialize turns the query into
 * property sets and walks each result object through the private serialize overloads. Those
 * overloads dispatch by interface and recurse into group and role members. All escaping goes
 * through XmlEncodedString or EscapedWriteTo. The visa serializer stores each visa in the static
 * m_visas map under its hash code, so getVisa can find a visa only after that visa has been
 * serialized by the same loaded class.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import com.norbevia.CAM_AAA.authentication.IAccount;
import com.norbevia.CAM_AAA.authentication.IBaseClass;
import com.norbevia.CAM_AAA.authentication.IDisplayObject;
import com.norbevia.CAM_AAA.authentication.IGroup;
import com.norbevia.CAM_AAA.authentication.IHiddenDisplayObject;
import com.norbevia.CAM_AAA.authentication.IMultiSelectDisplayObject;
import com.norbevia.CAM_AAA.authentication.INamespace;
import com.norbevia.CAM_AAA.authentication.INamespaceFolder;
import com.norbevia.CAM_AAA.authentication.IQueryResult;
import com.norbevia.CAM_AAA.authentication.IReadOnlyDisplayObject;
import com.norbevia.CAM_AAA.authentication.IRole;
import com.norbevia.CAM_AAA.authentication.ISelectOption;
import com.norbevia.CAM_AAA.authentication.ISingleSelectDisplayObject;
import com.norbevia.CAM_AAA.authentication.ITextDisplayObject;
import com.norbevia.CAM_AAA.authentication.ITextNoEchoDisplayObject;
import com.norbevia.CAM_AAA.authentication.IUiClass;
import com.norbevia.CAM_AAA.authentication.IVerifyTextNoEchoDisplayObject;
import com.norbevia.CAM_AAA.authentication.IVisa;
import com.norbevia.CAM_AAA.authentication.SystemRecoverableException;
import com.norbevia.CAM_AAA.authentication.UnrecoverableException;
import com.norbevia.CAM_AAA.authentication.UserRecoverableException;
import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Serializes CAM Objects to StringBuffer as XML.
 *
 * All CAM objects are serialized as part of a queryResponse,
 * with the exception of the exception which is not serialzed as
 * part of a response, but rather as ResponseSpec.
 * 
 */
class XmlSerializer
{
    /**
     * Maps the decimal string of a visa's hashCode() to the IVisa object; the visa serialize
     * writes entries and getVisa reads them, and nothing in this class removes an entry once
     * added.
     */
    protected static HashMap   m_visas = new HashMap();
    /**
     * Second choice in the name and description fallback chains, tried after the content locale
     * and before the object's first available locale.
     */
    protected static Locale m_serverLocale = Locale.ENGLISH;
    /**
     * Obtained once when the class initializes and shared by every call; used only to turn a Java
     * locale string into the locale text written in multilingual name and description items.
     */
    private static ICCLConfiguration m_cclConfig = CCLConfigurationFactory.getInstance();
    /**
     * Class objects for the two recoverable exception types, loaded by name on first use in the
     * exception serialize and then reused so later calls skip the lookup.
     */
    static Class systemRecoverableExceptionClass;
    static Class  userRecoverableExceptionClass;
    /**
     * Replaces delimiter characters found inside a search path's quoted part with their encoded
     * form. The delimiter comes from whichever start marker opens the path, quote form first and
     * apostrophe form second. Only characters after that marker and before the last matching end
     * marker are replaced. Each replacement rebuilds the String from a fresh StringBuffer. For a
     * path built as start marker + a D b + end marker, where D is the chosen delimiter, the inner
     * D becomes its encoded replacement, while the delimiters that belong to the markers
     * themselves are left unchanged.
     */
    private static void escapeDelimiterCharacter( String searchPath )
    {
        int    searchPathLen   = searchPath.length();
        String delimiterCharacter = null;
        String replacement       = null;
        int    startPos          = -1;
        int    endPos            = -1;

        //
        // Construct information about the search path delimiter.
        // Check for a ", assume begin quotes.
        //
        startPos = searchPath.indexOf( XmlTag.CAMID_SearchPathStart );
        // The marker must sit at index 0; a match anywhere else does not count as a quoted search
        // path. The apostrophe form is then tried instead.
        if ( startPos  == 0 )
        {
            delimiterCharacter =  new String( XmlTag.CAMID_CharacterQuote );
            replacement        = new String( XmlTag.CAMID_CharacterQuoteEncoded );
            // Moving startPos past the opening marker keeps the marker's own delimiter out of the
            // replacement scan.
            startPos += XmlTag.CAMID_SearchPathStart.length();
            // lastIndexOf finds the closing marker, so every delimiter between the two markers is
            // treated as embedded, and the closing one is excluded because the scan stops before
            // endPos.
            endPos    = searchPath.lastIndexOf( XmlTag.CAMID_SearchPathEnd );
        }
        else
        {
            //
            // Check for a '.
            //
            startPos = searchPath.indexOf( XmlTag.CAMID_SearchPathStart2 );
            // When neither marker starts the path, endPos keeps its initial -1. The check below
            // then skips all replacement, even if indexOf found a marker later in the string.
            if ( startPos  == 0 )
            {
                delimiterCharacter =  new String( XmlTag.CAMID_CharacterApostrophe );
                replacement        = new String( XmlTag.CAMID_CharacterApostropheEncoded );
                startPos += XmlTag.CAMID_SearchPathStart2.length();
                endPos    = searchPath.lastIndexOf( XmlTag.CAMID_SearchPathEnd2 );
            }
        }
        // Both bounds must be known; endPos is -1 whenever no marker opened the path or its
        // matching end marker is absent.
        if ( startPos != -1 && endPos != -1 )
        {
            int       currentPos;
            StringBuffer modifiedSearchPath;
            //
            // Replace any embedded delimter characters
            //
            currentPos          = searchPath.indexOf( delimiterCharacter, startPos );
            // endPos was measured on the unmodified path, so the loop keeps replacing while
            // matches lie before that original closing position.
            while ( currentPos != -1 && currentPos < endPos )
            {
                    modifiedSearchPath = new StringBuffer( searchPath );
                    modifiedSearchPath.replace( currentPos, currentPos + delimiterCharacter.length(), replacement );
                    searchPath = modifiedSearchPath.toString();
                    // Advancing by the replacement's length makes the next search start just after
                    // the inserted text, so characters inside the replacement are never matched
                    // again.
                    currentPos += replacement.length();
                    // searchPathLen is the original length, which is larger than endPos. Once
                    // currentPos passes it, currentPos already exceeds endPos and the loop ends
                    // without another search.
                    if ( currentPos < searchPathLen )
                    {
                        currentPos = searchPath.indexOf(delimiterCharacter, currentPos );
                    }
            }
        }
    }
    /**
     * Every element text and most attribute values written by this class pass through here; null
     * maps to the empty string, so optional values such as an unmapped locale still produce a
     * well-formed empty element.
     */
    public static String XmlEncodedString( String theString ) 
    {
        if ( theString != null )
        {
           return (String)EscapedWriteTo.apply( theString ).toString();
        }
        return "";
    }

    /**
     * Parses a locale string of the form language, language-country or language_country. '-' is
     * looked for first, so "en_US-x" gives language "en_US" and country "x", while "fr_CA" gives
     * "fr" and "CA", and "de" gives "de" with an empty country. Only the first delimiter splits,
     * so "en-US-x" yields country "US-x". An empty string yields the JVM default locale, and a
     * null argument throws NullPointerException from length().
     */
    public static Locale toLocale( String theLocaleString )
    {
        if (theLocaleString.length()>0)
        {
            String language = null;
            String country = null;

            // get index of possible delimiter (- or _)
            // if none found then assume whole string is the language string
            // and initialize country to ""
           
            int index = theLocaleString.indexOf( "-" );
            if (index==-1)
            {
                index = theLocaleString.indexOf( "_" );
                if ( index == -1)
                {
                    language = theLocaleString;
                    country = "";
                }
                else
                {
                    // _ was found so length of language is index (default of 0).
                    // start country after delimiter -- make sure your ArrayBounds straight
                    language = theLocaleString.substring(0,index);
                    // The country is everything after the first '_', so a trailing variant stays
                    // part of the country text.
                    country = theLocaleString.substring(index+1);
                }
            }
            else
            {
                // - delimiter was found so initialize language and country substrings
                // based on that.
                language = theLocaleString.substring(0,index);
                country = theLocaleString.substring(index+1);
            }

            return new Locale( language, country );

        }
        // An empty input falls back to the JVM default locale rather than m_serverLocale.
        return Locale.getDefault();
    }





    /** 
     * Builds Xml response spec for a CAM exception.
     */
    public static void serialize( UnrecoverableException theException
        , StringBuffer        theStringBuffer )
    {
        // Each ternary loads the class by name only while the cached field is still null, then
        // reuses it. isAssignableFrom makes a subclass of either exception type count as that
        // type. Both flags are computed independently, so an exception may set both.
        boolean isSystemRecoverable = (systemRecoverableExceptionClass == null ? (systemRecoverableExceptionClass =XmlSerializer.loadClass("com.norbevia.CAM_AAA.authentication.SystemRecoverableException")):systemRecoverableExceptionClass).isAssignableFrom(theException.getClass());
        boolean isUserRecoverable = (userRecoverableExceptionClass == null ? (userRecoverableExceptionClass =XmlSerializer.loadClass("com.norbevia.CAM_AAA.authentication.UserRecoverableException")):userRecoverableExceptionClass).isAssignableFrom(theException.getClass());
        // The opening element declares the bus, xsd, xsi and SOAP-ENC prefixes that every nested
        // xsi:type in the exception body depends on; the matching close is the final append of
        // this method.
        theStringBuffer.append( "<exception xsi:type=\"bus:CAMException\"" );
        theStringBuffer.append( " xmlns:bus=\"http://developer.norbevia.com/schemas/bibus/3/\"" );
        theStringBuffer.append( " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" );
        theStringBuffer.append( " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" );
        theStringBuffer.append( " xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\">" );
        theStringBuffer.append( "<severity xsi:type=\"bus:severityEnum\">error</severity>" );
        // User-recoverable is tested first, so an exception assignable to both recoverable types
        // gets the user-recoverable code string. Anything that is neither gets the unrecoverable
        // code.
        if ( isUserRecoverable )
        {
            theStringBuffer.append( "<errorCodeString xsi:type=\"xsd:string\" xml:space=\"preserve\">camAuthUserRecoverable</errorCodeString>" );
            theStringBuffer.append( "<errorCode xsi:type=\"xsd:string\" xml:space=\"preserve\">-36</errorCode>" );
        }
        else
        {
            if ( isSystemRecoverable )
            {
                theStringBuffer.append( "<errorCodeString xsi:type=\"xsd:string\" xml:space=\"preserve\">camAuthSystemRecoverable</errorCodeString>" );
                theStringBuffer.append( "<errorCode xsi:type=\"xsd:string\" xml:space=\"preserve\">-37</errorCode>" );
            }
            else
            {
                theStringBuffer.append( "<errorCodeString xsi:type=\"xsd:string\" xml:space=\"preserve\">camAuthUnrecoverable</errorCodeString>" );
                theStringBuffer.append( "<errorCode xsi:type=\"xsd:string\" xml:space=\"preserve\">-38</errorCode>" );
            }
        }
        
        //
        // Get all messages for exception
        //
        String[] messages = theException.getMessages();
        
        //
        // Build messages structure
        //
        if ( messages.length > 0 )
        {
            // The arrayType count is messages.length, and exactly that many items follow. With two
            // messages it reads bus:message[2], and the items carry nestingLevel 0 and 1 taken
            // from the loop index.
            theStringBuffer.append(
                new StringBuffer().append( "<messages xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:message[" ).append(messages.length).append( "]\">").toString());
            for ( int i = 0; i < messages.length; i++ )
            {
                theStringBuffer.append( "<item xsi:type=\"bus:message\">" );
                theStringBuffer.append( 
                    new StringBuffer().append( "<nestingLevel xsi:type=\"xsd:integer\">" ).append(i).append( "</nestingLevel>" ).toString());
                // Message text is escaped, and xml:space="preserve" keeps its whitespace when the
                // receiver reads it.
                theStringBuffer.append( 
                    new StringBuffer().append( "<messageString xsi:type=\"xsd:string\" xml:space=\"preserve\">" ).append(XmlEncodedString(messages[i])).append( "</messageString>" ).toString());
                theStringBuffer.append( "</item>" );
            }
            theStringBuffer.append( "</messages>" );
        }
        
        //
        // Get all caption for exception
        //
        String[] captions = theException.getCaptions();

        //
        // Build promptInfo structure
        //
        if ( captions.length > 0 || isUserRecoverable || isSystemRecoverable )
        {
            theStringBuffer.append( "<promptInfo xsi:type=\"bus:promptInfo\">" );

            //
            // Initialize security blob for SystemRecoverableException
            //
            if ( isSystemRecoverable )
            {
                // The downcast relies on isSystemRecoverable, which already proved the runtime
                // class is SystemRecoverableException or a subclass.
                SystemRecoverableException srException = (SystemRecoverableException)theException;
                SecurityBlob blob = new SecurityBlob();
                String[]     requestedVars = srException.getRequestedVars();

                byte[] securityContext = srException.getSecurityContext();
                // Requested variables take priority; the security context is used only when
                // getRequestedVars returns null, so an empty requested-variable array still goes
                // through createFromRequestedVars.
                if ( requestedVars != null )
                {
                    blob.createFromRequestedVars( requestedVars );
                } else {
                    blob.createFromSecurityContext( securityContext );
                }
                // The blob's string is escaped like other text and placed in an element typed as
                // base64Binary.
                theStringBuffer.append(
                    new StringBuffer().append( "<securityBlob xsi:type=\"xsd:base64Binary\">" ).append(XmlEncodedString(blob.getBlob())).append( "</securityBlob>" ).toString());
            }
            
            //
            // Add caption info
            //
            if ( captions.length > 0 )
            {
                // The array count and the number of item elements both come from captions.length,
                // so they always agree.
                theStringBuffer.append(new StringBuffer().append( "<captions xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"xsd:string[" ).append(captions.length).append( "]\">").toString());
                for ( int i = 0; i < captions.length; i++ )
                {
                    theStringBuffer.append( "<item xsi:type=\"xsd:string\" xml:space=\"preserve\">" );
                    theStringBuffer.append( XmlEncodedString(captions[i]) );
                    theStringBuffer.append( "</item>" );
                }
                theStringBuffer.append( "</captions>" );
            }
            
            //
            // Add display info for UserRecocverableException
            //
            if ( isUserRecoverable )
            {
                // The cast relies on isUserRecoverable, established by isAssignableFrom at the top
                // of the method.
                UserRecoverableException urException = (UserRecoverableException)theException;
                IDisplayObject[]         displayObjects = urException.getDisplayObjects();
            
                // An empty display-object array writes nothing here, not even an empty array
                // element.
                if ( displayObjects.length > 0 )
                {
                    theStringBuffer.append(new StringBuffer().append( "<displayObjects xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:displayObject[" ).append(displayObjects.length).append( "]\">").toString());
                    for ( int i = 0; i < displayObjects.length; i++ )
                    {
                        String     typeName = null;
                        String     caption  = null;
                        ISelectOption[] selectOptions = null;

                        //
                        // Get information depending on type of display object
                        //
                        if ( displayObjects[i] instanceof IVerifyTextNoEchoDisplayObject )
                        {
                            typeName = XmlTag.DisplayType_verifytextnoecho;
                            caption  = ((IVerifyTextNoEchoDisplayObject)displayObjects[i]).getCaption();
                        }
                        else if ( displayObjects[i] instanceof ITextNoEchoDisplayObject )
                        {
                            typeName = XmlTag.DisplayType_textnoecho;
                            caption  = ((ITextNoEchoDisplayObject)displayObjects[i]).getCaption();
                        }
                        else if ( displayObjects[i] instanceof IReadOnlyDisplayObject )
                        {
                            typeName = XmlTag.DisplayType_display;
                            caption  = ((IReadOnlyDisplayObject)displayObjects[i]).getCaption();
                        }
                        else if ( displayObjects[i] instanceof IMultiSelectDisplayObject )
                        {
                            typeName = XmlTag.DisplayType_multiselect;
                            caption  = ((IMultiSelectDisplayObject)displayObjects[i]).getCaption();
                            selectOptions = ((IMultiSelectDisplayObject)displayObjects[i]).getOptions();
                        }
                        else if ( displayObjects[i] instanceof ISingleSelectDisplayObject )
                        {
                            typeName = XmlTag.DisplayType_singleselect;
                            caption  = ((ISingleSelectDisplayObject)displayObjects[i]).getCaption();
                            selectOptions = ((ISingleSelectDisplayObject)displayObjects[i]).getOptions();
                        }
                        else if ( displayObjects[i] instanceof ITextDisplayObject )
                        {
                            typeName = XmlTag.DisplayType_text;
                            caption  = ((ITextDisplayObject)displayObjects[i]).getCaption();
                        }
                        else if ( displayObjects[i] instanceof IHiddenDisplayObject )
                        {
                            typeName = XmlTag.DisplayType_hidden;
                        }
                        
                        //
                        // Build XML string for individual display object
                        //
                        theStringBuffer.append( "<item xsi:type=\"bus:displayObject\">" );
                        theStringBuffer.append( 
                            new StringBuffer().append( "<type xsi:type=\"xsd:string\" xml:space=\"preserve\">" ).append(typeName).append( "</type>" ).toString());
                        // value is reused: it first holds the display object's name and then its
                        // value, and each is written only when non-null, as is the caption.
                        String value = displayObjects[i].getName();
                        if ( value != null )
                        {
                            theStringBuffer.append( 
                               new StringBuffer().append( "<name xsi:type=\"xsd:string\" xml:space=\"preserve\">" ).append((String)XmlEncodedString(value)).append( "</name>" ).toString());
                        }
                        if ( caption != null )
                        {
                            theStringBuffer.append( 
                                new StringBuffer().append( "<caption xsi:type=\"xsd:string\" xml:space=\"preserve\">" ).append((String)XmlEncodedString(caption)).append( "</caption>" ).toString());
                        }
                        value = displayObjects[i].getValue();
                        if ( value != null )
                        {
                            theStringBuffer.append( 
                                new StringBuffer().append( "<value xsi:type=\"xsd:string\" xml:space=\"preserve\">" ).append((String)XmlEncodedString(value)).append( "</value>" ).toString());
                        }
                        // A select list is written only for the single- and multi-select branches
                        // and only when it has options. These elements use single-quoted
                        // attributes, which XML treats the same as double-quoted ones.
                        if ( selectOptions != null && selectOptions.length > 0 )
                        {
                            theStringBuffer.append( 
                                new StringBuffer().append( "<promptOptions xsi:type='SOAP-ENC:Array' SOAP-ENC:arrayType='bus:promptOption[" ).append(selectOptions.length).append( "]'>" ).toString());
                            for ( int j = 0; j < selectOptions.length; j++ )
                            {
                                theStringBuffer.append( "<item xsi:type=\"bus:promptOption\">" );
                                if ( true )
                                {
                                    // The id and value elements are written for every option even
                                    // when the getter returns null; in that case they are empty.
                                    theStringBuffer.append( "<id xsi:type='xsd:string' xml:space='preserve'>" );
                                    if ( selectOptions[j].getID() != null )
                                    {
                                        theStringBuffer.append( XmlEncodedString(selectOptions[j].getID()) );
                                    }
                                    theStringBuffer.append( "</id>" );
                                }
                                if ( true )
                                {
                                    theStringBuffer.append( "<value xsi:type='xsd:string' xml:space='preserve'>" );
                                    if ( selectOptions[j].getValue() != null )
                                    {
                                        theStringBuffer.append( XmlEncodedString(selectOptions[j].getValue()) );
                                    }
                                    theStringBuffer.append( "</value>" );
                                }
                                // StringBuffer.append(boolean) writes "true" or "false", which is
                                // the xsd:boolean form the element declares.
                                theStringBuffer.append( 
                                    new StringBuffer().append( "<default xsi:type='xsd:boolean' xml:space='preserve'>" ).append(selectOptions[j].isSelectedByDefault()).append( "</default>" ).toString());
                                theStringBuffer.append( "</item>" );
                            }
                            theStringBuffer.append( "</promptOptions>" );
                        }
                        theStringBuffer.append( "</item>" );
                    }
                    theStringBuffer.append( "</displayObjects>" );
                }
            }
            
            //
            // Close up
            //
            theStringBuffer.append( "</promptInfo>" );
        }
        
        //
        //  All done!
        //
        theStringBuffer.append( "</exception>" );
        return;
    }

    /**
     * Sets all REALLY_INTERNAL property in a given property set.
     *
     * @param propertySet Set that is to be updated to include
     *  all "really internal" properties for a serialize call.
     */
    private static void setAllDefaultProperties( HashSet propertySet )
    {
        // Clearing first discards whatever the set held, including the Property_ALL marker, and
        // replaces it with this fixed list. Property_parameters is not in the list, so account
        // parameters appear only when a query names them explicitly.
        propertySet.clear();
        propertySet.add( XmlTag.Property_hasChildren        );
        propertySet.add( XmlTag.Property_defaultName        );
        propertySet.add( XmlTag.Property_name               );
        propertySet.add( XmlTag.Property_objectClass        );
        propertySet.add( XmlTag.Property_ancestors          );
        propertySet.add( XmlTag.Property_searchPath );
        propertySet.add( XmlTag.Property_defaultDescription );
        propertySet.add( XmlTag.Property_description        );
        propertySet.add( XmlTag.Property_businessPhone      );
        propertySet.add( XmlTag.Property_contentLocale      );
        propertySet.add( XmlTag.Property_email              );
        propertySet.add( XmlTag.Property_faxPhone           );
        propertySet.add( XmlTag.Property_givenName          );
        propertySet.add( XmlTag.Property_homePhone          );
        propertySet.add( XmlTag.Property_mobilePhone        );
        propertySet.add( XmlTag.Property_pagerPhone         );
        propertySet.add( XmlTag.Property_postalAddress      );
        propertySet.add( XmlTag.Property_productLocale      );
        propertySet.add( XmlTag.Property_surname            );
        propertySet.add( XmlTag.Property_userName           );
        propertySet.add( XmlTag.Property_userPassword       );
        propertySet.add( XmlTag.Property_capabilities       );
        propertySet.add( XmlTag.Property_members );
        propertySet.add( XmlTag.Property_securityMembers );
        propertySet.add( XmlTag.Property_distributionMembers );
    }
    
    /**
     * Creates response spec for a query response.
     *
     * Serializes a CAM Query object.
     *
     * @param theQuery Holds client specified query parameters (e.g. objectClass).
     * @param theResult Contains search results.
     * @param theNsAncestors If there are search criteria in query than this represents path
     *    from root to query base object. For sample, consider query of forms
     *    searchPath CAMID( <namespaceID>:<namespaceID> )//group[@name="toplevel1"] or
     *    searchPath CAMID( <namespaceID>:<namespaceID> )/courses/group[@name="toplevel1"] or
     *    searchPath CAMID( <namespaceID>:<namespaceID> )/courses//group[@name="toplevel1"] or
     *    searchPath CAMID( <namespaceID>:<namespaceID> )/courses/cs/group[@name="toplevel1"]
     *  In this case ancestors for returned toplevel are namebases and namebases\courses and
     *  namebases\courses\cs respectively. theNsAncestors represents ancestors of top level in
     *  the path which is namebases.
     *
     *@param theStringBuffer Place to write response content.
     */
    public static void serialize( Query                theQuery
                                  , IQueryResult       theResult
                                  , Ancestor[] theNsAncestors
                                  , StringBuffer       theStringBuffer )
    {
        /*------------------*\
        |  DECLARATIONS      |
        \*------------------*/

        //
        // Sets defining which properties to send back to client.  Entries are of the form XmlTag.Property_*
        //
        // Property_ALL is internal name for "all external properties".
        HashSet  propertySet = new HashSet();
        // These three sets become the primary property set for objects written under a group's or
        // role's members, securityMembers and distributionMembers elements respectively;
        // propertySet governs only the top-level result objects.
        HashSet  membersPropertySet = new HashSet();
        HashSet  securityMembersPropertySet = new HashSet();
        HashSet  distributionMembersPropertySet = new HashSet();

        //
        // Locale for which data should be returned (e.g. for names, descriptions).
        //
        Locale contentLocale = Locale.ENGLISH;
        
        //
        // Namespace ID to prefix all object IDs with in response (with ':' delimiter).
        //
        String namespaceID    = null;

        /*------------------*\
        |  RESPONSE String     |
        \*------------------*/
        
        //
        // Get query settings
        //
        if ( theQuery != null )
        {
            //
            // Get namespace ID used as prefix for object IDs
            //
            namespaceID = theQuery.getNamespaceID();
        }
        
        // The query's requested property names go straight into propertySet, and a request for
        // Property_ALL is expanded below.
        if ( theQuery != null )
        {   
            String[] properties = theQuery.getRealInternalProperties();
            for ( int i = 0; i < properties.length; i++ )
            {
                propertySet.add( properties[i] );
            }
            // The query option is cast to QueryOption to read the per-reference property lists. A
            // null list for any reference kind leaves that set empty, so it later receives the
            // searchPath default.
            QueryOption queryOption = (QueryOption)theQuery.getQueryOption();
            if ( queryOption != null )
            {
                String[] refProperties;
                refProperties = queryOption.getRefPropsForSerialize( XmlTag.Property_members );
                if ( refProperties != null )
                {
                    for ( int i = 0; i < refProperties.length; i++ )
                    {
                        membersPropertySet.add( refProperties[i] );
                    }
                }
                refProperties = queryOption.getRefPropsForSerialize( XmlTag.Property_securityMembers );
                if ( refProperties != null )
                {
                    for ( int i = 0; i < refProperties.length; i++ )
                    {
                        securityMembersPropertySet.add( refProperties[i] );
                    }
                }
                refProperties = queryOption.getRefPropsForSerialize( XmlTag.Property_distributionMembers );
                if ( refProperties != null )
                {
                    for ( int i = 0; i < refProperties.length; i++ )
                    {
                        distributionMembersPropertySet.add( refProperties[i] );
                    }
                }
            }
        }
        //
        // Without a query all internal properties are returned
        //
        else
        {
            // With no query, every default property is returned and namespaceID stays null.
            // Non-namespace search paths then read CAMID("null:<id>") because StringBuffer appends
            // a null String as "null".
            propertySet.add( XmlTag.Property_ALL );
        }
        
        // When ALL is requested, the member sets are rebuilt too, which overwrites any reference
        // properties read from the query option with the full default list.
        if ( propertySet.contains( XmlTag.Property_ALL ) )
        {
            setAllDefaultProperties( propertySet );
            setAllDefaultProperties( membersPropertySet );
            setAllDefaultProperties( securityMembersPropertySet );
            setAllDefaultProperties( distributionMembersPropertySet );
        }
        
        //
        // If no property is requested for members in query option, then add internal property search path for members.
        //
        if ( membersPropertySet.isEmpty() )
        {
            membersPropertySet.add( XmlTag.Property_searchPath );
        }
        
        //
        // If no property is requested for securityMembers in query option, then add internal property search path for members.
        //
        if ( securityMembersPropertySet.isEmpty() )
        {
            securityMembersPropertySet.add( XmlTag.Property_searchPath );
        }
        
        //
        // If no property is requested for distributionMembers in query option, then add internal property search path for members.
        //
        if ( distributionMembersPropertySet.isEmpty() )
        {
            distributionMembersPropertySet.add( XmlTag.Property_searchPath );
        }
        
        //
        // Generate queryResponse response spec
        //
        if ( theResult != null )
        {
            //
            // Add results as array
            //
            IBaseClass[] objects = theResult.getObjects();
            // A null object array is treated like an empty one and yields an empty queryResult
            // with arrayType cm:baseClass[0].
            int len = objects != null ? objects.length : 0;
            theStringBuffer.append( "<queryResponse xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\">" );
            theStringBuffer.append( new StringBuffer().append( "<queryResult xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"cm:baseClass[").append(len).append( "]\">" ).toString());
            
            //
            // Add each base class as an item
            //
            for ( int i = 0; i < len; i++ )
            {
                // contentLocale is Locale.ENGLISH for every call from here; nothing in this method
                // changes it.
                serialize( objects[i], propertySet, membersPropertySet, securityMembersPropertySet, distributionMembersPropertySet, contentLocale, theNsAncestors, namespaceID, theStringBuffer );
            }
            
            //
            // All done
            //
            theStringBuffer.append( "</queryResult>" );
            theStringBuffer.append( "</queryResponse>" );
        }
        
        return;
    }

    /**
     * Returns the string representation of a CAM object class.
     *
     * @param theBaseClass CAM object.
     *
     * @return String representation of object class.
     */
     private static String getObjectClassString( IBaseClass theBaseClass )
     {
        // The checks run in a fixed order, and the first interface matched wins. An object
        // implementing none of these five interfaces is labelled with the generic base-class tag.
        if ( theBaseClass instanceof INamespace )
        {
            return XmlTag.Namespace;
        }
        else
        if ( theBaseClass instanceof INamespaceFolder )
        {
            return XmlTag.NamespaceFolder;
        }
        else
        if ( theBaseClass instanceof IAccount )
        {
            return XmlTag.Account;
        }
        else
        if ( theBaseClass instanceof IGroup )
        {
            return XmlTag.Group;
        }
        else
        if ( theBaseClass instanceof IRole )
        {
            return XmlTag.Role;
        }
        
        return XmlTag.BaseClass;
     }
     
    /*
     * Performs needed logic to determine default name for an object.
     *
     * @param theObject IBaseClass object (e.g. namespace, account, group, role)
     *
     * @param theContentLocale Locale in which data is suppose to be returned in.
     *
     * @return Returns default name for an object.
     *
     *
     */
     private static String getDefaultName( IBaseClass theObject, Locale theContentLocale )
     {
        // Fallback chain: the name in the content locale, then in m_serverLocale, then in the
        // first locale the object reports, then "". For example, with content locale fr, server
        // locale en and names only in de, this returns the de name.
        String value = theObject.getName( theContentLocale );
            if ( value == null )
            {
                value = theObject.getName( m_serverLocale );
                if ( value == null )
                {
                    Locale[] availableLocales = theObject.getAvailableNameLocales();
                    if ( availableLocales != null && availableLocales.length > 0 )
                    {
                        value = theObject.getName( availableLocales[0] );
                    }
                }
            }
            // The empty-string default means callers never receive null and always write a
            // defaultName or title element.
            if ( value == null )
            {
                value =  "";
            }

        return value;
     }
     
    /*
     * Performs needed logic to determine default description for an object.
     *
     * @param theObject IUiClass object (e.g. namespace, account, group, role)
     *
     * @param theContentLocale Locale in which data is suppose to be returned in.
     *
     * @return Returns default description for an object.
     *
     *
     */
     private static String getDefaultDescription( IUiClass theObject, Locale theContentLocale )
     {
        // Same fallback chain as getDefaultName but over descriptions: content locale, then
        // m_serverLocale, then the first available description locale, and "" when none is found.
        String value = theObject.getDescription( theContentLocale );
            if ( value == null )
            {
                value = theObject.getDescription( m_serverLocale );
                if ( value == null )
                {
                    Locale[] availableLocales = theObject.getAvailableDescriptionLocales();
                    if ( availableLocales != null && availableLocales.length > 0 )
                    {
                        value = theObject.getDescription( availableLocales[0] );
                    }
                }
            }
            if ( value == null )
            {
                value =  "";
            }

        return value;
     }

    /**  
     * Serializes a CAM object as a query result item.
     *
     * @param theObject Internal CAM object to be serialized.
     *
     * @param thePropertySet Set of properties of object which need to be serialized.
     *
     * @param theContentLocale Locale in which data is suppose to be returned in.
     *
     * @param theStringBuffer Place to write response content.
     *
     */
    private static void serialize( IBaseClass    theObject
                                   , Set           thePropertySet
                                   , Set           theMembersPropertySet
                                   , Set           theSecurityMembersPropertySet
                                   , Set           theDistributionMembersPropertySet
                                   , Locale        theContentLocale
                                   , Ancestor[] theNsAncestors
                                   , String        theNamespaceID
                                   , StringBuffer  theStringBuffer )
    {

        /*------------------*\
        |    DECLARATIONS    |
        \*------------------*/
        //
        // return value
        //
        String value = null;

        //
        // Get object class for object.
        //
        String objectClass = getObjectClassString( theObject );
        
        //
        // Build serialization of IBaseClass
        //
        theStringBuffer.append( 
            new StringBuffer().append( "<item xsi:type=\"cm:" ).append(objectClass).append( "\">" ).toString());


    /*------------------*\
    | CLASS OBJECTCLASS  |
    \*------------------*/
        if ( thePropertySet.contains( XmlTag.Property_objectClass ) )
        {
            // Written only when objectClass was requested; the same string also appears as the
            // item's xsi:type above, whether or not this element is written.
            if ( objectClass != null )
           {
            theStringBuffer.append( "<objectClass xsi:type=\"cm:classEnumProp\">" );
            theStringBuffer.append( 
                    new StringBuffer().append( "<value xsi:type=\"cm:classEnum\">" ).append(objectClass).append( "</value>" ).toString());
            theStringBuffer.append( "</objectClass>" );
           }
        }


    /*------------------*\
    | CLASS SEARCHPATH   |
    \*------------------*/
        // namespace objects have no namespace ID prefix in their search path.
        String camID = null;
        // A namespace's search path is its own object ID inside CAMID("…"), with no prefix. Every
        // other object is prefixed with the namespace ID and a colon, so namespace "ns" and
        // account ID "u1" give CAMID("ns:u1").
        if ( theObject instanceof INamespace ) 
        {
          camID = new StringBuffer().append("CAMID(\"").append(theObject.getObjectID()).append("\")").toString();
        }
        else
        {
          camID = new StringBuffer().append("CAMID(\"").append(theNamespaceID).append(":").append(XmlEncodedString(theObject.getObjectID())).append("\")").toString();
        }
        
        // addStringProp writes the search path only when Property_searchPath is in the set, which
        // the member-set default always guarantees for nested members.
        addStringProp( thePropertySet, XmlTag.Property_searchPath, camID, theStringBuffer );
            
    /*------------------*\
    | CLASS ANCESTOR     |
    \*------------------*/
        if ( thePropertySet.contains( XmlTag.Property_ancestors ) )
        {
            // The owning namespace is looked up by ID. When the lookup returns null, the namespace
            // entry is left out and the ancestor count below is one lower.
            INamespace namespace = CustomProviderProxy.getNamespace( theNamespaceID );
            
            //
            // Get ancestors of base object
            //
            IBaseClass[] ancestors = theObject.getAncestors();

            //
            // Calculate total number of ancestors
            //
            int len = 0;
            // The declared array size must equal the number of items written below. It is the
            // query's ancestors plus the object's own ancestors plus one for a resolved namespace;
            // for example 1 + 2 + 1 gives cm:ancestorInfo[4].
            if ( theNsAncestors != null )
            {
                len += theNsAncestors.length;
            }
            if ( ancestors != null )
            {
                len += ancestors.length;
            }
            if ( namespace != null )
            {
                len++;
            }

            //
            // Add ancestors as array
            //
            if ( len > 0 )
            {
                theStringBuffer.append( "<ancestors xsi:type=\"cm:ancestorInfoArrayProp\">" );
                theStringBuffer.append( 
                    new StringBuffer().append( "<value xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"cm:ancestorInfo[").append(len).append( "]\">" ).toString());
                
                //
                // Add ancestors from query if they exist
                //
                if ( theNsAncestors != null )
                {
                    for ( int i = 0; i < theNsAncestors.length; i++ )
                    {
                        // Each Ancestor is appended through StringBuffer.append(Object), so its
                        // toString() must already produce a complete ancestorInfo item.
                        theStringBuffer.append( theNsAncestors[i] );
                    }
                }

                //
                // Add namespace as ancestor
                //
                if ( namespace != null )
                {
                    // The namespace entry comes after the query-supplied ancestors and before the
                    // object's own ancestors, and its search path carries no namespace prefix,
                    // matching how namespaces themselves are written above.
                    String objectID = new String( namespace.getObjectID() );
                    escapeDelimiterCharacter( objectID );

                    //
                    // Build serialization of IBaseClass
                    //
                    theStringBuffer.append( "<item xsi:type=\"cm:ancestorInfo\">" );
                    theStringBuffer.append( 
                        new StringBuffer().append( "<objectClass xsi:type=\"cm:classEnum\">" ).append( getObjectClassString( namespace ) ).append( "</objectClass>" ).toString());
                    theStringBuffer.append( 
                        new StringBuffer().append( "<searchPath xsi:type=\"xsd:string\" xml:space=\"preserve\">CAMID(\"" ).append(XmlEncodedString(objectID)).append( "\")</searchPath>" ).toString());                        
                    String title = getDefaultName( namespace, theContentLocale );
                    theStringBuffer.append( 
                        new StringBuffer().append( "<title xsi:type=\"xsd:string\" xml:space=\"preserve\">" ).append(XmlEncodedString(title)).append( "</title>" ).toString());                        
                    theStringBuffer.append( "</item>" );
                }

                //
                // Add remaining ancestors if any
                //
                if ( ancestors != null )
                {
                    // The object's own ancestors are written last, each with a namespace-prefixed
                    // search path, a class taken from getObjectClassString and a title from
                    // getDefaultName in the content locale.
                    for ( int i = 0; i < ancestors.length; i++ )
                    {
                        escapeDelimiterCharacter( theNamespaceID );
                        String ancestorID = new String( ancestors[i].getObjectID() );
                        escapeDelimiterCharacter( ancestorID );
                        //
                        // Write out ancestor item
                        //
                        theStringBuffer.append( "<item xsi:type=\"cm:ancestorInfo\">" );
                        theStringBuffer.append( 
                            new StringBuffer().append( "<objectClass xsi:type=\"cm:classEnum\">" ).append( getObjectClassString( ancestors[i] ) ).append( "</objectClass>" ).toString());
                        theStringBuffer.append( 
                            new StringBuffer().append( "<searchPath xsi:type=\"xsd:string\" xml:space=\"preserve\">CAMID(\"").append(theNamespaceID).append(":").append(XmlEncodedString(ancestorID)).append( "\")</searchPath>" ).toString());                        
                        String title = getDefaultName( ancestors[i], theContentLocale );
                        theStringBuffer.append( 
                            new StringBuffer().append( "<title xsi:type=\"xsd:string\" xml:space=\"preserve\">" ).append(XmlEncodedString(title)).append( "</title>" ).toString());                        
                        theStringBuffer.append( "</item>" );
                    }
                }
                theStringBuffer.append( "</value>" );
                theStringBuffer.append( "</ancestors>" );
            }
        }


    /*------------------*\
    | CLASS DEFAULTNAME  |
    \*------------------*/
        if ( thePropertySet.contains( XmlTag.Property_defaultName ) )
        {
            //
            // Get default name for base class.
            //
            value = getDefaultName( theObject, theContentLocale );

            //
            // Write defaut name to content spec
            //
            theStringBuffer.append( "<defaultName xsi:type=\"cm:tokenProp\">" );
            // Because getDefaultName never returns null, a requested defaultName is always
            // written, possibly with an empty value.
            theStringBuffer.append( 
                new StringBuffer().append( "<value xsi:type=\"xsd:string\" xml:space=\"preserve\">" ).append(XmlEncodedString(value)).append( "</value>" ).toString());                        
            theStringBuffer.append( "</defaultName>" );
        }
          


    /*------------------*\
    |   CLASS NAME       |
    \*------------------*/
        if ( thePropertySet.contains( XmlTag.Property_name ) )
        {
            //
            // Get list of all available translated names.
            //
            Locale[] locales = theObject.getAvailableNameLocales();
            // With no available locales the name element is still written, holding an empty array
            // declared as cm:multilingualToken[0].
            int      len = 0;
            if ( locales != null )
            {
                len = locales.length;
            }

            //
            // Write out multilingual name information to spec.:
            //
            theStringBuffer.append( "<name xsi:type=\"cm:multilingualTokenProp\">" );
            theStringBuffer.append( 
                new StringBuffer().append( "<value xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"cm:multilingualToken[").append(len).append( "]\">" ).toString());
            for ( int i = 0; i < len; i++ )
            {
                //
                // Get name for this locale
                //
                String name = theObject.getName( locales[i] );

                //
                // Get CCL name for locale.
                //
                String localeString = null;
                try
                {
                    // Any Throwable from the mapping is absorbed and the locale text stays null.
                    // XmlEncodedString then writes an empty locale element, and the name itself is
                    // still emitted.
                    localeString = m_cclConfig.mapContentLocale( locales[i].toString(), true );
                }
                catch( Throwable t )
                {
                    //
                    // Leave the locale string unset.
                    //
                }

                //
                // Build serialization of ITranslation
                //
                theStringBuffer.append( "<item xsi:type=\"cm:multilingualToken\">" );
                theStringBuffer.append( 
                    new StringBuffer().append( "<locale xsi:type=\"xsd:string\">" ).append(XmlEncodedString(localeString)).append( "</locale>" ).toString());                        
                // A locale whose name is null still gets an item with its locale, just without a
                // value element.
                if ( name != null )
                {
                    theStringBuffer.append( 
                        new StringBuffer().append( "<value xsi:type=\"xsd:string\" xml:space=\"preserve\">" ).append(XmlEncodedString(name)).append( "</value>" ).toString());                        
                }
                theStringBuffer.append( "</item>" );
            }

            //
            // All done
            //
            theStringBuffer.append( "</value>" );
            theStringBuffer.append( "</name>" );
        }


    /*------------------*\
    | CLASS HASCHILDREN  |
    \*------------------*/
        if ( thePropertySet.contains( XmlTag.Property_hasChildren ) )
        {
            //
            // Write out hasChildren information to spec.:
            //
            theStringBuffer.append( "<hasChildren xsi:type=\"cm:booleanProp\">" );
            // getHasChildren's boolean is appended directly, giving "true" or "false".
            theStringBuffer.append( 
                new StringBuffer().append( "<value xsi:type=\"xsd:boolean\">" ).append(theObject.getHasChildren()).append( "</value>" ).toString());                        
            theStringBuffer.append( "</hasChildren>" );
        }            

        //
        // Add remaining level specific data
        //
        if ( theObject instanceof IUiClass )
        {
            // The IUiClass check stands apart from the else-if chain below, so an object that is
            // both IUiClass and, say, IAccount gets its description properties first and then its
            // account properties, all inside the same item.
            serialize( (IUiClass)theObject
                       , thePropertySet 
                       , theContentLocale     
                       , theStringBuffer );
        }            
        if ( theObject instanceof INamespace )
        {
            serialize( (INamespace)theObject
                       , thePropertySet 
                       , theContentLocale     
                       , theStringBuffer );
        }
        else
        if ( theObject instanceof IAccount )
        {
            serialize( (IAccount)theObject
                       , thePropertySet 
                       , theContentLocale     
                       , theStringBuffer );
        }
        else
        if ( theObject instanceof IGroup )
        {
            // Groups and roles also receive the member property sets, ancestors and namespace ID,
            // because they serialize their members as full nested items.
            serialize( (IGroup)theObject
                       , thePropertySet 
                       , theMembersPropertySet
                       , theSecurityMembersPropertySet
                       , theDistributionMembersPropertySet
                       , theContentLocale     
                       , theNsAncestors     
                       , theNamespaceID
                       , theStringBuffer );
        }
        else
        if ( theObject instanceof IRole )
        {
            serialize( (IRole)theObject
                       , thePropertySet 
                       , theMembersPropertySet
                       , theSecurityMembersPropertySet
                       , theDistributionMembersPropertySet
                       , theContentLocale     
                       , theNsAncestors     
                       , theNamespaceID
                       , theStringBuffer );
        }

        
        //
        // Finished with IBaseClass object
        //
        theStringBuffer.append( "</item>" );

    }
    /**  
     * Return capabilities XML property for namespace.
     *
     * @param theObject Namespace to be serialized.
     * @param thePropertySet Set of properties of object which need to be serialized.
     */
    private static void serialize( INamespace           theObject
                                   , Set                thePropertySet 
                                   , Locale             theContentLocale
                                   , StringBuffer       theStringBuffer )
    {
        /*------------------*\
        |     CAPABILITIES   |
        \*------------------*/
        String[] capabilities = theObject.getCapabilities();
        // The element is written only when capabilities were requested; each capability becomes an
        // escaped string item in document order.
        if ( thePropertySet.contains( XmlTag.Property_capabilities ) )
        {
            theStringBuffer.append( "<capabilities xsi:type=\"cm:stringArrayProp\">" );
            theStringBuffer.append( "<value xsi:type=\"bus:arrayOfString\">" );
            for ( int i = 0; i < capabilities.length; i++ )
            {
                theStringBuffer.append( 
                    new StringBuffer().append( "<item xsi:type=\"xsd:string\" xml:space=\"preserve\">" ).append(XmlEncodedString(capabilities[i])).append( "</item>" ).toString());                        
            }
            theStringBuffer.append( "</value>" );
            theStringBuffer.append( "</capabilities>" );
        }
    }
    
    /**  
     * Return description and default description XML properties for an object.
     *
     * @param theObject Internal CAM object to be serialized.
     * @param thePropertySet Set of properties of object which need to be serialized.
     */
    private static void serialize( IUiClass           theObject
                                   , Set                thePropertySet 
                                   , Locale             theContentLocale
                                   , StringBuffer       theStringBuffer )
    {
        /*------------------*\
        |  CLASS DESCRIPTION |
        \*------------------*/
        if ( thePropertySet.contains( XmlTag.Property_description ) )
        {
            //
            // Get list of all available translated descriptions.
            //
            Locale[] locales = theObject.getAvailableDescriptionLocales();
            // As with names, a missing locale list still writes the description element with an
            // empty array.
            int      len = 0;
            if ( locales != null )
            {
                len = locales.length;
            }

            //
            // Write out multilingual description information to spec.:
            //
            theStringBuffer.append( "<description xsi:type=\"cm:multilingualStringProp\">" );
            theStringBuffer.append( 
                new StringBuffer().append( "<value xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"cm:multilingualString[").append(len).append( "]\">" ).toString());
            for ( int i = 0; i < len; i++ )
            {
                //
                // Get description for this locale
                //
                String description = theObject.getDescription( locales[i] );

                //
                // Get CCL name for locale.
                //
                String localeString = null;
                try
                {
                    // Only CCLConfigurationException is absorbed here; any other exception from
                    // the mapping propagates out of the serialization, unlike in the name loop,
                    // which catches every Throwable.
                    localeString = m_cclConfig.mapContentLocale( locales[i].toString(), true );
                }
                catch (CCLConfigurationException e)
                {
                    //
                    // Leave the locale string unset.
                    //
                }

                //
                // Build serialization of ITranslation
                //
                theStringBuffer.append( "<item xsi:type=\"cm:multilingualString\">" );
                theStringBuffer.append( 
                    new StringBuffer().append( "<locale xsi:type=\"xsd:string\">" ).append(XmlEncodedString(localeString)).append( "</locale>" ).toString());                        
                // A null description leaves the item with only its locale.
                if ( description != null )
                {
                    theStringBuffer.append( 
                        new StringBuffer().append( "<value xsi:type=\"xsd:string\" xml:space=\"preserve\">" ).append(XmlEncodedString(description)).append( "</value>" ).toString());                        
                }
                theStringBuffer.append( "</item>" );
            }

            //
            // All done
            //
            theStringBuffer.append( "</value>" );
            theStringBuffer.append( "</description>" );
        }


    /*--------------------------*\
    | CLASS DEFAULTDESCRIPTION   |
    \*--------------------------*/
        if ( thePropertySet.contains( XmlTag.Property_defaultDescription ) )
        {
            //
            // Get default description for base class.
            //
            String value = getDefaultDescription( theObject, theContentLocale );

            //
            // Write default description to spec.
            //
            theStringBuffer.append( "<defaultDescription xsi:type=\"cm:stringProp\">" );
            // getDefaultDescription never returns null, so a requested defaultDescription is
            // always written, possibly empty.
            theStringBuffer.append( 
                new StringBuffer().append( "<value xsi:type=\"xsd:string\" xml:space=\"preserve\">" ).append(XmlEncodedString(value)).append( "</value>" ).toString());                        
            theStringBuffer.append( "</defaultDescription>" );
        }

    } 
    /**
     * Writes a string XML name/value pair for a query result XML property.
     *
     * @param thePropertySet Set of properties of object which need to be serialized.
     *
     */
    private static void addStringProp( Set thePropertySet, String theName, String theValue, StringBuffer theStringBuffer )
    {
        // Nothing is written when the property was not requested or the value is null, so a
        // requested but missing field simply does not appear.
        if ( thePropertySet.contains( theName ) && theValue != null )
        {

            //
            // Add escape needed for string returned for search path
            //
            if ( theName == XmlTag.Property_searchPath )
            {
                // == compares references, so the escape runs only when the caller passes the
                // XmlTag constant itself; an equal string from elsewhere would not trigger it.
                escapeDelimiterCharacter( theValue );
            }

            //
            // Build XML property spec.
            //
            theStringBuffer.append( 
                new StringBuffer().append( "<" ).append(theName).append( " xsi:type=\"cm:stringProp\">" ).toString());
            // The element name is the property tag itself, and the value is escaped inside a
            // preserve-space string element.
            theStringBuffer.append( 
                new StringBuffer().append( "<value xsi:type=\"xsd:string\" xml:space=\"preserve\">" ).append(XmlEncodedString(theValue)).append( "</value>" ).toString());
            theStringBuffer.append( 
                new StringBuffer().append( "</" ).append(theName).append( ">" ).toString());
        }
    }

    /**
     * Writes a language XML name/value pair for a query result XML property.
     *
     * @param thePropertySet Set of properties of object which need to be serialized.
     */
    private static void addLanguageProp( Set thePropertySet, String theName, Locale theValue, StringBuffer theStringBuffer )
    {
        // The value is written as Locale.toString(), for example "en_US" for English in the US,
        // and the element is skipped when the locale is null or not requested.
        if ( thePropertySet.contains( theName ) && theValue != null )
        {
            //
            // Build XML property spec.
            //
            theStringBuffer.append( 
                new StringBuffer().append( "<" ).append(theName).append( " xsi:type=\"cm:languageProp\">" ).toString());
            theStringBuffer.append( 
                new StringBuffer().append( "<value xsi:type=\"xsd:string\" xml:space=\"preserve\">" ).append(XmlEncodedString(theValue.toString())).append( "</value>" ).toString());
            theStringBuffer.append( 
                new StringBuffer().append( "</" ).append(theName).append( ">" ).toString());
        }
    }

    /**  
     * Return account XML properties for query result.
     *
     * @param theObject Account object to be serialized.
     *
     * @param thePropertySet Set of properties of object which need to be serialized.
     *
     */
    private static void serialize( IAccount        theObject
                                   , Set           thePropertySet 
                                   , Locale        theContentLocale
                                   , StringBuffer  theStringBuffer )
    {

        //
        // Add simple string values
        //
        addStringProp( thePropertySet, XmlTag.Property_businessPhone, theObject.getBusinessPhone(), theStringBuffer );
        // Output order is fixed by this sequence, not by the order in which the query listed the
        // properties.
        addStringProp( thePropertySet, XmlTag.Property_email,         theObject.getEmail(), theStringBuffer );
        addStringProp( thePropertySet, XmlTag.Property_faxPhone,      theObject.getFaxPhone(), theStringBuffer );
        addStringProp( thePropertySet, XmlTag.Property_givenName,     theObject.getGivenName(), theStringBuffer );
        addStringProp( thePropertySet, XmlTag.Property_homePhone,     theObject.getHomePhone(), theStringBuffer );
        addStringProp( thePropertySet, XmlTag.Property_mobilePhone,   theObject.getMobilePhone(), theStringBuffer );
        addStringProp( thePropertySet, XmlTag.Property_pagerPhone,    theObject.getPagerPhone(), theStringBuffer );
        addStringProp( thePropertySet, XmlTag.Property_postalAddress, theObject.getPostalAddress(), theStringBuffer );
        addStringProp( thePropertySet, XmlTag.Property_surname,       theObject.getSurname(), theStringBuffer );
        addStringProp( thePropertySet, XmlTag.Property_userName,      theObject.getUserName(), theStringBuffer );

        //
        // Add language profile settings
        //
        addLanguageProp( thePropertySet, XmlTag.Property_contentLocale, theObject.getContentLocale(), theStringBuffer );
        // Content and product locales use the language-property form rather than the plain string
        // form.
        addLanguageProp( thePropertySet, XmlTag.Property_productLocale, theObject.getProductLocale(), theStringBuffer );

        //
          // Add parameters
        //
          if ( thePropertySet.contains( XmlTag.Property_parameters ))
        {
            // The parameters element is omitted entirely when the account reports no custom
            // property names, even if parameters were requested.
            String[] propNames = theObject.getCustomPropertyNames();
            if (propNames!=null && propNames.length > 0)
            {
                //
                // Add name value pairs for parameters
                //
                theStringBuffer.append( "<parameters xsi:type=\"cm:parameterValueArrayProp\">" );

                //
                // For each property create a name value pair
                //
                int propLength = (propNames != null) ? propNames.length : 0;

                // The declared count equals the number of name items written; the null guard here
                // repeats the check just above, so propLength is always propNames.length.
                theStringBuffer.append( 
                    new StringBuffer().append( "<value xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"cm:parameterValue[")
                                  .append(propLength)
                                  .append( "]\">" ).toString());

                for ( int nProp = 0; nProp < propLength; nProp++ )
                {
                    theStringBuffer.append( "<item xsi:type=\"cm:parameterValue\">" );

                    // add name
                    theStringBuffer.append( "<name xsi:type=\"xs:string\">" );
                    // Names and values are escaped with EscapedWriteTo directly rather than
                    // through XmlEncodedString, so a null entry would not be mapped to "".
                    theStringBuffer.append( EscapedWriteTo.apply( propNames[nProp] ).toString() );
                    theStringBuffer.append( "</name>" );

                    // add values for name
                    String[] propValues = theObject.getCustomPropertyValue(propNames[nProp].toString());
                    // A property with no values still gets an item with its name and an empty
                    // cm:parmValueItem[0] array.
                    int valLength = (propValues!=null)?propValues.length:0;

                    theStringBuffer.append( "<value xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"cm:parmValueItem[");
                    theStringBuffer.append( valLength );
                    theStringBuffer.append( "]\">" );

                    for (int nVal = 0; nVal < valLength; nVal++)
                    {
                          theStringBuffer.append( "<item xsi:type=\"cm:simpleParmValueItem\">" );

                    // include all parmvalues:
                        theStringBuffer.append( "<inclusive xsi:type=\"xs:boolean\">true</inclusive>" );
                        theStringBuffer.append( "<display xsi:type=\"xs:string\">");
                        // Each value is written twice, as both display and use text, and every
                        // value item is marked inclusive.
                        theStringBuffer.append( EscapedWriteTo.apply( propValues[nVal] ).toString() );
                        theStringBuffer.append( "</display>");
                        theStringBuffer.append( "<use xsi:type=\"xs:string\">");
                        theStringBuffer.append( EscapedWriteTo.apply( propValues[nVal] ).toString() );
                        theStringBuffer.append( "</use>");
                    theStringBuffer.append( "</item>" );
                    }
                    theStringBuffer.append( "</value>" );            
                    // end value

                theStringBuffer.append( "</item>" );
                }
                theStringBuffer.append( "</value>" );
                theStringBuffer.append( "</parameters>" );
            }
        }


    }

    /**  
     * Return group member XML properties for query result.
     *
     * @param theObject Group to be serialized.
     * @param thePropertySet Set of properties of object which need to be serialized.
     */
    private static void serialize( IGroup          theObject
                                   , Set           thePropertySet 
                                   , Set           theMembersPropertySet
                                   , Set           theSecurityMembersPropertySet
                                   , Set           theDistributionMembersPropertySet
                                   , Locale        theContentLocale
                                   , Ancestor[] theNsAncestors
                                   , String        theNamespaceID
                                   , StringBuffer  theStringBuffer )
    {

        /*------------------*\
        |     MEMBERS        |
        \*------------------*/
        IBaseClass[] members = theObject.getMembers();
        // The one members array feeds all three sections. Each section is written only when its
        // own property is in this object's set, and it passes its own reference set to the members
        // as their primary set. Nested groups recurse again only when that set itself requests
        // member properties, as it does after an ALL expansion.
        if ( members != null && members.length > 0 && thePropertySet.contains( XmlTag.Property_members ) )
            {
            theStringBuffer.append( "<members xsi:type=\"cm:baseClassArrayProp\">" );
            theStringBuffer.append( 
                new StringBuffer().append( "<value xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"cm:baseClass[").append(members.length).append( "]\">" ).toString());
                for ( int i = 0; i < members.length; i++ )
                {
                    // The members set serves both as the primary set for these members and as the
                    // members set for their own members, so the same selection applies at every
                    // nesting depth.
                    serialize( members[i], theMembersPropertySet, theMembersPropertySet, theSecurityMembersPropertySet, theDistributionMembersPropertySet, theContentLocale, theNsAncestors, theNamespaceID, theStringBuffer );
                }
            theStringBuffer.append( "</value>" );
            theStringBuffer.append( "</members>" );
        }
        if ( members != null && members.length > 0 && thePropertySet.contains( XmlTag.Property_securityMembers ) )
        {
            theStringBuffer.append( "<securityMembers xsi:type=\"cm:baseClassArrayProp\">" );
            theStringBuffer.append( 
                new StringBuffer().append( "<value xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"cm:baseClass[").append(members.length).append( "]\">" ).toString());
                for ( int i = 0; i < members.length; i++ )
                {
                    serialize( members[i], theSecurityMembersPropertySet, theMembersPropertySet, theSecurityMembersPropertySet, theDistributionMembersPropertySet, theContentLocale, theNsAncestors, theNamespaceID, theStringBuffer );
                }
            theStringBuffer.append( "</value>" );
            theStringBuffer.append( "</securityMembers>" );
        }
        if ( members != null && members.length > 0 && thePropertySet.contains( XmlTag.Property_distributionMembers ) )
        {
            theStringBuffer.append( "<distributionMembers xsi:type=\"cm:baseClassArrayProp\">" );
            theStringBuffer.append( 
                new StringBuffer().append( "<value xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"cm:baseClass[").append(members.length).append( "]\">" ).toString());
                for ( int i = 0; i < members.length; i++ )
                {
                    serialize( members[i], theDistributionMembersPropertySet, theMembersPropertySet, theSecurityMembersPropertySet, theDistributionMembersPropertySet, theContentLocale, theNsAncestors, theNamespaceID, theStringBuffer );
                }
            theStringBuffer.append( "</value>" );
            theStringBuffer.append( "</distributionMembers>" );
        }            
    } 
    /**
     * Return role member XML properties for query result.
     *
     * @param theObject Role to be serialized.
     *
     * @param theContentLocale Locale used to provide data in which.
     *
     * @param theStringBuffer Place to write roles.
     */
    private static void serialize( IRole           theObject
                                   , Set           thePropertySet 
                                   , Set           theMembersPropertySet
                                   , Set           theSecurityMembersPropertySet
                                   , Set           theDistributionMembersPropertySet
                                   , Locale        theContentLocale     
                                   , Ancestor[] theNsAncestors     
                                   , String        theNamespaceID
                                   , StringBuffer  theStringBuffer )
    {
        /*------------------*\
        |     MEMBERS        |
        \*------------------*/
        IBaseClass[] members = theObject.getMembers();
        // Mirrors the group version exactly: one members array, three optional sections, each
        // using its matching reference set as the members' primary property set.
        if ( members != null && members.length > 0 && thePropertySet.contains( XmlTag.Property_members ) )
            {
            theStringBuffer.append( "<members xsi:type=\"cm:baseClassArrayProp\">" );
            theStringBuffer.append( 
                new StringBuffer().append( "<value xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"cm:baseClass[").append(members.length).append( "]\">" ).toString());
                for ( int i = 0; i < members.length; i++ )
                {
                    serialize( members[i], theMembersPropertySet, theMembersPropertySet, theSecurityMembersPropertySet, theDistributionMembersPropertySet, theContentLocale, theNsAncestors, theNamespaceID, theStringBuffer );
                }
            theStringBuffer.append( "</value>" );
            theStringBuffer.append( "</members>" );
        }
        if ( members != null && members.length > 0 && thePropertySet.contains( XmlTag.Property_securityMembers ) )
        {
            theStringBuffer.append( "<securityMembers xsi:type=\"cm:baseClassArrayProp\">" );
            theStringBuffer.append( 
                new StringBuffer().append( "<value xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"cm:baseClass[").append(members.length).append( "]\">" ).toString());
                for ( int i = 0; i < members.length; i++ )
                {
                    serialize( members[i], theSecurityMembersPropertySet, theMembersPropertySet, theSecurityMembersPropertySet, theDistributionMembersPropertySet, theContentLocale, theNsAncestors, theNamespaceID, theStringBuffer );
                }
            theStringBuffer.append( "</value>" );
            theStringBuffer.append( "</securityMembers>" );
        }
        if ( members != null && members.length > 0 && thePropertySet.contains( XmlTag.Property_distributionMembers ) )
        {
            theStringBuffer.append( "<distributionMembers xsi:type=\"cm:baseClassArrayProp\">" );
            theStringBuffer.append( 
                new StringBuffer().append( "<value xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"cm:baseClass[").append(members.length).append( "]\">" ).toString());
                for ( int i = 0; i < members.length; i++ )
                {
                    serialize( members[i], theDistributionMembersPropertySet, theMembersPropertySet, theSecurityMembersPropertySet, theDistributionMembersPropertySet, theContentLocale, theNsAncestors, theNamespaceID, theStringBuffer );
                }
            theStringBuffer.append( "</value>" );
            theStringBuffer.append( "</distributionMembers>" );
        }            
    } 
    /**  
     * Writes the visa document and remembers the visa by its hash code.
     */
    public static void serialize( IVisa theVisa, String theNamespaceID, String thePassportID, StringBuffer theStringBuffer )
    {

        // The visa element records the escaped namespace ID; the inner object carries the passport
        // ID as its id and lists the user, roles and groups as child objects with
        // namespace-prefixed IDs.
        IAccount account = theVisa.getAccount();
                theStringBuffer.append( 
                new StringBuffer().append( "<visa xmlns=\"http://developer.norbevia.com/schemas/CAM/AAA/1/\" namespaceID=\"" ).append(XmlEncodedString(theNamespaceID)).append( "\">" ).toString());
        theStringBuffer.append( 
                    new StringBuffer().append( "<object id=\"" ).append(thePassportID).append( "\" class=\"visa\">" ).toString());
        // The user object is written only when the visa has an account with a non-null object ID.
        if ( account != null && account.getObjectID() != null )
        {
            theStringBuffer.append( 
                        new StringBuffer().append( "<object id=\"" ).append(XmlEncodedString(theNamespaceID)).append(":").append(XmlEncodedString(account.getObjectID())).append( "\" class=\"user\"/>" ).toString());
        }
        IRole[] roles = theVisa.getRoles();        
        // Null role or group arrays are skipped; every role and group present is written in array
        // order with class role or group.
        if ( roles != null )
        {
            for ( int i = 0; i < roles.length; i++ )
            {
                theStringBuffer.append( 
                            new StringBuffer().append( "<object id=\"" ).append(XmlEncodedString(theNamespaceID)).append(":").append(XmlEncodedString(roles[i].getObjectID())).append( "\" class=\"role\"/>" ).toString());
            }
        }
        IGroup[] groups = theVisa.getGroups();
        if ( groups != null )
        {
            for ( int i = 0; i < groups.length; i++ )
            {
                theStringBuffer.append( 
                            new StringBuffer().append( "<object id=\"" ).append(XmlEncodedString(theNamespaceID)).append(":").append(XmlEncodedString(groups[i].getObjectID())).append( "\" class=\"group\"/>" ).toString());
            }
        }
        theStringBuffer.append( "</object>" );
        //
        // Associate internal visa hashCode with document returned to caller
        //
        m_visas.put( String.valueOf( theVisa.hashCode() ), theVisa );
        // The hash code written here is the same key just stored in m_visas, which lets getVisa
        // map this document back to the live object. A visa with an equal hash code replaces the
        // earlier entry.
        theStringBuffer.append( "<providerSpecificData>");
        theStringBuffer.append( 
            new StringBuffer().append( "<hashCode>" ).append(theVisa.hashCode()).append( "</hashCode>"
                    ).toString());
        theStringBuffer.append( "</providerSpecificData>");
        theStringBuffer.append( "</visa>" );
    }

    /**
     * Return internal visa object associated with passed in visa document.
     *
     * @param theVisaDocument AAA visa document returned from AAA provider.
     *
     * @return "Visa" which was provided to caller.
     */
    public static IVisa getVisa( String theVisaDocument ) throws UnrecoverableException
    {
        // Adding 10 skips the ten characters of the opening hashCode tag, so for a document
        // holding <hashCode>12345</hashCode> the substring below is "12345", the key used by the
        // visa serializer.
        int start = theVisaDocument.indexOf( "<hashCode>" ) + 10;
        int end   = theVisaDocument.indexOf( "</hashCode>" );

        //
        // Get hashCode and visa associated with that hashCode
        //
        if( start != -1 && end != -1 )
        {
            String hashCode = theVisaDocument.substring( start, end );
            // Lookup succeeds only for visas serialized earlier through this class, because
            // m_visas is filled only by the visa serialize.
            IVisa  visa     = (IVisa)m_visas.get( hashCode );

            //
            // Verify we got it
            //
            if ( visa != null )
            {
                // The stored object itself is returned, not a copy, so callers share it with
                // m_visas.
                return visa;
            }
        }

        //
        // Visa not found!!!
        //
        throw new UnrecoverableException( "Internal Error", new StringBuffer().append( "Invalid visa document:"
            ).append(theVisaDocument).toString());
    }
    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError, an Error. This lets
     * the lazy lookups in the exception serialize run inside expressions without declaring or
     * catching a checked exception.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

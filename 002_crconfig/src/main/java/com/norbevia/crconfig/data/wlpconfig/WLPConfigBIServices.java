/*
 * Keeps the special-subject type of the NORBEVIA_USER security role in bi-service.xml in step with
 * the ltpaIsEnabled parameter. The XML is parsed on first use, from the injected input stream or
 * the configuration file, and then cached in m_biServiceDoc, so a check followed by a save works
 * on the same in-memory tree. needUpdateBIServiceXML runs updateBIServiceXML in report-only mode.
 * saveBIServiceXML runs it in modify mode, then pretty-prints the whole document as UTF-8. Missing
 * nodes surface as DataManagerException.
 */
package com.norbevia.crconfig.data.wlpconfig;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.DataManagerException;
import com.norbevia.crconfig.data.Parameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * This class implements operations to update the server_root/configuration/bi-services/bi-service.xml file.
 *
 */
public class WLPConfigBIServices extends WLPConfigCommons
{	
	//security-role name="NORBEVIA_USER" 
   //  special-subject(type="EVERYONE"|"ALL_AUTHENTICATED_USERS")
	private final static String BISERVICE_XML_FILENAME = "../configuration/bi-services/bi-service.xml";
	/**
	 * updateBIServiceXML casts the single node this selects to Element and reads its type
	 * attribute.
	 */
	private final static String XPATH_SECURITY_ROLE_SUBJECT = "//application/application-bnd/security-role[@name='NORBEVIA_USER']/special-subject";
	
	private final static String EVERYONE_TYPE = "EVERYONE";
	private final static String ALL_AUTH_USERS_TYPE = "ALL_AUTHENTICATED_USERS";	
	
	private final static String LTPAISENABLED_PARAM_NAME = "ltpaIsEnabled";
		
	private org.dom4j.Document m_biServiceDoc = null;
	private InputStream m_biServiceXMLInputStream = null;
	private OutputStream m_biServiceXMLOutputStream = null;
	
    /**
     * The input stream only matters before the first load, because the parsed document is cached
     * afterwards. A null output stream makes saveBIServiceXML write to the resolved configuration
     * file instead.
     */
    public void setBiServiceXMLStreams( InputStream is, OutputStream os)
	{
		m_biServiceXMLInputStream = is;
		m_biServiceXMLOutputStream = os;
	}
    
    /**
	 * Update bi-service.xml with the config data and write it out.
	 */
	protected void saveBIServiceXML() throws DataManagerException
	{		
		try
		{
			if ( m_biServiceDoc == null )
			{
				m_biServiceDoc = getConfigXMLDoc( m_biServiceXMLInputStream, BISERVICE_XML_FILENAME );
			}
			
			Element serverElem = m_biServiceDoc.getRootElement();
			if (null==serverElem) 
			{
				Object args[] = { "<server>" };
				throw new DataManagerException( CnfgResource.getMessage( "Message.loadBIServiceXML.failed.missingnode",args ) );
			}
	
			// The return value is ignored, so the document is rewritten even when the attribute
			// already matched.
			updateBIServiceXML( serverElem, true );
			
			// When no output stream was set, write directly to the
			// resolved configuration/bi-services/bi-service.xml file.
			OutputStream os = m_biServiceXMLOutputStream;
			if ( os == null ) 
			{
				File biServiceFile = DataManager.getInstance().resolveEffectiveFilePath( BISERVICE_XML_FILENAME );
				os = new FileOutputStream( biServiceFile );
			}
			
			// UTF-8, matching the XML declaration.
			OutputStreamWriter osw = new OutputStreamWriter( os, "UTF-8" );
			OutputFormat prettyPrintFormat = OutputFormat.createPrettyPrint();
			XMLWriter writer = new XMLWriter( osw, prettyPrintFormat );
			writer.write( m_biServiceDoc );
			// Closing the writer flushes buffered output into the underlying stream. This also
			// closes a caller-supplied stream.
			writer.close();
			osw.close();
			
		}
		catch( IOException e )
		{
			CnfgLog.error( e );
			Object args[] = { e.getLocalizedMessage() };
			throw new DataManagerException( CnfgResource.getMessage( "Message.loadBIServiceXML.failed.ioexception",args ) );
		}		
	}
	
	protected boolean needUpdateBIServiceXML() throws DataManagerException
	{
		if ( m_biServiceDoc == null )
		{
			m_biServiceDoc = getConfigXMLDoc( m_biServiceXMLInputStream, BISERVICE_XML_FILENAME );
		}
		
		Element serverElem = m_biServiceDoc.getRootElement();
		if (null==serverElem) 
		{
			Object args[] = { "<server>" };
			throw new DataManagerException( CnfgResource.getMessage( "Message.loadBIServiceXML.failed.missingnode",args ) );
		}

		if ( updateBIServiceXML( serverElem, false ) )
		{
			return true;		
		}
		return false;
	}
	
	/**
	 * Update the DOM element with relevant config data
	 * @param serverElem Element correponding to bi-service.xml DOM element.
	 * @param bUpdateFile TRUE - used to update the XML file in memory.
	 *                    FALSE - used to determine if need update the XML file in memory.
	 */
	protected boolean updateBIServiceXML( Element serverElem, boolean bUpdateFile ) throws DataManagerException
	{
		// Tri-state result: null means the parameter is absent or disabled. In that case the XML
		// is left untouched and reported as up to date.
		Boolean bLtpaEnabled = isLTPAEnabled();
		if ( bLtpaEnabled == null )
		{
			// LTPA param isn't set. Nothing need to be done.
			return false; 
		}
		
		Node securityRoleSubNode = serverElem.selectSingleNode( XPATH_SECURITY_ROLE_SUBJECT );
		if ( securityRoleSubNode == null )
		{
			throwDMEWithErrorMsgs( "<security-role name=\"NORBEVIA_USER\">" );
		}
		
		Element securityRoleSubElem = (Element) securityRoleSubNode;
		Attribute typeAttr = securityRoleSubElem.attribute( "type" );
		
		if ( typeAttr != null )
		{
			String attrValue = typeAttr.getValue();
			if ( attrValue != null )
			{
				// Matching is case-insensitive. Example: LTPA on and type
				// "all_authenticated_users" returns false. LTPA on and type "EVERYONE" falls
				// through, returns true, and in update mode becomes ALL_AUTHENTICATED_USERS.
				if ( bLtpaEnabled && attrValue.equalsIgnoreCase(ALL_AUTH_USERS_TYPE ))
				{
					return false;
				}
				
				if ( !bLtpaEnabled && attrValue.equalsIgnoreCase(EVERYONE_TYPE) ) 
				{
					return false;
				}
			}
			
			// A null attribute value, or any value other than the one matching the LTPA state,
			// reaches here and counts as needing an update.
			if ( bUpdateFile )
			{
				typeAttr.setValue( bLtpaEnabled ? ALL_AUTH_USERS_TYPE : EVERYONE_TYPE );
			}
			
			return true;
		}
		else
		{
			throwDMEWithErrorMsgs( "<special-subject type=\"xxx\">" );
		}	
		
		return false;		
	}
		
	/**
	 * Every missing-node error uses the same message key, with msgStr naming the absent element.
	 */
	protected void throwDMEWithErrorMsgs( String msgStr ) throws DataManagerException
	{		
		Object args[] = { msgStr };
		throwDME( CnfgResource.getMessage( "Message.loadBIServiceXML.failed.missingnode",args ) );		
	}	
	
	protected Boolean isLTPAEnabled()
	{
		Parameter isLTPAEnabledParam= DataManager.getInstance().findParam(LTPAISENABLED_PARAM_NAME); 
		if ( isLTPAEnabledParam != null && !isLTPAEnabledParam.getDisabled() )
		{
			// The parameter value is cast directly to Boolean. If the value is null, the caller
			// treats it the same as an unset parameter.
			return (Boolean) isLTPAEnabledParam.getValue();
		}
		
		return null;		
	}
}

/*
 * Builds a display version string once, when the class is loaded, and getVersion returns it. The
 * static block reads version.xml at a path resolved through CCLConfigurationFactory and joins the
 * root element's productMajor and productMinor attributes with a dot. It adds a resource label
 * when isRelease is "false". A read error, a missing root element or a missing attribute sets
 * bContinue to false, and the buffer is then replaced by CNFG_VERSION. For example, major "10" and
 * minor "2" give "10.2".
 */
package com.norbevia.crconfig;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;

import java.io.File;
import java.net.MalformedURLException;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class CnfgInfo {
	private static final String CNFG_VERSION = "8.3.694.0";
	/**
	 * The relative path is not opened as written; it first goes through the factory's
	 * resolveEffectivePath.
	 */
	private static final String VERSION_FILE = "../bin/version.xml";
	private static final String PRODUCT_MAJOR = "productMajor";
	private static final String PRODUCT_MINOR = "productMinor";
	private static final String IS_RELEASE = "isRelease";
	private static final String VERSION_SEPARATOR = ".";
	
	private static String m_sVersion;
	
	public static String getVersion()
	{
		return m_sVersion;
	}

	static
	{
		StringBuffer sb = new StringBuffer();
		boolean bContinue = true;
		Document versionDoc = null;
		
		try {
			SAXReader saxReader = new SAXReader();
			versionDoc = saxReader.read( new File
				(CCLConfigurationFactory.getInstance().resolveEffectivePath(VERSION_FILE)).toURI().toURL());			
		} catch (DocumentException e) {
			CnfgLog.debug(e);
			bContinue = false;
		} catch (MalformedURLException e) {
			CnfgLog.debug(e);
			bContinue = false;
		}		
		
		if (bContinue)
		{
			// navigate to the root element
			Element rootElem = versionDoc.getRootElement();
			if( rootElem == null ) 
			{
				if ( CnfgLog.isDebugEnabled()) CnfgLog.debug("Root element is null.");
				bContinue = false;
			}
			
			if (bContinue)
			{
				// get productMajor attribute	
				Attribute attribute = rootElem.attribute(PRODUCT_MAJOR);
				if (attribute == null)
				{
					if(CnfgLog.isDebugEnabled()) CnfgLog.debug("Unable to find attribute : "+PRODUCT_MAJOR);
					bContinue = false;
				}
				
				if (bContinue)
				{
					// The separator is appended before productMinor is checked, so a missing minor
					// leaves text such as "10." in the buffer.
					sb.append(attribute.getValue()).append(VERSION_SEPARATOR);
													
					// get productMinor attribute	
					attribute = rootElem.attribute(PRODUCT_MINOR);
					if (attribute == null)
					{
						if(CnfgLog.isDebugEnabled()) CnfgLog.debug 
						("Unable to find attribute : "+PRODUCT_MINOR);
						bContinue = false;
					}
					
					if (bContinue)
					{
						sb.append(attribute.getValue());			
						
						// get isRelease attribute if present
						String sIsRelease = rootElem.attributeValue(IS_RELEASE);
						
						// Only the text "false", in any case, adds the label; a missing attribute
						// or any other value leaves just major.minor.
						if (sIsRelease != null && sIsRelease.equalsIgnoreCase("false"))
						{
							// The label comes from CnfgResource's current bundle; if none has been
							// set before this class loads, the lookup returns "???".
							sb.append(" " + CnfgResource.getMessage("Label.DialogAbout.notforresale"));
						}
					}
				}
			}
		}
		
		if (!bContinue)
		{
			// version info could not be determined from version.xml
			if ( CnfgLog.isDebugEnabled() ) CnfgLog.debug 
			("Was unsuccessful in reading from version.xml -- falling " +
			"back to CNFG's build number");
			
			// Clearing first drops partial text such as "10.", so the fallback is not appended to
			// it.
			sb.delete(0, sb.length());
			sb.append(CNFG_VERSION);						
		}
		
		m_sVersion = sb.toString();
	}	
}

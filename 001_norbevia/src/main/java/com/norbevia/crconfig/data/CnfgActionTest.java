/*
 * Reads a test action's settings from a dom4j action element: its id, plus either a reference id
 * or a provider name, a Java class name and a list of URLs. When the refID attribute is present,
 * the constructor stops there. Otherwise each space-separated location token is resolved through
 * the configuration factory and turned into a file URL by addFileURL. An includeWebInf value of
 * "true" then appends the WEB-INF classes directory and the jar and zip files found by
 * jarFileFilter in WEB-INF lib.
 */
package com.norbevia.crconfig.data;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.crconfig.CnfgLog;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.dom4j.Element;

public class CnfgActionTest
{
	public static final String ELEM_PROVIDER = "provider";

	public static final String ELEM_JAVACLASS = "javaclass";

	public static final String ELEM_LOCATION = "location";

	public static final String ELEM_INCLUDEWEBINF = "includeWebInf";

	public static final String ATTRIB_REFID = "refID";
	public static final String ATTRIB_ID = "id";

	private String m_providerName;
	private String m_id;
	private String m_refID;
	private URL[] m_urls;
	private String m_className;

	public CnfgActionTest(Element actionElem)
	{
		// The id falls back to an empty string when the attribute is absent.
		m_id = actionElem.attributeValue(ATTRIB_ID, "");
		this.m_refID = actionElem.attributeValue(ATTRIB_REFID);
		// A refID ends parsing here, so getURLs, getClassName and getProvider all return null for
		// such an action.
		if(m_refID != null)
		{
			m_urls = null;
			return;
		}
		Element providerElem = actionElem.element(ELEM_PROVIDER);
		if(null != providerElem)
		{
			m_providerName = providerElem.attributeValue(Constants.ATTRIB_NAME);
			Element javaClassElem = providerElem.element(ELEM_JAVACLASS);
			if(null != javaClassElem)
			{
				String javaClassName = javaClassElem.getText();
				// URLs and class name are set only inside this branch; without a provider or
				// javaclass element both stay null.
				if(null != javaClassName)
				{
					// Gets all location URLs
					Element locationElem = providerElem.element(ELEM_LOCATION);
					String location = null;
					if(null != locationElem)
						location = locationElem.getText();
					ICCLConfiguration cfg = CCLConfigurationFactory.getInstance();
					ArrayList locationURLs = new ArrayList();
					if(null != location && location.length() > 0)
					{
						// For example, "lib/a.jar lib/b" gives two tokens, each resolved and added
						// in that order.
						StringTokenizer tokens = new StringTokenizer(location, " ");
						while(tokens.hasMoreTokens())
						{
							String token = tokens.nextToken();
							String path = cfg.resolveEffectivePath(token);
							addFileURL(locationURLs, new File(path));
						}
					}
					// If WEB-INF is to be included, add the WEB-INF classes directory
					// and all jar/zip files in the WEB-INF lib directory
					Element includeWebInfElem = providerElem.element(ELEM_INCLUDEWEBINF);
					if(null != includeWebInfElem)
					{
						String sWebInf = includeWebInfElem.getText();
						// The match ignores case, so "TRUE" also includes WEB-INF; empty or other
						// text skips it.
						boolean bIncludeWebInf = (sWebInf.length() > 0 && sWebInf.equalsIgnoreCase("true"));
						if(bIncludeWebInf)
						{
							String sWebInfClasses = cfg.resolveEffectivePath("../webapps/p2pd/WEB-INF/classes");
							addFileURL(locationURLs, new File(sWebInfClasses));
							String sWebInfLib = cfg.resolveEffectivePath("../webapps/p2pd/WEB-INF/lib");
							File libdir = new File(sWebInfLib);
							// listFiles returns null if the directory is missing or unreadable,
							// which the check below handles.
							File[] jarFiles = libdir.listFiles(new jarFileFilter());
							if(null != jarFiles && jarFiles.length > 0)
							{
								for(int iFile = 0; iFile < jarFiles.length; iFile++)
								{
									File file = jarFiles[iFile];
									addFileURL(locationURLs, file);
								}
							}
						}
					}
					// Order is kept: location tokens first, then the classes directory, then the
					// library archives.
					m_urls = new URL[locationURLs.size()];
					m_urls = (URL[])locationURLs.toArray(m_urls);
					m_className = javaClassName;
				}
			}
		}
	}

	public void addFileURL(ArrayList urlList, File f)
	{
		if(f == null)
			return;
		try
		{
			urlList.add(f.toURL());
		}
		catch(MalformedURLException mue)
		{
			// A file that cannot become a URL is left out of the list and only logged when debug
			// is on.
			if(CnfgLog.isDebugEnabled())
				CnfgLog.debug("An invalid location token was specified for action 'test' with provider '" + m_providerName + "'.  Token: " + f.getName());
		}
	}

	public URL[] getURLs()
	{
		return m_urls;
	}

	public String getClassName()
	{
		return m_className;
	}

	public String getProvider()
	{
		return m_providerName;
	}

	public String getID()
	{
		return m_id;
	}

	public String getRefID()
	{
		return m_refID;
	}

	public class jarFileFilter implements FilenameFilter
    {
		public boolean accept(File dir, String name)
		{
			// Directories are rejected even if named like archives; lowercasing lets "A.JAR"
			// match.
			File file = new File(dir, name);
			if(file.isDirectory())
				return false;
			name = name.toLowerCase();
			return name.endsWith(".jar") || name.endsWith(".zip");
		}
	}

}

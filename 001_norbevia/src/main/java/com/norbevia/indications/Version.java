package com.norbevia.indications;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * <code>Version</code> returns version information for the
 * install code
 *
 */

public final class Version
{
	/** major version number */
	private static int s_majorVersion;
	/**
	 * This text form is built from the int on the first Str call and cached after that.
	 */
	private static String s_majorVersionStr;

	/** minor version number */
	private static int s_minorVersion;
	private static String s_minorVersionStr;

	/** major build number */
	private static int s_majorBuild;
	private static String s_majorBuildStr;

	/** minor build number */
	private static int s_minorBuild;
	private static String s_minorBuildStr;
	
	/** reading of the ccllogging_versions.properties file has been attempted */
	private static boolean m_ipfVersionInitialized = false;
	/**
	 * <code>static initialize</code> reads the version properties
	 * file and extracts the version and build numbers
	 */
	private static void initialize()
	{
		InputStream is = null;
		Properties props = new Properties();
		try
		{
			Class cl = Version.class;
			if (null == cl)
			{
				is = ClassLoader.getSystemResourceAsStream("ccllogging_versions.properties");
			} else
			{
				is = cl.getClassLoader().getResourceAsStream("ccllogging_versions.properties");
			}
			if (null != is)
			{
		
			    props.load(is);
			    is.close();
				is = null;
				
				// The defaults apply only to keys missing from a file that was found. With no
				// file, all four numbers stay 0. If parsing fails partway, the fields set before
				// the failure keep their values and the rest stay 0.
				s_majorVersion = Integer.parseInt(props.getProperty("MAJVER","1"));
				s_minorVersion = Integer.parseInt(props.getProperty("MINVER","0"));
				s_majorBuild = Integer.parseInt(props.getProperty("MAJBLD","50"));
				s_minorBuild = Integer.parseInt(props.getProperty("MINBLD","0"));
				
				props = null;
			}
			else
			{
				LogIPFLog.warn("IPFVersion: NULL InputStream");
			}
		}
		catch(NumberFormatException nfe)
		{
			LogIPFLog.warn("IPFVersion: ", nfe);
		}
		catch(IOException ioe)
		{
			LogIPFLog.warn("IPFVersion: ", ioe);
		}
		catch(Exception ex)
		{
			LogIPFLog.warn("IPFVersion: ", ex);
		}
		// Every getter checks this flag first, so the file is read on the first call to any
		// getter.
		m_ipfVersionInitialized = true;
	}

	/**
	 * get the major version number
	 * @return String the major version number
	 */
	public static String getMajorVersionStr()
	{		
		if ( false == m_ipfVersionInitialized )
		{
			initialize();
		}
		// Once cached, the string is returned unchanged on every later call.
		if ( null == s_majorVersionStr )
		{
			s_majorVersionStr = String.valueOf(s_majorVersion);
		}
		return s_majorVersionStr;
	}
	/**
	 * get the major version number
	 * @return the major version number
	 */
	public static int getMajorVersion()
	{		
		if ( false == m_ipfVersionInitialized )
		{
			initialize();
		}
		return s_majorVersion;
	}

	/**
	 * get the minor version number
	 * @return String the minor version number
	 */
	public static String getMinorVersionStr()
	{
		if ( false == m_ipfVersionInitialized )
		{
			initialize();
		}
		if ( null == s_minorVersionStr )
		{
			s_minorVersionStr = String.valueOf(s_minorVersion);
		}
		return s_minorVersionStr;
	}
	/**
	 * get the minor version number
	 * @return the minor version number
	 */
	public static int getMinorVersion()
	{
		if ( false == m_ipfVersionInitialized )
		{
			initialize();
		}
		return s_minorVersion;
	}

	/**
	 * get the major build number
	 * @return the major build number
	 */
	public static String getMajorBuildStr()
	{
		if ( false == m_ipfVersionInitialized )
		{
			initialize();
		}
		if ( null == s_majorBuildStr )
		{
			s_majorBuildStr = String.valueOf(s_majorBuild);
		}
		return s_majorBuildStr;
	}
	/**
	 * get the major build number
	 * @return the major build number
	 */
	public static int getMajorBuild()
	{
		if ( false == m_ipfVersionInitialized )
		{
			initialize();
		}
		return s_majorBuild;
	}

	/**
	 * get the minor build number
	 * @return the minor build number
	 */
	public static String getMinorBuildStr()
	{
		if ( false == m_ipfVersionInitialized )
		{
			initialize();
		}
		if ( null == s_minorBuildStr )
		{
		    s_minorBuildStr = String.valueOf(s_minorBuild);
		}
		return s_minorBuildStr;
	}
	/**
	 * get the minor build number
	 * @return the minor build number
	 */
	public static int getMinorBuild()
	{
		if ( false == m_ipfVersionInitialized )
		{
			initialize();
		}
		return s_minorBuild;
	}
}//Version

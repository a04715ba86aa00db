/*
 * Holds one cookie's attributes, set once by the package-private constructor and only read back
 * afterwards through the getters. Nothing here checks the values, so a null name, path or domain
 * passes through exactly as given.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

/**
 * A cookie to be set on the client. A null secure flag means the flag was not given.
 */
class SetCookieVar
{
	private String m_name;
	private String m_value;
	private int m_maxAge;
	private String m_path;
	private String m_domain;
	/**
	 * Boxed rather than boolean so that null can stand apart from an explicit true or false.
	 */
	private Boolean m_secure;

	SetCookieVar(String theName, String theValue, int theMaxAge, String thePath, String theDomain, Boolean theSecure)
	{
		m_name = theName;
		m_value = theValue;
		m_maxAge = theMaxAge;
		m_path = thePath;
		m_domain = theDomain;
		m_secure = theSecure;
	}

	public String getName()
	{
		return m_name;
	}

	public String getValue()
	{
		return m_value;
	}

	public int getMaxAge()
	{
		return m_maxAge;
	}

	public String getPath()
	{
		return m_path;
	}

	public String getDomain()
	{
		return m_domain;
	}

	public Boolean isSecure()
	{
		return m_secure;
	}
}

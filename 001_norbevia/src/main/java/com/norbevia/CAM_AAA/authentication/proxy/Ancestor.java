/*
 * Holds one directory ancestor's object class, search path and title, and writes itself as an XML
 * item element for AdditionalInfo.toString.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

class Ancestor
{
	private String m_objectClass;
	private String m_searchPath;
	private String m_title;

	Ancestor(String theObjectClass, String theSearchPath, String theTitle)
	{
		m_objectClass = theObjectClass;
		m_searchPath = theSearchPath;
		m_title = theTitle;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// The xsi, cm and xsd prefixes are not declared here, so this fragment must sit inside a
		// parent element that declares them.
		sb.append("<item xsi:type=\"cm:ancestorInfo\">");
		sb.append("<objectClass xsi:type=\"cm:classEnum\">" + EscapedWriteTo.apply(m_objectClass) + "</objectClass>");
		sb.append("<searchPath xsi:type=\"xsd:string\" xml:space=\"preserve\">" + EscapedWriteTo.apply(m_searchPath) + "</searchPath>");
		sb.append("<title xsi:type=\"xsd:string\" xml:space=\"preserve\">" + EscapedWriteTo.apply(m_title) + "</title>");
		sb.append("</item>");
		return sb.toString();
	}
}

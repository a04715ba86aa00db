/*
 * Holds per-request context (a typed logger name, product and content locales, tracking
 * identifiers and a list of directory ancestors) and converts it to and from XML. readFromXML or
 * readFromFile hands this object to an AdditionalInfoHandler, which writes parsed values straight
 * into the protected fields and calls addAncestor for each ancestor item. toString emits the
 * matching element structure. The constructor seeds defaults, and the first ancestor read from XML
 * replaces the seeded one rather than adding to it.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import java.io.CharArrayReader;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

class AdditionalInfo
{
	protected Locale m_productLocale;
	protected Locale m_contentLocale;
	protected String m_sessionID;
	protected String m_requestID;
	protected String m_stepID;
	protected String m_hopCount;
	protected String m_typedLogger;												
	
	public final static String kDefaultDirectoryObjectClass = "directory";
	public final static String kDefaultDirectorySearchPath = "/directory";
	public final static String kDefaultDirectoryTitle = "Directory";
	public final static String kDefaultTypedLogger = "Audit.RTUsage";
	public final static String kDefaultLanguage = "en";
	public final static String kDefaultCountry = "us";

	/**
	 * True only while the list holds just the constructor's default ancestor; the next addAncestor
	 * call clears both the list and this flag.
	 */
	private boolean m_usingDefaultAncestor;
	
	/**
	 * Initialized here so the list exists before the constructor body calls addAncestor.
	 */
	private Vector m_ancestors = new Vector();

	public AdditionalInfo()
	{
		// The flag is still false at this point, so this call adds the default without clearing
		// anything. If the flag were set before this call, the default would be treated like a
		// parsed ancestor, and XML ancestors would be appended after it instead of replacing it.
		addAncestor(kDefaultDirectoryObjectClass, kDefaultDirectorySearchPath, kDefaultDirectoryTitle);
		m_typedLogger = kDefaultTypedLogger;
		// Locale uppercases the country, so both defaults print as en_US in toString.
		m_productLocale = new Locale(kDefaultLanguage, kDefaultCountry);
		m_contentLocale= new Locale(kDefaultLanguage, kDefaultCountry);
		
		// the default ancestor is replaced by the first one read from XML
		m_usingDefaultAncestor = true;
	}

	public void readFromXML(String additionalInfoDoc)
	{
		// A null document leaves every field at its current value.
		if( additionalInfoDoc == null )
			return;

		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			// With external entities off, entity references in the input are not pulled in from
			// outside the document.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			AdditionalInfoHandler uih = new AdditionalInfoHandler();
			SAXParser parser = spf.newSAXParser();
			uih.setAdditionalInfo(this);
			parser.parse(new InputSource(new CharArrayReader(additionalInfoDoc.toCharArray())), uih);

		}
		catch(Throwable t)
		{
			// Errors are printed, not thrown, and any fields the handler set before the failure
			// keep their new values.
			t.printStackTrace();
		}
	}

	public void readFromFile(String theFileName)
	{
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			AdditionalInfoHandler uih = new AdditionalInfoHandler();
			SAXParser parser = spf.newSAXParser();
			uih.setAdditionalInfo(this);
			// SAXParser.parse with a String argument treats it as a URI rather than a plain file
			// path.
			parser.parse(theFileName, uih);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	public Ancestor[] getAncestors()
	{
		// Vector.toArray copies into the sized array, so changes to the returned array do not
		// alter the list.
		Ancestor[] array = new Ancestor[m_ancestors.size()];
		return (Ancestor[]) m_ancestors.toArray(array);
	}

	public void addAncestor(String theObjectClass, String theSearchPath, String theTitle)
	{
		if( m_usingDefaultAncestor )
		{
			m_ancestors.removeAllElements();
			m_usingDefaultAncestor = false;
		}
		
		Ancestor ancestor = new Ancestor(theObjectClass, theSearchPath, theTitle);
		m_ancestors.addElement(ancestor);
	}

	public Locale getContentLocale()
	{
		return m_contentLocale;
	}

	public Locale getProductLocale()
	{
		return m_productLocale;
	}

	public String getSessionID()
	{
		return m_sessionID;
	}

	public String getRequestID()
	{
		return m_requestID;
	}

	public String getStepID()
	{
		return m_stepID;
	}

	public String getHopCount()
	{
		return m_hopCount;
	}

	public String getTypedLogger()
	{
		return m_typedLogger;
	}

	public void setAncestors(Vector m_ancestors)
	{
		// Keeps the caller's Vector itself, so later addAncestor calls modify that same object.
		this.m_ancestors = m_ancestors;
	}

	public void setContentLocale(Locale m_contentLocale)
	{
		this.m_contentLocale = m_contentLocale;
	}

	public void setProductLocale(Locale m_productLocale)
	{
		this.m_productLocale = m_productLocale;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<additionalInfo>"+
			"<typedLogger>" + EscapedWriteTo.apply(m_typedLogger) + "</typedLogger>");
		// With no ancestor list the whole ancestors element is omitted. The tracking children
		// below are always written, and each is left empty when its value is null.
		if (m_ancestors != null)
		{
			sb.append("<ancestors>"+
				"<value>");
			for (int i = 0; i < m_ancestors.size(); i++)
				sb.append(m_ancestors.elementAt(i).toString());
			sb.append("</value></ancestors>");
		}

		sb.append(
			"<productLocale>" + EscapedWriteTo.apply(m_productLocale.toString()) + "</productLocale>" +
			"<contentLocale>" + EscapedWriteTo.apply(m_contentLocale.toString()) + "</contentLocale>");
		sb.append(
			"<tracking>" +
			"<hopCount>");
		if (m_hopCount != null)
			sb.append(EscapedWriteTo.apply(m_hopCount));
		sb.append("</hopCount>" +
			"<requestContext>");
		if (m_requestID != null)
			sb.append(EscapedWriteTo.apply(m_requestID));
		sb.append("</requestContext>" +
			"<sessionContext>");
		if (m_sessionID != null)
			sb.append(EscapedWriteTo.apply(m_sessionID));
		sb.append("</sessionContext>" +
			"<stepContext>");
		if (m_stepID != null)
			sb.append(EscapedWriteTo.apply(m_stepID));
		sb.append("</stepContext>" +
			"</tracking>");
		sb.append("</additionalInfo>");
		return sb.toString();
	}
}

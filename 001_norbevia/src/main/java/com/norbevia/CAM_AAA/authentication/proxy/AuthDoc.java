/*
 * Models an authentication document holding a passport ID, a visa, collected credential values and
 * an optional exception, on top of the header data from BiBusHeader. readFromXML or readFromFile
 * fills it through an AuthDocHandler, and setCredential and setTrustedCredential merge
 * name-to-values pairs into one map. toString rebuilds an authenticateDocument and toAuthResponse
 * builds an authenticateResponse. Both write the exception first, then the visa with its resolved
 * namespace, then the credentials.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import com.norbevia.CAM_AAA.authentication.ICredential;
import com.norbevia.CAM_AAA.authentication.ITrustedCredential;
import com.norbevia.CAM_AAA.authentication.IVisa;
import com.norbevia.CAM_AAA.authentication.UnrecoverableException;

import java.io.CharArrayReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

class AuthDoc
	extends BiBusHeader
{
	protected String m_passportID = null;
	protected IVisa m_visa = null;
	/**
	 * Fallback used by getNamespaceID when no credential or form field yields exactly one
	 * namespace value.
	 */
	protected String m_visaNamespaceID;
	/**
	 * Maps a credential name to its String[] values; a name set again by either setter replaces
	 * the earlier array.
	 */
	private HashMap m_credentials = new HashMap();
	private UnrecoverableException m_exception;

	public void setException(UnrecoverableException theException)
	{
		m_exception = theException;
	}

	public IVisa getVisa() {
		return m_visa;
	}
	
	
	public void setVisa(IVisa theVisa)
	{
		//Free resources associated with existing Visa if one is being set to null
		if (theVisa == null && m_visa != null) {
			// Clearing the visa also drops the old one from XmlSerializer.m_visas, while replacing
			// it with another non-null visa leaves that collection as it is.
			XmlSerializer.m_visas.remove(m_visa);
		}
			
		m_visa = theVisa;
	}

	public void readFromXML(String theAuthenticateDoc)
	{
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			AuthDocHandler adh = new AuthDocHandler();
			SAXParser parser = spf.newSAXParser();
			adh.setAuthDocObject(this);
			// A null document makes toCharArray throw; like any parse error, this is caught and
			// printed below, and whatever the handler already set is kept.
			parser.parse(new InputSource(new CharArrayReader(theAuthenticateDoc.toCharArray())), adh);
		}
		catch (Throwable t)
		{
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

			AuthDocHandler adh = new AuthDocHandler();
			SAXParser parser = spf.newSAXParser();
			adh.setAuthDocObject(this);
			parser.parse(theFileName, adh);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	public String getNamespaceID()
	{
		// get the namespaceID from trusted credential
		String[] nsID = null;

		// Sources are tried in order, and the first non-null array ends the search. Example: a
		// trusted credential with values {"a","b"} stops the lookup, and because its length is not
		// 1 the result falls back to m_visaNamespaceID.
		nsID = getTrustedCredentialValue(XmlTag.CAMCredential_Namespace);
		if( nsID == null )
			// get the namespaceID from credential
			nsID = getCredentialValue(XmlTag.CAMCredential_Namespace);
		if( nsID == null )
			// get the namespaceID from formfields
			nsID = getFormFieldValue(XmlTag.CAMNamespace);

		if((nsID != null) && (nsID.length == 1))
			return nsID[0];
		else if (m_visaNamespaceID != null)
			return m_visaNamespaceID;
		else
			return null;
	}

	public String toAuthResponse()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<authenticateResponse ");
		sb.append("xmlns:bus=\"http://developer.norbevia.com/schemas/bibus/3/\" ");
		sb.append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ");
		sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
		sb.append("xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\">");

		// Unlike toString, the response uses the header-session form of the base data and carries
		// no passportID attribute.
		super.toHeaderSessionString(sb);

		if( m_exception != null )
			XmlSerializer.serialize(m_exception, sb);

		if(m_visa != null)
			XmlSerializer.serialize(m_visa, getNamespaceID(), m_passportID, sb);

		if( !m_credentials.isEmpty() )
		{
			sb.append("<credential  xmlns=\"http://developer.norbevia.com/schemas/CAM/AAA/1/\">");
			// HashMap iteration order is unspecified, so credential elements may appear in any
			// order. Each value of a name becomes its own element.
			Iterator i = m_credentials.entrySet().iterator();
			while (i.hasNext())
			{
				Map.Entry e = (Map.Entry) i.next();
				String name = (String) e.getKey();
				String value[] = (String[]) e.getValue();
				for (int j = 0; j < value.length; j++)
					sb.append("<" + EscapedWriteTo.apply(name) + ">" + EscapedWriteTo.apply(value[j]) + "</" + EscapedWriteTo.apply(name) + ">");
			}
			sb.append("</credential>");
		}
		sb.append("</authenticateResponse>");
		return sb.toString();
	}


	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("<authenticateDocument ");
		if( m_passportID != null )
			sb.append("passportID=\"" + EscapedWriteTo.apply(m_passportID) + "\" ");

		sb.append("xmlns:bus=\"http://developer.norbevia.com/schemas/bibus/3/\" ");
		sb.append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ");
		sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
		sb.append("xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\">");

		sb.append(super.toString());

		if( m_exception != null )
			XmlSerializer.serialize(m_exception, sb);

		if(m_visa != null)
			XmlSerializer.serialize(m_visa, getNamespaceID(), m_passportID, sb);
		
		if( !m_credentials.isEmpty() )
		{
			sb.append("<credential  xmlns=\"http://developer.norbevia.com/schemas/CAM/AAA/1/\">");
			Iterator i = m_credentials.entrySet().iterator();
			while (i.hasNext())
			{
				Map.Entry e = (Map.Entry) i.next();
				String name = (String) e.getKey();
				String value[] = (String[]) e.getValue();
				for (int j = 0; j < value.length; j++)
				sb.append("<" + EscapedWriteTo.apply(name) + ">" + EscapedWriteTo.apply(value[j]) + "</" + EscapedWriteTo.apply(name) + ">");
			}
			sb.append("</credential>");
		}
		sb.append("</authenticateDocument>");
		return sb.toString();
	}

	public void setCredential(ICredential credential)
	{
		// A null credential is ignored; otherwise each of its names is stored with the value array
		// the credential returns for it.
		if (credential != null)
		{
			String[] credentialName = credential.getCredentialNames();
			for (int index = 0; index < credentialName.length; index++)
			{
				m_credentials.put(credentialName[index], credential.getCredentialValue(credentialName[index]));
			}
		}
	}

	public void setTrustedCredential(ITrustedCredential tc)
	{
		// Writes into the same map as setCredential, so a trusted name equal to a plain one
		// overwrites it, and the reverse also holds.
		if (tc != null)
		{
			String[] tcName = tc.getCredentialNames();
			for (int index = 0; index < tcName.length; index++)
			{
				m_credentials.put(tcName[index], tc.getCredentialValue(tcName[index]));
			}
		}
	}
}

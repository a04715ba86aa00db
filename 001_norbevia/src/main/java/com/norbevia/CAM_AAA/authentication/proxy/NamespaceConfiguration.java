/*
 * readFromXML fills the ID, display name and provider class name from the direct children of the
 * document root. The IBaseClass methods then present these as a namespace object whose one name
 * locale is the server locale. getID and getObjectID return the same ID.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import com.norbevia.CAM_AAA.authentication.IBaseClass;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The configuration of one namespace, as the host hands it to configure: a root element whose
 * children id, name and authModule give the namespace ID, its display name (in the server
 * locale) and the provider class. The provider gets it in init as the namespace's base object.
 */
class NamespaceConfiguration
	implements IBaseClass
{
	private Locale m_serverLocale;
	private String m_installLocation;
	private String m_id;
	private String m_displayName;
	private String m_authModule;

	/**
	 * The install location is the folder the host runs from; none of the values read here is a path
	 * below it.
	 */
	NamespaceConfiguration(Locale theServerLocale, String theInstallLocation)
	{
		m_serverLocale = theServerLocale;
		m_installLocation = theInstallLocation;
	}

	/**
	 * A document that does not parse is printed and leaves the values null, which configure reports
	 * as a missing ID.
	 */
	public void readFromXML(String theConfigurationDocument)
	{
		try
		{
			Document doc = Query.parseDocument(theConfigurationDocument);

			// Only direct children of the root are read. A repeated element overwrites the earlier
			// value, and text is trimmed, so <id> ns1 </id> gives ns1.
			for (Node child = doc.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling())
			{
				if (child.getNodeType() != Node.ELEMENT_NODE)
					continue;
				String name = child.getLocalName();
				String value = child.getTextContent().trim();
				if (name.equals(XmlTag.ID))
					m_id = value;
				else if (name.equals(XmlTag.Name))
					m_displayName = value;
				else if (name.equals(XmlTag.AuthModule))
					m_authModule = value;
			}
		}
		catch (Throwable t)
		{
			// Catching Throwable means readFromXML never throws, even for a null document.
			t.printStackTrace();
		}
	}

	public String getID()
	{
		return m_id;
	}

	public String getDisplayName()
	{
		return m_displayName;
	}

	public String getNamespaceAuthModule()
	{
		return m_authModule;
	}

	public String getObjectID()
	{
		return m_id;
	}

	/**
	 * The namespace is the top of its tree.
	 */
	public IBaseClass[] getAncestors()
	{
		return null;
	}

	public Locale[] getAvailableNameLocales()
	{
		// There is only one locale, so a caller that reads index 0, as ExampleNamespace.init does,
		// gets the server locale.
		return new Locale[] { m_serverLocale };
	}

	/**
	 * The display name is given once, so it stands for every locale.
	 */
	public String getName(Locale theLocale)
	{
		return m_displayName;
	}

	public boolean getHasChildren()
	{
		return false;
	}
}

/*
 * Holds a bundle key and optional string arguments and resolves them only when toString is given a
 * locale, so one message can be shown in several locales.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A message of the proxy's bundle (LocalizedMessages), formatted in the locale asked for.
 */
class LocalizedMessage
{
	private static final String kBundle = "com.norbevia.CAM_AAA.authentication.proxy.LocalizedMessages";

	private String m_key;
	private String[] m_args;

	public LocalizedMessage(String theKey)
	{
		this(theKey, null);
	}

	public LocalizedMessage(String theKey, String[] theArgs)
	{
		m_key = theKey;
		m_args = theArgs;
	}

	public String toString(Locale theLocale)
	{
		String pattern = ResourceBundle.getBundle(kBundle, theLocale).getString(m_key);
		// Null arguments become an empty array, and a key missing from the bundle throws
		// MissingResourceException.
		return MessageFormat.format(pattern, m_args == null ? new Object[0] : (Object[]) m_args);
	}
}

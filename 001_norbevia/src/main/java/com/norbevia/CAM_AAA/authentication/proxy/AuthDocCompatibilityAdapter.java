/*
 * Wraps an AuthDoc and forwards each IBiBusHeader2 call to the method of the same name on it. Form
 * fields, cookies, environment variables, locales, action and passport ID therefore all come from
 * that one document.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import com.norbevia.CAM_AAA.authentication.IBiBusHeader2;

import java.util.Locale;

/**
 * Shows an authenticate document to a provider or listener through the request interface only, so
 * the document's other public methods stay out of its reach.
 */
class AuthDocCompatibilityAdapter
	implements IBiBusHeader2
{
	/**
	 * Held by reference, not copied, so later changes to the document show through the adapter.
	 */
	private AuthDoc m_authDoc;

	AuthDocCompatibilityAdapter(AuthDoc theAuthDoc)
	{
		m_authDoc = theAuthDoc;
	}

	public String[] getFormFieldValue(String theName)
	{
		return m_authDoc.getFormFieldValue(theName);
	}

	public String[] getCookieValue(String theName)
	{
		return m_authDoc.getCookieValue(theName);
	}

	public String[] getEnvVarValue(String theName)
	{
		return m_authDoc.getEnvVarValue(theName);
	}

	public Locale getProductLocale()
	{
		return m_authDoc.getProductLocale();
	}

	public Locale getContentLocale()
	{
		return m_authDoc.getContentLocale();
	}

	public String getAction()
	{
		return m_authDoc.getAction();
	}

	public String getPassportID()
	{
		return m_authDoc.getPassportID();
	}
}

/*
 * Base for wizard data objects. Name, label and style start as empty strings, so the getters
 * return null only after a setter was given null.
 */
package com.norbevia.crconfig.data;

/**
 * Name, label and display style shared by the wizard pages and their overviews.
 */
public class WizardData implements Cloneable
{
	protected String m_sName = "";
	protected String m_sLabel = "";
	protected String m_sStyle = "";

	public WizardData()
	{
	}

	public String getName()
	{
		return m_sName;
	}

	public void setName(String sName)
	{
		m_sName = sName;
	}

	public String getLabel()
	{
		return m_sLabel;
	}

	public void setLabel(String sLabel)
	{
		m_sLabel = sLabel;
	}

	public String getStyle()
	{
		return m_sStyle;
	}

	public void setStyle(String sStyle)
	{
		m_sStyle = sStyle;
	}
}

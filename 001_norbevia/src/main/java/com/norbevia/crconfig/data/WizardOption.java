/*
 * One case of a complex page: a value, which is also used as its name, and the pages it shows.
 */
package com.norbevia.crconfig.data;

import java.util.ArrayList;

/**
 * One case of a complex wizard page: the pages shown when the page it depends on holds the
 * case's value.
 */
public class WizardOption extends WizardData
{
	private String m_sValue;
	private ArrayList m_lWizardPages = new ArrayList();

	public WizardOption(String sValue, ArrayList lWizardPages)
	{
		m_sValue = sValue;
		setName(sValue);
		// A null list keeps the empty default, so getWizardPageList never returns null.
		if (lWizardPages != null)
			m_lWizardPages = lWizardPages;
	}

	public String getValue()
	{
		return m_sValue;
	}

	public ArrayList getWizardPageList()
	{
		return m_lWizardPages;
	}
}

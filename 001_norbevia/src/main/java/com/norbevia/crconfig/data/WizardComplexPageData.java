/*
 * Picks which pages a wizard page shows from the values of an earlier page. getValidWizardCase
 * tries the cases in insertion order and compares the text of each parameter value with the case
 * value. getValidWizardPages hands back the fixed page list only when a dependency page exists.
 * reloadData refreshes every page this object holds, both the fixed pages and the pages inside
 * each case.
 */
package com.norbevia.crconfig.data;

import java.util.ArrayList;

/**
 * A wizard page whose content depends on an earlier page: either a list of cases (WizardOption),
 * the first one matching a value of the dependency page being shown, or one list of pages shown
 * whenever the dependency page was shown.
 */
public class WizardComplexPageData extends WizardData
{
	/**
	 * Three names that locate the dependency page: a complex page, a group and a page; this class
	 * only stores them.
	 */
	private String m_sDependencyComplexPage = "";
	private String m_sDependencyGroup = "";
	private String m_sDependencyPage = "";
	private ArrayList m_lCases = new ArrayList();
	private ArrayList m_lWizardPages = new ArrayList();

	public WizardComplexPageData(String sName, String sDependencyComplexPage, String sDependencyGroup, String sDependencyPage)
	{
		setName(sName);
		m_sDependencyComplexPage = sDependencyComplexPage;
		m_sDependencyGroup = sDependencyGroup;
		m_sDependencyPage = sDependencyPage;
	}

	public String getDependencyComplexPage()
	{
		return m_sDependencyComplexPage;
	}

	public String getDependencyGroup()
	{
		return m_sDependencyGroup;
	}

	public String getDependencyPage()
	{
		return m_sDependencyPage;
	}

	public void addCase(WizardOption wCase)
	{
		m_lCases.add(wCase);
	}

	public void addPage(WizardPageData page)
	{
		m_lWizardPages.add(page);
	}

	public ArrayList getCasesList()
	{
		return m_lCases;
	}

	public boolean hasCases()
	{
		return !m_lCases.isEmpty();
	}

	/**
	 * @return the first case from index iFrom on whose value one of the dependency page's
	 *         parameters holds, or null.
	 */
	public WizardOption getValidWizardCase(WizardPageData dependPage, int iFrom)
	{
		ArrayList params = dependPage.getConfigParamList();
		// Math.max clamps a negative start to 0, so iFrom -1 scans every case; passing a found
		// case's index plus one continues the search after it.
		for (int i = Math.max(iFrom, 0); i < m_lCases.size(); i++)
		{
			WizardOption wCase = (WizardOption)m_lCases.get(i);
			for (int j = 0; j < params.size(); j++)
			{
				Object value = ((Parameter)params.get(j)).getValue();
				// Values are compared as text through toString, so a Boolean true matches the case
				// value "true"; a matching case with an empty page list is skipped.
				if (value != null && value.toString().equals(wCase.getValue()) && !wCase.getWizardPageList().isEmpty())
					return wCase;
			}
		}
		return null;
	}

	/**
	 * @return the pages, or null when there are none.
	 */
	public ArrayList getValidWizardPages(WizardPageData dependPage)
	{
		// The stored list itself is returned, not a copy, and only dependPage being null is
		// checked, never its values.
		return (dependPage == null || m_lWizardPages.isEmpty()) ? null : m_lWizardPages;
	}

	public void reloadData()
	{
		// Fixed pages reload first, then the pages of every case, including cases that do not
		// currently match.
		for (int i = 0; i < m_lWizardPages.size(); i++)
			((WizardPageData)m_lWizardPages.get(i)).reloadData();
		for (int i = 0; i < m_lCases.size(); i++)
		{
			ArrayList pages = ((WizardOption)m_lCases.get(i)).getWizardPageList();
			for (int j = 0; j < pages.size(); j++)
				((WizardPageData)pages.get(j)).reloadData();
		}
	}
}

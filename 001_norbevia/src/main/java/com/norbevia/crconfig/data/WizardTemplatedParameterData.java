/*
 * Tracks a templated parameter's instances through a wizard run in three working lists. The lists
 * hold existing pages read from the configuration, created pages not yet written, and existing
 * pages marked for removal. reloadTempData rebuilds them from the template's parent folder;
 * addNewInstance and deleteInstance edit them, and setTempData writes them back and folds the new
 * pages into the existing ones. The optional flow pages are read once at construction. The
 * property page falls back to the parent page, then to the entry page.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.Element;

/**
 * A templated parameter on a wizard page. The wizard lists its instances (one page per
 * instance folder), creates, switches and deletes instances in working lists, and writes the
 * lists into the configuration (setTempData) when the wizard applies its values.
 * The page element may give the pages of the instance flow as child elements entryPage,
 * propertyPage, actionPage and summaryPage, and mark the parameter topLevel="true".
 */
public class WizardTemplatedParameterData extends WizardParameterData
{
	private boolean m_bParamRef = false;
	private boolean m_bTopLevel = false;

	private WizardPageData m_entryPage = null;
	private WizardPageData m_propertyPage = null;
	private WizardPageData m_actionPage = null;
	private WizardPageData m_summaryPage = null;
	private String m_sPropertyPageTitle = "";

	private ArrayList m_lInstances = new ArrayList();
	/**
	 * Pages created in this run; each has a null instance folder until setTempData adds its folder
	 * to the configuration.
	 */
	private ArrayList m_lNewInstances = new ArrayList();
	/**
	 * Existing pages whose folders setTempData removes; deleteInstance never queues the same page
	 * twice.
	 */
	private ArrayList m_lDeletedInstances = new ArrayList();
	/**
	 * Set by addNewInstance and cleared only by resetCurInstance; reloadTempData leaves it as it
	 * is.
	 */
	private WizardPageData m_curInstance = null;

	public WizardTemplatedParameterData(WizardPageData parentPage, String style, TemplatedParameter tParam,
		boolean isWizardParam, boolean bRunAction, Element elem)
	{
		super(parentPage, style, tParam, isWizardParam, bRunAction);
		if (elem != null)
			loadUIInfo(elem);
	}

	private TemplatedParameter getTemplate()
	{
		return (TemplatedParameter)m_paramRef;
	}

	public void loadUIInfo(Element elem)
	{
		// Any value other than exactly "true", a missing attribute included, leaves the parameter
		// not top-level.
		m_bTopLevel = "true".equals(elem.attributeValue("topLevel"));
		// A missing child element yields a null page; of these four, only the entry page is built
		// later on demand.
		m_entryPage = loadPage(elem.element("entryPage"));
		m_propertyPage = loadPage(elem.element("propertyPage"));
		m_actionPage = loadPage(elem.element("actionPage"));
		m_summaryPage = loadPage(elem.element("summaryPage"));
	}

	private WizardPageData loadPage(Element pageElem)
	{
		if (pageElem == null)
			return null;
		// Pages take the parent page's parameter limit, or a default of 5 when there is no parent
		// page.
		int iMax = (m_parentPage != null) ? m_parentPage.getMaxNumOfParam() : 5;
		// The element's name attribute wins; without it the page takes the template's name. Its
		// children are loaded from the element.
		WizardPageData page = new WizardPageData(pageElem.attributeValue("name", getTemplate().getName()),
			getTemplate().getLabel(), false, iMax);
		page.loadChildren(pageElem);
		return page;
	}

	public boolean isParamRef()
	{
		return m_bParamRef;
	}

	public void setParamRef(boolean bParamRef)
	{
		m_bParamRef = bParamRef;
	}

	public boolean isTopLevel()
	{
		return m_bTopLevel;
	}

	/**
	 * @return the page where the user picks what to do with the instances.
	 */
	public WizardPageData getEntryPage()
	{
		// Built once on first call, named and labelled after the template and with no children;
		// later calls return the same page.
		if (m_entryPage == null)
		{
			int iMax = (m_parentPage != null) ? m_parentPage.getMaxNumOfParam() : 5;
			m_entryPage = new WizardPageData(getTemplate().getName(), getTemplate().getLabel(), false, iMax);
		}
		return m_entryPage;
	}

	public WizardPageData getActionPage()
	{
		return m_actionPage;
	}

	public WizardPageData getSummaryPage()
	{
		return m_summaryPage;
	}

	public void setPropertyPageTitle(String sTitle)
	{
		// A null title becomes an empty one and is pushed to current and new pages; pages on the
		// deleted list keep their old title, and later pages get it in addNewInstance.
		m_sPropertyPageTitle = (sTitle != null) ? sTitle : "";
		for (int i = 0; i < m_lInstances.size(); i++)
			((WizardPageData)m_lInstances.get(i)).setOverViewTitle(m_sPropertyPageTitle);
		for (int i = 0; i < m_lNewInstances.size(); i++)
			((WizardPageData)m_lNewInstances.get(i)).setOverViewTitle(m_sPropertyPageTitle);
	}

	/**
	 * @return the options an instance can be created (or switched) to; switching may pick any
	 *         enabled option, creating only those with room left.
	 */
	public ArrayList getAvailableOptions(boolean isSwitchTo)
	{
		// Creating delegates to the template with argument true. Switching builds a fresh list
		// from the template's options and drops null, disabled and invisible ones.
		if (!isSwitchTo)
			return getTemplate().getAvailableOptions(true);
		ArrayList al = new ArrayList();
		for (Iterator it = getTemplate().getOptions().iterator(); it.hasNext();)
		{
			Option opt = (Option)it.next();
			if (opt != null && !opt.getDisabled() && opt.getVisibility())
				al.add(opt);
		}
		return al;
	}

	public ArrayList getInstancesList()
	{
		return m_lInstances;
	}

	public void setInstancesList(ArrayList list)
	{
		// The list is stored as given, not copied, so later changes made by either side are
		// shared.
		m_lInstances = list;
	}

	public ArrayList getNewInstancesList()
	{
		return m_lNewInstances;
	}

	public void setNewInstancesList(ArrayList list)
	{
		m_lNewInstances = list;
	}

	public ArrayList getDeletedInstancesList()
	{
		return m_lDeletedInstances;
	}

	public void setDeletedInstancesList(ArrayList list)
	{
		m_lDeletedInstances = list;
	}

	public void resetInstancesList()
	{
		// Only the existing pages are dropped; the new and deleted lists keep their entries.
		m_lInstances = new ArrayList();
	}

	public void resetCurInstance()
	{
		m_curInstance = null;
	}

	/**
	 * @return copies of the pages of the list.
	 */
	public ArrayList cloneInstances(ArrayList list)
	{
		ArrayList copy = new ArrayList();
		// The list is new, and each element is its page's clone(), so how deep the copy goes
		// depends on WizardPageData.clone.
		for (int i = 0; i < list.size(); i++)
			copy.add(((WizardPageData)list.get(i)).clone());
		return copy;
	}

	/**
	 * A new instance of the option's type: a page over a folder that is not yet in the
	 * configuration; setTempData adds it.
	 */
	public WizardPageData addNewInstance(String sName, Option option)
	{
		// A null option returns null and adds nothing.
		if (option == null)
			return null;
		// A detached folder named and labelled sName, holding the template's parameters for this
		// option type and the option's own templated parameters.
		Folder tmp = new Folder();
		tmp.setName(sName);
		tmp.setLabel(sName);
		tmp.setDesc(option.getDesc());
		tmp.setParameters(getTemplate().cloneParms(option.getName()));
		tmp.setTParameters(option.cloneTParms());
		// Laid out like the property page; the null instance folder marks the page as not yet
		// written, and setTempData hands it to addNewInstanceFolder.
		WizardPageData page = new WizardPageData(getPropertyPage(), tmp, m_bRunAction);
		page.setName(sName);
		page.setInstFolder(null);
		page.setInstType(option.getName());
		page.setInstLabel(option.getLabel());
		page.setOverViewTitle(m_sPropertyPageTitle);
		// Queued and made current; the configuration itself is untouched until setTempData.
		m_lNewInstances.add(page);
		m_curInstance = page;
		return page;
	}

	/**
	 * A new instance is simply dropped; an existing one moves to the deleted list.
	 */
	public void deleteInstance(WizardPageData page, boolean bSwitch)
	{
		if (page == null)
			return;
		// The new list is checked first so that a page found there never lands on the deleted
		// list, whose folders setTempData removes.
		if (m_lNewInstances.remove(page))
			return;
		// A page in neither list is ignored, and contains stops a page deleted twice from being
		// queued twice; bSwitch only changes the log text.
		if (m_lInstances.remove(page) && !m_lDeletedInstances.contains(page))
			m_lDeletedInstances.add(page);
		if (CnfgLog.isDebugEnabled())
			CnfgLog.debug("WizardTemplatedParameterData::deleteInstance() - " + page.getName() + (bSwitch ? " (switched)" : ""));
	}

	/**
	 * Drops from the lists what was deleted since they were built.
	 */
	public void revalidateInstancesList()
	{
		// removeAll matches by equals, so pages are dropped only where the lists hold the same or
		// equal page objects as the deleted list.
		m_lInstances.removeAll(m_lDeletedInstances);
		m_lNewInstances.removeAll(m_lDeletedInstances);
	}

	private WizardPageData getPropertyPage()
	{
		if (m_propertyPage != null)
			return m_propertyPage;
		// Fallback order: the propertyPage element, then the parent page, then the entry page
		// built on demand.
		return (m_parentPage != null) ? m_parentPage : getEntryPage();
	}

	/**
	 * Builds the list of instances again from the instance folders of the configuration.
	 */
	public void reloadTempData()
	{
		// All three lists start over, so pending creations and deletions are discarded even when
		// there is no parent folder.
		m_lInstances = new ArrayList();
		m_lNewInstances = new ArrayList();
		m_lDeletedInstances = new ArrayList();
		Folder parent = getTemplate().getParent();
		if (parent == null)
			return;
		ArrayList folders = parent.getFolders();
		for (int i = 0; i < folders.size(); i++)
		{
			Folder f = (Folder)folders.get(i);
			TemplatedParameter marker = f.getTemplatedParameter();
			// A folder is an instance when its templated parameter has this template's name;
			// folders without one or with another name are skipped.
			if (marker != null && marker.getName().equals(getTemplate().getName()))
				m_lInstances.add(new WizardPageData(getPropertyPage(), f, m_bRunAction));
		}
	}

	/**
	 * Writes the working lists into the configuration: instances under folder (the template's
	 * own folder when null) are removed, added and given the wizard's values; the added ones
	 * then count as existing instances.
	 */
	public void setTempData(Folder folder)
	{
		// A non-null folder writes the instances under another parent; only the default parent
		// marks the configuration dirty below.
		Folder parent = (folder != null) ? folder : getTemplate().getParent();
		if (parent == null)
			return;
		// Deletions run first, then existing pages write their values, then new pages add their
		// folders; a deleted page without a folder is skipped.
		for (int i = 0; i < m_lDeletedInstances.size(); i++)
		{
			Folder f = ((WizardPageData)m_lDeletedInstances.get(i)).getInstFolder();
			if (f != null)
				parent.remove(f);
		}
		for (int i = 0; i < m_lInstances.size(); i++)
			((WizardPageData)m_lInstances.get(i)).setConfigValues();
		for (int i = 0; i < m_lNewInstances.size(); i++)
			((WizardPageData)m_lNewInstances.get(i)).addNewInstanceFolder(getTemplate(), parent);
		// what is written is part of the configuration now: CnfgWizard.setConfigValues reaches a
		// page again through each of its entry pages, and must not add or remove it twice
		m_lInstances.addAll(m_lNewInstances);
		// Fresh lists replace the old ones instead of clearing them, so a list handed out earlier
		// through a getter keeps its contents.
		m_lNewInstances = new ArrayList();
		m_lDeletedInstances = new ArrayList();
		if (folder == null)
			DataManager.getInstance().setConfigDirtyFlag(true, getTemplate().getRestartServicesList());
	}

	public Object clone()
	{
		// The three lists are shallow-copied: the copy can add or drop pages without touching this
		// object, but both share the page objects.
		WizardTemplatedParameterData copy = (WizardTemplatedParameterData)super.clone();
		copy.m_lInstances = new ArrayList(m_lInstances);
		copy.m_lNewInstances = new ArrayList(m_lNewInstances);
		copy.m_lDeletedInstances = new ArrayList(m_lDeletedInstances);
		return copy;
	}
}

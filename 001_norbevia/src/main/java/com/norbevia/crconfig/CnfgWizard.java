package com.norbevia.crconfig;

import com.norbevia.crconfig.data.CnfgDataEvent;
import com.norbevia.crconfig.data.CnfgDataListener;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.Parameter;
import com.norbevia.crconfig.data.WizardComplexPageData;
import com.norbevia.crconfig.data.WizardOption;
import com.norbevia.crconfig.data.WizardPageData;
import com.norbevia.crconfig.data.WizardParameterData;
import com.norbevia.crconfig.data.WizardTemplatedParameterData;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public class CnfgWizard implements CnfgDataListener {
	private static final CnfgWizard INSTANCE = new CnfgWizard();

	/**
	 * Pages in display order. The current index is kept on the last page by every method that adds
	 * or goes back.
	 */
	private ArrayList m_lWizardPages = new ArrayList();
	private int m_iCurrentPageIndex;
	// each entry is an Object[2]: [0] Integer page index, [1] Boolean top level
	private Stack m_lEntryPagesIndex = new Stack();

	// max number of parameters per page
	public static final int MAX_PARAM_PER_PAGE = 5;

	public static final String WIZARD_CUSTOM_RADIOBUTTON_USEEDITOR = "cogcnfg_wizard_usseditor";
	public static final String WIZARD_JAVA_PROP = "java_prop";
	public static final String WIZARD_WIZARD_PROP = "wizard_prop";
	public static final String WIZARD_THIS_PROP = "this";
	public static final String WIZARD_GENWAR = "genwarwizard";

	private boolean m_bWizardMenuLoaded = false;
	private String m_sWizardHelpFileName = null;
	private String m_sWizardLabel = null;
	private String m_sWizardName = null;
	// true if the config wizard has been activated.
	private boolean m_bWizardMode = false;

	static Class wizardPageDataClass;
	static Class wizardComplexPageDataClass;

	public static CnfgWizard getInstance() {
		return INSTANCE;
	}

	private CnfgWizard() {
		// On a fresh instance the list is empty, so this only resets the index and the stack.
		initWizard();
	}

	public void initWizard() {
		for (int i = 0; i < m_lWizardPages.size(); i++) {
			CnfgWizardPage cwp = (CnfgWizardPage) m_lWizardPages.get(i);
			if (cwp.isEntryPage()) {
				WizardPageData wp = cwp.getWizardTPageData();
				wp.resetParameterValues();
			}
		}
		m_lWizardPages.clear();
		m_iCurrentPageIndex = 0;
		m_lEntryPagesIndex.clear();
	}

	/**
	 * Returns the wizard type (name).
	 */
	public String getWizardModeName() {
		return m_sWizardName;
	}

	/**
	 * Returns the wizard label.
	 */
	public String getWizardLabel() {
		return m_sWizardLabel;
	}

	/**
	 * Returns the wizard help file name.
	 */
	public String getWizardHelpFileName() {
		if (m_sWizardHelpFileName != null) {
			return m_sWizardHelpFileName;
		}
		// Callers get an empty string, never null.
		return "";
	}

	public boolean isWizardMode() {
		return m_bWizardMode;
	}

	public ArrayList getWizardPages() {
		// Returns the live list; changes made by callers affect the wizard state.
		return m_lWizardPages;
	}

	public int getCurrentPageIndex() {
		return m_iCurrentPageIndex;
	}

	/**
	 * Reloads data when the data is initialized.
	 */
	public void reloadData() {
		// initialize data
        ArrayList lWizardData = DataManager.getInstance().getWizardContent();
        // No wizard content loaded means nothing to reload. Entries of other types are ignored.
        if (lWizardData == null) return;
		for (int i = 0; i < lWizardData.size(); i++) {
			Object oWizardPage = lWizardData.get(i);
			if ((wizardPageDataClass == null ? wizardPageDataClass = loadClass("com.norbevia.crconfig.data.WizardPageData")
					: wizardPageDataClass).isInstance(oWizardPage)) {
				WizardPageData wp = (WizardPageData) oWizardPage;
				wp.reloadData();
			}
			if ((wizardComplexPageDataClass == null ? wizardComplexPageDataClass = loadClass("com.norbevia.crconfig.data.WizardComplexPageData")
					: wizardComplexPageDataClass).isInstance(oWizardPage)) {
				WizardComplexPageData cwp = (WizardComplexPageData) oWizardPage;
				cwp.reloadData();
			}
		}
	}

	/*
	 * isCurrentPageLast()
	 * 
	 * true if the current page is the last one false otherwise
	 */
	public boolean isCurrentPageLast() {

		// Assumes m_iCurrentPageIndex points inside the page list.
		if ((CnfgWizardPage) m_lWizardPages.get(m_iCurrentPageIndex) != null)
			return ((CnfgWizardPage) m_lWizardPages.get(m_iCurrentPageIndex))
					.isLastPage();
		return false;
	}
	

	public void cleanWizardPages(CnfgWizardPage fromPage) {
		int startIdx = m_lWizardPages.indexOf(fromPage);
		int entryIdx;
		if (startIdx >= 0) {
			while (m_lWizardPages.size() > startIdx){
				m_lWizardPages.remove(startIdx);
			}
			// After truncation the current page is the last remaining page, or 0 when none remain.
			m_iCurrentPageIndex = (m_lWizardPages.size() > 0) ? (m_lWizardPages.size() - 1) : 0;
		}
		// The stack holds ascending page indexes, so popping from the top removes every entry at
		// or after startIdx. If fromPage is not in the list, startIdx is -1, the pages are kept,
		// and the whole stack is emptied.
		while (!m_lEntryPagesIndex.empty()){
			Object[] entryObj = (Object[]) m_lEntryPagesIndex.peek();
			entryIdx = ((Integer)entryObj[0]).intValue();
			if (entryIdx >= startIdx)
				m_lEntryPagesIndex.pop();
			else
				break;
		}
	}	

	public CnfgWizardPage getCurrentWizardPage() {
		// With pages built, the current index is assumed valid. Otherwise the first page is built
		// from the first content entry, but only if that entry is a plain WizardPageData.
		if (m_lWizardPages.size() > 0) {
			return (CnfgWizardPage) m_lWizardPages.get(m_iCurrentPageIndex);
		} else {
			if (DataManager.getInstance().getWizardContent() != null &&
				DataManager.getInstance().getWizardContent().size() > 0){
				m_iCurrentPageIndex = 0;
				Object page = DataManager.getInstance().getWizardContent().get(m_iCurrentPageIndex);	
				if ((wizardPageDataClass == null ? wizardPageDataClass = loadClass("com.norbevia.crconfig.data.WizardPageData")
						: wizardPageDataClass).isInstance(page)) {
					WizardPageData wPageData = (WizardPageData) page;	
					CnfgWizardPage wPage = new CnfgWizardPage (null,null, 
							DataManager.getInstance().getWizardContent(), wPageData, this,true);
					m_lWizardPages.add(wPage);
					return wPage;
				}
			}
		}
		return null;
		
	}

	/**
	 * Returns the previous wizard page.
	 */
	public CnfgWizardPage getPreviousWizardPage() {
		boolean bFound = false;
		// The first page has no previous page, so index 0 returns null. Going back drops the
		// current page and everything after it.
		if (m_iCurrentPageIndex > 0) {
			while (m_lWizardPages.size() > m_iCurrentPageIndex){
				m_lWizardPages.remove(m_iCurrentPageIndex);
			}
			m_iCurrentPageIndex--;
			CnfgWizardPage cwp = (CnfgWizardPage) m_lWizardPages.get(m_iCurrentPageIndex);
			cwp.resetActionState();
			//set instance and instance property values in instance list page
			if (cwp.isEntryPage()){
				WizardTemplatedParameterData wtp = cwp.getWizardTParam();
				if (wtp != null){
					wtp.revalidateInstancesList();
				}
			}
			// Pops entry-page records beyond the new current page. If the top record is the new
			// current page, it is kept and not pushed again.
			while (!m_lEntryPagesIndex.empty()){
				Object[] entryObj = (Object[]) m_lEntryPagesIndex.peek();
				int entryIdx = ((Integer)entryObj[0]).intValue();
				if (m_iCurrentPageIndex < entryIdx)
					m_lEntryPagesIndex.pop();
				else if (m_iCurrentPageIndex == entryIdx){
					bFound = true;
					break;
				} else {
					break;
				}
			}
			// An entry page reached by going back without a stack record gets one. The top-level
			// flag comes from its templated parameter, or false if it has none.
			if (cwp.isEntryPage() && !bFound){
				Object[] entryIdx = new Object[2];
				entryIdx[0] = new Integer(m_iCurrentPageIndex);
				WizardTemplatedParameterData wtp = cwp.getWizardTParam();
				if (wtp != null){
					entryIdx[1] = new Boolean(wtp.isTopLevel());
				} else {
					entryIdx[1] = new Boolean(false);
				}
				m_lEntryPagesIndex.push(entryIdx);
			}			
			return cwp;
		}
		return null;
	}

	public CnfgWizardPage generateNextWizardPage(CnfgWizardPanel dw) {
		// Order of attempts: continuation of the same page's parameters, then the
		// templated-parameter flow, then the next page in the current list, then the next valid
		// case of the complex page, then the entry after the complex page in the main content.
		CnfgWizardPage curPage = getCurrentWizardPage();
		// if more than MAX_PARAM_PER_PAGE parameters, generate page with the
		// next MAX_PARAM_PER_PAGE parameters.
		CnfgWizardPage continuePage = generateContinueWizardPage(curPage);
		if (continuePage != null)
			return continuePage;
		CnfgWizardPage tPage = generateNextTemplatedPage(curPage, dw);
		if (tPage != null)
			return tPage;

		// general method. Go to next page to find next possible page.
		if (curPage != null) {
			ArrayList wpList = curPage.getWizardPageDataList();
			int index = wpList.indexOf(curPage.getWizardPageData());
			if (index >= 0) {
				if (index < wpList.size() - 1)
					return generatePage(curPage.getComlexWizardPageData(),
							curPage.getWizardCase(), wpList, index + 1);

				// if no more pages in current wizard page list, go to find next
				// possible page with different case value if any or to main
				// wizard page list
				if (curPage.getComlexWizardPageData() != null) {
					if (curPage.getWizardCase() != null) {
						ArrayList caseList = curPage
								.getComlexWizardPageData().getCasesList();
						// If the case is not in the list, caseIdx is -1 and the search starts from
						// case 0.
						int caseIdx = caseList
								.indexOf(curPage.getWizardCase());
						WizardPageData dependPage = getDependencyPage(curPage
								.getComlexWizardPageData());
						if (dependPage != null) {
							WizardOption wc = curPage
									.getComlexWizardPageData()
									.getValidWizardCase(dependPage, caseIdx + 1);
							if (wc != null) {
								return generatePage(curPage
										.getComlexWizardPageData(), wc, wc
										.getWizardPageList(), 0);
							}
						}
					}
					// From here on, wpList and index refer to the main wizard content rather than
					// the case's page list.
					wpList = DataManager.getInstance().getWizardContent();
					index = wpList.indexOf(curPage.getComlexWizardPageData());
					if (index >= 0) {
						if (index < wpList.size() - 1)
							return generatePage(null, null, wpList, index + 1);
					}
				}
				return null;
			}
		}

		if (CnfgLog.isDebugEnabled())
			CnfgLog
					.debug("CnfgWizard::generateNextWizardPage() - Could not generate the next wizard page. ");

		return null;
	}

	/**
	 * Sets the config values for all parameters in the config wizard.
	 */
	public void setConfigValues() {
		for (int i = 0; i < m_lWizardPages.size(); i++) {
			// get wizard page
			CnfgWizardPage cwp = (CnfgWizardPage) m_lWizardPages.get(i);
			// Templated pages write their values only through entry pages. Action, summary and
			// property pages are skipped.
			if (!cwp.isTemplatedPage() || (cwp.isTemplatedPage() && cwp.isEntryPage()))
				cwp.getWizardPageData().setConfigValues();
		}
	}

	/**
	 * Returns the wizard page that the complex wizard page of cwPageData depends on.
	 * The method will search through all the constructed wizard pages (from last to first)
	 * and find the one which has the same name as the dependentPage name in cwPageData.
	 * null if no dependency page was found; 
	 * or dependency page otherwise.
	 */
	private WizardPageData getDependencyPage(WizardComplexPageData cwPageData) {
		for (int i = m_lWizardPages.size() - 1; i >= 0; i--) {
			// get wizard page
			CnfgWizardPage dwPage = (CnfgWizardPage) m_lWizardPages.get(i);
			if (dwPage.getWizardPageData() != null
					&& dwPage.getWizardPageData().checkWizardPage(
							cwPageData.getDependencyComplexPage(),
							cwPageData.getDependencyGroup(),
							cwPageData.getDependencyPage())) {
				return dwPage.getWizardPageData();
			}
		}
		return null;
	}

	/**
	 * Generates the wizard page given the index into the array wpList, wpList and index
	 * params for the current wizard page data object.
	 * @param cwpData - current complex page data object. Can be null.
	 * @param wCase - current wizard case object. Can be null.
	 * @param wpList - array with wizard pages.
	 * @param index- index into wpList for the current page.
	 * @return null if cannot produce the wizard object; otherwise a new page object
	*/
	private CnfgWizardPage generatePage(WizardComplexPageData cwpData,
			WizardOption wCase, ArrayList wpList, int index) {
		Object pageData = wpList.get(index);
		WizardPageData curWP = null; 
		WizardComplexPageData curCWP = null;
		ArrayList curWPList = null;
		WizardOption curCase = null;

		if ((wizardPageDataClass == null ? wizardPageDataClass = loadClass("com.norbevia.crconfig.data.WizardPageData")
				: wizardPageDataClass).isInstance(pageData)) {
			curWP = (WizardPageData) pageData;
			curCWP = cwpData;
			curWPList = wpList;
			curCase = wCase;
		} else if ((wizardComplexPageDataClass == null ? wizardComplexPageDataClass = loadClass("com.norbevia.crconfig.data.WizardComplexPageData")
				: wizardComplexPageDataClass).isInstance(pageData)) {
			WizardComplexPageData cwPageData = (WizardComplexPageData) pageData;
			// get page from dependency wizard page
			WizardPageData dependPage = getDependencyPage(cwPageData);
			// A complex page with no matching dependency page, or with no valid pages, is skipped.
			// The method recurses to the next entry and gives null at the end of the list.
			// Recursion depth is at most the list length.
			if (dependPage == null) {
				if (index < wpList.size() - 1) {
					return generatePage(null, null, wpList, index + 1);
				} else {
					return null;
				}
			} else {
				ArrayList lWizardPages = null;
				if (cwPageData.hasCases()) {
					// get the first case from this complex page
					curCase = cwPageData.getValidWizardCase(dependPage, 0);
					if (curCase != null)
						lWizardPages = curCase.getWizardPageList();
				} else
					lWizardPages = cwPageData.getValidWizardPages(dependPage);

				if (lWizardPages == null) {
					if (index < wpList.size() - 1)
						return generatePage(null, null, wpList, index + 1);
					else
						return null;
				}
				
				// start with the first page of the selected page list
				curWP = (WizardPageData) lWizardPages.get(0);
				curCWP = cwPageData;
				curWPList = lWizardPages;
			}
		} else {
			if (CnfgLog.isDebugEnabled())
				CnfgLog
						.debug("CnfgWizard::generatePage() - The current page data object is invalid.");

			return null;
		}
		
		CnfgWizardPage curPage = new CnfgWizardPage(curCWP, curCase, curWPList, curWP, this, false);
		// A page with nothing to display but with templated parameters is not added itself. Its
		// first top-level templated parameter's entry page is generated instead, and curPage only
		// supplies the context.
		if (curWP.getNumOfParamsToDisplay() == 0 && 
				curWP.getWizardTParamList().size() != 0){
			ArrayList tparamlist = curWP.getWizardTParamList();
			for (int i = 0; i < tparamlist.size(); i++){
				WizardTemplatedParameterData wtp = (WizardTemplatedParameterData) tparamlist.get(i);
				if (wtp.isTopLevel()){
					return generateEntryPage(curPage, tparamlist, i, true);
				}
			}
		}
		
		m_lWizardPages.add(curPage);
		m_iCurrentPageIndex++;

		return curPage;
	}

	/**
	 * Generates the next page for templated parameters.
	 * 
	 * Here, curPage is the current page being displayed, and 
	 * not necessarily the last page in m_lWizardPages.
	 * 
	 * Cases:
	 * 1. Current page is an entry page. Based on the operation selected
	 * 		by the user, the wizard can:
	 * 		a. create a new instance, using the name and type of the new instance.
	 * 		b. edit an existing instance.
	 * 		c. delete an instance and stay on the current page.
	 * 		d. switch an instance to a new one.
	 * 		e. exit. The entry page of the next sibling parameter is generated,
	 * 		or the wizard goes back to the previous entry page.
	 * 2. Current page is an action page. The summary page is generated.
	 * 3. Current page is an instance property page. The action page is
	 * 		generated, or the summary page if there is no action page.
	 * 4. Current page is a summary page. If the wizard style is loop, the
	 * 		wizard goes back to the last entry page; otherwise it ends.
	 * 
	 * @param curPage - current wizard page, not necessarily the last page in m_lWizardpages.
	 * @param dw - dialog object gets the user operation input 
	 * @return null if page cannot be generated; 
	 * 			the wizard page otherwise.
	 */
	private CnfgWizardPage generateNextTemplatedPage(CnfgWizardPage curPage, CnfgWizardPanel dw){
    	int i;
		// Reached with a page that may not be last in m_lWizardPages; branches that go back
		// truncate the list to keep the index on the last page.
		if (curPage.isTemplatedPage()){
    		if (curPage.isEntryPage()){
    			WizardPageData wPageData = curPage.getWizardTPageData();
    			ArrayList paramList = wPageData.getWizardParamList();
    	    	String opValue = null;
    	    	String sOpLabel = "";
    	    	for (i = 0; i < paramList.size(); i++){
    	    		WizardParameterData wParam = (WizardParameterData)paramList.get(i);
    	    		Parameter curParam = wParam.getParam();
    	    		// The user's choice is read from the parameter named "operation". If no such
    	    		// parameter has a value, opValue stays null and the code falls through to the
    	    		// top-level check at the end.
    	    		if (curParam != null && curParam.getName().equals("operation")){
    	    			Object paramValue = curParam.getValue();
    	    			if (paramValue != null){
    	    				opValue = paramValue.toString();    	    				
    	    	    		sOpLabel = CnfgUIDocResource.getMessage(curParam.getValues().get(opValue).toString(), "config_wizard");
    	    			}
    	    			break;
    	    		}
    	    	}
    	    	if (opValue != null && dw != null){	    			
    	    		WizardPageData wp = null;
    	    		WizardTemplatedParameterData tParam = curPage.getWizardTParam();
    	    		// Set before the operation runs so the next property page shows the chosen
    	    		// operation's label.
    	    		tParam.setPropertyPageTitle(sOpLabel);
	    			if (opValue.equals("create")){
	    				wp = tParam.addNewInstance(dw.getNewName(), dw.getNewType());
	    			} else if (opValue.equals("edit")){
	    				wp = dw.getEditPage();
	    			} else if (opValue.equals("delete")){
	    				tParam.deleteInstance(dw.getDeletedPage(), false);
	    				// Delete keeps the wizard on the same entry page. No page is added and the
	    				// index is unchanged.
	    				return curPage;
	    			} else if (opValue.equals("switch")){
	    				// The new instance is created before the old one is removed, and the
	    				// removal passes true, unlike a plain delete.
	    				wp = tParam.addNewInstance(dw.getNewName(), dw.getNewType());	    				
	        			WizardPageData sp = dw.getSwitchFromPage();
	    				if (sp != null){
	    					tParam.deleteInstance(sp, true);
	    				}
	    			} else if (opValue.equals("exit")){	    				
	    				Object[] entryObj;
	    				// go thru all entry pages to pop all entry pages between curPage and the target entry
	    				int entryPageIdx, entryIdx;
	    				// Pops every record above the current entry page, and also the current
	    				// page's own record. If the current page has no record, the stack ends up
	    				// empty.
	    				while (!m_lEntryPagesIndex.empty()){
	    					entryObj = (Object[]) m_lEntryPagesIndex.pop();
	    					entryIdx = ((Integer)entryObj[0]).intValue();
	    					if (m_iCurrentPageIndex == entryIdx){
	    						break;
	    					}
	    				}
	    				int idx = curPage.getWizardTParamList().indexOf(curPage.getWizardTParam()); 
	    				// If a sibling templated parameter follows, its entry page comes next and
	    				// is pushed as not top level.
	    				if (idx < curPage.getWizardTParamList().size() - 1){
	    					return generateEntryPage(curPage, curPage.getWizardTParamList(), idx + 1, false);
	    				} else {
	    					if (!m_lEntryPagesIndex.empty()){
	        					entryObj = (Object[]) m_lEntryPagesIndex.peek();
	        					entryPageIdx = ((Integer)entryObj[0]).intValue();
	    						// Truncates so the target entry page becomes the last page and the
	    						// current index stays at the end of the list.
	    						while (m_lWizardPages.size() > entryPageIdx + 1){
	    							m_lWizardPages.remove(entryPageIdx + 1);
	    						}
	        					m_iCurrentPageIndex = entryPageIdx;
	    						return (CnfgWizardPage)(m_lWizardPages.get(entryPageIdx));
	    					} else {
	    						return null;
	    					}
	    				}
	    			}
    	    		if (wp != null){
						CnfgWizardPage wPage = new CnfgWizardPage(wp, curPage.getWizardTParam(), 
								curPage.getWizardTParamList(), curPage.getComlexWizardPageData(), 
								curPage.getWizardCase(), curPage.getWizardPageDataList(),
								curPage.getWizardPageData(), this, false, false);			
						m_lWizardPages.add(wPage);
						m_iCurrentPageIndex ++;
						return wPage;
	    			} else {
		    			return null;
	    			}
    	    	} 
    		} else if (curPage.isActionPage()){
    			return generateSummaryPage(curPage);
    		} else if (!curPage.isSummaryPage()){
    			CnfgWizardPage actionPage = generateActionPage(curPage);
    			if (actionPage == null){
    				return generateSummaryPage(curPage);
    			}
    			return actionPage;
    		} else {
    			WizardPageData wPageData = curPage.getWizardTPageData();
    			WizardPageData propPage = getInstancePropertyPageData(curPage);
    			if (propPage != null && wPageData != null){
    				// Copies the summary's action state back to the instance property page it
    				// summarises.
    				propPage.setActionState(wPageData.getActionState());
    			}
    			// check for the style of the wizard. If single then just exit.
    			String wizStyle = DataManager.getInstance().getWizardStyle(m_sWizardName);
    			// Only the "loop" style returns to the last entry page. Any other style, or a
    			// missing style, ends the wizard with null. In loop style with an empty stack, the
    			// code falls through to the check below.
    			if (wizStyle != null && wizStyle.equals("loop")){
    				Object[] entryObj;
    				// go back to the last entry page
    				int entryPageIdx;
    				if (!m_lEntryPagesIndex.empty()){
    					entryObj = (Object[]) m_lEntryPagesIndex.peek();
    					entryPageIdx = ((Integer)entryObj[0]).intValue();
						while (m_lWizardPages.size() > entryPageIdx + 1){
							m_lWizardPages.remove(entryPageIdx + 1);
						}
    					m_iCurrentPageIndex = entryPageIdx;
						return (CnfgWizardPage)(m_lWizardPages.get(entryPageIdx));
    				}
    			} else {
    				return null;
    			}
    		}
    	}
    	// Reached for non-templated pages, and for the fall-throughs above. The first top-level
    	// templated parameter of the page data opens its entry page.
    	if (curPage.getWizardPageData() != null) {
    		// determine if a new instance has a child property that at least is a top level property.		
    		ArrayList tparamlist = curPage.getWizardPageData().getWizardTParamList();
    		for (i = 0; i < tparamlist.size(); i++){
    			WizardTemplatedParameterData wtp = (WizardTemplatedParameterData) tparamlist.get(i);
    			if (wtp.isTopLevel()){
    				return generateEntryPage(curPage, tparamlist, i, true);
    			}
    		}
    	}
		return null;
	}

	/**
	 * Returns the entry page for the templated parameter at tParamIndex in tParamList.
	 * 
	 * The new entry page is added to the wizard pages and its index is
	 * pushed to m_lEntryPagesIndex.
	 * 
	 * Returns null if tParamIndex is invalid.
	 */
	private CnfgWizardPage generateEntryPage(CnfgWizardPage curPage, ArrayList tParamList, int tParamIndex, boolean bIsTopLevel){

    	// indexOf gives -1 when the parameter is not in the list, which is caught here. An index
    	// past the end is not checked.
    	if (tParamIndex < 0){
    		if (CnfgLog.isDebugEnabled())
    			CnfgLog
    					.debug("CnfgWizard::generateEntryPage() - The page index is invalid.");
    		return null;
    	}

	    WizardTemplatedParameterData wtp = (WizardTemplatedParameterData) tParamList.get(tParamIndex);
	    wtp.revalidateInstancesList();
	    CnfgWizardPage wPage = new CnfgWizardPage(wtp.getEntryPage(), wtp, tParamList, 
	    			curPage.getComlexWizardPageData(), curPage.getWizardCase(), 
	    			curPage.getWizardPageDataList(), curPage.getWizardPageData(), this, false, true);
		
    	m_lWizardPages.add(wPage);
    	m_iCurrentPageIndex++;
    	Object[] entryIdx = new Object[2];
    	// The index is incremented before it is pushed, so the stack entry is the index of the
    	// page just appended. This holds only when the current page was the last page in the list,
    	// which every page generator here assumes.
    	entryIdx[0] = new Integer(m_iCurrentPageIndex);
    	entryIdx[1] = new Boolean(bIsTopLevel);
    	m_lEntryPagesIndex.push(entryIdx);
    	return wPage;
	}

	/**
	 * Generates the entry page for the given wizard templated parameter.
	 * @param wtp - the wizard templated parameter.
	 * @return null if the page cannot be generated; the wizard page otherwise.
	 */
	public CnfgWizardPage generateEntryPage(WizardTemplatedParameterData wtp){
    	CnfgWizardPage curPage = getCurrentWizardPage();	    	
		if (curPage == null) {
			if (CnfgLog.isDebugEnabled())
				CnfgLog.debug("CnfgWizard::generateEntryPage() - The current page is null.");
			return null;
		}
		ArrayList tParamList = new ArrayList();
		if (curPage.isTemplatedPage()){
			if (curPage.getWizardTPageData() != null){
				tParamList = curPage.getWizardTPageData().getWizardTParamList();
			}
		} else {
			if (curPage.getWizardPageData() != null){
				tParamList = curPage.getWizardPageData().getWizardTParamList();
			}
		}
		// Templated pages take their list from the templated page data, and other pages from their
		// own page data. If that data is null the list stays empty and the guard returns null.
		return generateEntryPage(curPage, tParamList, tParamList.indexOf(wtp), false);
	}
	    	
    /**
     * Returns the action wizard page for the templated parameters in the current wizard page.
     * @param curPage - current wizard page
     * @return the action wizard page.
     */
    private CnfgWizardPage generateActionPage(CnfgWizardPage curPage){
    	WizardTemplatedParameterData wtp = curPage.getWizardTParam();
    	WizardPageData wp = curPage.getWizardTPageData();
    	// Without action parameters there is no action page; the caller then goes straight to the
    	// summary page.
    	if (wp.hasActionParam()){
    		WizardPageData actionPage = new WizardPageData(wp);
    		if (wtp.getActionPage() != null){
    			actionPage.setOverViewList(wtp.getActionPage().getOverViewList());
    			actionPage.setMaxNumOfParam(wtp.getActionPage().getMaxNumOfParam());
    		}
    		actionPage.setActionParams(wp);
    		CnfgWizardPage wPage = new CnfgWizardPage(actionPage, wtp, curPage.getWizardTParamList(), 
    				curPage.getComlexWizardPageData(), curPage.getWizardCase(),
    				curPage.getWizardPageDataList(), curPage.getWizardPageData(), this, false, false);
    		wPage.setActionPage();
    		m_lWizardPages.add(wPage);
    		m_iCurrentPageIndex++;
    		return wPage;
    	}
    	return null;
    }
    
    /**
     * Returns the instance property page that represents the wizard page for 
     * the parent instance of curPage.
     *  
     * @param curPage - current wizard page
     * @return null or the instance property page for the parent instance of curPage.
     */
    private WizardPageData getInstancePropertyPageData(CnfgWizardPage curPage){
    	// Property pages are their own instance page. Only action and summary pages need the
    	// backward search.
    	if (!curPage.isActionPage() && !curPage.isSummaryPage()){
    		return curPage.getWizardTPageData();
    	}
    	int idx = m_lWizardPages.indexOf(curPage);
		// go backwards from the current page. The first page that is not templated
		// or is an entry page ends the search with null. Action pages are skipped;
		// the first other templated page is returned.
		CnfgWizardPage cwp;
		for (int i = idx - 1; i >= 0; i--){
			cwp = (CnfgWizardPage)m_lWizardPages.get(i);
			if (!cwp.isTemplatedPage()){
				return null;
			}
			if (cwp.isEntryPage()){
				return null;
			}
			if (cwp.isActionPage()){
				continue;
			}
			return cwp.getWizardTPageData();
		}
		return null;			
    }

    /**
     * Returns the summary wizard page for the current wizard page.
     * @param curPage - current wizard page
     * @return the summary wizard page.
     */
    private CnfgWizardPage generateSummaryPage(CnfgWizardPage curPage){
     	WizardTemplatedParameterData wtp = curPage.getWizardTParam();
    	// Assumes an instance property page is found. The summary takes its parameters, label and
    	// type from that page.
    	WizardPageData wp = getInstancePropertyPageData(curPage);
    	WizardPageData summaryPage = new WizardPageData(wp);
		if (wtp.getSummaryPage() != null){
			summaryPage.setOverViewList(wtp.getSummaryPage().getOverViewList());
		}
		summaryPage.setWizardParamList(wp.getWizardParamList());
		summaryPage.setInstLabel(wp.getInstLabel());
		summaryPage.setInstType(wp.getInstType());
		CnfgWizardPage wPage = new CnfgWizardPage(summaryPage, wtp, curPage.getWizardTParamList(), 
				curPage.getComlexWizardPageData(), curPage.getWizardCase(),
				curPage.getWizardPageDataList(), curPage.getWizardPageData(), this, false, false);
		wPage.setSummaryPage();
		m_lWizardPages.add(wPage);
		m_iCurrentPageIndex++;
		return wPage;
    }

	/**
	 * If more than MAX_PARAM_PER_PAGE parameters in wizard page, generate page
	 * with the next MAX_PARAM_PER_PAGE parameters.
	 */
	private CnfgWizardPage generateContinueWizardPage(CnfgWizardPage curPage) {
		// Entry and summary pages are never split into continuation pages.
		if (!curPage.isEntryPage() && !curPage.isSummaryPage()){
			WizardPageData wp = null;
			if (curPage.isTemplatedPage()) {
				wp = curPage.getWizardTPageData();
			} else {
				wp = curPage.getWizardPageData();
			}
			if (wp.hasMoreParams(curPage.getParamBeginIndex())) {
				// The clone advances its own parameter window, so the current page keeps the
				// parameters it showed.
				CnfgWizardPage newPage = (CnfgWizardPage)curPage.clone();
				newPage.setNextDisplayParams();
				m_lWizardPages.add(newPage);
				m_iCurrentPageIndex++;
				return newPage;
			}
		}
		return null;
	}

	public void getUpdatedParamList(ArrayList paramList) {
		for (int i = 0; i < m_lWizardPages.size(); i++) {
			// get wizard page
			CnfgWizardPage cwp = (CnfgWizardPage) m_lWizardPages.get(i);
			if (cwp != null && !cwp.isTemplatedPage()) {
				// Only non-templated pages contribute. Values are appended to the caller's list
				// without clearing it, so a second call adds duplicates.
				ArrayList pl = cwp.getWizardPageData().getConfigParamList();
				if (pl != null) {
					paramList.addAll(pl);
				}
			}
		}
	}
	// invoked when an menu item Action is selected
	public void action_Wizard(String wizardName) {
		CRConfigFrame.getInstance().stopCellEditing();
		// Order matters: the name has to be stored before setWizardContent uses it. Wizard mode is
		// set to false here.
		setCurrentWizard(false, wizardName);
		setWizardContent(wizardName);
		if (DataManager.getInstance().getWizardContent() == null){
			Object[] oMsg = { 
					CnfgResource.getMessage("Message.wizard.load.failed.notification"),
					CnfgResource.getMessage("Message.loadConfig.failed.resolution") };
			DialogMessage.showDialog(oMsg, DialogMessage.DEFAULT_CAPTION,
					DialogMessage.ICON_ERROR, DialogMessage.OPTS_NOARGS, 0);
			return;
		}
		
		// Reinitialize the wizard, reload all wizard data
		initWizard();
		reloadData();
		CnfgWizardDialog dlg = new CnfgWizardDialog(CRConfigFrame.getInstance(), this, false);
		CnfgWizardPage cwp = getCurrentWizardPage(); 
		if (cwp != null && dlg != null){
			dlg.refresh(cwp);
			dlg.show();
		} else {
			Object[] oMsg = { 
					CnfgResource.getMessage("Message.wizard.load.failed.notification"),
					CnfgResource.getMessage("Message.loadConfig.failed.resolution") };
			DialogMessage.showDialog(oMsg, DialogMessage.DEFAULT_CAPTION,
					DialogMessage.ICON_ERROR, DialogMessage.OPTS_NOARGS, 0);		
		}
	}	

	/**
	 * Called when the configuration data has been loaded. Builds the wizard menu once.
	 */
	public void dataLoaded(final CnfgDataEvent e) {
	
		// The flag is set only at the end, so an event that finds no wizards leaves it false and a
		// later event can still build the menu.
		if (m_bWizardMenuLoaded) return;
		// exit if there are no wizards to add
		if (!DataManager.getInstance().wizardsAvailable()) return;

		// at this point data is loaded so that all wizard data available for use
		
		// instantiate Wizard menu
		CnfgMenu menuWizard = new CnfgMenu(CnfgResource
			.getMessage("Menu.wizard"), null);
	
		Hashtable wizardMap = DataManager.getInstance().getWizardMap();
		// add menu items
		for (Enumeration enumeration = wizardMap.keys(); enumeration
			.hasMoreElements();) {
			String sKey = (String) enumeration.nextElement();
			// The WAR generation wizard never gets a menu item. The key is compared ignoring case.
			if (sKey.equalsIgnoreCase(WIZARD_GENWAR))
				continue;
			
			String sLabel = DataManager.getInstance().getWizardLabel(sKey);
			String sMenuItemTitle = CnfgUIDocResource.getMessage(sLabel,
				"config_wizard");
			char lastAccelerator = CnfgUIDocResource.getLastAccelerator();
	
			// add menu item
			CnfgSwingAction actionActionsWizard = new CnfgSwingAction(sKey) {
				
				public void actionPerformed(ActionEvent e) {

					action_Wizard(getValue("Name").toString());

				}
			};

			menuWizard.addMenuItem(sMenuItemTitle, lastAccelerator, null, true,
				actionActionsWizard);
			
		}				
		// The menu is added only if at least one item was created, for example not when the only
		// wizard is the excluded one.
		if (menuWizard.getMenuComponentCount() > 0){
			CRConfigFrame.getInstance().getCnfgMenuBar().add(menuWizard);
			CRConfigFrame.getInstance().validate();			
		}
		m_bWizardMenuLoaded = true;
	}

	/**
	 * Set configuration wizard content, label and help file name.
	 * 
	 * @param wizardName - the wizard name
	 */
	public void setWizardContent(final String wizardName) {		
		DataManager.getInstance().setWizardContent(wizardName);
		m_sWizardLabel = CnfgUIDocResource.getMessage(
				DataManager.getInstance().getWizardLabel(m_sWizardName),
				"config_wizard");
		m_sWizardHelpFileName = DataManager.getInstance().getWizardHelpFileName(m_sWizardName);
	}

	/**
	 * Set configuration wizard mode
	 * 
	 * @param isWizardMode - true if the wizard mode is on, false otherwise.
	 * @param wizardName - the wizard name
	 */
	public void setCurrentWizard(final boolean isWizardMode, final String wizardName) {		
		// Must run before setWizardContent, which reads m_sWizardName to look up the label and
		// help file name.
		m_bWizardMode = isWizardMode;
		m_sWizardName = wizardName;
	}
	
    /**
     * Caches nothing itself; callers store the result in the static Class fields. A missing class
     * becomes an unchecked NoClassDefFoundError, so callers need no try block.
     */
    static Class loadClass(String className) {
        try {
           return Class.forName(className);
        } catch (ClassNotFoundException e) {
           throw new NoClassDefFoundError(e.getMessage());
        }
     }
}

package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgUIDocResource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

// data for a single wizard page
public class WizardPageData extends WizardData implements Cloneable {

	protected String m_sHelpFileName;
	protected String m_sComplexPageName, m_sGroupName;
	protected ArrayList m_lOverViews = new ArrayList();
	protected ArrayList m_lActionTargets = new ArrayList();
	protected ArrayList m_lWizardParams = new ArrayList();
	protected ArrayList m_lWizardTemplatedParams = new ArrayList();

	//number of the parameters which are displayed
	protected int m_maxNumOfParam;
	//No more wizard page in this page
	protected boolean m_bIsLast;

	//instance folder holding the input data of this page
	protected Folder m_instanceFolder = null;
	//track the type when create the instance folder
	protected String m_sInstanceType = null;
	//associated instance label
	protected String m_sInstanceLabel = null;

	//state of the action parameters on this page
	private int m_iActionState = 0;	
	//contain only action parameters 
	private boolean m_bActionsOnly;
	
	public WizardPageData (String name, String label, boolean isLast, int maxParamPerPage) {
		setName(name);
		setLabel(label);
		m_bIsLast = isLast;
		m_sGroupName = "";
		m_sComplexPageName = "";
		m_maxNumOfParam = maxParamPerPage;
	}
	
	public WizardPageData(String complexPage, String group, String name, String label, boolean isLast, int maxParamPerPage) {
		setName(name);
		setLabel(label);
		m_sComplexPageName = complexPage;
		m_sGroupName = group;
		m_bIsLast = isLast;
		m_maxNumOfParam = maxParamPerPage;
	}
	
	// copy the page info of the given page
	public WizardPageData(WizardPageData parentPage) {
		loadPageInfo(parentPage);
	}
	
	/**
	 * Builds a page for one instance folder. Group entries are skipped, action parameters go ahead
	 * of the normal ones, and the option of the instance type supplies extra action parameters
	 * when bRunAction is set.
	 */
	public WizardPageData(WizardPageData parentPage, Folder f, boolean bRunAction) {
		loadPageInfo(parentPage);
		setName(f.getName());
		setInstFolder(f);
		// add the description as a overview of the folder
		addOverView(f.getDesc(), "description");
		// load the parameters of the folder Instance
		Option opt = null;
		ArrayList lParams = f.getParameters();
		for (int j = 0; j < lParams.size(); j++) {
			Object obj = lParams.get(j);
			if (TemplatedParameter.class.isInstance(obj)) {
				TemplatedParameter tParam = (TemplatedParameter)obj;
				if (tParam.getValue() != null) {
					String sVal = tParam.getValue().toString();
					// Each templated parameter with a value overwrites the instance type and opt,
					// so the last one wins; if its value has no matching option, opt ends up null
					// and no option actions are added, even if an earlier one matched.
					setInstType(sVal);
					opt = tParam.getOption(sVal);
					if (opt != null) {
						setInstLabel(opt.getLabel());
					}
				}				
			} else if (Group.class.isInstance(obj)) {
				continue;
			} else if (Parameter.class.isInstance(obj)) {
				Parameter param = (Parameter)obj;
				if (param.isActionParam()) {
					addActionParam(param, null, false);
				} else {
					addParam("", param, false);
				}
			}
		}
		// add the action parameters from the option
		if (bRunAction) {
			if (opt != null) {
				ArrayList actionList = opt.getActions();
				for (int k = 0; k < actionList.size(); k++) {
					CnfgActionOld action = (CnfgActionOld)actionList.get(k);
					if (action != null) {
						Parameter p = new BooleanParameter("http://www.w3.org/2001/XMLSchema", "string");
						// Firing is turned off before the value is set to true below, so the
						// default value does not go through the value-changed path.
						p.setFireValueChanged(false);
						p.m_sName = "action_" + action.getName();
						p.m_sLabel = action.getLabel();
						p.m_sHelp = action.getHelp();
						p.m_sDesc = action.getDesc();
						p.setValue(new Boolean(true));
						addActionParam(p, action, true);
					}
				}
			}
		}
		ArrayList lTParams = f.getTParameters();
		for (int j = 0; j < lTParams.size(); j++) {
			TemplatedParameter tp = (TemplatedParameter) lTParams.get(j);
			loadTemplatedParam("", tp, false, bRunAction, null, false);
		}
	}
	
	/**
	 * Copies name, label, parameter limit, help file and clones of the overviews only; parameters,
	 * action targets and the group and complex page names are not copied.
	 */
	private void loadPageInfo(WizardPageData parentPage) {
		setName(parentPage.getName());
		setLabel(parentPage.getLabel());
		setMaxNumOfParam(parentPage.getMaxNumOfParam());
		setHelpFile(parentPage.getHelpFile());
		//copy over the overview list;
		ArrayList lov = new ArrayList();
		for (int i = 0; i < parentPage.getOverViewList().size(); i++) {
			WizardOverView ov = (WizardOverView)parentPage.getOverViewList().get(i);
			WizardOverView newOv = (WizardOverView)ov.clone();
			lov.add(newOv);
		}
		m_lOverViews = lov;
	}
	
	// --------------- accessors --------------- //
	public String getComplexPageName() {
		return m_sComplexPageName;
	}
	public String getGroupName() {
		return m_sGroupName;
	}
	public ArrayList getWizardParamList() {
		return m_lWizardParams;
	}
	
	public void setWizardParamList(ArrayList paramList) {
		m_lWizardParams = paramList;
	}
	
	public ArrayList getWizardTParamList() {
		return m_lWizardTemplatedParams;
	}
	
	public ArrayList getOverViewList() {
		return m_lOverViews;
	}
	
	public void setOverViewList(ArrayList ovList) {
		m_lOverViews = ovList;
	}
	
	public ArrayList getActionTargetList() {
		return m_lActionTargets;
	}
	public boolean getIsLast() {
		return m_bIsLast;
	}
	public String getInstType() {
		return m_sInstanceType;
	}
	public String getInstLabel() {
		return m_sInstanceLabel;
	}
	public void setInstType(String type) {
		m_sInstanceType = type;
	}
	public void setInstLabel(String label) {
		m_sInstanceLabel = label;
	}
	public Folder getInstFolder() {
		return m_instanceFolder;
	}
	public void setInstFolder(Folder f) {
		m_instanceFolder = f;
	}
	public int getMaxNumOfParam() {
		return m_maxNumOfParam;
	}
	public void setMaxNumOfParam(int maxParam) {
		m_maxNumOfParam = maxParam;
	}
	public int getActionState() {
		return m_iActionState;
	}
	public void setActionState(int state) {
		m_iActionState = state;
	}
	
	public boolean isActionsOnly() {
		return m_bActionsOnly;
	}
	
	public String getHelpFile() {
		return m_sHelpFileName;
	}
	
	public void setHelpFile(String filename) {
		m_sHelpFileName =  filename;
	}
		
	// --------------- other methods --------------- //
	public ArrayList getConfigParamList() {
		ArrayList paramList = new ArrayList();
		for (int i = 0; i < m_lWizardParams.size(); i++) {
			WizardParameterData wparam = (WizardParameterData)m_lWizardParams.get(i);
			if (wparam.isActionParam() && wparam.getAction() != null) {
				continue;
			}
			Parameter param = wparam.getParam();
			if (param != null) paramList.add(param);
		}
		return paramList;
	}
	
	public String toString() {
		return m_sName;
	}

	public boolean hasWizParams() {
		// Overviews alone do not count as page content.
		return (m_lWizardParams.size() > 0 || m_lWizardTemplatedParams.size() > 0 || m_lActionTargets.size() > 0);
	}
	
	// add overView label and title for the page
	public void addOverView(String label, String style) {
		WizardOverView ov = new WizardOverView(label, style);
		m_lOverViews.add(ov);
	}

	// set the page overview label
	public void setOverViewTitle(String label) {
		// An empty label leaves the overviews unchanged.
		if (label.length() == 0) return;
		// search the page overview list for title style overview
		ArrayList ovList = getOverViewList();
		for (int i = 0; i < ovList.size(); i++) {
			WizardOverView ov = (WizardOverView)ovList.get(i);
			if (ov.getStyle().equals("title")) {
				//if there is a title style overview, just set the label
				ov.setLabel(label);
				return;
			}
		}
		//if there is no title style overview, set the label and add to the list
		WizardOverView ov = new WizardOverView(label, "title");
		// A new title goes first so it shows before the other overviews; when titles exist, only
		// the first one is relabelled.
		m_lOverViews.add(0, ov);
	}
	
	//Clear the page overview list
	public void clearOverView() {
		m_lOverViews.clear();
	}
	
	//add an action target for the page
	public void addActionTarget(Element actionElem, boolean isAction) {
		WizardActionTarget target = new WizardActionTarget(actionElem, isAction);
		m_lActionTargets.add(target);
	}
		
	/* add the Parameter wrapper */
	// add a wizard parameter to the page and update its enums from the element
	public WizardParameterData addParam(String style, Parameter param, boolean isWizardParam, Element elem) {
		WizardParameterData wParam = addParam(style, param, isWizardParam, false);
		wParam.updateEnums(elem);
		return wParam;
	}
	
	public WizardParameterData addParam(String style, Parameter param, boolean isWizardParam) {
		return addParam(style, param, isWizardParam, false);
	}
	
	public WizardParameterData addParam(String style, Parameter param, boolean isWizardParam, boolean runAction) {
		WizardParameterData wParam = new WizardParameterData(this, style, param, isWizardParam, runAction);
		m_lWizardParams.add(wParam);
		return wParam;
	}
	
	public WizardParameterData addActionParam(Parameter param, CnfgActionOld action, boolean isWizardParam, Element elem) {
		WizardParameterData wParam = addActionParam(param, action, isWizardParam);
		wParam.updateEnums(elem);
		return wParam;
	}
	
	/**
	 * Action parameters are kept ahead of all normal parameters, in the order they were added. For
	 * example, adding A2 to [A1, N1, N2] gives [A1, A2, N1, N2]; on an empty list or one with only
	 * action parameters it is appended.
	 */
	public WizardParameterData addActionParam(Parameter param, CnfgActionOld action, boolean isWizardParam) {
		WizardParameterData wParam = new WizardParameterData(this, "", param, isWizardParam, false);		
		// mark it as action parameter
		wParam.setActionParam(true, action);
		// insert the action parameter before the first normal parameter
		boolean isAdded = false;
		for (int i = 0; i < m_lWizardParams.size(); i++) {
			WizardParameterData wparam = (WizardParameterData)m_lWizardParams.get(i);
			if (!wparam.isActionParam()) {
				m_lWizardParams.add(i, wParam);
				isAdded = true;
				break;
			}
		}
		if (!isAdded) m_lWizardParams.add(wParam);
		return wParam;
	}

	// update the enumValues for the paramData based on the paramRef
	public void updateParam(Parameter param, Element elem) {
		for (int i=0; i < m_lWizardParams.size(); i++) {
			WizardParameterData wParam = (WizardParameterData)m_lWizardParams.get(i);
			if (wParam.getParamRef() != null) {
				// Matches by name; a null param matches nothing.
				if (param != null && wParam.getParamRef().getName().equals(param.getName())) {
					wParam.updateEnums(elem);
				}
			}
		}
	}
	
	// add a templated parameter to the page
	public WizardTemplatedParameterData addTemplatedParam(String style, TemplatedParameter tParam, boolean isWizardParam, 
			boolean bRunAction, Element elem, boolean bParamRef) {
		WizardTemplatedParameterData wParam = new WizardTemplatedParameterData(this, style, tParam, isWizardParam, bRunAction, elem);
		wParam.setParamRef(bParamRef);
		m_lWizardTemplatedParams.add(wParam);
		return wParam;
	}
	
	// add and load a templated parameter to the page
	public void loadTemplatedParam(String style, TemplatedParameter tParam, boolean isWizardParam, 
			boolean bRunAction, Element elem, boolean bParamRef) {
		WizardTemplatedParameterData wParam = addTemplatedParam(style, tParam, isWizardParam, bRunAction, elem, bParamRef);
		if (wParam != null) {
			wParam.reloadTempData();
		}
	}
	
	// reload the UI info of the templated parameter data referencing tParam
	public void updateTemplatedParam(TemplatedParameter tParam, Element elem) {
		for (int j = 0; j < m_lWizardTemplatedParams.size(); j++) {
			WizardTemplatedParameterData wParam = (WizardTemplatedParameterData)m_lWizardTemplatedParams.get(j);
			// Matches by reference identity, not by name, and reloads only the first match.
			if (wParam.getParamRef() == tParam) {
				wParam.loadUIInfo(elem);
				break;
			}
		}
	}

	//find the wizard action elements under the page
	private void loadWizardAction(Element elem) {
		List lChildElems = elem.elements();
		for (int i = 0; i < lChildElems.size(); i++) {
			Element childElem = (Element) lChildElems.get(i);
			// "target" elements add plain targets, "action" elements add actions.
			if (childElem.getQName().getName().equals("target")) {
				addActionTarget(childElem, false);
			}
			if (childElem.getQName().getName().equals("action")) {
				addActionTarget(childElem, true);
			}
		}
	}
	
	//find and add WizardParameter or WizardTemporatedParameter
	private void loadWizardParamRef(Element elem) {
		// An empty or missing refID and a disabled parameter add nothing. A non-empty label
		// replaces the label on the found parameter itself, and only the exact value "true"
		// enables the action.
		String sRefID = elem.attributeValue("refID", "");
		if (sRefID.length() > 0) {
			Parameter p = DataManager.getInstance().findWizardParm(sRefID);
			if (p != null) {
				if (p.getDisabled()) return;
				String sLabel = elem.attributeValue("label", "");
				if (sLabel.length() > 0) p.setLabel(sLabel);
				String sStyle = elem.attributeValue("style", "");
				String sLayout = elem.attributeValue("layout", "");
				// marks if the parameter reference is used to associate an action on the page
				boolean bRunAction = false;
				String sAction = elem.attributeValue("action", "");
				if (sAction.equals("true")) {
					bRunAction = true;
				} 
				if (TemplatedParameter.class.isInstance(p)) {
					WizardTemplatedParameterData wtParam = addTemplatedParam(sStyle, (TemplatedParameter)p, false, bRunAction, elem, false);
					wtParam.setLayoutSettings(sLayout);
				} else {
					WizardParameterData wParam = addParam(sStyle, p, false, bRunAction);
					wParam.setLayoutSettings(sLayout);					
				}
			}
		}
	}
	
	// load each wizard parameter on the page
	private void loadWizardParameter(Element elem) {
		String sDependencies = elem.attributeValue("dependency", "");
		if (!DataManager.getInstance().isInstalled(sDependencies)) {
			return;
		}

		Parameter p = DataManager.getInstance().createParameter(elem, "", "");
		if (p == null) return;
		// The label is always set, even to an empty string. Each enum child adds its value with
		// its label, defaulting to "".
		if (p.load(null, elem)) {			
			String sLabel = elem.attributeValue("label", "");
			p.setLabel(sLabel);
			Iterator itEnum = elem.elementIterator("enum");
			while (itEnum.hasNext()) {
				Element e = (Element) itEnum.next();
				String sTitle = e.attributeValue("label", "");
				String sValue = e.attributeValue("value");
				p.m_values.put(sValue, sTitle);
			}			
			String sStyle = elem.attributeValue("style", "");
			String sLayout = elem.attributeValue("layout", "");			
			WizardParameterData wParam = addParam(sStyle, p, true);
			wParam.setLayoutSettings(sLayout);
		}		
	}

	// load wizard group on the page
	private void loadWizardGroup(Element elem) {
		Group g = new Group();
		if (g == null) return;
		if (g.load(null, elem)) {
			String sStyle = elem.attributeValue("style", "");
			String sLayout = elem.attributeValue("layout", "");			
			WizardParameterData wParam = addParam(sStyle, g, true);
			wParam.setLayoutSettings(sLayout);
		}
	}
	
	/**
	 * All three arguments must be non-null, since equals is called on them. A regular page
	 * compares against the empty complex and group names set by the four-argument constructor.
	 */
	public boolean checkWizardPage(String complexPageName, String groupName, String name) {
		// For the complexPage case: the complexPageName and grouName are required
		// For the regular case: complexPageName and grouName will be empty string
		// the name is always required
		// Then we want the page has same value on three name as comparing object
		if (complexPageName.equals(m_sComplexPageName) && groupName.equals(m_sGroupName) && name.equals(m_sName)) {
			return true;
		} else return false;
	}
	
	/**
	 * Child elements are handled in document order, so overviews and parameters appear in the
	 * order the page element lists them.
	 */
	public void loadChildren(Element elem) {
		// Check elements under the Element
		boolean bActionsOnly = true;
		List lChildElems = elem.elements();
		for (int i = 0; i < lChildElems.size(); i++) {
			Element childElem = (Element) lChildElems.get(i);
			if (childElem.getQName().getName().equals("overView")) {
				String sStyle = childElem.attributeValue("style", "");
				String sLabel = CnfgUIDocResource.getMessage(childElem.attributeValue("label", ""), "config_wizard");
				addOverView(sLabel, sStyle);
				bActionsOnly = false;
			}
			if (childElem.getQName().getName().equals("group")) {
				loadWizardGroup(childElem);
				bActionsOnly = false;
			}
			if (childElem.getQName().getName().equals("parameter")) {
				loadWizardParameter(childElem);
				bActionsOnly = false;
			}
			if (childElem.getQName().getName().equals("paramRef")) {
				loadWizardParamRef(childElem);
				bActionsOnly = false;
			}
			if (childElem.getQName().getName().equals("actions")) {
				loadWizardAction(childElem);
			}
		} 
		
		// page contains only actions (must have at least one action)
		if (bActionsOnly && m_lActionTargets.size() > 0) {
			m_bActionsOnly = true;
		}		
	}
	
	// reload the data from corresponding parameter objects
	public void reloadData() {
		for (int i = 0; i < m_lWizardParams.size(); i++) {
			WizardParameterData wParam = (WizardParameterData)m_lWizardParams.get(i);
			wParam.reloadData();
		}		
		for (int j = 0; j < m_lWizardTemplatedParams.size(); j++) {
			WizardTemplatedParameterData wParam = 
				(WizardTemplatedParameterData)m_lWizardTemplatedParams.get(j);
			wParam.reloadTempData();
		}
	}
	
	public void setConfigValues() {
		for (int i = 0; i < m_lWizardParams.size(); i++) {
			WizardParameterData wParam = (WizardParameterData)m_lWizardParams.get(i);
			wParam.setConfigValues();
		}
		for (int j = 0; j < m_lWizardTemplatedParams.size(); j++) {
			WizardTemplatedParameterData wParam = 
				(WizardTemplatedParameterData)m_lWizardTemplatedParams.get(j);
			// Templated parameters are given no instance folder here.
			wParam.setTempData(null);
		}		
	}
	
	/**
	 * Does nothing when tParam has no parent. m_sInstanceType should be set before this, since it
	 * is passed as the type of the new folder, and the page name is used for both its name
	 * arguments.
	 */
	public void addNewInstanceFolder(TemplatedParameter tParam, Folder parentFolder) {
		if (tParam.getParent() != null) {
			// create an instance folder for this page
			Folder newFolder = parentFolder.addInstanceFolder(tParam, m_sInstanceType, getName(), getName());
			setInstFolder(newFolder);
			// copy the wizard parameter values into this instance folder;
			// let all wizard templated parameter know which folder it reference to
			for (int i = 0; i < m_lWizardParams.size(); i++) {
				WizardParameterData wp = (WizardParameterData)m_lWizardParams.get(i);				
				Parameter wizardParam = wp.getParam();
				if (wizardParam != null) {
					// find the parameter with same org parameter name
					Parameter configParam = newFolder.findParm(wizardParam.getName());
					// copy the value to the folder's parameter if it exists
					if (configParam != null) {
						wp.setValue(wizardParam, configParam);
					} else {
						wp.setConfigValues();
					}					
				}
			}
			for (int j = 0; j < m_lWizardTemplatedParams.size(); j++) {
				WizardTemplatedParameterData tWP = (WizardTemplatedParameterData)m_lWizardTemplatedParams.get(j);
				// Parameter references are not bound to the new folder; only the page's own
				// templated parameters are.
				if (tWP.isParamRef()) {
					tWP.setTempData(null);	
				} else {
					tWP.setTempData(newFolder);
				}				
			}
		}
	}
	
	/**
	 * Counts only what takes room on the page: action, group and disabled parameters are left out,
	 * and templated parameters count only when not top level.
	 */
	public int getNumOfParamsToDisplay() {
		int numOfParams = 0;
		ArrayList wparamList = getWizardParamList();
		//parameters
		for (int i = 0; i < wparamList.size(); i++) {
			WizardParameterData wParam = (WizardParameterData)wparamList.get(i);
			if (!wParam.isActionParam() && !wParam.isGroupParam() && !wParam.getParam().getDisabled()) numOfParams++;
		}
		//templated parameters
		for (int i = 0; i < getWizardTParamList().size(); i++) {
			WizardTemplatedParameterData wtp = (WizardTemplatedParameterData)getWizardTParamList().get(i);
			if (!wtp.isTopLevel()) {
				numOfParams++;
			}
		}		
		return numOfParams;
	}
	
	/**
	 * curIdx is the index of the first parameter shown. With a maximum of 5 and 12 to display,
	 * curIdx 5 gives 10 < 12 (more pages), while curIdx 10 gives 15 < 12 (none); curIdx 7 gives
	 * exactly 12, which is also the end.
	 */
	public boolean hasMoreParams(int curIdx) {
		int numOfParam = getNumOfParamsToDisplay();
		if ((curIdx + getMaxNumOfParam()) < numOfParam) {
			return true;
		} else return false; 
	}
	
	/**
	 * Mandatory actions do not count, since they are always run.
	 */
	public boolean hasActionParam() {
		for (int i = 0; i < m_lWizardParams.size(); i++) {
			WizardParameterData wparam = (WizardParameterData)m_lWizardParams.get(i);
			if (wparam.isActionParam()) {
				if (wparam.getAction() == null) 
					return true;
				else if (!wparam.getAction().isMandatory()) return true;
			}
		}
		return false;
	}
	
	// set the action parameters from previous wizardpageData
	public void setActionParams(WizardPageData fromPage) {
		ArrayList fromParamList = fromPage.getWizardParamList();
		for (int i = 0; i < fromParamList.size(); i++) {
			WizardParameterData wparam = (WizardParameterData)fromParamList.get(i);
			if (wparam.isActionParam()) {
				if (wparam.getAction() == null) {
					m_lWizardParams.add(wparam);
				} else if (!wparam.getAction().isMandatory()) {
					m_lWizardParams.add(wparam);
				}
			}
		}
	}
	
	/**
	 * Clears the current value on the underlying parameters, so wrappers shared through
	 * setActionParams are reset on both pages.
	 */
	public void resetParameterValues() {
		for (int i = 0; i < m_lWizardParams.size(); i++) {
			WizardParameterData wParam = (WizardParameterData)m_lWizardParams.get(i);
			Parameter param = wParam.getParam();
			if (param != null) {
				param.m_currentValue = null;
			}
		}
	}
	
	/**
	 * The parameter and templated parameter lists are rebuilt from clones of each entry, so
	 * editing them on the copy leaves this page's lists unchanged.
	 */
	public Object clone() {
		try {
			Object obj = super.clone();
			// deep copy the parameter and templated parameter lists
			ArrayList lWizParams = new ArrayList();
			ArrayList lWizTParams = new ArrayList();
			for (int i = 0; i < m_lWizardParams.size(); i++) {
				WizardParameterData wParam = (WizardParameterData)m_lWizardParams.get(i);
				WizardParameterData newParam = (WizardParameterData)wParam.clone();
				lWizParams.add(newParam);
			}
			((WizardPageData)obj).m_lWizardParams = lWizParams;
			for (int i = 0; i < m_lWizardTemplatedParams.size(); i++) {
				WizardTemplatedParameterData tWP = (WizardTemplatedParameterData)m_lWizardTemplatedParams.get(i);
				WizardTemplatedParameterData newTParam = (WizardTemplatedParameterData)tWP.clone();
				lWizTParams.add(newTParam);
			}		
			((WizardPageData)obj).m_lWizardTemplatedParams = lWizTParams;
			
			return obj;
		} catch (CloneNotSupportedException e) {
			CnfgLog.error(e);
			throw new InternalError(e.toString());
		}		
	}

	public class WizardOverView extends WizardData implements Cloneable {
		public WizardOverView() {
			setLabel("");
			setStyle("");
		}
		public WizardOverView(String label, String style) {
			setLabel(label);
			setStyle(style);
		}

		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				CnfgLog.error(e);
				throw new InternalError(e.toString());
			}
		}
	}
}

/*
 * Holds one wizard step, either a plain page or an instance of a templated page, together with its
 * first/last/entry/action/summary flags and a window over the page's parameter list. That window
 * starts at m_paramBeginIndex and covers up to a maximum count, and setNextDisplayParams moves it
 * forward by that count. setWizardValues copies what each displayed parameter's Swing component
 * holds into its Parameter. A non-entry page stops at the first rejected value and shows its
 * messages, while an entry page checks every parameter and reports once at the end. findWizardPage
 * searches the templated parameter's existing and new instance lists by name.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.Parameter;
import com.norbevia.crconfig.data.WizardComplexPageData;
import com.norbevia.crconfig.data.WizardOption;
import com.norbevia.crconfig.data.WizardPageData;
import com.norbevia.crconfig.data.WizardParameterData;
import com.norbevia.crconfig.data.WizardTemplatedParameterData;

import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;

public class CnfgWizardPage implements Cloneable {

	
	private CnfgWizard m_wizard;
	
	// for actual page
	private WizardPageData m_wizardPageData;
	private ArrayList m_lWizardPageData;
	private WizardComplexPageData m_complexWizardPageData;
	/**
	 * The option chosen on the complex page that leads to this page.
	 */
	private WizardOption m_wizardCase;
	//-- for templated pages
	private WizardPageData m_wizardTPageData;
	private ArrayList m_lWizardTParam;
	private WizardTemplatedParameterData m_wizardTParam;
    
    private boolean m_bIsFirstPage;
    private boolean m_bIsLastPage;
    
    /**
     * Index into the page's parameter list where the displayed window starts; it is set at first
     * past any leading action parameters.
     */
    private int m_paramBeginIndex;
    private int m_maxNumOfParam;
    
    private boolean m_bIsTemplated = false; 
    private boolean m_bIsTEntryPage = false;
    private boolean m_bIsTActionPage = false;
    private boolean m_bIsTSummaryPage = false;



	/**
	 * Constructor for CnfgWizardPage
	 * @param cwPageData ComplexPage
	 * @param wCase option for complex page
	 * @param wpList PageNodes list
	 * @param wPageData page data
	 * @param wizard Wizard
	 * @param isFirstPage whether this is the first page
	 */

	public CnfgWizardPage(
	WizardComplexPageData cwPageData, 
	WizardOption wCase, 
	ArrayList wpList, 
	WizardPageData wPageData,
	CnfgWizard wizard, 
	boolean isFirstPage) 
	{
		m_wizard = wizard;
		
		m_wizardPageData = wPageData;
		m_lWizardPageData = wpList;
		m_complexWizardPageData = cwPageData;
		m_wizardCase = wCase;
		
		m_bIsFirstPage = isFirstPage;
		// The last-page flag always comes from wPageData, also in the templated constructor.
		m_bIsLastPage = wPageData.getIsLast();  
		
		m_wizardTParam = null;
		m_lWizardTParam = null;  
		m_wizardTPageData = null;
		
		m_paramBeginIndex = initParamBeginIndex(wPageData);
		m_maxNumOfParam = wPageData.getMaxNumOfParam();
	}		
	
	/**
	 * Constructor for a templated CnfgWizardPage
	 * @param instanceWp templated page instance
	 * @param tParamData templated parameter
	 * @param tList templated parameter list
	 * @param cwPageData ComplexPage
	 * @param wCase option for complex page
	 * @param wpList PageNodes list
	 * @param wPageData page data
	 * @param wizard Wizard
	 * @param isFirstPage whether this is the first page
	 * @param isEntryPage whether this is the entry page
	 */

	public CnfgWizardPage(
	WizardPageData instanceWp, 
	WizardTemplatedParameterData tParamData, 
	ArrayList tList, 	
	WizardComplexPageData cwPageData, 
	WizardOption wCase, 
	ArrayList wpList, 
	WizardPageData wPageData,
	CnfgWizard wizard, 
	boolean isFirstPage, 
	boolean isEntryPage)
	{
		m_wizard = wizard;
		
		m_wizardTPageData = instanceWp;
		m_wizardTParam = tParamData;
		m_lWizardTParam = tList;
		m_bIsTemplated = true;
		
		m_bIsFirstPage = isFirstPage;
		m_bIsTEntryPage = isEntryPage;
		m_wizardPageData = wPageData;
		m_lWizardPageData = wpList;
		m_complexWizardPageData = cwPageData;
		m_wizardCase = wCase;
		// For a templated page the last-page flag comes from the enclosing wPageData, while the
		// begin index and the maximum count come from the instance page instanceWp.
		m_bIsLastPage = wPageData.getIsLast();  
			
		m_paramBeginIndex = initParamBeginIndex(instanceWp);
		m_maxNumOfParam = instanceWp.getMaxNumOfParam();
	}		

	// Overridden Object methods
	public Object clone() {
		// A shallow copy made by Object.clone, so the copy shares the same data objects and lists.
		// Because the class implements Cloneable, the catch only turns the checked exception into
		// an InternalError.
		try {		
			return super.clone();

		} catch (CloneNotSupportedException e) {
			CnfgLog.error(e);
			throw new InternalError(e.toString());
		}
	}
	
	public CnfgWizard getWizard() {
		return m_wizard;
	}	
	
	public WizardPageData getWizardPageData() {
		return m_wizardPageData;
	}	

	public ArrayList getWizardPageDataList() {
		return m_lWizardPageData;
	}	
	
	public WizardComplexPageData getComlexWizardPageData() {
		return m_complexWizardPageData;
	}	
	
	public WizardOption getWizardCase() {
		return m_wizardCase;
	}	
	
	public WizardTemplatedParameterData getWizardTParam() {
		return m_wizardTParam;
	}	

	public ArrayList getWizardTParamList() {
		return m_lWizardTParam;
	}	
	
	public WizardPageData getWizardTPageData() {
		return m_wizardTPageData;
	}	
	
	public boolean isLastPage () {
		return m_bIsLastPage;
	}
	
	public boolean isFirstPage () {
		return m_bIsFirstPage;
	}


	public boolean isEntryPage () {
		return m_bIsTEntryPage;
	}
	
	public boolean isTemplatedPage () {
		return m_bIsTemplated;
	}	

	public boolean isActionPage () {
		return m_bIsTActionPage;
	}
	
	public void setActionPage () {
		// Moving back to index 0 brings the leading action parameters, which initParamBeginIndex
		// skips, into the window.
		m_bIsTActionPage = true;
		m_paramBeginIndex = 0;
	}

	public boolean isSummaryPage () {
		return m_bIsTSummaryPage;
	}
	
	public void setSummaryPage () {
		m_bIsTSummaryPage = true;
	}	
	
	public int getMaxNumOfParam() {
		return m_maxNumOfParam;
	}	
	
	public void setMaxNumOfParam(int maxParam) { 
		m_maxNumOfParam = maxParam;
	}

	public int getParamBeginIndex() {
		return m_paramBeginIndex;
	}	
	
	// index of the first parameter that is not an action parameter
	public int initParamBeginIndex(WizardPageData wp) {
		// Example: with [action, action, plain, plain] this returns 2. If every parameter is an
		// action parameter it returns the list size, and for an empty list it returns 0.
		ArrayList paramList = wp.getWizardParamList();		
		for (int i = 0;i<paramList.size();i++){
			WizardParameterData wparam = (WizardParameterData)paramList.get(i);
			if (!wparam.isActionParam())
				return i;
		}		
		return paramList.size();
	}	
	
	public void setParamBeginIndex(int index) { 
		m_paramBeginIndex = index;
	}	

	public void setNextDisplayParams() {
		// With a begin index of 0 and a maximum of 5, the next window starts at 5.
		setParamBeginIndex(getParamBeginIndex() + getMaxNumOfParam());
	}


	public boolean setWizardValues() {
		WizardPageData wp = null;
		if (isTemplatedPage())
			wp = getWizardTPageData();
		else
			wp = getWizardPageData();
		
		boolean bEntryIgnoreValidation = false;
		boolean bEntryIsValid = true;
		ArrayList lEntryErrorMsg = new ArrayList();


		if (wp != null) {
			ArrayList paramList = wp.getWizardParamList();
			// The capacity comes from the page data's own maximum, not from m_maxNumOfParam, and
			// falls back to 5 when that maximum is 0 or negative.
			int capacity = (wp.getMaxNumOfParam() > 0) ? wp.getMaxNumOfParam() : 5;			
			
			// An entry page starts at 0 and never decrements capacity, so it processes the whole
			// list. Another page with begin 3 and capacity 5 handles indexes 3 to 7.
			int beginIdx = (!isEntryPage ()) ? getParamBeginIndex() : 0;

			
			for (int i = beginIdx;i<paramList.size();i++){
					
				WizardParameterData wParam = (WizardParameterData)paramList.get(i);
				
				if (!isEntryPage()){
					if (capacity == 0)
						break;
						
					capacity--;	
				}					
				
				boolean bRetVal = true;
				
				Object compObj = wParam.getComponent();
				// Parameters without a component are skipped and count as valid.
				if (compObj!=null) {
					//TextField
					if ((cnfgFieldClass == null
							? (cnfgFieldClass = loadClassByName("com.norbevia.crconfig.CnfgField"))
							: cnfgFieldClass).isInstance(compObj)) {					
						CnfgField textField = (CnfgField)compObj;
						String sValue = textField.getText();
						bRetVal = wParam.getParam().setValue(sValue);
						if (!bRetVal)
							textField.requestFocus();
					//CheckBox
					} else if ((jCheckBoxClass == null
							? (jCheckBoxClass = loadClassByName("javax.swing.JCheckBox"))
							: jCheckBoxClass).isInstance(compObj)) {
						// getSelectedObjects returns null when the box is unchecked, so the stored
						// value is the string "false" or "true".
						if(((JCheckBox)compObj).getSelectedObjects() == null)
							bRetVal = wParam.getParam().setValue("false");
						else
							bRetVal = wParam.getParam().setValue("true");
						
					//RadioButton
					} else if ((buttonGroupClass == null
							? (buttonGroupClass = loadClassByName("javax.swing.ButtonGroup"))
							: buttonGroupClass).isInstance(compObj)) {
						ButtonGroup group = (ButtonGroup)compObj;
						String sKey = group.getSelection().getActionCommand();
						// For this key, the value typed or chosen in the attached editor replaces
						// the action command. If the editor yields null, the action command itself
						// is stored.
						if (sKey.equals("cogcnfg_wizard_usseditor")) {
							// take the value from the selected editor instead of the action command
							Object obj = (Object)wParam.getSelectedEditor();
							String sVal =null;
							if ((editorPathParameterClass == null
									? (editorPathParameterClass = loadClassByName("com.norbevia.crconfig.EditorPathParameter"))
									: editorPathParameterClass).isInstance(obj)) {
								EditorPathParameter editor = (EditorPathParameter)obj;
								Object oVal = editor.getCellEditorValue();
								sVal = (oVal!=null)?oVal.toString():null;
							} else {
								CnfgField editor = (CnfgField)obj;
								sVal =  editor.getText();
							}
							if (sVal!=null)
								sKey = sVal;										
						} 
								
						bRetVal = wParam.getParam().setValue(sKey);												
							
					//ComboBox
					} else if ((cnfgComboBoxClass == null
							? (cnfgComboBoxClass = loadClassByName("com.norbevia.crconfig.CnfgComboBox"))
							: cnfgComboBoxClass).isInstance(compObj)) {
						CnfgComboBox cComboBox = (CnfgComboBox)compObj;
						int index = cComboBox.getSelectedIndex();
						// With no selection (-1), or a null mapped value, the parameter keeps its
						// old value and counts as valid.
						if (index != -1){
							String sValue = wParam.getSelectedValue(index);
							if (sValue != null)
								bRetVal = wParam.getParam().setValue(sValue);	
						}
					} else if ((editorCredentialClass == null
							? (editorCredentialClass = loadClassByName("com.norbevia.crconfig.EditorCredential"))
							: editorCredentialClass).isInstance(compObj)) {
						EditorCredential editor = (EditorCredential)compObj;
						
						Object value = editor.getCellEditorValue(); 
						// A null editor value leaves the parameter unchanged; it is valid unless
						// it is already marked bad.
						if (value!=null)								
							bRetVal = wParam.getParam().setValue(value);
						else 
							bRetVal = !wParam.getParam().isBadValue();
						
					} else if ((editorSystemPasswordClass == null
							? (editorSystemPasswordClass = loadClassByName("com.norbevia.crconfig.EditorSystemPassword"))
							: editorSystemPasswordClass).isInstance(compObj)) {
						EditorSystemPassword editor = (EditorSystemPassword)compObj;
						
						Object value = editor.getCellEditorValue(); 
						if (value!=null)								
							bRetVal = wParam.getParam().setValue(value);
						else 
							bRetVal = !wParam.getParam().isBadValue();
						
					} else if ((editorArrayParameterClass == null
							? (editorArrayParameterClass = loadClassByName("com.norbevia.crconfig.EditorArrayParameter"))
							: editorArrayParameterClass).isInstance(compObj)) {
						EditorArrayParameter editor = (EditorArrayParameter)compObj;
						
						Object value = editor.getCellEditorValue(); 
						if (value!=null) {
							Parameter parm = wParam.getParam();
							// An unchanged value is not set again, and its validity comes from the
							// existing bad-value flag.
							if (parm.isEqual(value))
								bRetVal = !parm.isBadValue();
							else 								
								bRetVal = parm.setValue(value);
						}
					} else if ((editorPathParameterClass == null
							? (editorPathParameterClass = loadClassByName("com.norbevia.crconfig.EditorPathParameter"))
							: editorPathParameterClass).isInstance(compObj)) {
						EditorPathParameter editor = (EditorPathParameter)compObj;
						
						Object value = editor.getCellEditorValue(); 
						if (value!=null) {
							Parameter parm = wParam.getParam();
							if (parm.isEqual(value))
								bRetVal = !parm.isBadValue();
							else 								
								bRetVal = parm.setValue(value);
						}
					}						
			
					// On the entry page, an operation value other than create or switch suppresses
					// the final validation report. A null value leaves that report in force.
					if (isEntryPage() && wParam.getParam().getName().equals("operation")) {
	                    Object paramValue = wParam.getParam().getValue();
		                if (paramValue!=null) {					                						
							String opValue = paramValue.toString();
							if (opValue != null && !opValue.equals("create") && !opValue.equals("switch"))
									bEntryIgnoreValidation = true;
						}
					}
					if (!bRetVal) {
						if (!isEntryPage()) {
							// the label was translated when the parameter loaded
							String sLabel = wParam.getParam().getLabel();
							Object[] args = {sLabel};
							
							// The parameter's message list is cloned before the resolution line is
							// put first, so the parameter's own messages are not changed.
							ArrayList lMsg = (ArrayList)wParam.getParam().getErrorMsg().clone();
							lMsg.add(0,CnfgResource.getMessage("Message.errorOnWizard.badvalue.resolution", args));														
						
							DialogMessage.showDialog(lMsg,
													getWizard().getWizardLabel(),
													DialogMessage.ICON_WARNING,
													DialogMessage.OPTS_NOARGS,
													0
												);					
							return false;
						}
						
						// On the entry page each failing parameter overwrites the collected
						// messages, so only the last failure's messages are shown.
						bEntryIsValid = bRetVal;
						lEntryErrorMsg = (ArrayList)wParam.getParam().getErrorMsg().clone();
					}						
				} 			
							
			}
		}
		
		// Reached only after the loop finishes. The entry-page report appears only if some
		// parameter failed and no operation value suppressed it.
		if (!bEntryIsValid && !bEntryIgnoreValidation) {
			lEntryErrorMsg.add(0,CnfgResource.getMessage("Message.errorOnValidation.info"));
														
			DialogMessage.showDialog(lEntryErrorMsg,
													getWizard().getWizardLabel(),
													DialogMessage.ICON_WARNING,
													DialogMessage.OPTS_NOARGS,
													0
			);					
			return false;
		}

		return true;
	}

	public boolean findWizardPage(String sName) {
		ArrayList al;
		// A plain page has no templated parameter, so it always returns false. Null entries in
		// either list are skipped.
		if (m_wizardTParam != null) {
			al = m_wizardTParam.getInstancesList();
			for (int i=0;i<al.size();i++) {
				WizardPageData wPage =(WizardPageData)al.get(i);
				if (wPage != null) 			
					if (wPage.getName().equals(sName)) 
						return true;
			}
			al = getWizardTParam().getNewInstancesList();
			for (int i=0;i<al.size();i++) {
				WizardPageData wPage =(WizardPageData)al.get(i);
				if (wPage != null) 			
					if (wPage.getName().equals(sName)) 
						return true;
			}			
		}


		return false;
	}


	public void resetActionState() {
		WizardPageData curPage;
		if (isTemplatedPage())
			curPage = getWizardTPageData();
		else
			curPage = getWizardPageData();
			
		if (curPage!=null)
		  curPage.setActionState(0);
	}

	public boolean isActionsOnly() {
	    WizardPageData curPage = null;
		if (isTemplatedPage())
			 curPage = getWizardTPageData();
		else
			 curPage = getWizardPageData();

		if (curPage!=null)
		    return curPage.isActionsOnly();
		else
			return false;
	}	
	
	static Class cnfgFieldClass;
	static Class jCheckBoxClass;
	static Class buttonGroupClass;
	static Class editorPathParameterClass;
	static Class cnfgComboBoxClass;
	static Class editorCredentialClass;
	static Class editorSystemPasswordClass;
	static Class editorArrayParameterClass;

	static Class loadClassByName(String className){
		try {
			// A missing class is rethrown as NoClassDefFoundError, an unchecked Error, so the lazy
			// lookups in setWizardValues need no catch.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}

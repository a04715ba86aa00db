/*
 * Holds one parameter shown on a wizard page by pairing a display copy (m_param) with the
 * parameter that carries the configured value (m_paramRef). reloadData copies the configured value
 * into the display copy and setConfigValues copies it back; both go through setValue, which picks
 * a copy strategy from the runtime class of the source. The object also records the UI component
 * and choices bound to the parameter and parses a space-separated layout string into integer
 * settings. It builds enum entries from "enum" child elements, whose values may hold ${name}
 * placeholders resolved from system properties, wizard-page parameters or the DataManager. Class
 * objects used for type checks are looked up by name on first use and cached in static fields.
 */
package com.norbevia.crconfig.data;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgWizard;
import com.norbevia.crconfig.CnfgWizardPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class WizardParameterData extends Constants implements Cloneable {

  protected WizardPageData m_parentPage; 
  protected Parameter m_param;  // this param is the clone of m_paramRef used to display param value
  /**
   * Original parameter given to the constructor; reloadData reads from it and setConfigValues
   * writes into it.
   */
  protected Parameter m_paramRef; 
  protected ArrayList m_lEnums = new ArrayList(); 
  protected boolean m_isWizardParam = false; 
  protected boolean m_bRunAction = false; 
  protected String m_sStyle; 
  protected Object m_component = null;
  /**
   * Set only by the two-argument addComponent; stays null otherwise, in which case both choice
   * getters return null.
   */
  protected Object[] m_choices; 
  protected boolean m_bIsActionParam = false; 
  protected CnfgActionOld m_actionRef; 
  protected boolean m_bIsActionDone = false; 
  /**
   * Maps a setting name to an Integer; filled only by setLayoutSettings.
   */
  private Hashtable m_layoutSettings = new Hashtable();   

  public WizardParameterData(WizardPageData parentPage, String style, Parameter param, 
                             boolean wizardParam, boolean runAction) {
    m_parentPage = parentPage;
    if (!wizardParam) {
      // if param - clone them, since two different pages pulling data from the same 
      // resource need their own copy of resource
      m_param = (Parameter) param.clone();
    } else {
      m_param = param;  // this param is to be used to pull in the param from wiz meta data
    }
    // With wizardParam true no clone is made, so this switches off value-change firing on the
    // caller's own object.
    m_param.setFireValueChanged(false);
    m_paramRef = param; // this param carries the actual config param values
    m_isWizardParam = wizardParam; 
    m_sStyle = style; 
    m_bRunAction = runAction; 
  }

  /**
   * Leaves m_param and m_paramRef null.
   */
  public WizardParameterData() {
  } 
  
  /**
   * Object.clone makes a shallow copy, then the copy gets its own clone of m_param; m_paramRef,
   * m_lEnums, m_layoutSettings and m_choices stay shared with the original.
   */
  public Object clone() {
    try {

      Object obj = super.clone();
      ((WizardParameterData) obj).m_param = (Parameter) m_param.clone();
      return obj;

    }
    catch (CloneNotSupportedException e) {
      CnfgLog.error(e);
      // Rethrown as an unchecked error so callers of clone need not handle
      // CloneNotSupportedException.
      throw new InternalError(e.toString());
    }
  }

  public Parameter getParam() {
    return m_param; 
  }

  public Parameter getParamRef() {
    return m_paramRef; 
  }

  public String getStyle() {
    return m_sStyle; 
  }

  public boolean isWizardParam() {
    return m_isWizardParam; 
  }

  public void addComponent(Object component) {
    m_component = component; 
  }

  public void addComponent(Object component, Object[] choices) {
    m_component = component; 
    m_choices = choices; 
  }

  /**
   * index is used directly, so an index outside m_choices throws; a null slot gives null,
   * otherwise the choice's toString.
   */
  public String getSelectedValue(int index) {
    if (m_choices != null) {
      if (m_choices[index] != null)
        return m_choices[index].toString();
      else
        return null; 
    }
    return null; 
  }

  /**
   * Returns the first choice as an object, unlike getSelectedValue, which converts it to a string.
   */
  public Object getSelectedEditor() {
    if (m_choices != null) {
      if (m_choices[0] != null)
        return m_choices[0];
      else
        return null;
    }
    return null;
  }

  public Object getComponent() {
    return m_component; 
  }

  public void clearComponent() {
	  m_component = null;
  }

  public void setActionParam(boolean isActionParam, CnfgActionOld action) {
    m_bIsActionParam = isActionParam;
    m_actionRef = action;

  }

  public boolean isActionParam() {
    return m_bIsActionParam; 
  }
  
  public boolean isGroupParam() {
   // Compares classes with ==, so only a parameter whose exact class is Group matches, not a
   // subclass.
   if (m_paramRef != null && (groupClass == null ? (groupClass = classForName("com.norbevia.crconfig.data.Group")) : groupClass) == m_paramRef.getClass()) {
      return true; 
    } 
   return false; 
  }
  
  public boolean isGroupEnd() {
    if (getStyle().equalsIgnoreCase("global"))
      return true; 
    return false; 
  }
  
  /**
   * Names never set give 0, e.g. getLayoutSettings("span") after setLayoutSettings("col_2")
   * returns 0.
   */
  public int getLayoutSettings(String name) {
    int value = 0; 
    if (m_layoutSettings.get(name) != null) {
      value = ((Integer)m_layoutSettings.get(name)).intValue();
    }
    return value; 
    
  }
  
  /**
   * Tokens are split on single spaces and merged into the existing map. A token splits at its
   * first underscore into name and integer value; a token with no underscore, or one starting with
   * it, is stored whole with 1. Example: "span_3 wide col_x _5" stores span=3, wide=1, col=0
   * (non-numeric falls back to 0) and "_5"=1.
   */
  public void setLayoutSettings(String settings) {
    if (settings == null || settings.length() == 0) {
      return; 
    }
    int curPos = 0;
    int nextPos = 0; 
    while (nextPos < settings.length()) {
      nextPos = settings.indexOf(" ", curPos);
      if (nextPos < 0) {
        nextPos = settings.length(); 
      } 
      String str = settings.substring(curPos, nextPos);
      // Empty tokens from repeated or trailing spaces are skipped here.
      if (str != null && str.length() > 0) {
        int sep = str.indexOf("_"); 
        if (sep > 0) {
          int value = 0; 
          String name = str.substring(0, sep); 
          String sValue = str.substring(sep+1);
          try {
            Integer iValue = new Integer(sValue);
            value = iValue.intValue(); 
          }
          catch (Exception e) {
            // do nothing value stays 0
          }
          m_layoutSettings.put(name, new Integer(value)); 
        }
        else {
          m_layoutSettings.put(str, new Integer(1)); 
        }
      }
      // Step past the space; once nextPos reaches the string length the loop ends.
      curPos = nextPos+1;
    }
  }

  public CnfgActionOld getAction() {
    return m_actionRef; 
  }

  public void setActionDone(boolean isDone) {
    m_bIsActionDone = isDone; 
  }

  public ArrayList getEnumList() {
    return m_lEnums; 
  }
  
  public boolean hasWizEnums() {
    return m_lEnums.size() > 0; 
  }
  
  /**
   * Does nothing for wizard params or when either side is null. Because the checks below use
   * isInstance in order, the first class that matches the source decides how the value is copied.
   */
  public void setValue(Parameter sourceParam, Parameter targetParam) {
    if (!isWizardParam()) {
      if (sourceParam == null || targetParam == null)
        return; 

     if ((credentialParameterClass == null ? (credentialParameterClass = classForName("com.norbevia.crconfig.data.CredentialParameter")) : credentialParameterClass).isInstance(sourceParam)) {
        try {
          // The credential value passes through a throwaway TEMP element: the source writes into
          // it and the target reads it back; a DataManagerException is only logged, not rethrown.
          Element temp_elem = DocumentHelper.createElement("TEMP");
          ArrayList errors = new ArrayList();
          ((CredentialParameter) sourceParam).write(temp_elem, false, errors);
          ((CredentialParameter) targetParam).setValue(temp_elem); 
        }
        catch (DataManagerException e) {
          CnfgLog.error(e.getMessage());
        }
        
     }
     else if ((systemPasswordParameterClass == null ? (systemPasswordParameterClass = classForName("com.norbevia.crconfig.data.SystemPasswordParameter")) : systemPasswordParameterClass).isInstance(sourceParam)) {
        // The target receives the string from getPart rather than the source's getValue.
        String sPassword = ((SystemPasswordParameter)sourceParam).getPart();
        targetParam.setValue(sPassword); 
     }
     
     else if ((arrayParameterClass == null ? (arrayParameterClass = classForName("com.norbevia.crconfig.data.ArrayParameter")) : arrayParameterClass).isInstance(sourceParam)) {
    	 // copy over the whole thing
    	 // need to make a snapshot
    	 Set<Parameter> lSourceValues =   ((ArrayParameter) sourceParam).getCurrentValues();
    	 ArrayList<Parameter> lTargetValues = new ArrayList<Parameter>(); 
    	 Iterator<Parameter> iter = lSourceValues.iterator(); 
    	 while (iter.hasNext()) {
    		 Parameter p = iter.next(); 
    		 // Each element is cloned, so later edits to elements held by the target do not touch
    		 // the source's elements; the target gets a new list, not the source Set.
    		 Parameter newParam = (Parameter)p.clone();
    		 lTargetValues.add(newParam);
    	 }
    	  
    	 targetParam.setValue(lTargetValues); 
     }
      
      else {
        // A null source value is not copied, so the target keeps its previous value.
        Object oValue = sourceParam.getValue();
        if (oValue != null) {

          targetParam.setValue(oValue); 
        }
      }
    }
  }
  
  public void reloadData() {
    // Configured value into the display copy; a no-op for wizard params.
    setValue(m_paramRef, m_param); 
  }
  
  public void setConfigValues() {
    // Edited display value back into the configured parameter; a no-op for wizard params.
    setValue(m_param, m_paramRef);
  } 
 
  public void updateEnums(Element elem) {
    // Cleared first, so a null element leaves the list empty.
    m_lEnums.clear();
    if (elem == null)
      return; 
    
    List lChildrenElems = elem.elements(); 

    for (int j = 0; j < lChildrenElems.size(); j++) {
      Element childElem = (Element) lChildrenElems.get(j);
      if (childElem.getQName().getName().equals("enum")) {
        // Missing value or reference attributes become empty strings.
        String sValue = childElem.attributeValue("value","");
        String sReference = childElem.attributeValue("reference","");
        // Reference "this" takes the display param's current value in place of the value attribute
        // when that value is non-null.
        if (sReference.equalsIgnoreCase("this") && getParam().getValue() != null) {
          sValue = getParam().getValue().toString();
        }
        WizardParamEnum wpe = new WizardParamEnum(sValue, sReference);
        // Only java_prop entries resolve at once; others resolve on first getResolvedValue.
        if (sReference.equalsIgnoreCase("java_prop")) {
        	
          wpe.resolveValue();
        }
        m_lEnums.add(wpe);
      }
    }
  }
  
  
  /**
   * One enum entry: raw value, reference type, and the resolved value cached by resolveValue.
   */
  public class WizardParamEnum {
    private String m_sValue = null;
    private String m_sResolvedValue = null;
    private String m_sReferenceType = null;

    public WizardParamEnum(String sValue, String sRef) {
      m_sValue = sValue;
      m_sReferenceType = sRef;
    }

    /**
     * For filePath or folderPath params the cache is replaced by the effective path if it exists,
     * else by null, so the next call resolves again from m_sValue.
     */
    public String getResolvedValue(WizardParameterData wParam) {   	
      if (m_sResolvedValue == null) {
        resolveValue(); 
      }
      
      String sDataType = ""; 
      // make sure we return back a legal Value
      if (wParam.getParamRef() != null) {
        sDataType = wParam.getParamRef().getDataType();
        if ((sDataType.equals("filePath")) || sDataType.equals("folderPath")) {
      	  CCLConfigurationFactory ccl = CCLConfigurationFactory.getInstance(); 
          String sResolvedPath = ccl.resolveEffectivePath(m_sResolvedValue);
          File f = new File(sResolvedPath); 
          if (f.exists()) {
            m_sResolvedValue = sResolvedPath; 
          }
          else {
            m_sResolvedValue = null;                      
          }
        }   
      }
      return m_sResolvedValue; 
    }
    
    public boolean renderParamEditor() {
      return m_sReferenceType != null && m_sReferenceType.equalsIgnoreCase("this");
    }
    
    /**
     * Null, empty or "this" reference types take the value verbatim. Otherwise each ${name}
     * becomes a system property (java_prop) or parameter value (wizard_prop); other types and
     * unresolved names keep the placeholder text. Example, java_prop with user.home=/h:
     * "${user.home}/cfg" yields "/h/cfg".
     */
    public void  resolveValue() {
    	
      if (m_sReferenceType == null || m_sReferenceType.length() == 0 || m_sReferenceType.equalsIgnoreCase("this")) {
        m_sResolvedValue = m_sValue;
        return; 
      }  
     
     int iCurIdx = 0;
     StringBuffer resolvedVal = new StringBuffer();
     while (true) {
      int startIdx = m_sValue.indexOf("${", iCurIdx);
      if (startIdx == -1) {
        break;
      }
      int endIdx = m_sValue.indexOf("}", startIdx + 2);
      // An unclosed ${ ends scanning; text from iCurIdx on is added by the tail step below.
      if (endIdx == -1) {
        break;
      }
      if (startIdx > iCurIdx) {
        resolvedVal.append(m_sValue.substring(iCurIdx, startIdx));
      }
      String sProp = m_sValue.substring(startIdx + 2, endIdx);
      String sPropValue = null;

      if (m_sReferenceType.equalsIgnoreCase("java_prop")) {
        sPropValue = System.getProperty(sProp);
      }
      else if (m_sReferenceType.equalsIgnoreCase("wizard_prop")) {
          sPropValue = getParamValue(sProp); 
      }
      if (sPropValue != null)
        resolvedVal.append(sPropValue);
      else
        resolvedVal.append(m_sValue.substring(startIdx, endIdx + 1)); // fake this out so that we skip this param
      iCurIdx = endIdx + 1;
    }
    // Nothing was replaced, including when the only ${ is unclosed, so the raw value is kept.
    if (iCurIdx == 0) {
      m_sResolvedValue = m_sValue;
      return; 
    }
    else if (iCurIdx < m_sValue.length()) {
      resolvedVal.append(m_sValue.substring(iCurIdx, m_sValue.length()));
    } 
    m_sResolvedValue = resolvedVal.toString();
  }
    
/**
 * Pages are searched last to first, using templated page data for templated pages, and the first
 * parameter with that exact name wins; DataManager.findParm is tried only when no page has it. A
 * match whose value is null returns null without that fallback.
 */
private String getParamValue(String sParamName) {
  Parameter p = null;

  CnfgWizard cWiz = CnfgWizard.getInstance(); 
  if (cWiz.getWizardPages().size() > 0) {
    ArrayList lPages = cWiz.getWizardPages();
    for (int idx=lPages.size()-1; idx >= 0; idx--) {    // lets work from last page to first page 
      CnfgWizardPage cwp = (CnfgWizardPage )lPages.get(idx); 
      WizardPageData curPage = null; 
      if (cwp.isTemplatedPage()) {
        curPage = cwp.getWizardTPageData(); 
      }
      else {
        curPage = cwp.getWizardPageData();
      }
      if (curPage != null) {
        boolean found = false;
        ArrayList paramList = curPage.getConfigParamList();
        for (int j = 0; j < paramList.size(); j++) {
         Parameter param = (Parameter) paramList.get(j);
         if (param.getName().equals(sParamName)) {
           // first match on the latest page wins
           p = param; 
           found = true;
           break;
         }
        } 
        if (found)
         break; 
      }
     }
   }
   if (p == null) {
     p = DataManager.getInstance().findParm(sParamName);
   }
   if (p != null) {
     Object obj = p.getValue();
     if (obj != null) {
       return obj.toString();
     }
   }
   return null; 
 }  
  } 
  
  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked error, so the lazy lookups need
   * no try block.
   */
  static Class classForName(String className) {
		try {
		return Class.forName(className);
		}
		catch(ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
		}
		}
		
		/**
		 * Filled on first use by the checks in isGroupParam and setValue.
		 */
		static Class groupClass;
	    static Class credentialParameterClass;
	    static Class systemPasswordParameterClass;
	    static Class arrayParameterClass;

}

package com.norbevia.crconfig.data;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.CnfgUIDocResource;
import com.norbevia.crconfig.CnfgUtils;
import com.norbevia.crconfig.data.crypto.IEncryptingSession;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.dom4j.Attribute;
import org.dom4j.Comment;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;

public abstract class Parameter extends AbstractData implements Cloneable
{
	// keep track of what values are legal
	protected Map  m_values = null;
    protected Set m_sortedValues = null;
	protected Object m_defaultValue = null;
	protected Object m_currentValue = null;
	protected String m_encryptedValue = null;
    protected String m_sBadValue = null;
    protected boolean m_bLocal = false;
    
	private boolean	m_bMandatory	= false;
	private boolean	m_bEncrypted	= false;
	private String  m_sUnits = null;
	private Integer m_minOccurs	= null;
	private Integer m_maxOccurs	= null;
	private boolean	m_isTemplate	= false;
	private boolean m_isReadOnly    = false;
	private Integer m_Order	= null;

	
	protected ArrayList m_lastErrorMsg = new ArrayList(); // array of strings representing the last error encountered
	private String m_namespace; // namespace to which this parameter belongs
	private String m_dataType;
    private boolean m_bIsActionParam = false;
    protected boolean m_bFireValueChanged = true;
    
	public Parameter()
	{
		super();
	}
	
	public Parameter(String namespace, String dataType)
	{
		m_namespace = namespace;
		m_dataType = dataType;
	}



	// Load the basic definition of the parameter. 
	// In the derived classes, we read the value element if the parameter is a
	// simple type. Otherwise, we read the children ie. the element array 
	// definitions and construct elements array of that definition.
	public boolean load(Folder parentFolder, Element elem)
	{ 
		m_parentFolder = parentFolder;

        // Get the parameter's name.
		m_sName = elem.attributeValue("name");
		
		// Determine if this parameter is disabled or not by finding out if its dependencies are installed 
		String sDependencies = elem.attributeValue("dependency", "");
		// A parameter is disabled when its own dependency is not installed or its parent folder is
		// already disabled.
		boolean disabled = (!DataManager.getInstance().isInstalled(sDependencies)
				            || (null != m_parentFolder && m_parentFolder.getDisabled()));
		setDisabled(disabled);

		// get 'action' elements defined underneath this parameter
		Element actionElem=null;
		List actionElems = elem.elements("action");
		for (int i = 0; i < actionElems.size(); i++)
		{
		    actionElem = (Element)actionElems.get(i);
			CnfgActionOld action = null;

			// The type defaults to externalprocess; any other type than externalprocess or cnfg
			// adds no action.
			String sType = actionElem.attributeValue("type", "externalprocess");			
			String sDepends = actionElem.attributeValue("dependency", "");

			// only process this action if the dependencies have been installed
			if (!DataManager.getInstance().isInstalled(sDepends))
				continue;
			
			if (sType.compareToIgnoreCase("externalprocess") == 0)
			{
			    action = new CnfgActionExternalProcess();
			    action.load(actionElem);
			}

			else if (sType.compareToIgnoreCase("cnfg") == 0)
			{
			    String sName = actionElem.attributeValue("name");

				// get the associated built-in action
				action = DataManager.getInstance().getBuiltinAction(sName, actionElem);
				// A cnfg action named "test" is also kept as a test action, matched by ID in
				// getParamTestActions.
				if(null != sName && sName.equalsIgnoreCase("test"))
				{
					m_lTestActions.add(new CnfgActionTest(actionElem));
				}
			}

			if (action != null)
				m_lActions.add(action);
		}
		
		// Determine if parameter is visible in tool or not by finding out if its view list is the current view.
		boolean bIsVisible = true;
		String sViewList = elem.attributeValue("viewList", "");
		// With no viewList of its own the parameter takes its parent's visibility, and is visible
		// when there is no parent.
		if (sViewList.length() == 0)
		{
			// parameter just uses it's parent's viewList status
			if (m_parentFolder != null)
				bIsVisible = m_parentFolder.getVisibility();
		}
		else
			bIsVisible = DataManager.getInstance().isInCurrentView(sViewList);
		setVisibility(bIsVisible);

		
		String sMandatory = elem.attributeValue("mandatory", "false");
		if(sMandatory.equalsIgnoreCase("true"))
			m_bMandatory = true;
		
		// encryptable?
		String sEncrypted = elem.attributeValue("encrypted", "false");
		if(sEncrypted.equalsIgnoreCase("true"))
        {
			m_bEncrypted = true;
            DataManager.getInstance().foundEncryptable(this, parentFolder);
        }
		
		// Without a restartOnChange attribute the restart list for "CBS" is used.
		String sRestartOnChange = elem.attributeValue("restartOnChange", "CBS");
		
		setRestartServicesList(DataManager.getInstance().getRestartServicesList(sRestartOnChange));
		
		String sUnits = elem.attributeValue("units", null);
		if(sUnits!=null)
			m_sUnits = sUnits;

		// min / max occurs for array elements
		boolean bMinInvalid = false, bMaxInvalid = false;
		String sMinOccurs = elem.attributeValue("minOccurs", "");
		if(sMinOccurs.length() != 0)
		{
			if(sMinOccurs.equals("unbounded"))
					m_minOccurs = new Integer(-1);
				else try {
					m_minOccurs = new Integer(sMinOccurs);
					if(m_minOccurs.intValue() < 0)
					{
						bMinInvalid = true;
					}
				} catch (NumberFormatException e) {
					// if translation error, the min falls back to 1
                    if ( CnfgLog.isDebugEnabled() )
                        CnfgLog.debug(e);
					bMinInvalid = true;
				}
		} else
			bMinInvalid = true;

		// A missing, negative or non-numeric minOccurs falls back to 1; maxOccurs below is handled
		// the same way.
		if(bMinInvalid)
			m_minOccurs = new Integer(1);
		
		// max occurs
		String sMaxOccurs = elem.attributeValue("maxOccurs", "");
		if(sMaxOccurs.length() != 0)
		{
			if(sMaxOccurs.equals("unbounded"))
					m_maxOccurs = new Integer(-1);
				else try {
					m_maxOccurs = new Integer(sMaxOccurs);
					if(m_maxOccurs.intValue() < 0)
					{
						bMaxInvalid = true;
					}
				} catch (NumberFormatException e) {
					// if translation error, the max falls back to 1
                    if ( CnfgLog.isDebugEnabled() )
                        CnfgLog.debug(e);
					bMaxInvalid = true;
				}
		} else
			bMaxInvalid = true;

		if(bMaxInvalid)
			m_maxOccurs = new Integer(1);


		// -1 means unbounded. An unbounded minimum with a bounded maximum, min greater than max,
		// or both zero all collapse to 1..1; for example min 3, max 2 becomes 1..1, while min 0,
		// max unbounded stays 0..-1.
		if(m_minOccurs.intValue() == -1 && m_maxOccurs.intValue() != -1)
		{
			m_minOccurs = new Integer(1);
			m_maxOccurs = new Integer(1);
		}
		else if(m_minOccurs.intValue() != -1 && m_maxOccurs.intValue() != -1)
			if(m_minOccurs.intValue() > m_maxOccurs.intValue() || (m_minOccurs.intValue() == 0 && m_maxOccurs.intValue() == 0))
			{
				m_minOccurs = new Integer(1);
				m_maxOccurs = new Integer(1);
			}

		// support for msg_base
		m_sMsgBase = elem.attributeValue("msgBase", "");
		// if a message base is not defined for this parameter, then get it from its parent folder
		if ((m_sMsgBase.length() == 0) && (m_parentFolder != null) && (m_parentFolder.m_sMsgBase != null) && (m_parentFolder.m_sMsgBase.length() != 0))
			m_sMsgBase = m_parentFolder.m_sMsgBase;

        // The bundle is set before the label, description and help lookups that follow.
        CnfgUIDocResource.setResourceBundle(m_sMsgBase);

		// get the default text for this parameter
		m_sLabel = CnfgUIDocResource.getMessage(elem.attributeValue("label", ""), m_sMsgBase);
		m_sDesc = CnfgUIDocResource.getMessage(elem.attributeValue("description", ""), m_sMsgBase);
		m_sHelp = CnfgUIDocResource.getMessage(elem.attributeValue("help", ""), m_sMsgBase); 
		
		// What is the element type of this array
		String sItemType = elem.attributeValue("arrayType", "");
		// An arrayType without a prefix, or with a prefix bound to neither of the two accepted
		// schema namespaces, makes load return false at once, so invokeMethod, enum, default and
		// action attributes are never read for it.
		if(sItemType.length() != 0)
		{
			int idx = sItemType.indexOf(":");
			// ignore if there's no prefix
			if(idx == -1)
				return false;
			
			String sPrefix = sItemType.substring(0, idx);
			Namespace ns = elem.getNamespaceForPrefix(sPrefix);
			if(ns == null)
				return false;

			// validate we have a namespace we support
			if( !ns.getURI().equals("http://www.w3.org/2001/XMLSchema") &&
				!ns.getURI().equals("http://developer.norbevia.com/schemas/configparams/XMLSchema/1/"))
			{
				return false;
			}
			m_elemType = sItemType;
			String sType = m_elemType.substring(idx+1, m_elemType.length());
			if(sType.equals("parameterType"))
				m_bIsElementParameter = true;
		}
        String invokeMethodAttr = elem.attributeValue( "invokeMethod" );
        if( invokeMethodAttr != null && invokeMethodAttr != "" )
        {
            try
            {
                //first get the name of the parent element:
                Element parentElement = elem.getParent();
                if( parentElement != null )
                {   
                    // The provider name passed to the method is the "value" attribute of the
                    // enclosing element, and may be null.
                    String providerName = parentElement.attributeValue( "value" );            
                    int position = invokeMethodAttr.lastIndexOf( "." );
                    if( position != -1 )
                    {
                        Class className = Class.forName( invokeMethodAttr.substring( 0, position ));
                        if( className != null )
                        {
                            String methodName = invokeMethodAttr.substring( position + 1 );
                            if( methodName != null )
                            {
                                // The named method must be public and static, since it is invoked
                                // with a null target, take (String, Locale) and return an Element
                                // whose children are copied in as this parameter's enum children.
                                Method methodToInvoke = className.getMethod( methodName, new Class[]{(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass), (localeClass == null ? (localeClass = loadClass("java.util.Locale")) : localeClass) } );
                                Locale locale = CnfgResource.getLocale();
                                Element valueElement = (Element) methodToInvoke.invoke(null, new Object[]{providerName, locale} ); 
                                
                                // If we have a few enum elements, it means we already loaded them the last time
                                if (elem.elements("enum").size() > 0) 
                                {
                                    // clearContent removes every child node of elem, not only the
                                    // enum children, so action elements go too; the action loop
                                    // above has already run, so this load still sees them.
                                    elem.clearContent();
                                }
                                if ( CnfgLog.isDebugEnabled() ) 
                                {
                                    CnfgLog.debug("parameter::load()=> " + invokeMethodAttr + " method returned: " + valueElement.asXML());
                                }
    
                                List enumElements = valueElement.elements();
                                
                                for ( int i = 0 ; i < enumElements.size(); i++)
                                {
                                    Element enumElement = (Element) enumElements.get(i);
                                    // add a copy of each returned element under this parameter
                                    Element clonedElement = (Element) ((Node) enumElement).clone();
                                    elem.add(clonedElement);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                CnfgLog.error(e);
            }        
        }
		// Check to see if we have enum children for qualified parameters
		Iterator itEnum = elem.elementIterator("enum");

		String sEnumMsgBase = null;

		// see if there is a list of values for this element
		while(itEnum.hasNext())
		{
			Element e = (Element)itEnum.next();

			// only add the legal value if the dependency (namespace value) 
			// is installed
			String sEnumDependencies = e.attributeValue("dependency", "");
			if (!DataManager.getInstance().isInstalled(sEnumDependencies))
				continue;

			// create a new set if legal values if one does not already exist
			if(m_values == null)
			{
				m_values = new HashMap();
				if(	
						getDataType().compareToIgnoreCase("sortedArray") == 0	||
						getDataType().compareToIgnoreCase("array") == 0 
				)
				{
					// The comparator never returns 0, so enum entries with equal or missing order
					// values are all kept rather than dropped as duplicates.
					m_sortedValues =  new TreeSet(new MyOrderComparator());
				}
			}

			String sValue = e.attributeValue("value");
		
			// support for msg_base (defined by the parameter or default value inherited)
			sEnumMsgBase = elem.attributeValue("msgBase", "");
			if ((sEnumMsgBase.length() == 0) && (m_sMsgBase != null) && (m_sMsgBase.length() != 0))
				sEnumMsgBase = m_sMsgBase;
	

			String sTitle = null;
			// With useLabel="false" the label is used literally; if it is missing the enum is
			// skipped.
			if(e.attributeValue("useLabel") != null && e.attributeValue("useLabel").equalsIgnoreCase("false"))
				sTitle = e.attributeValue("label");
			else
				sTitle = CnfgUIDocResource.getMessage(e.attributeValue("label", ""), sEnumMsgBase);

			if (sValue != null && sTitle != null)
			{
				m_values.put(sValue, sTitle);

				if(	
						getDataType().compareToIgnoreCase("sortedArray") == 0	||
						getDataType().compareToIgnoreCase("array") == 0 
				)
				{
					// create this specific object
					Parameter p =  createParamElement(m_elemType);

					// The element parameter is loaded from the whole parent element with no
					// folder, so it takes its attributes from the parent definition rather than
					// from the enum element.
					p.load(null, elem); // take everything from its parent

					// Events are switched off before setValue so that building the list of
					// available values does not fire value-changed events.
					p.setFireValueChanged(false);
					p.setLabel(sTitle);
					p.setValue(sValue);
					
					String sOrder = e.attributeValue("order");
					if(sOrder != null)
						p.setOrder(new Integer(sOrder));

					m_sortedValues.add(p);
				}
			}

		}
		// clean up if necessary
		if (m_values != null && m_values.size() == 0)
		{
			m_values =  null;
			m_sortedValues = null;
		}
		
		String sDefaultValue = elem.attributeValue("default", "");
        
        // call isMandatory and if it is true and have sDefaultValue is 
        // empty, set it as a Bad Value 
        if ( isMandatory() && sDefaultValue.length() == 0 )
                m_sBadValue = new String();

        //  check if parameter is an action param
        String sActionParam = elem.attributeValue("action", "false");
        if(sActionParam.equalsIgnoreCase("true"))
        	m_bIsActionParam = true;
		
		
		return true;
	}
	
	public final ArrayList getTestActions()
	{	
		return m_lTestActions; 
	}
	public final List getParamTestActions(String refID)
	{	
		List tests = new ArrayList(); 
		//Add only test actions associated with the parameter passed in
		for(Iterator iter = m_lTestActions.iterator(); iter.hasNext();)
		{
			CnfgActionTest element = (CnfgActionTest) iter.next();
			if (element.getID().equals(refID))
			{	
				tests.add(element);
			}
		}
		return tests; 
	}
	
    public Parameter createParamElement(String sType)
    {
        if ( sType == null )
            sType = "";
        
        String sPrefix = "";
        int idx = sType.indexOf(":");
        if(idx >= 0)
            sPrefix = sType.substring(0, idx);
     
        return createParamElement(sType, sPrefix);                    
    }
    
    public Parameter createParamElement(String sType, String sPrefix)
    {
    	Parameter p 	= DataManager.getInstance().createParameter(null, sType, sPrefix);
    	
    	
    	return p;
    }
    
    public String getElemType()
    {
    	return m_elemType;
    }
    public String getUnits()
    {
    	return m_sUnits;
    }
    public boolean isEncrypted()
    {
    	return m_bEncrypted;
    }

    public void setEncrypted(boolean b)
    {
    	m_bEncrypted = b;
    }
    
    public String getBadValue()
    {
    	return m_sBadValue;
    }

    public boolean isMandatory()
    {
    	return m_bMandatory;
    }

    public boolean isTemplate()
    {
    	return m_isTemplate;
    }
    public void setIsTemplate(boolean b)
    {
    	m_isTemplate = b;
    }
    
	public Integer getMaxOccurs()
    {
    	return m_maxOccurs;
    }
    
	public Integer getMinOccurs()
	{
    	return m_minOccurs;
    }
    public Integer getOrder()
    {
    	return m_Order;
    }
    public void setOrder(Integer order)
    {
    	m_Order = order;
    }
	public void setFireValueChanged(boolean bFire)
	{
		m_bFireValueChanged = bFire;
	}

    
	public Object clone() 
	{
		try {
			return super.clone();   // bitwise copy
		} catch (CloneNotSupportedException e) {
		    CnfgLog.error(e);
		    throw new InternalError(e.toString());
		    // This should never happen . . .
		}
	}

    public boolean isReadOnly()
    {
        return m_isReadOnly;        
    }
    public void setReadOnly(boolean b)
    {
        m_isReadOnly = b;
    }
    protected void addErrorMsg(String msg) 
    {
    	 
    	 m_lastErrorMsg.add(msg); 
    }
    public ArrayList getErrorMsg() 
    { 
    	return m_lastErrorMsg; 
    }
    
    public String getErrorMsgString() 
	{
		String sMsg = "";

    	for(int i = 0; i < m_lastErrorMsg.size(); i++)
		{
    		String str = (String)m_lastErrorMsg.get(i);
			if(sMsg.length() != 0)
				sMsg += "\n";
			sMsg += str;
		}
		return sMsg;		
	}
    
    // clear error messages from last validation attempt
    public void clearErrorMsg() { m_lastErrorMsg = new ArrayList(); }
    
    // return the namespace in which this parameter belongs
    public String getNamespace() { return m_namespace; }
    public String getDataType() { return m_dataType; }
    public boolean isBadValue() { return (m_sBadValue != null);}
    public Object getValue() 
    { 
        // Precedence is bad value, then current value, then default; null only when none of them
        // is set.
        if ( m_sBadValue != null )
            return m_sBadValue; // return the original bad value
        else if ( m_currentValue == null )
        {
            if ( hasDefault() )
                // no current value, so fall back to the default
                return m_defaultValue;
            else
                return null;
        }
        else 
            return m_currentValue; 
    }
    public Map getValues() {return m_values; }
    public Set getAvailableValues() {return m_sortedValues ; }
       
    // this function simply returns the parameter's display value which should usually be the same as its debug value.
    // however, some parameters require some special processing in order to present a user-friendly value on the UI.
    public String getDisplayValue()
    {
        Object oValue = getValue();
        if ( oValue != null )
        {
            // allocate a string buffer to store the display value
            StringBuffer sRetValue = new StringBuffer(64);
            
            // display the actual value if there are no enums or the value is empty
            if (m_values!=null && (oValue.toString().length()!=0)){
            	Object valueInList = m_values.get(oValue);
            	
            	//If the value exists in the map of values then display its translated version 
            	if (valueInList != null){
            		sRetValue.append(valueInList.toString());
            	} else { // otherwise display the actual value of the parameter
            		sRetValue.append(oValue.toString());
            	}
            	
            } else
                sRetValue.append(oValue.toString());
                               
            return sRetValue.toString();
        }
        else
            return null;
    }

    // set the current value using native objects
    public boolean setValue(Object value)
    {
        // This version stores nothing in m_currentValue; it only clears the bad value and the
        // cached encrypted text and, unless switched off, fires the change event.
        m_sBadValue = null;
        m_encryptedValue = null;
        if (m_bFireValueChanged)
        {
        	CnfgValueChangedEvent vce = new CnfgValueChangedEvent(this);
        	DataManager.getInstance().fireValueChanged(vce);
        }
        return true;
    }

    // set the current value from a value element, keeping encrypted text as is
    public boolean setValue(Element value_elem)
    {
        // reset our error log since we're about to go through validation again
        clearErrorMsg();
        
        if ( isEncrypted() )
        {
            String sEncrypted = value_elem.attributeValue("encrypted");
		
            if(sEncrypted!=null && sEncrypted.equals("true"))
            {
                m_encryptedValue = value_elem.getText();
                // The stored encrypted text replaces any current value, so write takes the
                // encrypted branch and moves the text across unchanged.
                if (m_sBadValue!=null && m_encryptedValue.length() > 0)
                {
                    m_sBadValue = null;
                }
                m_currentValue = null;
                return true;        
            }
            else 
            {
                if (!getDisabled())
                {
                    // The value is NOT in an encrypted form ie. we are provising a clear text password to this parameter
                    // Set the configuration as modified to be sure to save to disk only the encrypted version.
                    DataManager.getInstance().setConfigDirtyFlag(true, getRestartServicesList());
                }
                return setValue(value_elem.getText());
            }
        }
        else
            return setValue(value_elem.getText());
    }

    // this is just to ensure that the parameter is in a valid state before saving. we're only looking for basic validation
    // issues which will affect the integrity of the data being written
    public boolean validate(String value) 
    {
        // if this parameter is mandatory, then we cannot have a value that is an empty string
        if ( isMandatory() ) 
        {
            if ( value.length() == 0 )
            {
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.mandatory"));
                return false;
            }
        }
        return true;
    }

    public void write(Element value_elem, boolean bEncrypt, List errors)
    	throws DataManagerException
    {
        // do the validation and error tracking rather than in each subclass
        if(!getDisabled() && getVisibility() && isBadValue())
        {
            // With no errors list the bad value aborts the save by throwing; with a list the
            // message is collected and the value is still written.
            Object[] args = { getLabel(), getParent().getLabel() };
    		if(errors == null)
            {
                StringBuffer sMessage = new StringBuffer(CnfgResource.getMessage("Message.saveConfig.failed.notification"));
                sMessage.append("\n").append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution", args));
    			throw new DataManagerException(sMessage.toString());
            }
            String sMessage = CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution", args);
    		errors.add(sMessage);
        }

        String sValue = null;
        boolean bIsEncrypted = false;

        // Three paths: move existing encrypted text as is, decrypt it to clear text, or take the
        // native value and encrypt it when asked to.
        if(m_encryptedValue != null) // encrypted value may not necessarily have a native value
        {        
            // this bool is our switch to determine when we can possible encrypt a value or decrypt it depending on the requirement on that parameter. the real decision
            // on whether or not to encrypt a value is determined in the fcn calling our property's write.
        
            // The encrypted text is just moved from one element to the other, without being re-encrypted.
            if(bEncrypt)
            {
                sValue = m_encryptedValue;
                bIsEncrypted = true;
            }
            else if(isEncrypted())
            {
                 // Reached when writing clear text for an encrypted parameter, as
                 // getDecryptedValue does; the stored text is decoded and decrypted as UTF-8.
                 DataManager.getInstance().initializeCAMFactoryFromDisk();
                 IEncryptingSession es = DataManager.getInstance().getCryptoEncryptingSession(bEncrypt);
                
                 if(es != null)
                 {
                    try {
                        // decode and decrypt the initial encrypted text. 
                        byte[] decodedBuffer = es.decode(m_encryptedValue);
                        byte[] utf8Buffer = es.decryptData(decodedBuffer);
                        sValue = new String(utf8Buffer,"UTF-8");
                    }
                    catch (Throwable e)
                    {
                        // we simply want to remember that the persisted value should be interpretted as a bad value
                        CnfgLog.error(e);                            
                        // A value that cannot be decrypted is remembered as bad, so later saves
                        // report it, and is written empty.
                        m_sBadValue = new String();
                        sValue = new String();
                        
                        Object[] args = { getLabel(), getParent().getLabel() };
                        
                        if(errors == null)
                        {							
                            StringBuffer sMessage = new StringBuffer(CnfgResource.getMessage("Message.saveConfig.failed.notification"));
                            sMessage.append("\n").append(e.getLocalizedMessage()).append("\n").append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution", args));                                
                            throw new DataManagerException(sMessage.toString());
                        }
                        String sMessage = new StringBuffer().append(e.getLocalizedMessage()).append("\n").append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution", args)).toString();
                        errors.add(sMessage);
                    }
                }
                else
                {
                    // same note as above
                    sValue = m_encryptedValue;
                    bIsEncrypted = true;
                }
            }
        }
        else
        {
        	Object oValue = getValue();
            sValue = oValue == null ? "" : oValue.toString();

            // User supplied a new value for the param, so reencrypt the value before putting it in the XML
            if(bEncrypt && !getDisabled() && this.isEncrypted())
            {
                DataManager.getInstance().initializeCAMFactoryFromDisk();
                IEncryptingSession es = DataManager.getInstance().getCryptoEncryptingSession(bEncrypt);
                
                if(es != null)
                {   
                    try {
                        byte[] utf8Buffer = sValue.getBytes("UTF-8");
                        byte[] buffer = es.encryptData(utf8Buffer);
                        sValue = es.encode(buffer);
                        // Caching the result makes the next write take the encrypted-text branch
                        // instead of encrypting again.
                        m_encryptedValue = sValue;
                        bIsEncrypted = true;
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        CnfgLog.error(e);                                    
                        if(errors == null)
                            throw new DataManagerException(e.getLocalizedMessage());
                        errors.add(e.getLocalizedMessage());
                    }
                    catch (CAMCryptoException e)
                    {
                        CnfgLog.error(e);                                    
                        if(errors == null)
                            throw new DataManagerException(e.getLocalizedMessage());
                        errors.add(e.getLocalizedMessage());
                        // only put clean text in the text node
                        sValue = new String();
                    }
                }
            }

        }
        // add an attribute indicating this element is encrypted
        if(bIsEncrypted)
        	value_elem.addAttribute("encrypted", "true");
        
		Element text_elem = value_elem.addText(sValue);
		if(text_elem == null)
			throw new DataManagerException(	CnfgResource.getMessage("Message.errorOutOfMemory"));

    }

    // set the parameter back to its default value, unless it is read-only.
    public void setToDefault()
    {
        // Going through setValue means the bad value is cleared and a change event is fired, as
        // for any other edit.
        if ( this.hasDefault() && !isReadOnly() )
           setValue(m_defaultValue);
    }

    // returns true if this parameter has a default value at all
    public boolean hasDefault()
    {
            return (m_defaultValue != null);
    }

    // returns true if the parameter is currently set to its default value or not
    public boolean isDefault()
    {
        if ( !hasDefault() )
            return false;
        else
        {
            Object currentValue = getValue();
            if ( currentValue == null )
            {
                // parameters with a null value are considered to be in default
                return true;
            }
            else
                return currentValue.toString().equals(m_defaultValue.toString());
        }
    }
    
    // sets the parameter's default
    public void setDefault(Object value)
    {
        m_defaultValue = value;
    }
    
    void setMinOccurs(int val)
    {
        m_minOccurs = new Integer(val);
    }

    //isMandatory property should be correctly set for validation on save, actions and value changed.
    public void setMandatory(boolean isMandatory)
    {
        m_bMandatory = isMandatory;
    }

	public void serialize(Element element, boolean bEncrypt, List errors,  boolean bIncludeDoc, boolean excludeDisabledAndInvisibleItems)
		throws DataManagerException
	{
	    // don't output parameters for which the relevant service or product is not installed or those which users have set to invisible
		boolean bIsVisible = isLocal() ? true : getVisibility();
		// Disabled or invisible parameters are written only when exclusion is off; local
		// parameters always count as visible. Exactly TemplatedParameter instances are never
		// written, subclasses of it are.
		if ( ((!getDisabled() && bIsVisible) || !excludeDisabledAndInvisibleItems) && getClass() != (templatedParameterClass == null ? (templatedParameterClass = loadClass("com.norbevia.crconfig.data.TemplatedParameter")) : templatedParameterClass) )
		{
			Element parameter_elem = DocumentHelper.createElement(DataManager.getInstance().m_qnParam);
						
			Attribute name_attrib = DocumentHelper.createAttribute(parameter_elem, "name", m_sName);
			parameter_elem.add(name_attrib);
			
			Element value_elem = DocumentHelper.createElement(DataManager.getInstance().m_qnValue);
			Namespace schemaInstNS = new Namespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
			QName qName = new QName("type", schemaInstNS);
			// The xsi:type prefix comes from the namespace-to-prefix map, so the parameter's
			// namespace needs an entry there.
			String qDataType = DataManager.nsToPrefixMap.get(this.getNamespace()) + ":" + this.getDataType();
			Attribute type_attrib = DocumentHelper.createAttribute(value_elem, qName, qDataType);
			value_elem.add(type_attrib);
			
			parameter_elem.add(value_elem);
			
			// perform the writing of the value element
			write(value_elem, bEncrypt, errors);

			// annotate the config file 
			if (true == bIncludeDoc && null != m_sDesc) 
			{
				StringBuffer sb = new StringBuffer();
				// When escaping reports that it changed the text, a note saying so is appended to
				// the comment.
				if (CnfgUtils.escapeXMLComment(sb.append(m_sName).append(": ").append(m_sDesc))) 
					sb.append(" ").append(CnfgResource.getMessage("Message.saveConfig.modifiedXMLComment"));
				Comment comment = DocumentHelper.createComment(sb.toString());
				// Comments are added to the owner element before parameter_elem, so they appear
				// just above the parameter in the file.
				element.add(comment);
			}
			if (true == bIncludeDoc && null != m_sHelp) 
			{
				StringBuffer sb = new StringBuffer();
				if (CnfgUtils.escapeXMLComment(sb.append(m_sHelp)))
					sb.append(" ").append(CnfgResource.getMessage("Message.saveConfig.modifiedXMLComment"));
				Comment comment = DocumentHelper.createComment(sb.toString());
				element.add(comment);
			}
			
			// A disabled parameter is only written here when exclusion is off, and it is then
			// marked disabled="true".
			if(getDisabled())
			{
				Attribute disabledAttr = DocumentHelper.createAttribute(parameter_elem, "disabled", "true");
				parameter_elem.add(disabledAttr);
			}

			// add this parameter to the owner element
            element.add(parameter_elem);     
		}
	}

	// get the clear text value of the parameter.  only used by encrypted passwords
	public String getDecryptedValue() 
	{
		try {
			Element temp_elem = DocumentHelper.createElement("TEMP");
			ArrayList errors = new ArrayList();
			
			// The decrypt flag is switched on only around this write and switched off again on
			// every failure path, so it is not left set.
			DataManager.getInstance().setDecryptCryptoPasswords(true);
			write(temp_elem, false, errors);
			DataManager.getInstance().setDecryptCryptoPasswords(false);
			
			// Any collected error, including a failed decryption, gives null rather than a partial
			// value.
			if(errors.size() != 0)
				return null;
			else
			{
				String sValue = temp_elem.getText();
				if(sValue != null)
					return sValue;
			}
		}
		catch (DataManagerException e)
		{
            CnfgLog.error(e.getMessage());
	        DataManager.getInstance().setDecryptCryptoPasswords(false);
		}
        catch ( Throwable e )
        {
            CnfgLog.error(e.getMessage());
            DataManager.getInstance().setDecryptCryptoPasswords(false);
        }
		return null;
	}

	public boolean isEqual(Object value)
	{
		Object originalValue = getValue();

		// Only String arguments are compared, against the string form of the current value; any
		// other argument, or a null current value, gives false.
		if ( null != originalValue && (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).isInstance(value) )
		{
			return value.equals(originalValue.toString());
		}
		return false;
	}

    public String getEncryptedValue()
    {
        return m_encryptedValue;
    }

    public void setEncryptedValue(String val)
    {
        m_encryptedValue = val;
    }
	public boolean isActionParam()
	{
		return m_bIsActionParam;
	}
	
	public boolean isLocal()
	{
		return m_bLocal;
	}
	
	public void setLocal(boolean toSet)
	{
		m_bLocal = toSet;
	}

	String m_elemType = "";
    boolean m_bIsElementParameter = false;
    static Class stringClass;
    static Class localeClass;
    static Class templatedParameterClass;

	protected class MyOrderComparator implements Comparator
    {
		public int compare(Object obj1, Object obj2) 
		{
			Parameter param1 = (Parameter)obj1;
			Parameter param2 = (Parameter)obj2;
		    // Returning 1 puts the element being inserted after the one it is compared with, so
		    // unordered entries keep their insertion order.
		    if ((param1.getOrder() == null) ||(param2.getOrder() == null) )
		    {
		    	// should return zero only when both order are the same. Here we have no order. 
		    	return(1);
		    }
		    if (param1.getOrder().intValue() < param2.getOrder().intValue())
            {
                return -1;
            }
            if (param1.getOrder().intValue() > param2.getOrder().intValue())
            {
                return 1;
            }
        	// equal orders still sort as distinct so no entry is dropped
            return(1);
        }

        public boolean equals(Object obj) 
        {
            return (obj instanceof MyOrderComparator);
        }
    }
    /**
     * A missing class is turned into NoClassDefFoundError; results are cached in the static Class
     * fields on first use.
     */
    static Class loadClass(String className) {
 
 		try 
 		{
             return Class.forName(className);
         } 
         
 		catch (ClassNotFoundException e) 
 		{
             throw new NoClassDefFoundError(e.getMessage());
         }
     }
}

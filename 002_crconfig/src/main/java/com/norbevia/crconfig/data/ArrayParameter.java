package com.norbevia.crconfig.data;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.data.crypto.IEncryptingSession;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Holds a list of child Parameters as its value, kept in a TreeSet ordered by
 * Parameter.MyOrderComparator. Any two children the comparator reports equal collapse into one
 * entry.
 */
public class ArrayParameter extends Parameter implements Cloneable {

    /**
     * xmlns namespace.
     */
    private static final Namespace nsCRN = 
        new org.dom4j.Namespace("crn", "http://developer.norbevia.com/schemas/crconfig/1/");

    private static final QName qnPARAMETER = new org.dom4j.QName("parameter", nsCRN);
    private static final QName qnVALUE = new org.dom4j.QName("value", nsCRN);
    private static final QName qnITEM = new org.dom4j.QName("item", nsCRN);

    Set<Parameter>     m_lCurrentValues = null;
    boolean                 m_bDirty = false;
    
    boolean m_bCanAddValues = false;
    private Element m_Elem;
    private ArrayList<String> predefinedParmNames = null;
    private Set<Parameter> m_defaultValues = null;
    
	public ArrayParameter(String namespace, String dataType) {
		super(namespace, dataType);
		// Starts empty; load() replaces this set before applying defaults, so values added before
		// load() are discarded.
		m_lCurrentValues = new TreeSet<Parameter>(new Parameter.MyOrderComparator());
	}

    /**
     * Clone this ArrayParameter
     * Refer to  Parameter::clone
     */
    public Object clone() {
        // Only the current values are deep-cloned here. Every other field is left as
        // Parameter.clone leaves it, including the default list and the metadata element.
        ArrayParameter newAP = (ArrayParameter) super.clone();

        // Create new list and deep clone its all items
        newAP.m_lCurrentValues = new TreeSet<Parameter>(new Parameter.MyOrderComparator());
        Iterator<Parameter> iter = m_lCurrentValues.iterator();
        while (iter.hasNext()) {
            Parameter p = iter.next();
            Parameter newP = (Parameter) p.clone();
            newAP.m_lCurrentValues.add(newP);
        }

        return newAP;
    }
    
	public boolean load (Folder parentFolder, Element elem) {
		boolean bSuccess = super.load(parentFolder, elem);
		if (!bSuccess) {
			return false;
		}

        setMetaData(elem); 
		// The default is stored only if a freshly loaded item Parameter accepts it through
		// setValue. A rejected default leaves m_defaultValue as it was.
		String sDefaultValue = elem.attributeValue("default", "");
		if (sDefaultValue.length() != 0) {
			Parameter p = createParamElement(m_elemType);

			boolean bRetValue;

			// set possible current valuses
			bRetValue = p.load(null, elem);
			if (bRetValue) {
				bRetValue = p.setValue(sDefaultValue);
				
				if (bRetValue) {
					m_defaultValue = sDefaultValue;
				}
			}
		}
        
        // Set default values by invoking a method
        String invokeDefaultMethodAttr = elem.attributeValue("invokeDefaultMethod");
        // When the invoked method yields an element, its enum children become the default list,
        // which resetArrayParm prefers over the available list and the single default.
        Element valueElement = callInvokeMethod(invokeDefaultMethodAttr, elem);
        if (valueElement != null) {
            if(CnfgLog.isDebugEnabled()) {
                CnfgLog.debug("ArrayParameter::load()=> after calling invokeDefaultMethod:  " 
                        + invokeDefaultMethodAttr 
                        + " , set to default list.");
            }
           
            setDefaultValueList(valueElement);          	 
        } 

		// Initialize the values of this parameter
		m_lCurrentValues = new TreeSet<Parameter>(new Parameter.MyOrderComparator());
		// Must run after setMetaData and setDefaultValueList, because it reads m_Elem and
		// m_defaultValues.
		setToDefault();
		
		String validate = elem.attributeValue("needValidate", "false");
		// Only the exact text "true" turns on name checking; otherwise isSupported accepts every
		// name.
		if (validate.equals("true")) {
		  setPredefinedParms(elem);
      }

		// A missing maxOccurs leaves m_bCanAddValues false. "unbounded" allows additions. A number
		// allows them only while it exceeds the count of available values (null counts as 0). For
		// example, maxOccurs="3" with 2 available values allows additions, but "2" does not.
		// Negative or non-numeric values never allow additions.
		String sMaxOccurs = elem.attributeValue("maxOccurs", "");
		if (sMaxOccurs.length() != 0) {
			if (sMaxOccurs.compareTo("unbounded") == 0) {
				m_bCanAddValues = true;
			} else {
				Integer maxOccurs = null;
				boolean bMaxOccursInvalid = false;
				try {
					maxOccurs = new Integer(sMaxOccurs);
					if (maxOccurs.intValue() < 0) {
						bMaxOccursInvalid = true;
					}
				} catch (NumberFormatException e) {
					if(CnfgLog.isDebugEnabled()){
						CnfgLog.debug(e);
					}
					bMaxOccursInvalid = true;
				}
				if (!bMaxOccursInvalid && maxOccurs > (getValues() == null ? 0 : getValues()
							.size())) {
					m_bCanAddValues = true;
				}
			}
		}
        
		return true;

	}
	
    protected void setDefaultValueList(Element valueElement) {
        Iterator<Element> itEnum = valueElement.elementIterator("enum");
        m_defaultValues = new TreeSet<Parameter>(new Parameter.MyOrderComparator());
        while (itEnum.hasNext()) {
            Element e = itEnum.next();
            // Enum entries without a value attribute are skipped. Fire-value-changed is turned off
            // so building defaults raises no events.
            String sValue = e.attributeValue("value");
            if (sValue != null) {
                Parameter p = createParamElement(m_elemType);
                p.setName(getName());
                p.setFireValueChanged(false);
                p.setValue(sValue);
                // set Order
                String sOrder = e.attributeValue("order");
                if (sOrder != null) {
                    // A non-numeric order attribute throws NumberFormatException out of this
                    // method.
                    p.setOrder(new Integer(sOrder));
                }
                m_defaultValues.add(p);
            }
        }
    }
	private void setPredefinedParms(Element elem) {
	  predefinedParmNames = new ArrayList<String>();
	  List<Element> children = elem.elements();
	  for (Element child : children) {
	    if (child.getName().equals("enum")) {
	      // An enum without a value attribute adds null to the list.
	      predefinedParmNames.add(child.attributeValue("value"));
	    }
	  }
    }
    /**
     * Check if a parameter is supported by examination of
     * provided values for parameter
     * @param childParmName  child parameter name
     * @return is supported or not
     */
	public boolean isSupported (String childParmName) {
	  // With no predefined list (needValidate not "true"), every name is supported.
	  if( predefinedParmNames != null && !predefinedParmNames.contains(childParmName)) {
	    return false;
	  } 
	  return true;
    }
	/**
	 * After loading ArrayParameter from xml metadata, we need metadata
	 * to help manage the argument in future working, such as setting
	 * new value to argument, etc...
	 * 
	 * A copy of the element is kept without the attributes that only
	 * apply to the ArrayParameter itself.
	 */
	private void setMetaData (Element elem) {
        // Keep a copy of the metadata element
        m_Elem = (Element) elem.clone();
        // The stripped copy is loaded into each item Parameter by setItemValue. Items therefore
        // get the element-level metadata without array-only settings such as minOccurs, maxOccurs,
        // name or label.
        Attribute tempAtt = m_Elem.attribute("name");
        if(null != tempAtt) {
            m_Elem.remove(tempAtt);
        }
        tempAtt = m_Elem.attribute("dependency");
        if(null != tempAtt) {
            m_Elem.remove(tempAtt);
        }
        tempAtt = m_Elem.attribute("viewList");
        if(null != tempAtt) {
            m_Elem.remove(tempAtt);
        }
        tempAtt = m_Elem.attribute("mandatory");
        if(null != tempAtt) {
            m_Elem.remove(tempAtt);
        }
        tempAtt = m_Elem.attribute("encrypted");
        if(null != tempAtt) {
            m_Elem.remove(tempAtt);
        }
        tempAtt = m_Elem.attribute("units");
        if(null != tempAtt) {
            m_Elem.remove(tempAtt);
        }
        tempAtt = m_Elem.attribute("minOccurs");
        if(null != tempAtt) {
            m_Elem.remove(tempAtt);
        }
        tempAtt = m_Elem.attribute("maxOccurs");
        if(null != tempAtt) {
            m_Elem.remove(tempAtt);
        }
        tempAtt = m_Elem.attribute("msgBase");
        if(null != tempAtt) {
            m_Elem.remove(tempAtt);
        }
        tempAtt = m_Elem.attribute("arrayType");
        if(null != tempAtt) {
            m_Elem.remove(tempAtt);
        }
        
        tempAtt = m_Elem.attribute("label");
        if(null != tempAtt) {
            m_Elem.remove(tempAtt);
        }
        
        tempAtt = m_Elem.attribute("description");
        if(null != tempAtt) {
            m_Elem.remove(tempAtt);
        }   
        
        tempAtt = m_Elem.attribute("help");
        if(null != tempAtt) {        	
            m_Elem.remove(tempAtt);
        }
        tempAtt = m_Elem.attribute("action");
        if(null != tempAtt) {        	
            m_Elem.remove(tempAtt);          
        }
	}

	public Element getMetaData() {
		return m_Elem;
	}
	
    /**
     * setParameterValue builds Parameters from the parameter elements
     * of value_elem and adds them to the current list.
     */
    public boolean setParameterValue (Element value_elem) {
    	// A parameter that has no name, or whose type yields no Parameter, makes the result false.
    	// The remaining parameters are still added.
    	boolean bNoErrors = true; 

        List<?> parameterList = value_elem.elements(qnPARAMETER);
        Iterator<?> parameterListIt = parameterList.iterator();
        while (parameterListIt.hasNext()) {
        	// lets see if there is a value for this parameter
        	Element parameterElement = (Element)parameterListIt.next();
        	if (null != parameterElement) {
        		String parameterName = parameterElement.attributeValue("name");
        		if (null != parameterName && parameterName.length() > 0) {
        			Element curValueElement = parameterElement.element(qnVALUE);
        			String sParamType = "";
        			String sPrefix = "";
        			if (curValueElement != null) {
        			   // For example, "xsd:string" gives the prefix "xsd". A type without a colon
        			   // gives an empty prefix.
        			   sParamType = curValueElement.attributeValue("xsi:type", "");
					   sPrefix = "";
					   if (sParamType.length() > 0) {
						  int idx = sParamType.indexOf(":");
						  if (idx >= 0) {
							 sPrefix = sParamType.substring(0, idx);
						  }
					   }
        			}
					
                    Parameter param = createParamElement(sParamType, sPrefix);
        			if (null != param) {
        			   param.setName(parameterName);
					   param.setLabel(parameterName);
        			   if (curValueElement != null) {
        			   	    param.setValue(curValueElement);
        			   } else {
        			   	 // Set a bad value
        			   	 param.setValue("");
        			   	 if(!getDisabled()){
        			   	   setDirtyFlag(true);
        			   	 }        			   	 
        			   }
        			   m_lCurrentValues.add(param);
        			} else {
        				bNoErrors = false;
        			}
        		} else {
        			bNoErrors = false;
        		}
        	}
        }

        return bNoErrors;
    }

    public boolean setItemValue (Element value_elem) {
        // replace the current list with the new one.
        m_lCurrentValues.clear();
        
        // Change Dirty Flag when existing config needs to be re-encrypted.
        if(this.isEncrypted()){
        	// A missing or "false" encrypted attribute on an encrypted parameter marks the
        	// configuration dirty, so the next save rewrites the items encrypted.
        	String sEncrypted = value_elem.attributeValue("encrypted");
        	boolean bForceReEncryption = false;
        	if(sEncrypted == null || sEncrypted.equals("false")){
        		bForceReEncryption = true;
        	}
        	if(bForceReEncryption && !getDisabled()){
				DataManager.getInstance().setConfigDirtyFlag(true,getRestartServicesList());
			}
        }        
        
        List<?> lItemElements = value_elem.elements( qnITEM );
        boolean noError = true ;

        for ( int i=0; i<lItemElements.size(); i++ )
        {
        	Element e = (Element) lItemElements.get( i );
            Parameter p = createParamElement( m_elemType );
            // Requires load() to have stored m_Elem first.
            p.load(null, m_Elem);

            // set Order
            String sOrder = e.attributeValue("order", "");
            if ( sOrder.length() != 0 )
            {
            	p.setOrder( new Integer( sOrder ) );
            } else {
				// Items without an order attribute all get -1.
				p.setOrder( new Integer("-1") );
			}
            p.setEncrypted( isEncrypted() );

			// set Value. If Value is not unique, mark this as bad value.
			if(!getDisabled()){
               String sValue = e.getText() ;
			   boolean bRet = isUnique(sValue);
			   if(!bRet){
				   DataManager.getInstance().setConfigDirtyFlag(true,getRestartServicesList());
				   noError = false;
				   continue;
			   }
			}
            // For this parameter the raw text is stored without setValue validation. isUnique also
            // skips its available-list check for it.
            if (getName().equals("norbeviaCryptoCiphersuite"))
            {
            	p.m_currentValue = e.getText();
            } else {
            	boolean bRet = p.setValue( e.getText() );
                if ( !bRet )
                {
                	noError = false ;
                	// Show bad value.
                	m_sBadValue = p.getBadValue(); 
                }
            }
            m_lCurrentValues.add( p );
        }
		
		if(this.isMandatory() && (m_lCurrentValues.size() ==0) && (this.getMinOccurs().intValue() > 0) ) {
			noError = false;	
			// An empty but non-null string, so getBadValue reports a bad value.
			m_sBadValue = new String();
			addErrorMsg( CnfgResource.getMessage("Message.errorOnValidation.mandatory.values") );
		}

        return noError ;
    }

	/**
	 * setValue uses the CRN XML value element to recreate the list of
	 * Parameters. If element type is parameter(complex) the parameter
	 * children are read, otherwise the item children are read.
	 */
	public boolean setValue(Element value_elem) {

		clearErrorMsg();
		// Errors are cleared before either path so stale messages do not survive a reload.
		if(isElementParameter()) {
			return setParameterValue(value_elem);
		} else {
			return setItemValue(value_elem);
		}
        
	}
	
	public boolean canAddValues() {
		return m_bCanAddValues;
	}

	public boolean hasValues() {
		// m_values is the map of offered values that isUnique looks up, not the current list.
		if (m_values == null || m_values.isEmpty())
			return false;
		else
			return true;
	}
	
	public boolean isOrdered() {
		// Just check the data type
		if (this.getDataType().compareToIgnoreCase("sortedArray") == 0)
			return true;
		else
			return false;
	}

	public boolean isElementParameter() {
		return m_bIsElementParameter;
	}

	public void setElementParameter(boolean isElementParameter) {
		this.m_bIsElementParameter = isElementParameter;
	}

    
	/**
	 * This setValue works with an ArrayList instead of a Element.
	 * This is used by GUI, ArrayList contains Parameter elements that are
	 * set by the GUI.
	 * Note: only Parameter elements are accepted.
	 */
	public boolean setValue(Object value) {
		
		m_sBadValue = null;
		clearErrorMsg();

		// Clearing the dirty flag makes isEqual report no change after a GUI update.
		setDirtyFlag(false);

		if (ArrayList.class.isInstance(value)) {
			
            ArrayList<?> pList = (ArrayList) value;
            boolean noError = true;

            // Check for mandatory ArrayParameters with no value set
           	if (this.isMandatory() && pList.isEmpty() 
                    && (this.getMinOccurs().intValue() > 0)) { 
				noError = false;
                m_sBadValue = CnfgResource.getMessage("Message.errorOnValidation.mandatory");
            	m_lastErrorMsg = new ArrayList<String>();
            	m_lastErrorMsg.add(m_sBadValue);
			}
	
			// replace the current list with the new one.
			m_lCurrentValues.clear();

			for ( int i=0; i<pList.size(); i++ ) {
				// Every element must be a Parameter or a ClassCastException is thrown. Each order
				// is overwritten with its list position, starting at 0, on the passed objects
				// themselves.
				Parameter p = (Parameter) pList.get(i);
				p.setOrder( new Integer( i ) );
				m_lCurrentValues.add( p );
			}
            // The change event is fired whether or not the value changed.
            if (m_bFireValueChanged) {
                CnfgValueChangedEvent vce = new CnfgValueChangedEvent(this);
                DataManager.getInstance().fireValueChanged(vce);
            }
            return noError;
		} else {
            // The current list is left unchanged, but the error is set and the event still fires.
            m_sBadValue = CnfgResource.getMessage("Message.errorOnValidation.dataType");
            m_lastErrorMsg = new ArrayList<String>();
            m_lastErrorMsg.add(m_sBadValue);
			if (m_bFireValueChanged) {
				CnfgValueChangedEvent vce = new CnfgValueChangedEvent(this);
				DataManager.getInstance().fireValueChanged(vce);
			}
			return false;
		}
	}

	public void setDirtyFlag( boolean bIsDirty ) { m_bDirty = bIsDirty; }

	/**
	 * isEqual the Object can be one of: null (value not set), String, Element,
	 * ArrayList, HashMap
	 * The value is ignored here; only the dirty flag is checked.
	 */
	public boolean isEqual(Object value) {
		// Equality depends only on the dirty flag; the argument is never examined.
		return ! m_bDirty;
	}

	/**
	 * getValue returns a string for display: the first non-empty item,
	 * followed by "..." if more items exist.
	 * The configEditor GUI can handle null or zero length strings.
	 */
	public Object getValue() {
		StringBuffer appendedText = new StringBuffer();
		Iterator<Parameter> iter = m_lCurrentValues.iterator();
		while ( iter.hasNext()) {
			Parameter p = (Parameter)iter.next();
			// This check runs on each item only until the first non-empty text is found.
			if (p.isEncrypted() || p.getClass() == CredentialParameter.class || 
				p.getClass() == SystemPasswordParameter.class) 
			{
				// For array parameter that is encrypted or credential or systemPassword, 
				// always display 15 asterisks.
				return "***************";				
			}
			String currentText;
			if (isElementParameter() ) {
				currentText = p.getName();
			} else {
				currentText = p.getDisplayValue();
			}
			
			if (currentText == null || currentText.length() == 0) {
				continue;
			}
			appendedText.append(currentText);
			
			// "..." is appended if any later item exists, even an empty one. For example, items
			// "a" and "b" display as "a...".
			if (iter.hasNext()) {
				appendedText.append("...");
			}
			break;
		}
		if (appendedText.length() == 0) {
			// With no non-empty item text, the edit-button label is shown instead.
			return CnfgResource.getMessage("Label.editButton");
		}
		return appendedText.toString();
	}
	
	public Set<Parameter> getCurrentValues() {
		return m_lCurrentValues;
	}
	
    /**
     * Return the last error message. 
     * If no error message occurs in the ArraryParameter directly,
     * we need to search all its children Parameters. If one of its children
     * has an error message, then, return the message of the child.
     *
     * @return List<String> A list of plain text error messages.
     */

	public List<String> getErrorMsg() {
    	// The array's own messages win. Otherwise the first child with messages supplies them.
    	if(m_lastErrorMsg.size() ==0) { 
            Iterator<Parameter> iter = m_lCurrentValues.iterator();
            while ( iter.hasNext() ) {
                Parameter p = (Parameter)iter.next();
                if(p.getErrorMsg().size() == 0)
                	continue;
                else
                	return p.getErrorMsg();	
            }
		}  
		return m_lastErrorMsg;
	}
	
    /*
     * If no bad value is set on this ArrayParameter, the first bad value
     * of its children is taken as bad value of this ArrayParameter.
     */
	public String getBadValue() {
		if (m_sBadValue != null) {
			return m_sBadValue;
		}
		
		Iterator<Parameter> iter = m_lCurrentValues.iterator();
        while ( iter.hasNext() ) {
            Parameter p = (Parameter)iter.next();
            if(p.getBadValue() == null)
            	continue;
            else
            {
				// The child's bad value is cached, so later calls return it until setValue(Object)
				// or setBadValue() clears it.
				m_sBadValue = p.getBadValue();
				return m_sBadValue;	
            }
        }   

		return null;
	}
	
    /*
     * Recomputes the bad value of this ArrayParameter from its children:
     * it is set if at least one child has a bad value, otherwise cleared.
     */
    public void setBadValue() {
        m_sBadValue = null;
        Iterator<Parameter> iter = m_lCurrentValues.iterator();
        while ( iter.hasNext() ) {
            // The loop does not stop, so the last child with a bad value is the one kept.
            Parameter p = (Parameter)iter.next();
            if(p.getBadValue() != null) {
                m_sBadValue = p.getBadValue();
            }
        }   

    }


	public boolean hasDefault() {
		return ( m_values != null || m_defaultValue != null || m_defaultValues != null );
	}
    /**
     * Items are compared pairwise in iteration order using the default item's isEqual. The lists
     * match only if they also have the same length, so two empty sets match.
     */
    private boolean compareValueList(Set<Parameter> currentList, Set<Parameter> defaultList){
		// Compare defaultList to currentList
		Iterator<?> iter1 = defaultList.iterator();
        Iterator<Parameter> iter2 = currentList.iterator();
        while (iter1.hasNext() && iter2.hasNext()) {
        	Parameter p1 =  (Parameter)iter1.next();
        	Parameter p2 = (Parameter)iter2.next();
            if (!p1.isEqual(p2.getValue())) 
            	return false;
        }
        if (!iter1.hasNext() && !iter2.hasNext())
			return true;
		else
			return false;    	
    }
	
	/**
	 * Compare lCurrentValues to a default list. If they match,
	 * the default value has been set.
	 * 
	 * return true if the current values equal the default values
	 */
	public boolean isDefault() {
		if (hasDefault()) {
			// Precedence is the same as in resetArrayParm: default list, then available list, then
			// the single default value.
			if(m_defaultValues != null && !m_defaultValues.isEmpty()) { // Set to defaultOrder
				return compareValueList(m_lCurrentValues, m_defaultValues);
			} else if (m_sortedValues != null) {  // Set to available list
				return  compareValueList(m_lCurrentValues, m_sortedValues);
			} else if (m_defaultValue != null) {
			    // If current value count is less than minOccurs, this ArrayParameter 
			    // definitely does not have default  value.
				int minOccurs = getMinOccurs();
				// For example, with minOccurs=1 and two values the result is false. With
				// minOccurs=0 and no values it is also false, because there is no first item.
				if (m_lCurrentValues.size() >= minOccurs) {
					// If minOccurs=0, this ArrayParameter may have 1 value.
					if(minOccurs > 0 
							&&  m_lCurrentValues.size() > minOccurs) {
						return false;
					}
					// if minOccurs = 0, and has > 1 values, unequal to defaultValue
					if(minOccurs == 0 && m_lCurrentValues.size() > 1) {
						return false;
					}

					Iterator<Parameter> iter = m_lCurrentValues.iterator();
					// Get first Parameter item.
					if (!iter.hasNext()) {
					    return false;
					}
					Parameter p = iter.next(); 
					Object currentValue = p.getValue();
					// A first item with a null value counts as the default.
					if(currentValue == null) {
						return true;	
					}
					return currentValue.toString().equals(m_defaultValue.toString());
				} else {
					return false;
				}
				
			}
		} 
		return false;
	}
	
	/**
	 * Set the parameter value to its default: an empty list, the
	 * default list, the available list or the default value.
	 */
	private void setToDefault (Element elem) {
		// Only with minOccurs 0, no default value and no available list does the parameter reset
		// to an empty list.
		if (getMinOccurs() == 0
			&& m_defaultValue == null
			&& m_sortedValues == null) {
			
			// It's empty
			ArrayList<Object> al = new ArrayList<Object>();
			setValue (al);
		} else {
            // SSLProtocols prefers the single default over the available list and never uses the
            // default list.
            if (getName() != null && getName().equals("SSLProtocols")) {
                resetSSLProtocols(elem);
                
            } else {
                // Arraylist types behave the same except the degenerate case
                // when minOccurs = 0, defaultValue is not set and default values
                // are not set
                resetArrayParm(elem);
            }
		}
	}
	
	private void resetArrayParm(Element elem) {
		if (m_defaultValues != null && ! m_defaultValues.isEmpty())
		{
			setToAvailableList(m_defaultValues);			
		} else if (m_sortedValues != null) {
			setToAvailableList(getAvailableValues());
		} else if (m_defaultValue != null) {
			setDefaultValue(elem);
		}
	}
	     
	 private void setToAvailableList(Set<Parameter> availableValues) {
        // Copy the set into a new list
        ArrayList<Object> al = new ArrayList<Object>(availableValues);
		setValue (al);
    }


    private void resetSSLProtocols(Element elem) {
        if (m_defaultValue != null) {
            setDefaultValue(elem);
            
        } else if (m_sortedValues != null) {
            setToAvailableList(getAvailableValues());
        }
    }


    public void setToDefault () {
        setToDefault(m_Elem);
	}

	/**
	 * Generate xml section into value_elem which
	 * can be written into CRN xml file
	 * 
	 * We have two formats if this class:
	 * <value>
	 * 	<parameter name="">
	 * 		<value xsi:type="DataType">XXXXX</value>
	 * 	</parameter>
	 * </value>
	 * 
	 * <value>
	 * 	<item xsi:type="DataType">XXXXX</item>
	 * 	(maybe more items)
	 *  (pay attention to the load() and setValue() funtions requirements)
	 * </value>
	 * 
	 * If bEncrypt is true, values of an encrypted ArrayParameter are written encrypted;
	 * otherwise already encrypted values are decrypted when a crypto session is available.
	 */
	public void write(Element value_elem, boolean bEncrypt, List<String> errors) throws DataManagerException 
	{
        // For an enabled, visible parameter with a bad value, the save fails with an exception
        // when errors is null. Otherwise a message is collected and writing continues.
        if ( !getDisabled() && getVisibility() && isBadValue())
        {
        	Object[] args = { getLabel(), getParent().getLabel() };
			if(errors == null) {
				StringBuffer sMessage = new StringBuffer(CnfgResource.getMessage("Message.saveConfig.failed.notification")).append("\n")
						.append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution",args));
				throw new DataManagerException(sMessage.toString());
			}
			String sMessage = CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution",args);
		    errors.add(sMessage);
        }
		Element parent = value_elem.getParent();
		parent.addAttribute("opaque", "true");
		
    	if (isElementParameter()) {
    		// Add <parameter> elements
    		Iterator<Parameter> iter = m_lCurrentValues.iterator();
    		while (iter.hasNext()) {
    			Parameter param = iter.next();
    			// Element parameters serialize themselves, so no encrypted attribute is added on
    			// this path.
    			param.serialize( value_elem, bEncrypt, errors, true, false);
    		}
    		return;
    	}
		// add items list to value_elem
        String sValue = null;
        boolean bIsEncrypted = false;
        IEncryptingSession es = null;
        if (isEncrypted()){
        	// initialize CAMCryptoFactory
        	DataManager.getInstance().initializeCAMFactoryFromDisk();
        	// Get IEncryptingSession
        	es = DataManager.getInstance().getCryptoEncryptingSession(bEncrypt);
        }
        Iterator<Parameter> iter = m_lCurrentValues.iterator();
        
        while (iter.hasNext()) {
        	Parameter p = (Parameter)iter.next();
        	if(p.getEncryptedValue()!=null){
        		// Value is already encrypted
				if(bEncrypt){
					// Already encrypted text is written as is when encrypting.
					sValue = p.getEncryptedValue();
					bIsEncrypted = true;
				} else {
					if(isEncrypted()){
				       if(es != null){
				       	  try {
						     byte[] decodedBuffer = es.decode ( p.getEncryptedValue() );
							 byte[] utf8Buffer = es.decryptData(decodedBuffer);
	                         sValue = new String(utf8Buffer, "UTF-8");
						  } catch (Throwable e){
							  // A decryption failure marks the parameter bad. The save fails when
							  // errors is null; otherwise a message is collected.
							  CnfgLog.error(e);
							  m_sBadValue = new String();
							  sValue = new String();
							  Object[] args = { getLabel(), getParent().getLabel() };
							  if(errors == null){
								 
                                  StringBuffer sMessage = 
                                        new StringBuffer(CnfgResource.getMessage("Message.saveConfig.failed.notification")).append("\n")
                                        .append(e.getLocalizedMessage()).append("\n")
                                        .append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution",args));
                                  throw new DataManagerException(sMessage.toString());  				      	
  				      	     }
                             String sMessage = 
                                 e.getLocalizedMessage() + "\n" + CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution",args);
  				      	     errors.add(sMessage);
						  }
				       } else {
						   // Without a session the ciphertext is kept and flagged as encrypted.
						   sValue = p.getEncryptedValue();
						   bIsEncrypted = true;
				       }
					}
				}
        	} else {
	        	Object oValue = p.getValue();
	        	// getValue may return null object
	        	sValue = oValue == null ? "" : oValue.toString();
	        	// Encrypt plain value
	        	if(bEncrypt && !getDisabled() && isEncrypted()&& es != null){
	        		try {
	        		   byte[] utf8Buffer = sValue.getBytes("UTF-8");
					   byte[] buffer = es.encryptData(utf8Buffer);
					   sValue = es.encode(buffer);
	        		   p.setEncryptedValue(sValue);
	        		   bIsEncrypted = true;
	        		} catch (UnsupportedEncodingException e) {
	        			CnfgLog.error(e);
	        			if (errors == null) throw new DataManagerException(e.getLocalizedMessage());
	        			errors.add(e.getLocalizedMessage());
	        		} catch (CAMCryptoException e) {
	        			CnfgLog.error(e);
	        			if (errors == null) throw new DataManagerException(e.getLocalizedMessage());
	        		    errors.add(e.getLocalizedMessage());
	        		    // only put clean text in the text node
	        		    sValue = new String();
	        		}
	        	} 
        	}

        	// add item element
            Element text_elem = value_elem.addElement( "crn:item" );
        	if ( text_elem == null ) 
        	{
        		throw new DataManagerException (CnfgResource.getMessage("Message.errorOutOfMemory"));
        	}
        	text_elem.addAttribute( "xsi:type", m_elemType );

        	// add order attribute to item element if is ordered
        	Integer order = p.getOrder();
        	// Order attributes are written only for the sortedArray data type.
        	if (this.isOrdered() && order != null) {
        		text_elem.addAttribute("order", order.toString());
        	}
			// add text to current element
			Element text_value = text_elem.addText( sValue );
			if ( text_value == null )
			{
				throw new DataManagerException ( CnfgResource.getMessage("Message.errorOutOfMemory") );
			}
        }
        
        // Set when at least one item was written encrypted. setItemValue reads this back to decide
        // whether re-encryption is needed.
        if(bIsEncrypted){
            value_elem.addAttribute("encrypted", "true");
        }
	}
	
	/**
	 * A null value is never unique. Without available values every other value is accepted,
	 * including duplicates. Otherwise a value outside the available list needs canAddValues, and
	 * any value already in the current list (exact string match) is rejected.
	 */
	public boolean isUnique(String sValue) {
		if(sValue == null) {
			return false;
		}
		boolean bRetVal = true;
		if(m_values != null) {
			if (getName().equals("norbeviaCryptoCiphersuite")) 
        	{
				if(CnfgLog.isDebugEnabled()){
				  CnfgLog.debug("ArrayParameter::isUnique() - this is for norbeviaCryptoCiphersuite parameter, skip checking the available list. ");
				}
				bRetVal = true;
        	} else {  // For other parameters
				bRetVal = m_values.containsKey( sValue );
				if(!bRetVal) { // Value not exists in Available list
					if(!canAddValues()) {
						bRetVal = false;
					} else {
						bRetVal = true;
					}
				}			
			}
			if(bRetVal) {// an accepted value should not be in current list
				Iterator<Parameter> iter = m_lCurrentValues.iterator();
				while ( iter.hasNext()) {
					Parameter p = (Parameter)iter.next();
					String s = (String)p.getValue();
					if( s != null && s.compareTo(sValue) == 0) {
						bRetVal = false;
						break;
					}
				}
			}
		}

		return bRetVal;
	}

    public String getSupportedNames() {
        if(predefinedParmNames != null) {
            return predefinedParmNames.toString();
        }
        return null;
    }
    
    /**
     * Accepts every list; params is not examined.
     */
    public boolean validateValues(ArrayList<Parameter> params) {
        return true;
    }
    
	public void setDefaultValue(){
		// Unlike setToDefault, this skips the empty-list and SSLProtocols cases.
		resetArrayParm(m_Elem);
	}

	/**
	 * Set the value to a single Parameter holding the default value.
	 */
	public void setDefaultValue(Element elem) {
		// Without a default value the current list is left unchanged.
		if (m_defaultValue != null) {
			Parameter p = createParamElement(m_elemType);
			p.setName(getName());
			p.setValue((String)m_defaultValue);
			ArrayList<Parameter> al = new ArrayList<Parameter>();
			al.add(p);
			setValue(al);
		}
	}
}

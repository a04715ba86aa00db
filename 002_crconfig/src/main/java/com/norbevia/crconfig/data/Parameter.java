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
import java.util.Collections;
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
import org.dom4j.QName;

/**
*****************************************************************************
* abstract base class for all Parameters. Use the concrete subclasses.
*****************************************************************************
*/
public abstract class Parameter
    extends AbstractData 
    implements Cloneable
{
	
	public Parameter()
	{
		;
	}

	public Parameter(String namespace, String dataType)
	{
		m_namespace = namespace;
		m_dataType = dataType;
	}
	
	public final List<CnfgActionTest> getTestActions()
	{
		//if parameter is disabled, no test actions can be performed
		if (getDisabled())
		{
			// A disabled parameter reports no tests. The empty list is immutable, so callers must
			// not add to it.
			List<CnfgActionTest> tests = 
				Collections.emptyList();
			return tests;
		}
		
		return m_lTestActions;
	}
	
	public final List<CnfgActionTest>
		getParamTestActions(String refID)
	{
		List<CnfgActionTest> tests =
			new ArrayList<CnfgActionTest>();
		
		for (CnfgActionTest element : m_lTestActions)
		{
			if (element.getID().equals(refID))
			{
				tests.add(element);
			}
		}
		
		return tests;
	}
	
	public final List<CnfgActionCustomSave>
		getParamCustomSaveActions(String refID)
	{
		List<CnfgActionCustomSave> saveActions =
			new ArrayList<CnfgActionCustomSave>();
		
		Iterator<CnfgActionCustomSave> iter =
			m_lCustomSaveActions.iterator();
		
		while (iter.hasNext())
		{
			CnfgActionCustomSave element = iter.next();
			if (element.getID().equals(refID))
			{
				saveActions.add(element);
			}
		}
		
		return saveActions;
	}
	
	/**
	 * load a parameter from schema file
	 * 
	 * @param parentFolder the folder this parameter belongs to 
	 * @param elem the <parameter </parameter> node
	 * @return true if successed
	 */
	public boolean load(Folder parentFolder, Element elem)
	{
		m_parentFolder = parentFolder;
		m_sName = elem.attributeValue("name");
		m_sDocLink = elem.attributeValue("doclink", "");
		String sDependencies = elem.attributeValue("dependency", "");
		
		// is this parameter enabled or disabled ?
		boolean disabled = (!DataManager.getInstance().isInstalled(sDependencies)) ||
							(null != m_parentFolder && m_parentFolder.getDisabled());		
		setDisabled(disabled);										
		
		List actionElems = elem.elements("action"); 
		for (int i=0; i < actionElems.size() ; i++ )
		{
			Element actionElem = (Element) actionElems.get(i);
			CnfgActionOld action = null;
			
			String sType = actionElem.attributeValue("type","externalprocess");
			String sDepends = actionElem.attributeValue("dependency","");
			
			// Actions whose dependency is not installed are dropped entirely.
			if (!DataManager.getInstance().isInstalled(sDepends)) 
				continue;						
			
			if( sType.compareToIgnoreCase("externalprocess") == 0 )
			{
				action = new CnfgActionExternalProcess();
				action.load(actionElem);
				
			}
			else if( sType.compareToIgnoreCase("cnfg") == 0 )
			{
				String sName = actionElem.attributeValue("name");
								
				action = (CnfgActionOld)DataManager.getInstance().
					getBuiltinAction(sName, actionElem);
															
				//There is a test action
				if (null != sName &&
					sName.equalsIgnoreCase("test"))
				{
					m_lTestActions.add(
						new CnfgActionTest(actionElem,
							DataManager.buildPath(this)));
				}
				else if (null != sName &&
					sName.equalsIgnoreCase("save"))
				{
					m_lCustomSaveActions.add(new 
						CnfgActionCustomSave(actionElem));
				}
			}
			
			if( action != null )
				this.m_lActions.add(action);
		}
		
		boolean bIsVisible = true;		
		String sViewList = elem.attributeValue("viewList","");
		// With no viewList the parameter inherits folder visibility. With no folder it is visible.
		if(sViewList.length() == 0)
		{
		    if(m_parentFolder != null) 
		    	bIsVisible =  m_parentFolder.getVisibility();
		}
		else
		{
		    bIsVisible = DataManager.getInstance().isInCurrentView(sViewList);
		}
		setVisibility(bIsVisible);
		
		
		String sReadOnly = elem.attributeValue("readOnly", "false");
		if(sReadOnly.equalsIgnoreCase("true"))
		{
		    setReadOnly(true);
		}
		else
		{
			 setReadOnly(false);
		}
		
		String sExternal = elem.attributeValue("external", "false");
		if(sExternal.equalsIgnoreCase("true"))
		{
			setIsExternal(true);
		}
		String sMandatory = elem.attributeValue("mandatory", "false");
		if(sMandatory.equalsIgnoreCase("true"))
		{
			m_bMandatory = true;
		}
		
		String sEncrypted = elem.attributeValue("encrypted", "false");
		if(sEncrypted.equalsIgnoreCase("true"))
		{
			m_bEncrypted = true;
			DataManager.getInstance().foundEncryptable(this, parentFolder);
		}
		
		String sRestartOnChange = elem.attributeValue("restartOnChange", "CBS");
		setRestartServicesList(DataManager.getInstance().getRestartServicesList(sRestartOnChange));
		
		String sUnits = elem.attributeValue("units", null);
		if (sUnits != null)
		{
			m_sUnits = sUnits;
		}
		
		//get the parameter's min and max occurs
		boolean bMinInvalid = false;
		
		// An empty, non-numeric or negative minOccurs becomes 1. maxOccurs below follows the same
		// rule.
		String sMinOccurs = elem.attributeValue("minOccurs","");
		if (sMinOccurs.length() != 0)
		{
			if (sMinOccurs.equals("unbounded"))
			{
				m_minOccurs = new Integer(-1);
			}
			else
			{
				try
				{
					// -1 is used internally to mean unbounded. A literal "-1" in the schema
					// therefore fails the negative check below and falls back to 1.
					m_minOccurs = new Integer(sMinOccurs);
						
					//make  sure that min occurs is >= 0
					if (m_minOccurs.intValue() < 0)
					{
						bMinInvalid = true;
					}
				}
				catch (NumberFormatException e)
				{
					if (CnfgLog.isDebugEnabled())
						CnfgLog.debug(e);
					
					bMinInvalid = true;
				}
			}
		}
		else
		{
			//minOccurs was not specified
			bMinInvalid = true;
		}
		
		if (bMinInvalid)
		{
			m_minOccurs = new Integer(1);
		}
		
		boolean bMaxInvalid = false;
		String sMaxOccurs = elem.attributeValue("maxOccurs","");
		if (sMaxOccurs.length() != 0)
		{
			if (sMaxOccurs.equals("unbounded"))
			{
				m_maxOccurs = new Integer(-1);
			}
			else
			{
				try
				{
					m_maxOccurs = new Integer(sMaxOccurs);
					
					//make  sure that max occurs is >= 0
					if (m_maxOccurs.intValue() < 0)
					{
						bMaxInvalid = true;
					}
				}
				catch (NumberFormatException e)
				{
					if (CnfgLog.isDebugEnabled())
						CnfgLog.debug(e);
					
					bMaxInvalid = true;
				}
			}
		}
		else
		{
			//maxOccurs was not specified
			bMaxInvalid = true;
		}
		
		if (bMaxInvalid)
		{
			m_maxOccurs = new Integer(1);
		}
		
		//make sure that min and max occurs are set correctly
		if (m_minOccurs.intValue() == -1 && m_maxOccurs.intValue() != -1)
		{
			m_minOccurs = new Integer(1);
			m_maxOccurs = new Integer(1);
		}
		else
		{
			if (m_minOccurs.intValue() != -1 && m_maxOccurs.intValue() != -1)
			{
				if (m_minOccurs.intValue() > m_maxOccurs.intValue() ||
					(m_minOccurs.intValue() == 0 && m_maxOccurs.intValue() == 0))
				{
					m_minOccurs = new Integer(1);
					m_maxOccurs = new Integer(1);
				}
			}
		}
		
		m_sMsgBase = elem.attributeValue("msgBase", "");
		// An empty msgBase inherits the parent folder's non-empty msgBase.
		if(m_sMsgBase.length() == 0)
		{
		    if (null != m_parentFolder && 
		    	m_parentFolder.m_sMsgBase != null && 
		    		m_parentFolder.m_sMsgBase.length() != 0)
		    {
			    m_sMsgBase = m_parentFolder.m_sMsgBase;
		    }
		}
		
		// set the CnfgUIDocResource bundle so the messages below are looked up there
		CnfgUIDocResource.setResourceBundle(m_sMsgBase);
		
		// get the label for the parameter
		m_sLabel = CnfgUIDocResource.getMessage(
			elem.attributeValue("label", ""), m_sMsgBase);
		m_sDesc = CnfgUIDocResource.getMessage(
			elem.attributeValue("description", ""), m_sMsgBase);
		m_sHelp = CnfgUIDocResource.getMessage(
			elem.attributeValue("help", ""), m_sMsgBase);
		
		//If parameter is a collection, we need
		//to set the type of the collection
		String sItemType = elem.attributeValue("arrayType", "");
		if (sItemType.length() != 0)
		{		
			//If an array type specified, find the namespace prefix used
			//check on URI instead of prefix
			int idx = sItemType.indexOf(":");								
			// A malformed or unrecognised arrayType stops load here with false. The invokeMethod,
			// enum, default and action handling below then never runs.
			if (idx == -1) return false;	
			
			// For example, "xsd:parameterType" gives prefix "xsd", which must map to one of the
			// two schema URIs, and local type "parameterType".
			String sPrefix = sItemType.substring(0, idx);		
			Namespace ns = elem.getNamespaceForPrefix(sPrefix);
			if (ns == null) return false;
			
			if( !ns.getURI().equals("http://www.w3.org/2001/XMLSchema") &&
					!ns.getURI().equals("http://developer.norbevia.com/schemas/configparams/XMLSchema/1/"))
			{
				return false;
			}
				
			m_elemType = sItemType;						
				
			String sType = m_elemType.substring(
				idx+1, m_elemType.length());
				
			if (sType.equals("parameterType"))
			{
				
				m_bIsElementParameter = true;				
			}
		}

		// check if the parameter has the invokeMethod attribute and call the class method
		String invokeMethodAttr = elem.attributeValue( "invokeMethod" );
		// A generated value list replaces the schema's enums. The cloned children are appended to
		// elem so the enum loop below reads them.
		Element valueElement = callInvokeMethod(invokeMethodAttr, elem);
		if (valueElement != null)
		{
			// if the parameter already has an enum, remove all of them because we'll override them!
			if (elem.elements( "enum" ).size() > 0)
			{
				elem.clearContent();
			}
			// Clone the value element into the param so enum values can be read from there
			addValueElems(valueElement, elem);
		}		
		// Parameter is either an enum with m_value field, or a complex type with value elements
		String sEnumMsgBase = null;

		// get all legal values		
		Iterator<Element> itEnum = elem.elementIterator("enum");
		while (itEnum.hasNext())
		{
			Element e = (Element) itEnum.next();

			String sEnumDependencies = e.attributeValue("dependency", "");
			if (!DataManager.getInstance().isInstalled(sEnumDependencies))
				continue;

			//Is stored in HashMap if first enum item found
			if(m_values == null) 
			{
				m_values = new HashMap();
				
				//For sorted arrays, use TreeSet to store values
				if( getDataType().compareToIgnoreCase("sortedArray") == 0
					|| getDataType().compareToIgnoreCase("array") == 0)
				{
					m_sortedValues = new TreeSet(new MyOrderComparator());
				}
			}
			
			if( !isValidEnum(e) )
				continue;

			String sValue = 
				e.attributeValue("value");

			// The enum label uses the parameter element's own msgBase attribute first, then the
			// inherited m_sMsgBase.
			sEnumMsgBase= elem.attributeValue("msgBase", "");
			if(sEnumMsgBase.length() == 0)
			{
			    if(m_sMsgBase != null && m_sMsgBase.length() != 0) 
			    {
			    	sEnumMsgBase = m_sMsgBase;
			    }
			}
			
			String sTitle = null;
			// if useLabel is specified and is false, put the raw label in
			// otherwise, run through the localization process
			if( e.attributeValue("useLabel") != null && e.attributeValue("useLabel").equalsIgnoreCase("false") )
				sTitle = e.attributeValue("label");
			else
				sTitle = CnfgUIDocResource.getMessage(e.attributeValue("label", ""), sEnumMsgBase);
			
			if(sValue != null && sTitle != null)
			{
				m_values.put(sValue, sTitle);

				//If doing sorted array for sorting
				if( getDataType().compareToIgnoreCase("sortedArray") == 0 || getDataType().compareToIgnoreCase("array") == 0)
				{
					//Create new paramter
					Parameter p = createParamElement(m_elemType);

					//set fireValueChanged to false when cloning parameter
					//to prevent marking config dirty
					p.setName(getName());
					p.setFireValueChanged(false);			
					p.setLabel(sTitle);
					p.setValue(sValue);
					
					String sOrder =
						e.attributeValue("order");
					
					//If the sorted array is an array array, then we need
					//to set the order to ensure that items are added to
					//the sorted set array in the correct order
					if (sOrder != null)
					{
						// A non-numeric order attribute throws NumberFormatException out of load.
						p.setOrder(new Integer(sOrder));
					}
					
					m_sortedValues.add(p);						
				}
			}
		} //-while (itEnum.hasNext())
				
		// If every enum was filtered out, both collections are reset to null. A null getValues
		// means the parameter has no fixed list.
		if( m_values != null && m_values.size() == 0 )
		{
			m_values = null;
			m_sortedValues = null;
		}
		
		// check and see if we have a default value
		String sDefaultValue = elem.attributeValue("default", "");

		// if 
		// 1. this is a mandatory parameter
		// 2. and doesn't have a default
		// the user MUST set its value
		if (isMandatory() && sDefaultValue.length() == 0)
		{
			// an empty string marks this parameter as bad
			m_sBadValue = new String();
		}
		
		String sActionParam = elem.attributeValue("action", "false");
		if(sActionParam.equalsIgnoreCase("true"))
		{
			m_bIsActionParam = true;
		}

		return true;
	}


	/**
	 * method that calls the class specified in the invokeMethod attribute of the
	 * parameter
	 */
	protected Element callInvokeMethod( String invokeMethodAttr, Element elem )
	{
		// invokeMethog has the fully qualified class name and method name in the
		// format: packageName.className.MethodName
		if ( invokeMethodAttr != null && invokeMethodAttr != "")
		{
			try
			{
				Element parentElement = (Element) elem.getParent();
				if (parentElement == null)
					return null;

				// The provider name comes from the parent element's "value" attribute. The target
				// must be a public static method taking (String, Locale).
				String providerName = parentElement.attributeValue( "value" );
				
				int position = invokeMethodAttr.lastIndexOf(".");
				if (position == -1) return null;
				
				Class className = Class.forName( invokeMethodAttr.substring(0, position) );
				if (className == null) return null;
				
				String methodName = invokeMethodAttr.substring(position+1);
				if (methodName == null) return null;
				
				Method methodToInvoke = className.getMethod( methodName, new Class[]{ String.class, Locale.class } );

				Locale locale = CnfgResource.getLocale();

				// invoke method
				Element valueElement = (Element)methodToInvoke.invoke( null, new Object[]{ providerName, locale } );

				if (CnfgLog.isDebugEnabled()) CnfgLog.debug("parameter::callInvokeMethod()=> " + invokeMethodAttr + 
					" method returned: " + valueElement.asXML());

				return valueElement;
			}
			catch(Exception e)
			{
				CnfgLog.error(e);
				return null;
			}
		}

		return null;
		
	} // callInvokeMethod

	protected void addValueElems( Element valueElement, Element resultElem )
	{
		List<Element> enumElements = valueElement.elements();
		for (int i = 0 ; i < enumElements.size() ; i++)
		{
			Element enumElement = (Element) enumElements.get(i);
			
			// Cloned because a dom4j node that already has a parent cannot be added to another
			// element.
			Element clonedElement = (Element) enumElement.clone();

			resultElem.add( clonedElement );
		}

	} // addValueElems

	private boolean isValidEnum(Element e)
	{
		boolean isValid = true;

		// An enum is dropped when its excludePlatform matches the current platform. A missing or
		// empty attribute keeps it.
		String sExcludePlat = e.attributeValue("excludePlatform");
		if (sExcludePlat != null && !sExcludePlat.isEmpty())
		{
			isValid = !CnfgUtils.matchPlatform(sExcludePlat);
		}
		
		return isValid;
	} //-isValidEnum


	public Parameter createParamElement(String sType)
	{
		if( sType == null )
			sType = "";

		String sPrefix = "";
		// Without a colon the prefix is empty, e.g. "xsd:string" gives "xsd" but "string" gives
		// "".
		int idx = sType.indexOf(":");
		if( idx >= 0 )
		{
			sPrefix = sType.substring(0, idx );
		}

		return createParamElement(sType, sPrefix );
	} //- createParamElement(String sType)

	public Parameter createParamElement(String sType, String sPrefix)
	{
		Parameter p = DataManager.getInstance().createParameter( null, sType, sPrefix );
		return p;
	} //- createParamElement(String sType, String sPrefix)

	public String getElemType() {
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
	
	//get the max number of items if paramter is a collection
	public Integer getMaxOccurs()
	{
		return m_maxOccurs;
	}
	
	
	//get the min number of items if paramter is a collection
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
	
	/**
	 * Clone the object.
	 */
	public Object clone()
	{
	    try
	    {
	        return super.clone();
	    }
	    catch (CloneNotSupportedException e)
	    {
	        CnfgLog.error(e);
	        // Cloneable is implemented, so this branch is not expected. It is turned into an Error
	        // rather than a checked exception.
	        throw new InternalError(e.toString());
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
	
	public List<String> getErrorMsg()
	{
		return m_lastErrorMsg;
	}
	
	public String getErrorMsgString()
	{
		String sMsg = "";
		// Messages are joined with newlines, e.g. ["a","b"] gives "a\nb".
		for(int i=0;i < m_lastErrorMsg.size(); i++)
		{
			String str = m_lastErrorMsg.get(i);
			if( sMsg.length() != 0 )
			{	
				sMsg += "\n";
			}
			sMsg +=  str;	
		}
		return sMsg;
	}
	
	public void clearErrorMsg()
	{
		// Replaces the list rather than emptying it, so lists returned earlier by getErrorMsg keep
		// their old messages.
		m_lastErrorMsg = new ArrayList<String>();
	}
	
	public boolean hasWarnings()
	{
		return hasWarnings;
	}
	
	public String getNamespace()
	{
		return m_namespace;
	}
	
	
	public String getDataType()
	{
		return m_dataType;
	}
	
	public boolean isBadValue()
	{
		return m_sBadValue != null;
	}

	//Parameter value: bad value first, then current value, then default
	public Object getValue()
	{
		// Precedence is bad value, then current value, then default. An empty bad value hides a
		// real default.
		if( m_sBadValue != null )
		{
			return m_sBadValue;
		}

		if( m_currentValue == null )
		{
			if (hasDefault())
			{
				return m_defaultValue;
			}
			else
			{
				return null;
			}
		}

		return m_currentValue;
	}
	
	public Map getValues()
	{
		return m_values;
	}	
	
	public Set<Parameter> getAvailableValues()
	{
		return m_sortedValues;
	}
	
	public String getDisplayValue()
	{
		Object oValue = getValue();
		if( oValue != null )
		{
			StringBuffer	sRetValue = new StringBuffer( 64 );
			
			if( m_values == null || oValue.toString().length() < 0 )
			{
				sRetValue.append( oValue.toString() );
			}
			else
			{
				Object	valueInList = m_values.get( oValue );
				
				if( valueInList != null )
				{
					sRetValue.append( valueInList.toString() );
				}
				else
				{
					sRetValue.append( oValue.toString() );
				}
			}
			return sRetValue.toString();
		}
		return null;
	}
	
	//set parameter's value
	public boolean setValue(Object value )
	{
		// Any explicit value clears the bad marker and any stored ciphertext. The next encrypting
		// write therefore encrypts the new value again.
		m_sBadValue = null;
		m_encryptedValue = null;
		
		// Enum clones built in load switch this off so that filling them does not fire change
		// events.
		if( m_bFireValueChanged )
		{
			//fireEvent
			CnfgValueChangedEvent vce = 
				new CnfgValueChangedEvent(this);
			DataManager.getInstance().fireValueChanged(vce);
		}
		
		return true;
	}

	
	//set parameter value from Element
	public boolean setValue(Element value_elem )
	{
		clearErrorMsg();
		
		//If value is designated as encrypted, then store it temporarily until
		//the value is saved
		if (isEncrypted())
		{
			String sEncrypted = value_elem.attributeValue("encrypted");
			if (sEncrypted != null && sEncrypted.equals("true"))
			{
				m_encryptedValue = value_elem.getText();
				
				// if this guy used to be broken and now has a value, let him in
				if(m_sBadValue != null && m_encryptedValue.length() > 0) 
				{
					m_sBadValue = null;
				}
				
				m_currentValue = null;
					
				return true;
			}
			
			//Only mark configuration as dirty if the parameter is not disabled
			if (!getDisabled())
			{
				DataManager.getInstance().setConfigDirtyFlag(true, getRestartServicesList());
			}
			
			// The dirty flag is set only on this encrypted-parameter path. The plain path below
			// leaves it to setValue(Object).
			return setValue(value_elem.getText());
		}
		else
		{		
			return setValue(value_elem.getText());
		}
	} //- setValue(Element value_elem )


	public boolean validate(String value)
	{
		//a mandatory parameter must not be empty
		if(this.isMandatory() && value.length() == 0)
		{
			addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.mandatory"));
			return false;
		}
		return true;
	} //- validate(String value)


	/**
	 * Write the Parameter element as XML
	 *
	 * @param value_elem the xml element to write the parameter into
	 * @param bEncrypt use a non-null session to encrypt crypto credentials
	 * @param errors List<String> to add error messages
	 */
	public void write(Element value_elem, boolean bEncrypt, List<String> errors) throws DataManagerException
	{
		//Using bad values for disabled or non-visible parameter
		// doesn't mean anything to the user, so only complain if :
		// 1) the parameter is enabled and visible and
		// 2) the parameter has a badValue
		if( !getDisabled() && getVisibility() && this.isBadValue() )
		{
			Object args[] = {getLabel(), getParent().getLabel()};
		
			// With no error list the first problem aborts the write with an exception. With a
			// list, messages are collected and the value is still written.
			if(errors == null)
			{
				StringBuffer sMessage = new StringBuffer(CnfgResource.getMessage("Message.saveConfig.failed.notification"))
				.append("\n").append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution", args));
							
				throw new DataManagerException(sMessage.toString());
			}
			else
			{	
				String sMessage = CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution", args);
	
				errors.add(sMessage);
			}
		}			
		
		String sValue = null;
		boolean bIsEncrypted = false;

		// There is an undecrypted value present
		if (m_encryptedValue != null)
		{
			if (bEncrypt)
			{

				// if there is an undecrypted value, set that as the element text
				sValue = m_encryptedValue;
				bIsEncrypted = true;
			}
			else
			{
				// Only need to decrypt if parameter is encrypted
				// and we have a valid session
				if (this.isEncrypted())
				{
					DataManager.getInstance().initializeCAMFactoryFromDisk();
					// Without a crypto session the ciphertext is written as it is and flagged
					// encrypted, so plaintext is never guessed.
					IEncryptingSession es = DataManager.getInstance().getCryptoEncryptingSession(bEncrypt);

					if (es != null)
					{
						try
						{

							//check if we need to decrypt credentials in the cmf and cmf.new files
							if ( DataManager.getInstance().doNotNeedDecryptCredentials() )
							{
								sValue = m_encryptedValue;
							}
							else
							{
								byte[] decodedBuffer = es.decode(m_encryptedValue);
								byte[] utf8Buffer = es.decryptData(decodedBuffer);
								sValue = new String(utf8Buffer, "UTF-8");
							}
						}
						catch (Throwable e)
						{
							CnfgLog.error(e);

							// Only put clean text in text node:
							// If there was an error during decoding, decrypting,
							// set parameter to bad value
							sValue = new String();
							m_sBadValue = sValue;
							
							Object args[] = {getLabel(), getParent().getLabel()};
						
							if(errors == null)
							{	
								StringBuffer sMessage = new StringBuffer(CnfgResource.getMessage("Message.saveConfig.failed.notification"))
								.append("\n").append(e.getLocalizedMessage()).append("\n").append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution", args));
								
								throw new DataManagerException(sMessage.toString());			
							}
							else
							{
								String sMessage = e.getLocalizedMessage()+ "\n";			
								//add a new error message
								sMessage += CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution", args);
				
								errors.add(sMessage);
							}
						}
					}
					else
					{
						sValue = m_encryptedValue;
						bIsEncrypted = true;
					}
				}
			}
		}
		else
		{
			Object oValue = getValue();
			
			sValue = (oValue == null)?"":oValue.toString();
			// Encrypts only when asked to, when the parameter is enabled and when it is declared
			// encrypted. Otherwise the plain getValue text is written.
			if(bEncrypt && !getDisabled() && isEncrypted())
			{
				//Encrypt value					
				DataManager.getInstance().initializeCAMFactoryFromDisk();
				IEncryptingSession es = 
					DataManager.getInstance().getCryptoEncryptingSession(bEncrypt);
				
				if(es != null)
				{
					try
					{
					byte[] utf8Buffer = sValue.getBytes("UTF-8");
					
					byte[] buffer = es.encryptData(utf8Buffer);
					sValue = es.encode(buffer);
					
					//Set encrypted value so we don't have to re-decrypt
					m_encryptedValue = sValue;
					bIsEncrypted = true;
					}
					catch (UnsupportedEncodingException e)
					{
						CnfgLog.error(e);

						if (errors == null)
						{
							throw new DataManagerException(e.getLocalizedMessage());
						}
						else
						{
							// record the error and keep going
							errors.add(e.getLocalizedMessage());
						}
					}
					catch (CAMCryptoException e)
					{
						CnfgLog.error(e);

						if (errors == null)
						{
							throw new DataManagerException(e.getLocalizedMessage());
						}
						else
						{
							// record the error and keep going
							errors.add(e.getLocalizedMessage());
							// only put clean text in the text node
							sValue = new String();
						}
					}
				}
			}
		}

		//Only add attribute if the parameter is encrypted
		if (bIsEncrypted)
		{
			value_elem.addAttribute("encrypted", "true");
		}
		Element text_elem = value_elem.addText(sValue);
		if( text_elem == null )
			throw new DataManagerException(CnfgResource.getMessage("Message.errorOutOfMemory"));
	}


	// reset value to default!
	public void setToDefault()
	{
		// nothing to do without a default or for read-only parameters
		if(!hasDefault()  || isReadOnly()) {
			return;
		}
		setValue(m_defaultValue);
	}

	public boolean hasDefault() 
	{
		return m_defaultValue != null;
	}
	
	public boolean isDefault()
	{
		// Compares string forms, so an Integer 5 current value and a "5" default count as equal. A
		// null value with a default counts as default.
		if (hasDefault()) {
			Object currentValue = getValue();
			if(currentValue == null)
			{
				return true;
			}
			else
			{
				return (currentValue.toString()).equals(m_defaultValue.toString());
			}
		} else {
			return false;
		}
	} //- isDefault()

	public void setDefault(Object value) 
	{
		m_defaultValue = value; 
	}

	void setMinOccurs(int val)
	{
		m_minOccurs =  new Integer(val);
	}
	
	public void setMandatory(boolean isMandatory)
	{
		m_bMandatory = isMandatory;
	}

	//Add parameter to element
	public void serialize(Element element, 
		boolean bEncrypt, 
		List errors, 
		boolean bIncludeDoc, 
		boolean excludeDisabledAndInvisibleItems)
	throws DataManagerException
	{	
		//Don't write external parameters
		if (isExternal())
		{
			return; 
		}
		
		// Local parameters count as visible, so only the disabled check can exclude them.
		boolean bIsVisible = (isLocal() ? true : getVisibility());	
	
		//Do not write disabled or non-visible parameters
		// if excludeDisabledItems is specified
		if ((!getDisabled() && bIsVisible) || !excludeDisabledAndInvisibleItems)
		{
			//Templated parameters are not written here
			if( this.getClass() !=
				TemplatedParameter.class )
			{
				Element parameter_elem =
					DocumentHelper.createElement(DataManager.getInstance().m_qnParam);
				Attribute name_attrib =
					DocumentHelper.createAttribute(parameter_elem, "name", m_sName);
				parameter_elem.add(name_attrib);
			
				//Write out type value of parameter
				Element value_elem =
					DocumentHelper.createElement(DataManager.getInstance().m_qnValue);
				Namespace schemaInstNS = new Namespace("xsi","http://www.w3.org/2001/XMLSchema-instance");
				QName qName = new QName("type", schemaInstNS);
				// For example, a namespace mapped to "xsd" with data type "string" gives
				// xsi:type="xsd:string".
				String qDataType = (String)DataManager.nsToPrefixMap.get(getNamespace()) +
					":" +
					getDataType();
				Attribute type_attrib =
					DocumentHelper.createAttribute(value_elem, qName, qDataType);			
				value_elem.add(type_attrib);
				parameter_elem.add(value_elem);
					
				//write broad parameter value tag
				write(value_elem, bEncrypt, errors);
				
				// Doc comments go to the outer element before parameter_elem is added, so they
				// precede the parameter in the output.
				if( true == bIncludeDoc && null != m_sDesc )
				{
					StringBuffer sb = new StringBuffer();
					
					if(CnfgUtils.escapeXMLComment( sb.append( m_sName ).append(": ").append( m_sDesc ) ) )
					{
	                    sb.append(" ").append( CnfgResource.getMessage("Message.saveConfig.modifiedXMLComment"));
					}	
					
					Comment comment =
						DocumentHelper.createComment( sb.toString() );
					element.add( comment );
				}
				if( true == bIncludeDoc && null != m_sHelp )
				{
					StringBuffer sb = new StringBuffer();
					
					if(CnfgUtils.escapeXMLComment(sb.append( m_sHelp)))
					{
						sb.append(" ").append(CnfgResource.getMessage("Message.saveConfig.modifiedXMLComment"));
					}	
					
					Comment comment =
						DocumentHelper.createComment( sb.toString() );
					element.add( comment );
				}
				
				//Mark parameter as disabled.  If disabled,
				//they shouldn't be relevant at runtime
				if (getDisabled())
				{					
					Attribute disabledAttr =
						DocumentHelper.createAttribute(parameter_elem, "disabled", "true");
					parameter_elem.add(disabledAttr);
				}
					
				element.add(parameter_elem);
			}
		}
	}

	/**
	 * Get the decrypted value of the parameter.  
	 * 
	 * This method returns the value as it would be written without encryption,
	 * or null if errors were reported or an exception was thrown
	 */
	public String getDecryptedValue()
	{
		try
		{
			Element temp_elem = DocumentHelper.createElement("TEMP");
			
			//use a List<String> to pick up any messages while serializing
			ArrayList errors = new ArrayList();
			
			// The decrypt flag on DataManager must be switched off again on every exit path. The
			// catch blocks below repeat the reset for that reason.
			DataManager.getInstance().setDecryptCryptoPasswords(true);
			
			// Passing false makes write decrypt any stored ciphertext. Passing a list keeps bad
			// values from throwing, and reported errors then turn into a null result.
			write(temp_elem, false, errors);
			
			DataManager.getInstance().setDecryptCryptoPasswords(false);
	
			if (errors.size() != 0)
			{
				return null;
			}
			
			String sValue = temp_elem.getText();
			
			if (sValue == null)
			{
				return null;
			}
			
			return sValue;				
		}
		catch (DataManagerException e)
		{
			CnfgLog.error(e.getMessage());
			DataManager.getInstance().setDecryptCryptoPasswords(false);
			return null;
		}
		catch (Throwable e)
		{
			CnfgLog.error(e.getMessage());
			DataManager.getInstance().setDecryptCryptoPasswords(false);
			return null;
		}
	}


	public boolean isEqual(Object value)
	{
		//Only a non-null current value compared with a string can be equal
		Object originalValue = getValue();
		// Only String arguments can match. The comparison uses getValue, so a bad or default value
		// is what gets compared.
		if (originalValue != null && String.class.isInstance(value))
		{		
			return value.equals(originalValue.toString());
		}
		
		return false;
	}

	public String getEncryptedValue() {
		return m_encryptedValue;
	}

	//Used for cloning crypto password values
	public void setEncryptedValue(String val) {
		m_encryptedValue = val;
	} //- setEncryptedValue


	/**
	 * Returns whether this parameter is an action param for
	 * parent CnfgElement
	 * 
	 * @returns true if it is, false otherwise
	 */
	public boolean isActionParam()
	{
		return m_bIsActionParam;
	}
	
	protected boolean m_bLocal = false;
	
	/**
	 * Get whether this is a local parameter.  A
	 * local parameter is serialized regardless
	 * of its visibility.
	 * 
	 * @return true if it is local, false otherwise
	 */
	public boolean isLocal()
	{
		return m_bLocal;
	}
	
	/**
	 * Set whether parameter is local parameter
	 * 
	 * @param toSet true to set it is, false
	 * otherwise
	 */
	public void setLocal(boolean toSet)
	{
		m_bLocal = toSet;
	}

	public void setIsExternal(boolean bExternal)
	{
		m_isExternalParameter = bExternal;
	}

	//External parameters are not serialized
	public boolean isExternal()
	{
		return m_isExternalParameter;
	}
	
	protected Object m_currentValue;
	protected Object m_defaultValue;
	protected String m_encryptedValue;
	protected String m_sBadValue;
	protected Map    m_values;	
	protected Set<Parameter> m_sortedValues;
	
	private boolean m_bMandatory;
	private boolean m_bEncrypted;
	private String  m_sUnits;			    //Units for parameter
	private Integer m_minOccurs;		    //min occurances	
	private Integer m_maxOccurs; 	        //max occurances	
	private boolean m_isTemplate;           //The the paremter a templated parameter
	private boolean m_isReadOnly;           // Make the parameter read only
	private Integer  m_Order;
	
	/**
	 * Orders enum clones by their "order" attribute. It never returns 0, so the TreeSet never
	 * treats two entries as duplicates. Equal orders, or a missing order on either side, compare
	 * as 1, which keeps both entries.
	 */
	protected class MyOrderComparator implements Comparator
	{
		public int compare(Object obj1, Object obj2)
		{
			Parameter param1 = (Parameter)obj1, param2 = (Parameter)obj2;
			
			if(param1.getOrder() != null && param2.getOrder() != null)
			{
				if( param1.getOrder().intValue() < param2.getOrder().intValue())
					return -1;
				else if( param1.getOrder().intValue() > param2.getOrder().intValue())
					return 1;
				else
					return 1;
			}
			else
				return 1;
		}
		
		public boolean equals(Object obj) {
			return obj instanceof MyOrderComparator;
		}
	}
	
	protected List<String> m_lastErrorMsg = new ArrayList<String>();
	private boolean hasWarnings = false;
	private String m_namespace;
	private String m_dataType;
	private boolean m_bIsActionParam = false;
	
	//If set to false, value changed event is not fired
	protected boolean m_bFireValueChanged = true;
	
	// Specify the type of elements in an arrayType.
	String m_elemType = "";
	boolean m_bIsElementParameter = false;
	boolean m_isExternalParameter = false;

}

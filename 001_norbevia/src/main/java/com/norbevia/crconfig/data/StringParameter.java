package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgResource;

import org.dom4j.Element;

/********************************************************************************
 *  Manages a single, non-templated string parameter instance. 
 *******************************************************************************/
public class StringParameter extends Parameter
{	protected Integer m_inTotalLen = null;
	/**
	 * Length limits are counted in characters, and null means no check. When "length" is given,
	 * minLength and maxLength are not read at all.
	 */
	protected Integer m_inMnLen = null;
	protected Integer m_inMxLen = null;
	
	public StringParameter(String namespace, String dataType)
	{	super(namespace, dataType);		
	}
	
	public boolean load(Folder parentFolder, Element elem)
	{	boolean bSuccess = super.load(parentFolder, elem);
		if(!bSuccess)
			return false;
			
		//length
		String sLength = elem.attributeValue("length", "");
		if(sLength.length() != 0)
		{
			// A non-numeric attribute throws NumberFormatException out of load.
			m_inTotalLen =  new Integer(sLength);
		}
		else
		{
			//minLength
			String sMinLength = elem.attributeValue("minLength", "");
			if(sMinLength.length() != 0)
			{
				m_inMnLen =  new Integer(sMinLength);
			}
			
			//maxLength
			String sMaxLength = elem.attributeValue("maxLength", "");
			if(sMaxLength.length() != 0)
			{
				m_inMxLen =  new Integer(sMaxLength);
			}
			
			//integrity check - make sure the mimimum is not greater than the maximum
			if((m_inMnLen != null) && (m_inMxLen != null) && (m_inMnLen.compareTo(m_inMxLen) > 0))
			{
				// minLength and maxLength conflict, so both limits are dropped
				m_inMnLen = null;
				m_inMxLen = null;
			}
		
		}
		
		//default
		String sDefaultValue = elem.attributeValue("default", "");
		
		// A default that fails the length or type check becomes null. Validating it also records
		// error messages.
		if(validate(sDefaultValue))
			m_defaultValue = sDefaultValue;
		else
			m_defaultValue = null;
			
		return true;
	}

	/**
	 * Checks the value and stores into currentValue if valid
	 * @param value	value to be set.
	 * @return Returns true if value was set.
	 */
	public boolean setValue(Object value)
	{	
		clearErrorMsg();
		
		// A null value throws here. A rejected value is kept in m_sBadValue, and the stored
		// current value stays as it was.
		String sValue = value.toString();
		if(validate(sValue))
		{
			m_currentValue = sValue;
			return super.setValue(value);
		}
		
		m_sBadValue = sValue;
		return false;
	}

	/**
	 * Checks the value against the length limits of this parameter. All errors are added to the error array.
	 * @return boolean indicating if the value was within limits.
	 */
	public boolean validate(String value)
	{	boolean bRetVal = true;
		
		// key off the various integer based values (min, max, lengths) stored in the skeleton
		if(null != m_inTotalLen && ((value.length()) != m_inTotalLen.intValue()))
		{
			Object[] args = {m_inTotalLen};
			addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.totalLength", args));
			bRetVal = false;
		}

		// Every failing length check adds its own message. Example: maxLength 8 with "configure"
		// (9 chars) adds one message, returns false, and skips the type check.
		if(null != m_inMnLen && ((value.length()) < m_inMnLen.intValue()))
		{
			Object[] args = {m_inMnLen};
			addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.minLength", args));
			bRetVal = false;
		}

		if(null != m_inMxLen && ((value.length()) > m_inMxLen.intValue()))
		{
			Object[] args = {m_inMxLen};
			addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.maxLength", args));
			bRetVal = false;
		}

		// Validate based on datatype
		if(bRetVal)
			bRetVal = super.validate(value);
			
		return bRetVal;
	}
}

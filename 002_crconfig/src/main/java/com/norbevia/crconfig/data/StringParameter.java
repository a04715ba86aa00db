package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgResource;

import org.dom4j.Element;

/**
 * String parameter represents a generic string on the config page.
 */
public class StringParameter extends Parameter
{
	protected Integer m_inTotalLen;
	protected Integer m_inMnLen;
	protected Integer m_inMxLen;

	/**
	 * String parameter represents a generic string on the config page.
	 */
	public StringParameter(String namespace, String paramType)
	{
		super(namespace, paramType);
	}

	/* (non-Javadoc)
	 * @see com.norbevia.crconfig.data.TemplatedParameter#load(com.norbevia.crconfig.data.Folder, org.dom4j.Element)
	 */
	public boolean load(Folder parentFolder, Element elem)
	{
		boolean bSuccess = super.load(parentFolder, elem);
		if (!bSuccess)
		{
			return false;
		}

		// "length" fixes the exact length and takes precedence, so minLength and maxLength are
		// ignored when it is present. Each attribute must be an integer, otherwise
		// NumberFormatException escapes load.
		String sLength = elem.attributeValue("length", "");
		if (sLength.length() != 0)
		{
			m_inTotalLen = new Integer(sLength);
		}
		else
		{
			String sMinLength = elem.attributeValue("minLength", "");
			if (sMinLength.length() != 0)
			{
				m_inMnLen = new Integer(sMinLength);
			}
			String sMaxLength = elem.attributeValue("maxLength", "");
			if (sMaxLength.length() != 0)
			{
				m_inMxLen = new Integer(sMaxLength);
			}
			// Contradictory bounds drop both limits. For example, minLength 8 with maxLength 4
			// leaves no length limit.
			if ((m_inMnLen != null) && (m_inMxLen != null) && (m_inMnLen.compareTo(m_inMxLen) > 0))
			{
				m_inMnLen = null;
				m_inMxLen = null;
			}
		}
		
		// set default value for strings here. It will be used to force the string box values when reset to default configuration.
		String sDefaultValue = elem.attributeValue("default", ""); 
		// The default must pass the same validation as user input. An invalid default leaves no
		// default and is recorded as the bad value.
		if(validate(sDefaultValue)) 
		{
			if(m_values != null && m_values.size() > 0)
			{
				// if default is not one of m_values, use the first value instead.
				if(sDefaultValue.length() > 0 && (!m_values.containsKey(sDefaultValue)))
				{
					m_defaultValue = m_values.keySet().toArray()[0];
				}
				else
					m_defaultValue = sDefaultValue;
			}
			else
			    m_defaultValue = sDefaultValue;
		}
		else
		{
			m_defaultValue = null;
			m_sBadValue    = sDefaultValue;
		}
		
		return true;
	}

	/* (non-Javadoc)
	 * @see com.norbevia.crconfig.data.TemplatedParameter#setValue(java.lang.Object)
	 */
	public boolean setValue(Object value)
	{
		clearErrorMsg();
		String sValue = value.toString();

		if (validate(sValue))
		{
			m_currentValue = sValue;
			return super.setValue(value);
		}
		m_sBadValue = sValue;
		return false;
	}

	/**
	 * Validate that the given value obeys the length restrictions provided in the input. It adds an error to the error list whenever it has a validation error
	 * @param value The value that needs to be validated
	 * @return boolean
	 */
	public boolean validate(String value)
	{
		// Every length rule is checked, so one value can collect several error messages before
		// returning false.
		boolean bRetVal = true;
		if (m_inTotalLen != null)
		{
			if (value.length() != m_inTotalLen.intValue())
			{
				Object[] args =
				{ m_inTotalLen };
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.totalLength", args));
				bRetVal = false;
			}
		}
		if (m_inMnLen != null)
		{
			if (value.length() < m_inMnLen.intValue())
			{
				Object[] args =
				{ m_inMnLen };
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.minLength", args));
				bRetVal = false;
			}
		}
		if (m_inMxLen != null)
		{
			if (value.length() > m_inMxLen.intValue())
			{
				Object[] args =
				{ m_inMxLen };
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.maxLength", args));
				bRetVal = false;
			}
		}
		// The inherited checks run only if all length rules passed.
		if (bRetVal)
		{
			bRetVal = super.validate(value);
		}

		if (bRetVal)
		{
			// if this is not a mandatory parameter, lets see if the input is empty or not
			// if the string is empty, then we dont need further checks
			if (!(this.isMandatory()) && (value.length() == 0))
			{
				return true;
			}

			// When a values map is present, the value must be one of its keys. An empty map
			// rejects every non-empty value.
			if (m_values != null)
			{
				// we have values list, check if value is a match for any of those values
				if (m_values.containsKey(value))
				{
					return true;
				}
				bRetVal = false;
			}
		}
		return bRetVal;
	}

    public boolean isDefault()
    {
        // Encrypted parameters always report that they hold the default.
        if ( isEncrypted() )
            return true; //defaults with encryption. Just return true.
        else
            return super.isDefault();
    }
}

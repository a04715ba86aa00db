/*
 * Validates a URI parameter that may be either absolute or a relative path. A value containing
 * "://" is passed to the inherited URL validation. Any other value must start with '/', must not
 * end with '/', and its text after the leading slash must pass validateRest. Each failure adds a
 * localized message through addErrorMsg and returns false.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;

public class RelativeOrAbsoluteURIParameter	extends URLParameter 
{
	public RelativeOrAbsoluteURIParameter(String namespace, String dataType) 
	{
		super(namespace, dataType);
	}

	public boolean validate(String sValue) 
	{
		boolean		bRetAbsolute = false;
		boolean		bRetRelative = false;
		boolean		bRetValue = false;
		
		// Empty input is rejected before the "://" test, so the relative branch never sees an
		// empty string.
		if (sValue.length() == 0)
		{
			// parameter is empty
			addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.mandatory"));
			return false;
		}
		
		// is absolute?
		int nextIdx = sValue.indexOf("://");
		if (nextIdx == -1)
		{
			// is relative, check each piece
			
			if (sValue.startsWith("/") != true)
			{
				if (CnfgLog.isDebugEnabled())
				{
					CnfgLog.debug("AbsoluteOrRelativeURLParameter::validate(" + sValue + "), should start with '/'");
				}
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.relativeURI.firstCharError"));
				return false;
			}
			
			if (sValue.endsWith("/") == true)
			{
				if (CnfgLog.isDebugEnabled())
				{
					CnfgLog.debug("AbsoluteOrRelativeURLParameter::validate(" + sValue + "), can't end with '/'");	
				}
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.relativeURI.lastCharError"));
				return false;
			}
			
			// Only the leading slash is stripped, so for "/app/page" validateRest receives
			// "app/page".
			if (validateRest(sValue.substring(1, sValue.length())) != true)
			{
				if (CnfgLog.isDebugEnabled())
				{
					CnfgLog.debug("AbsoluteOrRelativeURLParameter::validate(" + sValue + "), length is invalid or contains empty, spaces or non-ascii chars.");	
				}
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.relativeURI.restInvalid"));
				return false;
			}
			
			bRetRelative = true;
		}
		else
		{
			// is absolute, validate like an absolute
			bRetAbsolute = super.validate(sValue);
			if (bRetAbsolute != true)
			{
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.absoluteURI.error"));
				return false;
			}
		}
		
		// Every failure path has already returned, so reaching this point means exactly one flag
		// is true and the result is true.
		if (bRetAbsolute || bRetRelative)
		{
			bRetValue = true;
		}
		else
		{
			bRetValue = false;
		}
		
		return bRetValue;
	}
}

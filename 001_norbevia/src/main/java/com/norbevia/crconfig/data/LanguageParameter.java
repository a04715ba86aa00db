package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.CnfgUtils;

/**
    Language identifiers in the format of Language Code "-" Country/Regional Code
*/ 
public class LanguageParameter extends StringParameter
{
	public LanguageParameter( String namespace, String dataType )
	{
		super( namespace, dataType );
	}

	public boolean validate( String sValue )
	{
		// The base check comes first. An empty value then passes when not mandatory; anything else
		// must pass CnfgUtils.validateLocaleID.
		boolean bRetVal = super.validate( sValue );

        if( !bRetVal )
            return bRetVal;

		//
		// Don't validate string if not a mandatory field and string is empty.
		//
		if ( !isMandatory() && sValue.length() == 0 )
			return true;

		if ( !(CnfgUtils.validateLocaleID( sValue )) )
		{
			bRetVal = false;
            Object[] args = { sValue };
			addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.language", args));
		}

        return bRetVal;
	}
}

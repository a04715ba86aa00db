package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;

public class FileURIParameter extends StringParameter
{
	public FileURIParameter( String namespace , String dataType )
	{
		super(namespace , dataType);
	}

	public boolean validate(String sValue)
	{
		boolean bRetValue = false;
		
		if(super.validate(sValue)){
			
			if (sValue.length() == 0){
				bRetValue = true;
			}else if (sValue.length() >= 7){
				String sFileURIFormat = sValue.substring(0,7);
				if(sFileURIFormat.compareToIgnoreCase("file://") == 0){
					bRetValue =true;
				}else{
					addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.uri.fileFormatInvalid"));
				}
			}else{
				if (CnfgLog.isDebugEnabled())
					CnfgLog.debug("FileURIParameter::validate(" + sValue + "), is not an acceptable FileURI.");
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.uri.fileFormatInvalid"));
				bRetValue = false;
			}
		}else{
			addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.info"));
			bRetValue = false;
		}
		return bRetValue;
	}

}

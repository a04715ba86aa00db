package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgInstallDataProcessor;

import java.util.ArrayList;

import org.dom4j.Element;

/** Array parameter of Configuration server.
 * @see com.norbevia.crconfig.data.ArrayParameter
 */
public class ConfigServersArrayParameter extends ArrayParameter
{

	public ConfigServersArrayParameter(String namespace, String dataType)
	{
		super(namespace, dataType);
	}
	
	/**
	 * load parameter from element.
	 * @param parentFolder 
	 * @param elem
	 */
	@Override
	public boolean load(Folder parentFolder,Element elem)
	{
		boolean bSuccess = super.load(parentFolder, elem);
		if(!bSuccess){
			return false;
		}
		// These are set only after a successful base load and stay unset when it fails.
		m_bIsCMInstalled = DataManager.getInstance().isInstalled("CM");
		m_defaultValue = "localConfigurationServer";
		
		return true;
	}
	
	/**
	 * This value won't be save into bootstrap config file
	 * @return true if the CM component is installed.
	 */
	@Override
	public boolean hasDefault(){
	    // The default counts only when the CM component is installed.
	    return m_bIsCMInstalled;
	}	
	/**
	 * Set parameter value with manual input.
	 * @param value_elem
	 * @return true set value ok.
	 */
	@Override
	public boolean setValue( Element value_elem )
	{
		// Need to reset when manual input again.
		m_sBadValue = null;
		// The remembered bad value is cleared on every manual set, even if the base set then
		// fails.
		return super.setValue( value_elem );
	}
	
	/**
	 * Get the default value.
	 * @return Default value.
	 */
	public Object getDefaultValue()
	{
		return m_defaultValue;
	}
	
	/**
	 * Check validation for array parameter's items.
	 * @param params array list with parameters whose values are checked as configuration server settings
	 * @return true if all values are valid, false otherwise.
	 */
	public boolean validateValues(ArrayList<Parameter> params) 
	{
		if (params != null) {				
			for(Parameter param : params) {
				String val = (String)param.getValue();
				// The default literal is accepted without parsing. A null result marks the list
				// invalid at the first bad entry, and a null list is valid.
				if (val != null && val.equals("localConfigurationServer"))
					continue;
				String[] settings = CnfgInstallDataProcessor.getInstance().parseConfigServerSetting(val);
				if(settings == null)
					return false;
			}
		}

		return true;
	}
	
	
	// check if CM component is installed.
	private boolean m_bIsCMInstalled;
}

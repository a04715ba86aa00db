/*
 * Holds a time-zone string and accepts only keys of the time-zone map, which is fetched when the
 * object is built from the configuration API for the current locale.
 */
package com.norbevia.crconfig.data;

import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;

public class TimeZoneParameter extends StringParameter
{
	public TimeZoneParameter(
		String namespace,
		String dataType)
	{
		super(namespace, dataType);

		loadTimeZones();
	}

	/**
	 * After the parent check, an empty value passes when it is not mandatory; any other value must
	 * be a map key, so a null map rejects it.
	 */
	public boolean validate(String sValue)
	{
		boolean bRetVal = super.validate(sValue);
		if (!bRetVal)
			return bRetVal;

		if (!isMandatory() && (sValue.length()==0))
			return true;

		if (m_values != null && (m_values.containsKey(sValue)) )
			return true;

		addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.notInList"));
		return false;
	}

	/**
	 * Failures are logged and leave the map unchanged; the constructor ignores the result.
	 */
	private boolean loadTimeZones()
	{
		ICCLConfiguration CCLCFGAPI = CCLConfigurationFactory.getInstance();

		try
		{
			m_values = CCLCFGAPI.getTimeZones(CnfgResource.getLocale().toString());
			return true;
		}
		catch (CCLConfigurationException e)
		{
			CnfgLog.error(e);
			return false;
		}
	}
}

/*
 * Offers the canonical time zones as the only accepted string values. The constructor builds a map
 * from time-zone ID to a localized label for the resource bundle's locale and keeps it in
 * m_values. validate() then accepts only keys of that map, or an empty string when the parameter
 * is not mandatory.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TimeZoneParameter extends StringParameter
{
	public TimeZoneParameter(String namespace, String dataType)
	{
		super(namespace, dataType);
		// m_values is set only when loading succeeds; if it stays null, validate rejects every
		// non-empty value.
		loadTimeZones();
	}


	@Override
	public boolean validate(String sValue)
	{
		boolean bRetVal = super.validate(sValue);

		if (!bRetVal)
		{
			return bRetVal;
		}

		// This runs only after the base check passes, so an optional empty value still goes
		// through the base rules first.
		if ((!isMandatory()) && (sValue.length() == 0))
		{
			return true;
		}

		if ((m_values != null) && (m_values.containsKey(sValue)))
		{
			return true;
		}

		// timezone not found in list
		addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.notInList"));
		return false;
	}


	private boolean loadTimeZones()
	{
		try
		{
			m_values = getTimeZones(CnfgResource.getLocale().toString());
			return true;
		}
		catch(Exception e)
		{
			CnfgLog.error(e);
			return false;
		}
	}


	protected Map<String, String> getTimeZones(String localeId) throws Exception
	{
		ULocale locale = new ULocale(localeId);

		ArrayList<TimeZone> tzList = getCanonicalTimeZones();
		int size = tzList.size();

		HashMap<String, String> timezoneMap = new HashMap<String, String>();
		for(int i = 0; i < size; i++)
		{
			TimeZone tz = tzList.get(i);

			if (tz != null)
			{
				// Keys are zone IDs, and validate() checks against those IDs, not against the
				// labels.
				timezoneMap.put(tz.getID(), getTimeZoneDisplayName(tz, locale));
			}
		}

		return timezoneMap;
	}


	private String getTimeZoneDisplayName(TimeZone tz, ULocale locale)
	{
		// Each label is one display-name style in parentheses, followed by a second style, both in
		// the given locale.
		return "(" + tz.getDisplayName(false, 5, locale) + ") "
				+ tz.getDisplayName(false, 7, locale);
	}


	private void sortTimeZoneListByOffset(List<TimeZone> tzList) throws Exception
	{
		try
		{
			// Orders zones by ascending raw offset; because the sort is stable, zones with equal
			// offsets keep their ID order.
			Collections.sort(tzList, new Comparator<TimeZone>() {
				@Override
				public int compare(TimeZone tz1, TimeZone tz2)
				{
					int offset1 = tz1.getRawOffset();
					int offset2 = tz2.getRawOffset();

					if (offset1 > offset2)
					{
						return 1;
					}
					else if (offset1 < offset2)
					{
						return -1;
					}

					return 0;
				}
			});
		}
		catch(Exception e)
		{
			CnfgLog.error("Unable to sort time zone list.");
			throw e;
		}
	}


	private ArrayList<TimeZone> getCanonicalTimeZones() throws Exception
	{
		// only get canonical TimeZones, filter out equivalent TimeZones
		Set<String> idlist = TimeZone.getAvailableIDs(TimeZone.SystemTimeZoneType.CANONICAL, null, null);

		ArrayList<TimeZone> tzList = new ArrayList<TimeZone>();

		for(String id : idlist)
		{
			TimeZone tz = TimeZone.getTimeZone(id);

			if (tz != null)
			{
				String region = TimeZone.getRegion(tz.getID());

				// Zones with no region, or with the region "001", are left out of the list.
				if ((region != null) && (!region.equals("001")))
				{
					tzList.add(tz);
				}
			}
		}

		sortTimeZoneListByOffset(tzList);

		return tzList;
	}
}

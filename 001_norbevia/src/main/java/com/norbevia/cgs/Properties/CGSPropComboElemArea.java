/*
 * Area element of a combo chart: passes 200 as the default class id and adds sub-type and
 * data-text-location setters forwarded natively.
 */
package com.norbevia.cgs.Properties;

public class CGSPropComboElemArea extends CGSPropComboElem
{

	public CGSPropComboElemArea(int handle)
	{
		super(handle, 200);
	}

	public CGSPropComboElemArea(int handle, int clsid)
	{
		super(handle, clsid);
	}

	/**
	 * Forwards the int unchecked to native code.
	 */
	public void  setChartSubType(int chartSubType)
	{
		setChartSubType(getHandle(), chartSubType);
	}

	public static native void setChartSubType(int handle, int chartSubType);

	public void  setDataTextLocation(int dataTextLocation)
	{
		setDataTextLocation(getHandle(), dataTextLocation);
	}

	public static native void setDataTextLocation(int handle, int dataTextLocation);
}

/*
 * Left combo-chart numeric axis wrapper. It passes 193 as the default class id and adds an
 * axis-position setter that is forwarded natively.
 */
package com.norbevia.cgs.Properties;

public class CGSPropComboAxisLeft extends CGSPropNumericAxis
{
	public static final int eLeft		= 0;
	public static final int eRight		= 1;
	public static final int eBoth		= 2;

	public CGSPropComboAxisLeft(int handle)
	{
		super(handle, 193);
	}

	public CGSPropComboAxisLeft(int handle, int clsid)
	{
		super(handle, clsid);
	}

	/**
	 * The int reaches native code unchecked; Java does not limit it to eLeft, eRight or eBoth.
	 */
	public void  setAxisPosition(int axisPosition)
	{
		setAxisPosition(getHandle(), axisPosition);
	}

	public static native void setAxisPosition(int handle, int axisPosition);
}

package com.norbevia.cgs.Properties;

public class CGSPropNumericAxisX extends CGSPropNumericAxis
{

	/**
	 * Position codes passed to setAxisPosition. The value is sent to native code without any range
	 * check.
	 */
	public static final int eBottom	= 0;
	public static final int eTop		= 1;
	public static final int eBoth		= 2;

	/**
	 * Creates a new instance of CGSPropNumericAxisX
	 */
	public CGSPropNumericAxisX(int handle)
	{
		// logical property id of the X numeric axis
		super(handle, 363);
	}

	public CGSPropNumericAxisX(int handle, int logicalProp)
	{
		super(handle, logicalProp);
	}
	
	
	public void setAxisPosition(int axisPosition)
	{
		setAxisPosition(getHandle(), axisPosition);
	}
	
	public static native void setAxisPosition(int handle, int axisPosition);
}

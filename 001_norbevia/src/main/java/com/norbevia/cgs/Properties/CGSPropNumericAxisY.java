package com.norbevia.cgs.Properties;

public class CGSPropNumericAxisY extends CGSPropNumericAxis
{

	/**
	 * Position codes passed to setAxisPosition. eBoth is 2 here, as on the X axis, and nothing
	 * checks the range.
	 */
	public static final int eLeft	= 0;
	public static final int eRight	= 1;
	public static final int eBoth	= 2;

	/**
	 * Creates a new instance of CGSPropNumericAxisY
	 */
	public CGSPropNumericAxisY(int handle)
	{
		// logical property id of the Y numeric axis
		super(handle, 366);
	}

	public CGSPropNumericAxisY(int handle, int logicalProp)
	{
		super(handle, logicalProp);
	}
	
	public void setAxisPosition(int axisPosition)
	{
		setAxisPosition(getHandle(), axisPosition);
	}
	
	public static native void setAxisPosition(int handle, int axisPosition);

}

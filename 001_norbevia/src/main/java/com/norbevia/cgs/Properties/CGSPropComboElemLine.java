package com.norbevia.cgs.Properties;

/**
 * Line element of a combo chart. Each setter passes this object's handle to a static native of the
 * same name, so the natives can also be called directly with any handle.
 */
public class CGSPropComboElemLine extends CGSPropComboElem
{
	//Data Point Mode enum rep
	static public final int  eLinesAndDataPoints = 0;
	static public final int eDataPointsOnly = 1;
	static public final int eLinesOnly = 2;

	/**
	 * Uses the fixed subtype code 220. Subclasses pass their own code through the two-argument
	 * form.
	 */
	public CGSPropComboElemLine(int lHandle)
	{
		super(lHandle , 220);
	}

	public CGSPropComboElemLine(int lHandle, int lsubtype)
	{
		super(lHandle, lsubtype);
	}

	/*
	Chart SubType:  This is the subtype of the Chart such as Line60 or 
	Line540 or Area60 and so on
	*/
	public void setChartSubType(int chartSubType)
	{
		setChartSubType( getHandle(), chartSubType);
	}
	public static native void setChartSubType(int handle, int chartSubType);

	/*
	Data Text Location: Can be set to almost any location related to each
	graphed data point.  i.e. - Outside End, Inside End, Center, Outside Base
	*/
	public void setDataTextLocation(int DataTextLocation)
	{
		setDataTextLocation( getHandle(), DataTextLocation);
	}
	public static native void setDataTextLocation(int handle, int DataTextLocation);

	/*
	Line Style - the individual constants can only be obtained from 
	the com.norbevia.cgs.typeEnum.javadoc
	Available top level values start with: eStyle*
	*/
	public void setStyle(int style)
	{
		setStyle( getHandle(), style);
	}
	public static native void setStyle(int handle, int style);

	/*
	Line Weight is associated with the line wrapped
	around the area.
	*/
	public void setWeight(double weight)
	{
		// Weight is sent as a double, with no range check on this side.
		setWeight( getHandle(), weight);
	}
	public static native void setWeight(int handle, double weight);

	/*
	This should be set to eLinesAndDataPoints
	*/
	public void setDisplayMode(int displayMode)
	{
		setDisplayMode( getHandle(), displayMode);
	}
	public static native void setDisplayMode(int handle, int displayMode);

	/*
	Data Point Shape: Lists the Different possible shapes of data point
	markers.  Applies to valid chart types.
	*/
	public void setDataPointShape(int shape)
	{
		setDataPointShape( getHandle(), shape);
	}
	public static native void setDataPointShape(int handle, int shape);

	/*
	Data Point Size: Defined as a percentage of the axis length that the
	plotted data point marker consumes.
	*/
	public void setDataPointSize(double size)
	{
		setDataPointSize( getHandle(), size);
	}
	public static native void setDataPointSize(int handle, double size);

	/*
	Data Point Mode: Gives the ability to show both the lines and data 
	points, one or the other, or none at all.  Applicable to all Line
	Area and Combo charts.
	*/
	public void setDataPointMode(int dataPointMode)
	{
		// Pass one of the three constants above. Any other int reaches the native unchanged.
		setDataPointMode( getHandle(), dataPointMode);
	}
	public static native void setDataPointMode(int handle, int dataPointMode);
}

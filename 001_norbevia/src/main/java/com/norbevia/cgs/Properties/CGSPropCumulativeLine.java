package com.norbevia.cgs.Properties;

/**
 * Extends CGSPropLine with label, data point and data value setters, using subtype code 225.
 */
public class CGSPropCumulativeLine extends CGSPropLine
{
	public CGSPropCumulativeLine(int lHandle)
	{
		super(lHandle , 225);
	}

	public CGSPropCumulativeLine(int lHandle, int lsubtype)
	{
		super(lHandle, lsubtype);
	}

/*
	Label:  This is what is displayed when the mouse is hovered over a data point.
	*/
	public void setLabel(String label)
	{
		// The label string goes to the native as given, with no check here.
		setLabel( getHandle(), label);
	}
	public static native void setLabel(int handle, String label);

	/*
	Data Point Shape: Lists the Different possible shapes of data point
	markers.  Applies to valid chart types.
	*/
	public void setDataPointShape(int DataPointShape)
	{
		setDataPointShape( getHandle(), DataPointShape);
	}
	public static native void setDataPointShape(int handle, int DataPointShape);

	/*
	Data Point Size: Defined as a percentage of the axis length that the
	plotted data point marker consumes.
	*/
	public void setDataPointSize(double DataPointSize)
	{
		setDataPointSize( getHandle(), DataPointSize);
	}
	public static native void setDataPointSize(int handle, double DataPointSize);

	/*
	Show Data Values: Sets whether data values are displayed.
	*/
	public void setShowDataValues(int showDataValues)
	{
		// Takes an int rather than a boolean and passes it through unchanged.
		setShowDataValues( getHandle(), showDataValues);
	}
	public static native void setShowDataValues(int handle, int showDataValues);

	/*
	Data Text Location: Can be set to almost any location related to each
	graphed data point.  i.e. - Outside End, Inside End, Center, Outside Base
	*/
	public void setDataTextLocation(int DataTextLocation)
	{
		setDataTextLocation( getHandle(), DataTextLocation);
	}
	public static native void setDataTextLocation(int handle, int DataTextLocation);

}

/*
 * Wraps a native radar-chart property object held as a handle, and passes each setting with
 * getHandle() to a static native method. Markers use two steps: setMarkerCount sizes them natively
 * and wraps each child handle, and only then can getMarker(i) read a wrapper from the Java-side
 * list.
 */
package com.norbevia.cgs.Properties;

import java.util.Vector;

public class CGSPropChartRadar extends CGSPropChart
{

	/**
	 * Named int values 0, 1 and 2. The setters in this class forward plain ints, so none of them
	 * limits its argument to these values.
	 */
	public static final int eAbsoluteLine		= 0;
	public static final int eAbsoluteArea		= 1;
	public static final int eStackedArea		= 2;

	protected Vector					m_Marker = new Vector();

	/**
	 * Passes 170 as the class id. Unlike the progressive and scatter wrappers, this class creates
	 * no child wrapper at construction.
	 */
	public CGSPropChartRadar(int handle)
	{
		super(handle, 170);
	}

	public CGSPropChartRadar(int handle, int clsid)
	{
		super(handle, clsid);
	}

	public void  setChartSubType(int chartSubType)
	{
		setChartSubType(getHandle(), chartSubType);
	}

	public static native void setChartSubType(int handle, int chartSubType);

	public void  setSpiderWebEffect(boolean bValue)
	{
		setSpiderWebEffect(getHandle(), bValue);
	}

	public static native void setSpiderWebEffect(int handle, boolean bValue);

	public void  setDataPointShape(int dataPointShape)
	{
		setDataPointShape(getHandle(), dataPointShape);
	}

	public static native void setDataPointShape(int handle, int dataPointShape);

	public void  setDataPointSize(double dataPointSize)
	{
		setDataPointSize(getHandle(), dataPointSize);
	}

	public static native void setDataPointSize(int handle, double dataPointSize);

	public void  setDataPointMode(int dataPointMode)
	{
		setDataPointMode(getHandle(), dataPointMode);
	}

	public static native void setDataPointMode(int handle, int dataPointMode);

	public void  setExcelFormatString(String excelFormatString)
	{
		setExcelFormatString(getHandle(), excelFormatString);
	}

	public static native void setExcelFormatString(int handle, String excelFormatString);

	public void  setShowDataValues(int showDataValues)
	{
		setShowDataValues(getHandle(), showDataValues);
	}

	public static native void setShowDataValues(int handle, int showDataValues);

	public void  setDataTextLocation(int dataTextLocation)
	{
		setDataTextLocation(getHandle(), dataTextLocation);
	}

	public static native void setDataTextLocation(int handle, int dataTextLocation);

	public void  setMarkerTextLocation(int markerTextLocation)
	{
		setMarkerTextLocation(getHandle(), markerTextLocation);
	}

	public static native void setMarkerTextLocation(int handle, int markerTextLocation);

	/**
	 * Sets the native count first, then appends one CGSPropMarker per index 0..count-1 in order. A
	 * count of zero or less adds nothing.
	 */
	public void  setMarkerCount(int count)
	{
		setMarkerCount(getHandle(), count);

		for ( int i = 0; i < count; ++i)
		{
			m_Marker.add(new CGSPropMarker(getMarker(getHandle(), i)));
		}
	}

	public static native void setMarkerCount(int handle, int count);

	/**
	 * Index i must already have been filled by setMarkerCount; otherwise elementAt throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public CGSPropMarker getMarker(int i)
	{
		return (CGSPropMarker) m_Marker.elementAt(i);
	}

	public static native int getMarker(int handle,int i);
}

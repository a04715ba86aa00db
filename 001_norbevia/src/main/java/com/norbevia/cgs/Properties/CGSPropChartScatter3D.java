/*
 * Wraps a native 3D scatter-chart property object held as a handle. Each setter passes getHandle()
 * and its argument unchanged to a static native overload, with no Java-side state or checks.
 */
package com.norbevia.cgs.Properties;

public class CGSPropChartScatter3D extends CGSPropChart
{
	/**
	 * Passes 190 as the class id. No child wrappers or lists are created, so nothing has to be
	 * called in a set order.
	 */
	public CGSPropChartScatter3D(int handle)
	{
		super(handle, 190);
	}

	public CGSPropChartScatter3D(int handle, int clsid)
	{
		super(handle, clsid);
	}

	/**
	 * The boolean is forwarded as is.
	 */
	public void  setShowFeelers(boolean showFeelers)
	{
		setShowFeelers(getHandle(), showFeelers);
	}

	public static native void setShowFeelers(int handle, boolean showFeelers);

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

	public void  setShowCategoryData(int showCategoryData)
	{
		setShowCategoryData(getHandle(), showCategoryData);
	}

	public static native void setShowCategoryData(int handle, int showCategoryData);

	public void  setShowSeriesData(int showSeriesData)
	{
		setShowSeriesData(getHandle(), showSeriesData);
	}

	public static native void setShowSeriesData(int handle, int showSeriesData);

	public void  setShowMeasureData(int showMeasureData)
	{
		setShowMeasureData(getHandle(), showMeasureData);
	}

	public static native void setShowMeasureData(int handle, int showMeasureData);

	/**
	 * The angle is passed as a plain int; Java applies no range or unit conversion.
	 */
	public void  setViewAngle(int viewAngle)
	{
		setViewAngle(getHandle(), viewAngle);
	}

	public static native void setViewAngle(int handle, int viewAngle);
}

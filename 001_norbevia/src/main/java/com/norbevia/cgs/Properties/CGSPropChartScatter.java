/*
 * Wraps a native scatter-chart property object held as a handle. Each setter passes getHandle()
 * and its value to a static native method. Each constructor also wraps a regression-line child.
 * Markers must be sized with setMarkerCount before getMarker(i) can return them from the Java-side
 * list.
 */
package com.norbevia.cgs.Properties;

import java.util.Vector;

public class CGSPropChartScatter extends CGSPropChart
{
	/**
	 * Wraps the handle from getProp(getHandle(), 385). It is set in both constructors, so it is
	 * never null on a constructed object.
	 */
	protected CGSPropRegressionLine		m_regressionLine = null;
	protected Vector					m_Marker = new Vector();

	/**
	 * Passes 180 as the class id. The super call must come first so that getHandle() is available
	 * for the child lookup.
	 */
	public CGSPropChartScatter(int handle)
	{
		super(handle, 180);

		m_regressionLine = new CGSPropRegressionLine(getProp(getHandle(), 385));
	}

	public CGSPropChartScatter(int handle, int clsid)
	{
		super(handle, clsid);

		m_regressionLine = new CGSPropRegressionLine(getProp(getHandle(), 385));
	}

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

	/**
	 * This setter and the series and measure setters below take ints and forward them unchecked.
	 */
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
	 * Sets the native count first, then wraps the native handle for each index 0..count-1,
	 * appending in order. Zero or a negative count adds nothing.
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
	 * Reads only the Java-side list. Any index that setMarkerCount has not filled throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public CGSPropMarker getMarker(int i)
	{
		return (CGSPropMarker) m_Marker.elementAt(i);
	}

	public static native int getMarker(int handle,int i);
}

/*
 * Properties for a bubble chart, default type code 70. Besides the CGSPropChart children it holds
 * a regression-line child. Setters forward shape, mode, format and display flags to native code
 * one value at a time. Markers are set by count and kept as wrappers in a local list, read back by
 * position.
 */
package com.norbevia.cgs.Properties;

import java.util.Vector;

//##########################################################################
public class CGSPropChartBubble extends CGSPropChart {
	/**
	 * Set in both constructors after super(), from a child handle fetched by a fixed code.
	 */
	protected CGSPropRegressionLine m_regressionLine = null;
	protected Vector     m_Marker   = new Vector();
	//----------------------------------------------------------------------
	public CGSPropChartBubble(int nHandle) {
		super(nHandle, 70);
		// The handle must already be stored by super() before getProp can be asked for the child.
		m_regressionLine = new CGSPropRegressionLine(getProp(getHandle(), 385));
	}
	//----------------------------------------------------------------------
	public CGSPropChartBubble(int nHandle, int nType) {
		super(nHandle, nType);
		// Same lookup as the default constructor, so every bubble chart gets a regression line.
		m_regressionLine = new CGSPropRegressionLine(getProp(getHandle(), 385));
	}
	//----------------------------------------------------------------------
	// CGSMarkerShapeEnum dataPointShape
	public void setDataPointShape(int dataPointShape) {setDataPointShape(getHandle(), dataPointShape);}
	public static native void setDataPointShape(int handle, int dataPointShape);
	//----------------------------------------------------------------------
	// CGSDataPointModeEnum dataPointMode
	public void setDataPointMode(int dataPointMode) {setDataPointMode(getHandle(), dataPointMode);}
	public static native void setDataPointMode(int handle, int dataPointMode);
	//----------------------------------------------------------------------
	// char * excelFormatString
	public void setExcelFormatString(String excelFormatString) {setExcelFormatString(getHandle(), excelFormatString);}
	public static native void setExcelFormatString(int handle, String excelFormatString);
	//----------------------------------------------------------------------
	// unsigned char showCategoryData
	public void setShowCategoryData(int showCategoryData) {setShowCategoryData(getHandle(), showCategoryData);}
	public static native void setShowCategoryData(int handle, int showCategoryData);
	//----------------------------------------------------------------------
	// unsigned char showSeriesData
	public void setShowSeriesData(int showSeriesData) {setShowSeriesData(getHandle(), showSeriesData);}
	public static native void setShowSeriesData(int handle, int showSeriesData);
	//----------------------------------------------------------------------
	// unsigned char showMeasureData
	public void setShowMeasureData(int showMeasureData) {setShowMeasureData(getHandle(), showMeasureData);}
	public static native void setShowMeasureData(int handle, int showMeasureData);
	//----------------------------------------------------------------------
	// char * dataTextLocation
	public void setDataTextLocation(int dataTextLocation) {setDataTextLocation(getHandle(), dataTextLocation);}
	public static native void setDataTextLocation(int handle, int dataTextLocation);
	//----------------------------------------------------------------------
	// char * markerTextLocation
	public void setMarkerTextLocation(int markerTextLocation) {setMarkerTextLocation(getHandle(), markerTextLocation);}
	public static native void setMarkerTextLocation(int handle, int markerTextLocation);
	//----------------------------------------------------------------------
	// unsigned long markerCount
	public void setMarkerCount(int markerCount) {
		// The count goes to native code first; each marker handle is then fetched and wrapped in
		// index order.
		setMarkerCount(getHandle(), markerCount);
		for (int markerID=0; markerID < markerCount; markerID++) {
			// Appends without clearing, so calling with 2 and then 3 leaves 5 wrappers, and
			// getMarker(4) returns the last one.
			m_Marker.add(new CGSPropMarker(getMarker(getHandle(), markerID)));
		}
	}
	public static native void setMarkerCount(int handle, int markerCount);
	//----------------------------------------------------------------------
	// int markerID
	public CGSPropMarker getMarker(int markerID) {return (CGSPropMarker) m_Marker.elementAt(markerID);}
	public static native int getMarker(int handle, int markerID);
	//======================================================================
}
//##########################################################################

/*
 * Properties for a bar chart, default type code 50. On top of the CGSPropChart children it wraps a
 * connecting-line child fetched by a fixed code. Plain setters forward one value each to native
 * code. Markers and fill rectangles are set by count and then read back as wrappers kept in local
 * lists in the order they were added.
 */
package com.norbevia.cgs.Properties;

import java.util.Vector;

//##########################################################################
public class CGSPropChartBar extends CGSPropChart {
	/**
	 * Created in both constructors after super(), so it is set whichever constructor is used.
	 */
	protected CGSPropConnectingLine m_connectingLine = null;
	protected Vector     m_Marker   = new Vector();
	protected Vector     m_FillRect = new Vector();
	//----------------------------------------------------------------------
	public CGSPropChartBar(int nHandle) {
		super(nHandle, 50);
		// getHandle() is valid here because super() has already stored the handle; the child code
		// is the same for either type code.
		m_connectingLine = new CGSPropConnectingLine(getProp(getHandle(), 222));
	}
	//----------------------------------------------------------------------
	public CGSPropChartBar(int nHandle, int nType) {
		super(nHandle, nType);
		// Repeats the default constructor's lookup, so a caller-chosen type code still gets a
		// connecting line.
		m_connectingLine = new CGSPropConnectingLine(getProp(getHandle(), 222));
	}
	//----------------------------------------------------------------------
	// CGSBarChartTypeEnum chartSubType
	public void setChartSubType(int chartSubType) {
		setChartSubType(getHandle(), chartSubType);
	}
	public static native void setChartSubType(int handle, int chartSubType);
	//----------------------------------------------------------------------
	// bool verticalOrientation
	public void setVerticalOrientation(boolean verticalOrientation) {setVerticalOrientation(getHandle(), verticalOrientation);}
	public static native void setVerticalOrientation(int handle, boolean verticalOrientation);
	//----------------------------------------------------------------------
	// bool rotateDataValuesWithChart
	public void setRotateDataValuesWithChart(boolean rotateDataValuesWithChart) {setRotateDataValuesWithChart(getHandle(), rotateDataValuesWithChart);}
	public static native void setRotateDataValuesWithChart(int handle, boolean rotateDataValuesWithChart);
	//----------------------------------------------------------------------
	// unsigned long depth
	public void setDepth(int depth) {setDepth(getHandle(), depth);}
	public static native void setDepth(int handle, int depth);
	//----------------------------------------------------------------------
	// char * depthDirection
	public void setDepthDirection(int depthDirection) {setDepthDirection(getHandle(), depthDirection);}
	public static native void setDepthDirection(int handle, int depthDirection);
	//----------------------------------------------------------------------
	// CGSChar * excelFormatString
	public void setExcelFormatString(String excelFormatString) {setExcelFormatString(getHandle(), excelFormatString);}
	public static native void setExcelFormatString(int handle, String excelFormatString);
	//----------------------------------------------------------------------
	// unsigned char showDataValues[kCGSDataValuesMaxCount]
	public void setShowDataValues(int showDataValues) {setShowDataValues(getHandle(), showDataValues);}
	public static native void setShowDataValues(int handle, int showDataValues);
	//----------------------------------------------------------------------
	// char * dataTextLocation
	public void setDataTextLocation(int dataTextLocation) {setDataTextLocation(getHandle(), dataTextLocation);}
	public static native void setDataTextLocation(int handle, int dataTextLocation);
	//----------------------------------------------------------------------
	// bool avoidLabelCollision
	public void setAvoidLabelCollision(boolean avoidLabelCollision) {setAvoidLabelCollision(getHandle(), avoidLabelCollision);}
	public static native void setAvoidLabelCollision(int handle, boolean avoidLabelCollision);
	//----------------------------------------------------------------------
	// char * markerTextLocation
	public void setMarkerTextLocation(int markerTextLocation) {setMarkerTextLocation(getHandle(), markerTextLocation);}
	public static native void setMarkerTextLocation(int handle, int markerTextLocation);
	//----------------------------------------------------------------------
	// unsigned long markerCount
	public void setMarkerCount(int markerCount) {
		// Native count first, then one CGSPropMarker per handle from getMarker, appended after any
		// wrappers already in the list.
		setMarkerCount(getHandle(), markerCount);
		for (int markerID=0; markerID < markerCount; markerID++) {
			m_Marker.add(new CGSPropMarker(getMarker(getHandle(), markerID)));
		}
	}
	public static native void setMarkerCount(int handle, int markerCount);
	//----------------------------------------------------------------------
	// int markerID
	public CGSPropMarker getMarker(int markerID) {return (CGSPropMarker) m_Marker.elementAt(markerID);}
	public static native int getMarker(int handle, int markerID);
	//----------------------------------------------------------------------
	// unsigned long fillRectCount
	public void setFillRectCount(int fillRectCount) {
		// Same as the markers: each call appends count wrappers, and getFillRect(i) returns the
		// i-th one added overall.
		setFillRectCount(getHandle(), fillRectCount);
		for (int rectID=0; rectID < fillRectCount; rectID++) {
			m_FillRect.add(new CGSPropFillRect(getFillRect(getHandle(), rectID)));
		}
	}
	public static native void setFillRectCount(int handle, int fillRectCount);
	//----------------------------------------------------------------------
	// int rectID
	public CGSPropFillRect getFillRect(int rectID) {
		// Throws ArrayIndexOutOfBoundsException if rectID is at or beyond the number of wrappers
		// appended so far.
		return (CGSPropFillRect) m_FillRect.elementAt(rectID);
	}
	public static native int getFillRect(int handle, int rectID);
	//======================================================================
}
//##########################################################################

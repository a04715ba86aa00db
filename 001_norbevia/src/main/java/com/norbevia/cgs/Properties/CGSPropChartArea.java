/*
 * Properties for an area chart, with default type code 30. Most setters forward one value, under
 * this object's handle, to the static native method of the same name. Markers and fill rectangles
 * are two-step: setting a count tells native code how many exist, then one wrapper per native
 * child handle is appended to a local list, and getMarker or getFillRect reads that list by
 * position.
 */
package com.norbevia.cgs.Properties;

import java.util.Vector;

//##########################################################################
public class CGSPropChartArea extends CGSPropChart {
	/**
	 * Holds CGSPropMarker wrappers in the order setMarkerCount appended them; the raw Vector is
	 * cast back on each read.
	 */
	protected Vector     m_Marker   = new Vector();
	/**
	 * Holds CGSPropFillRect wrappers, filled by setFillRectCount in the same way.
	 */
	protected Vector     m_FillRect = new Vector();
	//----------------------------------------------------------------------
	public CGSPropChartArea(int nHandle) {
		super(nHandle, 30);
	}
	//----------------------------------------------------------------------
	public CGSPropChartArea(int nHandle, int nType) {
		super(nHandle, nType);
	}
	//----------------------------------------------------------------------
	// CGSAreaChartTypeEnum chartSubType
	public void setChartSubType(int chartSubType) {
		setChartSubType(getHandle(), chartSubType);
	}
	public static native void setChartSubType(int handle, int chartSubType);
	//----------------------------------------------------------------------
	// bool verticalOrientation
	public void setVerticalOrientation(boolean verticalOrientation) {
		setVerticalOrientation(getHandle(), verticalOrientation);
	}
	public static native void setVerticalOrientation(int handle, boolean verticalOrientation);
	//----------------------------------------------------------------------
	// bool rotateDataValuesWithChart
	public void setRotateDataValuesWithChart(boolean rotateDataValuesWithChart) {
		setRotateDataValuesWithChart(getHandle(), rotateDataValuesWithChart);
	}
	public static native void setRotateDataValuesWithChart(int handle, boolean rotateDataValuesWithChart);
	//----------------------------------------------------------------------
	// unsigned long depth
	public void setDepth(int depth) {setDepth(getHandle(), depth);}
	public static native void setDepth(int handle, int depth);
	//----------------------------------------------------------------------
	// char * depthDirection
	public void setDepthDirection(int depthDirection) {
		setDepthDirection(getHandle(), depthDirection);
	}
	public static native void setDepthDirection(int handle, int depthDirection);
	//----------------------------------------------------------------------
	// CGSChar * excelFormatString
	public void setExcelFormatString(String excelFormatString) {
		setExcelFormatString(getHandle(), excelFormatString);
	}
	public static native void setExcelFormatString(int handle, String excelFormatString);
	//----------------------------------------------------------------------
	// unsigned long showDataValues
	public void setShowDataValues(int showDataValues) {
		setShowDataValues(getHandle(), showDataValues);
	}
	public static native void setShowDataValues(int handle, int showDataValues);
	//----------------------------------------------------------------------
	// char * dataTextLocation
	public void setDataTextLocation(int dataTextLocation) {
		setDataTextLocation(getHandle(), dataTextLocation);
	}
	public static native void setDataTextLocation(int handle, int dataTextLocation);
	//----------------------------------------------------------------------
	// bool avoidLabelCollision
	public void setAvoidLabelCollision(boolean avoidLabelCollision) {
		setAvoidLabelCollision(getHandle(), avoidLabelCollision);
	}
	public static native void setAvoidLabelCollision(int handle, boolean avoidLabelCollision);
	//----------------------------------------------------------------------
	// char * marketTextLocation
	public void setMarkerTextLocation(int markerTextLocation) {
		setMarkerTextLocation(getHandle(), markerTextLocation);
	}
	public static native void setMarkerTextLocation(int handle, int markerTextLocation);
	//----------------------------------------------------------------------
	// unsigned long markerCount
	public void setMarkerCount(int markerCount) {
		// The native count is set first, because getMarker(handle, i) is asked for each marker
		// handle only after native code knows the count.
		setMarkerCount(getHandle(), markerCount);
		// Entries are appended and never removed here, so getMarker(i) returns the i-th wrapper
		// added over all calls; for example, a count of 3 on an empty list fills positions 0 to 2,
		// and a count of 0 adds nothing.
		for (int markerID=0; markerID < markerCount; markerID++) {
			m_Marker.add(new CGSPropMarker(getMarker(getHandle(), markerID)));
		}
	}
	public static native void setMarkerCount(int handle, int markerCount);
	//----------------------------------------------------------------------
	// int markerID
	public CGSPropMarker getMarker(int markerID) {
		// Reads only the local list, with no native call; an index outside what setMarkerCount has
		// added throws ArrayIndexOutOfBoundsException.
		return (CGSPropMarker) m_Marker.elementAt(markerID);
	}
	public static native int getMarker(int handle, int markerID);
	//----------------------------------------------------------------------
	// unsigned long fillRectCount
	public void setFillRectCount(int fillRectCount) {
		// Same two-step order as the markers: native count first, then one wrapper for each
		// rectangle handle from getFillRect.
		setFillRectCount(getHandle(), fillRectCount);
		for (int rectID=0; rectID < fillRectCount; rectID++) {
			m_FillRect.add(new CGSPropFillRect(getFillRect(getHandle(), rectID)));
		}
	}
	public static native void setFillRectCount(int handle, int fillRectCount);
	//----------------------------------------------------------------------
	// int rectID
	public CGSPropFillRect getFillRect(int rectID) {
		// Position-based lookup in m_FillRect; an index beyond what has been appended throws
		// ArrayIndexOutOfBoundsException.
		return (CGSPropFillRect) m_FillRect.elementAt(rectID);
	}
	public static native int getFillRect(int handle, int rectID);
	//======================================================================
}
//##########################################################################

/*
 * Properties for a combination chart, default type code 80. Plain setters forward one value each
 * to native code. Markers and fill rectangles follow the count-then-wrap pattern. Sub-charts are
 * added one at a time with addAreaChart, addBarChart or addLineChart, and each returned native
 * handle is wrapped and appended so that getChart can read it by position.
 */
package com.norbevia.cgs.Properties;

import java.util.Vector;

//##########################################################################
public class CGSPropChartCombo extends CGSPropChart {
	/**
	 * Marker wrappers appended by setMarkerCount, read by getMarker.
	 */
	protected Vector     m_Marker   = new Vector();
	/**
	 * Fill-rectangle wrappers appended by setFillRectCount, read by getFillRect.
	 */
	protected Vector     m_FillRect = new Vector();
	/**
	 * Mixed list of area, bar and line element wrappers, in the order their native add calls
	 * succeeded.
	 */
	protected Vector     m_elements = new Vector();
	//----------------------------------------------------------------------
	public CGSPropChartCombo(int nHandle) {
		// The elements start empty; sub-charts exist only after the add methods are called.
		super(nHandle, 80);
	}
	//----------------------------------------------------------------------
	public CGSPropChartCombo(int nHandle, int nType) {
		super(nHandle, nType);
	}
	//----------------------------------------------------------------------
	// bool avoidLabelCollision
	public void setAvoidLabelCollision(boolean avoidLabelCollision) {
		setAvoidLabelCollision(getHandle(), avoidLabelCollision);
	}
	public static native void setAvoidLabelCollision(int handle, boolean avoidLabelCollision);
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
	public void setDepthDirection(int depthDirection) {setDepthDirection(getHandle(), depthDirection);}
	public static native void setDepthDirection(int handle, int depthDirection);
	//----------------------------------------------------------------------
	// bool matchSeriesColor
	public void setMatchSeriesColor(boolean matchSeriesColor) {
		setMatchSeriesColor(getHandle(), matchSeriesColor);
	}
	public static native void setMatchSeriesColor(int handle, boolean matchSeriesColor);
	//----------------------------------------------------------------------
	// char * marketTextLocation
	public void setMarkerTextLocation(int markerTextLocation) {
		setMarkerTextLocation(getHandle(), markerTextLocation);
	}
	public static native void setMarkerTextLocation(int handle, int markerTextLocation);
	//----------------------------------------------------------------------
	// bool bipolar
	public void setBipolar(boolean bipolar) {
		setBipolar(getHandle(), bipolar);
	}
	public static native void setBipolar(int handle, boolean bipolar);
	//----------------------------------------------------------------------
	// unsigned long markerCount
	public void setMarkerCount(int markerCount) {
		// Native count first, then one wrapper per handle from getMarker, appended to m_Marker.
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
		// Same order as the markers: native count, then each rectangle handle wrapped and
		// appended.
		setFillRectCount(getHandle(), fillRectCount);
		for (int rectID=0; rectID < fillRectCount; rectID++) {
			m_FillRect.add(new CGSPropFillRect(getFillRect(getHandle(), rectID)));
		}
	}
	public static native void setFillRectCount(int handle, int fillRectCount);
	//----------------------------------------------------------------------
	// int rectID
	public CGSPropFillRect getFillRect(int rectID) {
		return (CGSPropFillRect) m_FillRect.elementAt(rectID);
	}
	public static native int getFillRect(int handle, int rectID);
	//----------------------------------------------------------------------
	public void addAreaChart() {
		// A return value of 0 is treated as no element created, and nothing is appended, so
		// getChart positions count only successful adds.
		int areaElem = addAreaChart(getHandle());
		if (areaElem != 0) {
			m_elements.add(new CGSPropComboElemArea(areaElem));
		}
	}
	public static native int addAreaChart(int handle);
	//----------------------------------------------------------------------
	public void addBarChart() {
		// For example, a successful area add, then a bar add returning 0, then a successful line
		// add puts the line element at position 1.
		int barElem = addBarChart(getHandle());
		if (barElem != 0) {
			m_elements.add(new CGSPropComboElemBar(barElem));
		}
	}
	public static native int addBarChart(int handle);
	//----------------------------------------------------------------------
	public void addLineChart() {
		// Same zero check as the other add methods; a non-zero handle is wrapped as a line
		// element.
		int lineElem = addLineChart(getHandle());
		if (lineElem != 0) {
			m_elements.add(new CGSPropComboElemLine(lineElem));
		}
	}
	public static native int addLineChart(int handle);
	//----------------------------------------------------------------------
	public CGSPropComboElem getChart(int chartID) {
		// Returns the element at that position as the common type; callers cast to the area, bar
		// or line type that was added there. An index outside the list throws
		// ArrayIndexOutOfBoundsException.
		return (CGSPropComboElem) m_elements.get(chartID);
	}
}
//##########################################################################

/*
 * Wraps a native line chart property. Each setter passes getHandle() and its value to a same-named
 * static native method, with no Java-side checks. Markers and fill rectangles are indexed
 * children. A count setter first sets the native count, then fetches each child handle by index
 * and caches a wrapper. The matching getter reads that wrapper back without a native call.
 */
package com.norbevia.cgs.Properties;

import java.util.Vector;

public class CGSPropChartLine extends CGSPropChart {
	// associated properties
	protected Vector m_Marker = new Vector();
	protected Vector m_FillRect = new Vector();

	/**
	 * Named values 0, 1 and 2 for lines with data points, data points only and lines only; nothing
	 * in this class checks that a passed int is one of them.
	 */
	public static final int eLinesAndDataPoints = 0;
	public static final int eDataPointsOnly = 1;
	public static final int eLinesOnly = 2;

	public CGSPropChartLine(int hProp) {
		// Passes the fixed type code 120 when the caller gives no type.
		super(hProp, 120);
	}

	public CGSPropChartLine(int hProp, int propType) {
		super(hProp, propType);
	}

	public void setStyle(int style) {
		setStyle(getHandle(), style);
	}

	public static native void setStyle(int hProp, int style);

	public void setWeight(double weight) {
		setWeight(getHandle(), weight);
	}

	public static native void setWeight(int hProp, double weight);

	public void setDisplayMode(int mode) {
		setDisplayMode(getHandle(), mode);
	}

	public static native void setDisplayMode(int hProp, int mode);

	public void setDataPointShape(int shape) {
		setDataPointShape(getHandle(), shape);
	}

	public static native void setDataPointShape(int hProp, int shape);

	public void setDataPointSize(double size) {
		setDataPointSize(getHandle(), size);
	}

	public static native void setDataPointSize(int hProp, double size);

	public void setDataPointMode(int mode) {
		setDataPointMode(getHandle(), mode);
	}

	public static native void setDataPointMode(int hProp, int mode);

	/**
	 * The int named axis is forwarded unchanged as the sub-type value; no mapping happens here.
	 */
	public void setChartSubType(int axis) {
		setChartSubType(getHandle(), axis);
	}

	public static native void setChartSubType(int hProp, int axis);

	public void setVerticalOrientation(boolean vertical) {
		setVerticalOrientation(getHandle(), vertical);
	}

	public static native void setVerticalOrientation(int hProp, boolean vertical);

	public void setRotateDataValuesWithChart(boolean rotate) {
		setRotateDataValuesWithChart(getHandle(), rotate);
	}

	public static native void setRotateDataValuesWithChart(int hProp, boolean rotate);

	public void setDepth(int depth) {
		setDepth(getHandle(), depth);
	}

	public static native void setDepth(int hProp, int depth);

	public void setDepthDirection(int direction) {
		setDepthDirection(getHandle(), direction);
	}

	public static native void setDepthDirection(int hProp, int direction);

	/**
	 * The string goes to native code as given; a null reference is not checked here.
	 */
	public void setExcelFormatString(String formatString) {
		setExcelFormatString(getHandle(), formatString);
	}

	public static native void setExcelFormatString(int hProp, String formatString);

	public void setShowDataValues(int showDataValues) {
		setShowDataValues(getHandle(), showDataValues);
	}

	public static native void setShowDataValues(int hProp, int showDataValues);

	public void setDataTextLocation(int location) {
		setDataTextLocation(getHandle(), location);
	}

	public static native void setDataTextLocation(int hProp, int location);

	public void setAvoidLabelCollision(boolean avoid) {
		setAvoidLabelCollision(getHandle(), avoid);
	}

	public static native void setAvoidLabelCollision(int hProp, boolean avoid);

	public void setMarkerTextLocation(int location) {
		setMarkerTextLocation(getHandle(), location);
	}

	public static native void setMarkerTextLocation(int hProp, int location);

	public void setMarkerCount(int markerCount) {
		// Sets the native count first, then requests one handle per index 0..markerCount-1. The
		// wrappers are appended without clearing m_Marker, so a second call adds to the earlier
		// entries instead of replacing them.
		setMarkerCount(getHandle(), markerCount);

		for (int index = 0; index < markerCount; index++)
			m_Marker.add(new CGSPropMarker(getMarker(getHandle(), index)));
	}

	public static native void setMarkerCount(int hProp, int markerCount);

	public CGSPropMarker getMarker(int index) {
		// Reads the cache only. Calling it before setMarkerCount, or with an index at or past the
		// number of stored wrappers, throws ArrayIndexOutOfBoundsException.
		return (CGSPropMarker) m_Marker.elementAt(index);
	}

	public static native int getMarker(int hProp, int index);

	public void setFillRectCount(int fillRectCount) {
		// Follows the same pattern as setMarkerCount but fills m_FillRect. That cache is kept
		// apart from the marker cache, so indexes of the two never mix.
		setFillRectCount(getHandle(), fillRectCount);

		for (int index = 0; index < fillRectCount; index++)
			m_FillRect.add(new CGSPropFillRect(getFillRect(getHandle(), index)));
	}

	public static native void setFillRectCount(int hProp, int fillRectCount);

	public CGSPropFillRect getFillRect(int index) {
		// Java getter over the cache. The static getFillRect(int, int) below is the native lookup
		// that the count setter uses.
		return (CGSPropFillRect) m_FillRect.elementAt(index);
	}

	public static native int getFillRect(int hProp, int index);

}

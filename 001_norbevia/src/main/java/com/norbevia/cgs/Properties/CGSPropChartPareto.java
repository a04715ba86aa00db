/*
 * Wraps a native Pareto chart property. Construction looks up the cumulative line and connecting
 * line child properties by fixed ids. The setters each forward one value to a same-named static
 * native method. The marker and fill rectangle counts build Java-side caches of child wrappers,
 * which getMarker and getFillRect index into.
 */
package com.norbevia.cgs.Properties;

import java.util.Vector;

public class CGSPropChartPareto extends CGSPropChart {
	// associated properties
	protected CGSPropCumulativeLine m_cumulativeLine = null;
	protected CGSPropConnectingLine m_connectingLine = null;
	protected Vector m_Marker = new Vector();
	protected Vector m_FillRect = new Vector();

	public CGSPropChartPareto(int hProp) {
		// Passes the fixed type code 140. Both constructors repeat the two child lookups after
		// super.
		super(hProp, 140);

		m_cumulativeLine = new CGSPropCumulativeLine(getProp(getHandle(),
				225));
		m_connectingLine = new CGSPropConnectingLine(getProp(getHandle(),
				222));
	}

	public CGSPropChartPareto(int hProp, int propType) {
		super(hProp, propType);

		m_cumulativeLine = new CGSPropCumulativeLine(getProp(getHandle(),
				225));
		m_connectingLine = new CGSPropConnectingLine(getProp(getHandle(),
				222));
	}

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

	public void setMarkerTextLocation(int location) {
		setMarkerTextLocation(getHandle(), location);
	}

	public static native void setMarkerTextLocation(int hProp, int location);

	public void setMarkerCount(int markerCount) {
		// Sets the native count before fetching handles for indexes 0..markerCount-1. The entries
		// are appended, so after calls with 1 and then 2, m_Marker holds 3 wrappers and
		// getMarker(0) is the one from the first call.
		setMarkerCount(getHandle(), markerCount);

		for (int index = 0; index < markerCount; index++)
			m_Marker.add(new CGSPropMarker(getMarker(getHandle(), index)));
	}

	public static native void setMarkerCount(int hProp, int markerCount);

	public CGSPropMarker getMarker(int index) {
		// Makes no native call: it reads the wrapper cached by setMarkerCount and throws
		// ArrayIndexOutOfBoundsException for an index not yet filled.
		return (CGSPropMarker) m_Marker.elementAt(index);
	}

	public static native int getMarker(int hProp, int index);

	public void setFillRectCount(int fillRectCount) {
		// Uses the same order as setMarkerCount, but the wrappers go to the separate m_FillRect
		// cache.
		setFillRectCount(getHandle(), fillRectCount);

		for (int index = 0; index < fillRectCount; index++)
			m_FillRect.add(new CGSPropFillRect(getFillRect(getHandle(), index)));
	}

	public static native void setFillRectCount(int hProp, int fillRectCount);

	public CGSPropFillRect getFillRect(int index) {
		return (CGSPropFillRect) m_FillRect.elementAt(index);
	}

	public static native int getFillRect(int hProp, int index);

}

/*
 * Wraps a native polar chart property. Setters forward getHandle() and one value each to
 * same-named static native methods, and three of them choose how category, series and measure data
 * are shown. Markers are the only indexed child: setMarkerCount sets the native count and caches
 * one wrapper per index for getMarker.
 */
package com.norbevia.cgs.Properties;

import java.util.Vector;

public class CGSPropChartPolar extends CGSPropChart {
	// associated properties
	protected Vector m_Marker = new Vector();

	public CGSPropChartPolar(int hProp) {
		// Passes the fixed type code 155 when the caller gives no type.
		super(hProp, 155);
	}

	public CGSPropChartPolar(int hProp, int propType) {
		super(hProp, propType);
	}

	public void setSpiderWebEffect(boolean spiderWebEffect) {
		setSpiderWebEffect(getHandle(), spiderWebEffect);
	}

	public static native void setSpiderWebEffect(int hProp, boolean spiderWebEffect);

	public void setDataPointShape(int shape) {
		setDataPointShape(getHandle(), shape);
	}

	public static native void setDataPointShape(int hProp, int shape);

	/**
	 * The size is a double passed on unchanged; shape and mode are ints with no Java-side range
	 * check.
	 */
	public void setDataPointSize(double size) {
		setDataPointSize(getHandle(), size);
	}

	public static native void setDataPointSize(int hProp, double size);

	public void setDataPointMode(int mode) {
		setDataPointMode(getHandle(), mode);
	}

	public static native void setDataPointMode(int hProp, int mode);

	public void setExcelFormatString(String formatString) {
		setExcelFormatString(getHandle(), formatString);
	}

	public static native void setExcelFormatString(int hProp, String formatString);

	public void setShowCategoryData(int showCategoryData) {
		setShowCategoryData(getHandle(), showCategoryData);
	}

	public static native void setShowCategoryData(int hProp, int showCategoryData);

	public void setShowSeriesData(int showSeriesData) {
		setShowSeriesData(getHandle(), showSeriesData);
	}

	public static native void setShowSeriesData(int hProp, int showSeriesData);

	public void setShowMeasureData(int showMeasureData) {
		setShowMeasureData(getHandle(), showMeasureData);
	}

	public static native void setShowMeasureData(int hProp, int showMeasureData);

	public void setDataTextLocation(int location) {
		setDataTextLocation(getHandle(), location);
	}

	public static native void setDataTextLocation(int hProp, int location);

	public void setMarkerTextLocation(int location) {
		setMarkerTextLocation(getHandle(), location);
	}

	public static native void setMarkerTextLocation(int hProp, int location);

	public void setMarkerCount(int markerCount) {
		// Sets the native count first, then fetches the handles for indexes 0..markerCount-1 and
		// appends them. m_Marker is not cleared, so a count of 0 adds nothing and repeated calls
		// add to the earlier entries.
		setMarkerCount(getHandle(), markerCount);

		for (int index = 0; index < markerCount; index++)
			m_Marker.add(new CGSPropMarker(getMarker(getHandle(), index)));
	}

	public static native void setMarkerCount(int hProp, int markerCount);

	public CGSPropMarker getMarker(int index) {
		// Returns a cached wrapper without a native call; an index beyond what setMarkerCount
		// stored throws ArrayIndexOutOfBoundsException.
		return (CGSPropMarker) m_Marker.elementAt(index);
	}

	public static native int getMarker(int hProp, int index);

}

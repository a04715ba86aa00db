/*
 * Wraps a native 3D combination chart property that is identified by an int handle. Setters pass
 * that handle and their value to static native methods. Each add method asks native code for a new
 * element handle and keeps a typed wrapper for it in m_elements, and getChart reads the wrappers
 * back by position.
 */
package com.norbevia.cgs.Properties;

import java.util.Vector;

public class CGSPropChartCombo3D extends CGSPropChart {
	// associated properties
	protected Vector m_elements = new Vector();

	public CGSPropChartCombo3D(int hProp) {
		// Passes the fixed type code 90 when the caller gives no type; the two-argument form
		// passes the caller's own code.
		super(hProp, 90);
	}

	public CGSPropChartCombo3D(int hProp, int propType) {
		super(hProp, propType);
	}

	public void setViewAngle(int viewAngle) {
		setViewAngle(getHandle(), viewAngle);
	}

	public static native void setViewAngle(int hProp, int viewAngle);

	public void setMatchSeriesColor(boolean matchColors) {
		setMatchSeriesColor(getHandle(), matchColors);
	}

	public static native void setMatchSeriesColor(int hProp,
			boolean matchColors);

	public void addAreaChart() {
		// A returned handle of 0 means no wrapper is stored, so positions count only successful
		// adds, in call order: if area succeeds, bar returns 0 and line succeeds, getChart(0) is
		// the area element and getChart(1) is the line element.
		int hProp = addAreaChart(getHandle());

		if (hProp != 0)
			m_elements.add(new CGSPropComboElemArea3D(hProp));
	}

	public static native int addAreaChart(int hProp);

	public void addBarChart() {
		int hProp = addBarChart(getHandle());

		if (hProp != 0)
			m_elements.add(new CGSPropComboElemBar3D(hProp));
	}

	public static native int addBarChart(int hProp);

	public void addLineChart() {
		int hProp = addLineChart(getHandle());

		if (hProp != 0)
			m_elements.add(new CGSPropComboElemLine3D(hProp));
	}

	public static native int addLineChart(int hProp);

	public CGSPropComboElem getChart(int index) {
		// Casts the stored wrapper to CGSPropComboElem; an index outside 0..size-1 makes
		// Vector.get throw ArrayIndexOutOfBoundsException.
		return (CGSPropComboElem) m_elements.get(index);
	}
}

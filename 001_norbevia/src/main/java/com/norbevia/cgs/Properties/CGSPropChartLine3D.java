/*
 * Wraps a native 3D line chart property with three setters: a number format string, the data-value
 * display mode and the view angle. Each forwards getHandle() and its argument to a same-named
 * static native method, and the class keeps no Java-side state.
 */
package com.norbevia.cgs.Properties;

public class CGSPropChartLine3D extends CGSPropChart {

	public CGSPropChartLine3D(int hProp) {
		super(hProp, 130);
	}

	public CGSPropChartLine3D(int hProp, int propType) {
		super(hProp, propType);
	}

	public void setExcelFormatString(String excelFormatString) {
		setExcelFormatString(getHandle(), excelFormatString);
	}

	public static native void setExcelFormatString(int hProp, String excelFormatString);

	public void setShowDataValues(int showDataValues) {
		setShowDataValues(getHandle(), showDataValues);
	}

	public static native void setShowDataValues(int hProp, int showDataValues);

	public void setViewAngle(int viewAngle) {
		setViewAngle(getHandle(), viewAngle);
	}

	public static native void setViewAngle(int hProp, int viewAngle);

}

/*
 * Properties for a 3D area chart, default type code 40, whose setters for format string,
 * data-value display and view angle each forward one value to a static native method under this
 * object's handle.
 */
package com.norbevia.cgs.Properties;

//##########################################################################
public class CGSPropChartArea3D extends CGSPropChart {
	//----------------------------------------------------------------------
	public CGSPropChartArea3D(int nHandle) {
		// The palette, palette condition and font children are created by the CGSPropChart
		// constructor, so this constructor adds nothing.
		super(nHandle, 40);
	}
	//----------------------------------------------------------------------
	public CGSPropChartArea3D(int nHandle, int nType) {
		super(nHandle, nType);
	}
	//----------------------------------------------------------------------
	// CGSChar* excelFormatString
	public void setExcelFormatString(String excelFormatString) {
		setExcelFormatString(getHandle(), excelFormatString);
	}
	public static native void setExcelFormatString(int handle, String excelFormatString);
	//----------------------------------------------------------------------
	// bool showDataValues
	public void setShowDataValues(int showDataValues) {
		setShowDataValues(getHandle(), showDataValues);
	}
	public static native void setShowDataValues(int handle, int showDataValues);
	//----------------------------------------------------------------------
	// long viewAngle
	public void setViewAngle(int viewAngle) {
		setViewAngle(getHandle(), viewAngle);
	}
	public static native void setViewAngle(int handle, int viewAngle);
	//======================================================================
}
//##########################################################################

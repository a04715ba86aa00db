/*
 * Properties for a 3D bar chart, default type code 60. Each setter forwards one value to the
 * static native method of the same name under this object's handle.
 */
package com.norbevia.cgs.Properties;

//##########################################################################
public class CGSPropChartBar3D extends CGSPropChart {
	//----------------------------------------------------------------------
	public CGSPropChartBar3D(int nHandle) {
		// No children beyond those CGSPropChart creates; the one-argument form only fixes the type
		// code.
		super(nHandle, 60);
	}
	//----------------------------------------------------------------------
	public CGSPropChartBar3D(int nHandle, int nType) {
		super(nHandle, nType);
	}
	//----------------------------------------------------------------------
	// char * excelFormatString
	public void setExcelFormatString(String excelFormatString) {
		setExcelFormatString(getHandle(), excelFormatString);
	}
	public static native void setExcelFormatString(int handle, String excelFormatString);
	//----------------------------------------------------------------------
	// bool showDataValues
	public void setShowDataValues(int showDataValues) {setShowDataValues(getHandle(), showDataValues);}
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

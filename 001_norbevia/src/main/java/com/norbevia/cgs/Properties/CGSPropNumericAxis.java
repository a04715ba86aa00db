/*
 * Abstract base for numeric axes, extending CGSPropAxis with setters for manual range, logarithmic
 * scale, include-zero and format strings that forward the handle to static natives. It also keeps
 * Java state: m_Waterline holds one CGSPropWaterline wrapper per native waterline, which
 * setWaterlineCount rebuilds and getWaterline reads, so getWaterline works only after a count has
 * been set. The constructor also wraps the child handle for id 410 as m_tickLabel.
 */
package com.norbevia.cgs.Properties;

import java.util.Vector;

public abstract class CGSPropNumericAxis extends CGSPropAxis
{
	public CGSPropNumericAxis(int nHandle, int nPropId)
	{
		super(nHandle, nPropId);
		m_tickLabel = new CGSPropTickLabelNumeric(getProp(getHandle(), 410));
	}
	
	/**
	 * Each flag and its value are sent by separate calls, and neither method calls the other.
	 */
	public void setUseManualMin(boolean bUseManualMin)
	{
		setUseManualMin(getHandle(), bUseManualMin);
	}
	public static native void setUseManualMin(int nHandle, boolean bUseManualMin);
	
	public void setManualMinValue(double dValue)
	{
		setManualMinValue(getHandle(), dValue);
	}
	public static native void setManualMinValue(int nHandle, double dValue);
	
	public void setUseManualMax(boolean bUseManualMax)
	{
		setUseManualMax(getHandle(), bUseManualMax);
	}
	public static native void setUseManualMax(int nHandle, boolean bUseManualMax);

	public void setManualMaxValue(double dValue)
	{
		setManualMaxValue(getHandle(), dValue);
	}
	public static native void setManualMaxValue(int nHandle, double dValue);
	
	public void setUseManualInterval(boolean bUseManualInterval)
	{
		setUseManualInterval(getHandle(), bUseManualInterval);
	}
	public static native void setUseManualInterval(int nHandle, boolean bUseManualInterval);

	public void setManualIntervalValue(double dValue)
	{
		setManualIntervalValue(getHandle(), dValue);
	}
	public static native void setManualIntervalValue(int nHandle, double dValue);

	public void setLogarithmicScale(boolean bLogarithimcScale)
	{
		setLogarithmicScale(getHandle(), bLogarithimcScale);
	}
	public static native void setLogarithmicScale(int nHandle, boolean bLogarithmicScale);
	
	public void setIncludeZero(boolean bIncludeZero)
	{
		setIncludeZero(getHandle(), bIncludeZero);
	}
	public static native void setIncludeZero(int nHandle, boolean bIncludeZero);
	
	public void setExcelFormatString(String szExcelFormatString)
	{
		setExcelFormatString(getHandle(), szExcelFormatString);
	}
	public static native void setExcelFormatString(int nHandle, String szExcelFormatString);
	
	public void setExcelFormatStringPercent(String szExcelFormatStringPercent)
	{
		setExcelFormatStringPercent(getHandle(), szExcelFormatStringPercent);
	}
	public static native void setExcelFormatStringPercent(int nHandle, String szExcelFormatStringPercent);
	
	/**
	 * The native count is set first because the loop then asks native code for the handle of each
	 * waterline. For example, nCount 3 fills m_Waterline with wrappers for waterlines 0, 1 and 2.
	 */
	public void setWaterlineCount(int nCount)
	{
		setWaterlineCount(getHandle(), nCount);
		// Clearing before the loop drops wrappers from any earlier count, so a call with 2 after 5
		// leaves exactly two entries; a count of 0 or less leaves the vector empty.
		m_Waterline.clear();
		
		for(int nWaterline = 0; nWaterline < nCount; nWaterline++)
		{
			m_Waterline.add(new CGSPropWaterline(getWaterline(getHandle(), nWaterline)));
		}
	}
	public static native void setWaterlineCount(int nHandle, int nCount);
	
	/**
	 * Reads only the cached wrapper and never calls native code; an index outside 0 to count minus
	 * 1 makes Vector.elementAt throw ArrayIndexOutOfBoundsException.
	 */
	public CGSPropWaterline getWaterline(int nWaterline)
	{
		return (CGSPropWaterline) m_Waterline.elementAt(nWaterline);
	}
	public static native int getWaterline(int nHandle, int nWaterline);
	
	/**
	 * The tick labels for this numeric type axis.
	 */
	protected CGSPropTickLabelNumeric m_tickLabel = null;
	
	/**
	 * The vector collection of waterlines for this numeric type axis.
	 */
	protected Vector m_Waterline = new Vector();
}

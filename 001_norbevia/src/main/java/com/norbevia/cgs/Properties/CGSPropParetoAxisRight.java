/*
 * Wraps the right Pareto axis and the sub-properties it holds: a numeric tick label fetched at
 * construction, and a list of waterline wrappers rebuilt on each count change. The manual-interval
 * setters pass straight to native code.
 */
package com.norbevia.cgs.Properties;

import java.util.Vector;

public class CGSPropParetoAxisRight extends CGSPropAxis
{
	protected CGSPropTickLabelNumeric m_tickLabel = null;
	/**
	 * Raw Vector of CGSPropWaterline. It stays empty until setWaterlineCount runs, so getWaterline
	 * called before that throws ArrayIndexOutOfBoundsException.
	 */
	protected java.util.Vector		  m_Waterline = new Vector();
	
	/**
	 * Creates a new instance of CGSPropParetoAxisRight
	 */
	public CGSPropParetoAxisRight(int handle)
	{
		// 378: right pareto axis, 410: numeric tick label
		super(handle, 378);
		m_tickLabel = new CGSPropTickLabelNumeric(getProp(getHandle(), 410));
	}

    public CGSPropParetoAxisRight(int handle, int logicalProp)
    {
        super(handle, logicalProp);
        m_tickLabel = new CGSPropTickLabelNumeric(getProp(getHandle(), 410));
    }
    
    public void setUseManualInterval(boolean useManualInterval)
	{
		setUseManualInterval(getHandle(), useManualInterval);
	}
	
	public static native void setUseManualInterval(int handle, boolean useManualInterval);
	
	
	public void setManualIntervalValue(double value)
	{
		setManualIntervalValue(getHandle(), value);
	}
	
	public static native void setManualIntervalValue(int handle, double value);
	
	
	/**
	 * Each call replaces any wrappers already held with nCount new ones. A zero or negative nCount adds
	 * none.
	 */
	public void setWaterlineCount ( int nCount )
	{
		// The new count reaches native code before the loop asks for each waterline's handle by
		// index, 0 to nCount minus 1.
		setWaterlineCount(getHandle(), nCount);
		
		m_Waterline.clear();
		for (int i = 0; i < nCount; i++)
		{
			m_Waterline.add(new CGSPropWaterline(getWaterline(getHandle(), i)));
		}
	}
	
	public static native void setWaterlineCount(int handle, int nCount);
	
	
	public CGSPropWaterline getWaterline(int nIndex)
	{
		// Reads only the cached list, not native state. The cast is needed because the Vector is
		// untyped.
		return (CGSPropWaterline) m_Waterline.elementAt(nIndex);
	}
	
	public static native int getWaterline(int handle, int index);

}

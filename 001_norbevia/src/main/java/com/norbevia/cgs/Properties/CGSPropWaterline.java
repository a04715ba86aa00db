/*
 * Sets one waterline's type, label, value, legend visibility and combo element index, handing each
 * argument and the held handle to a static native overload. Instances are also built by the right
 * Pareto axis from handles it looks up per index.
 */
package com.norbevia.cgs.Properties;

public class CGSPropWaterline extends CGSPropLine
{

	/**
	 * Creates a new instance of CGSPropWaterline
	 */
	public CGSPropWaterline(int handle)
	{
		// logical property id of the waterline
		super(handle,440);
	}

    public CGSPropWaterline(int handle, int logicalProp)
    {
        super(handle, logicalProp);
    }
	
	
	public void setType(int type)
	{
		setType(getHandle(), type);
	}
	
	public static native void setType(int handle, int type);
	
	
	public void setLabel(String label)
	{
		setLabel(getHandle(), label);
	}
	
	public static native void setLabel(int handle, String label);
	
	
	/**
	 * The double is passed unchanged; no range is checked in Java.
	 */
	public void setValue(double value)
	{
		setValue(getHandle(), value);
	}
	
	public static native void setValue(int handle, double value);
	
	
	public void setVisibleInLegend(boolean bVisibleInLegend)
	{
		setVisibleInLegend(getHandle(), bVisibleInLegend);
	}
	
	public static native void setVisibleInLegend(int handle, boolean bVisibleInLegend);
	
	
	public void setComboElemIndex(int nWidth)
	{
		setComboElemIndex(getHandle(), nWidth);
	}
	
	public static native void setComboElemIndex(int handle, int nWidth);

}

package com.norbevia.cgs.Properties;

/**
 * Category X axis. It keeps its own waterline list as the arc axis does, and adds nested label
 * control.
 */
public class CGSPropDiscreteAxisX extends CGSPropDiscreteAxis
{
	protected java.util.Vector m_Waterline = new java.util.Vector();

	public CGSPropDiscreteAxisX(int lHandle)
	{
		super(lHandle , 240);
	}

	public CGSPropDiscreteAxisX(int lHandle, int lsubtype)
	{
		super(lHandle, lsubtype);
	}

/*
	Show Nested Labels:  This when true allow unaligned labels to be nested but
	aligned labels will only be used when there is no overlap thus show all labels.
	*/
	public void setShowNestedLabels(boolean showNestedLabels)
	{
		setShowNestedLabels( getHandle(), showNestedLabels);
	}
	public static native void setShowNestedLabels(int handle, boolean showNestedLabels);

	/*
	Number of Items:  Number of waterlines to be tracked by the system.
	Changing this value will re-size the array and update the UI
	*/
	public void setWaterlineCount(int waterlineCount)
	{
		// Set the native count before reading handles, so each index is within the new size.
		setWaterlineCount( getHandle(), waterlineCount);

		// Earlier wrappers are discarded. A count of 0 or less leaves the list empty.
		m_Waterline.removeAllElements();
		for( int x= 0; x < waterlineCount; x++)
		{
			m_Waterline.add( new CGSPropWaterline( getWaterline( getHandle(), x)));
		}
	}
	public native static void setWaterlineCount(int handle, int waterlineCount);

	public CGSPropWaterline getWaterline(int i)
	{
		// i must be below the last count set, or Vector throws ArrayIndexOutOfBoundsException.
		return (CGSPropWaterline)m_Waterline.elementAt(i);
	}
	public static native int getWaterline(int handle, int i);

}

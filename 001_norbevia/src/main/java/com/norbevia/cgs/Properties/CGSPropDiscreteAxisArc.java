package com.norbevia.cgs.Properties;

public class CGSPropDiscreteAxisArc extends CGSPropDiscreteAxis
{
	protected java.util.Vector m_Waterline = new java.util.Vector();

	public CGSPropDiscreteAxisArc(int lHandle)
	{
		super(lHandle , 230);
	}

	public CGSPropDiscreteAxisArc(int lHandle, int lsubtype)
	{
		super(lHandle, lsubtype);
	}

/*
	Number of Items:  Number of waterlines to be tracked by the system.
	Changing this value will re-size the array and update the UI
	*/
	public void setWaterlineCount(int waterlineCount)
	{
		// The native count is set first, so every index read below lies within it.
		setWaterlineCount( getHandle(), waterlineCount);

		// Old wrappers are dropped and rebuilt. A count of 0 or less leaves the list empty.
		m_Waterline.removeAllElements();
		for( int x= 0; x < waterlineCount; x++)
		{
			m_Waterline.add( new CGSPropWaterline( getWaterline( getHandle(), x)));
		}
	}
	public native static void setWaterlineCount(int handle, int waterlineCount);

	public CGSPropWaterline getWaterline(int i)
	{
		// Throws ArrayIndexOutOfBoundsException when i is not below the last count set, including
		// before any count is set.
		return (CGSPropWaterline)m_Waterline.elementAt(i);
	}
	public static native int getWaterline(int handle, int i);

}

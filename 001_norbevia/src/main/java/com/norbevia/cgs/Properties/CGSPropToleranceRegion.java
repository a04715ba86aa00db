/*
 * Sets the tolerance region's colour and label through static native overloads. setColor sends
 * only the red, green and blue components, so alpha is dropped and a null Color throws
 * NullPointerException.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;

import java.awt.Color;

public class CGSPropToleranceRegion extends CGSProp
{
	
	/**
	 * Creates a new instance of CGSPropToleranceRegion
	 */
	public CGSPropToleranceRegion(int handle)
	{
		// logical property id of the tolerance region
		super(handle,437);
	}

    public CGSPropToleranceRegion(int handle, int logicalProp)
    {
        super(handle, logicalProp);
    }
	
	
	public void setColor(Color c)
	{
		setColor(getHandle(), c.getRed(), c.getGreen(), c.getBlue());
	}
	
	public static native void setColor(int	handle, int R, int G, int B);
	
	
	public void setLabel(String strLabel)
	{
		setLabel(getHandle(), strLabel);
	}
	
	public static native void setLabel(int handle, String strLabel);
}

/*
 * Sets the on-target region's range, colour and label. Each instance setter hands the held handle
 * and its argument to a static native overload of the same name.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;

import java.awt.Color;

public class CGSPropOnTargetRegion extends CGSProp
{
	/**
	 * Creates a new instance of CGSPropOnTargetRegion
	 */
	public CGSPropOnTargetRegion(int handle)
	{
		// logical property id of the on-target region
		super(handle,369);
	}
	
	public CGSPropOnTargetRegion(int handle, int logicalProp)
	{
		super(handle, logicalProp);
	}
	
	
	public void setOnTargetRange(double plusMinus)
	{
		setOnTargetRange(getHandle(), plusMinus);
	}
	
	public static native void setOnTargetRange(int handle, double plusMinus);
	
	
	public void setColor(Color c)
	{
		// Only red, green and blue (0 to 255) are sent, so any alpha is dropped. A null Color
		// throws NullPointerException here.
		setColor(getHandle(), c.getRed(), c.getGreen(), c.getBlue());
	}
	
	public static native void setColor(int handle, int R, int G, int B);
	
	
	public void setLabel(String label)
	{
		setLabel(getHandle(), label);
	}
	
	public static native void setLabel(int handle, String label);
}

/*
 * Controls a target marker's visibility, fill colour, border colour and label through static
 * native calls keyed by the handle this wrapper holds.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;

import java.awt.Color;

public class CGSPropTargetMarker extends CGSProp
{
	
	/**
	 * Creates a new instance of CGSPropTargetMarker
	 */
	public CGSPropTargetMarker(int handle)
	{
		// logical property id of the target marker
		super(handle,393);
	}

    public CGSPropTargetMarker(int handle, int logicalProp)
    {
        super(handle, logicalProp);
    }
	
	
	public void setVisible(boolean isVisible)
	{
		setVisible(getHandle(), isVisible);
	}
	
	public static native void setVisible(int handle, boolean isVisible);
	
	
	public void setColor(Color c)
	{
		// Both colour setters send only the red, green and blue components, so any alpha in the
		// Color is lost. A null Color throws NullPointerException before reaching native code.
		setColor(getHandle(), c.getRed(), c.getGreen(), c.getBlue());
	}
	
	public static native void setColor(int	handle, int R, int G, int B);
	
	
	public void setBorderColor(Color c)
	{
		setBorderColor(getHandle(), c.getRed(), c.getGreen(), c.getBlue());
	}
	
	public static native void setBorderColor(int handle, int R, int G, int B);
	
	
	public void setLabel(String strLabel)
	{
		setLabel(getHandle(), strLabel);
	}
	
	public static native void setLabel(int handle, String strLabel);
}

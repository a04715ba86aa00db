/*
 * Abstract base for line properties whose setters each forward getHandle() and the argument to a
 * same-named static native method. setColor splits the Color into red, green and blue ints, so its
 * alpha is not sent, and the class holds no state of its own.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;

import java.awt.Color;

public abstract class CGSPropLine extends CGSProp
{
	public CGSPropLine(int nHandle, int nPropId)
	{
		super(nHandle, nPropId);
	}
	
	public void setVisible(boolean bVisible)
	{
		setVisible(getHandle(), bVisible);
	}
	public static native void setVisible(int nHandle, boolean bVisible);

	public void setColor(Color lineColor)
	{
		setColor(getHandle(), lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue());
	}
	public static native void setColor(int nHandle, int nRed, int nGreen, int nBlue);
	
	public void setStyle(int nStyle)
	{
		setStyle(getHandle(), nStyle);
	}
	public static native void setStyle(int nHandle, int nStyle);
	
	public void setWeight(double dWeight)
	{
		setWeight(getHandle(), dWeight);
	}
	public static native void setWeight(int nHandle, double dWeight);
}

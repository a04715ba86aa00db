/*
 * Marker property whose setters each send getHandle() and one value to a same-named static native
 * method, covering label, shape, size, X and Y position with their position types, colour, combo
 * element index and target axis. Colour is split into red, green and blue ints, which drops alpha.
 * No value is checked or stored on the Java side, so calls are accepted in any order.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;

import java.awt.Color;

public class CGSPropMarker extends CGSProp
{
	public CGSPropMarker(int nHandle)
	{
		super(nHandle, 320);
	}
	
	public CGSPropMarker(int nHandle, int nPropId)
	{
		super(nHandle, nPropId);
	}
	
	/**
	 * Public named ints 0 and 1; no method in this class reads them itself.
	 */
	public final static int eLeftY = 0;
	public final static int eRightY = 1;

	public void setLabel(String szLabel)
	{
		setLabel(getHandle(), szLabel);
	}
	public static native void setLabel(int nHandle, String szLabel);
	
	public void setMarkerShape(int nMarkerShape)
	{
		setMarkerShape(getHandle(), nMarkerShape);
	}
	public static native void setMarkerShape(int nHandle, int nMarkerShape);
	
	/**
	 * Size and positions are doubles, while shapes, types and indices are ints, matching the
	 * native signatures one to one.
	 */
	public void setMarkerSize(double dMarkerSize)
	{
		setMarkerSize(getHandle(), dMarkerSize);
	}
	public static native void setMarkerSize(int nHandle, double dMarkerSize);
	
	public void setXPositionType(int nXPositionType)
	{
		setXPositionType(getHandle(), nXPositionType);
	}
	public static native void setXPositionType(int nHandle, int nXPositionType);
	
	public void setXPosition(double dXPosition)
	{
		setXPosition(getHandle(), dXPosition);
	}
	public static native void setXPosition(int nHandle, double dXPosition);
	
	public void setYPositionType(int nYPositionType)
	{
		setYPositionType(getHandle(), nYPositionType);
	}
	public static native void setYPositionType(int nHandle, int nYPositionType);
	
	public void setYPosition(double dYPosition)
	{
		setYPosition(getHandle(), dYPosition);
	}
	public static native void setYPosition(int nHandle, double dYPosition);
	
	public void setColor(Color color)
	{
		setColor(getHandle(), color.getRed(), color.getGreen(), color.getBlue());
	}
	public static native void setColor(int nHandle, int nRed, int nGreen, int nBlue);
	
	public void setComboElemIndex(int nComboElemIndex)
	{
		setComboElemIndex(getHandle(), nComboElemIndex);
	}
	public static native void setComboElemIndex(int nHandle, int nComboElemIndex);
	
	public void setTargetAxis(int nTargetAxis)
	{
		setTargetAxis(getHandle(), nTargetAxis);
	}
	public static native void setTargetAxis(int nHandle, int nTargetAxis);
}

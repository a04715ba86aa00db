package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;

/**
 * A filled region bounded by four positions. Each position has a type setter and a value setter,
 * sent as separate native calls, so both must be set for each edge.
 */
public class CGSPropFillRect extends CGSProp
{
	/**
	 * Axis values 0 and 1. setTargetAxis is the only setter here that takes an axis.
	 */
	static public final int eLeftY = 0;
	static public final int eRightY = 1;

	public CGSPropFillRect(int lHandle)
	{
		super(lHandle , 270);
	}

	public CGSPropFillRect(int lHandle, int lsubtype)
	{
		super(lHandle, lsubtype);
	}

	/*
	X Start Position Type: Dropdown that holds all the options for how to draw a region. Can
	choose between "Data Value Driven" or Category Type Driven.
	*/
	public void setXStartPositionType(int xStartPositionType)
	{
		setXStartPositionType( getHandle(), xStartPositionType);
	}
	public static native void setXStartPositionType(int handle, int xStartPositionType);

	/*
	X Start Position:  Fields to define starting X coordinate or category number.
	*/
	public void setXStartPosition(double xStartPosition)
	{
		// Positions are doubles, so category numbers and data values go through the same setter.
		setXStartPosition( getHandle(), xStartPosition);
	}
	public static native void setXStartPosition(int handle, double xStartPosition);

	/*
	X End Position Type:  Dropdown that holds all the options for how to draw a region. Can
	choose between "Data Value Driven" or Category Type Driven.
	*/
	public void setXEndPositionType(int xEndPositionType)
	{
		setXEndPositionType( getHandle(), xEndPositionType);
	}
	public static native void setXEndPositionType(int handle, int xEndPositionType);

	/*
	X End Position: Fields to define end X coordinate or category position.
	*/
	public void setXEndPosition(double xEndPosition)
	{
		setXEndPosition( getHandle(), xEndPosition);
	}
	public static native void setXEndPosition(int handle, double xEndPosition);

	/*
	Y Start Position Type: Dropdown that holds all the options for how to draw a region. Can
	choose between "Data Value Driven" or Category Type Driven.
	*/
	public void setYStartPositionType(int yStartPositionType)
	{
		setYStartPositionType( getHandle(), yStartPositionType);
	}
	public static native void setYStartPositionType(int handle, int yStartPositionType);

	/*
	Y Start Position:  Fields to define starting Y coordinate or category number.
	*/
	public void setYStartPosition(double yStartPosition)
	{
		setYStartPosition( getHandle(), yStartPosition);
	}
	public static native void setYStartPosition(int handle, double yStartPosition);

	/*
	Y End Position Type: Dropdown that holds all the options for how to draw a region. Can
	choose between "Data Value Driven" or Category Type Driven.
	*/
	public void setYEndPositionType(int yEndPositionType)
	{
		setYEndPositionType( getHandle(), yEndPositionType);
	}
	public static native void setYEndPositionType(int handle, int yEndPositionType);

	/*
	Y End Position: Fields to define end Y coordinate or category position.
	*/
	public void setYEndPosition(double yEndPosition)
	{
		setYEndPosition( getHandle(), yEndPosition);
	}
	public static native void setYEndPosition(int handle, double yEndPosition);

	/*
	Color: A customized color, outside of the defined palette color.
	*/
	public void setColor(java.awt.Color color)
	{
		// color must be non-null. Red, green and blue go as 0 to 255, and alpha is dropped.
		setColor( getHandle(), color.getRed(), color.getGreen(), color.getBlue());
	}
	public static native void setColor(int handle, int colorR, int colorG, int colorB);

	/*
	Target Axis: Value giving the axis that the input of this entire property structure
	applies to. Most useful with combo charts.
	*/
	public void setTargetAxis(int  targetAxis)
	{
		// Pass eLeftY or eRightY. Other ints pass through unchecked.
		setTargetAxis( getHandle(), targetAxis);
	}
	public static native void setTargetAxis(int handle, int targetAxis);

}

package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;

/**
 * A free line between two points. Each coordinate has its own setter and native call, so moving
 * the whole line takes up to four calls.
 */
public class CGSPropDiagramLine extends CGSProp
{
	public CGSPropDiagramLine(int lHandle)
	{
		super(lHandle , 227);
	}

	public CGSPropDiagramLine(int lHandle, int lsubtype)
	{
		super(lHandle, lsubtype);
	}

/*
	Line Color: A customized color, outside of the defined palette color.
	*/
	public void setColor(java.awt.Color color)
	{
		// color must be non-null. Only red, green and blue (0 to 255) are sent, and alpha is
		// dropped.
		setColor( getHandle(), color.getRed(),  color.getGreen(),  color.getBlue());
	}
	public static native void setColor(int handle, int colorR, int colorG, int colorB);

	/*
	Line Style - the individual constants can only be obtained from 
	the com.norbevia.cgs.typeEnum.javadoc.
	*/
	public void setStyle(int style)
	{
		setStyle( getHandle(), style);
	}
	public static native void setStyle(int handle, int style);

	/*
	Line Weight: The width of the line used to denote different fields or segments of the
	chart.
	*/
	public void setWeight(double weight)
	{
		// Weight passes through as a double, with no range check here.
		setWeight( getHandle(), weight);
	}
	public static native void setWeight(int handle, double weight);

	/*
	X1: The first point, or bottom coordinates of the point to be connected with the top
	coordinates.  Allows for perpendicular lines either vertically or horizontally.
	*/
	public void setX1(double x1)
	{
		setX1( getHandle(), x1);
	}
	public static native void setX1(int handle, double x1);

	/*
	Y1: The first point, or bottom coordinates of the point to be connected with the top
	coordinates.  Allows for perpendicular lines either vertically or horizontally.
	*/
	public void setY1(double y1)
	{
		setY1( getHandle(), y1);
	}
	public static native void setY1(int handle, double y1);

	/*
	X2: The second point, or top coordinates of the point to be connected with the bottom
	coordinates.  Allows for perpendicular lines either vertically or horizontally.
	*/
	public void setX2(double x2)
	{
		setX2( getHandle(), x2);
	}
	public static native void setX2(int handle, double x2);

	/*
	Y2: The second point, or top coordinates of the point to be connected with the bottom
	coordinates.  Allows for perpendicular lines either vertically or horizontally.
	*/
	public void setY2(double y2)
	{
		setY2( getHandle(), y2);
	}
	public static native void setY2(int handle, double y2);

}

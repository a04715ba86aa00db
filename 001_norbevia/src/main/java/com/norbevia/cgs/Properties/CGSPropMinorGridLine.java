/*
 * Line property with fixed id 323 in its one-argument constructor; it adds setNumberOfLines, which
 * is forwarded with the handle to a static native.
 */
package com.norbevia.cgs.Properties;

public class CGSPropMinorGridLine extends CGSPropLine
{
	public CGSPropMinorGridLine(int nHandle)
	{
		super(nHandle, 323);
	}
	
	public CGSPropMinorGridLine(int nHandle, int nPropId)
	{
		super(nHandle, nPropId);
	}

	public void setNumberOfLines(int nNumberOfLines)
	{
		setNumberOfLines(getHandle(), nNumberOfLines);
	}
	public static native void setNumberOfLines(int nHandle, int nNumberOfLines);
}

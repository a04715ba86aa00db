/*
 * Line property wrapper whose one-argument constructor fixes subtype 222, while the other forwards
 * any subtype.
 */
package com.norbevia.cgs.Properties;

public class CGSPropConnectingLine extends CGSPropLine
{
	public CGSPropConnectingLine(int lHandle)
	{
		super(lHandle , 222);
	}

	public CGSPropConnectingLine(int lHandle, int lsubtype)
	{
		super(lHandle, lsubtype);
	}

}

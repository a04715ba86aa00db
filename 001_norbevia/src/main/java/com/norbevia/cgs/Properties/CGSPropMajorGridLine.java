/*
 * Line property with fixed id 313 in its one-argument constructor; its setters come from
 * CGSPropLine.
 */
package com.norbevia.cgs.Properties;

public class CGSPropMajorGridLine extends CGSPropLine
{
	public CGSPropMajorGridLine(int nHandle)
	{
		super(nHandle, 313);
	}
	
	public CGSPropMajorGridLine(int nHandle, int nPropId)
	{
		super(nHandle, nPropId);
	}
}

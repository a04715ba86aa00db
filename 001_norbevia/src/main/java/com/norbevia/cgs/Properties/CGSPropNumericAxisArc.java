/*
 * Numeric axis with fixed id 345; its waterlines and setters come from CGSPropNumericAxis.
 */
package com.norbevia.cgs.Properties;

public class CGSPropNumericAxisArc extends CGSPropNumericAxis
{
	public CGSPropNumericAxisArc(int nHandle)
	{
		super(nHandle, 345);
	}
	
	public CGSPropNumericAxisArc(int nHandle, int nPropId)
	{
		super(nHandle, nPropId);
	}
}

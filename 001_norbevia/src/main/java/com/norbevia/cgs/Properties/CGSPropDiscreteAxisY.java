/*
 * Discrete-axis wrapper that defaults to subtype 250 and gets its tick label from the base
 * constructor.
 */
package com.norbevia.cgs.Properties;

public class CGSPropDiscreteAxisY extends CGSPropDiscreteAxis
{
	public CGSPropDiscreteAxisY(int lHandle)
	{
		super(lHandle , 250);
	}

	public CGSPropDiscreteAxisY(int lHandle, int lsubtype)
	{
		super(lHandle, lsubtype);
	}

}

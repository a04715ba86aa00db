/*
 * Numeric axis wrapper that only sets 196 as the default class id; all its behaviour is inherited.
 */
package com.norbevia.cgs.Properties;

public class CGSPropComboAxisRight extends CGSPropNumericAxis
{
	public CGSPropComboAxisRight(int handle)
	{
		super(handle, 196);
	}

	public CGSPropComboAxisRight(int handle, int clsid)
	{
		super(handle, clsid);
	}
}

/*
 * Line property wrapper that uses subtype 260 unless a subtype is passed.
 */
package com.norbevia.cgs.Properties;

public class CGSPropExcelBorder extends CGSPropLine
{
	public CGSPropExcelBorder(int lHandle)
	{
		super(lHandle , 260);
	}

	public CGSPropExcelBorder(int lHandle, int lsubtype)
	{
		super(lHandle, lsubtype);
	}

}

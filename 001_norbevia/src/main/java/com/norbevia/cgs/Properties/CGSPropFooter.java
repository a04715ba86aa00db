/*
 * Title property wrapper that uses subtype 290 unless a subtype is passed.
 */
package com.norbevia.cgs.Properties;

public class CGSPropFooter extends CGSPropTitle
{
	public CGSPropFooter(int lHandle)
	{
		super(lHandle , 290);
	}

	public CGSPropFooter(int lHandle, int lsubtype)
	{
		super(lHandle, lsubtype);
	}

}

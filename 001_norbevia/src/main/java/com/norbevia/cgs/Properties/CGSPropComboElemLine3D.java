/*
 * Wraps a native chart property handle, passing subtype 221 to the parent unless the caller
 * supplies its own subtype.
 */
package com.norbevia.cgs.Properties;

public class CGSPropComboElemLine3D extends CGSPropComboElem
{
	public CGSPropComboElemLine3D(int lHandle)
	{
		super(lHandle , 221);
	}

	public CGSPropComboElemLine3D(int lHandle, int lsubtype)
	{
		super(lHandle, lsubtype);
	}

}

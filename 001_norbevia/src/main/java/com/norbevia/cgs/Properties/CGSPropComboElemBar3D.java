/*
 * 3D bar combo element that only sets 215 as the default class id.
 */
package com.norbevia.cgs.Properties;

public class CGSPropComboElemBar3D extends CGSPropComboElem
{

	public CGSPropComboElemBar3D(int handle)
	{
		super(handle, 215);
	}

	public CGSPropComboElemBar3D(int handle, int clsid)
	{
		super(handle, clsid);
	}
}

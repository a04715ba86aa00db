/*
 * 3D area combo element that only sets 205 as the default class id.
 */
package com.norbevia.cgs.Properties;

public class CGSPropComboElemArea3D extends CGSPropComboElem
{

	public CGSPropComboElemArea3D(int handle)
	{
		super(handle, 205);
	}

	public CGSPropComboElemArea3D(int handle, int clsid)
	{
		super(handle, clsid);
	}
}

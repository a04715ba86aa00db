/*
 * Abstract base for combo-chart element wrappers. It gives them shared format, data-value and
 * outline setters, each passing getHandle() to a static native method.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;

import java.awt.Color;

public abstract class CGSPropComboElem extends CGSProp
{

	/**
	 * There is no default class id here, so each subclass must supply one.
	 */
	public CGSPropComboElem(int handle, int clsid)
	{
		super(handle, clsid);
	}

	public void  setExcelFormatString(String excelFormatString)
	{
		setExcelFormatString(getHandle(), excelFormatString);
	}

	public static native void setExcelFormatString(int handle, String excelFormatString);

	public void  setShowDataValues(int showDataValues)
	{
		setShowDataValues(getHandle(), showDataValues);
	}

	public static native void setShowDataValues(int handle, int showDataValues);

	public void  setShowOutline(boolean showOutline)
	{
		setShowOutline(getHandle(), showOutline);
	}

	public static native void setShowOutline(int handle, boolean showOutline);

	/**
	 * Splits the colour into red, green and blue ints from 0 to 255. A null color throws
	 * NullPointerException.
	 */
	public void  setOutlineColor(Color color)
	{
		setOutlineColor(getHandle(), color.getRed(), color.getGreen(), color.getBlue());
	}

	public static native void setOutlineColor(int handle, int r, int g, int b);
}

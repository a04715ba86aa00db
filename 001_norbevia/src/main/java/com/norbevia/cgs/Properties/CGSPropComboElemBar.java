/*
 * Bar element of a combo chart. It passes 210 as the default class id, wraps a connecting-line
 * child in each constructor, and adds sub-type and text-location setters.
 */
package com.norbevia.cgs.Properties;

public class CGSPropComboElemBar extends CGSPropComboElem
{
	/**
	 * Wraps the handle from getProp(getHandle(), 222), the same id the progressive chart uses. It
	 * is never null after construction.
	 */
	protected CGSPropConnectingLine		m_connectingLine = null;

	public CGSPropComboElemBar(int handle)
	{
		super(handle, 210);

		m_connectingLine = new CGSPropConnectingLine(getProp(getHandle(), 222));
	}

	public CGSPropComboElemBar(int handle, int clsid)
	{
		super(handle, clsid);

		m_connectingLine = new CGSPropConnectingLine(getProp(getHandle(), 222));
	}

	public void  setChartSubType(int chartSubType)
	{
		setChartSubType(getHandle(), chartSubType);
	}

	public static native void setChartSubType(int handle, int chartSubType);

	public void  setDataTextLocation(int dataTextLocation)
	{
		setDataTextLocation(getHandle(), dataTextLocation);
	}

	public static native void setDataTextLocation(int handle, int dataTextLocation);
}

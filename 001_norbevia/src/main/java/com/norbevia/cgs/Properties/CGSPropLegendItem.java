/*
 * Wraps a legend item property: its two setters forward the handle and value to static natives,
 * and each constructor also builds m_font from the child handle that getProp returns for property
 * id 280.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;

public class CGSPropLegendItem extends CGSProp
{
	public CGSPropLegendItem(int nHandle)
	{
		super(nHandle, 310);
		m_font = new CGSPropFont(getProp(getHandle(), 280));
	}
	
	public CGSPropLegendItem(int nHandle, int nPropId)
	{
		super(nHandle, nPropId);
		m_font = new CGSPropFont(getProp(getHandle(), 280));
	}
	
	public void setFontAutoSizing(boolean bAutoSizing)
	{
		setFontAutoSizing(getHandle(), bAutoSizing);
	}
	public static native void setFontAutoSizing(int nHandle, boolean bAutoSizing);
			
	public void setSeparator(String szSeparator)
	{
		setSeparator(getHandle(), szSeparator);
	}
	public static native void setSeparator(int nHandle, String szSeparator);
	
	/**
	 * The font to be used when rendering this item.
	 */
	protected CGSPropFont m_font = null;
}

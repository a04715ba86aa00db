/*
 * Wraps a chart title. The constructors wrap the font sub-property, and the setters pass
 * visibility and label text with the held handle to static native overloads. Subtitles reuse this
 * class with their own logical id.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;

public class CGSPropTitle extends CGSProp
{
	
	protected CGSPropFont m_font = null;
	/**
	 * Creates a new instance of CGSPropTitle
	 */
	public CGSPropTitle(int handle)
	{
		// 430: title, 280: font
		super(handle,430);
		m_font = new CGSPropFont(getProp(getHandle(), 280));
	}

    public CGSPropTitle(int handle, int logicalProp)
    {
        super(handle, logicalProp);
        m_font = new CGSPropFont(getProp(getHandle(), 280));
    }
	
	
	public void setVisible(boolean isVisible)
	{
		setVisible(getHandle(), isVisible);
	}
	
	public static native void setVisible(int handle, boolean isVisible);
	
	
	public void setLabel(String label)
	{
		setLabel(getHandle(), label);
	}
	
	public static native void setLabel(int handle, String label);

}

/*
 * Base wrapper for tick labels. Both constructors look up the font sub-property by its logical id
 * and wrap it, so every subclass gets m_font whichever constructor it chains to.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;

public class CGSPropTickLabel extends CGSProp
{
	
	protected CGSPropFont m_font = null;
	/**
	 * Creates a new instance of CGSPropTickLabel
	 */
	public CGSPropTickLabel(int handle)
	{
		// 395: tick label, 280: font
		super(handle,395);
		m_font = new CGSPropFont(getProp(getHandle(), 280));
	}

    public CGSPropTickLabel(int handle, int logicalProp)
    {
        super(handle, logicalProp);
        m_font = new CGSPropFont(getProp(getHandle(), 280));
    }
	
	public void setVisible(boolean isVisible)
	{
		setVisible(getHandle(), isVisible);
	}
	
	
	
	public static native void setVisible(int handle, boolean isVisible);

}

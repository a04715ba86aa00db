/*
 * Map axis property with no setters of its own; each constructor builds m_title, a CGSPropTitle
 * over the child handle that getProp returns for property id 430.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;

public class CGSPropMapAxis extends CGSProp
{
	public CGSPropMapAxis(int nHandle)
	{
		super(nHandle, 315);
		m_title = new CGSPropTitle(getProp(getHandle(), 430));
	}
	
	public CGSPropMapAxis(int nHandle, int nPropId)
	{
		super(nHandle, nPropId);
		m_title = new CGSPropTitle(getProp(getHandle(), 430));
	}
	
	/**
	 * The title for this map axis.
	 */
	protected CGSPropTitle m_title = null;
}

/*
 * Base for discrete axes that, once the parent binds the handle, wraps the child property found
 * under 400 as its tick label.
 */
package com.norbevia.cgs.Properties;

public abstract class CGSPropDiscreteAxis extends CGSPropAxis
{
	protected CGSPropTickLabelDiscrete m_tickLabel = null;

	public CGSPropDiscreteAxis(int lHandle,int lSubType)
	{
		super(lHandle, lSubType);

		// This runs after super, so getHandle() is already set, and it runs for every subclass
		// constructor.
		m_tickLabel = new CGSPropTickLabelDiscrete(getProp(getHandle() , 400) );
	}
}

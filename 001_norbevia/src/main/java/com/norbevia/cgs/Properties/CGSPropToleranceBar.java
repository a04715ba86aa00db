/*
 * Groups a tolerance bar with its three child regions. Each constructor first binds this wrapper
 * through the superclass, then looks up the tolerance region, on-target region and target marker
 * handles by logical id and wraps them. The bar's own centring, skew and pattern go straight to
 * native code.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;

public class CGSPropToleranceBar extends CGSProp
{
	public static final int	eAboveTargetIsPositive	= 0;
	public static final int	eBelowTargetIsPositive	= 1;
	public static final int eOnTargetIsPositive		= 2;
	
	protected CGSPropToleranceRegion m_toleranceRegion = null;
	protected CGSPropOnTargetRegion	m_onTargetRegion = null;
	protected CGSPropTargetMarker	m_targetMarker = null;
	/**
	 * Creates a new instance of CGSPropToleranceBar
	 */
	public CGSPropToleranceBar(int handle)
	{
		// 435: tolerance bar, 437: tolerance region, 369: on-target region, 393: target marker
		super(handle,435);
		// Java requires super(...) to run first, so getHandle() here already refers to this bar.
		// Each child is a separate wrapper over the handle that getProp returns for its id.
		m_toleranceRegion = new CGSPropToleranceRegion(getProp(getHandle(), 437));
		m_onTargetRegion = new CGSPropOnTargetRegion(getProp(getHandle(), 369));
		m_targetMarker = new CGSPropTargetMarker(getProp(getHandle(), 393));
	}

    public CGSPropToleranceBar(int handle, int logicalProp)
    {
        super(handle, logicalProp);
        m_toleranceRegion = new CGSPropToleranceRegion(getProp(getHandle(), 437));
        m_onTargetRegion = new CGSPropOnTargetRegion(getProp(getHandle(), 369));
        m_targetMarker = new CGSPropTargetMarker(getProp(getHandle(), 393));
    }
	
	
	public void setCenterOverFirstBar(boolean centerOverFirstBar)
	{
		setCenterOverFirstBar(getHandle(), centerOverFirstBar);
	}
	
	public static native void setCenterOverFirstBar(int handle, boolean centerOverFirstBar);
	
	
	public void setSkew(double skew)
	{
		setSkew(getHandle(), skew);
	}
	
	public static native void setSkew(int handle, double skew);
	
	
	public void setPattern(int pattern)
	{
		setPattern(getHandle(), pattern);
	}
	
	public static native void setPattern(int handle, int pattern);
}

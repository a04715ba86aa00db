/*
 * Map legend property built on CGSPropLegendBase, with fixed id 3155 in its one-argument
 * constructor. Each constructor also wraps two children from getProp: a CGSPropMapLegendTitle for
 * id 3157 and a CGSPropLegendItem for id 310, the same ids those classes use as their own
 * defaults. The two include-range setters forward to static natives.
 */
package com.norbevia.cgs.Properties;

public class CGSPropMapLegend extends CGSPropLegendBase
{
	public CGSPropMapLegend(int nHandle)
	{
		super(nHandle, 3155);
		m_title = new CGSPropMapLegendTitle(getProp(getHandle(), 3157));
		m_item = new CGSPropLegendItem(getProp(getHandle(), 310));
	}
	
	public CGSPropMapLegend(int nHandle, int nPropId)
	{
		super(nHandle, nPropId);
		m_title = new CGSPropMapLegendTitle(getProp(getHandle(), 3157));
		m_item = new CGSPropLegendItem(getProp(getHandle(), 310));
	}
		
	public void setIncludeRegionDataRange(boolean bIncludeRegionDataRange)
	{
		setIncludeRegionDataRange(getHandle(), bIncludeRegionDataRange);
	}
	public static native void setIncludeRegionDataRange(int nHandle, boolean bIncludeRegionDataRange);
	
	public void setIncludePointDataRange(boolean bIncludePointDataRange)
	{
		setIncludePointDataRange(getHandle(), bIncludePointDataRange);
	}
	public static native void setIncludePointDataRange(int nHandle, boolean bIncludePointDataRange);
	
	/**
	 * The title of this map legend.
	 */
	protected CGSPropMapLegendTitle m_title = null;
	
	/**
	 * The items of this map legend.
	 */
	protected CGSPropLegendItem m_item = null;
}

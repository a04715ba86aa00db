/*
 * Legend wrapper that, after binding its handle, wraps two child properties: a title found under
 * 430 and a legend item under 310.
 */
package com.norbevia.cgs.Properties;

public class CGSPropLegend extends CGSPropLegendBase
{
	//Related common properties
	protected CGSPropTitle m_title = null;
	protected CGSPropLegendItem m_item = null;

	public CGSPropLegend(int lHandle)
	{
		super(lHandle , 300);

		// Both constructors repeat these lookups after super, so the children exist whichever
		// constructor is used.
		m_title = new CGSPropTitle( getProp( getHandle(), 430));
		m_item = new CGSPropLegendItem( getProp( getHandle(), 310));
	}

	public CGSPropLegend(int lHandle, int lsubtype)
	{
		super(lHandle, lsubtype);

		m_title = new CGSPropTitle( getProp( getHandle(), 430));
		m_item = new CGSPropLegendItem( getProp( getHandle(), 310));
	}

}

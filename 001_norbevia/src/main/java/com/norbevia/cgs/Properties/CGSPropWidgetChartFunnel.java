/*
 * Adds one funnel chart part, wrapped from getProp with 93, to the shared chart setup; the
 * one-argument constructor fixes class id 513.
 */
package com.norbevia.cgs.Properties;

public class CGSPropWidgetChartFunnel extends CGSPropWidgetChart
{
	protected CGSPropChartFunnel m_chart;

	public CGSPropWidgetChartFunnel(int handle)
	{
		super(handle, 513);
		
		m_chart = null;
		
		m_chart = new CGSPropChartFunnel(getProp(this.getHandle(), 93));
	}

	public CGSPropWidgetChartFunnel(int handle, int classid)
	{
		super(handle, classid);
		
		m_chart = null;
		
		m_chart = new CGSPropChartFunnel(getProp(this.getHandle(), 93));
	}

}

/*
 * Builds the bubble chart widget by adding bubble chart, legend and two numeric axis wrappers from
 * getProp on the widget handle, after the parent chart setup. The one-argument constructor fixes
 * class id 490, and the other takes the caller's class id.
 */
package com.norbevia.cgs.Properties;

public class CGSPropWidgetChartBubble extends CGSPropWidgetChart
{
	protected CGSPropChartBubble m_chart;
	protected CGSPropLegend m_legend;
	protected CGSPropNumericAxisX m_numericAxisX;
	protected CGSPropNumericAxisY m_numericAxisY;
	
	public CGSPropWidgetChartBubble(int handle)
	{
		super(handle, 490);
		
		m_chart = null;
		m_legend = null;
		m_numericAxisX = null;
		m_numericAxisY = null;
			
		m_chart = new CGSPropChartBubble(getProp(this.getHandle(), 70));
		m_legend = new CGSPropLegend(getProp(this.getHandle(), 300));
		// Unlike the bar and line widgets, both axes are numeric here: X is fetched with 363,
		// beside Y's 366.
		m_numericAxisX = new CGSPropNumericAxisX(getProp(this.getHandle(), 363));
		m_numericAxisY = new CGSPropNumericAxisY(getProp(this.getHandle(), 366));
	}

	public CGSPropWidgetChartBubble(int handle, int classid)
	{
		super(handle, classid);
		
		m_chart = null;
		m_legend = null;
		m_numericAxisX = null;
		m_numericAxisY = null;
			
		m_chart = new CGSPropChartBubble(getProp(this.getHandle(), 70));
		m_legend = new CGSPropLegend(getProp(this.getHandle(), 300));
		m_numericAxisX = new CGSPropNumericAxisX(getProp(this.getHandle(), 363));
		m_numericAxisY = new CGSPropNumericAxisY(getProp(this.getHandle(), 366));
	}

}

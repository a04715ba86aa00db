/*
 * Builds the line chart widget by adding line chart, legend, discrete X axis and numeric Y axis
 * wrappers, each from getProp on the widget handle, after the parent's shared parts. The
 * one-argument constructor fixes class id 540, and the other takes the caller's class id.
 */
package com.norbevia.cgs.Properties;

public class CGSPropWidgetChartLine extends CGSPropWidgetChart
{
	protected CGSPropChartLine m_chart;
	protected CGSPropLegend m_legend;
	protected CGSPropDiscreteAxisX m_discreteAxisX;
	protected CGSPropNumericAxisY m_numericAxisY;

	public CGSPropWidgetChartLine(int handle)
	{
		super(handle, 540);
		
		m_chart = null;
		m_legend = null;
		m_discreteAxisX = null;
		m_numericAxisY = null;
		
		// The chart part is fetched with 120; the legend and axis numbers are the same as in the
		// bar and chart-area widgets.
		m_chart = new CGSPropChartLine(getProp(this.getHandle(), 120));
		m_legend = new CGSPropLegend(getProp(this.getHandle(), 300));
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		m_numericAxisY = new CGSPropNumericAxisY(getProp(this.getHandle(), 366));
	}

	public CGSPropWidgetChartLine(int handle, int classid)
	{
		super(handle, classid);
		
		m_chart = null;
		m_legend = null;
		m_discreteAxisX = null;
		m_numericAxisY = null;
		
		m_chart = new CGSPropChartLine(getProp(this.getHandle(), 120));
		m_legend = new CGSPropLegend(getProp(this.getHandle(), 300));
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		m_numericAxisY = new CGSPropNumericAxisY(getProp(this.getHandle(), 366));
	}

}

/*
 * Builds the Pareto chart widget by adding Pareto chart, legend, discrete X axis and left and
 * right Pareto axis wrappers, each from getProp on the widget handle after the parent chart setup.
 * The one-argument constructor fixes class id 560; the two-argument one accepts the caller's class
 * id and builds the same five parts.
 */
package com.norbevia.cgs.Properties;

public class CGSPropWidgetChartPareto extends CGSPropWidgetChart
{
	protected CGSPropChartPareto m_chart;
	protected CGSPropLegend m_legend;
	protected CGSPropDiscreteAxisX m_discreteAxisX;
	protected CGSPropParetoAxisLeft m_paretoAxisLeft;
	protected CGSPropParetoAxisRight m_paretoAxisRight;
	
	public CGSPropWidgetChartPareto(int handle)
	{
		super(handle, 560);
		
		m_chart = null;
		m_legend = null;
		m_discreteAxisX = null;
		m_paretoAxisLeft = null;
		m_paretoAxisRight = null;
		
		m_chart = new CGSPropChartPareto(getProp(this.getHandle(), 140));
		m_legend = new CGSPropLegend(getProp(this.getHandle(), 300));
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		// The left and right Pareto axes, fetched with 376 and 378, fill the places that the combo
		// and history widgets give to their combo axes.
		m_paretoAxisLeft = new CGSPropParetoAxisLeft(getProp(this.getHandle(), 376));
		m_paretoAxisRight = new CGSPropParetoAxisRight(getProp(this.getHandle(), 378));
	}

	public CGSPropWidgetChartPareto(int handle, int classid)
	{
		super(handle, classid);
		
		m_chart = null;
		m_legend = null;
		m_discreteAxisX = null;
		m_paretoAxisLeft = null;
		m_paretoAxisRight = null;
		
		m_chart = new CGSPropChartPareto(getProp(this.getHandle(), 140));
		m_legend = new CGSPropLegend(getProp(this.getHandle(), 300));
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		m_paretoAxisLeft = new CGSPropParetoAxisLeft(getProp(this.getHandle(), 376));
		m_paretoAxisRight = new CGSPropParetoAxisRight(getProp(this.getHandle(), 378));
	}

}

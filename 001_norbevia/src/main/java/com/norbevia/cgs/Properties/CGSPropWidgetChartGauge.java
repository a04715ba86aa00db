/*
 * Builds the gauge chart widget by adding gauge chart, legend, range axis and matrix axis
 * wrappers, each from getProp on the widget handle after the parent chart setup. The one-argument
 * constructor fixes class id 520, and the other takes its class id from the caller.
 */
package com.norbevia.cgs.Properties;

public class CGSPropWidgetChartGauge extends CGSPropWidgetChart
{
	protected CGSPropChartGauge m_chart;
	protected CGSPropLegend m_legend;
	protected CGSPropGaugeRangeAxis m_rangeAxis;
	protected CGSPropMatrixAxis m_matrixAxis;

	public CGSPropWidgetChartGauge(int handle)
	{
		super(handle, 520);
		
		m_chart = null;
		m_legend = null;
		m_rangeAxis = null;
		m_matrixAxis = null;
		
		m_chart = new CGSPropChartGauge(getProp(this.getHandle(), 100));
		m_legend = new CGSPropLegend(getProp(this.getHandle(), 300));
		// The range and matrix axes, fetched with 295 and 321, take the place of the X and Y axes
		// that other chart widgets use.
		m_rangeAxis = new CGSPropGaugeRangeAxis(getProp(this.getHandle(), 295));
		m_matrixAxis = new CGSPropMatrixAxis(getProp(this.getHandle(), 321));
	}

	public CGSPropWidgetChartGauge(int handle, int classid)
	{
		super(handle, classid);

		m_chart = null;
		m_legend = null;
		m_rangeAxis = null;
		m_matrixAxis = null;
		
		m_chart = new CGSPropChartGauge(getProp(this.getHandle(), 100));
		m_legend = new CGSPropLegend(getProp(this.getHandle(), 300));
		m_rangeAxis = new CGSPropGaugeRangeAxis(getProp(this.getHandle(), 295));
		m_matrixAxis = new CGSPropMatrixAxis(getProp(this.getHandle(), 321));
	}

}

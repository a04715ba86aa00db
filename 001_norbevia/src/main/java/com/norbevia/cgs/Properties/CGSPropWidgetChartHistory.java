/*
 * Builds the history chart widget by adding history chart, legend, discrete X axis and left and
 * right combo axis wrappers, each from getProp on the widget handle after the parent chart setup.
 * The one-argument constructor fixes class id 530; the other takes the caller's class id and
 * builds the same parts.
 */
package com.norbevia.cgs.Properties;

public class CGSPropWidgetChartHistory extends CGSPropWidgetChart
{
	protected CGSPropChartHistory m_chart;
	protected CGSPropLegend m_legend;
	protected CGSPropDiscreteAxisX m_discreteAxisX;
	protected CGSPropComboAxisLeft m_comboAxisLeft;
	protected CGSPropComboAxisRight m_comboAxisRight;
	
	public CGSPropWidgetChartHistory(int handle)
	{
		super(handle, 530);
		
		m_chart = null;
		m_legend = null;
		m_discreteAxisX = null;
		m_comboAxisLeft = null;
		m_comboAxisRight = null;
		
		// Apart from the chart part's number, 110 here and 80 there, these lookups are the same as
		// CGSPropWidgetChartCombo's, so both classes hold left and right combo axes.
		m_chart = new CGSPropChartHistory(getProp(this.getHandle(), 110));
		m_legend = new CGSPropLegend(getProp(this.getHandle(), 300));
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		m_comboAxisLeft = new CGSPropComboAxisLeft(getProp(this.getHandle(), 193));
		m_comboAxisRight = new CGSPropComboAxisRight(getProp(this.getHandle(), 196));
	}

	public CGSPropWidgetChartHistory(int handle, int classid)
	{
		super(handle, classid);
		
		m_chart = null;
		m_legend = null;
		m_discreteAxisX = null;
		m_comboAxisLeft = null;
		m_comboAxisRight = null;
		
		m_chart = new CGSPropChartHistory(getProp(this.getHandle(), 110));
		m_legend = new CGSPropLegend(getProp(this.getHandle(), 300));
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		m_comboAxisLeft = new CGSPropComboAxisLeft(getProp(this.getHandle(), 193));
		m_comboAxisRight = new CGSPropComboAxisRight(getProp(this.getHandle(), 196));
	}

}

/*
 * Builds the combo chart widget by adding combo chart, legend, discrete X axis and left and right
 * combo axis wrappers, each from getProp on the widget handle after the parent chart setup. The
 * one-argument constructor fixes class id 500; the two-argument one takes the caller's class id
 * and builds the same five parts.
 */
package com.norbevia.cgs.Properties;

public class CGSPropWidgetChartCombo extends CGSPropWidgetChart
{
	protected CGSPropChartCombo m_chart;
	protected CGSPropLegend m_legend;
	protected CGSPropDiscreteAxisX m_discreteAxisX;
	protected CGSPropComboAxisLeft m_comboAxisLeft;
	protected CGSPropComboAxisRight m_comboAxisRight;

	public CGSPropWidgetChartCombo(int handle)
	{
		super(handle, 500);
		
		m_chart = null;
		m_legend = null;
		m_discreteAxisX = null;
		m_comboAxisLeft = null;
		m_comboAxisRight = null;
		
		m_chart = new CGSPropChartCombo(getProp(this.getHandle(), 80));
		m_legend = new CGSPropLegend(getProp(this.getHandle(), 300));
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		// The left and right combo axes, fetched with 193 and 196, take the place of the single
		// numeric Y axis used by the bar and line widgets.
		m_comboAxisLeft = new CGSPropComboAxisLeft(getProp(this.getHandle(), 193));
		m_comboAxisRight = new CGSPropComboAxisRight(getProp(this.getHandle(), 196));
	}

	public CGSPropWidgetChartCombo(int handle, int classid)
	{
		super(handle, classid);
		
		m_chart = null;
		m_legend = null;
		m_discreteAxisX = null;
		m_comboAxisLeft = null;
		m_comboAxisRight = null;
		
		m_chart = new CGSPropChartCombo(getProp(this.getHandle(), 80));
		m_legend = new CGSPropLegend(getProp(this.getHandle(), 300));
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		m_comboAxisLeft = new CGSPropComboAxisLeft(getProp(this.getHandle(), 193));
		m_comboAxisRight = new CGSPropComboAxisRight(getProp(this.getHandle(), 196));
	}

}

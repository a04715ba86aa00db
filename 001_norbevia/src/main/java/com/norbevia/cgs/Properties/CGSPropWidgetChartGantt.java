/*
 * Builds the Gantt chart widget by adding Gantt chart and discrete X and Y axis wrappers from
 * getProp on the widget handle. The one-argument constructor fixes class id 515, and the other
 * takes the caller's class id.
 */
package com.norbevia.cgs.Properties;

public class CGSPropWidgetChartGantt extends CGSPropWidgetChart
{
	protected CGSPropChartGantt m_chart;
	protected CGSPropDiscreteAxisX m_discreteAxisX;
	protected CGSPropDiscreteAxisY m_discreteAxisY;

	public CGSPropWidgetChartGantt(int handle)
	{
		super(handle, 515);
		
		m_chart = null;
		m_discreteAxisX = null;
		m_discreteAxisY = null;
		
		m_chart = new CGSPropChartGantt(getProp(this.getHandle(), 95));
		// No legend and no numeric axis are fetched here, and both axes are discrete.
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		m_discreteAxisY = new CGSPropDiscreteAxisY(getProp(this.getHandle(), 250));
	}

	public CGSPropWidgetChartGantt(int handle, int classid)
	{
		super(handle, classid);
		
		m_chart = null;
		m_discreteAxisX = null;
		m_discreteAxisY = null;
		
		m_chart = new CGSPropChartGantt(getProp(this.getHandle(), 95));
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		m_discreteAxisY = new CGSPropDiscreteAxisY(getProp(this.getHandle(), 250));
	}

}

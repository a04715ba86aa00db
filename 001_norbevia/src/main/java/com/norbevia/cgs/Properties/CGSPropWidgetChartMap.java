/*
 * Builds the map chart widget by adding map chart, map legend and map axis wrappers from getProp
 * on the widget handle after the parent chart setup. The one-argument constructor fixes class id
 * 555.
 */
package com.norbevia.cgs.Properties;

public class CGSPropWidgetChartMap extends CGSPropWidgetChart
{
	protected CGSPropChartMap m_chart;
	protected CGSPropMapLegend m_mapLegend;
	protected CGSPropMapAxis m_axis;

	public CGSPropWidgetChartMap(int handle)
	{
		super(handle, 555);
		
		m_chart = null;
		m_mapLegend = null;
		m_axis = null;
		
		m_chart = new CGSPropChartMap(getProp(this.getHandle(), 135));
		// The map legend uses 3155 rather than the 300 that the other legend-bearing widgets pass
		// to getProp.
		m_mapLegend = new CGSPropMapLegend(getProp(this.getHandle(), 3155));
		m_axis = new CGSPropMapAxis(getProp(this.getHandle(), 315));
	}

	public CGSPropWidgetChartMap(int handle, int classid)
	{
		super(handle, classid);
		
		m_chart = null;
		m_mapLegend = null;
		m_axis = null;
		
		m_chart = new CGSPropChartMap(getProp(this.getHandle(), 135));
		m_mapLegend = new CGSPropMapLegend(getProp(this.getHandle(), 3155));
		m_axis = new CGSPropMapAxis(getProp(this.getHandle(), 315));
	}

}

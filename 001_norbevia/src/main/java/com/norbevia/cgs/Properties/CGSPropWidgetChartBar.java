/*
 * Builds the bar chart widget by adding bar chart, legend, discrete X axis and numeric Y axis
 * wrappers, each from getProp on the widget handle, after the parent's shared parts. The
 * one-argument constructor fixes class id 470, and the other takes the class id from its caller.
 * setUseJava passes its flag to native code with the handle.
 */
package com.norbevia.cgs.Properties;

public class CGSPropWidgetChartBar extends CGSPropWidgetChart
{
	protected CGSPropChartBar m_chart;
	protected CGSPropLegend m_legend;
	protected CGSPropDiscreteAxisX m_discreteAxisX;
	protected CGSPropNumericAxisY m_numericAxisY;

	public CGSPropWidgetChartBar(int handle)
	{
		super(handle, 470);
		
		m_chart = null;
		m_legend = null;
		m_discreteAxisX = null;
		m_numericAxisY = null;
		
		// The legend and axis numbers are the same as in the chart-area and line widgets; only the
		// chart part's number, 50, differs.
		m_chart = new CGSPropChartBar(getProp(this.getHandle(), 50));
		m_legend = new CGSPropLegend(getProp(this.getHandle(), 300));
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		m_numericAxisY = new CGSPropNumericAxisY(getProp(this.getHandle(), 366));
	}

	public CGSPropWidgetChartBar(int handle, int classid)
	{
		super(handle, classid);
		
		m_chart = null;
		m_legend = null;
		m_discreteAxisX = null;
		m_numericAxisY = null;
		
		m_chart = new CGSPropChartBar(getProp(this.getHandle(), 50));
		m_legend = new CGSPropLegend(getProp(this.getHandle(), 300));
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		m_numericAxisY = new CGSPropNumericAxisY(getProp(this.getHandle(), 366));
	}

	public void setUseJava(boolean useJava) 
	{
		setUseJava(getHandle(), useJava);
	}

	native public static  void setUseJava(int handle, boolean useJava);

}

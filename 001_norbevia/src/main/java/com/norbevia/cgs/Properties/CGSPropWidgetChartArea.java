/*
 * Builds the chart-area widget by adding chart, legend, discrete X axis and numeric Y axis
 * wrappers to the parts CGSPropWidgetChart already creates. Each wrapper comes from getProp on the
 * widget handle. The one-argument constructor fixes class id 450, and the two-argument one takes
 * its class id from the caller and builds the same parts. setUseJava passes its flag to native
 * code with the handle.
 */
package com.norbevia.cgs.Properties;

public class CGSPropWidgetChartArea extends CGSPropWidgetChart
{
	protected CGSPropChartArea m_chart;
	protected CGSPropLegend m_legend;
	protected CGSPropDiscreteAxisX m_discreteAxisX;
	protected CGSPropNumericAxisY m_numericAxisY;

	public CGSPropWidgetChartArea(int handle)
	{
		super(handle, 450);
		
		m_chart = null;
		m_legend = null;
		m_discreteAxisX = null;
		m_numericAxisY = null;
			
		// These four lookups are repeated in the other constructor; both must change together or
		// the two ways of building this widget will have different parts.
		m_chart = new CGSPropChartArea(getProp(this.getHandle(), 30));
		m_legend = new CGSPropLegend(getProp(this.getHandle(), 300));
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		m_numericAxisY = new CGSPropNumericAxisY(getProp(this.getHandle(), 366));
	}

	public CGSPropWidgetChartArea(int handle, int classid) 
	{
		super(handle, classid);
		
		m_chart = null;
		m_legend = null;
		m_discreteAxisX = null;
		m_numericAxisY = null;
			
		m_chart = new CGSPropChartArea(getProp(this.getHandle(), 30));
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

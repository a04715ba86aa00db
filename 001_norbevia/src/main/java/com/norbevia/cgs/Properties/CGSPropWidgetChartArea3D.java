/*
 * Builds the 3D chart-area widget by adding a 3D chart part, discrete X and Y axes and a numeric Z
 * axis, each wrapped from getProp on the widget handle after the parent chart setup. The
 * one-argument constructor fixes class id 460, while the other accepts the caller's class id; both
 * build the same parts.
 */
package com.norbevia.cgs.Properties;

public class CGSPropWidgetChartArea3D extends CGSPropWidgetChart
{
	protected CGSPropChartArea3D m_chart;
	protected CGSPropDiscreteAxisX m_discreteAxisX;
	protected CGSPropDiscreteAxisY m_discreteAxisY;
	protected CGSPropNumericAxisZ m_numericAxisZ;
	
	public CGSPropWidgetChartArea3D(int handle)
	{
		super(handle, 460);
		
		m_chart = null;
		m_discreteAxisX = null;
		m_discreteAxisY = null;
		m_numericAxisZ = null;
			
		m_chart = new CGSPropChartArea3D(getProp(this.getHandle(), 40));
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		m_discreteAxisY = new CGSPropDiscreteAxisY(getProp(this.getHandle(), 250));
		m_numericAxisZ = new CGSPropNumericAxisZ(getProp(this.getHandle(), 368));
	}

	public CGSPropWidgetChartArea3D(int handle, int classid)
	{
		super(handle, classid);
		
		m_chart = null;
		m_discreteAxisX = null;
		m_discreteAxisY = null;
		m_numericAxisZ = null;
			
		m_chart = new CGSPropChartArea3D(getProp(this.getHandle(), 40));
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		m_discreteAxisY = new CGSPropDiscreteAxisY(getProp(this.getHandle(), 250));
		m_numericAxisZ = new CGSPropNumericAxisZ(getProp(this.getHandle(), 368));
	}

}

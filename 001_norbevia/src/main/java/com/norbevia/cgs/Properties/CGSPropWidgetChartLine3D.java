/*
 * Builds the 3D line chart widget by adding a 3D line chart part, discrete X and Y axes and a
 * numeric Z axis, each wrapped from getProp on the widget handle after the parent chart setup. The
 * one-argument constructor fixes class id 550, and the other passes the caller's class id through.
 */
package com.norbevia.cgs.Properties;

public class CGSPropWidgetChartLine3D extends CGSPropWidgetChart
{
	protected CGSPropChartLine3D m_chart;
	protected CGSPropDiscreteAxisX m_discreteAxisX;
	protected CGSPropDiscreteAxisY m_discreteAxisY;
	protected CGSPropNumericAxisZ m_numericAxisZ;

	public CGSPropWidgetChartLine3D(int handle)
	{
		super(handle, 550);
		
		m_chart = null;
		m_discreteAxisX = null;
		m_discreteAxisY = null;
		m_numericAxisZ = null;
		
		// Both constructors repeat these four lookups, so any change has to be made in both.
		m_chart = new CGSPropChartLine3D(getProp(this.getHandle(), 130));
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		m_discreteAxisY = new CGSPropDiscreteAxisY(getProp(this.getHandle(), 250));
		m_numericAxisZ = new CGSPropNumericAxisZ(getProp(this.getHandle(), 368));
	}

	public CGSPropWidgetChartLine3D(int handle, int classid)
	{
		super(handle, classid);
		
		m_chart = null;
		m_discreteAxisX = null;
		m_discreteAxisY = null;
		m_numericAxisZ = null;
		
		m_chart = new CGSPropChartLine3D(getProp(this.getHandle(), 130));
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		m_discreteAxisY = new CGSPropDiscreteAxisY(getProp(this.getHandle(), 250));
		m_numericAxisZ = new CGSPropNumericAxisZ(getProp(this.getHandle(), 368));
	}

}

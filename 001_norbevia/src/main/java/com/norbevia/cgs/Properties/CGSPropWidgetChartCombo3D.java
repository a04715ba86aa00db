/*
 * Builds the 3D combo chart widget by adding a 3D combo chart part, discrete X and Y axes and a
 * numeric Z axis, each wrapped from getProp on the widget handle after the parent chart setup. The
 * one-argument constructor fixes class id 510, and the other accepts a caller's class id.
 */
package com.norbevia.cgs.Properties;

public class CGSPropWidgetChartCombo3D extends CGSPropWidgetChart
{
	protected CGSPropChartCombo3D m_chart;
	protected CGSPropDiscreteAxisX m_discreteAxisX;
	protected CGSPropDiscreteAxisY m_discreteAxisY;
	protected CGSPropNumericAxisZ m_numericAxisZ;

	public CGSPropWidgetChartCombo3D(int handle)
	{
		super(handle, 510);
		
		m_chart = null;
		m_discreteAxisX = null;
		m_discreteAxisY = null;
		m_numericAxisZ = null;
		
		// The chart part uses 90, while the three axis lookups match those of the other 3D
		// widgets.
		m_chart = new CGSPropChartCombo3D(getProp(this.getHandle(), 90));
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		m_discreteAxisY = new CGSPropDiscreteAxisY(getProp(this.getHandle(), 250));
		m_numericAxisZ = new CGSPropNumericAxisZ(getProp(this.getHandle(), 368));
	}

	public CGSPropWidgetChartCombo3D(int handle, int classid)
	{
		super(handle, classid);
		
		m_chart = null;
		m_discreteAxisX = null;
		m_discreteAxisY = null;
		m_numericAxisZ = null;
		
		m_chart = new CGSPropChartCombo3D(getProp(this.getHandle(), 90));
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		m_discreteAxisY = new CGSPropDiscreteAxisY(getProp(this.getHandle(), 250));
		m_numericAxisZ = new CGSPropNumericAxisZ(getProp(this.getHandle(), 368));
	}

}

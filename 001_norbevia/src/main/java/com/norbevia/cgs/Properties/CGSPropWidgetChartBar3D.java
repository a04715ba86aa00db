/*
 * Builds the 3D bar chart widget by adding a 3D bar chart part, discrete X and Y axes and a
 * numeric Z axis, each wrapped from getProp on the widget handle after the parent chart setup.
 * Class id 480 is fixed by the one-argument constructor, and the other passes through the caller's
 * class id.
 */
package com.norbevia.cgs.Properties;

public class CGSPropWidgetChartBar3D extends CGSPropWidgetChart
{
	protected CGSPropChartBar3D m_chart;
	protected CGSPropDiscreteAxisX m_discreteAxisX;
	protected CGSPropDiscreteAxisY m_discreteAxisY;
	protected CGSPropNumericAxisZ m_numericAxisZ;
	
	public CGSPropWidgetChartBar3D(int handle)
	{
		super(handle, 480);
		
		m_chart = null;
		m_discreteAxisX = null;
		m_discreteAxisY = null;
		m_numericAxisZ = null;
			
		// Both constructors repeat these four lookups, so any change has to be made in both.
		m_chart = new CGSPropChartBar3D(getProp(this.getHandle(), 60));
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		m_discreteAxisY = new CGSPropDiscreteAxisY(getProp(this.getHandle(), 250));
		m_numericAxisZ = new CGSPropNumericAxisZ(getProp(this.getHandle(), 368));
	}

	public CGSPropWidgetChartBar3D(int handle, int classid)
	{
		super(handle, classid);
		
		m_chart = null;
		m_discreteAxisX = null;
		m_discreteAxisY = null;
		m_numericAxisZ = null;
			
		m_chart = new CGSPropChartBar3D(getProp(this.getHandle(), 60));
		m_discreteAxisX = new CGSPropDiscreteAxisX(getProp(this.getHandle(), 240));
		m_discreteAxisY = new CGSPropDiscreteAxisY(getProp(this.getHandle(), 250));
		m_numericAxisZ = new CGSPropNumericAxisZ(getProp(this.getHandle(), 368));
	}

}

/*
 * Adds an excel-border part, wrapped from getProp on the same handle after the shared widget
 * setup, and a setter that passes detectable areas to native code with that handle.
 */
package com.norbevia.cgs.Properties;

public abstract class CGSPropWidgetChart extends CGSPropWidget
{
	protected CGSPropExcelBorder m_excelBorder;
	
	public CGSPropWidgetChart(int handle, int classid)
	{
		super(handle, classid);

		m_excelBorder = null;
		
		m_excelBorder = new CGSPropExcelBorder(getProp(this.getHandle(), 260));
	}

	public void setDetectableAreas(int detectableAreas)
	{
		setDetectableAreas(getHandle(), detectableAreas);
	}	
	native public static  void setDetectableAreas(int handle, int detectableAreas);

}

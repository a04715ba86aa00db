/*
 * Extends the combination chart wrapper. After super, each constructor looks up one child property
 * with the fixed id 435 through getProp and wraps it as the tolerance bar.
 */
package com.norbevia.cgs.Properties;

public class CGSPropChartHistory extends CGSPropChartCombo {
	// associated properties
	protected CGSPropToleranceBar m_toleranceBar = null;

	public CGSPropChartHistory(int hProp) {
		super(hProp, 110);

		m_toleranceBar = new CGSPropToleranceBar(getProp(getHandle(),
				435));
	}

	public CGSPropChartHistory(int hProp, int propType) {
		super(hProp, propType);

		m_toleranceBar = new CGSPropToleranceBar(getProp(getHandle(),
				435));
	}
}

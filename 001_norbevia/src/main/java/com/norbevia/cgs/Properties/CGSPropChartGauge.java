/*
 * Wraps a native gauge chart property. At construction it looks up three child properties by fixed
 * ids through getProp and keeps a typed wrapper for each. The lookups follow the super call, which
 * Java runs first, so getHandle is read only after the superclass constructor has finished.
 */
package com.norbevia.cgs.Properties;

public class CGSPropChartGauge extends CGSPropChart {
	// associated properties
	protected CGSPropGaugeDial m_gaugeDial = null;
	protected CGSPropPaletteContinuous m_paletteContinuous = null;
	protected CGSPropPaletteDiscrete m_paletteDiscrete = null;

	public CGSPropChartGauge(int hProp) {
		super(hProp, 100);

		m_gaugeDial = new CGSPropGaugeDial(getProp(getHandle(),
				298));
		m_paletteContinuous = new CGSPropPaletteContinuous(getProp(getHandle(),
				372));
		m_paletteDiscrete = new CGSPropPaletteDiscrete(getProp(getHandle(),
				373));
	}

	public CGSPropChartGauge(int hProp, int propType) {
		super(hProp, propType);

		// Makes the same child lookups as the one-argument constructor; only the type code passed
		// up differs.
		m_gaugeDial = new CGSPropGaugeDial(getProp(getHandle(),
				298));
		m_paletteContinuous = new CGSPropPaletteContinuous(getProp(getHandle(),
				372));
		m_paletteDiscrete = new CGSPropPaletteDiscrete(getProp(getHandle(),
				373));
	}
}

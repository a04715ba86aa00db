/*
 * Discrete counterpart of the palette wrapper. Besides the inherited item count and fills, it
 * forwards a percent-data flag and a per-item value to native code, pairing each instance setter
 * with a static overload that takes the handle.
 */
package com.norbevia.cgs.Properties;

public class CGSPropPaletteDiscrete extends CGSPropPalette
{
	/**
	 * Creates a new instance of CGSPropPaletteDiscrete
	 */
	public CGSPropPaletteDiscrete(int handle)
	{
		// logical property id of the discrete palette
		super(handle,373);
	}

    public CGSPropPaletteDiscrete(int handle, int logicalProp)
    {
        super(handle, logicalProp);
    }
	
	
	public void setPercentDataMode(boolean percentDataMode)
	{
		setPercentDataMode(getHandle(), percentDataMode);
	}
	
	public static native void setPercentDataMode(int handle, boolean percentDataMode);
	
	
	public void setPaletteItemValue(int nIndex, double value)
	{
		setPaletteItemValue(getHandle(), nIndex, value);
	}
	
	public static native void setPaletteItemValue(int handle, int nIndex, double value);


}

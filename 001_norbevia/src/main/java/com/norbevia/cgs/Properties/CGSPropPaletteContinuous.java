/*
 * Adds a percent-data switch and a numeric value per palette item to the base palette. Each is
 * passed with the held handle to a static native overload, and the constructor without an id uses
 * the continuous palette's logical id.
 */
package com.norbevia.cgs.Properties;

public class CGSPropPaletteContinuous extends CGSPropPalette
{
	
	/**
	 * Creates a new instance of CGSPropPaletteContinuous
	 */
	public CGSPropPaletteContinuous(int handle)
	{
		// logical property id of the continuous palette
		super(handle,372);
	}

    public CGSPropPaletteContinuous(int handle, int logicalProp)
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

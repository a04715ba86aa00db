package com.norbevia.cgs.Properties;

/**
 * Condition palette. It adds no setters, only the fixed logical id 371.
 */
public class CGSPropPaletteCondition extends CGSPropPalette
{
	
	/**
	 * Creates a new instance of CGSPropPaletteCondition
	 */
	public CGSPropPaletteCondition(int handle)
	{
		// logical property id of the condition palette
		super(handle,371);
	}

    public CGSPropPaletteCondition(int handle, int logicalProp)
    {
        super(handle, logicalProp);
    }
}

package com.norbevia.cgs.Properties;

/**
 * Whisker border line. Line settings come from CGSPropLine under id 443.
 */
public class CGSPropWhiskerBorder extends CGSPropLine
{
	/**
	 * Creates a new instance of CGSPropWhiskerBorder
	 */
	public CGSPropWhiskerBorder(int handle)
	{
		// logical property id of the whisker border
		super(handle,443);
	}

    public CGSPropWhiskerBorder(int handle, int logicalProp)
    {
        super(handle, logicalProp);
    }
}

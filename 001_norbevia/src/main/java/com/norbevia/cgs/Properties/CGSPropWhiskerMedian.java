package com.norbevia.cgs.Properties;

/**
 * Whisker median line. Line settings come from CGSPropLine under id 446.
 */
public class CGSPropWhiskerMedian extends CGSPropLine
{
	/**
	 * Creates a new instance of CGSPropWhiskerMedian
	 */
	public CGSPropWhiskerMedian(int handle)
	{
		// logical property id of the whisker median
		super(handle,446);
	}

    public CGSPropWhiskerMedian(int handle, int logicalProp)
    {
        super(handle, logicalProp);
    }
}

package com.norbevia.cgs.Properties;

/**
 * Whisker mean line. Line settings come from CGSPropLine under id 445.
 */
public class CGSPropWhiskerMean extends CGSPropLine
{
	/**
	 * Creates a new instance of CGSPropWhiskerMean
	 */
	public CGSPropWhiskerMean(int handle)
	{
		// logical property id of the whisker mean
		super(handle,445);
	}

    public CGSPropWhiskerMean(int handle, int logicalProp)
    {
        super(handle, logicalProp);
    }
}

package com.norbevia.cgs.Properties;

/**
 * Whisker line itself. Line settings come from CGSPropLine under id 447.
 */
public class CGSPropWhiskerWhisker extends CGSPropLine
{
	/**
	 * Creates a new instance of CGSPropWhiskerWhisker
	 */
	public CGSPropWhiskerWhisker(int handle)
	{
		// logical property id of the whisker line
		super(handle,447);
	}

    public CGSPropWhiskerWhisker(int handle, int logicalProp)
    {
        super(handle, logicalProp);
    }
}

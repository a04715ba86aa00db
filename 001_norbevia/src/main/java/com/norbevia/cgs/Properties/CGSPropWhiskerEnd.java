package com.norbevia.cgs.Properties;

/**
 * Whisker end line. Line settings come from CGSPropLine under id 444.
 */
public class CGSPropWhiskerEnd extends CGSPropLine
{
	/**
	 * Creates a new instance of CGSPropWhiskerEnd
	 */
	public CGSPropWhiskerEnd(int handle)
	{
		// logical property id of the whisker end
		super(handle,444);
	}

    public CGSPropWhiskerEnd(int handle, int logicalProp)
    {
        super(handle, logicalProp);
    }
}

package com.norbevia.cgs.Properties;

/**
 * Radius numeric axis. It adds nothing to the base axis except the fixed logical id 355.
 */
public class CGSPropNumericAxisRadius extends CGSPropNumericAxis
{
	public CGSPropNumericAxisRadius(int handle)
	{
		// logical property id of the radius numeric axis
		super(handle, 355);
	}

	public CGSPropNumericAxisRadius(int handle, int logicalProp)
	{
		super(handle, logicalProp);
	}
	
}

package com.norbevia.cgs.Properties;

/**
 * Z numeric axis. It adds nothing to the base axis except the fixed logical id 368.
 */
public class CGSPropNumericAxisZ extends CGSPropNumericAxis
{

	public CGSPropNumericAxisZ(int handle)
	{
		// logical property id of the Z numeric axis
		super(handle, 368);
	}

	public CGSPropNumericAxisZ(int handle, int logicalProp)
	{
		super(handle, logicalProp);
	}
	
}

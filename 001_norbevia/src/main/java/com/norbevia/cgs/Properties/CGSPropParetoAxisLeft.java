package com.norbevia.cgs.Properties;

/**
 * The left Pareto axis is a plain numeric axis with logical id 376.
 */
public class CGSPropParetoAxisLeft extends CGSPropNumericAxis
{

	/**
	 * Creates a new instance of CGSPropParetoAxisLeft
	 */
	public CGSPropParetoAxisLeft(int handle)
	{
		// logical property id of the left pareto axis
		super(handle, 376);
	}

    public CGSPropParetoAxisLeft(int handle, int logicalProp)
    {
        super(handle, logicalProp);
    }
}

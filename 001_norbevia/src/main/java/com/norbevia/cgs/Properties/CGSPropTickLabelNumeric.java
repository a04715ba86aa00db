package com.norbevia.cgs.Properties;

/**
 * Numeric tick label. It is also built as child 410 of the right Pareto axis.
 */
public class CGSPropTickLabelNumeric extends CGSPropTickLabel
{

	/**
	 * Creates a new instance of CGSPropTickLabelNumeric
	 */
	public CGSPropTickLabelNumeric(int handle)
	{
		// logical property id of the numeric tick label
		super(handle, 410);
	}

    public CGSPropTickLabelNumeric(int handle, int logicalProp)
    {
        super(handle, logicalProp);
    }
}

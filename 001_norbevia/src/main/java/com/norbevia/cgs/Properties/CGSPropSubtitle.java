package com.norbevia.cgs.Properties;

/**
 * Subtitle reuses all title behaviour, including the font child 280, under id 390.
 */
public class CGSPropSubtitle extends CGSPropTitle
{

	/**
	 * Creates a new instance of CGSPropSubtitle
	 */
	public CGSPropSubtitle(int handle)
	{
		// logical property id of the subtitle
		super(handle, 390);
	}

    public CGSPropSubtitle(int handle, int logicalProp)
    {
        super(handle, logicalProp);
    }
}

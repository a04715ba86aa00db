/*
 * Sets truncation options for matrix tick labels, using the same three native setters as the
 * discrete variant but none of its frequency or layout options. The font wrapper is inherited from
 * the tick-label base.
 */
package com.norbevia.cgs.Properties;

public class CGSPropTickLabelMatrix extends CGSPropTickLabel
{

	/**
	 * Creates a new instance of CGSPropTickLabelMatrix
	 */
	public CGSPropTickLabelMatrix(int handle)
	{
		// logical property id of the matrix tick label
		super(handle, 405);
	}

    public CGSPropTickLabelMatrix(int handle, int logicalProp)
    {
        super(handle, logicalProp);
    }
	
	
	public void setAllowTruncation(boolean allowTruncation)
	{
		setAllowTruncation(getHandle(), allowTruncation);
	}
	
	public static native void setAllowTruncation(int handle, boolean allowTruncation);
	
	
	/**
	 * A null string is passed straight to native code with no check here.
	 */
	public void setTruncationText(String truncationText)
	{
		setTruncationText(getHandle(), truncationText);
	}
	
	public static native void setTruncationText(int handle, String truncationText);
	
	
	public void setMaxCharacters(int maxCharacters)
	{
		setMaxCharacters(getHandle(), maxCharacters);
	}
	
	public static native void setMaxCharacters(int handle, int maxCharacters);

}

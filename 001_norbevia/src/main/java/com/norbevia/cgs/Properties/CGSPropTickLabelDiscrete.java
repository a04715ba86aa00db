/*
 * Configures discrete-axis tick labels: truncation, display frequency, the starting label and
 * which layout fallbacks are permitted. Each value is forwarded with the held handle to a static
 * native overload. Construction chains through the tick-label base, which also wraps the font
 * sub-property.
 */
package com.norbevia.cgs.Properties;

public class CGSPropTickLabelDiscrete extends CGSPropTickLabel
{

	/**
	 * Creates a new instance of CGSPropTickLabelDiscrete
	 */
	public CGSPropTickLabelDiscrete(int handle)
	{
		// logical property id of the discrete tick label
		super(handle, 400);
	}

    public CGSPropTickLabelDiscrete(int handle, int logicalProp)
    {
        super(handle, logicalProp);
    }
    
    /**
     * Truncation on/off, the truncation text and the maximum character count are three separate
     * native calls; this class does not tie them together.
     */
    public void setAllowTruncation(boolean allowTruncation)
	{
		setAllowTruncation(getHandle(), allowTruncation);
	}
	
	public static native void setAllowTruncation(int handle, boolean allowTruncation);
	
	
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
	
	
	/**
	 * Frequency and start label are ints passed as given, with no check here for zero or negative
	 * values.
	 */
	public void setDisplayFrequency(int displayFrequency)
	{
		setDisplayFrequency(getHandle(), displayFrequency);
	}
	
	public static native void setDisplayFrequency(int handle, int displayFrequency);
	
	
	public void setStartLabel(int startLabel)
	{
		setStartLabel(getHandle(), startLabel);
	}
	
	public static native void setStartLabel(int handle, int startLabel);
	
	
	/**
	 * setAllow and the four setAllow methods below each send one boolean; nothing in this class
	 * makes one depend on another.
	 */
	public void setAllow(boolean allow)
	{
		setAllow(getHandle(), allow);
	}
	
	public static native void setAllow(int handle, boolean allow);
	
	
	public void setAllowRotation45(boolean allow)
	{
		setAllowRotation45(getHandle(), allow);
	}
	
	public static native void setAllowRotation45(int handle, boolean allow);
	
	
	public void setAllowRotation90(boolean allow)
	{
		setAllowRotation90(getHandle(), allow);
	}
	
	public static native void setAllowRotation90(int handle, boolean allow);
	
	
	public void setAllowStagger(boolean allow)
	{
		setAllowStagger(getHandle(), allow);
	}
	
	public static native void setAllowStagger(int handle, boolean allow);
	
	
	public void setAllowSkip(boolean allow)
	{
		setAllowSkip(getHandle(), allow);
	}
	
	public static native void setAllowSkip(int handle, boolean allow);

}

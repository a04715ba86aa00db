package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;

/**
 * Font settings. The constants below are grouped by the setter that takes them: style, effect and
 * horizontal alignment.
 */
public class CGSPropFont extends CGSProp
{

	// Font Style
	public static final int eStyleNormal = 0;
	public static final int eStyleBold = 1;
	public static final int eStyleItalic = 2;
	/**
	 * The combined value is the bitwise OR of the two before it: 1 | 2 = 3.
	 */
	public static final int eStyleBoldItalic = 3;

	// Font Effect
	public static final int eEffectNone = 0;
	public static final int eEffectUnderline = 1;
	public static final int eEffectStrikeThrough = 2;
	/**
	 * Likewise 1 | 2 = 3 for underline together with strike-through.
	 */
	public static final int eEffectUnderlineStrikeThrough = 3;

	//Horizontal Alignment
	public static final int eHorAlignLeft = 0;  
	public static final int eHorAlignCenter = 1;  
	public static final int eHorAlignRight = 2 ;
	/**
	 * Alignment runs 0 to 3 and is not a bit set. Here 3 means justify, not left plus right.
	 */
	public static final int eHorAlignJustify = 3;

	public CGSPropFont(int lHandle)
	{
		super(lHandle , 280);
	}

	public CGSPropFont(int lHandle, int lsubtype)
	{
		super(lHandle, lsubtype);
	}

    /*
	Face Name:  This is the custom or OS name for the font face chosen.  If the font is
		installed, it is used, otherwise one defaulted from the OS is used.
	*/
	public void setFaceName(String FaceName)
	{
		setFaceName( getHandle(), FaceName);
	}
	
	public static native void setFaceName(int handle, String FaceName);

	/*
	Style: Defines the artistic option for font.  Choices are "Normal, Bold, Italic, Bold-Italic"
	*/
	public void setStyle(int fontstyle)
	{
		// Pass one of the style constants above. The int reaches the native unchanged.
		setStyle( getHandle(), fontstyle);
	}
	
	public static native void setStyle(int handle, int style);

	/*
	Size: This gives the size in point-size.
	*/
	public void setSize(double size)
	{
		setSize( getHandle(), size);
	}
	
	public static native void setSize(int handle, double size);

	/*
	Color: A customized color, outside of the defined palette color.
	*/
	public void setColor(java.awt.Color color)
	{
		setColor( getHandle(), color.getRed(), color.getGreen(), color.getBlue());
	}
	
	public static native void setColor(int handle, int colorR, int colorG, int colorB);


	/*
	Effect: Dropdown for complex structure of Underline, StrikeThrough, UnderlineStrikethrough
	*/
	public void setEffect(int effectStyle)
	{
		setEffect( getHandle(), effectStyle);
	}
	
	public static native void setEffect(int handle, int style);

    
	/*
	Horizontal Alignment:  Determines the alignment of the text field or title.
	*/
	public void setHorAlignment(int alignment)
	{
		setHorAlignment( getHandle(), alignment);
	}
	
	public static native void setHorAlignment(int handle, int alignment);

	/*
	Shadow: Allows the user to give a shadow to the font (Boolean).
	*/
	public void setShadow(boolean shadow)
	{
		setShadow( getHandle(), shadow);
	}
	
	public static native void setShadow(int handle, boolean shadow);

	/*
	ShadowColor: A customized shadow color, outside of the defined palette color.
	*/
	public void setShadowColor(java.awt.Color shadowcolor)
	{
		// shadowcolor must be non-null, and its alpha is not sent.
		setShadowColor( getHandle(), shadowcolor.getRed(), shadowcolor.getGreen(), shadowcolor.getBlue());
	}
	
	public static native void setShadowColor(int handle, int colorR, int colorG, int colorB);

	/*
	Number of Items:  Number of Alternate Face Names to be tracked by the system.
	Changing this value will re-size the array and update the UI
	*/
	public void setAlternateFaceNameCount(int count)
	{
		// No Java-side list follows this count. setAlternateFaceName sends its index unchecked.
		setAlternateFaceNameCount( getHandle(), count);
	}
	
	public static native void setAlternateFaceNameCount(int handle,int count);

	/*
	Alternate Font Face Sequence:	This is a weighted list of font face names used, array is Control Dependent
	ItemCount setting is where the list size is controlled
		String 1
		String 2
		String ...
		String N
	*/
	public void setAlternateFaceName(int index, String faceNameIndex)
	{
		setAlternateFaceName( getHandle(), index, faceNameIndex);
	}
	
	public static native void setAlternateFaceName(int handle, int index, String faceNameIndex);

}

package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;
import com.norbevia.cgs.FrameWork.CGSTypeFillEffect;

/**
 * Dial face of a gauge, with fill effect and border settings and subtype code 298.
 */
public class CGSPropGaugeDial extends CGSProp
{
	/**
	 * Values for setBorderStyle, running 0 to 4.
	 */
	static public final int eBorderLine = 0;
	static public final int eBorder3D = 1;
	static public final int eBorder3DDeep = 2;
	static public final int eBorderEmboss = 3;
	static public final int eBorderEmbossDeep = 4;

	public CGSPropGaugeDial(int lHandle)
	{
		super(lHandle , 298);
	}

	public CGSPropGaugeDial(int lHandle, int lsubtype)
	{
		super(lHandle, lsubtype);
	}

	/*
	Fill Effect: A wrapper structure that contains the set value and different options
		for each possible fill type consisting of "No Fill", "Pattern", "Image", "Gradient",
	"Solid Color".
	*/
	public void setFillEffect(CGSTypeFillEffect fillEffect)
	{
		// Only fillType 1 to 4 send a fill. Each case reads just its own fields, and any colour it
		// reads must be non-null.
		switch(fillEffect.fillType)
		{
			case 1: // solid color
				setFillEffectSolid(getHandle(), fillEffect.solidColor.getRed(), fillEffect.solidColor.getGreen(), fillEffect.solidColor.getBlue());
				break;

			case 2: // gradient
				setFillEffectGradient(getHandle(), fillEffect.gradientDirection, fillEffect.gradientFromColor.getRed(), fillEffect.gradientFromColor.getGreen(), fillEffect.gradientFromColor.getBlue(), fillEffect.gradientToColor.getRed(), fillEffect.gradientToColor.getGreen(), fillEffect.gradientToColor.getBlue());
				break;

			case 3: // pattern
				setFillEffectPattern( getHandle(),  fillEffect.patternType,  fillEffect.patternTransparent,  fillEffect.patternBackColor.getRed(), fillEffect.patternBackColor.getGreen(), fillEffect.patternBackColor.getBlue(),  fillEffect.patternForeColor.getRed(),  fillEffect.patternForeColor.getGreen(),  fillEffect.patternForeColor.getBlue());
				break;

			case 4: // image
				setFillEffectImage( getHandle(), fillEffect.pImageFilename);
				break;
			
			// Other values, including 0, skip the native call entirely.
			default:
				break;
		}
	}

	public static native void setFillEffectSolid(int handle, int solidColorR, int solidColorG, int solidColorB);
	public static native void setFillEffectGradient(int handle, int  gradientDirection, int  gradientFromColorR, int  gradientFromColorG , int  gradientFromColorB, int  gradientToColorR, int  gradientToColorG, int  gradientToColorB);

	public static native void setFillEffectPattern(int handle, int  patternType , boolean patternTransparent, int  patternBackColorR, int  patternBackColorG, int  patternBackColorB, int  patternForeColorR, int  patternForeColorG, int  patternForeColorB);
	public static native void setFillEffectImage(int handle, String filename);

	/*
	Show Border:  Boolean condition defining whether or not a border is shown around the
	dial.
	*/
	public void setShowBorder(boolean showBorder)
	{
		// Border colour and style are sent by their own calls, whatever this flag holds.
		setShowBorder( getHandle(), showBorder);
	}

	public static native void setShowBorder(int handle, boolean showBorder);
	

	/*
	Border Color: Customized border color, outside of the normal predefined palette.
	*/
	public void setBorderColor(java.awt.Color borderColor)
	{
		// borderColor must be non-null. Red, green and blue go as 0 to 255, and alpha is dropped.
		setBorderColor( getHandle(), borderColor.getRed(), borderColor.getGreen(), borderColor.getBlue());
	}

	public static native void setBorderColor(int handle, int red, int green, int blue);

	/*
	Border Style: Lots of different options relating to dimension and raising.
	*/
	public void setBorderStyle(int borderstyle)
	{
		// Pass one of the border constants. The value is not checked here.
		setBorderStyle( getHandle(), borderstyle);
	}

	public static native void setBorderStyle(int handle, int style);

}

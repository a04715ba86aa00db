package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;
import com.norbevia.cgs.FrameWork.CGSTypeFillEffect;

/**
 * A drawn ellipse. It extends CGSProp directly, so it carries only the fill and outline setters
 * below.
 */
public class CGSPropDiagramEllipse extends CGSProp
{
	public CGSPropDiagramEllipse(int lHandle)
	{
		super(lHandle , 226);
	}

	public CGSPropDiagramEllipse(int lHandle, int lsubtype)
	{
		super(lHandle, lsubtype);
	}

	/*
	Fill Effect: A wrapper structure that contains the set value and different options
		for each possible fill type consisting of "No Fill", "Pattern", "Image", "Gradient",
	"Solid Color".
	*/
	public void setFillEffect(CGSTypeFillEffect FillEffect)
	{
		// Only fillType 1 to 4 reach a native call. Each case reads only the fields of its own
		// fill kind. The colour fields it reads must be non-null, because their components are
		// taken here.
		switch(FillEffect.fillType)
		{
			case 1: // solid color
				// Colours are split into red, green and blue ints of 0 to 255, and alpha is
				// dropped.
				setFillEffectSolid(getHandle(), FillEffect.solidColor.getRed(), FillEffect.solidColor.getGreen(), FillEffect.solidColor.getBlue());
				break;

			case 2: // gradient
				setFillEffectGradient(getHandle(), FillEffect.gradientDirection, FillEffect.gradientFromColor.getRed(), FillEffect.gradientFromColor.getGreen(), FillEffect.gradientFromColor.getBlue(), FillEffect.gradientToColor.getRed(), FillEffect.gradientToColor.getGreen(), FillEffect.gradientToColor.getBlue());
				break;

			case 3: // pattern
				setFillEffectPattern( getHandle(),  FillEffect.patternType,  FillEffect.patternTransparent,  FillEffect.patternBackColor.getRed(), FillEffect.patternBackColor.getGreen(), FillEffect.patternBackColor.getBlue(),  FillEffect.patternForeColor.getRed(),  FillEffect.patternForeColor.getGreen(),  FillEffect.patternForeColor.getBlue());
				break;

			case 4: // image
				setFillEffectImage( getHandle(), FillEffect.pImageFilename);
				break;

			// Any other fillType, including 0, makes no native call at all.
			default:
				break;
		}
	}
	public static native void setFillEffectSolid(int handle, int solidColorR, int solidColorG, int solidColorB);
	public static native void setFillEffectGradient(int handle, int  gradientDirection, int  gradientFromColorR, int  gradientFromColorG ,int  gradientFromColorB, int  gradientToColorR, int  gradientToColorG, int  gradientToColorB);

	public static native void setFillEffectPattern(int handle, int  patternType , boolean patternTransparent, int  patternBackColorR, int  patternBackColorG, int  patternBackColorB, int  patternForeColorR, int  patternForeColorG, int  patternForeColorB);
	public static native void setFillEffectImage(int handle,String filename);

	/*
	Show Outline: Boolean condition defining whether or not an outline is shown around the fill.
	*/
	public void setShowOutline(boolean showOutline)
	{
		setShowOutline( getHandle(), showOutline);
	}
	public static native void setShowOutline(int handle, boolean showOutline);

	/*
	Outline Color: A customized color, outside of the defined palette color.
	*/
	public void setOutlineColor(java.awt.Color outlineColor)
	{
		// outlineColor must be non-null. As with the fill, its alpha is not sent.
		setOutlineColor( getHandle(), outlineColor.getRed(), outlineColor.getGreen(), outlineColor.getBlue());
	}
	public static native void setOutlineColor(int handle, int outlineColorR, int outlineColorG, int outlineColorB);

	/*
	Outline Weight: The width of the line used to denote different fields or segments of the
	chart.
	*/
	public void setOutlineWeight(double outlineWeight)
	{
		setOutlineWeight( getHandle(), outlineWeight);
	}
	public static native void setOutlineWeight(int handle, double outlineWeight);

}

package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;
import com.norbevia.cgs.FrameWork.CGSTypeFillEffect;

/**
 * A drawn rectangle with subtype code 228, carrying the same fill and outline setters as the
 * diagram ellipse.
 */
public class CGSPropDiagramRectangle extends CGSProp
{
	public CGSPropDiagramRectangle(int lHandle)
	{
		super(lHandle , 228);
	}

	public CGSPropDiagramRectangle(int lHandle, int lsubtype)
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
		// Only the fields for the chosen fill kind are read, so the others may be left unset.
		// Colour fields that are read must be non-null.
		switch(fillEffect.fillType)
		{
			case 1: // solid color
				setFillEffectSolid(getHandle(), fillEffect.solidColor.getRed(), fillEffect.solidColor.getGreen(), fillEffect.solidColor.getBlue());
				break;

			case 2: // gradient
				setFillEffectGradient(getHandle(), fillEffect.gradientDirection, fillEffect.gradientFromColor.getRed(), fillEffect.gradientFromColor.getGreen(), fillEffect.gradientFromColor.getBlue(), fillEffect.gradientToColor.getRed(), fillEffect.gradientToColor.getGreen(), fillEffect.gradientToColor.getBlue());
				break;

			case 3: // pattern
				// Both pattern colours are always read and sent, even when patternTransparent is
				// true.
				setFillEffectPattern( getHandle(),  fillEffect.patternType,  fillEffect.patternTransparent,  fillEffect.patternBackColor.getRed(), fillEffect.patternBackColor.getGreen(), fillEffect.patternBackColor.getBlue(),  fillEffect.patternForeColor.getRed(),  fillEffect.patternForeColor.getGreen(),  fillEffect.patternForeColor.getBlue());
				break;

			case 4: // image
				setFillEffectImage( getHandle(), fillEffect.pImageFilename);
				break;
			
			// Values outside 1 to 4 send nothing to the native side.
			default:
				break;
		}
	}
	public static native void setFillEffectSolid(int handle, int solidColorR, int solidColorG, int solidColorB);
	public static native void setFillEffectGradient(int handle, int  gradientDirection, int  gradientFromColorR, int  gradientFromColorG , int  gradientFromColorB, int  gradientToColorR, int  gradientToColorG, int  gradientToColorB);
	public static native void setFillEffectPattern(int handle, int  patternType , boolean patternTransparent, int  patternBackColorR, int  patternBackColorG, int  patternBackColorB, int  patternForeColorR, int  patternForeColorG, int  patternForeColorB);
	public static native void setFillEffectImage(int handle, String filename);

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
	public void setOutlineColor(java.awt.Color OutlineColor)
	{
		// OutlineColor must be non-null, and its alpha is not sent.
		setOutlineColor( getHandle(),  OutlineColor.getRed(),  OutlineColor.getGreen(),  OutlineColor.getBlue());
	}
	public static native void setOutlineColor(int handle, int OutlineColorR, int OutlineColorG, int OutlineColorB);

	/*
	Outline Weight: The width of the line used to denote different fields or segments of the
	chart.
	*/
	public void setOutlineWeight(double OutlineWidth)
	{
		setOutlineWeight( getHandle(), OutlineWidth);
	}
	public static native void setOutlineWeight(int handle, double OutlineWidth);

}

/*
 * Abstract base for legend property wrappers: each public setter reads this object's handle with
 * getHandle() and forwards it, with its arguments, to a static native method of the same name.
 * Compound Java values are flattened before the call: a CGSTypeBox becomes four ints, and each
 * java.awt.Color becomes red, green and blue ints, so alpha is never passed. setFillEffect chooses
 * one of four native fill calls from the effect's fillType. The class keeps no Java-side state, so
 * its setters may be called in any order.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;
import com.norbevia.cgs.FrameWork.CGSTypeBox;
import com.norbevia.cgs.FrameWork.CGSTypeFillEffect;

import java.awt.Color;

public abstract class CGSPropLegendBase extends CGSProp
{
	public CGSPropLegendBase(int nHandle, int nPropId)
	{
		super(nHandle, nPropId);
	}
	
	/**
	 * Public named ints 0 to 4; no method in this class reads them itself.
	 */
	public final static int eRight = 0;
	public final static int eLeft = 1;
	public final static int eBottom = 2;
	public final static int eAuto = 3;
	public final static int eCustom = 4;
	
	public void setVisible(boolean bVisible)
	{
		setVisible(getHandle(), bVisible);
	}
	public static native void setVisible(int nHandle, boolean bVisible);

	public void setPosition(int nPosition)
	{
		setPosition(getHandle(), nPosition);
	}
	public static native void setPosition(int nHandle, int nPosition);
	
	/**
	 * The box's public fields are read directly, so boxPosition must not be null, and the edges go
	 * to native code in left, top, right, bottom order to match the native parameter list.
	 */
	public void setCustomPosition(CGSTypeBox boxPosition)
	{
		setCustomPosition(getHandle(), boxPosition.left, boxPosition.top, boxPosition.right, boxPosition.bottom);
	}
	public static native void setCustomPosition(int nHandle, int nLeft, int nTop, int nRight, int nBottom);
	
	public void setAllowTruncation(boolean bAllow)
	{
		setAllowTruncation(getHandle(), bAllow);
	}
	public static native void setAllowTruncation(int nHandle, boolean bAllow);
	
	public void setTruncationText(String szText)
	{
		setTruncationText(getHandle(), szText);
	}
	public static native void setTruncationText(int nHandle, String szText);
	
	public void setMaxCharacters(int nMaxCharacters)
	{
		setMaxCharacters(getHandle(), nMaxCharacters);
	}
	public static native void setMaxCharacters(int nHandle, int nMaxCharacters);
	
	/**
	 * Only the fields for the chosen fillType are read, so the others may be left unset; for
	 * example, fillType 2 reads gradientDirection and both gradient colours but never solidColor.
	 * A fillType other than 1 to 4 matches no case and sends nothing to native code.
	 */
	public void setFillEffect(CGSTypeFillEffect pFillEffect)
	{
		// fill types: 1 solid, 2 gradient, 3 pattern, 4 image
		switch(pFillEffect.fillType)
		{
			case 1:
				setFillEffectSolid(getHandle(), pFillEffect.solidColor.getRed(), pFillEffect.solidColor.getGreen(), pFillEffect.solidColor.getBlue());
				break;
			case 2:
				setFillEffectGradient(getHandle(), pFillEffect.gradientDirection, pFillEffect.gradientFromColor.getRed(), pFillEffect.gradientFromColor.getGreen(), pFillEffect.gradientFromColor.getBlue(), pFillEffect.gradientToColor.getRed(), pFillEffect.gradientToColor.getGreen(), pFillEffect.gradientToColor.getBlue());
				break;
			case 3:
				setFillEffectPattern(getHandle(), pFillEffect.patternType, pFillEffect.patternTransparent, pFillEffect.patternBackColor.getRed(), pFillEffect.patternBackColor.getGreen(), pFillEffect.patternBackColor.getBlue(), pFillEffect.patternForeColor.getRed(), pFillEffect.patternForeColor.getGreen(), pFillEffect.patternForeColor.getBlue());
				break;
			case 4:
				setFillEffectImage(getHandle(), pFillEffect.pImageFilename);
				break;
		}
	}
	public static native void setFillEffectSolid(int nHandle, int nRed, int nGreen, int nBlue);
	public static native void setFillEffectGradient(int nHandle, int nGradientDirection, int nFromRed, int nFromGreen, int nFromBlue, int nToRed, int nToGreen, int nToBlue);
	public static native void setFillEffectPattern(int nHandle, int nPatternType, boolean bTransparent, int nBackRed, int nBackGreen, int nBackBlue, int nForeRed, int nForeGreen, int nForeBlue);
	public static native void setFillEffectImage(int nHandle, String szFilename);

	public void setShowBorder(boolean bShowBorder)
	{
		setShowBorder(getHandle(), bShowBorder);
	}
	public static native void setShowBorder(int nHandle, boolean bShowBorder);
	
	public void setBorderColor(Color borderColor)
	{
		setBorderColor(getHandle(), borderColor.getRed(), borderColor.getGreen(), borderColor.getBlue());
	}
	public static native void setBorderColor(int nHandle, int nRed, int nGreen, int nBlue);
	
	public void setBorderStyle(int nStyle)
	{
		setBorderStyle(getHandle(), nStyle);
	}
	public static native void setBorderStyle(int nHandle, int nStyle);
}

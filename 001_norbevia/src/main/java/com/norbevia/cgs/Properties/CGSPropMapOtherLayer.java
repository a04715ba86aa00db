/*
 * Map layer property with fixed id 316 in its one-argument constructor; beyond the inherited
 * CGSPropMapLayer setters and font, it adds a fill setter. setFillEffect chooses one of four
 * static native fill calls by the effect's fillType and unpacks the matching colours into red,
 * green and blue ints.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSTypeFillEffect;

public class CGSPropMapOtherLayer extends CGSPropMapLayer
{
	public CGSPropMapOtherLayer(int nHandle)
	{
		super(nHandle, 316);
	}
	
	public CGSPropMapOtherLayer(int nHandle, int nPropId)
	{
		super(nHandle, nPropId);
	}
	
	/**
	 * Only the fields of the chosen case are read: for fillType 3 these are patternType,
	 * patternTransparent, patternBackColor and patternForeColor, and a null colour among them
	 * would throw NullPointerException. A fillType outside 1 to 4 falls through the switch with no
	 * native call.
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
}

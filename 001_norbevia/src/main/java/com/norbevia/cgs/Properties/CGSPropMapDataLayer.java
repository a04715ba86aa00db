/*
 * Abstract base for map layers that carry data; the CGSPropMapLayer constructor has already built
 * the font wrapper before this one runs. This constructor then fetches three child handles with
 * getProp and wraps them as condition, continuous and discrete palettes. The setters forward the
 * handle to static natives, and setNoDataFillEffect chooses one of four native fill calls from the
 * effect's fillType.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSTypeFillEffect;

public abstract class CGSPropMapDataLayer extends CGSPropMapLayer
{
	public CGSPropMapDataLayer(int nHandle, int nPropId)
	{
		super(nHandle, nPropId);
		
		// Field initializers of this class run after super() returns and before these lines, so
		// the null defaults are replaced here and do not overwrite the new palettes.
		m_paletteCondition = new CGSPropPaletteCondition(getProp(getHandle(), 371));
		m_paletteContinuous = new CGSPropPaletteContinuous(getProp(getHandle(), 372));
		m_paletteDiscrete = new CGSPropPaletteDiscrete(getProp(getHandle(), 373));
	}

	public void setShowDataValues(int nDisplay)
	{
		setShowDataValues(getHandle(), nDisplay);
	}
	public static native void setShowDataValues(int nHandle, int nDisplay);
	
	public void setShowNoData(boolean bShowNoData)
	{
		setShowNoData(getHandle(), bShowNoData);
	}
	public static native void setShowNoData(int nHandle, boolean bShowNoData);
	
	/**
	 * Targets the no-data fill with the same dispatch as the legend fill: fillType 1 sends
	 * solidColor; 2 sends the direction and two gradient colours; 3 sends the pattern type, the
	 * transparency flag and two colours; 4 sends the image filename. Any other value sends
	 * nothing, and a null colour used by the chosen case throws NullPointerException.
	 */
	public void setNoDataFillEffect(CGSTypeFillEffect pFillEffect)
	{
		// fill types: 1 solid, 2 gradient, 3 pattern, 4 image
		switch(pFillEffect.fillType)
		{
			case 1:
				setNoDataFillEffectSolid(getHandle(), pFillEffect.solidColor.getRed(), pFillEffect.solidColor.getGreen(), pFillEffect.solidColor.getBlue());
				break;
			case 2:
				setNoDataFillEffectGradient(getHandle(), pFillEffect.gradientDirection, pFillEffect.gradientFromColor.getRed(), pFillEffect.gradientFromColor.getGreen(), pFillEffect.gradientFromColor.getBlue(), pFillEffect.gradientToColor.getRed(), pFillEffect.gradientToColor.getGreen(), pFillEffect.gradientToColor.getBlue());
				break;
			case 3:
				setNoDataFillEffectPattern(getHandle(), pFillEffect.patternType, pFillEffect.patternTransparent, pFillEffect.patternBackColor.getRed(), pFillEffect.patternBackColor.getGreen(), pFillEffect.patternBackColor.getBlue(), pFillEffect.patternForeColor.getRed(), pFillEffect.patternForeColor.getGreen(), pFillEffect.patternForeColor.getBlue());
				break;
			case 4:
				setNoDataFillEffectImage(getHandle(), pFillEffect.pImageFilename);
				break;
		}
	}
	public static native void setNoDataFillEffectSolid(int nHandle, int nRed, int nGreen, int nBlue);
	public static native void setNoDataFillEffectGradient(int nHandle, int nGradientDirection, int nFromRed, int nFromGreen, int nFromBlue, int nToRed, int nToGreen, int nToBlue);
	public static native void setNoDataFillEffectPattern(int nHandle, int nPatternType, boolean bTransparent, int nBackRed, int nBackGreen, int nBackBlue, int nForeRed, int nForeGreen, int nForeBlue);
	public static native void setNoDataFillEffectImage(int nHandle, String szFilename);
	
	/**
	 * The condition palette for this data layer.
	 */
	protected CGSPropPaletteCondition m_paletteCondition = null;
	
	/**
	 * The continuous palette for this data layer.
	 */
	protected CGSPropPaletteContinuous m_paletteContinuous = null;
	
	/**
	 * The discrete palette for this data layer.
	 */
	protected CGSPropPaletteDiscrete m_paletteDiscrete = null;
}

/*
 * Abstract base for chart-type properties. The constructor wraps three child properties (palette,
 * palette condition and font), fetched through getProp with fixed codes, in protected fields for
 * subclasses. The setters for fill effect and outline take this object's handle and forward plain
 * values to static native methods.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;
import com.norbevia.cgs.FrameWork.CGSTypeFillEffect;

import java.awt.Color;

//##########################################################################
public abstract class CGSPropChart extends CGSProp {
	protected CGSPropPalette        m_palette     = null;
	protected CGSPropPaletteCondition m_paletteCond = null;
	protected CGSPropFont           m_font        = null;
	//----------------------------------------------------------------------
	public CGSPropChart(int nHandle, int nType) {
		super(nHandle, nType);
		// The children are fetched after super() because getHandle() must already hold this
		// chart's handle; each wrapper keeps the child handle that getProp returned.
		m_palette = new CGSPropPalette(getProp(getHandle(), 370));
		m_paletteCond = new CGSPropPaletteCondition(getProp(getHandle(), 371));
		m_font = new CGSPropFont(getProp(getHandle(), 280));
	}
	//----------------------------------------------------------------------
	// CGSFillEffect * pFillEffect
	public void setFillEffect(CGSTypeFillEffect fillEffect) {
		// Same dispatch as the canvas fill effect: 1 solid, 2 gradient, 3 pattern and 4 image
		// file. Any other fillType makes no native call. Fields of the kinds not chosen are never
		// read, so they may be null.
		switch ( fillEffect.fillType ) {
		case 1:
			setFillEffectSolid(getHandle(), fillEffect.solidColor.getRed(), fillEffect.solidColor.getGreen(), fillEffect.solidColor.getBlue());
			break;
		case 2:
			setFillEffectGradient(getHandle(), fillEffect.gradientDirection, fillEffect.gradientFromColor.getRed(), fillEffect.gradientFromColor.getGreen(), fillEffect.gradientFromColor.getBlue(), fillEffect.gradientToColor.getRed(), fillEffect.gradientToColor.getGreen(), fillEffect.gradientToColor.getBlue());
			break;
		case 3:
			setFillEffectPattern(getHandle(), fillEffect.patternType, fillEffect.patternTransparent, fillEffect.patternBackColor.getRed(), fillEffect.patternBackColor.getGreen(), fillEffect.patternBackColor.getBlue(), fillEffect.patternForeColor.getRed(), fillEffect.patternForeColor.getGreen(), fillEffect.patternForeColor.getBlue());
			break;
		case 4:
			// The empty default follows, so control leaves the switch without a break.
			setFillEffectImage(getHandle(), fillEffect.pImageFilename);
		default:
		}
	}
	public static native void setFillEffectSolid(int handle, int red, int green, int blue);
	public static native void setFillEffectGradient(int handle, int direction, int fromRed, int fromGreen, int fromBlue, int toRed, int toGreen, int toBlue);
	public static native void setFillEffectPattern(int handle, int type, boolean transparent, int backRed, int backGreen, int backBlue, int foreRed, int foreGreen, int foreBlue);
	public static native void setFillEffectImage(int handle, String filename);
	//----------------------------------------------------------------------
	// bool showOutline
	public void setShowOutline(boolean showOutline) {
		setShowOutline(getHandle(), showOutline);
	}
	public static native void setShowOutline(int handle, boolean showOutline);
	//----------------------------------------------------------------------
	// Color outLineColor
	public void setOutlineColor(Color color) {
		// Only red, green and blue are passed; the alpha of the Color is dropped, so a
		// half-transparent color gives the same outline as an opaque one.
		setOutlineColor(getHandle(), color.getRed(), color.getGreen(),color.getBlue());
	}
	public static native void setOutlineColor(int handle, int red, int green, int blue);
	//======================================================================
}
//##########################################################################

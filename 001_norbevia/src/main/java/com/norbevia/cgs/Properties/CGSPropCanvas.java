/*
 * Canvas-level settings passed on to native code. Each public setter takes this object's handle
 * and forwards plain values to the static native method of the same name. setFillEffect splits a
 * CGSTypeFillEffect into ints, a boolean or a file name, one native call per fill kind, because
 * the native methods take only primitives and strings.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;
import com.norbevia.cgs.FrameWork.CGSTypeFillEffect;
import com.norbevia.cgs.FrameWork.CGSTypeSize;

//##########################################################################
public class CGSPropCanvas extends CGSProp {
	//----------------------------------------------------------------------
	public CGSPropCanvas(int nHandle) {
		// Default type code for a canvas; the two-argument constructor lets a caller pass another.
		super(nHandle, 20);
	}
	//----------------------------------------------------------------------
	public CGSPropCanvas(int nHandle, int nType) {
		super(nHandle, nType);
	}
	//----------------------------------------------------------------------
	//  CGSSize size
	public void setSize(CGSTypeSize size) {
		// Splits the size into width and height so that the native call receives only ints; a null
		// size throws NullPointerException before any native call is made.
		setSize(getHandle(), size.width, size.height);
	}
	public static native void setSize(int handle, int width, int height);
	//----------------------------------------------------------------------
	// int dpi
	public void setDPI(int dpi) {setDPI(getHandle(), dpi);}
	public static native void setDPI(int handle, int dpi);
	//----------------------------------------------------------------------
	// char * seperator
	public void setSeparator(String separator) {
		setSeparator(getHandle(), separator);
	}
	public static native void setSeparator(int handle, String separator);
	//----------------------------------------------------------------------
	// bool antiAliasing
	public void setAntiAliasing(boolean antiAliasing) {
		setAntiAliasing(getHandle(), antiAliasing);
	}
	public static native void setAntiAliasing(int handle, boolean antiAliasing);
	//----------------------------------------------------------------------
	// CGSFillEffect effct
	public void setFillEffect(CGSTypeFillEffect effect) {
		// fillType chooses which fields are read. 1 reads the solid color, 2 the gradient
		// direction and both colors, 3 the pattern type, transparency and back and fore colors,
		// and 4 the image file name. Any other value sets nothing. Only the chosen kind's fields
		// are dereferenced, so the others may be null.
		switch ( effect.fillType ) {
		case 1:
			// Each java.awt.Color is passed as red, green and blue components in 0..255; for
			// example, new Color(255, 128, 0) arrives as 255, 128, 0.
			setFillEffectSolid(getHandle(), effect.solidColor.getRed(),
							   effect.solidColor.getGreen(), effect.solidColor.getBlue());
			break;
		case 2:
			setFillEffectGradient(getHandle(), effect.gradientDirection,
								  effect.gradientFromColor.getRed(),
								  effect.gradientFromColor.getGreen(),
								  effect.gradientFromColor.getBlue(),
								  effect.gradientToColor.getRed(),
								  effect.gradientToColor.getGreen(),
								  effect.gradientToColor.getBlue());
			break;
		case 3:
			setFillEffectPattern(getHandle(), effect.patternType,
								 effect.patternTransparent,
								 effect.patternBackColor.getRed(),
								 effect.patternBackColor.getGreen(),
								 effect.patternBackColor.getBlue(),
								 effect.patternForeColor.getRed(),
								 effect.patternForeColor.getGreen(),
								 effect.patternForeColor.getBlue());
			break;
		case 4:
			// The empty default follows at once, so going on without a break simply leaves the
			// switch.
			setFillEffectImage(getHandle(), effect.pImageFilename);
		default:
		}
	}
	public static native void setFillEffectSolid(int handle, int red, int green, int blue);
	public static native void setFillEffectGradient(int handle, int direction, int fromRed, int fromGreen, int fromBlue, int toRed, int toGreen, int toBlue);
	public static native void setFillEffectPattern(int handle, int type, boolean transparent, int backRed, int backGreen, int backBlue, int foreRed, int foreGreen, int foreBlue);
	public static native void setFillEffectImage(int handle, String filename);
	//======================================================================
}
//##########################################################################

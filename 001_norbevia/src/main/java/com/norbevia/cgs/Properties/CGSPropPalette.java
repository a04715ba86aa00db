/*
 * Pushes palette settings for a chart property to native code: an item count, then one fill per
 * index. setPaletteItem picks one of three native setters by the fill effect's type. It flattens
 * each java.awt.Color into separate red, green and blue ints, so the native side gets only
 * primitives plus the handle held by this wrapper.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;
import com.norbevia.cgs.FrameWork.CGSTypeFillEffect;

public class CGSPropPalette extends CGSProp
{
	

	public CGSPropPalette(int handle)
	{
		// logical property id of the palette
		super(handle, 370);
	}

	public CGSPropPalette(int handle, int logicalProp)
	{
		super(handle, logicalProp);
	}
	
	
	public void setPaletteItemCount(int nCount)
	{
		setPaletteItemCount(getHandle(), nCount);
	}
	
	public static native void setPaletteItemCount(int handle, int nCount);
	
	
	/**
	 * A fillType other than 1, 2 or 3 falls through the switch and changes nothing. The colours
	 * read by the chosen branch must be non-null, or a NullPointerException is thrown before any
	 * native call.
	 */
	public void setPaletteItem(int nIndex, CGSTypeFillEffect fillEffect)
	{
		// fill types: 1 solid, 2 gradient, 3 pattern
		switch(fillEffect.fillType)
		{
			case 1:
				// For example, a solid Color(255, 0, 0) at index 2 becomes
				// setPaletteItemSolid(handle, 2, 255, 0, 0).
				setPaletteItemSolid(getHandle(),
					nIndex,
					fillEffect.solidColor.getRed(),
					fillEffect.solidColor.getGreen(),
					fillEffect.solidColor.getBlue());
				break;
				
			case 2:
				setPaletteItemGradient(getHandle(),
						nIndex,
						fillEffect.gradientDirection,
						fillEffect.gradientFromColor.getRed(),
						fillEffect.gradientFromColor.getGreen(),
						fillEffect.gradientFromColor.getBlue(),
						fillEffect.gradientToColor.getRed(),
						fillEffect.gradientToColor.getGreen(),
						fillEffect.gradientToColor.getBlue());
				break;
				
			case 3:
				setPaletteItemPattern(getHandle(),
					nIndex,
					fillEffect.patternType,
					fillEffect.patternTransparent,
					fillEffect.patternBackColor.getRed(),
					fillEffect.patternBackColor.getGreen(),
					fillEffect.patternBackColor.getBlue(),
					fillEffect.patternForeColor.getRed(),
					fillEffect.patternForeColor.getGreen(),
					fillEffect.patternForeColor.getBlue());
				break;
		}
	}
	
	public static native void setPaletteItemSolid(int	handle,
					int nItemIndex,
					int solidR,
					int solidG,
					int solidB);
					
	public static native void setPaletteItemGradient(int handle,
		int nItemIndex,
		int gradientDir,
		int gradientFromR,
		int gradientFromG,
		int gradientFromB,
		int gradientToR,
		int gradientToG,
		int gradientToB);
		
	public static native void setPaletteItemPattern(int handle,
		int nItemIndex,
		int patternType,
		boolean patternTransparency,
		int patternBackR,
		int patternBackG,
		int patternBackB,
		int patternForeR,
		int patternForeG,
		int patternForeB);

}

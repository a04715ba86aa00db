/*
 * Mutable holder for a fill description; which colour or file fields matter depends on fillType,
 * and the default 0 is none of the four listed kinds.
 */
package com.norbevia.cgs.FrameWork;

import java.awt.Color;

// Fill effect type: 1 solid, 2 gradient, 3 pattern, 4 image
public class CGSTypeFillEffect
{
   // Properties
   public int fillType = 0;
   public Color solidColor = null;
   public int gradientDirection = 0;
   public Color gradientFromColor = null;
   public Color gradientToColor = null;
   public int patternType = 0;
   public Color patternBackColor = null;
   public Color patternForeColor = null;
   public boolean patternTransparent = false;
   public String pImageFilename = null;
}

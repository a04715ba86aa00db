/*
 * Paints an 8 by 8 bevelled triangle that shows a sort direction. Some edges use a darker shade of
 * the component's background and the others a brighter shade.
 */
package com.norbevia.logcon.ui.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Arrow icon showing the sort direction of a table column.
 */
public class SortArrowIcon implements Icon {

  /**
   * NO_SORT paints nothing but still reports the full 8 by 8 size, so header text keeps its
   * position whether or not a column is sorted.
   */
  public final static int NO_SORT = 0;
  public final static int DESCENDING = 1;
  public final static int ASCENDING = 2;

  private static final int SIZE = 8;

  private int iDirection;
  private int iWidth,iHeight;

  public SortArrowIcon(int iDirection) 
  {
    super();
    this.iDirection = iDirection;
    iWidth = iHeight = SIZE;
  }

  public int getIconWidth()  { return iWidth;  }
  public int getIconHeight() { return iHeight; }

  public void paintIcon(Component oComponent,
                        Graphics oGraphics,
                        int iX, int iY) 
  {
    Color oBackgroundColor = oComponent.getBackground();
    Color oLightColor = oBackgroundColor.brighter();
    Color oShadeColor = oBackgroundColor.darker();

    int iW = iWidth;
    int iH = iHeight;
    int iM = iW/2;

    // Ascending puts the base on top and the tip at bottom centre; descending puts the tip at top
    // centre and the base at the bottom.
    if (iDirection == ASCENDING) {
      oGraphics.setColor(oShadeColor);
      oGraphics.drawLine(iX, iY, iX + iW, iY);
      oGraphics.drawLine(iX, iY, iX + iM, iY + iH);
      oGraphics.setColor(oLightColor);
      oGraphics.drawLine(iX + iW, iY, iX + iM, iY + iH);

    } else if (iDirection == DESCENDING) {
      oGraphics.setColor(oShadeColor);
      oGraphics.drawLine(iX+iM, iY, iX, iY + iH);
      oGraphics.setColor(oLightColor);
      oGraphics.drawLine(iX, iY + iH, iX + iW, iY + iH);
      oGraphics.drawLine(iX + iM, iY, iX + iW, iY + iH);
    }
  }
  
}

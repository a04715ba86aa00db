/*
 * Paints a sunken frame on the outermost ring of pixels: shadow colour on the top and left edges,
 * highlight on the bottom and right.
 */
package com.norbevia.crconfig;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.border.EmptyBorder;

/**
 * Sunken one-pixel frame around the tree, table and information panes (shadow on the top and
 * left edges, highlight on the bottom and right), with the given insets inside.
 */
class CnfgBorder extends EmptyBorder
{
    public CnfgBorder()
    {
        // One pixel on each side keeps the component's content off the frame line.
        this(new Insets(1, 1, 1, 1));
    }

    public CnfgBorder(Insets insets)
    {
        super(insets);
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        g.setColor(SystemColor.controlShadow);
        // For a 100 x 50 border at (0,0) the lines end at x 99 and y 49, since width-1 and
        // height-1 are the last pixels inside.
        g.drawLine(x, y, x+width-1, y);
        g.drawLine(x, y, x, y+height-1);
        g.setColor(SystemColor.controlLtHighlight);
        g.drawLine(x, y+height-1, x+width-1, y+height-1);
        g.drawLine(x+width-1, y, x+width-1, y+height-1);
    }
}

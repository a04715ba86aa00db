/*
 * Paints the customize renderer's cell grid lines beside its 3-pixel left padding: a right edge
 * line unless the cell holds a group, and a bottom line unless the cell is selected, both in the
 * shared static border color.
 */
package com.norbevia.crconfig;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

class RendererParameterCustomizeBorder extends EmptyBorder
{
    private final RendererParameterCustomize owner;

    RendererParameterCustomizeBorder(RendererParameterCustomize owner, Insets insets)
    {
        super(insets);
        this.owner = owner;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        g.setColor(RendererParameterCustomize.m_borderColor);
        if (owner.m_bIsGroup == false)
            g.drawLine(x+width-1, y, x+width-1, y+height-1);
        if (owner.m_bIsSelected == false)
            g.drawLine(x, y+height-1, x+width-1, y+height-1);
    }
}

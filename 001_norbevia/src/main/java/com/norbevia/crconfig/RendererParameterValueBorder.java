/*
 * Draws grid lines for RendererParameterValue cells: the right edge line in every case, unlike the
 * label and customize borders, which skip it for groups, and the bottom line only when the cell is
 * not selected.
 */
package com.norbevia.crconfig;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

class RendererParameterValueBorder extends EmptyBorder
{

    private final RendererParameterValue owner;

    RendererParameterValueBorder(RendererParameterValue owner, Insets insets)
    {
        super(insets);
        this.owner = owner;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        g.setColor(RendererParameterValue.m_borderColor);
        g.drawLine(x+width-1, y, x+width-1, y+height-1);
        if (owner.m_bIsSelected == false)
            g.drawLine(x, y+height-1, x+width-1, y+height-1);
    }
}

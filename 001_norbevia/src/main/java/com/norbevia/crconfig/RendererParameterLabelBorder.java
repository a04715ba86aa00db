/*
 * Draws grid lines for RendererParameterLabel cells in that class's static border color: the
 * rightmost pixel column unless the owner last rendered a group, and the bottom pixel row unless
 * it last rendered a selected cell.
 */
package com.norbevia.crconfig;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

class RendererParameterLabelBorder extends EmptyBorder
{
    private final RendererParameterLabel owner;

    RendererParameterLabelBorder(RendererParameterLabel owner, Insets insets)
    {
        super(insets);
        this.owner = owner;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        g.setColor(RendererParameterLabel.m_borderColor);
        if (owner.m_bIsGroup == false)
            g.drawLine(x+width-1, y, x+width-1, y+height-1);
        if (owner.m_bIsSelected == false)
        {
            g.drawLine(x, y+height-1, x+width-1, y+height-1);
        }
    }
}

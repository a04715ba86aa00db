/*
 * Line border whose reported insets are one pixel wider than its painted line on every side.
 */
package com.norbevia.crconfig;

import java.awt.Color;

import javax.swing.border.LineBorder;

/**
 * One-pixel line around a cell editor's text field, with one pixel of space inside so the text
 * lines up with the rendered value.
 */
class CnfgEditorBorder extends LineBorder
{
    public CnfgEditorBorder(Color color)
    {
        super(color, 1);
    }

    public java.awt.Insets getBorderInsets(java.awt.Component c)
    {
        // A LineBorder of thickness 1 alone would report insets of 1.
        return new java.awt.Insets(2, 2, 2, 2);
    }
}

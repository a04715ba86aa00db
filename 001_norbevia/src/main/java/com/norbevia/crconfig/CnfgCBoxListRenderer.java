/*
 * Renders combo box items in the frame's administration font when one is set, and shows an empty
 * or null item as one space.
 */
package com.norbevia.crconfig;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Combo box list renderer using the administration font; an empty item keeps a full row height.
 */
class CnfgCBoxListRenderer extends DefaultListCellRenderer
{
    public CnfgCBoxListRenderer()
    {
        super();
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        Font font = CRConfigFrame.getAdminFont();
        if (font != null)
            c.setFont(font);
        if (value == null || value.toString().length() == 0)
            setText(" ");
        return c;
    }
}

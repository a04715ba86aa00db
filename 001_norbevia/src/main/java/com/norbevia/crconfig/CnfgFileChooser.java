/*
 * A file chooser whose dialog takes the tool's administration font on every component.
 * createDialog lets the base class build the dialog, then walks its whole component tree and sets
 * the font on each node before the dialog is returned and shown.
 */
package com.norbevia.crconfig;

import java.awt.Component;
import java.awt.Font;
import java.awt.HeadlessException;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * File chooser whose dialog uses the administration font of the tool.
 */
public class CnfgFileChooser extends JFileChooser
{
    public CnfgFileChooser()
    {
        super();
    }

    public CnfgFileChooser(String currentDirectoryPath)
    {
        super(currentDirectoryPath);
    }

    protected JDialog createDialog(Component parent) throws HeadlessException
    {
        JDialog dialog = super.createDialog(parent);
        Font font = CRConfigFrame.getAdminFont();
        // With no administration font (null), the dialog keeps its default look.
        if (font != null)
            setFontRecursively(dialog, font);
        return dialog;
    }

    private static void setFontRecursively(Component c, Font font)
    {
        c.setFont(font);
        if (c instanceof java.awt.Container)
        {
            Component[] children = ((java.awt.Container)c).getComponents();
            for (int i = 0; i < children.length; i++)
                setFontRecursively(children[i], font);
        }
    }
}

/*
 * Renders a parameter table cell as an opaque label whose icon shows the parameter's state: a
 * blank icon for read-only or default values, a customized icon for a value that differs from its
 * default, and an error icon for a bad value. Each call to getTableCellRendererComponent stores
 * the selection and group flags in fields that RendererParameterCustomizeBorder reads when it
 * paints, so that call must come before the border is painted for the same cell. The border color
 * is static, so the last renderer constructed sets it for every instance.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.Parameter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class RendererParameterCustomize extends JLabel implements TableCellRenderer {

    protected boolean        m_bIsSelected;
    protected boolean        m_bIsGroup;
    protected static Color   m_borderColor = java.awt.Color.black;

    /**
     * Shared by all instances and filled by the first constructor call: index 0 is blank, 1 is
     * customized and 2 is error.
     */
    private static Icon m_images[];
    private final EmptyBorder m_lineBorder = new RendererParameterCustomizeBorder(this, new Insets(0, 3, 0, 0));

    
    public RendererParameterCustomize(Color borderColor) {
        
        m_bIsSelected = false;
        m_bIsGroup = false;
        if (m_images == null)
        {
            m_images = new Icon[3];
            m_images[0] = CnfgImageLoader.loadIcon("mnu_null.gif");
            m_images[1] = CnfgImageLoader.loadIcon("parameter_customized.gif");
            m_images[2] = CnfgImageLoader.loadIcon("parameter_error.gif");
        }
        setHorizontalAlignment(JLabel.LEFT);
        setVerticalAlignment(JLabel.TOP);
        commonInit(borderColor);
    }

    protected void commonInit(Color borderColor)
    {
        // Writes the static field, so this color applies to every instance, including ones already
        // built.
        m_borderColor = borderColor;
        setBorder(m_lineBorder);
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        m_bIsSelected = isSelected;
        // On null only the selection flag changes; the icon, colors and group flag stay as they
        // were set for the previously rendered cell.
        if (value == null)
        {
            // Avoid unnessary class check & text setting, if the value is null
            return this;
        }

        // Any non-null value that is not a Parameter throws ClassCastException here.
        Parameter p = (Parameter) value;
        // Compares exact classes, so a subclass of Group is not treated as a group; the class is
        // looked up once and cached in groupClass.
        m_bIsGroup = p.getClass() == (groupClass == null ? (groupClass = loadClass("com.norbevia.crconfig.data.Group")) : groupClass);
        // set ICON
        if ( (p.isReadOnly())  == false )
        {
            if (p.isBadValue())
            {
                setIcon(m_images[2]);
            }
            else
            {
                // The customized icon appears only when a default exists and the value differs
                // from it: hasDefault true and isDefault false gives index 1.
                if (p.hasDefault() )
                {
                    if (p.isDefault() )                
                    {
                        setIcon(m_images[0]);
                    }
                    else
                    {
                        setIcon(m_images[1]);
                    }
                }
                else
                {
                    setIcon(m_images[0]);
                }
            }
        }
        else
        {
            setIcon(m_images[0]);
        }

        if (m_bIsSelected)
        {
            if (table.hasFocus())
            {
                setBackground(SystemColor.textHighlight);
                setForeground(SystemColor.textHighlightText);
            }
            else
            {
                setBackground(SystemColor.control);
                setForeground(SystemColor.controlText);
            }
        }
        else
        {        
            if (CnfgUtils.isWindowsPlatform())
            {
                setBackground(SystemColor.window);
                setForeground(SystemColor.windowText);
            }
            else
            {
                setBackground(Color.white);            
                setForeground(Color.black);
            }
        }        
        
        return this;        
    }

    /**
     * Handles any required exceptions
     * @param className class name
     * @return class definition   
    */    
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);   
        }
        catch (ClassNotFoundException e)
        {
            // Turns the checked exception into an unchecked Error, so renderer callers need no
            // throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class groupClass;
}

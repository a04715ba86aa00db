/*
 * Renders a parameter's display value in a table cell, masking it with asterisks for encrypted
 * parameters and for the credential and system-password parameter classes. For unmasked values it
 * shows a tooltip only when the text would not fit the column, measured with the main frame's font
 * metrics. Colors follow selection and table focus, and unselected read-only parameters that are
 * not groups get a light grey background. The selection and group flags it stores are what
 * RendererParameterValueBorder reads when painting.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.Parameter;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Class to render the table cell with the parameter value of each parameter.
 * 
 */
public class RendererParameterValue extends JLabel implements TableCellRenderer {

    protected boolean m_bIsSelected = false;
    protected boolean m_bIsGroup = false;
    protected static Color   m_borderColor = java.awt.Color.black;
    /**
     * Background for unselected read-only cells that are not groups.
     */
    protected static Color   m_readOnlyBColor = new Color(227,227,227);
    protected static Color   m_readOnlyFColor = java.awt.Color.black;

    
    private final EmptyBorder m_lineBorder = new RendererParameterValueBorder(this, new Insets(0, 3, 1, 0));
    
    /**
     * Creates a renderer with the given text alignment and border color.
     */
    public RendererParameterValue(int iAlignment, Color borderColor) {        
        commonInit(iAlignment, borderColor);
    }

    public RendererParameterValue(int iAlignment, Color borderColor, String text) {
        super(text);
        commonInit(iAlignment, borderColor);
    }
    
    protected void commonInit(int iAlignment, Color borderColor)
    {
        m_borderColor = borderColor;
        setBorder(m_lineBorder);
        setHorizontalAlignment(iAlignment);
        setOpaque(true);
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        
        m_bIsSelected = isSelected;
        String str = "";
        
        // Clears the text and tooltip but keeps the colors and group flag from the previous cell.
        if (value == null)
        {
            setText(str);
            setToolTipText(null);
            return this;
        }
        Parameter p = (Parameter)value;

        // Compares exact classes, so only these two classes themselves are masked, not their
        // subclasses, unless isEncrypted is true; each class is loaded once and cached.
        if ((p.isEncrypted() == true) || (p.getClass() == (credentialParameterClass == null ? (credentialParameterClass = loadClass("com.norbevia.crconfig.data.CredentialParameter")) : credentialParameterClass)) || (p.getClass() == (systemPasswordParameterClass == null ? (systemPasswordParameterClass = loadClass("com.norbevia.crconfig.data.SystemPasswordParameter")) : systemPasswordParameterClass)))
        {
            // Mask secret values.
            setText("***************");
            setToolTipText(null);
        }
        else
        {
            // A null display value is set as the label text and skips the tooltip measurement
            // below.
            str = p.getDisplayValue();

            setText(str);
            
            if (str != null)
            {
                // Set the ToolTip text only if the text size is greater than the column size.
                TableColumn tc = table.getColumnModel().getColumn(column);
                FontMetrics fm = CRConfigFrame.getInstance().getGraphics().getFontMetrics(this.getFont());
                int stringWD = SwingUtilities.computeStringWidth(fm, str);
                // For a 120-pixel column the threshold is 118, so text measuring 118 pixels or
                // more gets the full value as its tooltip, while text measuring 117 does not.
                if (stringWD >= tc.getWidth() - 2)
                    setToolTipText(p.getDisplayValue());
                else
                    setToolTipText(null);
            }
            else
                setToolTipText(null);
        }
        // Set after the text so that both the read-only color choice below and the border see the
        // current cell's kind.
        m_bIsGroup = (p.getClass() == (groupClass == null ? (groupClass = loadClass("com.norbevia.crconfig.data.Group")) : groupClass));
        if (p.isReadOnly() == false)
        {
            // Selected cells get the same colors whether or not they are read-only; only
            // unselected cells differ.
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
        }
        else
        {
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
                // Groups keep the normal window background even when read-only, so only ordinary
                // read-only parameters are greyed.
                if (!m_bIsGroup)
                {
                    setBackground(m_readOnlyBColor);
                    setForeground(m_readOnlyFColor);
                }
                else if (CnfgUtils.isWindowsPlatform())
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
            // Converts the checked exception into an Error, so a missing data class fails the
            // paint instead of yielding null.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    static Class credentialParameterClass;
    static Class systemPasswordParameterClass;
    static Class groupClass;
}

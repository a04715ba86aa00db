package com.norbevia.crconfig;

import com.norbevia.crconfig.data.Parameter;
import com.norbevia.crconfig.data.TemplatedParameter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Class to render a table cell and add the mandatory icon image.
 *
 */
public class RendererParameterLabel extends JLabel implements TableCellRenderer {

    protected static Color   m_borderColor = java.awt.Color.black;
    protected boolean        m_bIsSelected;
    protected boolean        m_bIsGroup;
    private static Icon m_images[];
    /**
     * Only the first constructor sets this. With the text constructor it stays 0, so column 0 is
     * the name column and the mandatory-icon branch is never reached.
     */
    private int m_iNameColumn;
    /**
     * A bottom inset of 1 keeps the text clear of the bottom line the border draws.
     */
    private final EmptyBorder m_lineBorder = new RendererParameterLabelBorder(this, new Insets(0, 3, 1, 0));

    /**
     * Constructor to create the object with the text
     * and column to render.
     *
     * In the table, the column with the parameter text and the column
     * with the mandatory icon both use a custom renderer.  The parameter
     * name column shows the parameter name.  The
     * mandatory column shows the icon.
     *
     * @param iAlignment - alignment of the text
     * @param borderColor - border color of the cell
     * @param iNameCol - index of the parameter name column
     */
    public RendererParameterLabel(int iAlignment, Color borderColor, int iNameCol) {
        super();
        m_bIsSelected = false;
        m_bIsGroup = false;
        m_iNameColumn = iNameCol;
        commonInit(iAlignment, borderColor);
    }

    public RendererParameterLabel(int iAlignment, Color borderColor, String text)
    {
        super(text);
        commonInit(iAlignment, borderColor);
    }

    protected void commonInit(int iAlignment, Color borderColor)
    {
        m_borderColor = borderColor;
        setBorder(m_lineBorder);
        setHorizontalAlignment(iAlignment);
        setOpaque(true);
        
        // Load the mandatory icon once, shared by all instances.
        if (m_images == null)
        {
            m_images = new Icon[1];
            m_images[0] = CnfgImageLoader.loadIcon("parameter_mandatory.gif");        
        }
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        m_bIsSelected = isSelected;
        // Stays empty for non-name columns, so only the name column gets text and a tooltip.
        String str = "";    // string to store the name or label of the parameter 
        /**
         * If there is no value for this cell, keep the 'this' (JLabel) object with no text.
         */                
        if (value == null)
            return this;

        /**
         * First of all, we check the type of the object just to determine if we can proceed
         * with the assigning text value.
         * Otherwise, we simply fill the cell with the String representation of this object.
         * We do their because each object has an intrinsic method 'toString()'
        */        

        
        if ((parameterClass == null ? (parameterClass = loadClass("com.norbevia.crconfig.data.Parameter")) : parameterClass).isInstance(value))
        {
            // Only the name column gets a label, and groups get a bold font. Column 0 shows the
            // mandatory icon.
            Parameter p = (Parameter)value;

            if (column == m_iNameColumn)
            {
                if (p.getClass() == (groupClass == null ? (groupClass = loadClass("com.norbevia.crconfig.data.Group")) : groupClass))
                    setFont(table.getFont().deriveFont(Font.BOLD));
                else
                    setFont(table.getFont());

                // Exact class match: only a TemplatedParameter itself uses the formatted label.
                if (value.getClass() == (templatedParameterClass == null ? (templatedParameterClass = loadClass("com.norbevia.crconfig.data.TemplatedParameter")) : templatedParameterClass))
                {
                    str = ((TemplatedParameter) value).getFormattedLabel();
                }
                else
                    str = p.getLabel();
            }
            else if (column == 0)
            {
                if (p.isMandatory())
                    setIcon(m_images[0]);
                else
                    setIcon(null);
            }
            
            // Computed for every Parameter cell because the border reads it when painting any
            // column.
            m_bIsGroup = (p.getClass() == (groupClass == null ? (groupClass = loadClass("com.norbevia.crconfig.data.Group")) : groupClass));
        }
        else
            str = value.toString();

        // Set the text in the column
        if (str != null && column == m_iNameColumn)
        {
            setText(str);
            
            // Set the ToolTip text only if the text is wider than the column
            TableColumn tc = table.getColumnModel().getColumn(column);
            // Needs the frame to be displayable, because getGraphics returns null otherwise.
            FontMetrics fm = CRConfigFrame.getInstance().getGraphics().getFontMetrics(this.getFont());
            int stringWD = SwingUtilities.computeStringWidth(fm, str);
            // The 2-pixel margin means that in a 100-pixel column any text 98 pixels or wider gets
            // the full text as a tooltip.
            if (stringWD >= tc.getWidth() - 2)
                setToolTipText(str);
            else
                setToolTipText(null);
        }
        else
            setToolTipText(null);

        // Selected cells use highlight colours only while the table has focus. Otherwise they use
        // the neutral control colours.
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
            // Converts the checked exception into an Error, so callers need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Class caches, filled lazily on the first render that compares against them.
     */
    static Class parameterClass;
    static Class groupClass;
    static Class templatedParameterClass;

}

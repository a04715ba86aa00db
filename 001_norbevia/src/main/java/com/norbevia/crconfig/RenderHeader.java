package com.norbevia.crconfig;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Description: Provides header for parameters/prop/value table.
 */
class RenderHeader extends JButton implements TableCellRenderer {
    /**
     * A SwingConstants alignment value, used as the header's horizontal alignment on every render.
     */
    private int m_iField;
    // line border: white on top/left, gray on right/bottom
    private static final EmptyBorder m_lineBorder = new EmptyBorder(new Insets(2, 3, 1, 3)) {
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {

            g.setColor(Color.white);
            g.drawLine(x, y, x + width - 1, y);
            g.drawLine(x, y, x, y + height - 1);
            g.setColor(Color.gray);
            g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        }
    };

    /**
     * Constructor for the Render Header Object
     *
     * @param iField int
     */
    public RenderHeader(int iField)
    {
        // One button renders every header cell and returns itself, so its text and tooltip are
        // reset on each call.
        super("");

        m_iField = iField;

        setBorder(m_lineBorder);
        setMargin(new Insets(0, 0, 0, 0));

        // Only RIGHT places the text to the right of the icon. Every other value places it to the
        // left.
        if (m_iField == RIGHT) {
            setHorizontalTextPosition(RIGHT);
        } else {
            setHorizontalTextPosition(LEFT);
        }

    }

    /**
     * Returns this button, labelled with the column's header text.
     *
     * @param jTable         JTable
     * @param value          Object
     * @param hasFocus       boolean
     * @param isSelected     boolean
     * @param iRowIndex    int
     * @param iColumnIndex int
     * @return Component
     */
    public Component getTableCellRendererComponent(JTable jTable, Object value, boolean hasFocus, boolean isSelected, int iRowIndex,
                                                   int iColumnIndex)
    {
        String szColumnName = "";

        // Columns 0 and 2, and any index above 3, get an empty header.
        switch (iColumnIndex) {
            case 0:
            case 2:
                szColumnName = "";
                break;

            case 1:          // property
                szColumnName = CnfgResource.getMessage("Label.property");
                break;

            case 3:          // value
                szColumnName = CnfgResource.getMessage("Label.value");
                break;

            default:
                break;
        }
        setHorizontalAlignment(m_iField);
        setText(szColumnName);

        // Set Tooltip if column is truncated
        if (iColumnIndex == 1 || iColumnIndex == 3) {
            // The frame must be displayable; otherwise getGraphics() returns null.
            FontMetrics fm = CRConfigFrame.getInstance().getGraphics().getFontMetrics(CRConfigFrame.getAdminFont() );
            TableColumn tc = jTable.getColumnModel().getColumn( iColumnIndex );
            int stringWD = SwingUtilities.computeStringWidth(fm , szColumnName);
            // The tooltip shows when the text nearly fills the column. Example: a 100-pixel column
            // gets a tooltip for text 98 pixels wide or wider.
            if( stringWD >= tc.getWidth()-2 ){
                setToolTipText(szColumnName);
            }else{
                setToolTipText(null);
            }
        }

        return this;
    }

}

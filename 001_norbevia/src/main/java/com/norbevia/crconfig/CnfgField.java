/*
 * Text field whose sizes the layout reads through the overridden getPreferredSize and
 * getMinimumSize. The preferred width is fixed at construction, and both heights are at least
 * CRConfigFrame.controlHeight as it stands when the layout asks. One constructor adds select-all
 * on focus, and another uses a document that caps the text length.
 */
package com.norbevia.crconfig;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field with a fixed preferred width and the control height of the frame's font
 * (CRConfigFrame.controlHeight), like CnfgLabel.
 */
class CnfgField extends JTextField
{
    private Dimension m_minDim;
    private int m_iWidth;

    /**
     * @param iMinWidth   smallest width the layout may give the field; raised to iWidth, and the
     *                    height to the control height, since a window short of room lays out by
     *                    minimum sizes (GridBagLayout) and the 1 x 1 of the callers hid the field
     * @param iMinHeight  smallest height the layout may give the field
     * @param iWidth      preferred width
     * @param szText      initial text
     */
    public CnfgField(int iMinWidth, int iMinHeight, int iWidth, String szText)
    {
        this(iMinWidth, iMinHeight, iWidth, szText, true);
    }

    /**
     * @param bSelectAllOnFocus whether the whole text is selected when the field gains focus
     */
    public CnfgField(int iMinWidth, int iMinHeight, int iWidth, String szText, boolean bSelectAllOnFocus)
    {
        super(szText);
        // With iMinWidth 1 and iWidth 120, the stored minimum width is 120.
        m_minDim = new Dimension(Math.max(iMinWidth, iWidth), iMinHeight);
        m_iWidth = iWidth;
        if (bSelectAllOnFocus)
        {
            addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) { selectAll(); }
            });
        }
    }

    /**
     * Field of the given width that takes at most iMaxLength characters.
     */
    public CnfgField(int iWidth, String szText, int iMaxLength)
    {
        super(new LimitedDocument(iMaxLength), szText, 0);
        // This form adds no focus listener, and the field is built with 0 columns, so its width
        // comes only from iWidth.
        m_minDim = new Dimension(iWidth, CRConfigFrame.controlHeight);
        m_iWidth = iWidth;
    }

    public Dimension getPreferredSize()
    {
        // The height follows the font-based preferred height when that is larger, and is never
        // less than controlHeight.
        return new Dimension(m_iWidth, Math.max(CRConfigFrame.controlHeight, super.getPreferredSize().height));
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(m_minDim.width, Math.max(m_minDim.height, CRConfigFrame.controlHeight));
    }

    /**
     * Document refusing text beyond a maximum length.
     */
    static class LimitedDocument extends PlainDocument
    {
        private int m_iMaxLength;

        LimitedDocument(int iMaxLength)
        {
            m_iMaxLength = iMaxLength;
        }

        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
        {
            // A null insert is dropped without error.
            if (str == null)
                return;
            // A maximum of 0 or less means no limit; with a maximum of 8 and 6 characters present,
            // inserting "abcd" keeps "ab".
            if (m_iMaxLength > 0 && getLength() + str.length() > m_iMaxLength)
                str = str.substring(0, Math.max(0, m_iMaxLength - getLength()));
            super.insertString(offs, str, a);
        }
    }
}

/*
 * Breaks the lines of a wrapping text area by measuring how many characters fit the host's inner
 * width and, with word wrap, stepping back to the nearest break opportunity BreakIterator gives
 * for the locale.
 */
package com.norbevia.i18n.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.text.BreakIterator;
import java.util.Locale;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.WrappedPlainView;

/**
 * Wrapped plain view that breaks lines where the line-break rules of its locale allow,
 * instead of only at white space.
 */
public class I18NWrappedPlainView extends WrappedPlainView
{
    private Locale m_locale;
    /**
     * Kept here because calculateBreakPosition needs the word-wrap flag that was also passed to
     * the superclass.
     */
    private boolean m_wordWrap;

    public I18NWrappedPlainView(Element elem, boolean wordWrap, Locale locale)
    {
        super(elem, wordWrap);
        m_wordWrap = wordWrap;
        m_locale = (locale != null) ? locale : Locale.getDefault();
    }

    /**
     * Returns the offset where the line starting at p0 ends: the last break opportunity of the
     * locale that still fits the width, or the last character that fits when there is none.
     * Returns p0 when nothing fits.
     */
    protected int calculateBreakPosition(int p0, int p1)
    {
        Segment segment = new Segment();
        try {
            getDocument().getText(p0, p1 - p0, segment);
        } catch (BadLocationException e) {
            // A range the document cannot supply is left to the superclass's white-space rule.
            return super.calculateBreakPosition(p0, p1);
        }
        Component host = getContainer();
        FontMetrics metrics = host.getFontMetrics(host.getFont());
        // The width the host gives its text: the view itself is only sized once it is laid out,
        // while a text area that is never shown is still measured against its size.
        Insets insets = ((Container)host).getInsets();
        int width = host.getWidth() - insets.left - insets.right;
        // Counts the characters of the segment that fit in width pixels from x 0, expanding tabs
        // through this view and p0; with rounding off, a partly fitting character is left out.
        int fit = Utilities.getTabbedTextOffset(segment, metrics, 0, width, this, p0, false);
        if (!m_wordWrap || fit >= segment.count)
            return p0 + fit;

        String text = new String(segment.array, segment.offset, segment.count);
        BreakIterator lineBreaks = BreakIterator.getLineInstance(m_locale);
        lineBreaks.setText(text);
        // preceding(fit + 1) gives the last boundary at or before fit: in "hello world" with fit 8
        // the boundaries are 0, 6 and 11, so the line ends after "hello " at p0 + 6; a result of 0
        // means no break opportunity fits.
        int breakPos = lineBreaks.preceding(fit + 1);
        if (breakPos > 0)
            return p0 + breakPos;
        return p0 + fit;
    }
}

/*
 * Chooses the view for each element of a text area's document and passes the locale given at
 * construction into the wrapped view of a line-wrapping area.
 */
package com.norbevia.i18n.ui;

import java.util.Locale;

import javax.swing.JTextArea;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

/**
 * Text area delegate whose wrapped views break lines by the rules of the given locale.
 */
public class I18NBasicTextAreaUI extends BasicTextAreaUI
{
    private Locale m_locale;

    public I18NBasicTextAreaUI(Locale locale)
    {
        super();
        m_locale = locale;
    }

    /**
     * A wrapping text area gets an I18NWrappedPlainView; anything else the basic view.
     */
    public View create(Element elem)
    {
        JTextComponent c = getComponent();
        // A document whose "i18n" property is Boolean.TRUE keeps the basic view even when
        // wrapping; the word-wrap flag is read here, and the new view keeps that value.
        if (c instanceof JTextArea && ((JTextArea) c).getLineWrap()
            && !Boolean.TRUE.equals(elem.getDocument().getProperty("i18n")))
        {
            return new I18NWrappedPlainView(elem, ((JTextArea) c).getWrapStyleWord(), m_locale);
        }
        return super.create(elem);
    }
}

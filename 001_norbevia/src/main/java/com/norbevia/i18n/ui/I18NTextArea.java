/*
 * Sets up a JTextArea whose UI delegate is always rebuilt as an I18NBasicTextAreaUI for its
 * locale, and whose word-wrap answer can be forced on.
 */
package com.norbevia.i18n.ui;

import java.util.Locale;

import javax.swing.JTextArea;

/**
 * Text area that wraps its lines by the line-break rules of a locale (I18NBasicTextAreaUI).
 */
public class I18NTextArea extends JTextArea
{
    private Locale m_locale;
    /**
     * When set, lines wrap at word boundaries whatever setWrapStyleWord was given.
     */
    private boolean m_bEnforcedWordWrap = false;

    public I18NTextArea(String text)
    {
        this(text, Locale.getDefault());
    }

    public I18NTextArea(Locale locale)
    {
        this(null, locale);
    }

    public I18NTextArea(String text, Locale locale)
    {
        super(text);
        initLocale(locale);
    }

    public I18NTextArea(int rows, int columns, Locale locale)
    {
        super(rows, columns);
        initLocale(locale);
    }

    private void initLocale(Locale locale)
    {
        // A null locale falls back to the default; setLocale and then updateUI must follow, since
        // updateUI only installs the locale-aware delegate once m_locale is set.
        m_locale = (locale != null) ? locale : Locale.getDefault();
        setLocale(m_locale);
        updateUI();
    }

    /**
     * The UI is an I18NBasicTextAreaUI once the locale is known (the JTextArea constructor
     * installs the look and feel's one before).
     */
    public void updateUI()
    {
        if (m_locale == null)
            super.updateUI();
        else
            setUI(new I18NBasicTextAreaUI(m_locale));
    }

    public void setEnforcedWordWrap(boolean bEnforced)
    {
        m_bEnforcedWordWrap = bEnforced;
    }

    public boolean getWrapStyleWord()
    {
        // I18NBasicTextAreaUI reads this when it creates a wrapped view, so setEnforcedWordWrap
        // reaches the line breaking only through views created after it.
        return m_bEnforcedWordWrap || super.getWrapStyleWord();
    }
}

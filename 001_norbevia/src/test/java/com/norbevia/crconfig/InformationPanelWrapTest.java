/*
 * Checks the wrapped-line width reported by InformationPanel's text-area UI. With word wrap on and
 * the area just narrower than "alpha beta gamma", the text breaks before "gamma". The reported
 * width must equal the width of the second line, "gamma delta".
 */
package com.norbevia.crconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norbevia.i18n.ui.I18NTextArea;

import java.awt.FontMetrics;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The information panel measures its text in a text area that is never shown: the width it
 * asks for is that of the longest line the locale's line breaks give at the area's width.
 */
class InformationPanelWrapTest {

	@Test
	void wrappedLineWidthIsThatOfTheLongestLineBrokenBetweenWords() {
		I18NTextArea area = new I18NTextArea("", Locale.ENGLISH);
		InformationPanel.CnfgBasicTextAreaUI ui = new InformationPanel.CnfgBasicTextAreaUI(null, Locale.ENGLISH);
		// The view that is measured below belongs to this same UI instance.
		area.setUI(ui);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		FontMetrics fm = area.getFontMetrics(area.getFont());
		area.setText("alpha beta gamma delta");
		// room for "alpha beta " but not for "alpha beta gamma"
		area.setSize(fm.stringWidth("alpha beta gam"), 100);

		assertEquals(fm.stringWidth("gamma delta"), ui.getCnfgView().getWrappedLineWidth());
	}
}

/*
 * When the panel gains focus it passes focus to the Next button if that is enabled, otherwise to
 * Finish, so keyboard focus rests on a navigation button.
 */
package com.norbevia.crconfig;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class CnfgWizardPanelFocusListener extends FocusAdapter {
	private final CnfgWizardPanel wizardPanel;

	CnfgWizardPanelFocusListener(CnfgWizardPanel wizardPanel) {
		this.wizardPanel = wizardPanel;
	}
	public void focusGained(FocusEvent e) {
	       if (wizardPanel.m_buttonNext.isEnabled()) {
	           wizardPanel.m_buttonNext.grabFocus();
	        } else {
	           wizardPanel.m_buttonFinish.grabFocus();
	        }
	}
}

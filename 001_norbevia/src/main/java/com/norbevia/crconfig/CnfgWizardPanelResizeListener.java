/*
 * Keeps a row of banner images as wide as the component it listens to: on each resize it works out
 * how many logo copies cover the width, adds or removes labels in the icon panel to match, then
 * refreshes the wizard panel.
 */
package com.norbevia.crconfig;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class CnfgWizardPanelResizeListener extends ComponentAdapter {
	private final int logoWidth;
	private final JPanel iconPanel;
	private final CnfgWizardPanel wizardPanel;

	CnfgWizardPanelResizeListener(CnfgWizardPanel wizardPanel, int logoWidth, JPanel iconPanel) {
		this.wizardPanel = wizardPanel;
		this.logoWidth = logoWidth;
		this.iconPanel = iconPanel;
	}

	public void componentResized(ComponentEvent e) {
        int width = e.getComponent().getWidth();

        // Rounds up so a partial copy fills the right edge, for example width 500 with logoWidth
        // 120 gives ceil(4.17) = 5 labels.
        int numOfIcon = (int)Math.ceil((double)width/logoWidth);
        int numOfComp = iconPanel.getComponentCount();

        if (numOfComp < numOfIcon) {
            for (int i=0; i<numOfIcon-numOfComp; i++) {
                 Icon logoIcon = CnfgImageLoader.loadIcon("wizard_banner_generic.gif");
                 JLabel iconLabel = new JLabel(logoIcon);
                 iconLabel.setHorizontalAlignment(SwingConstants.LEFT);
                 iconPanel.add(iconLabel);
            }

        } else if (numOfComp > numOfIcon) {
            // Removes from the last index down to numOfIcon, so the first numOfIcon labels stay in
            // place.
            for (int j=numOfComp-1; j>numOfIcon-1; j--) {
                iconPanel.remove(j);
            }
        }
        wizardPanel.updateUI();
	}
}

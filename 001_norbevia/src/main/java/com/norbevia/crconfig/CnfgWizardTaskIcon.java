/*
 * A label reporting a fixed 68 by 68 preferred size, so the task page's icon cell keeps its size
 * whichever icon is set.
 */
package com.norbevia.crconfig;

import java.awt.Dimension;

import javax.swing.JLabel;

class CnfgWizardTaskIcon extends JLabel{
	private final CnfgWizardTaskPanel taskPanel;

	CnfgWizardTaskIcon(CnfgWizardTaskPanel taskPanel) {
		this.taskPanel = taskPanel;
	}
	
	public Dimension getPreferredSize() {
		return new Dimension(68, 68);
	}
}

/*
 * Routes the window close button: on the finish page it finishes the wizard, otherwise it takes
 * the same confirm-and-cancel path as the Cancel button.
 */
package com.norbevia.crconfig;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CnfgWizardTaskWindowListener extends WindowAdapter {
	private final CnfgWizardTaskPanel taskPanel;

	CnfgWizardTaskWindowListener(CnfgWizardTaskPanel taskPanel) {
		this.taskPanel = taskPanel;
	}

	public void windowClosing(WindowEvent e) {
		if (taskPanel.isFinishPage()) {
	    	taskPanel.finish();
	    } else {
           taskPanel.actionCancel();
	    }
	}
}

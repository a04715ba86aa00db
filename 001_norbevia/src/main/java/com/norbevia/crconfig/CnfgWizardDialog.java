/*
 * Shows a wizard in a modal dialog built around one wizard panel, which is a CnfgGenWarWizardPanel
 * when the wizard mode name is genwarwizard and a CnfgWizardPanel otherwise. The three
 * constructors differ only in owner, placement and flags, and each one builds its content through
 * initUI. refresh sets the title from the given page and passes the page on to the panel.
 * terminate records whether the wizard finished and disposes the dialog, so isOK gives that
 * outcome once the modal dialog has closed.
 */
package com.norbevia.crconfig;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class CnfgWizardDialog extends JDialog {
	CnfgWizardPanel m_panel;
	
	/**
	 * False only when the owner is a CRConfigFrame; both other constructors set it to true.
	 */
	private boolean m_bIsSubDialog = false;
	private boolean m_bOK = false;
	
	private String m_sSubDialogAction;
	/**
	 * When true, initUI installs no close handler, so the standard JDialog close behaviour
	 * applies.
	 */
	private boolean m_bIsTaskDialog = false;
	

	public CnfgWizardDialog(CRConfigFrame parent, CnfgWizard cw, boolean bIsTaskDialog) {
		super(parent, true);
		
		m_bIsSubDialog = false;
		
		m_bIsTaskDialog = bIsTaskDialog;
		
		// construct components
		initUI(cw);
		
		if (parent != null) {
			setLocationRelativeTo(parent);
		}
	}
	
	/**
	 * A sub-dialog is placed 30 pixels right of and below its parent's on-screen position, which
	 * requires the parent to be showing.
	 */
	public CnfgWizardDialog(JDialog parent, CnfgWizard cw, boolean bIsTaskDialog) {
		super(parent, true);
		m_bIsSubDialog = true;
		
		m_bIsTaskDialog = bIsTaskDialog;		
		
		// construct components
		initUI(cw);
		
		if (parent != null) {
			Point loc = parent.getLocationOnScreen();
			setLocation(new Point((int)loc.getX()+30, (int)loc.getY()+30));			
		}		
	}
	
	/**
	 * Leaves m_bIsTaskDialog false, so this dialog always gets the close-confirmation handler.
	 */
	public CnfgWizardDialog(CnfgWizardFrame parent, CnfgWizard cw) {
		super(parent, true);
		m_bIsSubDialog = true;
		
		// construct components
		initUI(cw);
		
		if (parent != null) {
			Point loc = parent.getLocationOnScreen();
			setLocation(new Point((int)loc.getX()+30, (int)loc.getY()+30));			
		}
	
	}
	
	private void initUI(CnfgWizard cw) {
		getContentPane().setLayout(new BorderLayout());	
		setResizable(true);

		if (cw.getWizardModeName().equalsIgnoreCase("genwarwizard")) 
			m_panel = new CnfgGenWarWizardPanel(this, cw);
		else
			m_panel = new CnfgWizardPanel(this, cw);
		getContentPane().add(m_panel, BorderLayout.CENTER);	
		// Packing after the panel is added lets the dialog size itself to fit the panel.
		CnfgUtils.pack(this);

		if (!m_bIsTaskDialog) {
			final String sWizardLabel = cw.getWizardLabel();
			// Closing is left to the listener. On the finish page the wizard finishes; elsewhere
			// the user is asked, with No as the default, and only Yes terminates the panel without
			// finishing.
			setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					// on the finish page finish the wizard, otherwise ask before terminating it
					if (m_panel.isFinishPage())
						m_panel.finish();
					else {
					    Object[] objMsgs = {new StringBuffer(CnfgResource.getMessage("Message.wizard.exit.notification")).append("\n").toString(),
									        CnfgResource.getMessage("Message.wizard.exit.resolution")
									   };	
						    
					    if (DialogMessage.showDialog(objMsgs, sWizardLabel, DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNO, JOptionPane.NO_OPTION)==JOptionPane.YES_OPTION) {	    
					    	m_panel.terminate(false);
					    }
					}
				}
			});
		}

	}
	
	public boolean isSubDialog() {
		return m_bIsSubDialog;
	}
	
	public boolean isOK() {
		return m_bOK;
	}
	
	public void refresh(CnfgWizardPage wp) {
		if (wp.isTemplatedPage()) 
			setTitle(wp.getWizardTPageData().getLabel());
		else
			setTitle(wp.getWizardPageData().getLabel());
		m_panel.refresh(wp);		
	}

	public void terminate(boolean bFinish) {
		// isOK returns true afterwards only if the wizard ended through a finish.
		m_bOK = bFinish;
		dispose();		
	}

	public void setSubDialogAction(String action) {
		m_sSubDialogAction = action;
	}
	
	public String getSubDialogAction() {
		return m_sSubDialogAction;
	}	
	
}

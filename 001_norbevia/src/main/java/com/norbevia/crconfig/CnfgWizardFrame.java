/*
 * Runs a wizard as a standalone top-level frame. The constructor first pushes the admin font into
 * the shared CRConfigFrame UI defaults, dialog messages and control height. loadData must then be
 * called: it reloads the wizard data, builds the panel and installs the close handler that
 * finishes or confirms termination. refresh retitles the frame from a page, and terminate disposes
 * the frame, cleans the temp directory and calls CRConfigFrame's exit with status 0.
 */
package com.norbevia.crconfig;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class CnfgWizardFrame extends JFrame {
	String m_sWizardLabel = "";
	CnfgWizardPanel m_panel;
	
	private static final int MIN_WIDTH = 500;
	private static final int MIN_HEIGHT = 510;

	private String m_sSubDialogAction;
	
	public CnfgWizardFrame(){
		super();
		// This runs before loadData builds the panel, so the panel's components are created after
		// the UI defaults are updated.
		setupFonts();
	}

	/**
	 * Must run before the frame is used, because m_panel stays null until generateUI creates it,
	 * and both refresh and the close handler use it.
	 */
	public void loadData(CnfgWizard cw) {
		cw.reloadData();
		
		generateUI(cw);
		
		m_panel.setButtonFont(CRConfigFrame.getAdminFont());
		
		m_sWizardLabel = cw.getWizardLabel();		
		// Same close rule as the dialog: on the finish page the wizard finishes, and anywhere else
		// a Yes answer terminates without finishing.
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
				    if (DialogMessage.showDialog(objMsgs, m_sWizardLabel, DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNO, JOptionPane.NO_OPTION)==JOptionPane.YES_OPTION) {	    
				    	m_panel.terminate(false);
				    }
				}
			}
		});
		

	}	
	
	private void setupFonts(){
	    CRConfigFrame.getInstance().setDefaultFont(true);
	    // set fonts for other UI components
	    Font defaultFont = CRConfigFrame.getAdminFont();
	    CRConfigFrame.getInstance().setAdminButtonFont(defaultFont);
	    CRConfigFrame.getInstance().setAdminBoldFont(defaultFont);
	    CRConfigFrame.getInstance().updateUIDefaults();
	    DialogMessage.updateFont(defaultFont);
		// init control height
	    CRConfigFrame.getInstance().setControlHeight(defaultFont);
	}

	private void generateUI(CnfgWizard cw) {
		getContentPane().setLayout(new BorderLayout());	
		setResizable(true);
		// The icon file is chosen by platform, with a separate 32-pixel image for non-Windows
		// systems.
		setIconImage(CnfgImageLoader.loadImage(CnfgUtils.isWindowsPlatform () ? "appl_server_cnfg_wizard.gif" : "appl_server_cnfg_wizard_32.gif"));
			
		if (cw.getWizardModeName().equalsIgnoreCase("genwarwizard")) 
			m_panel = new CnfgGenWarWizardPanel (this, cw);
		else
			m_panel = new CnfgWizardPanel (this, cw);
		getContentPane().add(m_panel, BorderLayout.CENTER);	
		// The frame gets a fixed 500x510 size and is then centred. On a 1920x1080 screen it lands
		// at ((1920-500)/2, (1080-510)/2) = (710, 285).
		setSize(new Dimension(MIN_WIDTH,MIN_HEIGHT));
		
		Dimension dim = getSize();
		Dimension bounds= Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(new Point((bounds.width-dim.width)/2,(bounds.height-dim.height)/2));
		validate();

	}

	public void refresh(CnfgWizardPage wp) {
		if (wp.isTemplatedPage()) 
			setTitle(wp.getWizardTPageData().getLabel());
		else
			setTitle(wp.getWizardPageData().getLabel());
		m_panel.refresh(wp);		
	}

	/**
	 * Unlike the dialog's terminate, this keeps no finish flag and ends the application through
	 * CRConfigFrame after cleaning its temp directory.
	 */
	public void terminate() {
		dispose();
		CRConfigFrame.getInstance().cleanTempDir();
		CRConfigFrame.getInstance().exit(0);
	}

	public void setSubDialogAction(String action) {
		m_sSubDialogAction = action;
	}
	
	public String getSubDialogAction() {
		return m_sSubDialogAction;
	}	

}

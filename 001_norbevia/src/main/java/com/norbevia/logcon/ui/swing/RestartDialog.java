package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.sl.ResourceUtil;
import com.norbevia.logcon.sl.ServiceManager;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
   This class represents a restart dialog.

   The purpose of this dialog is just to provide feedback to the user
   that a service restart is happening.
*/
public class RestartDialog extends JDialog {

    private JFrame oParentFrame = null;
    JTextArea oMessageTextArea = null;
    JLabel oIconLabel = null;

    private SwingWorker oSwingWorker = null;

    /**
       Creates a new RestartDialog.
    */
    public RestartDialog (JFrame oParentFrame, String oTitleString) {
	// The dialog is modal, so a shown dialog blocks its caller until it is hidden.
	super(oParentFrame, oTitleString, true);

	this.oParentFrame = oParentFrame;
	initComponents();
	setResizable(false);

	// The dialog is at least 450 pixels wide. For example, a preferred width of 380 becomes 450.
	Dimension oDimension = super.getPreferredSize();
	if (oDimension.width < 450)  {
	    oDimension.width = 450;
	}

	setSize(oDimension);

	setTitle(oTitleString);
	// Closing the window goes through closeWindow, so the worker is interrupted as well.
	setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	addWindowListener(new java.awt.event.WindowAdapter() {
		public void windowClosing(WindowEvent oWindowEvent) {
		    closeWindow(oWindowEvent);
		}
	    });

	// start the worker thread which will do the service
	// stop/start and update the dialog content
	initWorkerThread();
    }

    /**
       This method is called from within the constructor to
       initialize the form.
    */
    private void initComponents () {
	getContentPane().setLayout(new GridBagLayout());

	oIconLabel = new JLabel();
	oIconLabel.setPreferredSize(new Dimension(68, 68));
	oIconLabel.setBorder(
		     new EmptyBorder(10, 10, 10, 10));

	URL oResourceURL = 
	  getClass().getResource("/com/norbevia/logcon/images/progress.gif");

	Icon oStatusIcon = new ImageIcon(oResourceURL);
	oIconLabel.setIcon(oStatusIcon);

	// The icon spans two grid rows beside the message, and the button panel sits below in row 2.
	getContentPane().add(oIconLabel,
			     new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));

	oMessageTextArea = 
	  new JTextArea(ResourceUtil.getI18NString("Service.restartProgress"));

	oMessageTextArea.setBorder(
		   new EmptyBorder(10, 0, 10, 10));

	oMessageTextArea.setEditable(false);
	oMessageTextArea.setColumns(60);
	oMessageTextArea.setRows(6);
	oMessageTextArea.setLineWrap(true);
	oMessageTextArea.setWrapStyleWord(true);

	// The matching background makes the read-only text area look like a label.
	oMessageTextArea.setBackground(oIconLabel.getBackground());

	getContentPane().add(oMessageTextArea,
			     new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 10), 0, 0));

	JButton oCloseButton = 
	  new JButton(ResourceUtil.getI18NString("Button.close"));

	oCloseButton.addActionListener(
	    new java.awt.event.ActionListener() {
		public void actionPerformed(
				    java.awt.event.ActionEvent oActionEvent) {
		    closeWindow(null);
		}
	    });

	JPanel oButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
	oButtonPanel.add(oCloseButton);

	getContentPane().add(oButtonPanel,
			     new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 10, 5), 0, 0));

    }

    /**
       Creates, seeds and starts a Swing Worker thread. The tasks of
       the thread are to stop and start the service, and update the
       dialog content depending on the restart result.
    */
    private void initWorkerThread() {

	oSwingWorker = new SwingWorker() {
		private static final String OK_RESULT = "OK";

		public Object construct() {

		    // "OK" marks success, and any exception message marks failure. A failure in stop skips
		    // start.
		    String oResult = OK_RESULT;
		    try {
			// stop the service
			ServiceManager.stop();

			// and start it again
			ServiceManager.start();
		    } catch (Exception oException) {
			oResult = oException.getMessage();
		    }
		    return oResult;
		}

		public void finished() {
		    String oMessageString = "";
		    // A failure whose message is null shows empty text with the failed icon. A failure
		    // message that equals "OK" would be shown as success.
		    Object oObject = get();
		    if (oObject != null) {
			oMessageString = oObject.toString();
		    }

		    URL oResourceURL = null;
		    if (oMessageString.equals(OK_RESULT)) {
			oMessageString = ResourceUtil.
			  getI18NString("Service.restartSuccess");
			oResourceURL = getClass().getResource(
			   "/com/norbevia/logcon/images/checked.gif");
 		    } else {
			oResourceURL = getClass().getResource(
			    "/com/norbevia/logcon/images/failed.gif");
		    }

		    oMessageTextArea.setText(oMessageString);

		    Icon oIcon = new ImageIcon(oResourceURL);
		    oIconLabel.setIcon(oIcon);
		}
	    };

	oSwingWorker.start();
    }

    public void show() {
	// The dialog is sized and centred on the parent before the modal show blocks.
	pack();
	setLocationRelativeTo(oParentFrame);
	super.show();
    }

    /**
       Closes the dialog, interrupts the worker thread in case it's
       still running.
    */
    final void closeWindow(WindowEvent oWindowEvent) {

	// if the thread is still running, just interrupt it
	if (oSwingWorker != null) {
	    // The dialog is hidden whether or not the worker has finished.
	    oSwingWorker.interrupt();
	}
	setVisible(false);
    }
}

/*
 * A modal dialog that lets the user pick a log file and lists per-message-code summary rows taken
 * from it. On construction it builds a Summary from the application's regular-expression map and
 * analyzes a default server log whose path ResourceUtil picks. It then wraps the Summary's item
 * vector, fetched once, in a SummaryItemTable. Each chooser action or press of the Show Summary
 * button runs analyzeLog again on the selected file. It then calls the model's setValueAt with row
 * -1, which tells the table that every row changed. The caller's ActionListener is passed on to
 * the table, so clicks on the message-code buttons in the first column reach the caller.
 */
package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.ps.visual.Summary;
import com.norbevia.logcon.sl.AppLogConsole;
import com.norbevia.logcon.sl.ResourceUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

//==================================================================================

public class SummaryItemDialog extends JDialog implements ActionListener {
	/**
	 * Built once in initialize and reused by every later analyzeLog call from actionPerformed.
	 */
	private Summary oSummary;
	private JFileChooser oLogFileChooser;
	private SummaryItemTable oSummaryItemTable;

	private AppLogConsole oAppLogConsole;

	//----------------------------------------------------------------------------------------------
	private static class LogFilter extends FileFilter {
		private final SummaryItemDialog oSummaryItemDialog;

		//----------------------------
		private LogFilter(SummaryItemDialog oSummaryItemDialog) {
			super();
			this.oSummaryItemDialog = oSummaryItemDialog;
		}

		//----------------------------
		public boolean accept(File oFile) {
			// Accept all directories and all *.log files.
			if (oFile.isDirectory()) {
				return true;
			}

			String oNameString = oFile.getName();
			// The match is case-sensitive, so a file ending in ".LOG" is hidden; directories pass
			// above so the user can still move between folders.
			boolean bOk = oNameString.endsWith(".log");
			return bOk;
		}

		//----------------------------
		public String getDescription() {
			return "Log Files (*.log)";
		}
	}

	//----------------------------------------------------------------------------------------------
	public SummaryItemDialog(java.awt.Frame oFrame,
			ActionListener oActionListener,
			AppLogConsole appLogConsole) {
		// The dialog is modal, so making it visible blocks the caller until it closes.
		super(oFrame, "Select a Message Code", true);
		oAppLogConsole = appLogConsole;
		initialize(oActionListener);
	}

	//----------------------------------------------------------------------------------------------
	private void initialize(ActionListener oActionListener) {
		setSize(880, 700);
		// Must come before the default analysis and the table creation below, which both use it.
		oSummary = new Summary(oAppLogConsole.getXmlAppConfig().getRegularExpressionsMap());

		java.awt.Container oContentPane = getContentPane();
		JPanel oMainPanel = new JPanel();
		oMainPanel.setLayout(new BorderLayout());

		// The path is relative, so it is resolved against the process's working directory.
		oLogFileChooser = new JFileChooser("../logs");
		oLogFileChooser.addChoosableFileFilter(new LogFilter(this));
		// With its own buttons hidden, the chooser still fires its approve action, for example on
		// a double-clicked file; the listener below receives that action.
		oLogFileChooser.setControlButtonsAreShown(false);
		oLogFileChooser.addActionListener(this);
		oMainPanel.add(oLogFileChooser, BorderLayout.NORTH);

		JPanel oScanPanel = new JPanel();
		oScanPanel.setLayout(new BorderLayout());

		JPanel oScanButtonPanel = new JPanel();
		oScanButtonPanel.setLayout(new BorderLayout());
		JButton oScanButton = new JButton("Show Summary");
		ImageIcon oDownIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/downArrow16.gif"));
		oScanButton.setIcon(oDownIcon);
		oScanButton.setHorizontalTextPosition(SwingConstants.LEADING);
		oScanButton.addActionListener(this);
		oScanButtonPanel.add(oScanButton, BorderLayout.CENTER);
		oScanButtonPanel.add(new JLabel(" "), BorderLayout.SOUTH);
		oScanPanel.add(oScanButtonPanel, BorderLayout.NORTH);

		try {
			// The path is relative to the working directory. Any failure is swallowed, so the
			// dialog and table are still built.
			oSummary.analyzeLog(ResourceUtil.isNorbevia8() ? "../logs/cogserver.log" : "../logs/crnserver.log",
					"IPF", null, true);
		} catch (Exception oException) {
		}
		JScrollPane oScrollPane = new JScrollPane();
		// The table keeps this vector; later analyses do not hand it a new one.
		oSummaryItemTable = new SummaryItemTable(oSummary.getSummaryItems(), oActionListener);
		oScrollPane.setViewportView(oSummaryItemTable);
		oScanPanel.add(oScrollPane, BorderLayout.CENTER);

		oMainPanel.add(oScanPanel, BorderLayout.CENTER);

		oContentPane.add(oMainPanel);
	}

	//----------------------------------------------------------------------------------------------
	public void actionPerformed(ActionEvent oActionEvent) {
		// The analysis runs right here on the calling thread, so the wait cursor shows while the
		// dialog is busy.
		getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// actionPerformed treats every event the same way. If nothing is selected,
			// getSelectedFile returns null, and the resulting exception goes to the error dialog
			// below.
			oSummary.analyzeLog(oLogFileChooser.getSelectedFile().getAbsolutePath(), "IPF", null, true);
			// The value and column are ignored; row -1 makes the model fire a whole-table change
			// event so the rows are read again.
			oSummaryItemTable.getCoreModel().setValueAt(null, -1, 0);
		} catch (Exception oException) {
			JOptionPane.showMessageDialog(this, "Could not analyze the selected log file.\n" + oException,
					"Show Summary", JOptionPane.ERROR_MESSAGE);
		}
		// Reached after both success and error, because the catch does not rethrow.
		getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}

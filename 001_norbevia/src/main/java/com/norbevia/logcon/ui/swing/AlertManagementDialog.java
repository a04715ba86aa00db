/*
 * Edits the alert definitions loaded from an XmlAlert store: a single-selection table lists the
 * alerts, and the form below it edits the selected one. The same Vector returned by getAlerts is
 * handed to the table, so handlers change Alert objects in place and then call the model's
 * setValueAt with a null value only as a change signal. iSelectedRow ties the selection to the
 * form: valueChanged sets it and fills the fields, and focusLost, itemStateChanged and the
 * message-code callback write back to the alert at that index, doing nothing while it is -1. Only
 * Save and Close stores the SMTP server and calls save; closing the window just disposes.
 */
package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.ps.XmlAlert;
import com.norbevia.logcon.sl.Alert;
import com.norbevia.logcon.sl.AppLogConsole;
import com.norbevia.logcon.sl.ResourceUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.regexp.RE;

/**
 * Implements the four listener interfaces itself: focus events come from the text fields,
 * selection events from the table, item events from the restart check box, and action events from
 * SummaryItemDialog; the toolbar and form buttons use their own anonymous listeners instead.
 */
public class AlertManagementDialog extends JDialog implements FocusListener, ListSelectionListener, ItemListener, ActionListener {
	
	private Vector oAlertVector = null; // used as reference to Alert data stored within XmlAlert object
	private XmlAlert oXmlAlert = null;
	private AlertTable oAlertTable = null;
	/**
	 * Index into oAlertVector of the alert shown in the form, or -1 when none; every write-back
	 * handler checks it before reading the vector.
	 */
	private int iSelectedRow = -1; // a row is selected?
	/**
	 * Created on the first click of the message-code button and reused afterwards, so it is built
	 * once per dialog.
	 */
	private SummaryItemDialog oSummaryItemDialog = null;
	private JButton oCodeButton = null;
	private JTextField oCodeTextField = null;
	private JTextField oCountTextField = null;
	private JTextField oTimeWindowTextField = null;
	private JTextField oEmailTextField = null;
	private JTextField oSmtpServerTextField = null;
	private JTextField oProgramTextField = null;
	private JCheckBox oRestartCheckBox = null;
	private JButton oBrowseButton = null;
	private JButton oDeleteButton = null;
	
	private AppLogConsole oAppLogConsole = null; // we need to pass it to SummaryItemDialog
	
	/**
	 * Text model that accepts or refuses each insertion as a whole: the result must stay within
	 * iMaxLength and, after upper-casing, every character must match the allowed pattern. Example
	 * with "[0-9]" and length 2: holding "1", typing "2" gives "12"; a further "3" is refused
	 * because 3 > 2, and pasting "4x" into an empty field is refused whole because "4X" fails the
	 * match.
	 */
	private static class AllowableDocument extends PlainDocument {
		private RE oAllowableRE = null;
		private int iMaxLength = 0;
		private final AlertManagementDialog oDialog;
		
		public AllowableDocument(AlertManagementDialog oDialog, String oAllowableString, int iMaxLength) {
			this.oDialog = oDialog;
			// Wrapping as ^(...)+$ makes the whole inserted string be one or more repetitions of
			// the single-character pattern, rather than merely contain a match somewhere.
			oAllowableRE = new RE("^(" + oAllowableString + ")+$");
			this.iMaxLength = iMaxLength;
		}

		public void insertString(int iOffset, String oString, AttributeSet oAttributeSet) throws BadLocationException {
			if (oString == null) {
				return;
			}

			// Over-long insertions are dropped entirely, not truncated to fit.
			if ((getLength() + oString.length()) > iMaxLength) {
				return;
			}
			
			// Upper-casing comes before the match, so with "[A-Z0-9\\-]" a typed "a" is stored as
			// "A" instead of being refused.
			oString = oString.toUpperCase();

			if (!oAllowableRE.match(oString)) {
				return;
			}

			super.insertString(iOffset, oString, oAttributeSet);
		}
	}

	/**
	 * Non-modal, so the owner frame stays usable while alerts are edited.
	 */
	public AlertManagementDialog(Frame oFrame, AppLogConsole appLogConsole) {
		super(oFrame, "Alert Management", false);
		oAppLogConsole = appLogConsole;
		initialize();
	}
	
	/**
	 * Loads the alerts before building components, because the table and the SMTP field read
	 * oAlertVector and oXmlAlert while initComponents runs.
	 */
	private void initialize() {
		oXmlAlert = new XmlAlert();
		oXmlAlert.load();
		oAlertVector = oXmlAlert.getAlerts();

		setSize(900, 550);

		initComponents();
	}

	/**
	 * Builds the toolbar and table at the top, the alert form under them, and the SMTP field with
	 * the save button at the bottom, then leaves the form disabled until a row is selected.
	 */
	private void initComponents() {
		JPanel oMainPanel = new JPanel();
		JPanel oToolAndTablePanel = new JPanel();
		JToolBar oToolBar = new JToolBar();
		JButton oAddButton = new JButton();
		oDeleteButton = new JButton();
		JScrollPane oTableScrollPane = new JScrollPane();
		JPanel oAlertPanel = new JPanel();
		JLabel oConditionLabel = new JLabel();
		JLabel oActionLabel = new JLabel();
		oCodeButton = new JButton();
		JLabel oCountLabel = new JLabel();
		JLabel oTimeWindowLabel = new JLabel();
		oCodeTextField = new JTextField();
		oCountTextField = new JTextField();
		oTimeWindowTextField = new JTextField();
		JLabel oEmailLabel = new JLabel();
		JLabel oSmtpServerLabel = new JLabel();
		JLabel oProgramLabel = new JLabel();
		oEmailTextField = new JTextField();
		oSmtpServerTextField = new JTextField();
		oProgramTextField = new JTextField();
		oRestartCheckBox = new JCheckBox();
		JLabel oRestartLabel = new JLabel();
		oBrowseButton = new JButton();
		JPanel oSmtpOkPanel = new JPanel();
		JPanel oSmtpPanel = new JPanel();
		JPanel oOkPanel = new JPanel();
		JButton oOkButton = new JButton();
		
		getContentPane().setLayout(new BorderLayout());

		// Style 0 is Font.PLAIN; the Condition and Action headers below use style 1, Font.BOLD.
		setFont(new java.awt.Font("Arial", 0, 14));
		oMainPanel.setLayout(new BorderLayout());

		oMainPanel.setBorder(new TitledBorder("Alerts"));
		oToolAndTablePanel.setLayout(new BorderLayout());

		oToolBar.setFloatable(false);
		oToolBar.setBorder(null);
		ImageIcon oAddIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/addRow16.gif"));

		oAddButton.setIcon(oAddIcon);

		oAddButton.setBorderPainted(false);
		oAddButton.setFocusPainted(false);
		oAddButton.setHorizontalAlignment(SwingConstants.LEFT);
		oAddButton.setToolTipText(ResourceUtil.getI18NString("Button.addAlert.tooltip"));
		oAddButton.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent evt) {
				addButtonActionPerformed(evt);
			}
		});

		oToolBar.add(oAddButton);

		ImageIcon oDeleteIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/deleteRow16.gif"));

		oDeleteButton.setIcon(oDeleteIcon);

		oDeleteButton.setBorderPainted(false);
		oDeleteButton.setFocusPainted(false);
		oDeleteButton.setHorizontalAlignment(SwingConstants.LEFT);
		oDeleteButton.setToolTipText(ResourceUtil.getI18NString("Button.deleteAlert.tooltip"));
		oDeleteButton.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent evt) {
				deleteButtonActionPerformed(evt);
			}
		});

		oToolBar.add(oDeleteButton);

		oToolAndTablePanel.add(oToolBar, BorderLayout.NORTH);
		// The table works on the same Vector the handlers edit, and the dialog listens to its
		// selection model to drive the form.
		oAlertTable = new AlertTable(oAlertVector);
		oAlertTable.getSelectionModel().addListSelectionListener(this);
		oTableScrollPane.setViewportView(oAlertTable);

		oToolAndTablePanel.add(oTableScrollPane, BorderLayout.CENTER);

		oMainPanel.add(oToolAndTablePanel, BorderLayout.CENTER);

		// Form grid: column 0 holds the bold Condition and Action headers (rows 0 and 4, each
		// spanning two columns), column 1 the indented labels, column 2 the inputs and column 3
		// the Browse button; rows 1 to 3 are code, occurrences and time window, rows 5 to 7
		// e-mail, program and restart.
		oAlertPanel.setLayout(new GridBagLayout());

		oCountLabel.setText("Occurrences :");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(6, 16, 0, 6);
		oAlertPanel.add(oCountLabel, gridBagConstraints);

		oTimeWindowLabel.setText("Time window (minutes) :");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(6, 16, 0, 6);
		oAlertPanel.add(oTimeWindowLabel, gridBagConstraints);
		
		oConditionLabel.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 11));
		oConditionLabel.setText("Condition");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(18, 0, 0, 0);
		oAlertPanel.add(oConditionLabel, gridBagConstraints);

		oCodeButton.setHorizontalAlignment(SwingConstants.LEFT);
		oCodeButton.setText("Message Code..");
		oCodeButton.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent evt) {
				codeButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(6, 16, 0, 6);
		oAlertPanel.add(oCodeButton, gridBagConstraints);

		oCodeTextField.setColumns(15);
		oCodeTextField.addFocusListener(this);
		// Message codes take at most 15 characters, each a letter, digit or hyphen.
		oCodeTextField.setDocument(new AllowableDocument(this, "[A-Z0-9\\-]", 15));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(6, 0, 0, 0);
		oAlertPanel.add(oCodeTextField, gridBagConstraints);

		oCountTextField.setColumns(3);
		oCountTextField.addFocusListener(this);
		// Occurrences are limited to two digits (0 to 99) and the time window below to five (0 to
		// 99999), so a non-empty value always parses into an int in focusLost without overflow.
		oCountTextField.setDocument(new AllowableDocument(this, "[0-9]", 2));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(6, 0, 0, 0);
		oAlertPanel.add(oCountTextField, gridBagConstraints);

		oTimeWindowTextField.setColumns(5);
		oTimeWindowTextField.addFocusListener(this);
		oTimeWindowTextField.setDocument(new AllowableDocument(this, "[0-9]", 5));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(6, 0, 0, 0);
		oAlertPanel.add(oTimeWindowTextField, gridBagConstraints);

		oEmailLabel.setText("Send E-mail to :");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(6, 16, 0, 6);
		oAlertPanel.add(oEmailLabel, gridBagConstraints);

		// E-mail, program and SMTP fields get no input filter, so any text is accepted.
		oEmailTextField.setColumns(32);
		oEmailTextField.addFocusListener(this);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(6, 2, 0, 0);
		oAlertPanel.add(oEmailTextField, gridBagConstraints);

		oProgramLabel.setText("Run program :");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(6, 16, 0, 6);
		oAlertPanel.add(oProgramLabel, gridBagConstraints);

		oProgramTextField.setColumns(32);
		oProgramTextField.addFocusListener(this);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(6, 2, 0, 0);
		oAlertPanel.add(oProgramTextField, gridBagConstraints);

		oBrowseButton.setText("Browse...");
		oBrowseButton.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent evt) {
				programButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(6, 10, 0, 0);
		oAlertPanel.add(oBrowseButton, gridBagConstraints);

		 oRestartLabel.setText("Restart Norbevia service :");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.insets = new Insets(6, 16, 20, 6);
		oAlertPanel.add(oRestartLabel, gridBagConstraints);
		
		oRestartCheckBox.setSelected(false);
		oRestartCheckBox.addItemListener(this);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(6, 0, 18, 0);
		oAlertPanel.add(oRestartCheckBox, gridBagConstraints);

		oActionLabel.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 11));
		oActionLabel.setText("Action");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(8, 0, 0, 0);
		oAlertPanel.add(oActionLabel, gridBagConstraints);

		oMainPanel.add(oAlertPanel, BorderLayout.SOUTH);

		getContentPane().add(oMainPanel, BorderLayout.CENTER);

		oSmtpPanel.setLayout(new BorderLayout(6, 0));

		oSmtpPanel.setBorder(new TitledBorder(""));
		oSmtpServerLabel.setText("SMTP Server :");

		oSmtpPanel.add(oSmtpServerLabel, BorderLayout.WEST);

		if (oXmlAlert != null) { // the SMTP server is set once here, not per selected alert
			oSmtpServerTextField.setText(oXmlAlert.getSmtpServer());
		}
		oSmtpPanel.add(oSmtpServerTextField, BorderLayout.CENTER);

		oOkPanel.setBorder(new TitledBorder(""));
		oOkButton.setText("Save and Close");
		ImageIcon oSaveIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/saveAlert16.gif"));

		oOkButton.setIcon(oSaveIcon);
		oOkButton.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		oOkPanel.add(oOkButton);

		oSmtpOkPanel.setLayout(new BorderLayout());

		oSmtpOkPanel.add(oSmtpPanel, BorderLayout.NORTH);

		oSmtpOkPanel.add(oOkPanel, BorderLayout.SOUTH);

		getContentPane().add(oSmtpOkPanel, BorderLayout.SOUTH);

		// The form starts disabled because iSelectedRow is -1 until the table reports a selection.
		enableAlertComponents(false);

		// Closing the window disposes without calling save; only the Save and Close button stores
		// the changes.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				windowIsClosing(evt);
			}
		});
	}

	/**
	 * Switches every per-alert control together and greys the disabled text fields; the delete
	 * button follows too, since without a selection there is nothing to delete.
	 */
	private void enableAlertComponents(boolean bEnabled) {
		oCodeButton.setEnabled(bEnabled);
		oCodeTextField.setEnabled(bEnabled);
		oCodeTextField.setBackground((bEnabled == true) ? Color.white : Color.lightGray);
		oCountTextField.setEnabled(bEnabled);
		oCountTextField.setBackground((bEnabled == true) ? Color.white : Color.lightGray);
		oTimeWindowTextField.setEnabled(bEnabled);
		oTimeWindowTextField.setBackground((bEnabled == true) ? Color.white : Color.lightGray);
		oEmailTextField.setEnabled(bEnabled);
		oEmailTextField.setBackground((bEnabled == true) ? Color.white : Color.lightGray);
		oProgramTextField.setEnabled(bEnabled);
		oProgramTextField.setBackground((bEnabled == true) ? Color.white : Color.lightGray);
		oRestartCheckBox.setEnabled(bEnabled);
		oBrowseButton.setEnabled(bEnabled);
		oDeleteButton.setEnabled(bEnabled);
	}

	/**
	 * Appends a blank Alert, signals the model with row -1, then selects the new last row; that
	 * selection fires valueChanged, which recomputes iSelectedRow and fills the form from the new
	 * alert. Example: with 3 alerts the new one lands at index 3 and becomes row 3.
	 */
	private void addButtonActionPerformed(ActionEvent evt) {
		Alert oAlert = new Alert();
		oAlertVector.add(oAlert);
		
		oAlertTable.getModel().setValueAt(null, -1, 0); // we updated it, table will know that
		iSelectedRow = oAlertVector.size() - 1; // the last one
		oAlertTable.getSelectionModel().setSelectionInterval(iSelectedRow, iSelectedRow);
		oCodeTextField.requestFocus(); // so we can start writing
	}

	private void deleteButtonActionPerformed(ActionEvent evt) {
		// No row is selected, so there is nothing to remove.
		if (iSelectedRow < 0) {
			return;
		}
		
		oAlertVector.remove(iSelectedRow);
		oAlertTable.getModel().setValueAt(null, -1, 0); // we updated it, table will know that
		// With -1, later focus and item events are ignored until a row is selected again.
		iSelectedRow = -1; // deleted selection
	}

	private void codeButtonActionPerformed(ActionEvent evt) {
		if (oSummaryItemDialog == null) {
			// The dialog is given this object as its listener, so a chosen code comes back through
			// actionPerformed at the end of this class.
			oSummaryItemDialog = new SummaryItemDialog(JOptionPane.getFrameForComponent(this), this, oAppLogConsole);
		}
		oSummaryItemDialog.show();
	}
	
	private void programButtonActionPerformed(ActionEvent evt) {
		// Browsing starts in the working directory; cancelling leaves the program field unchanged.
		JFileChooser oFileChooser = new JFileChooser(".");
		int iReturnValue  = oFileChooser.showOpenDialog(this);

		if (iReturnValue  == JFileChooser.APPROVE_OPTION) {
			oProgramTextField.setText(oFileChooser.getSelectedFile().getAbsolutePath());
			oProgramTextField.requestFocus(); // losing focus later stores the value
		}
	}
	
	private void okButtonActionPerformed(ActionEvent evt) {
		if (oXmlAlert != null) {
			// The SMTP server field is read only here; alert edits were already written into the
			// shared Vector by the focus and item handlers.
			oXmlAlert.setSmtpServer(oSmtpServerTextField.getText());
			oXmlAlert.save();
		}
		dispose();
	}

	final void windowIsClosing(WindowEvent evt) {
		dispose();
	}

	/**
	 * Nothing happens on focus gain; values are stored only when a field loses focus.
	 */
	public void focusGained(FocusEvent oFocusEvent) {
	}

	public void focusLost(FocusEvent oFocusEvent) {
		Object oObject = oFocusEvent.getSource();
		// Ignores non-text sources and any event while no alert is selected.
		if (!(oObject instanceof JTextField) || (iSelectedRow < 0)) {
			return;
		}
		
		String oValueString = ((JTextField) oObject).getText();
		Alert oAlert = (Alert) oAlertVector.get(iSelectedRow);
		if (oObject == oCodeTextField) {
			oAlert.setMessageCode(oValueString);
		}
		else if (oObject == oCountTextField) {
			// An emptied occurrences field keeps the alert's previous count instead of parsing an
			// empty string; the time window below is handled the same way.
			if (oValueString.length() > 0) {
				oAlert.setCount(new Integer(oValueString));
			}
		}
		else if (oObject == oTimeWindowTextField) {
			if (oValueString.length() > 0) {
				oAlert.setWindowMinutes(new Integer(oValueString));
			}
		}
		else if (oObject == oEmailTextField) {
			oAlert.setEmailAddress(oValueString);
		}
		else if (oObject == oProgramTextField) {
			oAlert.setProgram(oValueString);
		}
		// Column 0 is signalled whichever field changed, including an empty count or time window
		// that stored nothing.
		oAlertTable.getModel().setValueAt(null, iSelectedRow, 0); // we updated it, table will know that
	}

	/**
	 * Writes the restart flag back. When valueChanged calls setSelected and the state flips, the
	 * event lands here with iSelectedRow already set, so it rewrites into the same alert the flag
	 * just read from it.
	 */
	public void itemStateChanged(ItemEvent oItemEvent) {
		Object oObject = oItemEvent.getItemSelectable();
		if (!(oObject instanceof JCheckBox) || (iSelectedRow < 0)) {
			return;
		}
		
		Alert oAlert = (Alert) oAlertVector.get(iSelectedRow);
		if (oObject == oRestartCheckBox) {
			oAlert.setRestartService((oItemEvent.getStateChange() == ItemEvent.SELECTED) ? true : false);
		}
		// Column 2 is signalled for the restart flag, while the text fields use column 0.
		oAlertTable.getModel().setValueAt(null, iSelectedRow, 2); // we updated it, table will know that
	}

	public void valueChanged(ListSelectionEvent oListSelectionEvent) {
		// Reset first, so while the selection is still adjusting, or when no row remains selected,
		// the write-back handlers see no selection even if the form controls are still enabled.
		iSelectedRow = -1;
		if ((oListSelectionEvent == null) || (oListSelectionEvent.getValueIsAdjusting() == true)) {
			return;
		}
		
		int iaSelectedRows[] = oAlertTable.getSelectedRows();
		if ((iaSelectedRows != null) && (iaSelectedRows.length > 0)) { // we select only the first one if multiple are selected
			iSelectedRow = iaSelectedRows[0];
		}
		enableAlertComponents((iSelectedRow >= 0) ? true : false);

		if (iSelectedRow >= 0) {
			Alert oAlert = (Alert) oAlertVector.get(iSelectedRow);
			oCodeTextField.setText(oAlert.getMessageCode());
			// Count and window minutes are turned into text through Integer, then pass through the
			// digit filters of their fields.
			oCountTextField.setText((new Integer(oAlert.getCount())).toString());
			oTimeWindowTextField.setText((new Integer(oAlert.getWindowMinutes())).toString());
			oEmailTextField.setText(oAlert.getEmailAddress());
			oProgramTextField.setText(oAlert.getProgram());
			oRestartCheckBox.setSelected(oAlert.isRestartService());
		}
	}

	/**
	 * The code shown in the field goes through its filter (upper-cased, at most 15 allowed
	 * characters), while the alert receives the action command text as it is.
	 */
	public void actionPerformed(ActionEvent oActionEvent) { // a message code was chosen in SummaryItemDialog
		// Hidden rather than disposed, so codeButtonActionPerformed can show the same instance
		// again.
		oSummaryItemDialog.hide();
		oCodeTextField.setText(oActionEvent.getActionCommand());
		if (iSelectedRow >= 0) {
			Alert oAlert = (Alert) oAlertVector.get(iSelectedRow);
			oAlert.setMessageCode(oActionEvent.getActionCommand());
			oAlertTable.getModel().setValueAt(null, iSelectedRow, 0); // we updated it, table will know that
		}
	}
}

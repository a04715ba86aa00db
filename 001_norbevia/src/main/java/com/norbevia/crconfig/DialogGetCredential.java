/*
 * Shows a modal dialog that asks for a password twice and, unless it is in password-only mode, a
 * username too. Every constructor hands its arguments to commonInit, which stacks label and field
 * rows in one grid column, wires the buttons and keys, and sizes and centres the window. Pressing
 * OK runs Action_OK, which reads the fields, swaps the mask back for a passed-in password, and
 * compares password with confirmation. Only a match sets m_bOK and closes the dialog. Cancel,
 * Escape, Alt+F4 and the window's close box all dispose the dialog through Terminate without
 * setting m_bOK.
 */
package com.norbevia.crconfig;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;

/**
 * This dialog box enables a user to enter username (optional) and password and to confirm the password.
 * 
 */
public class DialogGetCredential extends JDialog implements ActionListener, FocusListener {

  /**
   * Results of the dialog: after a match on OK these hold the username (not in password-only
   * mode), the password and its confirmation as read from the fields.
   */
  protected String m_username;
  protected String m_password;
  /**
   * The password given to the constructor; null means there is no mask to swap back in Action_OK.
   */
  protected String m_oldpassword;
  protected String m_oldusername;
  protected String m_confirm;
  /**
   * Set to true only in Action_OK when password and confirmation match; every other way of closing
   * leaves it false.
   */
  protected boolean m_bOK;

  private JPanel m_panel;
  CnfgField m_fieldUsername;
  JPasswordField m_fieldPassword;
  private JPasswordField m_fieldConfirm;
  private CnfgButton m_buttonOK, m_buttonCancel;
  /**
   * When true, no username field is created and m_fieldUsername stays null.
   */
  boolean m_isPasswordOnly = false;

  /**
   * Creates a credential dialog.
   * 
   * @param frame  Use this as parent for the dialog
   * @param title  The title for the dialog
   * @param sUserLabel  Field label for username
   * @param sValueLabel  Field label for the value
   * @param sConfirmValueLabel  Field label for confirmation of the value
   * @param isPasswordOnly  Whether only the password is asked for
   */
  public DialogGetCredential(Frame frame, String title, String sUserLabel, String sValueLabel, String sConfirmValueLabel, boolean isPasswordOnly, String username, String password) {
    super(frame, title, true);
    commonInit(frame, isPasswordOnly, sUserLabel, sValueLabel, sConfirmValueLabel, username, password);
  }

  public DialogGetCredential(Dialog dialog, String title, String sUserLabel, String sValueLabel, String sConfirmValueLabel, boolean isPasswordOnly, String username, String password) {
    super(dialog, title, true);
    commonInit(dialog, isPasswordOnly, sUserLabel, sValueLabel, sConfirmValueLabel, username, password);
  }
  
  /**
   * Variants without a username pass null, so the username field starts with m_username as it
   * stands, which is still null unless set elsewhere.
   */
  public DialogGetCredential(Frame frame, String title, String sUserLabel, String sValueLabel, String sConfirmValueLabel, boolean isPasswordOnly, String password) {
	    super(frame, title, true);
	    commonInit(frame, isPasswordOnly, sUserLabel, sValueLabel, sConfirmValueLabel, null, password);
	}

	public DialogGetCredential(Dialog dialog, String title, String sUserLabel, String sValueLabel, String sConfirmValueLabel, boolean isPasswordOnly, String password) {
	    super(dialog, title, true);
	    commonInit(dialog, isPasswordOnly, sUserLabel, sValueLabel, sConfirmValueLabel, null, password);
	}

  // Builds the fields, labels and buttons of the dialog
  private void commonInit(Component frame, boolean isPasswordOnly, String sUserLabel, String sValueLabel, String sConfirmValueLabel, String username, String password) {
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    // Labels get 10 pixels above them and fields only 2, so each field sits close under its own
    // label.
    Insets ins1 = new Insets(10, 10, 0, 10);
    Insets ins2 = new Insets(2, 10, 0, 10);
    
    this.m_isPasswordOnly = isPasswordOnly;
    getContentPane().setLayout(new BorderLayout());
    setResizable(false);
    m_panel = new JPanel();
    getContentPane().add(m_panel, BorderLayout.CENTER);
    m_panel.setLayout(gridbag);

    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 1.0;
    c.insets = ins1;

    // Escape is bound on the panel rather than the root pane, so its source is m_panel, which
    // DialogGetCredentialCancelListener checks for.
    m_panel.registerKeyboardAction(new DialogGetCredentialCancelListener(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    // Alt+F4 arrives in actionPerformed with the root pane as source, which that method treats as
    // cancel.
    getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    // Rows are fixed by gridy: 1 and 2 username label and field, 3 and 4 password, 5 and 6
    // confirmation, 7 buttons, so password-only mode simply leaves rows 1 and 2 empty.
    if(!isPasswordOnly){
	    if(username!=null){
	    	m_username = username;
	    	m_oldusername = username;
	    }
	    m_fieldUsername = new CnfgField(1, 1, 300, m_username, false);
	    // Username
	    c.gridx = 1;
	    c.gridy = 2;
	    c.gridwidth = 8;
	    c.insets = ins2;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    gridbag.setConstraints(m_fieldUsername, c);
	    m_panel.add(m_fieldUsername);
	
	    c.gridwidth = 1;
	    c.fill = GridBagConstraints.NONE;
	
	    // getLastAccelerator is called directly after getMessage for this same label, with no
	    // other lookup in between; the three label blocks keep that order.
	    String userLabel = CnfgResource.getMessage(sUserLabel);
	    CnfgLabel labelUsername = new CnfgLabel(300, userLabel, CnfgResource.getLastAccelerator(), m_fieldUsername);
	
	    c.gridx = 1;
	    c.gridy = 1;
	    c.gridwidth = 8;
	    c.insets = ins1;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    gridbag.setConstraints(labelUsername, c);
	    m_panel.add(labelUsername);
	
	    c.gridwidth = 1;
	    c.fill = GridBagConstraints.NONE;
    }
    // Password 
    this.m_oldpassword = password;
    // Both the password and the confirmation fields start from the passed password; with null,
    // m_password and m_confirm stay null and the fields start empty.
    if(password!=null){
    	m_password = password;
    	m_confirm = password;
    }
    m_fieldPassword = new JPasswordField(m_password);
    c.gridx = 1;
    c.gridy = 4;
    c.gridwidth = 8;
    c.insets = ins2;
    c.fill = GridBagConstraints.HORIZONTAL;
    gridbag.setConstraints(m_fieldPassword, c);
    m_panel.add(m_fieldPassword);
    // A passed password is never shown: both fields hold the same eight-character mask, which
    // OK reads as the passed password when it is left as it is.
    if (password != null)
      m_fieldPassword.setText("********");

    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;

    String valueLabel = CnfgResource.getMessage(sValueLabel);
    CnfgLabel labelPassword = new CnfgLabel(300, valueLabel, CnfgResource.getLastAccelerator(), m_fieldPassword);

    c.gridx = 1;
    c.gridy = 3;
    c.gridwidth = 8;
    c.insets = ins1;
    c.fill = GridBagConstraints.HORIZONTAL;
    gridbag.setConstraints(labelPassword, c);
    m_panel.add(labelPassword);

    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;

    // Password confirm
    m_fieldConfirm = new JPasswordField(m_confirm);
    c.gridx = 1;
    c.gridy = 6;
    c.gridwidth = 8;
    c.insets = ins2;
    c.fill = GridBagConstraints.HORIZONTAL;
    gridbag.setConstraints(m_fieldConfirm, c);
    m_panel.add(m_fieldConfirm);
    // Same mask as the password field, so an untouched dialog compares "********" with "********"
    // in Action_OK and both turn back into the passed password.
    if (password != null)
      m_fieldConfirm.setText("********");
    
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;

    String confirmLabel = CnfgResource.getMessage(sConfirmValueLabel);

    CnfgLabel labelConfirm = new CnfgLabel(300, confirmLabel, CnfgResource.getLastAccelerator(), m_fieldConfirm);

    c.gridx = 1;
    c.gridy = 5;
    c.gridwidth = 8;
    c.insets = ins1;
    c.fill = GridBagConstraints.HORIZONTAL;
    gridbag.setConstraints(labelConfirm, c);
    m_panel.add(labelConfirm);

    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;

    // The glue before OK pushes both buttons to the right end of row 7.
    Box buttonBox = new Box(BoxLayout.X_AXIS);

    c.gridx = 1;
    c.gridy = 7;
    c.gridwidth = 8;
    c.insets = new Insets(20, 10, 6, 10);
    c.anchor = GridBagConstraints.NORTH;
    gridbag.setConstraints(buttonBox, c);
    m_panel.add(buttonBox);
    m_buttonOK = new CnfgButton(CnfgResource.getMessage("Label.ButtonOK.NoAccelerator")); //$NON-NLS-1$

    // Makes Enter in any field act as a press of OK.
    getRootPane().setDefaultButton(m_buttonOK);

    buttonBox.add(Box.createGlue());
    buttonBox.add(m_buttonOK);
    buttonBox.add(Box.createHorizontalStrut(6));

    m_buttonCancel = new CnfgButton(CnfgResource.getMessage("Label.ButtonCancel.NoAccelerator")); //$NON-NLS-1$
    buttonBox.add(m_buttonCancel);
    buttonBox.add(Box.createHorizontalStrut(6));

    // Add listeners for buttons
    m_buttonOK.addActionListener(this);
    m_buttonCancel.addActionListener(this);

    // Closing the window counts as cancel: Terminate runs and m_bOK stays false.
    addWindowListener(new WindowAdapter() {

      public void windowClosing(WindowEvent event) {
        Terminate();
      }
    });
    // Packed before centring, since setLocationRelativeTo places the window using its current
    // size.
    CnfgUtils.pack(this);

    // Position window at center of given frame
    setLocationRelativeTo(frame);

    // When the dialog itself gets focus it hands it to the first field; in password-only mode that
    // must be the password field, because the username field was never created.
    addFocusListener(new FocusAdapter() {

      public void focusGained(FocusEvent event) {
        if(m_isPasswordOnly) m_fieldPassword.requestFocus(); else m_fieldUsername.requestFocus();        
      }
    });
	// Registers this dialog so that focusGained below selects the whole content of either password
	// field.
	if(m_fieldPassword !=null){
		m_fieldPassword.addFocusListener(this);
	}
	if(m_fieldConfirm !=null){
		m_fieldConfirm.addFocusListener(this);
	}
  }

  /**
   * Sources are matched by identity: the root pane (Alt+F4) and Cancel close without a result, OK
   * goes through validation.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == this.getRootPane()) {
      Terminate();
    }
    else if (e.getSource() == m_buttonOK) {
      Action_OK();
    }
    else if (e.getSource() == m_buttonCancel) {
      Terminate();
    }

  }

  private void Action_OK() {

    // m_password and later m_username are overwritten before any check, so after a rejected OK
    // they hold the rejected input.
    m_password = new String(m_fieldPassword.getPassword());
    // the mask left as it was keeps the password passed in
    if (m_oldpassword != null && m_password.equals("********"))
      m_password = m_oldpassword;
    if (!this.m_isPasswordOnly) {
      m_username = new String(m_fieldUsername.getText());
      // Empty username together with empty password asks a yes/no question; a return of 1 keeps
      // the dialog open on the username field, any other answer goes on to the confirmation check.
      if (m_username.length() == 0 && m_password.length() == 0) {
        Object[] args = new Object[] { CnfgResource.getMessage("Message.errorOnEditCredential.usernameempty.notification"), CnfgResource.getMessage("Message.errorOnEditCredential.usernameempty.resolution") };
        if (DialogMessage.showDialog(args, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNO, 0) == 1) {
          m_fieldUsername.requestFocus();
          return;
        }
      }
    }

    // Example: passed password "abc", the password field left as the mask and "abc" typed in
    // confirmation: both sides become "abc" and OK succeeds.
    m_confirm = new String(m_fieldConfirm.getPassword());
    if (m_oldpassword != null && m_confirm.equals("********"))
      m_confirm = m_oldpassword;
    // compareTo returning 0 means the two strings are equal, including when both are empty.
    if (m_password.compareTo(m_confirm)==0) {
      m_bOK = true;
      Terminate();
    }
    else {
      Object args[] = { CnfgResource.getMessage("Message.errorOnEditCredential.confirm.notification"), CnfgResource.getMessage("Message.errorOnEditCredential.confirm.resolution") };
      DialogMessage.showDialog(args, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_ERROR, DialogMessage.OPTS_NOARGS, 0);
      // Clearing both fields also removes the mask, so on the next OK whatever is typed is taken
      // literally.
      m_fieldPassword.setText("");
      m_fieldConfirm.setText("");
      m_fieldPassword.requestFocus();
    }
  }

  /**
   * For a modal dialog, dispose also lets the call that showed it return.
   */
  public void Terminate() {
    dispose();
  }

  /**
   * Reacts only to the Escape binding registered on m_panel in commonInit.
   */
  class DialogGetCredentialCancelListener implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      if (e.getSource() == DialogGetCredential.this.m_panel) {
        DialogGetCredential.this.Terminate();
      }

    }

  }

/**
 * Nothing needs to happen on focus loss; the method exists only to complete FocusListener.
 */
public void focusLost(FocusEvent e) {
}

/**
 * Selects everything in a password field as it gains focus, so typing replaces the old content,
 * mask included.
 */
public void focusGained(FocusEvent e) {
	Object comp = e.getSource();
	if (JPasswordField.class.isInstance(comp)) {	
		JPasswordField pwd = (JPasswordField)comp;
		// Example: the mask "********" has length 8, so the selection runs from 0 to 8; an empty
		// field gets no selection.
		if(pwd.getPassword().length>0){
			pwd.setSelectionStart(0);
			pwd.setSelectionEnd(pwd.getPassword().length);
		}
	}

}
}

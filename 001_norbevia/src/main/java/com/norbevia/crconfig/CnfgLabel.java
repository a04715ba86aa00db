package com.norbevia.crconfig;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/*
 * Special label class to add support for keyboard accelerators.
 * 
 * The Alt-<char> shortcut of this label selects the component linked
 * with it. Text fields and password fields get a focus accelerator;
 * for other components (such as combo boxes) the shortcut grabs the
 * focus and shows the combo box popup.
 */
class CnfgLabel extends JLabel implements ActionListener {

	/**
	 * Label with a fixed size. Its shortcut key is bound to the component the label is for.
	 */
	public CnfgLabel(int iWidth, String szLabel, char shortcutKey, 
		Component xcComponent) 
	{
		super(szLabel);
		Initialize(iWidth, shortcutKey , xcComponent);
	}
	
	public CnfgLabel(int iWidth, String szLabel, Component xcComponent) 
	{
		super(szLabel);
		// Passing 0 as the key skips all shortcut registration in Initialize.
		Initialize(iWidth, (char) 0, xcComponent);
	}

	/**
	 * Fired by the Alt shortcut registered for combo boxes. Other components keep the label's
	 * own mnemonic, which moves the focus to them.
	 */
	public void actionPerformed(ActionEvent e) {
		Component xcComp = getLabelFor();
		String componentName = xcComp.getClass().getName();
		
		if (componentName == null) return;
		// Set focus if the component is a combo box
		if (componentName.endsWith("JComboBox")) {
			JComboBox comboBox = (JComboBox)xcComp;
			
			// grab the focus and show the pop up
			comboBox.grabFocus();
			comboBox.showPopup();
		}
	}

	/**
	 * Both the minimum and preferred sizes return the fixed dimension from Initialize, so the
	 * layout never grows or shrinks this label.
	 */
	public Dimension getMinimumSize() {
		return d;
	}

	public Dimension getPreferredSize() {
		return d;
	}
	
	public void Initialize(int iWidth, char outShortcutKey, Component xcComponent) {
		// The height is one less than CRConfigFrame.controlHeight.
		d = new Dimension(iWidth, CRConfigFrame.controlHeight - 1);

		// The key is lowercased before use as the mnemonic, accelerator or keystroke.
		String scString = new String("" + outShortcutKey).toLowerCase();
		char shortcutKey = scString.charAt(0);
		
		if (shortcutKey != 0) {
			setLabelFor(xcComponent);
			setDisplayedMnemonic(shortcutKey);
			
			// Register the shortcut key
			String componentName = xcComponent.getClass().getName();
			if (componentName == null) return;

			// If the component is a text field, set the focus accelerator
			if (componentName.endsWith("JTextField")) {
				JTextField field = (JTextField)xcComponent;
				field.setFocusAccelerator(shortcutKey);
			} else if (componentName.endsWith("JPasswordField")) {
				JPasswordField field = (JPasswordField)xcComponent;
				field.setFocusAccelerator(shortcutKey);
			} else if (componentName.endsWith("JComboBox")) {
				// The shortcut works anywhere in the focused window, not only when this label has
				// focus.
				registerKeyboardAction(
					this, 
					KeyStroke.getKeyStroke(Character.toUpperCase(shortcutKey), ActionEvent.ALT_MASK),
					JComponent.WHEN_IN_FOCUSED_WINDOW);
			}
		}
	}

	private Dimension d;
}

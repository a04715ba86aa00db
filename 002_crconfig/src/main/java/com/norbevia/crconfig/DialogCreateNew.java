/*
 * Shows a modal dialog that asks for a new instance name and type, then creates an instance folder
 * under the folder held by the given tree node and reports the insertion through DataManager. The
 * constructor lays out a grid-bag form and fills the type combo from the templated parameter's
 * available options, sorted by collation key. A subtype combo is added only when some option
 * belongs to a group; group entries stand in for their members, and choosing one reloads the
 * subtype combo through itemStateChanged. OK checks the name, the selection and duplicates, then
 * creates the folder and disposes the dialog.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.CnfgNodeInsertedEvent;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.Folder;
import com.norbevia.crconfig.data.Option;
import com.norbevia.crconfig.data.TemplatedParameter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

public class DialogCreateNew extends JDialog implements ActionListener,
		ItemListener {
	private static final long serialVersionUID = 651575114186132224L;

	/**
	 * Starts as the name passed in, which also pre-fills the name field; Action_OK overwrites it
	 * with the field's text.
	 */
	private String m_instanceName;

	// GUI
	private JPanel m_panel;

	private CnfgField m_fieldInstanceName;

	private CnfgComboBox m_instanceType;

	private CnfgButton m_buttonOK;

	private CnfgButton m_buttonCancel;

	/**
	 * Supplies the option lists, and its parent is searched for folders whose name clashes with
	 * the new one.
	 */
	private TemplatedParameter m_tp;

	/**
	 * Its user object must be a Folder, because Action_OK casts it to add the new instance under
	 * it.
	 */
	private DefaultMutableTreeNode m_treeNode;

	/**
	 * Stays null unless loadChoiceItems reports a group option; Action_OK only reads it when a
	 * group option is selected, which can exist only in that case.
	 */
	private CnfgComboBox m_instanceSubType;

	public DialogCreateNew(CRConfigFrame parent, String instanceName,
			TemplatedParameter tp, DefaultMutableTreeNode treeNode, String title) {
		super(parent, title, true);
		m_instanceName = instanceName;
		m_tp = tp;
		m_treeNode = treeNode;

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		Insets ins1 = new Insets(10, 10, 0, 10);
		Insets ins2 = new Insets(2, 10, 0, 10);

		setResizable(false);

		m_panel = new JPanel();
		getContentPane().add(m_panel, BorderLayout.CENTER);
		m_panel.setLayout(gridbag);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.insets = ins1;
		// Escape is bound on the panel, and DialogCreateNewCancelListener acts only when the panel
		// is the event source.
		m_panel.registerKeyboardAction(new DialogCreateNewCancelListener(),
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Alt+F4 reaches actionPerformed with the root pane as source, which closes the dialog.
		getRootPane().registerKeyboardAction(this,
				KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		// Instance Name
		m_fieldInstanceName = new CnfgField(1, 1, 300, instanceName, false);
		// Grid rows run: name label 1, name field 2, type label 3, type combo 4, optional subtype
		// label and combo 5 and 6, then the buttons.
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 8;
		c.insets = ins2;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(m_fieldInstanceName, c);
		m_panel.add(m_fieldInstanceName);
		// The same constraints object is reused for every component, so width and fill are reset
		// after each add.
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;

		// Arguments run left to right, so getLastAccelerator and getLastAcceleratorIndex are
		// called after getMessage for this label's key.
		CnfgLabel xcLabelInstanceName = new CnfgLabel(300,
				CnfgResource.getMessage("Label.DialogCreateNew.name"),
				CnfgResource.getLastAccelerator(),
				CnfgResource.getLastAcceleratorIndex(), m_fieldInstanceName);
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 8;
		c.insets = ins1;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(xcLabelInstanceName, c);
		m_panel.add(xcLabelInstanceName);
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;

		// Template Type
		m_instanceType = new CnfgComboBox() {
			private static final long serialVersionUID = -4809870746181792194L;
			// Width is fixed at 230 and height at one pixel above controlHeight, for both
			// preferred and minimum size.
			Dimension d = new Dimension(230,
					CnfgFontSetting.controlHeight + 1);

			public Dimension getPreferredSize() {
				return d;
			}

			public Dimension getMinimumSize() {
				return d;
			}
		};
		m_instanceType.setEditable(false);
		m_instanceType.initUIandEditor();
		m_instanceType.setMaximumRowCount(10);
		// The returned flag decides whether the subtype row is built further down.
		boolean bRenderSubTypeComboBox = loadChoiceItems();
		int itemCount = m_instanceType.getItemCount();
		// With zero or one entry there is nothing to choose, so the combo is disabled.
		if (itemCount <= 1) {
			m_instanceType.setEnabled(false);
		}
		c.gridx = 1;
		c.gridy = 4;
		c.gridwidth = 6;
		c.insets = ins2;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(m_instanceType, c);
		m_panel.add(m_instanceType);
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;

		CnfgLabel xcLabelTemplateType = new CnfgLabel(300,
				CnfgResource.getMessage("Label.DialogCreateNew.type"),
				CnfgResource.getLastAccelerator(),
				CnfgResource.getLastAcceleratorIndex(), m_instanceType);
		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 8;
		c.insets = ins1;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(xcLabelTemplateType, c);
		m_panel.add(xcLabelTemplateType);
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;

		// TemplateSubType
		int gridy_idx = 5;
		if (bRenderSubTypeComboBox) {
			// The listener is added only after the items are loaded; adding the first item selects
			// it, and that change must not reach itemStateChanged while m_instanceSubType is still
			// null.
			m_instanceType.addItemListener(this);
			
			createInstanceSubTypeComboBox();

			c.gridx = 1;
			// Label goes in row 5 and combo in row 6, and gridy_idx then becomes 7 so the buttons
			// move below them; without a subtype the buttons sit in row 5.
			c.gridy = gridy_idx + 1;
			c.gridwidth = 6;
			c.insets = ins2;
			c.fill = GridBagConstraints.HORIZONTAL;
			gridbag.setConstraints(m_instanceSubType, c);
			m_panel.add(m_instanceSubType);
			c.gridwidth = 1;
			c.fill = GridBagConstraints.NONE;

			
			CnfgLabel xcLabelTemplateSubType = new CnfgLabel(
					300,
					CnfgResource.getMessage("Label.DialogCreateNew.subtype"),
					CnfgResource.getLastAccelerator(),
					CnfgResource.getLastAcceleratorIndex(), m_instanceSubType);
			
			c.gridx = 1;
			c.gridy = gridy_idx;
			c.gridwidth = 8;
			c.insets = ins1;
			c.fill = GridBagConstraints.HORIZONTAL;
			gridbag.setConstraints(xcLabelTemplateSubType, c);
			m_panel.add(xcLabelTemplateSubType);
			c.gridwidth = 1;
			c.fill = GridBagConstraints.NONE;
			
			gridy_idx += 2;
		}

		// Buttons
		Box buttonBox = new Box(BoxLayout.X_AXIS);
		c.gridx = 1;
		c.gridy = gridy_idx;
		c.gridwidth = 8;
		c.insets = new Insets(20, 10, 6, 10);
		c.anchor = GridBagConstraints.NORTH;
		gridbag.setConstraints(buttonBox, c);
		m_panel.add(buttonBox);

		m_buttonOK = new CnfgButton(CnfgResource
				.getMessage("Label.ButtonOK.NoAccelerator"));
		// Enter presses OK.
		getRootPane().setDefaultButton(m_buttonOK);
		buttonBox.add(Box.createGlue());
		buttonBox.add(m_buttonOK);
		buttonBox.add(Box.createHorizontalStrut(6));
		m_buttonCancel = new CnfgButton(CnfgResource
				.getMessage("Label.ButtonCancel.NoAccelerator"));
		buttonBox.add(m_buttonCancel);
		buttonBox.add(Box.createHorizontalStrut(6));
		m_buttonOK.addActionListener(this);
		m_buttonCancel.addActionListener(this);
		// Closing the window from its title bar disposes it the same way as Cancel.
		WindowListener windowListener = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Terminate();
			}
		};
		addWindowListener(windowListener);
		CnfgUtils.pack(this);
		setLocationRelativeTo(parent);

		// Whenever the dialog itself gains focus, focus is passed on to the name field.
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				m_fieldInstanceName.requestFocus();
			}
		});
	}

	/**
	 * Returns true if any option has a group name. Options are sorted by collation key through a
	 * TreeMap, so two options whose strings collate equal keep only the later one. Each group is
	 * added once, as a new group option at the place of its first member. Example: "a" and "b" in
	 * group g plus ungrouped "c" sort to a, b, c and give combo entries [g, c].
	 */
	private boolean loadChoiceItems() {
		boolean hasGrpOption = false;
		
		// 1. Get all allowed options
		List<Option> options = m_tp.getAvailableOptions(true);
		
		// 2. Sort by locale
		Collator collator = Collator.getInstance();
		TreeMap sortedMap = new TreeMap();
		Iterator it = options.iterator();
		while (it.hasNext()) {
			Option option = (Option) it.next();
			if (option != null) {
				CollationKey key = collator.getCollationKey(option.toString());
				if (key != null) {
					sortedMap.put(key, option);
				}
			}
		}

		// 3. Add ungrouped options directly and one group option per group
		// record existing group names to avoid duplication
		ArrayList<String> groupList = new ArrayList<String>();
		it = sortedMap.values().iterator();
		while (it.hasNext()) {
			Option opt = (Option) it.next();
			if (opt != null) {
				String groupName = opt.getGroupName();
				if (groupName != null) {
					// Records group names already added so each group gets only one entry.
					if (!groupList.contains(groupName)) {
						Option groupOpt = new Option();
						groupOpt.setGroupOption(true);
						groupOpt.setLabel(opt.getGroupLabel());
						groupOpt.setName(groupName);
						groupList.add(groupName);
						
						m_instanceType.addItem(groupOpt);
					}
					hasGrpOption = true;
				} else {
					m_instanceType.addItem(opt);
				}
			}
		}
		return hasGrpOption;
	}

	/**
	 * Builds the subtype combo with the same fixed size and loads it from the first type entry,
	 * which is the one selected after loading; if that entry is not a group the combo starts empty
	 * and disabled.
	 */
	private void createInstanceSubTypeComboBox() {
		m_instanceSubType = new CnfgComboBox() {
			private static final long serialVersionUID = -4809870746181792194L;
			Dimension d = new Dimension(230,
					CnfgFontSetting.controlHeight + 1);

			public Dimension getPreferredSize() {
				return d;
			}

			public Dimension getMinimumSize() {
				return d;
			}
		};
		m_instanceSubType.setEditable(false);
		m_instanceSubType.initUIandEditor();
		m_instanceSubType.setMaximumRowCount(10);
		
		//initialize with first option group dataSubTypes
		Option firstOption = (Option)m_instanceType.getItemAt(0);
		loadChoiceItemsForSubType(firstOption);
	}

	/**
	 * Always clears the combo first. For a null or non-group option it stays empty; otherwise it
	 * lists that group's members that are visible, sorted the same way as the type list.
	 */
	private void loadChoiceItemsForSubType(Option grpOption){
		m_instanceSubType.removeAllItems();
		if (grpOption != null && grpOption.isGroupOption()) {
			String grpName = grpOption.getName();
			// 1. Get all allowed options
			List<Option> options = m_tp.getAvailableOptions(true);
			
			// 2. Sort by locale
			Collator collator = Collator.getInstance();
			TreeMap sortedMap = new TreeMap();
			Iterator it = options.iterator();
			while (it.hasNext()) {
				Option option = (Option) it.next();
				if (option != null) {
					if ((option.getGroupName() != null) && (option.getGroupName().equals(grpName)) && option.isOptionVisible()) {
						CollationKey key = collator.getCollationKey(option.toString());
						if (key != null) {
							sortedMap.put(key, option);
						}
					}
				}
			}

			// 3. Add options matching group name
			it = sortedMap.values().iterator();
			while (it.hasNext()) {
				Option opt = (Option) it.next();
				if (opt != null) {
					m_instanceSubType.addItem(opt);
				}
			}
		}
		
		// The enabled state follows whether any subtype was loaded, so switching between a group
		// and a non-group type toggles it.
		int itemCount = m_instanceSubType.getItemCount();
		if (itemCount < 1) {
			m_instanceSubType.setEnabled(false);
		} else {
			m_instanceSubType.setEnabled(true);	
		}
	}
	
	/**
	 * OK creates, while Cancel and Alt+F4 (root pane as source) close without creating.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == getRootPane()) {
			Terminate();
		}
		else if (e.getSource() == m_buttonOK) {
			Action_OK();
		} else if (e.getSource() == m_buttonCancel) {
			Terminate();
		}
	}

	/**
	 * Checks run in order: empty name or no type warns; a group selection is replaced by its
	 * subtype; an enabled, visible folder with the same name blocks creation; a disabled or hidden
	 * one is renamed out of the way; only then is the folder added.
	 */
	private void Action_OK() {

		m_instanceName = m_fieldInstanceName.getText();
		Option option = (Option) m_instanceType.getSelectedItem();
		if (m_instanceName.length() == 0 || option == null) {
			Object[] message = { CnfgResource
					.getMessage("Message.errorOnNew.noname.resolution") };
			DialogMessage.showDialog(message, DialogMessage.DEFAULT_CAPTION,
					DialogMessage.ICON_WARNING, DialogMessage.OPTS_NOARGS, 0);
			m_fieldInstanceName.requestFocus();
		} else {
			if (option.isGroupOption()) {// a group option is not itself a valid instance
				Option subTypeOption = (Option)m_instanceSubType.getSelectedItem();
				if (subTypeOption == null){
					Object[] message = { CnfgResource
							.getMessage("Message.errorOnNew.noname.resolution") };
					DialogMessage.showDialog(message, DialogMessage.DEFAULT_CAPTION,
							DialogMessage.ICON_WARNING, DialogMessage.OPTS_NOARGS, 0);
					m_instanceSubType.requestFocus();
					return;
				}
				option = subTypeOption; // if subtype selected, then we check the subtype as option
			}
				
			// The clash is looked up among the children of the templated parameter's parent.
			Folder f = m_tp.getParent().findFolder(m_instanceName, false);
			if (null != f && !f.getDisabled() && f.getVisibility()) {
				Object[] message = {
						CnfgResource
								.getMessage("Message.errorOnNew.namedup.notification"),
						CnfgResource
								.getMessage("Message.errorOnNew.namedup.resolution") };
				DialogMessage.showDialog(message,
						DialogMessage.DEFAULT_CAPTION,
						DialogMessage.ICON_WARNING, DialogMessage.OPTS_NOARGS,
						0);
				m_fieldInstanceName.requestFocus();
			} else {
				// Renaming the hidden or disabled folder frees the name for the new folder.
				if (null != f && (f.getDisabled() || !f.getVisibility())) {
					// rename the existing folder
					f.setName(generateUniqueName(f));
				}
				
				Folder currentFolder = (Folder)m_treeNode.getUserObject();
				// The option's name is the template type; the entered name is passed as both of
				// the last two arguments.
				Folder newFolder = currentFolder.addInstanceFolder(m_tp, option.getName(), m_instanceName, m_instanceName);
                // Listeners are told about the new folder together with the tree node it was added
                // under.
                CnfgNodeInsertedEvent e = new CnfgNodeInsertedEvent(newFolder, m_treeNode);
                DataManager.getInstance().fireNodeInserted(e);

				// Dispose of the dialog
				Terminate();
			}
		}
	}

	// produce unique name using suffix in parentheses starting with (2)
	private String generateUniqueName(Folder folder){
		// Appends " (n)" for n = 2, 3, … until the parent has no folder with that name. Example:
		// for "cfg", if "cfg (2)" is taken the buffer is cut back to its last '(', leaving "cfg "
		// with its trailing space, and " (3)" is appended to that.
		StringBuffer result = new StringBuffer(folder.getName());
		int i = 2;
		while(true){
			result.append(" (");
			result.append(i);
			result.append(")");
			if (null == folder.getParent().findFolder(result.toString(), false))
				break;
			i++;
			
			// strip the previous suffix before trying the next number
			int start = -1;
			// Searches backward, so the '(' found is the one just appended even if the folder name
			// itself contains parentheses.
			for(int pos=result.length() - 1; 0<=pos; pos--){
				if ('(' == result.charAt(pos)){
					start = pos;
					break;
				}
			}
			if (-1 != start)
				result.delete(start, result.length());
			else{
				result.delete(0, result.length());
				result.append(folder.getName());
			}
		}
		return result.toString();
	}
	
	/**
	 * Every exit path (OK after creation, Cancel, Escape, Alt+F4, window close) ends here.
	 */
	public void Terminate() {
		dispose();
	}

	class DialogCreateNewCancelListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == m_panel) {
				Terminate();
			}
		}
	}

	/**
	 * Reads the combo's current selection rather than the event's item, so the deselect and select
	 * events of one change both load the newly selected group.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getItemSelectable();
		if (source == this.m_instanceType) {
			Option option = (Option)this.m_instanceType.getSelectedItem();
			loadChoiceItemsForSubType(option);
		}
	}
}

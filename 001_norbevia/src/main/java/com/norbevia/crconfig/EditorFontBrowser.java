/*
 * Lets a user pick a font for a table cell editor by browsing fonts found under a set of search
 * paths. The outer editor's actionPerformed opens a modal FontChooserDialog over its Frame or
 * Dialog parent, then stops or cancels cell editing depending on the dialog's m_bOK flag. The
 * dialog asks FontMapperListModel to search; the model stores the paths in the "fontPaths"
 * parameter and fills its list from a native call. The font list and its one listener are static,
 * so every model instance and later dialog sees the last search result.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.Parameter;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EditorFontBrowser extends EditorDialog
{
	/**
	 * Cached Class objects for the parent type checks. They are filled on first use in
	 * actionPerformed and shared by all editors.
	 */
	static Class frameClass = null;
	static Class dialogClass = null;

	public EditorFontBrowser(Container parent, JTextField textField, boolean isTextFieldEditable)
	{
		super(parent, textField, isTextFieldEditable);
	}

	public EditorFontBrowser(Container parent, JTextField textField, boolean isTextFieldEditable, CnfgButton button)
	{
		super(parent, textField, isTextFieldEditable, button);
	}

	/**
	 * Only a Frame or Dialog parent can own the modal chooser. For any other parent dlg stays null
	 * and editing is cancelled. Focus goes back to the parent before editing stops or is
	 * cancelled.
	 */
	public void actionPerformed(ActionEvent e)
	{
		FontChooserDialog dlg = null;
		Class cls = frameClass == null ? (frameClass = loadClass("java.awt.Frame")) : frameClass;
		if(cls.isInstance(m_parent))
			dlg = new FontChooserDialog((Frame)m_parent, m_textField.getText());
		else
		{
			cls = dialogClass == null ? (dialogClass = loadClass("java.awt.Dialog")) : dialogClass;
			if(cls.isInstance(m_parent))
				dlg = new FontChooserDialog((Dialog)m_parent, m_textField.getText());
		}
		if(dlg != null)
		{
			// The dialog is modal, so show() returns only after it is disposed, at which point
			// m_bOK holds the user's choice.
			dlg.show();
			if(dlg.m_bOK)
			{
				m_parent.requestFocus();
				stopCellEditing();
				return;
			}
		}
		m_parent.requestFocus();
		cancelCellEditing();
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
	 * need no try block.
	 */
	static Class loadClass(String s)
	{
		Class result = null;
		try
		{
			result = Class.forName(s);
		}
		catch(ClassNotFoundException classnotfoundexception)
		{
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
		return result;
	}

	/**
	 * The native library backs FNTM_FontMapper.getListOfFonts. If it cannot be loaded,
	 * initialising this class fails with an UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("cogconfig_jni");
	}

	class FontChooserDialog extends JDialog
		implements ActionListener, ListSelectionListener, MouseListener
	{

		public FontChooserDialog(Frame frame, String s)
		{
			super(frame, CnfgResource.getMessage("Title.DialogFontBrowser"), true);
			m_model = new FontMapperListModel();
			commonInit(s);
		}

		public FontChooserDialog(Dialog dialog, String s)
		{
			super(dialog, CnfgResource.getMessage("Title.DialogFontBrowser"), true);
			m_model = new FontMapperListModel();
			commonInit(s);
		}

		/**
		 * Builds a single GridBagLayout column, with gridy incremented per row: header, paths
		 * label, paths field, Search button, results label, the list in a scroll pane, then
		 * OK/Cancel. It then preselects sCurrentFont if the list already holds it.
		 */
		private void commonInit(String sCurrentFont)
		{
			Insets insets = new Insets(5, 10, 5, 10);
			JPanel panelClient = new JPanel();
			panelClient.setBorder(new EmptyBorder(insets));
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			panelClient.setLayout(gbl);
			m_buttonOK = new CnfgButton(CnfgResource.getMessage("Label.ButtonOK.NoAccelerator"));
			// OK stays disabled until valueChanged or action_Search sees a selected row.
			m_buttonOK.setEnabled(false);
			m_buttonOK.addActionListener(this);
			m_buttonCancel = new CnfgButton(CnfgResource.getMessage("Label.ButtonCancel.NoAccelerator"));
			m_buttonCancel.addActionListener(this);
			Box hBoxOKCancel = new Box(0);
			hBoxOKCancel.add(Box.createGlue());
			hBoxOKCancel.add(m_buttonOK);
			hBoxOKCancel.add(Box.createHorizontalStrut(6));
			hBoxOKCancel.add(m_buttonCancel);
			JLabel label = new JLabel(CnfgResource.getMessage("Label.DialogFontBrowser.header"));
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.insets = new Insets(10, 10, 5, 5);
			gbc.weightx = 1.0D;
			gbc.weighty = 0.0D;
			// Anchor 11 is NORTH and fill 2 is HORIZONTAL, so this row spans the width but does
			// not grow vertically.
			gbc.anchor = 11;
			gbc.fill = 2;
			gbl.setConstraints(label, gbc);
			panelClient.add(label);
			gbc.insets = insets;

			DataManager mgr = DataManager.getInstance();
			// The field starts with the stored paths. action_Search writes the edited text back to
			// this parameter, so the next dialog reopens with the last searched paths.
			Parameter parmPaths = mgr.findParm("fontPaths");
			String sPaths = parmPaths.getValue().toString();
			m_pathsField = new CnfgField(0x96, sPaths, 300);
			CnfgLabel labelPaths = new CnfgLabel(300, CnfgResource.getMessage("Label.DialogFontBrowser.paths"), CnfgResource.getLastAccelerator(), m_pathsField);
			gbc.gridy++;
			gbc.insets = new Insets(5, 10, 0, 5);
			gbl.setConstraints(labelPaths, gbc);
			panelClient.add(labelPaths);
			gbc.insets = insets;
			gbc.gridy++;
			gbl.setConstraints(m_pathsField, gbc);
			panelClient.add(m_pathsField);

			m_buttonSearch = new CnfgButton(CnfgResource.getMessage("Label.DialogFontBrowser.buttonSearch"), CnfgResource.getLastAccelerator());
			m_buttonSearch.addActionListener(this);
			Box hBoxSearch = new Box(0);
			hBoxSearch.add(Box.createGlue());
			hBoxSearch.add(m_buttonSearch);
			gbc.gridy++;
			gbl.setConstraints(hBoxSearch, gbc);
			panelClient.add(hBoxSearch);

			m_list = new JList(m_model);
			m_list.addListSelectionListener(this);
			// Mode 0 is single selection, so getSelectedValue is the one chosen font.
			m_list.setSelectionMode(0);
			m_list.addMouseListener(this);
			CnfgLabel labelResults = new CnfgLabel(300, CnfgResource.getMessage("Label.DialogFontBrowser.selectFont"), CnfgResource.getLastAccelerator(), m_list);
			gbc.gridy++;
			gbc.insets = new Insets(5, 10, 0, 5);
			gbl.setConstraints(labelResults, gbc);
			panelClient.add(labelResults);
			gbc.insets = insets;
			JScrollPane scrollList = new JScrollPane(m_list);
			gbc.gridy++;
			gbc.weightx = 1.0D;
			gbc.weighty = 1.0D;
			gbc.anchor = 11;
			// Fill 1 (BOTH) with weighty 1.0 makes the list the only row that absorbs extra height
			// when the dialog is resized.
			gbc.fill = 1;
			gbl.setConstraints(scrollList, gbc);
			panelClient.add(scrollList);
			gbc.gridy++;
			gbc.weightx = 1.0D;
			gbc.weighty = 0.0D;
			gbc.insets = new Insets(5, 5, 10, 10);
			gbc.anchor = 15;
			gbc.fill = 2;
			gbl.setConstraints(hBoxOKCancel, gbc);
			panelClient.add(hBoxOKCancel);
			getContentPane().add(panelClient, "Center");
			WindowListener listener = new WindowAdapter() {
				public void windowClosing(WindowEvent windowevent)
				{
					terminate();
				}
			};
			addWindowListener(listener);
			CnfgUtils.pack(this);
			setLocationRelativeTo(m_parent);
			// On focus, goes to the list if a row is selected, otherwise to Cancel.
			addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent focusevent)
				{
					if(m_list.getSelectedIndex() != -1)
						m_list.requestFocus();
					else
						m_buttonCancel.requestFocus();
				}
			});
			// Matching uses the static list from an earlier search. Before any search, findIndex
			// returns -1 and nothing is selected.
			int index = m_model.findIndex(sCurrentFont);
			if(index != -1)
			{
				m_list.ensureIndexIsVisible(index);
				m_list.setSelectedIndex(index);
			}
		}

		/**
		 * Key code 27 is Escape, and condition 2 is WHEN_IN_FOCUSED_WINDOW. Escape disposes the
		 * dialog without setting m_bOK, so the caller treats it as a cancel.
		 */
		protected JRootPane createRootPane()
		{
			ActionListener actionListener = new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent)
				{
					dispose();
				}
			};
			JRootPane rootPane = new JRootPane();
			KeyStroke stroke = KeyStroke.getKeyStroke(27, 0);
			rootPane.registerKeyboardAction(actionListener, stroke, 2);
			return rootPane;
		}

		public void actionPerformed(ActionEvent actionevent)
		{
			if(actionevent.getSource() == getRootPane())
				terminate();
			else
			if(actionevent.getSource() == m_buttonOK)
				action_OK();
			else
			if(actionevent.getSource() == m_buttonCancel)
				terminate();
			else
			if(actionevent.getSource() == m_buttonSearch)
				action_Search();
		}

		/**
		 * Runs the search, then selects the first result and enables OK. An empty result leaves OK
		 * disabled. For example, three fonts found gives getSize 3 and selects row 0.
		 */
		private void action_Search()
		{
			String paths = m_pathsField.getText();
			m_model.search(paths);
			if(m_model.getSize() != 0)
			{
				m_buttonOK.setEnabled(true);
				m_list.setSelectedIndex(0);
			} else
			{
				m_buttonOK.setEnabled(false);
			}
		}

		/**
		 * m_bOK is set only when a row is selected. Otherwise the dialog closes as if cancelled.
		 */
		private void action_OK()
		{
			if(m_list.getSelectedValue() != null)
			{
				m_textField.setText(m_list.getSelectedValue().toString());
				m_bOK = true;
			}
			dispose();
		}

		final void terminate()
		{
			dispose();
		}

		/**
		 * Keeps OK enabled exactly while some row is selected. An index of -1 means no selection.
		 */
		public void valueChanged(ListSelectionEvent event)
		{
			int index = m_list.getSelectedIndex();
			m_buttonOK.setEnabled(index != -1);
		}

		/**
		 * A double click acts like OK, using whatever row the first click selected.
		 */
		public void mouseClicked(MouseEvent mouseevent)
		{
			if(mouseevent.getClickCount() == 2)
				action_OK();
		}

		public void mousePressed(MouseEvent mouseevent)
		{
		}

		public void mouseReleased(MouseEvent mouseevent)
		{
		}

		public void mouseEntered(MouseEvent mouseevent)
		{
		}

		public void mouseExited(MouseEvent mouseevent)
		{
		}

		/**
		 * Read by the outer actionPerformed after show() returns; false means cancel.
		 */
		public boolean m_bOK;
		private CnfgButton m_buttonOK;
		CnfgButton m_buttonCancel;
		JList m_list;
		private CnfgField m_pathsField;
		private FontMapperListModel m_model;
		private CnfgButton m_buttonSearch;

	}
	
	static class FNTM_FontMapper
	{

		/**
		 * Returns font names found under the given path string.
		 */
		public static native String[] getListOfFonts(String s);

		public static final int FNTM_UNKNOWN_FONT_TYPE = 0;
		
		public static final int FNTM_ADOBE_BASE14_FONT_TYPE = 1;

		public static final int FNTM_TRUETYPE_FONT_TYPE = 2;

		FNTM_FontMapper()
		{
		}

	} // FNTM_FontMapper


	/**
	 * The ListModel behind the chooser. Its font array and listener are static, so a search from
	 * one instance changes what every instance reports.
	 */
	static class FontMapperListModel
		implements ListModel
	{
		/**
		 * Event type 0 is CONTENTS_CHANGED and type 2 is INTERVAL_REMOVED, both for the range
		 * 0..0. An empty result is stored as null, so getSize reports 0 and getElementAt returns
		 * null.
		 */
		public void search(String sPaths)
		{
			DataManager mgr = DataManager.getInstance();
			Parameter parmPaths = mgr.findParm("fontPaths");
			parmPaths.setValue(sPaths);
			m_fonts = FNTM_FontMapper.getListOfFonts(sPaths);
			if(m_fonts.length > 0)
			{
				if(m_ldl != null)
				{
					ListDataEvent event = new ListDataEvent(this, 0, 0, 0);
					m_ldl.contentsChanged(event);
				}
			} else
			if(m_fonts.length == 0)
			{
				m_fonts = null;
				if(m_ldl != null)
				{
					ListDataEvent event = new ListDataEvent(this, 2, 0, 0);
					m_ldl.intervalRemoved(event);
				}
			}
		}

		/**
		 * Compares by exact, case-sensitive string equality. With no cached list, it first loads
		 * fonts from the stored "fontPaths" value.
		 */
		public static boolean isValidFont(String sFontName)
		{
			if(sFontName == null)
				return false;
			if(m_fonts != null && m_fonts.length > 0)
			{
				for(int i = 0; i < m_fonts.length; i++)
					if(m_fonts[i].compareTo(sFontName) == 0)
						return true;

				return false;
			} else
			{
				DataManager mgr = DataManager.getInstance();
				Parameter parmPaths = mgr.findParm("fontPaths");
				String sPaths = (String)parmPaths.getValue();
				boolean result = false;
				m_fonts = FNTM_FontMapper.getListOfFonts(sPaths);
				if(m_fonts.length > 0)
				{
					// m_fonts is now non-empty, so this recursive call takes the first branch and
					// does not search again.
					result = isValidFont(sFontName);
					if(m_ldl != null)
					{
						ListDataEvent event = new ListDataEvent(null, 0, 0, 0);
						m_ldl.contentsChanged(event);
					}
				} else
				if(m_fonts.length == 0)
				{
					m_fonts = null;
					if(m_ldl != null)
					{
						ListDataEvent event = new ListDataEvent(null, 2, 0, 0);
						m_ldl.intervalRemoved(event);
					}
				}
				return result;
			}
		}

		/**
		 * Returns the position of the exact match, or -1 if none matches or no list is loaded.
		 */
		public int findIndex(String sFontName)
		{
			if(m_fonts != null)
			{
				for(int i = 0; i < m_fonts.length; i++)
					if(m_fonts[i].compareTo(sFontName) == 0)
						return i;

			}
			return -1;
		}

		/**
		 * Holds just one listener, so adding a second replaces the first.
		 */
		public void addListDataListener(ListDataListener ldl)
		{
			m_ldl = ldl;
		}

		public Object getElementAt(int index)
		{
			if(m_fonts != null)
				return m_fonts[index];
			else
				return null;
		}

		public int getSize()
		{
			return m_fonts != null ? m_fonts.length : 0;
		}

		/**
		 * Clears the slot only if ldl is the listener currently held.
		 */
		public void removeListDataListener(ListDataListener ldl)
		{
			if(m_ldl == ldl)
				m_ldl = null;
		}

		/**
		 * Null means no fonts are loaded; a non-null array is never empty, because search stores
		 * an empty result as null.
		 */
		private static String m_fonts[];
		private static ListDataListener m_ldl;

		FontMapperListModel()
		{
		}
	}

}

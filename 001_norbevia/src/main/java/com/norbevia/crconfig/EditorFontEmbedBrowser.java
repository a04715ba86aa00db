/*
 * Provides a table cell editor whose button opens a modal dialog for choosing which fonts to
 * always embed and which never to embed. The editor picks a caption and opens FontChooserDialog on
 * a Frame or Dialog owner. Afterwards it stops or cancels cell editing, depending on whether the
 * dialog was accepted. Inside the dialog, FontEmbedTableModel lists the fonts found under the
 * shared fontPaths parameter and pre-checks them from the two parameters' semicolon-separated
 * values. On OK it writes the checked fonts back into those parameters. The Search button stores
 * the edited paths into fontPaths before rescanning, so a search also changes the configured
 * paths.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.FontsEmbedParameter;
import com.norbevia.crconfig.data.Parameter;

import java.awt.BorderLayout;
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
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class EditorFontEmbedBrowser extends EditorFontBrowser {

    private String m_sTitle;
    /**
     * The always-embed and never-embed list parameters; the dialog reads their values to pre-check
     * rows and writes the checked font names back into them on OK.
     */
    private Parameter m_parm1;
    private Parameter m_parm2;

    public EditorFontEmbedBrowser(Container parent, JTextField fld,boolean needsText,String sTitle, Parameter parm1,
                                                            Parameter parm2) {
        super(parent,fld,needsText);
        m_sTitle = sTitle;
        m_parm1=parm1;
        m_parm2=parm2;
    }

	 public EditorFontEmbedBrowser(Container parent, JTextField fld,boolean needsText, CnfgButton button, String sTitle,
                                                                         Parameter parm1, Parameter parm2) {
        super(parent,fld,needsText,button);
        m_sTitle = sTitle;
        m_parm1=parm1;
        m_parm2=parm2;
    }

    /**
     * Runs when the editor's button fires; the modal dialog blocks in show() until it is disposed,
     * and m_bOK then tells an accept from a cancel.
     */
    public void actionPerformed(ActionEvent e) {
        FontChooserDialog dlg;
        String sCaption = "";

        // With a null first parameter the caption key stays empty; otherwise the parameter name,
        // compared without case, chooses between the two title keys.
        if (m_parm1 !=null)
		{
			if (m_parm1.getName().compareToIgnoreCase("brsPDFEmbeddableFonts") == 0)
                                sCaption = "Title.DialogFontEmbedBrowser.Brs";
			else
				sCaption = "Title.DialogFontEmbedBrowser.Rs";
		}

        // Only Frame and Dialog owners can host the modal dialog; for any other container no
        // dialog opens and editing is cancelled below.
        if (frameClass.isInstance(m_parent))
            dlg = new FontChooserDialog((Frame) m_parent, m_textField.getText(),m_parm1,m_parm2,sCaption);
        else if (dialogClass.isInstance(m_parent))
            dlg = new FontChooserDialog((Dialog) m_parent, m_textField.getText(),m_parm1,m_parm2,sCaption);
        else
            dlg = null;

        if (dlg != null) {
            dlg.show();

            // m_bOK is set only by action_OK, so closing by the window frame, Cancel or Escape all
            // end in cancelCellEditing.
            if (dlg.m_bOK) {
                // set OK focus in parent
                m_parent.requestFocus();
                // Stopping commits the edit, and returning keeps the cancel path below from also
                // running.
                stopCellEditing();
                return;
            }
        }

        // set cancel focus in parent

        m_parent.requestFocus();
        cancelCellEditing();
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the static field
     * initializers below can call it without a try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException nce) {
            throw new NoClassDefFoundError(nce.getMessage());
        }
    }

    /**
     * Used with isInstance to test the parent's type before casting it to a dialog owner.
     */
    static Class frameClass = loadClass("java.awt.Frame");
    static Class dialogClass = loadClass("java.awt.Dialog");
	// for boolean column editor
	private static Class booleanClass = loadClass("java.lang.Boolean");
	private static Class stringClass = loadClass("java.lang.String");

    /**
     * Modal chooser dialog that listens to its own buttons and to mouse clicks on the table, where
     * a double click accepts like OK.
     */
    class FontChooserDialog extends JDialog implements ActionListener, MouseListener {

        public boolean m_bOK;

        CnfgButton m_buttonOK;
        CnfgButton m_buttonCancel;
        fontTable m_table;
        private CnfgField m_pathsField;
		private boolean bAlways;
		private boolean bNever;
		private CnfgButton m_buttonSearch;
		private String m_tableFont;

		FontEmbedTableModel m_model;

        public FontChooserDialog(Frame owner,
                            String fontName,Parameter parm1, Parameter parm2,String sCaption) {
            super(owner, CnfgResource.getMessage(sCaption), true);
			bAlways = false;
			bNever = false;
			m_tableFont = "";
			// The model's constructor ignores its arguments; rows are filled later in commonInit.
			m_model = new FontEmbedTableModel(m_tableFont,bAlways,bNever);
            commonInit(fontName,parm1,parm2);
        }

         public FontChooserDialog(Dialog owner,
                                   String fontName,Parameter parm1, Parameter parm2,String sCaption) {
            super(owner, CnfgResource.getMessage(sCaption), true);
			bAlways = false;
			bNever = false;
			m_tableFont = "";
			m_model = new FontEmbedTableModel(m_tableFont,bAlways,bNever);
            commonInit(fontName,parm1,parm2);
        }

        /**
         * Lays out the header, paths field, Search button, font table and OK/Cancel row in a
         * single GridBag column, each taking the next gridy. Only the table row has vertical
         * weight, so it alone grows with the dialog.
         */
        private void commonInit(String fontName, Parameter parm1, Parameter parm2) {


            Insets margin = new Insets(5, 10, 5, 10);

            JPanel client = new JPanel();
            client.setBorder(new EmptyBorder(margin));
            GridBagLayout gridbag = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();

            client.setLayout(gridbag);

			// ok and cancel buttons
            m_buttonOK = new CnfgButton(CnfgResource.getMessage("Label.ButtonOK.NoAccelerator"));
            // OK starts disabled and is enabled by a search that finds fonts, by any check-box
            // edit, or when focus returns with a row selected.
            m_buttonOK.setEnabled(false);
            m_buttonOK.addActionListener(this);

            m_buttonCancel = new CnfgButton(CnfgResource.getMessage("Label.ButtonCancel.NoAccelerator"));
            m_buttonCancel.addActionListener(this);

            Box boxOKCancel = new Box(BoxLayout.X_AXIS);
            boxOKCancel.add(Box.createGlue());
            boxOKCancel.add(m_buttonOK);
            boxOKCancel.add(Box.createHorizontalStrut(6));
            boxOKCancel.add(m_buttonCancel);

			//Headers
			JLabel labelHeader = new JLabel(CnfgResource.getMessage("Label.DialogFontEmbedBrowser.header"));
            c.gridx=1;
            c.gridy=1;
            c.gridwidth= 1;
            c.gridheight=1;
            c.insets = new Insets(10,10,5,5);
            c.weightx=1.0;
            c.weighty=0.0;
            c.anchor= GridBagConstraints.NORTH;
            c.fill=GridBagConstraints.HORIZONTAL;
            gridbag.setConstraints(labelHeader, c);
            client.add(labelHeader);
            c.insets=margin;

            // Prefill the paths field from the fontPaths parameter; a missing parameter or null
            // value leaves it empty.
            DataManager dm = DataManager.getInstance();
            Parameter fontPaths = dm.findParm("fontPaths");
            String paths="";
            if ((fontPaths != null) && (fontPaths.getValue() != null))
            		paths = fontPaths.getValue().toString();

			//Font Paths
			// editable field which by default contains the configured font paths
            m_pathsField = new CnfgField(150,paths,300);
            CnfgLabel labelPaths = new CnfgLabel(300,CnfgResource.getMessage("Label.DialogFontBrowser.paths"),CnfgResource.getLastAccelerator(),m_pathsField);
            c.gridy++;
            c.insets= new Insets(5,10,0,5);
            gridbag.setConstraints(labelPaths, c);
            client.add(labelPaths);
			c.insets=margin;
            c.gridy++;
            gridbag.setConstraints(m_pathsField, c);
            client.add(m_pathsField);
            // search button
			m_buttonSearch = new CnfgButton(CnfgResource.getMessage("Label.DialogFontBrowser.buttonSearch"),CnfgResource.getLastAccelerator());
            m_buttonSearch.addActionListener(this);
            Box boxSearch = new Box(BoxLayout.X_AXIS);
            boxSearch.add(Box.createGlue());
            boxSearch.add(m_buttonSearch);
            c.gridy++;
            gridbag.setConstraints(boxSearch, c);
            client.add(boxSearch);

			//Font table
			m_table = new fontTable(m_model);
            m_table.addMouseListener(this);
            m_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			// Sizes and clears the flag arrays from a scan of fontPaths before setArrayValues
			// marks rows, so the rows must exist first; setArrayValues is given the outer editor's
			// parameters.
			m_model.initArraySize();
			m_model.setArrayValues(m_parm1,m_parm2);

            CnfgLabel labelResults = new CnfgLabel(300,CnfgResource.getMessage("Label.DialogFontEmbedBrowser.selectFont"),CnfgResource.getLastAccelerator(),m_table);
            c.gridy++;
            c.insets= new Insets(5,10,0,5);
            gridbag.setConstraints(labelResults, c);
            client.add(labelResults);
			c.insets=margin;
            JScrollPane scrollTable = new JScrollPane(m_table);
            c.gridy++;
            c.weightx=1.0;
            c.weighty=1.0;
            c.insets = new Insets(10,10,5,5);
            c.anchor=GridBagConstraints.NORTH;
            c.fill=GridBagConstraints.BOTH;
            gridbag.setConstraints(scrollTable, c);
            client.add(scrollTable);
			//OK and Cancel buttons row
            c.gridy++;
            c.weightx=1.0;
            c.weighty=0.0;
            c.insets = new Insets(5,5,10,10);
            c.anchor=GridBagConstraints.SOUTH;
            c.fill=GridBagConstraints.HORIZONTAL;
            gridbag.setConstraints(boxOKCancel, c);
            client.add(boxOKCancel);


            getContentPane().add(client, BorderLayout.CENTER);

            // add a window listener so we get window events

            WindowListener l = new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    terminate();
                }
            };
            // Closing by the window frame disposes without setting m_bOK, which the editor treats
            // as a cancel.
            addWindowListener(l);

            CnfgUtils.pack(this);
            setLocationRelativeTo(m_parent);

            // Each time the dialog gains focus, a selected table row sends focus to OK and enables
            // it; with no selection Cancel gets focus.
            addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    //if there is a selection then focus should be on Ok button
					if (m_table.getSelectedRow() != -1)
                    {
                            m_table.requestFocus();
                            m_buttonOK.requestFocus();
							m_buttonOK.setEnabled(true);
                    }
					// by default focus is on cancel button
					else
                        m_buttonCancel.requestFocus();
                }
            });

        }

        /**
         * Replaces the default root pane so that Escape, anywhere in the window, disposes the
         * dialog; like the close box it leaves m_bOK false.
         */
        protected JRootPane createRootPane() {
            ActionListener actionListener = new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    dispose();
                }
            };

            JRootPane rootPane = new JRootPane();
            KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);

            // Escape closes the dialog from anywhere in the window

            rootPane.registerKeyboardAction(actionListener,stroke,JComponent.WHEN_IN_FOCUSED_WINDOW);
            return rootPane;
        }


        /**
         * Routes each source to its handler; Cancel and the root pane both just dispose.
         */
        public void actionPerformed(ActionEvent e){
            if (e.getSource() == getRootPane())
                terminate();
            else if (e.getSource() == m_buttonOK)
                action_OK();
            else if (e.getSource() ==  m_buttonCancel)
                terminate();
			else if (e.getSource() ==  m_buttonSearch)
				action_Search();
        }

		private void action_Search()
		{
			String paths = m_pathsField.getText();
			// searchFont also writes these paths into the fontPaths parameter, which initArraySize
			// reads back below to rebuild the arrays.
			m_model.searchFont(paths);

			// searchFont turns an empty result into null, so passing this test means at least one
			// font was found.
			if (m_model.m_fonts != null && m_model.m_fonts.length !=0)
			{
				// Rebuilding resets every flag and then reapplies the saved parameter values, so
				// unsaved check-box edits are lost on each successful search.
				m_model.initArraySize();
				m_model.setArrayValues(m_parm1,m_parm2);
				m_buttonOK.setEnabled(true);
				m_model.fireTableDataChanged();
			}
			else
			{
				// Zero rows empties the visible table while the old arrays stay allocated; OK is
				// disabled so nothing is written back.
				m_model.m_rowSize = 0;
				m_buttonOK.setEnabled(false);
				m_model.fireTableDataChanged();
			}
		}

		/**
		 * Commits the check-box state to both parameters and marks the dialog accepted before
		 * disposing, which lets show() in the editor return.
		 */
		private void action_OK()
        {
            m_model.fireTableDataChanged();

			m_model.setParameterValue(m_parm1,m_parm2);
            m_bOK=true;
            dispose();
      }

      final void terminate(){
            dispose();
        }

        /**
         * Any double click on the table accepts the dialog with the current check-box state.
         */
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2)
                action_OK();
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        /**
         * Backs the table with parallel arrays: font names from the last scan plus one always flag
         * and one never flag per row. m_rowSize, not the array length, sets how many rows the
         * table reports.
         */
        class FontEmbedTableModel extends AbstractTableModel {

			int COL_FONTS = 0;
            int COL_ALWAYS = 1;
			int COL_NEVER = 2;
			int COL_SIZE = 3;

			String sTitleFont = "Label.DialogFontEmbedBrowser.FontTitle";
			String sTitleAlways = "Label.DialogFontEmbedBrowser.AlwaysTitle";
			String sTitleNever = "Label.DialogFontEmbedBrowser.NeverTitle";

			private int m_rowSize;
			private String[] m_fonts;
			private boolean[] m_alwaysFonts;
			private boolean[] m_neverFonts;

			/**
			 * Selects the array that populateArray, setValues and getParameterValue act on; in
			 * getParameterValue any value other than ALWAYS_FLAG selects the never array.
			 */
			int ALWAYS_FLAG = 1;
			int NEVER_FLAG = 2;

			public FontEmbedTableModel(String sFont, boolean bAlwaysEmbed, boolean bNeverEmbed)
			{
			}
			// Search the configured font paths and size the arrays to the fonts found
			// Cell values are all set to false, as the fonts needs to be searched
			// again
			public void initArraySize()
			{
				// Flags are reset only when fontPaths exists with a non-null value; otherwise the
				// arrays and m_rowSize keep their previous contents.
				DataManager dm = DataManager.getInstance();
				Parameter fontPaths = dm.findParm("fontPaths");
				if ((fontPaths != null) && (fontPaths.getValue() != null))
				{
					String paths = fontPaths.getValue().toString();
					searchFont(paths);
					if (m_fonts != null)
						m_rowSize = m_fonts.length;
					else
						m_rowSize =0;
					m_alwaysFonts = new boolean[m_rowSize];
					m_neverFonts = new boolean[m_rowSize];
					for (int i=0; i< m_rowSize; i++)
					{
						m_alwaysFonts[i] = false;
						m_neverFonts[i] = false;
					}
				}
			}

			// Get the parameter value and pass for populating the array
			public void setArrayValues(Parameter parm1, Parameter parm2)
			{
				// Both parameters must be non-null FontsEmbedParameter instances, since they are
				// cast and dereferenced without checks; a null stored value counts as an empty
				// list.
				String sValue1, sValue2;
				if (((FontsEmbedParameter)parm1).getParmValue() == null )
						sValue1 = "";
				else
						sValue1 = ((FontsEmbedParameter)parm1).getParmValue().toString();
				if (((FontsEmbedParameter)parm2).getParmValue() == null )
						sValue2 = "";
				else
						sValue2 = ((FontsEmbedParameter)parm2).getParmValue().toString();

				populateArray(sValue1,ALWAYS_FLAG);
				populateArray(sValue2,NEVER_FLAG);
			}

			// Return the array index for the matching font
			public int findIndex(String name)
			{
				// Exact, case-sensitive match against the scanned names; an empty name, no scan
				// result, or a name not found all give -1.
				if ((name.length() != 0) && (m_fonts !=null))
				{
					for (int i=0; i<m_fonts.length; i++)
					{
						if (m_fonts[i].compareTo(name) == 0)
							return i;
					}
				}
				return -1;
			}

			// Set the values at a particular index
			public void setValues(int index, int iFlag)
			{
				// Negative indexes, such as -1 from findIndex, are ignored, so a configured font
				// not found under the paths stays unchecked and is absent from the value written
				// on OK.
				if (index >=0 && index <= m_rowSize)
				{
					if (iFlag == ALWAYS_FLAG)
						m_alwaysFonts[index] = true;
					else if (iFlag == NEVER_FLAG)
					m_neverFonts[index] = true;
				}
			}

			// Parse the string and populate the arrays
			public void populateArray(String sValue, int iFlag)
			{
				// An empty value clears that column's flags; otherwise each non-empty token only
				// sets flags and never clears one. Example: for "A;;B" with scanned fonts [A, C],
				// row 0 is checked, the empty token is skipped and B is ignored.
				if (sValue.length() == 0 && iFlag == ALWAYS_FLAG )
				{
					for (int i=0 ; i < m_rowSize; i++)
						m_alwaysFonts[i] = false;
				}
				else if (sValue.length() == 0 && iFlag == NEVER_FLAG )
				{
					for (int j=0; j < m_rowSize; j++)
						m_neverFonts[j] = false;
				}
				else
				{
					StringTokenizer tFonts = new StringTokenizer(sValue,";");
					while(tFonts.hasMoreTokens())
					{
						String font = tFonts.nextToken();
						if (font.length()>0)
						{
							int i = findIndex(font);
							setValues(i,iFlag);
						}
					}
				}
			}

			/**
			 * Rebuilds the buffer as the checked names in row order, joined by ';'. For fonts [A,
			 * B, C] with B and C checked it yields "B;C"; with none checked it stays empty.
			 */
			public void getParameterValue(StringBuffer buffer, int iFlag)
			{
				buffer.setLength(0);

				if (iFlag == ALWAYS_FLAG)
				{
					for (int i=0; i< m_rowSize; i++)
						if (m_alwaysFonts[i] == true)
						{
							if (buffer.length() == 0)
								buffer.append(m_fonts[i]);
							else
								buffer.append(";").append(m_fonts[i]);
						}
				}
				else
				{
					for (int j=0; j< m_rowSize; j++)
						if (m_neverFonts[j] == true)
						{
							if (buffer.length() == 0)
								buffer.append(m_fonts[j]);
							else
								buffer.append(";").append(m_fonts[j]);
					}
				}
			}

			// Write the checked fonts back to the parameters
		    public void setParameterValue(Parameter parm1 , Parameter parm2)
			{
				// One buffer serves both parameters, and getParameterValue clears it first. An
				// empty selection stores an empty string, and so does a value that
				// FontsEmbedParameter.setValue rejects.
				StringBuffer buffer = new StringBuffer();

				getParameterValue(buffer, ALWAYS_FLAG);
				if (parm1 != null)
				{
					if (buffer.length() > 0)
					{
						if (!((FontsEmbedParameter) parm1).setValue(buffer.toString()))
							parm1.setValue("");
					}
					else
						parm1.setValue("");
					buffer.setLength(0);
				}

				getParameterValue(buffer, NEVER_FLAG);
				if (parm2 != null)
				{
					if (buffer.length() > 0)
					{
						if (!((FontsEmbedParameter) parm2).setValue(buffer.toString()))
							parm2.setValue("");
					}
					else
						parm2.setValue("");
					buffer.setLength(0);
				}
			}

			/**
			 * Reports m_rowSize rather than the array length, which lets action_Search show an
			 * empty table without reallocating.
			 */
			public int getRowCount()
			{
				return this.m_rowSize;
			}

			public int getColumnCount()
			{
				return this.COL_SIZE;
			}

			public String getColumnName(int column)
			{
				if (column == COL_FONTS)
					return CnfgResource.getMessage(sTitleFont);
				else if (column == COL_ALWAYS)
					return CnfgResource.getMessage(sTitleAlways);
				else if (column == COL_NEVER)
					return CnfgResource.getMessage(sTitleNever);
				else
					return null;
			}

			 /**
			  * The font column returns the name and each flag column returns a boxed Boolean; the
			  * row must lie within the arrays.
			  */
			 public Object getValueAt(int row, int col) {
				boolean bAlways = false;
				boolean bNever = false;
				Object obj;
				Boolean bObject;

				if (col == COL_FONTS)
				{
					obj = m_fonts[row];
					return obj;
				}
				else if (col == COL_ALWAYS)
				{
					bAlways = m_alwaysFonts[row];
					bObject = new Boolean(bAlways);
					return bObject;
				}
				else if (col == COL_NEVER)
				{
					bNever = m_neverFonts[row];
					bObject = new Boolean(bNever);
					return bObject;
				}
				else
					return null;
			}

			/**
			 * Only the two check-box columns are editable; font names are read-only.
			 */
			public boolean isCellEditable(int row, int col)
			{

				if (col == COL_ALWAYS || col == COL_NEVER)
					return true;
				else
					return false;
			}

			/**
			 * Receives a Boolean from the check-box editor. Checking one flag clears the other for
			 * that row, so a font is never marked both always and never; unchecking leaves the
			 * other flag as it is.
			 */
			public void setValueAt(Object aValue, int row, int col)
			{
				Boolean bool = (Boolean) aValue;

				if (col == COL_ALWAYS)
				{
					m_alwaysFonts[row] = bool.booleanValue();
					// Evaluates as (never == new value) == true. With the new value true and never
					// true it clears never; with the new value false it leaves a true never alone,
					// or rewrites an existing false.
					if (m_neverFonts[row] == bool.booleanValue() == true)
						m_neverFonts[row] = false;
				}
				else if (col==COL_NEVER)
				{
					m_neverFonts[row] = bool.booleanValue();
					if (m_alwaysFonts[row] == bool.booleanValue() == true)
						m_alwaysFonts[row]= false;
				}

				 // Any edit enables OK and notifies the table of a change to just this row.
				 m_buttonOK.setEnabled(true);
				 fireTableRowsUpdated(row,row);
			}

			/**
			 * JTable uses its check-box renderer and editor for the Boolean class and plain text
			 * for the font names.
			 */
			public Class getColumnClass(int col) {
				if (col == COL_ALWAYS || col == COL_NEVER)
					return booleanClass;
				else
					return stringClass;
			}

			 /**
			  * Scans through the mapper shared with EditorFontBrowser; fontPaths must be
			  * registered, since the parameter found is used without a null check.
			  */
			 public void searchFont(String paths)
			 {

				DataManager dm = DataManager.getInstance();
				Parameter fontPaths = dm.findParm("fontPaths");
				// Writes the searched paths into the fontPaths parameter before scanning, a change
				// that cancelling the dialog does not undo.
				fontPaths.setValue(paths);
				m_fonts = EditorFontBrowser.FNTM_FontMapper.getListOfFonts(paths);

				// Normalising an empty result to null lets the rest of the model treat no fonts
				// and no result alike.
				if (m_fonts != null && m_fonts.length == 0)
					m_fonts = null;
			 }
		}

		/**
		 * JTable over the embed model that allows row selection only, across multiple intervals.
		 */
		class fontTable extends JTable
		{
			private final FontEmbedTableModel m_fontModel;

			public fontTable(FontEmbedTableModel model)
			{
				super(model);
				setColumnSelectionAllowed(false);
				setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				m_fontModel = model;
			}

			public TableCellEditor getCellEditor(int row, int column)
			{
				return super.getCellEditor(row,column);
			}

			public TableCellRenderer getCellRenderer(int row, int column)
			{
				return super.getCellRenderer(row,column);
			}
			/**
			 * Repaints the whole table after every committed cell edit, in addition to the row
			 * update that the model fires.
			 */
			public void editingStopped(ChangeEvent ce)
			{
				super.editingStopped(ce);
				repaint();
			}
		}
    }
}

package com.norbevia.crconfig;

import com.norbevia.crconfig.data.ArrayParameter;
import com.norbevia.crconfig.data.CnfgSelectionEvent;
import com.norbevia.crconfig.data.CnfgSelectionListener;
import com.norbevia.crconfig.data.CnfgValueChangedEvent;
import com.norbevia.crconfig.data.CnfgValueChangedListener;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.Folder;
import com.norbevia.crconfig.data.Parameter;
import com.norbevia.crconfig.data.PathParameter;
import com.norbevia.crconfig.data.TemplatedParameter;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The {@code CnfgTable} class provides the renderers and
 * editors for each cell in the table and listens to change events
 * and reflects them as needed.
 */
public class CnfgTable
    extends JTable
    implements CnfgSelectionListener,
               CnfgValueChangedListener,
               KeyListener
{
    /**
     * The parent {@code Container}.
     */
    private Container m_parent;
    /**
     * The data model {@code TableModel} for the table.
     */
    final CnfgTableModel m_dataModel;
    /**
     * The <i>renderer</i> for table header.
     */
    private RenderHeader m_leftHeaderRender;
    /**
     * The <i>icon</i> used for the edit buttons of the cell editors.
     */
    private static final Icon m_imageEdit = CnfgImageLoader.loadIcon("action_edit_10.gif");
    /**
     * The table header {@code JTableHeader}.
     */
    JTableHeader m_tableHeader;
    /**
     * Currently selected row of the table.
     */
    protected int m_rowIndex;
    /**
     * Currently selected colum of the table.
     */
    protected int m_columnIndex;
    /**
     * Map of current fonts used in the application.
     */
    protected static HashMap m_lFonts = new HashMap();
    /**
     * Group column of the table.
     */
    public static final int COL_GROUP = 0;
    /**
     * Name column of the table.
     */
    public static final int COL_NAME = 1;
    /**
     * Customize column of the table.
     */
    public static final int COL_CUSTOM = 2;
    /**
     * Value column of the table.
     */
    public static final int COL_VALUE = 3;

    /**
     * The number of columns in the table.
     */
    public static final int COL_TOTAL_COUNT = 4;
    /**
     * Static reference for {@code CredentialParameter} class.
     */
    static Class credentialParameterClass;
    /**
     * Static reference for {@code SystemPasswordParameter} class.
     */
    static Class systemPasswordParameterClass;
    /**
     * Static reference for {@code TemplatedParameter} class.
     */
    static Class templatedParameterClass;
    /**
     * Static reference for {@code Parameter} class.
     */
    static Class parameterClass;
    /**
     * Static reference for {@code Integer} class.
     */
    static Class integerClass;
    /**
     * Static reference for {@code Folder} class.
     */
    static Class folderClass;
    /**
     * Static reference for {@code FontsMapParameter} class.
     */
    static Class fontsMapParameterClass;
    /**
     * Static reference for {@code FontsEmbedParameter} class.
     */
    static Class fontsEmbedParameterClass;
    /**
     * Static reference for {@code ArrayParameter} class.
     */
    static Class arrayParameterClass;
    /**
     * Static reference for {@code PathParameter} class.
     */
    static Class pathParameterClass;
    /**
     * Static reference for {@code DialogEditGlobalConfig} class.
     */
    static Class dialogEditGlobalConfigClass;
    /**
     * Static reference for {@code Group} class.
     */
    static Class groupClass;
    /**
     * Static reference for {@code CnfgTable} class.
     */
    static Class cnfgTableClass;

    /**
     * CnfgTable constructor for existing dialog.
     *
     * @param parent the parent {@linkplain Dialog} interface
     * @param dataModel the {@linkplain CnfgTableModel} to be used
     */
    public CnfgTable(Dialog parent, CnfgTableModel dataModel) {
        super(dataModel);
        m_parent = parent;
        m_dataModel = dataModel;
        initUI();
    }

    /**
     * CnfgTable constructor for entire application.
     *
     * @param parent the parent {@linkplain CRConfigFrame} interface
     * @param dataModel the {@linkplain CnfgTableModel} to be used
     */
    public CnfgTable(CRConfigFrame parent, CnfgTableModel dataModel) {
        super(dataModel);
        m_parent = parent;
        m_dataModel = dataModel;
        initUI();
        // The popup listener is added only when the frame supplies a menu.
        if (parent.tablePopupMenu != null)
            addMouseListener(new TablePopupListener(parent.tablePopupMenu, parent, this));
    }

    /**
     * Initialize call.
     * Initializes the key actions map for keystrokes - TAB and S+TAB.<br>
     * Adds a listener on header to allow Double Click on 'left border' of Name, Value header
     * to automatically resize the column.
     * It calls the getResizingColumn utility function to decide where the last column is
     * and proper calling of SwingUtilities.computeStringWidth method to calculate maximum
     * string for the specified column model index.<br>
     * Sets the widths, resizability and header renderer of each column.
     * Calculates the table elements minimum heights and sets it.
     *
     * @see #initKeyActionMap
     * @see #setCnfgTableHeight
     */
    private void initUI() {
        setColumnSelectionAllowed(false);
        // Single row selection is assumed by the Tab actions and by m_rowIndex.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setShowGrid(false);
        // With no grid and no cell spacing, the line colour is passed to the renderers in
        // getCellRenderer.
        setIntercellSpacing(new Dimension(0, 0));
        // Columns already exist from the super constructor. This stops a later model structure
        // change from rebuilding them and dropping the widths and header renderers set below.
        setAutoCreateColumnsFromModel(false);
        addKeyListener(this);

        m_tableHeader = getTableHeader();
        m_tableHeader.setReorderingAllowed(false);
        m_tableHeader.setResizingAllowed(true);

        initKeyActionMap();

        m_leftHeaderRender = new RenderHeader(2);
        m_tableHeader.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only double-clicks resize, and only the Name and Value columns are fitted.
                if (e.getClickCount() != 2 )
                    return;

                TableColumn column = getResizingColumn(e.getPoint());
                if (column != null) {
                    int columnId = column.getModelIndex();
                    if (columnId == COL_VALUE || columnId == COL_NAME) {
                        int maxStringWidth = 0;
                        String str = null;
                        if (columnId == COL_VALUE)
                            str = CnfgResource.getMessage("Label.value");
                        else
                            str = CnfgResource.getMessage("Label.property");

                        if (str != null) {
                            FontMetrics fm = m_tableHeader.getFontMetrics(getElementFont("PropertySheet.Header"));
                            maxStringWidth = SwingUtilities.computeStringWidth(fm, str);
                        }

                        //check each row and determine the maximum string needed to display
                        for (int i = 0; i < m_dataModel.getRowCount(); i++) {
                            Object value = m_dataModel.getValueAt(i, columnId);
                            Parameter p = (Parameter)value;
                            String string = "";
                            String stringToDisplay = "";
                            if (columnId == COL_VALUE) {
                                // Secret values are measured as 15 asterisks, so the fitted width
                                // never depends on the length of the stored secret.
                                if (p.isEncrypted() || p.getClass() == (credentialParameterClass == null ? (credentialParameterClass = loadClass("com.norbevia.crconfig.data.CredentialParameter")) : credentialParameterClass) ||
                                    p.getClass() == (systemPasswordParameterClass == null ? (systemPasswordParameterClass = loadClass("com.norbevia.crconfig.data.SystemPasswordParameter")) : systemPasswordParameterClass)) {
                                    int size = 15;
                                    for (int k = 0; k < size; k++) {
                                        stringToDisplay += "*";
                                    }
                                    string = stringToDisplay;
                                } else {
                                    string = p.getDisplayValue();
                                }
                            } else if (columnId == COL_NAME) {
                                if (value.getClass() == (templatedParameterClass == null ? (templatedParameterClass = loadClass("com.norbevia.crconfig.data.TemplatedParameter")) : templatedParameterClass))
                                    string = ((TemplatedParameter)value).getFormattedLabel();
                                else
                                    string = p.getLabel();
                            }
                            else
                                return;
                            if (string != null) {
                                // The font is looked up by the row's exact class name, then under
                                // Parameter's name, then the table's own font. The keys come from
                                // setFont.
                                Font f = getElementFont(p.getClass().getName());
                                if (f == null) {
                                    f = getElementFont((parameterClass == null ? (parameterClass = loadClass("com.norbevia.crconfig.data.Parameter")) : parameterClass).getName());
                                    if (f == null)
                                        f = getFont();
                                }

                                FontMetrics fm = m_tableHeader.getFontMetrics(f);
                                int wd = SwingUtilities.computeStringWidth(fm, string);
                                if (maxStringWidth < wd)
                                    maxStringWidth = wd;
                            }
                        }
                        // The 6 pixels are padding over the widest text. The header label starts
                        // the maximum, so a fitted column is never narrower than its title.
                        if (maxStringWidth > 0)
                            column.setPreferredWidth(maxStringWidth + 6);
                    }
                }
            }
            /**
             * Convenience method which finds the column that should be resized
             * based on a point.
             *
             * @param p the table {@code Point}
             * @return the {@code TableColumn} object for the
             * column being resized at specified {@code Point}
             */
            private TableColumn getResizingColumn(Point p) {
                return getResizingColumn(p, m_tableHeader.getColumnModel().getColumnIndexAtX(p.x));
            }
            /**
             * Convenience method which finds the column that should be resized
             * based on a point and column index.
             *
             * @param p the table {@code Point}
             * @param column the index of the selected column
             * @return the {@code TableColumn} object for the
             * column being resized at specified {@code Point} and column index
             */
            private TableColumn getResizingColumn(Point p, int column) {
                if (column == -1) {
                    return null;
                }

                // The header rectangle is shrunk by 3 pixels on each side, so only a click within
                // 3 pixels of a column border counts as a resize request. A click anywhere else in
                // the header returns null. For example, a column at x=100 with width 200 becomes
                // x=103 and width 194.
                Rectangle r = m_tableHeader.getHeaderRect(column);
                r.grow(-3, 0);
                if (r.contains(p)) {
                    return null;
                }

                // Which border was hit depends on which half of the column was clicked. In the
                // example the midpoint is 103 + 97 = 200, so a click at x=101 picks the previous
                // column and a click at x=301 picks this one. Left of column 0 there is no column,
                // which gives -1 and null.
                int midPoint = r.x + r.width/2;
                int columnIndex;
                if(p.x < midPoint)
                    columnIndex = column - 1;
                else
                    columnIndex = column;

                if (columnIndex == -1)
                    return null;

                return m_tableHeader.getColumnModel().getColumn(columnIndex);
            }
        });

        Enumeration e = m_tableHeader.getColumnModel().getColumns();
        while (e.hasMoreElements()) {
            TableColumn tc = (TableColumn)e.nextElement();
            int idx = tc.getModelIndex();
            if (idx == COL_GROUP) {
                Integer iGroupWidthTableCell = (Integer)CnfgPreferences.getInstance().getProperty("GroupWidthTableCell", integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass);
                if (iGroupWidthTableCell != null)
                    tc.setPreferredWidth(iGroupWidthTableCell);
                // setMaxWidth also lowers the preferred width, so a stored Group width above 16
                // ends up as 16.
                tc.setMaxWidth(16);
                tc.setResizable(true);
                tc.setHeaderRenderer(m_leftHeaderRender);
            }
            else if (idx == COL_NAME) {
                // The minimum is set before the preferred width, so a stored value below 80 is
                // raised to 80. The default is 200.
                tc.setMinWidth(80);
                Integer iNameWidthTableCell = (Integer)CnfgPreferences.getInstance().getProperty("NameWidthTableCell", integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass);
                if (iNameWidthTableCell != null)
                    tc.setPreferredWidth(iNameWidthTableCell);
                else
                    tc.setPreferredWidth(200);
                tc.setResizable(true);
                tc.setHeaderRenderer(m_leftHeaderRender);
            }
            else if (idx == COL_CUSTOM) {
                // The Customize column is fixed at no more than 23 pixels and is not stored in
                // preferences.
                tc.setMaxWidth(23);
                tc.setResizable(false);
                tc.setHeaderRenderer(m_leftHeaderRender);
            }
            else if (idx == COL_VALUE) { //value column
                // The minimum is 80 and the default preferred width is 250, with the same clamping
                // as the Name column.
                tc.setMinWidth(80);
                tc.setResizable(true);
                Integer iValueWidthTableCell = (Integer)CnfgPreferences.getInstance().getProperty("ValueWidthTableCell", integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass);
                if (iValueWidthTableCell != null)
                    tc.setPreferredWidth(iValueWidthTableCell);
                else
                    tc.setPreferredWidth(250);
                tc.setHeaderRenderer(m_leftHeaderRender);
            }
        }
        // With auto-resize off the preferred widths are kept as they are, and the table may be
        // wider than its viewport.
        setAutoResizeMode(AUTO_RESIZE_OFF);
        setCnfgTableHeight();
    }

    /**
     * Initialize call.
     * Initializes the key actions for Tab and Shift+Tab.
     */
    private void initKeyActionMap() {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT keeps Tab and Shift+Tab working while an editor
        // component inside the table has focus.
        InputMap  im = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap am = getActionMap();

        KeyStroke tab = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
        KeyStroke shiftTab = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK);

        im.put(tab, "selectNextRow");
        im.put(shiftTab, "selectPreviousRow");

        am.put("selectNextRow", new SelectNextRow(this, this));
        am.put("selectPreviousRow", new SelectPreviousRow(this, this));
    }

    /**
     * Custom preference call.
     * It updates properties related with columns' sizes, with the information required for
     * rendering them (actually what a user resized in a session, to allow these sizes to
     * apply also to all other sessions).
     */
    public void setPreferences() {
        if (m_tableHeader != null) {
            Enumeration e = m_tableHeader.getColumnModel().getColumns();
            while (e.hasMoreElements()) {
                TableColumn tc = (TableColumn)e.nextElement();
                int idx = tc.getModelIndex();
                if (idx == COL_GROUP) {
                    // The keys match those read in initUI, so the widths saved here are restored
                    // by the next table built. The Customize column is not saved.
                    CnfgPreferences.getInstance().setProperty("GroupWidthTableCell", tc.getPreferredWidth());
                }
                else if (idx == COL_NAME) {
                    CnfgPreferences.getInstance().setProperty("NameWidthTableCell", tc.getPreferredWidth());
                }
                else if (idx == COL_VALUE) {
                    CnfgPreferences.getInstance().setProperty("ValueWidthTableCell", tc.getPreferredWidth());
                }
            }
        }
    }

    /**
     * Called when selection is changed.
     * If the editing is on, it stops it.
     */
    public void selectionChanged(CnfgSelectionEvent e) {
        TableCellEditor tceTable = getCellEditor();
        if (tceTable != null)
            tceTable.stopCellEditing();

        removeEditor();//force table editor to end before manually stopping it

        Object o = (Object) e.getSource();
        //Folder click, it has a value if a folder has been clicked
        if ((folderClass == null ? (folderClass = loadClass("com.norbevia.crconfig.data.Folder")) : folderClass).isInstance(o)) {
            Folder currentFolder = (Folder)e.getSource();
            m_dataModel.buildDisplayData((Folder)currentFolder);
        }
    }

    /**
     * Called when values are changed.
     * If the editing is on, it stops it.
     */
    public void valueChanged(CnfgValueChangedEvent e) {
        removeEditor();//force table editor to end before manually stopping it

        Object o = (Object) e.getSource();
        //Folder click, it has a value if a folder has been clicked
        if ((folderClass == null ? (folderClass = loadClass("com.norbevia.crconfig.data.Folder")) : folderClass).isInstance(o)) {
            // A Folder change refreshes every row, while a Parameter change refreshes only the
            // selected row.
            m_dataModel.fireTableRowsUpdated(0, m_dataModel.getRowCount() - 1);
        }
        else if ((parameterClass == null ? (parameterClass = loadClass("com.norbevia.crconfig.data.Parameter")) : parameterClass).isInstance(o)) {
            m_dataModel.fireTableRowsUpdated(getSelectedRow(), getSelectedRow());
        }
    }
    /**
     * Returns the appropriate renderer for the cell specified by this row and
     * column.
     *
     * @param  row  the row of the cell to render, where 0 is the first row
     * @param  column  the column of the cell to render, where 0 is the first
     *         column
     * @return the assigned renderer. This renderer will be used to draw the cells
     * for the {@code CnfgTable}.
     */
    public TableCellRenderer getCellRenderer(int row, int column) {
        Color tableLineColor;
        // On Windows the line colour follows the system control colour, and elsewhere it is light
        // gray. A new renderer is built on every call.
        if(CnfgUtils.isWindowsPlatform())
            tableLineColor = SystemColor.control;
        else
            tableLineColor = Color.lightGray;

        // The column here is a view index. Comparing it with the model constants holds only
        // because column reordering is turned off in initUI. The same applies in getCellEditor.
        if (column == COL_NAME || column == COL_GROUP)
            return new RendererParameterLabel(2,tableLineColor,1);
        else if (column == COL_CUSTOM)
            return new RendererParameterCustomize(tableLineColor);
        else if (column == COL_VALUE)
            return new RendererParameterValue(2,tableLineColor);
        else
            return new DefaultTableCellRenderer();
    }
    /**
     * Returns the appropriate editor for the cell specified by this row and
     * column.
     *
     * @param  row  the row of the cell to edit, where 0 is the first row
     * @param  column  the column of the cell to edit, where 0 is the first
     *         column
     * @return the assigned editor . This editor will be used to handle the cells
     * of the {@code CnfgTable}.
     */
    public TableCellEditor getCellEditor(int row, int column) {
        Parameter parm = (Parameter)m_dataModel.getItem(row);
        if (column == COL_VALUE) {
            // Classes are compared with getClass() ==, so subclasses fall through to the later
            // checks. The order also matters, because a credential or system password is handled
            // before the generic getValues and isEncrypted branches.
            if (parm.getClass() == (credentialParameterClass == null ? (credentialParameterClass = loadClass("com.norbevia.crconfig.data.CredentialParameter")) : credentialParameterClass)) {
                CnfgButton button = new CnfgButton(m_imageEdit);
                JPasswordField pwdField = new JPasswordField();
                pwdField.setEchoChar('*');
                return new EditorCredential(m_parent, pwdField, false, button);
            }
            else if (parm.getClass() == (systemPasswordParameterClass == null ? (systemPasswordParameterClass = loadClass("com.norbevia.crconfig.data.SystemPasswordParameter")) : systemPasswordParameterClass)) {
                CnfgButton button = new CnfgButton(m_imageEdit);
                JPasswordField pwdField = new JPasswordField();
                pwdField.setEchoChar('*');
                return new EditorSystemPassword(m_parent, pwdField, false, button);
            }
            else if (parm.getClass() == (fontsMapParameterClass == null ? (fontsMapParameterClass = loadClass("com.norbevia.crconfig.data.FontsMapParameter")) : fontsMapParameterClass)) {
                CnfgButton button = new CnfgButton(m_imageEdit);
                Object[] args = { parm.getLabel() };
                String title = CnfgResource.getMessage("Title.DialogEditValue.Parameter", args);
                return new EditorFontsMap(m_parent, new JTextField(), false, button, title);
            }
            else if (parm.getClass() == (fontsEmbedParameterClass == null ? (fontsEmbedParameterClass = loadClass("com.norbevia.crconfig.data.FontsEmbedParameter")) : fontsEmbedParameterClass)) {
                CnfgButton button = new CnfgButton(m_imageEdit);
                Object[] args = { parm.getLabel() };
                DataManager dm = DataManager.getInstance();
                Parameter parm2;
                //depending on what parameter is editted, you need to return the correct non-embeddable fonts
                if (parm.getName().compareToIgnoreCase("brsPDFEmbeddableFonts")==0)
                    parm2 = dm.findParm("brsPDFNonEmbeddableFonts");
                else
                    parm2 = dm.findParm("rsPDFNonEmbeddableFonts");
                String title = CnfgResource.getMessage("Title.DialogEditValue.Parameter", args);
                return new EditorFontEmbedBrowser(m_parent, new JTextField(), false, button, title,parm,parm2);
            }
            else if (parm.getClass() == (arrayParameterClass == null ? (arrayParameterClass = loadClass("com.norbevia.crconfig.data.ArrayParameter")) : arrayParameterClass)) {
                CnfgButton button = new CnfgButton(m_imageEdit);
                return new EditorArrayParameter(m_parent, new JTextField(), false, button, (ArrayParameter)parm);
            }
            else if (parm.getClass() == (pathParameterClass == null ? (pathParameterClass = loadClass("com.norbevia.crconfig.data.PathParameter")) : pathParameterClass)) {
                CnfgButton button = new CnfgButton(m_imageEdit);
                return new EditorPathParameter(m_parent, new JTextField(), true, button, (PathParameter)parm);
            }
            else if (parm.getValues() != null) {
                CnfgComboBox cbox = new CnfgComboBox();
                //Editor needs the background to match
                cbox.setBackground(getBackground());
                return new EditorBase(m_parent, cbox);
            }
            else if (parm.isEncrypted()) {
                CnfgButton button = new CnfgButton(m_imageEdit);
                JPasswordField pwdField = new JPasswordField();
                pwdField.setEchoChar('*');
                return new EditorEncrypted(m_parent, pwdField, false, button);
            }
            else
                return new EditorBase(m_parent, new JTextField());
        }
        else
            return null;

    }
    /**
     * Tells the listener that editing has stopped (successfully!) .
     *
     * @param  ce  a ChangeEvent object
     */
    public void editingStopped(ChangeEvent ce) {
        int iRow = getEditingRow();
        if (iRow != -1) {
            TableCellEditor editor = getCellEditor();
            if (editor!=null) {
                Object value = editor.getCellEditorValue();
                if (value != null) {
                    Parameter parm = (Parameter)m_dataModel.getItem(iRow);
                    boolean bRetVal = true;
                    // setValue runs only when the edited value differs. Only then is the dialog
                    // marked dirty and the row refreshed, and only when the parent is a
                    // DialogEditGlobalConfig.
                    if (!parm.isEqual(value)) {
                        bRetVal = parm.setValue(value);
                        if ((dialogEditGlobalConfigClass == null ? (dialogEditGlobalConfigClass = loadClass("com.norbevia.crconfig.DialogEditGlobalConfig")) : dialogEditGlobalConfigClass).isInstance(m_parent)) {
                            ((DialogEditGlobalConfig)m_parent).setDirtyFlag(true);
                            CnfgValueChangedEvent vce = new CnfgValueChangedEvent(parm);
                            valueChanged(vce);
                        }
                    }

                    removeEditor();
                    getSelectionModel().setSelectionInterval(iRow, iRow);
                    // A false result from setValue shows the validation warning. The row stays
                    // selected after removeEditor.
                    if (!bRetVal) {
                        // The list is cloned so the header line added for the dialog does not
                        // change the parameter's own error list.
                        ArrayList lMsg = (ArrayList)parm.getErrorMsg().clone();
                        lMsg.add(0, CnfgResource.getMessage("Message.errorOnValidation.info"));
                        DialogMessage.showDialog(lMsg, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_WARNING, DialogMessage.OPTS_NOARGS, 0);
                    }
                } else {
                    removeEditor();
                    getSelectionModel().setSelectionInterval(iRow, iRow);
                }
            }
        }
        repaint();
    }

    /**
     * Update call.
     *
     * Custom font is set.
     */
    public void setFont(Font f) {
        super.setFont(f);
        // setFont can run from the JTable constructor, before initUI has created the header
        // renderer, hence the null check.
        if(m_leftHeaderRender != null)
            m_leftHeaderRender.setFont(f);
        //add here the renderer and set font
        Font fb = f.deriveFont(Font.BOLD);

        // m_lFonts is static, so a font set on one table changes the fonts that every CnfgTable
        // uses for measuring. Groups get the bold variant.
        m_lFonts.put((groupClass == null ? (groupClass = loadClass("com.norbevia.crconfig.data.Group")) : groupClass).getName(), fb);
        m_lFonts.put((parameterClass == null ? (parameterClass = loadClass("com.norbevia.crconfig.data.Parameter")) : parameterClass).getName(), f);
        m_lFonts.put("PropertySheet.Header",f);
    }
    /**
     * Returns the font based on passed name.
     *
     * @param  name the name of the font
     * @return the {@code Font} or {@code null} if not found
     */
    public Font getElementFont(String name) {
        Font obj = (name == null) ? null : (Font)m_lFonts.get(name);
        return obj;
    }

    /**
     * Resize and configure call.
     * Obtains the maximum height of all the table elements, taking in consideration
     * the edit icon used by this table and then it sets the value.
     */
    public void setCnfgTableHeight() {
        // based on specified edit icon on this table and the maximum height
        // of all the table elements select the proper maximum value to set
        int height = CRConfigFrame.getInstance().getMaxHeight(getFont());
        // Rows are at least as tall as the edit icon so editor buttons fit. For example, a font
        // height of 14 with a 16-pixel icon gives rows 16 high.
        if(height < m_imageEdit.getIconHeight())
            setRowHeight(m_imageEdit.getIconHeight());
        else
            setRowHeight(height);
    }
    /**
     * Changes the selection.
     *
     * Call to the super change selection, but after the proper rows and columns
     * indexes are set.
     * It works along with keyPressed listener functionality.
     */
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
        // When the column is not Group, m_columnIndex is reset to Group. m_rowIndex records the
        // row that keyPressed later sends to the Value column. The caller's column is still passed
        // on unchanged.
        if (columnIndex != COL_GROUP)
            m_columnIndex = COL_GROUP;
        m_rowIndex = rowIndex;
        super.changeSelection(rowIndex, columnIndex, toggle, extend);
    }

    /**
     * Invoked when a key is pressed.
     *
     * Current implementation invokes directly changeSelection method in order
     * to force the edit mode to be enabled directly (and not on second key typed).
     *
     * @param  e  the KeyEvent object
     */
    public void keyPressed(KeyEvent e) {
        Object obj = e.getSource();
        int key = e.getKeyCode();
        // Only key events whose source is a CnfgTable are handled.
        if ((cnfgTableClass == null ? (cnfgTableClass = loadClass("com.norbevia.crconfig.CnfgTable")) : cnfgTableClass).isInstance(obj)) {
            // F2, letters, digits and keypad digits move the selection straight to the Value cell,
            // so the first key starts editing. super.changeSelection is called so the override
            // does not reset m_columnIndex.
            if (key == KeyEvent.VK_F2 || (key >= KeyEvent.VK_A && key <= KeyEvent.VK_Z) || (key >= KeyEvent.VK_0 && key <= KeyEvent.VK_9) || (key >= KeyEvent.VK_NUMPAD0 && key <= KeyEvent.VK_NUMPAD9)) {
                m_columnIndex = COL_VALUE;
                super.changeSelection(m_rowIndex, m_columnIndex, false, false);
            }
        }
    }
    /**
     * Invoked when a key has been released.
     */
    public void keyReleased(KeyEvent e) {
    }
    /**
     * Invoked when a key is typed (not supported).
     */
    public void keyTyped(KeyEvent e) {
    }
    /**
     * Static call Class.forName.
     *
     * Used to obtain a class reference using reflection.
     *
     * @param  className  the name of the class
     * @return the {@code Class} reference obtained
     */
    static Class loadClass(String className) {
        // Results are cached in the static Class fields by the callers. A missing class becomes
        // NoClassDefFoundError, an unchecked Error.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Action class to support switching editing for a Shift+Tab Key event.
     */
    static class SelectPreviousRow extends AbstractAction {
        JTable table;
        private final CnfgTable outer;
        public SelectPreviousRow(CnfgTable outer, JTable aTable) {
            this.outer=outer;
            table = aTable;
        }

        public void actionPerformed(ActionEvent ae) {
            // If the open editor refuses to stop, for example on a rejected value, the selection
            // stays where it is.
            if(table.isEditing())
                if(!table.getCellEditor().stopCellEditing())
                    return;
            int row  = table.getSelectedRow();
            // Moving up from row 0 wraps to the last row.
            if (row<=0)
                row = table.getModel().getRowCount()-1;
            else
                row--;
            table.changeSelection(row, CnfgTable.COL_GROUP, false, false);
        }
    }

    /**
     * Action class to support switching editing for a Tab key event.
     */
    static class SelectNextRow extends AbstractAction {
        private final CnfgTable outer;
        JTable table;
        public SelectNextRow(CnfgTable outer, JTable aTable) {
            this.outer=outer;
            table = aTable;
        }

        public void actionPerformed(ActionEvent ae) {
            if(table.isEditing())
                if(!table.getCellEditor().stopCellEditing())
                    return;
            int row  = table.getSelectedRow();
            // Moving down from the last row wraps to row 0. With no selection, getSelectedRow is
            // -1 and the move goes to row 0.
            if (row==table.getModel().getRowCount()-1)
                row=0;
            else
                row++;
            table.changeSelection(row, CnfgTable.COL_GROUP, false, false);
        }
    }
}

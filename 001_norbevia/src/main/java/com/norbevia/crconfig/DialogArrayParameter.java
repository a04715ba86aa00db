/*
 * Edits an array parameter's values in a modal dialog that keeps list rows and m_Parameters
 * index-aligned: every add, remove and edit changes both at the same index. The selection drives
 * the value area through showSelected. Typing flows back through the document listener into
 * valueEdited, which rewrites the selected copy and its row. Cancel, Escape and Alt+F4 only
 * dispose the dialog, so the copies are dropped. m_bOK tells whether getNewParameterList holds
 * accepted values.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.ArrayParameter;
import com.norbevia.crconfig.data.Parameter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog for the values of an array parameter: the values are listed on the left, the
 * selected one is edited on the right. Add puts a new empty value at the end of the list and
 * selects it, Remove takes the selected value out. The values are copies of the parameter's own;
 * OK takes them only when each passes its parameter's check, and then (m_bOK set)
 * getNewParameterList hands them out in list order.
 */
public class DialogArrayParameter extends JDialog implements ActionListener, ListSelectionListener, DocumentListener
{
    private JPanel m_panel;
    private JList m_list;
    private DefaultListModel m_listModel = new DefaultListModel();
    private JTextArea m_value;
    private CnfgButton m_buttonAdd;
    private CnfgButton m_buttonRemove;
    private CnfgButton m_buttonOK;
    CnfgButton m_buttonCancel;
    /**
     * Stays false unless Action_OK finds every value valid; every other way out leaves it false.
     */
    boolean m_bOK = false;

    private ArrayParameter m_param;
    /** The edited values, in list order; index i is row i of m_listModel. */
    private ArrayList m_Parameters = new ArrayList();
    /** Set while the value area is filled from the selection, so that is not taken as an edit. */
    private boolean m_bShowing = false;

    public DialogArrayParameter(Frame owner, String sDialogTitle, ArrayParameter param)
    {
        super(owner, sDialogTitle, true);
        commonInit(owner, param);
    }

    public DialogArrayParameter(Dialog owner, String sDialogTitle, ArrayParameter param)
    {
        super(owner, sDialogTitle, true);
        commonInit(owner, param);
    }

    /**
     * Must run before setupDialogUI, because the list model has to hold its rows when the list is
     * built and its first row is selected.
     */
    private void commonInit(Container owner, ArrayParameter param)
    {
        m_param = param;
        // List row i and m_Parameters element i are filled together here, and every later step
        // relies on that pairing.
        for (Iterator iter = m_param.getCurrentValues().iterator(); iter.hasNext();)
        {
            Parameter p = (Parameter) ((Parameter) iter.next()).clone();
            // a copy's edits must not reach the table before OK
            p.setFireValueChanged(false);
            m_Parameters.add(p);
            m_listModel.addElement(getListText(p));
        }
        setupDialogUI(owner);
    }

    /**
     * The single constraints object c is reused for every component. Each step changes only the
     * gridx, gridy and insets it needs, and the earlier values (gridwidth 1, fill NONE) carry over
     * until the button row widens them.
     */
    protected void setupDialogUI(Component parent)
    {
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        Insets ins1 = new Insets(10, 10, 0, 10);
        Insets ins2 = new Insets(2, 10, 0, 10);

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

        // Bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, Escape fires while any control in the
        // panel has focus, and the panel is the event source that the cancel listener checks for.
        m_panel.registerKeyboardAction(new DialogArrayParameterCancelListener(),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // the values (row 2, left) under the parameter's label (row 1)
        m_list = new JList(m_listModel);
        m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_list.addListSelectionListener(this);
        DialogArrayParameterListPane listPane = new DialogArrayParameterListPane(this, m_list);
        c.gridx = 1;
        c.gridy = 2;
        c.insets = ins2;
        gridbag.setConstraints(listPane, c);
        m_panel.add(listPane);

        CnfgLabel labelList = new CnfgLabel(225, m_param.getLabel(), m_list);
        c.gridy = 1;
        c.insets = ins1;
        gridbag.setConstraints(labelList, c);
        m_panel.add(labelList);

        // the selected value (row 2, right) under its label (row 1); long values wrap, and Enter
        // is left to the OK button since a value is one line
        m_value = new JTextArea();
        m_value.setLineWrap(true);
        m_value.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
        m_value.getDocument().addDocumentListener(this);
        DialogArrayParameterValuePane valuePane = new DialogArrayParameterValuePane(this, m_value);
        c.gridx = 2;
        c.gridy = 2;
        c.insets = ins2;
        gridbag.setConstraints(valuePane, c);
        m_panel.add(valuePane);

        // getLastAccelerator is read right after getMessage so that the label takes this text's
        // accelerator; the same order holds for Add and Remove below.
        CnfgLabel labelValue = new CnfgLabel(225, CnfgResource.getMessage("Label.DialogEditEncrypted.value"), CnfgResource.getLastAccelerator(), m_value);
        c.gridy = 1;
        c.insets = ins1;
        gridbag.setConstraints(labelValue, c);
        m_panel.add(labelValue);

        // Add and Remove under the list (row 3)
        Box listBox = new Box(BoxLayout.X_AXIS);
        c.gridx = 1;
        c.gridy = 3;
        c.insets = new Insets(6, 10, 0, 10);
        gridbag.setConstraints(listBox, c);
        m_panel.add(listBox);

        // Reordering these calls would give a button the mnemonic of another text.
        m_buttonAdd = new CnfgButton(CnfgResource.getMessage("Label.DialogGlobalConfig.ButtonAdd"), CnfgResource.getLastAccelerator());
        listBox.add(m_buttonAdd);
        listBox.add(Box.createHorizontalStrut(6));
        m_buttonRemove = new CnfgButton(CnfgResource.getMessage("Label.DialogGlobalConfig.ButtonRemove"), CnfgResource.getLastAccelerator());
        listBox.add(m_buttonRemove);

        // OK and Cancel across both columns (row 4)
        Box buttonBox = new Box(BoxLayout.X_AXIS);
        c.gridx = 1;
        c.gridy = 4;
        c.gridwidth = 2;
        c.insets = new Insets(20, 10, 6, 10);
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(buttonBox, c);
        m_panel.add(buttonBox);

        m_buttonOK = new CnfgButton(CnfgResource.getMessage("Label.ButtonOK.NoAccelerator"));
        getRootPane().setDefaultButton(m_buttonOK);
        buttonBox.add(Box.createGlue());
        buttonBox.add(m_buttonOK);
        buttonBox.add(Box.createHorizontalStrut(6));

        m_buttonCancel = new CnfgButton(CnfgResource.getMessage("Label.ButtonCancel.NoAccelerator"));
        buttonBox.add(m_buttonCancel);
        buttonBox.add(Box.createHorizontalStrut(6));

        m_buttonAdd.addActionListener(this);
        m_buttonRemove.addActionListener(this);
        m_buttonOK.addActionListener(this);
        m_buttonCancel.addActionListener(this);

        // The first selection comes only after every control exists, because its event runs
        // showSelected, which uses m_value and m_buttonRemove. An empty list fires no selection
        // event, so showSelected is called directly to disable the value area and Remove.
        if (m_listModel.size() > 0)
            m_list.setSelectedIndex(0);
        else
            showSelected();

        addWindowListener(new DialogArrayParameterWindowListener(this));

        // The dialog is packed before it is positioned, so it is centered at its final size.
        CnfgUtils.pack(this);
        setLocationRelativeTo(parent);

        // Whenever the dialog window itself gains focus, focus moves to Cancel.
        addFocusListener(new DialogArrayParameterFocusListener(this));
    }

    /** The list's text of a value; an empty value keeps a row's height with a space. */
    private String getListText(Parameter p)
    {
        String s = p.getDisplayValue();
        return (s == null || s.length() == 0) ? " " : s;
    }

    /** Fills the value area from the selected value; with none selected it is empty and off. */
    private void showSelected()
    {
        int i = m_list.getSelectedIndex();
        Object value = (i < 0) ? null : ((Parameter) m_Parameters.get(i)).getValue();
        // setText fires remove and insert events. Without the flag, valueEdited would write the
        // shown text back into the parameter and rewrite its row.
        m_bShowing = true;
        m_value.setText(value == null ? "" : value.toString());
        m_bShowing = false;
        // With no selection (index -1), the area is empty and both it and Remove are disabled, so
        // an edit never targets a missing row.
        m_value.setEnabled(i >= 0);
        m_buttonRemove.setEnabled(i >= 0);
    }

    /** The value area's text becomes the selected value. */
    private void valueEdited()
    {
        int i = m_list.getSelectedIndex();
        // Otherwise the typed text is stored, and the row is refreshed from getDisplayValue rather
        // than from the typed text.
        if (m_bShowing || i < 0)
            return;
        Parameter p = (Parameter) m_Parameters.get(i);
        p.setValue(m_value.getText());
        m_listModel.set(i, getListText(p));
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // Adjusting events during a drag are skipped, so the area is refilled once, when the
        // selection settles.
        if (!e.getValueIsAdjusting())
            showSelected();
    }

    public void insertUpdate(DocumentEvent e)
    {
        valueEdited();
    }

    public void removeUpdate(DocumentEvent e)
    {
        valueEdited();
    }

    /**
     * Attribute changes do not change the text, so nothing is stored.
     */
    public void changedUpdate(DocumentEvent e)
    {
    }

    /**
     * Returns the dialog's own list, not a copy. It holds the copies in list order, including
     * added values and excluding removed ones.
     */
    public ArrayList getNewParameterList()
    {
        return m_Parameters;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Alt+F4 is registered on the root pane with this dialog as listener, so the event source
        // is the root pane.
        if (e.getSource() == getRootPane())
            terminate();
        else if (e.getSource() == m_buttonAdd)
            Action_Add();
        else if (e.getSource() == m_buttonRemove)
            Action_Remove();
        else if (e.getSource() == m_buttonOK)
            Action_OK();
        else if (e.getSource() == m_buttonCancel)
            terminate();
    }

    /** A new empty value of the array's item type, made as a loaded item is, at the end. */
    protected void Action_Add()
    {
        // The new element is set up like the copies from commonInit: loaded with the array's
        // metadata, silent toward the table, and encrypted when the array is, so it is edited and
        // checked like the others.
        Parameter p = m_param.createParamElement(m_param.getElemType());
        p.load(null, m_param.getMetaData());
        p.setFireValueChanged(false);
        p.setEncrypted(m_param.isEncrypted());
        p.setValue("");
        m_Parameters.add(p);
        m_listModel.addElement(getListText(p));
        // Selecting the new last row fires valueChanged, which fills the empty area before focus
        // moves there.
        m_list.setSelectedIndex(m_listModel.size() - 1);
        m_list.ensureIndexIsVisible(m_listModel.size() - 1);
        m_value.requestFocus();
    }

    /** Takes out the selected value; the one after it (or else before it) is selected. */
    protected void Action_Remove()
    {
        // Both lists drop index i together. Example: removing index 2 of 3 leaves 2 rows and
        // selects min(2, 1) = 1, the row before; removing index 0 selects the new row 0, the row
        // that followed.
        int i = m_list.getSelectedIndex();
        if (i < 0)
            return;
        m_Parameters.remove(i);
        m_listModel.remove(i);
        // An emptied list fires no selection event, so showSelected is called to clear and disable
        // the area.
        if (m_listModel.size() > 0)
            m_list.setSelectedIndex(Math.min(i, m_listModel.size() - 1));
        else
            showSelected();
    }

    protected void Action_OK()
    {
        // a value its parameter refused keeps the dialog open with that value selected, and its
        // reasons are shown as the table shows them (CnfgTable.editingStopped)
        for (int i = 0; i < m_Parameters.size(); i++)
        {
            Parameter p = (Parameter) m_Parameters.get(i);
            // The loop stops at the first refused value in list order; later bad values show only
            // after that one is fixed.
            if (p.isBadValue())
            {
                m_list.setSelectedIndex(i);
                // The error list is cloned before the heading line is inserted, so the parameter's
                // own messages stay unchanged.
                ArrayList lMsg = (ArrayList) p.getErrorMsg().clone();
                lMsg.add(0, CnfgResource.getMessage("Message.errorOnValidation.info"));
                DialogMessage.showDialog(this, lMsg, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_WARNING, DialogMessage.OPTS_NOARGS, 0);
                return;
            }
        }
        // the table applies the list only to a parameter marked as changed
        m_param.setDirtyFlag(true);
        m_bOK = true;
        terminate();
    }

    class DialogArrayParameterCancelListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The Escape binding is registered on m_panel, so only events from the panel close the
            // dialog.
            if (e.getSource() == m_panel)
                terminate();
        }
    }

    /**
     * Only disposes the dialog; whether the edits count is left to m_bOK, which is why every way
     * out shares this method.
     */
    public void terminate()
    {
        dispose();
    }
}

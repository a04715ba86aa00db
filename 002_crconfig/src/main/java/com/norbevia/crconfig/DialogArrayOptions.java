/*
 * A modal dialog that lets the user pick either one of an array parameter's available values or
 * all of them together, using one radio button per choice. commonInit stores the parameter, fills
 * m_availableOptions with clones of its available values keyed by position, then builds the UI.
 * Each radio button's action command is its map key. On OK, the list for the selected key goes
 * into m_Parameters, which callers read through getListParameters after the dialog closes. Cancel,
 * Escape, Alt+F4 and closing the window leave m_Parameters empty.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.ArrayParameter;
import com.norbevia.crconfig.data.DataManager;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

public class DialogArrayOptions extends JDialog implements ActionListener, FocusListener {
    private static final long serialVersionUID = 1L;
    private CnfgButton m_buttonOK;
    private CnfgButton m_buttonCancel;
    protected JPanel m_panel;
    /**
     * Holds the radio buttons so that at most one option is selected, and Action_OK reads the
     * chosen key from it.
     */
    ButtonGroup m_optGroup = new ButtonGroup();
    /**
     * Maps "0".."n-1" to single-value lists and "n" to the list of all n values, as built by
     * loadAvailableValues.
     */
    protected HashMap<String, ArrayList<Parameter>> m_availableOptions = new HashMap<String, ArrayList<Parameter>>();
    /**
     * Stays empty unless OK is pressed with an option selected, so an empty result tells the
     * caller the dialog was cancelled.
     */
    ArrayList<Parameter> m_Parameters = new ArrayList<Parameter>();

    protected ArrayParameter m_param;

    public DialogArrayOptions(Frame owner, String sDialogTitle, ArrayParameter param) {
        super(owner, sDialogTitle, true);
        commonInit(owner, param);
    }

    public DialogArrayOptions(Dialog owner, String sDialogTitle, ArrayParameter param) {
        super(owner, sDialogTitle, true);
        commonInit(owner, param);
    }

    private void commonInit(Container owner, ArrayParameter param) {
        m_param = param;
        // A parameter without values gets no options, so the dialog shows only the OK and Cancel
        // buttons.
        if (m_param.hasValues()) {
            loadAvailableValues();
        }
        setupDialogUI(owner);
    }

    protected void setupDialogUI(Component parent) {
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        Insets ins1 = new Insets(10, 10, 0, 10);
        Insets margin = new Insets(8, 8, 8, 8);

        getContentPane().setLayout(new BorderLayout());
        setResizable(false);

        m_panel = new JPanel();
        getContentPane().add(m_panel, BorderLayout.CENTER);
        m_panel.setBorder(new CompoundBorder(new EmptyBorder(margin), new SoftBevelBorder(SoftBevelBorder.LOWERED)));
        m_panel.setLayout(gridbag);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 1.0;
        constraints.insets = ins1;

        m_panel.registerKeyboardAction(new DialogArrayOptionsCancelListener(),
             KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Alt+F4 is routed to actionPerformed with the root pane as source, which closes the
        // dialog the same way Cancel does.
        getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_F4, ActionEvent.ALT_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        JRadioButton firstRadioButton = null;
        // Radio rows start at gridy 1, and the button row goes below the last one.
        int gridYIdx = 1;
        if (m_availableOptions.size() > 0) {
            // Rows follow HashMap iteration order, which is not necessarily the numeric order of
            // the keys.
            Iterator<String> iter = m_availableOptions.keySet().iterator();
            String key;
            JRadioButton radioButton;
            boolean bFoundOpt = false;
            while (iter.hasNext()) {
                key = iter.next();
                ArrayList<Parameter> pList = m_availableOptions.get(key);
                StringBuffer labelStr = new StringBuffer();
                int pNum = 0;
                for (Parameter param : pList) {
                    if (pNum > 0) labelStr.append(",");
                    labelStr.append(param.getLabel());
                    pNum++;
                }
                // Only the combined option can hold more than one value; its label gets an extra
                // ",TLS1.0" entry that is text only and is not one of the parameters.
                if (pNum > 1) labelStr.append(",TLS1.0");
                boolean bSelect = isCurrentValue(pList);
                bFoundOpt = bFoundOpt || bSelect;
                radioButton = new JRadioButton(labelStr.toString(), bSelect);

                radioButton.setActionCommand(key);
                radioButton.addActionListener(this);
                m_optGroup.add(radioButton);

                // Key "0" is the first available value, kept as the fallback selection.
                if (key.equals("0")) firstRadioButton = radioButton;

                constraints.gridx = 1;
                constraints.gridy = gridYIdx;
                constraints.gridwidth = 8; // all columns
                constraints.insets = ins1;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                gridbag.setConstraints(radioButton, constraints);
                m_panel.add(radioButton);
                constraints.gridwidth = 1;
                constraints.fill = GridBagConstraints.NONE;

                gridYIdx++;
            }
            // If no option matches the current values, the first value is preselected so that OK
            // always has a selection to apply.
            if (!bFoundOpt && firstRadioButton != null) firstRadioButton.setSelected(true);
        }
        Box buttonBox = new Box(BoxLayout.X_AXIS);
        constraints.gridx = 1;
        constraints.gridy = gridYIdx;
        constraints.gridwidth = 8; // all columns
        constraints.insets = new Insets(20, 10, 6, 10);
        constraints.anchor = GridBagConstraints.NORTH;

        gridbag.setConstraints(buttonBox, constraints);
        m_panel.add(buttonBox);

        m_buttonOK = new CnfgButton(CnfgResource.getMessage("Label.ButtonOK.NoAccelerator"));
        getRootPane().setDefaultButton(m_buttonOK);
        buttonBox.add(Box.createGlue());
        buttonBox.add(m_buttonOK);
        buttonBox.add(Box.createHorizontalStrut(6));

        m_buttonCancel = new CnfgButton(CnfgResource.getMessage("Label.ButtonCancel.NoAccelerator"));
        buttonBox.add(m_buttonCancel);
        buttonBox.add(Box.createHorizontalStrut(6));

        m_buttonOK.addActionListener(this);
        m_buttonCancel.addActionListener(this);

        WindowListener windowListener;
        windowListener = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                Terminate();
            }
        };
        addWindowListener(windowListener);

        // The dialog is packed before it is positioned, so setLocationRelativeTo centres it using
        // its real size.
        CnfgUtils.pack(this);
        setLocationRelativeTo(parent);

        // When the dialog gains focus, focus moves to Cancel, so an accidental keypress on a
        // focused button cancels rather than applies.
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                m_buttonCancel.requestFocus();
            }
        });
    }

    // One option per available value, plus a final option holding all values together.
    protected void loadAvailableValues() {
        // Renumbers each value's order to its position in the available list. For example, orders
        // 0, 2, 5 become 0, 1, 2 and the parameter is marked dirty. Each value is cloned twice,
        // once for its own option and once for the combined list, with value-change firing
        // switched off on both clones. With 3 values, keys "0"–"2" hold one clone each and key "3"
        // holds all three. With no values, only key "3"'s counterpart "0" exists and holds an
        // empty list.
        if (m_param == null) return;
        ArrayList<Parameter> fullList = new ArrayList<Parameter>();
        int order = 0;
        Iterator<?> iter = m_param.getAvailableValues().iterator();
        while (iter.hasNext()) {
            Parameter p = (Parameter) iter.next();

            Integer orderValue = p.getOrder();
            if (orderValue != null && orderValue.intValue() != order) {
                p.setOrder(new Integer(order));
                m_param.setDirtyFlag(true);
            }

            Parameter newParam = (Parameter) p.clone();
            newParam.setFireValueChanged(false);
            ArrayList<Parameter> pList = new ArrayList<Parameter>();
            pList.add(newParam);
            m_availableOptions.put(String.valueOf(order), pList);

            Parameter newParamInFull = (Parameter) p.clone();
            newParamInFull.setFireValueChanged(false);
            fullList.add(newParamInFull);

            order++;
        }
        m_availableOptions.put(String.valueOf(order), fullList);
    }

    private boolean isCurrentValue(ArrayList<Parameter> paramListOpt) {
        int pNum = paramListOpt.size();
        // A match needs the same number of values as are currently set; an empty option list never
        // matches.
        if (pNum <= 0 || pNum != m_param.getCurrentValues().size()) return false;

        // Only the combined list can have more than one entry, so equal counts are enough to match
        // it. For example, 3 current values select the "all" option.
        if (pNum > 1) return true;

        Parameter optP = (Parameter) paramListOpt.get(0);
        // A single option matches when its value string equals the one current value's string.
        String valOpt = (String) optP.getValue();
        Parameter curP = (Parameter) m_param.getCurrentValues().iterator().next();
        String valCur = (String) curP.getValue();
        return valOpt.equals(valCur);
    }

    public ArrayList<Parameter> getListParameters() {
        return m_Parameters;
    }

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

    protected void Action_OK() {
        // Without a selection the dialog just closes, and m_Parameters stays empty.
        if (m_optGroup.getSelection() == null) {
            Terminate();
            return;
        }
        String optIdx = m_optGroup.getSelection().getActionCommand();
        // The returned list is the dialog's own clones, not the parameter's available values.
        m_Parameters = m_availableOptions.get(optIdx);
        m_param.setDirtyFlag(true);
        // Besides the parameter itself, the data manager's server and SSL-protocol change flags
        // are raised on every OK, even if the selection is unchanged.
        DataManager.getInstance().setWLPServerDirtyFlag(true);
        DataManager.getInstance().setSSLProtocolsChanged(true);
        Terminate();
    }

    class DialogArrayOptionsCancelListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Escape is registered on m_panel, so only events coming from the panel close the
            // dialog here.
            if (e.getSource() == m_panel) Terminate();
        }
    }

    public void Terminate() {
        dispose();
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
    }
}

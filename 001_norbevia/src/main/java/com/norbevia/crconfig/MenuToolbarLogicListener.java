/*
 * Keeps the frame's menu actions, toolbar actions and tree popup menu in step with what the user
 * selects in the configuration tree or the parameter table. Tree selections and tree focus find
 * the selected node's Folder and pass it to processLogic(Folder). That method rebuilds the popup
 * only when the folder differs from the last one handled and otherwise just refreshes enabled
 * states. Table selections and table focus find the first selected row's Parameter and set the
 * edit actions from its default state. For service folders, the start, stop and restart actions
 * follow whether the service is running; other folder actions become popup items that run the
 * action's tasks through the frame.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.CnfgAction;
import com.norbevia.crconfig.data.CnfgActionOld;
import com.norbevia.crconfig.data.CnfgNodeDeletedEvent;
import com.norbevia.crconfig.data.CnfgNodeDeletedListener;
import com.norbevia.crconfig.data.CnfgNodeInsertedEvent;
import com.norbevia.crconfig.data.CnfgNodeInsertedListener;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.Folder;
import com.norbevia.crconfig.data.Parameter;
import com.norbevia.crconfig.data.ServiceFolder;
import com.norbevia.crconfig.data.ServiceManager;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Every callback writes to the same action objects owned by the frame, so the enabled states on
 * screen are whatever the most recent tree, table or focus event left behind.
 */
public class MenuToolbarLogicListener implements ListSelectionListener, TreeSelectionListener, FocusListener, CnfgNodeInsertedListener, CnfgNodeDeletedListener {

    /**
     * Frame whose actions, popup menu and tree this listener reads and changes; package-private so
     * code in the same package can reach it.
     */
    CRConfigFrame m_parent;
    private CnfgTable m_table;
    private CnfgTableModel m_tableModel;
    /**
     * Last folder for which the popup was fully rebuilt. It is compared by reference, so a
     * distinct but equal Folder object still counts as new. It starts null, so the first tree
     * selection always rebuilds.
     */
    Folder m_currentFolder = null;

    /**
     * Constructor for the MenuToolbarLogicListener object
     *
     * @param parent CRConfigFrame
     */
    public MenuToolbarLogicListener(CRConfigFrame parent)
    {
        m_parent = parent;
        // Copies the frame's current table and model references; if the frame later replaces those
        // fields, this listener keeps using the ones captured here.
        m_table = parent.cCnfgTable;
        m_tableModel = parent.cCnfgTableModel;

    }

    /**
     * Constructor for the MenuToolbarLogicListener object
     *
     * @param parent CRConfigFrame
     * @param table CnfgTable
     * @param tableModel CnfgTableModel
     */
    public MenuToolbarLogicListener(CRConfigFrame parent, CnfgTable table, CnfgTableModel tableModel)
    {
        m_parent = parent;
        m_table = table;
        m_tableModel = tableModel;
    }

    // Start of TreeSelectionListener interface implementation
    /**
     * Gets called when tree path changes.
     *
     * @param e TreeSelectionEvent
     */
    public synchronized void valueChanged(TreeSelectionEvent e)
    {
        // With no selection, for example after the selection is cleared, nothing changes and every
        // action keeps its previous enabled state.
        if (m_parent.cCnfgTree.getSelectionPath() != null) {
            DefaultMutableTreeNode cNode = (DefaultMutableTreeNode) m_parent.cCnfgTree.getSelectionPath().getLastPathComponent();

            // Each tree node is expected to carry a Folder as its user object; any other object
            // makes this cast throw ClassCastException.
            Folder f = (Folder) cNode.getUserObject();

            processLogic(f);
        }
    }

    /**
     * Process the toolbar/menu availability based on F
     *
     * @param f Folder
     */
    private void processLogic(Folder f)
    {
        // Choosing folder B after folder A rebuilds the popup. Refocusing the tree while A is
        // still selected takes the else branch, which only updates enabled states and leaves the
        // existing popup items in place.
        if (m_currentFolder != f) {
            // Completely new menu items based on the selected folder
            if (f.getParent() == null) {
                setRootOptions();
            } else {
                if (f.isInstanceFolder()) {
                    setInstanceFolderOptions(f);
                } else {
                    setFolderOptions(f);
                }
            }

            // Recorded only after the rebuild, so later events for the same folder take the
            // cheaper refresh path.
            m_currentFolder = f;
        } else {
            // Update enabled state only based on selected folder
            setActionTestOption(f, false);

            if (f.getParent() == null) {
                resetRootOptions();
            } else {
                if (f.isInstanceFolder()) {
                    // With false, no menu items are added, but for service folders the start, stop
                    // and restart enabling is set again from the running state. The returned true
                    // then skips updateRunningActions so those fresh values are not overwritten.
                    boolean bIsServiceFolder = setUserDefinedActions(f, false);
                    resetInstanceFolderOptions( !bIsServiceFolder);
                } else {
                    boolean bIsServiceFolder = setUserDefinedActions(f, false);
                    resetFolderOptions( !bIsServiceFolder);
                }
            }
        }
    }

    /**
     * Process and setup the root option
     */
    private void resetRootOptions()
    {
        // The root can be saved and reset but never renamed or deleted; unlike the other reset
        // methods, it always refreshes the running actions.
        m_parent.m_actionFileSave.setEnabled(true);
        m_parent.m_actionEditRename.setEnabled(false);
        m_parent.m_actionEditDelete.setEnabled(false);
        m_parent.m_actionEditResetToDefault.setEnabled(true);
        m_parent.updateRunningActions();
    }

    /**
     * Process and setup the instance folder options
     *
     * @param bUpdateRunningOptions flag
     */
    private void resetInstanceFolderOptions(boolean bUpdateRunningOptions)
    {
        // Instance folders are the only folder kind that enables rename and delete.
        m_parent.m_actionFileSave.setEnabled(true);
        m_parent.m_actionEditRename.setEnabled(true);
        m_parent.m_actionEditDelete.setEnabled(true);
        m_parent.m_actionEditResetToDefault.setEnabled(true);
        if (bUpdateRunningOptions) {
            m_parent.updateRunningActions();
        }
    }

    /**
     * Process and setup the folder options
     *
     * @param bUpdateRunningOptions flag
     */
    private void resetFolderOptions(boolean bUpdateRunningOptions)
    {
        // Plain folders get the same edit states as the root, but the running actions are
        // refreshed only when the folder is not a service folder.
        m_parent.m_actionFileSave.setEnabled(true);
        m_parent.m_actionEditRename.setEnabled(false);
        m_parent.m_actionEditDelete.setEnabled(false);
        m_parent.m_actionEditResetToDefault.setEnabled(true);
        if (bUpdateRunningOptions) {
            m_parent.updateRunningActions();
        }
    }

    /**
     * Completely sets up the toolbar and menu items for the root
     */
    private void setRootOptions()
    {
        // The popup is emptied first because the items below are appended; without this, items
        // from earlier selections would pile up.
        m_parent.treePopupMenu.removeAll();

        // Start/stop/restart only when services are installed.
        if (DataManager.getInstance().isBTSVInstalled() || ServiceManager.hasOtherServicesInstalled()) {
            CnfgMenu.addMenuItem(m_parent.treePopupMenu, null, CnfgResource.getMessage("Menu.actions.start.no.mnemonic"), false, m_parent.m_actionActionsStart);
            CnfgMenu.addMenuItem(m_parent.treePopupMenu, null, CnfgResource.getMessage("Menu.actions.stop.no.mnemonic"), false, m_parent.m_actionActionsStop);
            CnfgMenu.addMenuItem(m_parent.treePopupMenu, null, CnfgResource.getMessage("Menu.actions.restart.no.mnemonic"), false, m_parent.m_actionActionsRestart);

            m_parent.treePopupMenu.addSeparator();
        }

        CnfgMenu.addMenuItem(m_parent.treePopupMenu, null, CnfgResource.getMessage("Menu.edit.resetToDefault.no.mnemonic"), false, m_parent.m_actionEditResetToDefault);

        // The method has no folder parameter, so the root folder is looked up by name to find its
        // test actions.
        Folder f = DataManager.getInstance().findFolder("root", false);

        setActionTestOption(f, true);
        resetRootOptions();
    }

    /**
     * Completely sets up the toolbar and menu items for the instance nodes
     *
     * @param f Folder
     */
    private void setInstanceFolderOptions(Folder f)
    {
        // Popup order for instance folders: reset to default, separator, the New submenu when
        // templates exist, rename, delete, the test item, a separator when the folder has actions,
        // and then the user-defined actions.
        m_parent.treePopupMenu.removeAll();

        CnfgMenu.addMenuItem(m_parent.treePopupMenu, null, CnfgResource.getMessage("Menu.edit.resetToDefault.no.mnemonic"), false, m_parent.m_actionEditResetToDefault);

        m_parent.treePopupMenu.addSeparator();

        if ( !f.getAvailableTemplates().isEmpty()) {
            m_parent.treePopupMenu.add(m_parent.m_menuEditNew_popup);
        }

        CnfgMenu.addMenuItem(m_parent.treePopupMenu, null, CnfgResource.getMessage("Menu.edit.rename.no.mnemonic"), false, m_parent.m_actionEditRename);
        CnfgMenu.addMenuItem(m_parent.treePopupMenu, null, CnfgResource.getMessage("Menu.edit.delete.no.mnemonic"), false, m_parent.m_actionEditDelete);

        setActionTestOption(f, true);

        // The separator depends on the raw action count, which includes silent actions.
        if (f.getActions().size() > 0) {
            m_parent.treePopupMenu.addSeparator();
        }

        boolean isServiceFolder = setUserDefinedActions(f, true);

        resetInstanceFolderOptions( !isServiceFolder);
    }

    /**
     * Completely sets up the toolbar and menu items for the selected Folder
     *
     * @param f The selected folder
     */
    private void setFolderOptions(Folder f)
    {
        // Only opaque folders offer the New submenu when they have templates; non-opaque folders
        // get only the reset item before the shared steps below.
        if (f.getOpaque()) {
            m_parent.treePopupMenu.removeAll();

            CnfgMenu.addMenuItem(m_parent.treePopupMenu, null, CnfgResource.getMessage("Menu.edit.resetToDefault.no.mnemonic"), false, m_parent.m_actionEditResetToDefault);

            if ( !f.getAvailableTemplates().isEmpty()) {
                m_parent.treePopupMenu.addSeparator();

                m_parent.treePopupMenu.add(m_parent.m_menuEditNew_popup);
            }
        } else {
            m_parent.treePopupMenu.removeAll();

            CnfgMenu.addMenuItem(m_parent.treePopupMenu, null, CnfgResource.getMessage("Menu.edit.resetToDefault.no.mnemonic"), false, m_parent.m_actionEditResetToDefault);
        }

        setActionTestOption(f, true);

        if (f.getActions().size() > 0) {
            m_parent.treePopupMenu.addSeparator();
        }

        boolean bIsServiceFolder = setUserDefinedActions(f, true);

        resetFolderOptions( !bIsServiceFolder);
    }

    /**
     * Class objects that are loaded by name on first use and then cached. Their getClass() checks
     * are exact matches, so subclasses never match.
     */
    private static Class serviceFolderClass;
    private static Class cnfgTreeClass;
    private static Class cnfgTableClass;

    /**
     * Sets the userDefined actions up for the selected Folder.
     *
     * @param f The selected folder
     * @return bIsServiceFolder boolean
     */
    private boolean setUserDefinedActions(final Folder f, boolean bAddMenuItem)
    {
        // Because of the exact class match, a subclass of ServiceFolder is treated as an ordinary
        // folder. The cast to ServiceFolder below relies on this check.
        boolean bIsServiceFolder = f.getClass() == (serviceFolderClass != null ? serviceFolderClass : (serviceFolderClass = classForName("com.norbevia.crconfig.data.ServiceFolder")));

        List alist = f.getActions();

        for (int i = 0;i < alist.size();i++) {
            // Each entry in the folder's action list is expected to be a CnfgActionOld.
            final CnfgActionOld action = (CnfgActionOld) alist.get(i);

            // Don't display Silent Actions
            if (action.isSilent()) {
                continue;
            }

            if (bIsServiceFolder) {

                // Names are matched ignoring case. For a running service, start is disabled while
                // stop and restart are enabled; for a stopped one it is the reverse. An action of
                // type cnfg uses the localized menu label; any other type uses the action's own
                // label.
                if (action.getName().equalsIgnoreCase("start")) {
                    boolean isEnabled = !((ServiceFolder) f).isRunning();
                    if (bAddMenuItem) {
                        String sLabel = "";
                        if (action.getType().equalsIgnoreCase("cnfg")) {
                            sLabel = CnfgResource.getMessage("Menu.actions.start.no.mnemonic");
                        } else {
                            sLabel = action.getLabel();
                        }

                        CnfgMenu.addMenuItem(m_parent.treePopupMenu, null, sLabel, false, m_parent.m_actionActionsStart);
                    }
                    // Set even when bAddMenuItem is false, which is how the refresh path in
                    // processLogic updates a service folder's buttons.
                    m_parent.m_actionActionsStart.setEnabled(isEnabled);
                } else if (action.getName().equalsIgnoreCase("stop")) {
                    boolean isEnabled = ((ServiceFolder) f).isRunning();
                    if (bAddMenuItem) {
                        String sLabel = "";
                        if (action.getType().equalsIgnoreCase("cnfg")) {
                            sLabel = CnfgResource.getMessage("Menu.actions.stop.no.mnemonic");
                        } else {
                            sLabel = action.getLabel();
                        }

                        CnfgMenu.addMenuItem(m_parent.treePopupMenu, null, sLabel, false, m_parent.m_actionActionsStop);
                    }
                    m_parent.m_actionActionsStop.setEnabled(isEnabled);
                } else if (action.getName().equalsIgnoreCase("restart")) {
                    boolean isEnabled = ((ServiceFolder) f).isRunning();
                    if (bAddMenuItem) {
                        String sLabel = "";
                        if (action.getType().equalsIgnoreCase("cnfg")) {
                            sLabel = CnfgResource.getMessage("Menu.actions.restart.no.mnemonic");
                        } else {
                            sLabel = action.getLabel();
                        }

                        CnfgMenu.addMenuItem(m_parent.treePopupMenu, null, sLabel, false, m_parent.m_actionActionsRestart);
                    }
                    m_parent.m_actionActionsRestart.setEnabled(isEnabled);
                } else {
                    // Any other named action on a service folder is handled like a folder action:
                    // it becomes a popup item of its own.
                    if (bAddMenuItem) {
                        CnfgSwingAction swingAction = new CnfgSwingAction("action") {
                            public void actionPerformed(ActionEvent e)
                            {
                                // The tasks are built only when the frame asks the wrapped action
                                // for them, each time with a fresh CnfgTaskFeedback, not when the
                                // menu is built.
                                m_parent.runAction(new CnfgAction() {
                                    public ICnfgTask[] getTasks()
                                    {
                                        return action.getTasks(null, new CnfgTaskFeedback());
                                    }
                                });
                            }
                        };
                        CnfgMenu.addMenuItem(m_parent.treePopupMenu, null, action.getLabel(), true, swingAction);
                    }
                }
            } else {
                if (bAddMenuItem) {
                    CnfgSwingAction swingAction = new CnfgSwingAction("action") {
                        public void actionPerformed(ActionEvent e)
                        {
                            // Same wrapping as the service-folder branch: each menu item captures
                            // its own action through the final local variable.
                            m_parent.runAction(new CnfgAction() {
                                public ICnfgTask[] getTasks()
                                {
                                    return action.getTasks(null, new CnfgTaskFeedback());
                                }
                            });
                        }
                    };
                    CnfgMenu.addMenuItem(m_parent.treePopupMenu, null, action.getLabel(), true, swingAction);
                }
            }
        }
        return bIsServiceFolder;
    }

    /**
     * Sets the Test action if present
     */
    private void setActionTestOption(final Folder f, boolean bAdd)
    {
        // Any test action makes the test action available. The popup item is added only when bAdd
        // is true, and it runs the frame's test for the folder captured here.
        List list = f.getTestActions();
        if (0 < list.size()) {
            if (bAdd) {
                CnfgSwingAction swingAction = new CnfgSwingAction("XXX") {
                    public void actionPerformed(ActionEvent e)
                    {
                        m_parent.runTestAction(f);
                    }
                };
                CnfgMenu.addMenuItem(m_parent.treePopupMenu, null, CnfgResource.getMessage("Message.actiontest.actionlabel"), true, swingAction);
            }
            m_parent.m_actionActionsTest.setEnabled(true);
        } else { // No Test Action available
            m_parent.m_actionActionsTest.setEnabled(false);
        }
    }

    // End of TreeSelectionListener interface implementation

    // Start of ListSelectionListener interface implementation

    /**
     * Gets called when table row changes.
     *
     * @param e ListSelectionEvent
     */
    public void valueChanged(ListSelectionEvent e)
    {
        // Only the lowest selected row is used; -1 means nothing is selected, and then the states
        // stay as they are. valueIsAdjusting is not checked, so intermediate events during a drag
        // also run this code.
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();

        int idx = lsm.getMinSelectionIndex();

        if (idx != -1) {
            Parameter parm = m_tableModel.getItem(idx);

            // A row with no Parameter leaves the actions unchanged.
            if (parm != null) {
                processLogic(parm);
            }
        }
    }

    /**
     * Process the toolbar/menu availability based on selected Parameter
     *
     * @param parm Parameter
     */
    private void processLogic(Parameter parm)
    {
        // A parameter can be saved but not renamed, deleted or tested, whatever its value.
        m_parent.m_actionFileSave.setEnabled(true);
        m_parent.m_actionEditRename.setEnabled(false);
        m_parent.m_actionEditDelete.setEnabled(false);
        m_parent.m_actionActionsTest.setEnabled(false);

        // Reset is enabled only when the parameter has a default and differs from it. No default
        // disables it; having a default and already being at the default also disables it.
        if (parm.hasDefault()) {
            if (parm.isDefault()) {
                m_parent.m_actionEditResetToDefault.setEnabled(false);
            } else {
                m_parent.m_actionEditResetToDefault.setEnabled(true);
            }
        } else {
            m_parent.m_actionEditResetToDefault.setEnabled(false);
        }
    }

    // End of ListSelectionListener interface implementation

    // Start of FocusListener interface implementation

    /**
     * Gets called whenever a component gains focus
     *
     * @param focusEvent FocusEvent
     */
    public void focusGained(FocusEvent focusEvent)
    {
        // Repeats the matching selection logic so the actions reflect whichever component just
        // gained focus. Focus from any other component class is ignored.
        Object obj = focusEvent.getSource();

        if (obj != null) {
            if (obj.getClass() == (cnfgTreeClass != null ? cnfgTreeClass : (cnfgTreeClass = classForName("com.norbevia.crconfig.CnfgTree")))) {
                if (m_parent.cCnfgTree.getSelectionPath() != null) {
                    DefaultMutableTreeNode cNode = (DefaultMutableTreeNode) m_parent.cCnfgTree.getSelectionPath().getLastPathComponent();

                    Folder f = (Folder) cNode.getUserObject();

                    processLogic(f);
                }
            } else if (obj.getClass() == (cnfgTableClass != null ? cnfgTableClass : (cnfgTableClass = classForName("com.norbevia.crconfig.CnfgTable")))) {
                // The row is read from this listener's own table, not from the event source.
                int row = m_table.getSelectionModel().getMinSelectionIndex();

                if (row != -1) {
                    Parameter parm = m_tableModel.getItem(row);

                    if (parm != null) {
                        processLogic(parm);
                    }
                }
            }
        }
    }

    /**
     * Gets called whenever a component lost focus
     *
     * @param focusEvent FocusEvent
     */
    public void focusLost(FocusEvent focusEvent)
    {
    }

    // End of FocusListener interface implementation

    /**
     * Gets called whenever a node has been inserted
     *
     * @param e CnfgNodeInsertedEvent
     */
    public void nodeInserted(CnfgNodeInsertedEvent e)
    {

    }


    /**
     * Gets called whenever a node has been deleted
     *
     * @param e CnfgNodeDeletedEvent
     */
    public void nodeDeleted(CnfgNodeDeletedEvent e)
    {
    }

    // Loads a class by name, turning a missing class into NoClassDefFoundError
    static Class classForName(String className)
    {
        // Turns the checked exception into an error so the lazy class fields above can be set
        // inside expressions.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

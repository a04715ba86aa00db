package com.norbevia.crconfig;

import com.norbevia.crconfig.data.Folder;
import com.norbevia.crconfig.data.Parameter;

import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Class to handle the action that occur when focus is on the tree, the table, or
 * it leaves the tree or the table.
 *
 */


public class ResetToDefaultListener implements ListSelectionListener, TreeSelectionListener, FocusListener {

    /**
     * Keeps the Reset To Default action's userObject1 pointing at the selected tree folder or
     * table parameter. It also repaints the selection when focus moves, so focus-dependent colours
     * update.
     */
    private CRConfigFrame m_frame;
    private CnfgTable m_table;
    private CnfgTableModel m_tableModel;


    public ResetToDefaultListener(CRConfigFrame frame)
    {
        m_frame = frame;
        // The frame's table and model fields must already be initialized when this constructor
        // runs.
        m_table = frame.cCnfgTable;
        m_tableModel = frame.cCnfgTableModel;
    }
    
    public ResetToDefaultListener(CRConfigFrame frame, CnfgTable table, CnfgTableModel tableModel)
    {
        m_frame = frame;
        m_table = table;
        m_tableModel = tableModel;
    }

    public void focusGained(FocusEvent focusEvent)
    {
        Object obj = focusEvent.getSource();
        
        if (obj == null)
            return;

        // Exact class comparison, so only a CnfgTree itself counts, not a subclass.
        if (obj.getClass() == (treeClass == null ? (treeClass = loadClass("com.norbevia.crconfig.CnfgTree")) : treeClass))
        {
            // Store the selected folder as the target of Reset To Default
            if (m_frame.cCnfgTree.getSelectionPath() != null)
            {
                // get the folder of the item selected
                DefaultMutableTreeNode cNode = (DefaultMutableTreeNode) (m_frame.cCnfgTree.getSelectionPath().getLastPathComponent());
                // Every tree node's user object must be a Folder, or this cast fails.
                Folder f = (Folder)cNode.getUserObject();
                m_frame.m_actionEditResetToDefault.userObject1 = f;
                // Repaints just the selected row so its colours reflect the focus change.
                m_frame.cCnfgTree.repaint(m_frame.cCnfgTree.getRowBounds(m_frame.cCnfgTree.getMinSelectionRow()));
            }
        }
        else if (obj.getClass() == (tableClass == null ? (tableClass = loadClass("com.norbevia.crconfig.CnfgTable")) : tableClass))
        {
            // Store the selected parameter as the target of Reset To Default
            int row = m_table.getSelectionModel().getMinSelectionIndex();
            // row == -1 means that value selection is empty
            if (row != -1)
            {
                // The selection index is passed to the model unchanged, so view rows must match
                // model rows.
                Parameter parm = m_tableModel.getItem(row);
                m_frame.m_actionEditResetToDefault.userObject1 = parm;

                Rectangle update = new Rectangle();
                // get bounds for the whole row
                for (int column = 0; column < m_tableModel.getColumnCount(); column++)
                {
                    Rectangle rect = m_table.getCellRect(row, column, false);
                    update.add(rect);
                }
                m_table.repaint(update);
            }
        }
    }
    
    /**
     * Focus loss only repaints and leaves userObject1 pointing at the last target.
     */
    public void focusLost(FocusEvent focusEvent)
    {
        Object obj = focusEvent.getSource();
        
        if (obj == null)
            return;

        if (obj.getClass() == (treeClass == null ? (treeClass = loadClass("com.norbevia.crconfig.CnfgTree")) : treeClass))
        {
            // Repaint the selected row
            int row = m_frame.cCnfgTree.getMinSelectionRow();
            // row == -1 means that value selection is empty
            if (row != -1)
            {
                m_frame.cCnfgTree.repaint(m_frame.cCnfgTree.getRowBounds(m_frame.cCnfgTree.getMinSelectionRow()));
            }
        }
        else if (obj.getClass() == (tableClass == null ? (tableClass = loadClass("com.norbevia.crconfig.CnfgTable")) : tableClass))
        {
            // Repaint the selected row
            int row = m_table.getSelectionModel().getMinSelectionIndex();

            // row == -1 means that value selection is empty
            if (row != -1)
            {
                Rectangle update = new Rectangle();
                // get bounds for the whole row
                for (int column = 0; column < m_tableModel.getColumnCount(); column++)
                {
                    Rectangle rect = m_table.getCellRect(row, column, false);
                    update.add(rect);
                }
                m_table.repaint(update);
            }
        }
    }


    public void valueChanged(ListSelectionEvent e)
    {
        // Store the selected parameter for Reset To Default
        int row = m_table.getSelectionModel().getMinSelectionIndex();
        // An empty selection leaves the previous target in place.
        if (row != -1)
        {
        Parameter parm = m_tableModel.getItem(row);
        m_frame.m_actionEditResetToDefault.userObject1 = parm;
        }
    }

    public void valueChanged(TreeSelectionEvent e)
    {
        // A row other than -1 means a selection path exists, so getSelectionPath is not null here.
        if (m_frame.cCnfgTree.getMinSelectionRow() != -1)
        {
            // get the folder of the item selected
            DefaultMutableTreeNode cNode = (DefaultMutableTreeNode) (m_frame.cCnfgTree.getSelectionPath().getLastPathComponent());
            // store the folder as userObject1
            Folder f = (Folder)cNode.getUserObject();
            m_frame.m_actionEditResetToDefault.userObject1 = f;
        }
    }

    /**
     * Handles any required exceptions
     * @param className class name
     * @return class definition
    */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Converts the checked exception into an Error, so callers need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Class caches, filled on the first focus event.
     */
    static Class treeClass;
    static Class tableClass;
}

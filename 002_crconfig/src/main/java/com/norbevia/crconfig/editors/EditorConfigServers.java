/*
 * Edits configuration-server parameters by reusing the array editor's fields but opening a
 * DialogConfigServersParameter instead. actionPerformed builds the dialog on a Frame or Dialog
 * parent and shows it. If the dialog was confirmed, it stores its new list in the inherited
 * m_lNewParamList, stops editing, and then calls setRetrieveInfo on the dialog. Otherwise, or when
 * the parent is of another type, editing is cancelled. The inherited getCellEditorValue returns
 * the stored list.
 */
package com.norbevia.crconfig.editors;

import com.norbevia.crconfig.CnfgButton;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.DialogConfigServersParameter;
import com.norbevia.crconfig.data.ArrayParameter;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;

/**
 * A JTable Cell Editor for configuration server parameters
 * 
 * Editor displays a DialogConfigServersParameter
 *  
 */
public class EditorConfigServers extends EditorArrayParameter 
{
	private static final long serialVersionUID = 1L;

	public EditorConfigServers(Container parent, JTextField textField, boolean bEditable,
                        CnfgButton button, ArrayParameter param)
        {
                super(parent, textField, bEditable, button, param);
        }

        public void actionPerformed(ActionEvent e)
        {
                Object[] args = {m_param.getLabel()};
                // The title uses the same message key and label argument as the array editor.
                String sDialogTitle = CnfgResource.getMessage("Title.DialogEditValue.Parameter", args);
                        DialogConfigServersParameter dlg;
                        // A parent that is neither Frame nor Dialog leaves dlg null and leads to
                        // cancellation.
                        if (Frame.class.isInstance(m_parent))
                                dlg = new DialogConfigServersParameter((Frame)m_parent, sDialogTitle, m_param);
                        else if (Dialog.class.isInstance(m_parent))
                                dlg = new DialogConfigServersParameter((Dialog)m_parent, sDialogTitle, m_param);
                        else
                                dlg = null;

                        if (dlg != null)
                        {
                                dlg.show();
                                if (dlg.m_bOK)
                                {
                                        // The list is stored before stopCellEditing so the value
                                        // read at stop time is the new one.
                                        m_lNewParamList = dlg.getNewParameterList();
                                        m_parent.requestFocus();
                                        stopCellEditing();
                                        // Runs after editing has already stopped, so it cannot
                                        // change the value just committed.
                                        dlg.setRetrieveInfo();
                                        return;
                                }
                        }
                 m_parent.requestFocus();
                 cancelCellEditing();

        }
        /**
         * Only delegates to the superclass; it adds no behavior.
         */
        public void removeCellEditorListener(CellEditorListener l)
        {
                super.removeCellEditorListener(l);
        }
        
}

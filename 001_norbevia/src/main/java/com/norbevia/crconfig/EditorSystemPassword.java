/*
 * Edits a system password parameter through a credential dialog. In a table the starting value
 * comes from the selected row; otherwise it comes from an earlier accepted entry in m_password or
 * from m_param. Accepting the dialog stores the new password in m_password and stops editing; any
 * other outcome cancels editing. getCellEditorValue hands back m_password.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.Parameter;
import com.norbevia.crconfig.data.SystemPasswordParameter;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JTextField;

public class EditorSystemPassword extends EditorCredential
{
	public EditorSystemPassword ( Container parent, JTextField textField, boolean bInTable)
	{
		super(parent, textField, bInTable);
	}

	public EditorSystemPassword ( Container parent, JTextField textField, boolean bInTable, CnfgButton button)
	{
		super(parent, textField, bInTable, button);
	}

	public EditorSystemPassword ( Container parent, JTextField textField, boolean bInTable, CnfgButton button, Parameter param)
	{
		super(parent, textField, bInTable, button, param);
	}

	public void actionPerformed(ActionEvent e) 
	{
		String sPassword = null;
		String sParamLabel = "";
		
		if (isInTable())
		{
			// Reads the selection of the frame singleton's table; -1 means no row, which leaves
			// the password null and the label empty.
			int row = CRConfigFrame.getInstance().cCnfgTable.getSelectionModel().getMinSelectionIndex();
			if (row != -1)
			{
				Parameter parm = CRConfigFrame.getInstance().cCnfgTableModel.getItem(row);
				// The check compares the exact class, so subclasses of SystemPasswordParameter are
				// not read.
				if (parm != null && parm.getClass() == SystemPasswordParameter.class)
				{
					sPassword = ((SystemPasswordParameter)parm).getPart();
					sParamLabel = parm.getLabel();
				}			
			}
		}
		else
		{
			// A password accepted earlier takes precedence over the part stored in the parameter.
			sPassword = m_password;
			if (sPassword == null)
			{
				if (m_param != null && m_param.getClass() == SystemPasswordParameter.class)
				{
					sPassword = ((SystemPasswordParameter)m_param).getPart();
					sParamLabel = m_param.getLabel();
				}
			}
		}
		
		Object[] args = { sParamLabel };
		String sDiagTitle = CnfgResource.getMessage("Title.DialogEditValue.Parameter", args);	
		DialogGetCredential dlg = null;
		if (Frame.class.isInstance(m_parent))
		{
			dlg = new DialogGetCredential((Frame)m_parent, sDiagTitle,
							"",
							"Label.DialogEditCredential.password",
							"Label.DialogEditCredential.confirm",
							true, sPassword);
		}
		else
		if (Dialog.class.isInstance(m_parent))
		{
			dlg = new DialogGetCredential((Dialog)m_parent, sDiagTitle,
							"",
							"Label.DialogEditCredential.password",
							"Label.DialogEditCredential.confirm",
							true, sPassword);
		}
		// dlg stays null when the parent is neither a Frame nor a Dialog, and the code falls
		// through to cancel.
		if (dlg != null)
		{
			dlg.show();
			if (dlg.m_bOK)
			{
				m_password = dlg.m_password;

				m_parent.requestFocus();
        		stopCellEditing();
        		return;
			}
		}

		// Reached on cancel or when no dialog could be shown; m_password keeps its previous value.
		m_parent.requestFocus();
		cancelCellEditing();
	}
	
	public 
	Object getCellEditorValue() 
	{
		// May be null when nothing has been accepted yet.
		return m_password;
	}
}

/*
 * Edits an encrypted parameter through a single-value dialog opened by the editor's button,
 * prefilled with the decrypted value from the selected table row. The accepted entry is kept in
 * m_value and returned as the cell value. Cancelling, or a parent that is neither a Frame nor a
 * Dialog, cancels editing. While editing, the cell shows a fixed mask.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.Parameter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.JTextField;

public class EditorEncrypted extends EditorDialog {
	/**
	 * Null until the first accepted dialog, and kept for later edits.
	 */
	protected String m_value;
	
	public EditorEncrypted(Container parent, JTextField textField, boolean isTextFieldEditable) {
		super(parent, textField, isTextFieldEditable);
	}
	public EditorEncrypted(Container parent, JTextField textField, boolean isTextFieldEditable, CnfgButton button) {
		super(parent, textField, isTextFieldEditable, button);
	}
	public void actionPerformed(ActionEvent e) {
		String sEncryptedVal=null, sParamLabel="";
		// Always reads the selected row; EditorCredential, by contrast, checks isInTable first.
		int row = CRConfigFrame.getInstance().cCnfgTable.getSelectionModel().getMinSelectionIndex();
		if(row != -1){
			Parameter parm = CRConfigFrame.getInstance().cCnfgTableModel.getItem(row);
			// Only encrypted parameters are prefilled; otherwise the dialog opens empty with a
			// blank label.
			if(parm != null && parm.isEncrypted()){
				sEncryptedVal = parm.getDecryptedValue();
				sParamLabel = parm.getLabel();
			}
		}
		DialogGetCredential dlg=null;
		String sDiagTitle = CnfgResource.getMessage("Title.DialogEditValue.Parameter", new Object[]{ sParamLabel });
		if(Frame.class.isInstance(m_parent)){
			dlg = new DialogGetCredential((Frame)m_parent, sDiagTitle, "", "Label.DialogEditEncrypted.value",
				"Label.DialogEditEncrypted.confirm", true, sEncryptedVal);
		}else if(Dialog.class.isInstance(m_parent)){
			dlg = new DialogGetCredential((Dialog)m_parent, sDiagTitle, "", "Label.DialogEditEncrypted.value",
				"Label.DialogEditEncrypted.confirm", true, sEncryptedVal);
		}
		if(dlg != null){
			dlg.show();
			if(dlg.m_bOK){
				// The single value comes back through the dialog's m_password field.
				m_value = dlg.m_password;
				m_parent.requestFocus();
				stopCellEditing();
				return;
			}
		}
		m_parent.requestFocus();
		cancelCellEditing();
	}
	public Object getCellEditorValue(){
		return m_value;
	}
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column){
		// With no value or no panel, the plain text field is returned without masking.
		if( (value == null) || m_displayPanel == null) return m_textField;
		m_textField.setText("***************");
		Rectangle rect = table.getCellRect(row, column, true);
		m_button.setPreferredSize(new Dimension(rect.height - 2, rect.height - 2));
		return m_displayPanel;
	}
}

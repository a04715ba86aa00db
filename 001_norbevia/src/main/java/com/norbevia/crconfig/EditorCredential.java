/*
 * Edits credential parameters through a modal dialog opened by the editor's button, then gives the
 * table a value element holding a credential with username and password children. actionPerformed
 * collects the starting parts in one of two ways: from the selected table row, or, outside a
 * table, from the last accepted parts or the Parameter given to the constructor. Accepting the
 * dialog stores both parts and stops editing, and getCellEditorValue then builds the element; any
 * other outcome cancels the edit. While editing, the cell shows a fixed mask instead of the parts.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.CredentialParameter;
import com.norbevia.crconfig.data.DataManager;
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

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class EditorCredential extends EditorDialog
{
	/**
	 * Last parts accepted in the dialog; both stay null until the first OK and then persist across
	 * later edits.
	 */
	protected String m_username;
	protected String m_password;
	protected Parameter m_param;
	
	public EditorCredential(Container parent, JTextField textField, boolean isTextFieldEditable) {
		super(parent, textField, isTextFieldEditable);
		m_username = null;
		m_password = null;
		m_param = null;
	}
	public EditorCredential(Container parent, JTextField textField, boolean isTextFieldEditable, CnfgButton button) {
		super(parent, textField, isTextFieldEditable, button);
		m_username = null;
		m_password = null;
		m_param = null;
	}
	public EditorCredential(Container parent, JTextField textField, boolean isTextFieldEditable, CnfgButton button, Parameter parm) {
		super(parent, textField, isTextFieldEditable, button);
		m_username = null;
		m_password = null;
		m_param = parm;
	}

	public void actionPerformed(ActionEvent e)
	{
		String sUserName=null, sPassword=null, sParamLabel="";
		if(isInTable()){
			// Uses the lowest selected row; -1 means nothing is selected, which leaves the dialog
			// empty and its label blank.
			int row = CRConfigFrame.getInstance().cCnfgTable.getSelectionModel().getMinSelectionIndex();
			if(row != -1){
				Parameter parm = CRConfigFrame.getInstance().cCnfgTableModel.getItem(row);
				// An exact class check, so subclasses of CredentialParameter are not prefilled.
				if(parm != null && parm.getClass() == CredentialParameter.class){
					sParamLabel = parm.getLabel();
					sUserName = ((CredentialParameter)parm).getPart(true);
					sPassword = ((CredentialParameter)parm).getPart(false);
				}
			}
		}else{
			sUserName = m_username;
			sPassword = m_password;
			// The constructor's Parameter is consulted only while no complete pair has been
			// accepted.
			if(( sUserName == null || sPassword == null) && m_param != null && 
			 m_param.getClass() == CredentialParameter.class){
					sParamLabel = m_param.getLabel();
					sUserName = ((CredentialParameter)m_param).getPart(true);
					sPassword = ((CredentialParameter)m_param).getPart(false);
			}
		}
		String sTitle = CnfgResource.getMessage("Title.DialogEditValue.Parameter", new Object[]{sParamLabel});
		DialogGetCredential dlg;
		// The dialog needs a Frame or Dialog owner; with any other parent no dialog opens and
		// editing is cancelled.
		if(Frame.class.isInstance(m_parent)){
			dlg = new DialogGetCredential((Frame)m_parent, sTitle, "Label.DialogEditCredential.username", "Label.DialogEditCredential.password", 
				"Label.DialogEditCredential.confirm", false, sUserName, sPassword);
		}else if(Dialog.class.isInstance(m_parent)){
			dlg = new DialogGetCredential((Dialog)m_parent, sTitle, "Label.DialogEditCredential.username", "Label.DialogEditCredential.password", 
				"Label.DialogEditCredential.confirm", false, sUserName, sPassword);
		}else{
			dlg = null;
		}
		if(dlg != null){
			dlg.show();
			if(dlg.m_bOK){
				m_username = dlg.m_username;
				m_password = dlg.m_password;
				m_parent.requestFocus();
				stopCellEditing();
				return;
			}
		}
		m_parent.requestFocus();
		cancelCellEditing();
	}
	public Object getCellEditorValue()
	{
		// Returns null until both parts are set, for example when the dialog is cancelled on first
		// use.
		if(m_username == null || m_password == null) return null;
		// Builds value > credential > username, password: the outer element uses DataManager's
		// value QName, and the inner ones use the nsCred namespace.
		Element value_elem = DocumentHelper.createElement(DataManager.getInstance().m_qnValue);
		Namespace nsCred = DocumentHelper.createNamespace("", "");
		QName qnCred = DocumentHelper.createQName("credential", nsCred);
		Element credential_elem = DocumentHelper.createElement(qnCred);
		QName qnUsername = DocumentHelper.createQName("username", nsCred) ;
		Element username_elem = DocumentHelper.createElement(qnUsername);
 		QName qnPassword = DocumentHelper.createQName("password", nsCred);
		Element password_elem = DocumentHelper.createElement(qnPassword);
		username_elem.addText(m_username);
		credential_elem.add(username_elem);
		password_elem.addText(m_password);
		credential_elem.add(password_elem);
		value_elem.add(credential_elem);
		// Wrapped in ElementObject, which is the object the table receives as the cell value.
		return new ElementObject(value_elem);
	}
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// Both credential and system-password parameters are masked, so their parts never appear
		// in the text field.
		if((value != null) &&
			 (value.getClass() == CredentialParameter.class || 
			 value.getClass() == com.norbevia.crconfig.data.SystemPasswordParameter.class) && m_displayPanel != null){
			m_textField.setText("***************");
			Rectangle rect = table.getCellRect(row, column, true);
			// The button is a square two pixels smaller than the cell height: a 20-pixel row gives
			// an 18x18 button.
			m_button.setPreferredSize(new Dimension(rect.height - 2, rect.height - 2));
			return m_displayPanel;
		}else{
			return m_textField;
		}
	}
}

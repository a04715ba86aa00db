/*
 * Opens a dialog to edit an ArrayParameter from a table cell and hands the edited list back as the
 * cell value. actionPerformed picks the dialog by parameter name: "SSLProtocols" gets a
 * DialogArrayOptions, and every other parameter gets a DialogArrayParameter. Either dialog is
 * parented on m_parent, which must be a Frame or a Dialog. The list the dialog produces goes into
 * m_lNewParamList, which getCellEditorValue returns. Editing is then stopped, or cancelled when no
 * list was accepted.
 */
package com.norbevia.crconfig.editors;

import com.norbevia.crconfig.CnfgButton;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.DialogArrayOptions;
import com.norbevia.crconfig.DialogArrayParameter;
import com.norbevia.crconfig.data.ArrayParameter;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JTextField;

/**
 * JTable Cell Editor for Array Parameters
 * 
 * Editor displays a variation of DialogArrayParameter
 *  
 */
public class EditorArrayParameter extends EditorDialog
{
        ArrayParameter m_param;
        /**
         * Stays null until a dialog returns a list; it is not cleared on cancel, so it keeps the
         * list from the last accepted edit.
         */
        ArrayList m_lNewParamList = null;        

        public EditorArrayParameter(Container parent, JTextField textField, boolean bEditable,
                        ArrayParameter param)
        {
                super(parent, textField, bEditable);
                m_param = param;                                        

                
        }
    
        
        /*
         * This is the core value of the editor.
         * 
         * The param is the model to edit. 
         *
         */
        public ArrayParameter getParam(){
        	return m_param;
        }
        

        public EditorArrayParameter(Container parent, JTextField textField, boolean bEditable,
                        CnfgButton button, ArrayParameter param)
        {
                super(parent, textField, bEditable, button);
                m_param = param;                                        
        }

        public void actionPerformed(ActionEvent e)
        {
                // The parameter label is passed as the first argument of the localized title
                // message.
                Object[] args = {m_param.getLabel()};
                String sDialogTitle = CnfgResource.getMessage("Title.DialogEditValue.Parameter", args);
		// Case-sensitive exact match on the parameter name; only this name uses the options
		// dialog.
		if(m_param.getName().equals("SSLProtocols")){
		        DialogArrayOptions dlg;
		        // With a parent that is neither Frame nor Dialog, no dialog is built and control
		        // falls through to the cancel at the end of the method.
		        if (Frame.class.isInstance(m_parent)){
		                dlg = new DialogArrayOptions((Frame)m_parent, sDialogTitle, m_param);
		        }
		        else if (Dialog.class.isInstance(m_parent)){
		                dlg = new DialogArrayOptions((Dialog)m_parent, sDialogTitle, m_param);
		        }
		        else{
		        	//error
		               dlg = null;
		        }
		        
		        if (dlg != null){
		                dlg.setVisible(true);
		                // The options dialog's list is taken without checking any OK flag, so
		                // closing it still commits whatever list it returns.
		                m_lNewParamList = dlg.getListParameters();
		                m_parent.requestFocus();
		                stopCellEditing();
		                return;
		        }
		}    
		else{
		
		        DialogArrayParameter dlg;
		        if (Frame.class.isInstance(m_parent)){
		                dlg = new DialogArrayParameter((Frame)m_parent, sDialogTitle, m_param);
		        }
		        else if (Dialog.class.isInstance(m_parent)){
		                dlg = new DialogArrayParameter((Dialog)m_parent, sDialogTitle, m_param);
		        }
		        else{
		               dlg = null;
		        }
		
		        if (dlg != null){
		                dlg.setVisible(true);
		                // Only a confirmed dialog replaces the list; otherwise the edit is
		                // cancelled below.
		                if (dlg.m_bOK)
		                {
		                        m_lNewParamList = dlg.getNewParameterList();
		                        m_parent.requestFocus();
		                        stopCellEditing();
		                        return;
		                }
		        }
		 }                    	
                 // Reached when no dialog could be built or the array dialog was not confirmed.
                 m_parent.requestFocus();
                 cancelCellEditing();

        }
        
        /**
         * Returns the edited list, not the text field contents, so the table receives a list (or
         * null if none was ever accepted).
         */
        public Object getCellEditorValue()
        {
                return m_lNewParamList;
        }
        
}

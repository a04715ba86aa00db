package com.norbevia.crconfig;

import com.norbevia.crconfig.data.ArrayParameter;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JTextField;

/**
 * TableCellEditor for assigning ArrayParameter values.
 */
public class EditorArrayParameter extends EditorDialog
{
    ArrayParameter      m_param;
    /**
     * Stays null until a dialog is confirmed. It is not cleared on a later cancel, so it keeps the
     * last confirmed list.
     */
    ArrayList           m_lNewParamList = null;
    
    public EditorArrayParameter(Container parent, JTextField tf, boolean isTfEditable, ArrayParameter param)
    {
        super(parent, tf, isTfEditable);
        m_param = param;
    }
    protected ArrayParameter getParam(){
		return m_param;
	}
    
    public EditorArrayParameter(Container parent, JTextField tf, boolean isTfEditable, CnfgButton button, ArrayParameter param)
    {
        super(parent, tf, isTfEditable, button);
        m_param = param;
    }
    
    public void actionPerformed(ActionEvent newEvent) 
    {
        Object[] args = {m_param.getLabel()};
        String sDialogTitle = CnfgResource.getMessage("Title.DialogEditValue.Parameter", args);

		DialogArrayParameter dlg = null;
		// Only Frame and Dialog parents get a dialog. Any other parent falls through to
		// cancelCellEditing without showing anything.
		if (Frame.class.isInstance(m_parent)) {
			dlg = new DialogArrayParameter ((Frame)m_parent, sDialogTitle, m_param );
		} else if (Dialog.class.isInstance(m_parent)) {
			dlg = new DialogArrayParameter ((Dialog)m_parent, sDialogTitle, m_param);
		}

        if (null != dlg)
        {
            dlg.show();
            // m_bOK is read as soon as show returns.
            if(dlg.m_bOK)
            {
                m_lNewParamList = dlg.getNewParameterList();
                // take focus off the table cell editor before
                // setting the value
                m_parent.requestFocus();  
                stopCellEditing();							//notify the CellEditor that the value may have changed
                return;
            }
        } 
		// take focus off the table cell editor before
		// canceling editing.
		m_parent.requestFocus();  
		cancelCellEditing();	//notify the CellEditor that the value has NOT changed
    }
    
    
    public Object getCellEditorValue() 
    {
        // Returns null if no edit has been confirmed; otherwise it returns the most recently
        // confirmed list.
        return m_lNewParamList;
    }  
}

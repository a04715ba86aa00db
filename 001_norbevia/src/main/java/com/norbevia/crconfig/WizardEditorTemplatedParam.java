/*
 * Opens a wizard dialog showing the entry page for one templated parameter. Before the dialog is
 * shown, it saves the parameter's instance, deleted-instance and new-instance lists. On cancel it
 * resets the parameter and puts those saved lists back. On OK it only resets the current instance.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.WizardTemplatedParameterData;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JTextField;

public class WizardEditorTemplatedParam extends EditorDialog{
	private WizardTemplatedParameterData m_wizardTempParam;
	/**
	 * These three lists are replaced with fresh snapshots each time the action runs.
	 */
	private ArrayList m_lDeletedInstances = new ArrayList();
	private ArrayList m_lInstances = new ArrayList();
	private ArrayList m_lNewInstances = new ArrayList();
	
	public WizardEditorTemplatedParam(
		Container parent,
		JTextField jtf,
		boolean bEditable,
		CnfgButton cButton,
		WizardTemplatedParameterData wtparam)
	{
		super(parent, jtf, bEditable, cButton);
		m_wizardTempParam = wtparam;
	}

	
	public void actionPerformed (ActionEvent e) 
	{		
		CnfgWizard cw = CnfgWizard.getInstance();
		if (m_parent != null && cw != null)
		{
			// this is to launch a dialog to get the default value for the templated parameter
			CnfgWizardDialog dlg = null;
			// The dialog's owner depends on the parent type; with any other parent dlg stays null
			// and no page is shown.
			if(JDialog.class.isInstance(m_parent)) {
				dlg = new CnfgWizardDialog((JDialog)m_parent, cw, false);
			}else if(CnfgWizardFrame.class.isInstance(m_parent)) {
				dlg = new CnfgWizardDialog((CnfgWizardFrame)m_parent, cw);
			}
			
			CnfgWizardPage cwp = cw.generateEntryPage(m_wizardTempParam);
			// If either the page or the dialog is missing, nothing is saved or restored.
			if(cwp !=null && dlg != null)
			{
				m_lInstances = m_wizardTempParam.cloneInstances(m_wizardTempParam.getInstancesList());
				m_lDeletedInstances = m_wizardTempParam.cloneInstances(m_wizardTempParam.getDeletedInstancesList());
				m_lNewInstances = m_wizardTempParam.cloneInstances(m_wizardTempParam.getNewInstancesList());
			
				dlg.refresh(cwp);
				dlg.show();
				
				// The pages are cleaned up whether the dialog ended with OK or cancel.
				cw.cleanWizardPages(cwp);
				
				// restore the saved instance lists when the dialog was cancelled
				if(!dlg.isOK())
				{
					// The lists are reset before the saved ones are set back.
					m_wizardTempParam.resetInstancesList();
					m_wizardTempParam.setInstancesList(m_lInstances);
					m_wizardTempParam.setDeletedInstancesList(m_lDeletedInstances);
					m_wizardTempParam.setNewInstancesList(m_lNewInstances);
				}
				else
				{
					m_wizardTempParam.resetCurInstance();
				}
			}
			// Focus returns to the parent even when no dialog was shown.
			m_parent.requestFocus();		
		}
   	}	
		
	public Object	getEditorValue ()		
	{
		// Always null; this editor applies its changes to the parameter object in actionPerformed.
		return null;				
	}		
	
	static Class classForName(String className){
	    try {
	        return (Class.forName(className));
	    }catch (ClassNotFoundException e) {
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	}
}

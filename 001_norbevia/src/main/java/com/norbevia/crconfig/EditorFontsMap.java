/*
 * Opens a modal fonts-mapping dialog from a table cell editor button, building a FontsMappingModel
 * for it and picking a Frame or Dialog owner from the parent container. Cell editing is always
 * cancelled afterwards, so nothing is committed through the text field.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.DataManagerException;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JTextField;

public class EditorFontsMap extends EditorDialog {

    private String m_sTitle;

    public EditorFontsMap(Container parent, JTextField fld,boolean needsText,String sTitle) {
        super(parent,fld,needsText);
        m_sTitle = sTitle;
    }    
	public EditorFontsMap(Container parent, JTextField fld,boolean needsText, CnfgButton button, String sTitle) {
        super(parent,fld,needsText,button);
        m_sTitle = sTitle;
    }


    /**
     * A DataManagerException while building the model or dialog is logged and shown in an error
     * message box rather than propagated.
     */
    public void actionPerformed(ActionEvent e) {
        DialogFontsMapping dlg;
        try
        {
            FontsMappingModel dataModel = new FontsMappingModel();
           
            if (frameClass.isInstance(m_parent)) 
                dlg = new DialogFontsMapping((Frame)m_parent,m_sTitle,dataModel);       
            else if (dialogClass.isInstance(m_parent)) 
                dlg = new DialogFontsMapping((Dialog)m_parent, m_sTitle, dataModel);
            else
                dlg = null;
            
            if( dlg != null) {
                dlg.show();
            }
        } catch( DataManagerException dme ) {
            CnfgLog.error( dme );
            DialogMessage.showDialog(dme.getMessage(),
                                         DialogMessage.DEFAULT_CAPTION,
                                         DialogMessage.ICON_ERROR,
                                         DialogMessage.OPTS_NOARGS,0);
        }
        // Runs after success, failure or an unsupported parent alike, returning focus and ending
        // the edit without a commit.
        m_parent.requestFocus(); 
        cancelCellEditing(); 
    }

	 /**
	  * Converts ClassNotFoundException into an unchecked error so the static fields below can
	  * initialise in one expression.
	  */
	 private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException nce) {
            throw new NoClassDefFoundError(nce.getMessage());
        }
    }

    static Class frameClass = loadClass("java.awt.Frame");
    static Class dialogClass = loadClass("java.awt.Dialog");


}

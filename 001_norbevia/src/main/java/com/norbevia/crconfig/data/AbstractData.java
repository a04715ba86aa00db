/*
 * Base class for configuration data items read from dom4j XML elements. It holds the descriptive
 * state every item shares: name, label, description, help text, message base, parent folder,
 * visibility and disabled flags, the action list and the list of services to restart on change.
 * Subclasses supply load to fill this state from an element and serialize to write it back. The
 * accessors read and assign the fields directly, with no validation.
 */
package com.norbevia.crconfig.data;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public abstract class AbstractData
    extends Constants
{   
    public abstract boolean load(Folder parentFolder, Element elem);
    public abstract void serialize(Element valueElem, boolean bEncrypt, List errors, boolean bIncludeDefault, boolean bForce) throws DataManagerException;

    public String getDesc(){
        return m_sDesc;
    }

    public boolean getDisabled(){
        return m_bDisabled;
    }

    public String getHelp(){
        return m_sHelp;
    }

    public String getLabel(){
        return m_sLabel;
    }

    public String getName(){
        return m_sName;
    }
    
    public Folder getParent() {
        return m_parentFolder;
    }
    
    public boolean getVisibility(){
        return m_bVisible;
    }
    public String getMsgBase () {
        return m_sMsgBase;
    }

    /**
     * Returns the list object itself, so a caller that adds to it changes this item's actions;
     * setActions likewise keeps the caller's list rather than a copy.
     */
    public ArrayList getActions(){
        return m_lActions;
    }

    public ArrayList getRestartServicesList() {
        return m_lRestartServicesOnChange;
    }
    public void setDisabled(boolean bDisabled){
       m_bDisabled = bDisabled;
    }

    public void setVisibility(boolean bVisible){
        m_bVisible = bVisible;
    }

    public void setParent(Folder newParentFolder){
        m_parentFolder = newParentFolder;
    }

    public void setActions(ArrayList actions){
        m_lActions = actions;
    }

    public void setLabel(String sLabel){
        m_sLabel = sLabel;
    }

    public void setName(String sName){
        m_sName = sName;
    }

    public void setRestartServicesList(ArrayList lRestartServices){
        m_lRestartServicesOnChange = lRestartServices;
    }
       
    /**
     * Returns the label alone, so an item whose label was never set prints as null.
     */
    public String toString()
    {
        return m_sLabel;
    }


    protected String    m_sLabel;
    protected String    m_sDesc;
    protected String    m_sHelp;
    protected String    m_sName;
    protected Folder      m_parentFolder;
    protected String    m_sMsgBase;

    /**
     * Both flags start false, as Java defaults booleans, until a setter or a subclass changes
     * them.
     */
    protected boolean   m_bVisible;
    protected boolean   m_bDisabled;
    
    protected ArrayList m_lActions = new ArrayList();
    protected ArrayList m_lTestActions = new ArrayList();

    protected ArrayList m_lRestartServicesOnChange = new ArrayList();

}

package com.norbevia.crconfig.data;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * Base for settings items read from and written back to the DOM; subclasses supply load and
 * serialize, and the fields below hold what load reads.
 */
public abstract class AbstractData extends Constants
{

    protected String m_sDesc;
    /**
     * Starts false, so an item is enabled until load or setDisabled says otherwise.
     */
    protected boolean m_bDisabled; //will be locked out
    protected String m_sHelp;
    protected String m_sLabel;
    protected String m_sName; //name of key, name of string list
    /**
     * Null until load or setParent assigns a folder.
     */
    protected Folder m_parentFolder;
    protected String m_sMsgBase;
    /**
     * Starts false, so an item stays hidden until load or setVisibility sets it true.
     */
    protected boolean m_bVisible; //will not appear in browser
    protected String m_sDocLink;

    /**
     * Constructor
     */
    public AbstractData() {}

    /**
     * get initial value of this object from DOM
     *
     * @param parentFolder parent folder
     * @param eData        data object
     * @return boolean if fails to load
     */
    abstract public boolean load(Folder parentFolder, Element eData);

    /**
     * Called on every item that requires serialization.
     * Typically the item validates if the 'new' data has changed and calls
     * serialize on other items if necessary.
     *
     * @param eData       data object (not the top-level node)
     * @param bWriteAll   whether to always serialize or only when changed
     * @param lRestart    buffer to append service ids to be restarted
     * @param bIsAlias    boolean indicating whether the value is an alias
     * @param bCheckForRestart boolean indicating whether service restart is to be checked
     *
     * @throws DataManagerException
     */
    abstract public void serialize(Element eData, boolean bWriteAll, List lRestart, boolean bIsAlias, boolean bCheckForRestart) throws DataManagerException;


    /**
     * desc set by the calling routine if there is a desc tag
     */
    public String getDesc() { return m_sDesc; }

    /**
     * disabled set by the calling routine if there is a disabled tag
     */
    public boolean getDisabled() { return m_bDisabled; }

    /**
     * help set by the calling routine if there is a help tag
     */
       public String getHelp() { return m_sHelp; }

    /**
     * label set by the calling routine if there is a label tag
     */
    public String getLabel() { return m_sLabel; }

    /**
     * docLink set by the calling routine if there is a docLink tag
     */
    public String getDocLink() { return m_sDocLink; }

    /**
     * name set by the calling routine
     */
    public String getName() { return m_sName; }

    /**
     * parent
     */
    public Folder getParent() { return m_parentFolder; }

    /**
     * visible set by the calling routine if there is a visible tag
     */
    public boolean getVisibility() { return m_bVisible; }

    /**
     * message base is the prefix for all messages.  If it is "abc" then
     * the label with key 'xyz' will be found at 'abc/xyz'
     */
    public String getMsgBase() { return m_sMsgBase; }

    /**
     * get the action information
     */
    public ArrayList<CnfgActionOld> getActions() { return m_lActions; }

    /**
     * get the service restart list
     */
    public ArrayList<String> getRestartServicesList() { return  m_lRestartServicesOnChange; }

    /**
     * set the disabled boolean indicator
     * <p>
     * @param bDisabled set or reset the disabled boolean
     */
    public void setDisabled(boolean bDisabled) { m_bDisabled = bDisabled; }

    /**
     * set the visibility boolean indicator
     * <p>
     * @param bVisible set or reset the visible flag
     */
    public void  setVisibility(boolean bVisible) { m_bVisible = bVisible; }

    /**
     * move an item to a new folder
     * @param newParentFolder the new folder to move the settings object
     */
    public void setParent(Folder newParentFolder) { m_parentFolder = newParentFolder; }


    /**
     * set the action array
     *
     * @param actions array list of actions
     */
    public void setActions(ArrayList<CnfgActionOld> actions) { m_lActions = actions; }

    public void setLabel(String sLabel) { m_sLabel = sLabel; }

    public void setName(String sName) { m_sName = sName; }

    /**
     * Keeps the caller's list itself, so later edits to it change this item's restart set.
     */
    public void setRestartServicesList(ArrayList<String> lRestartServices) { m_lRestartServicesOnChange = lRestartServices; }

    /**
     * @return label for the settings item
     */
    public String toString() { return m_sLabel; }

    /**
     * These lists start empty rather than null, but the setters store whatever reference is
     * passed, null included, and the getters return that same list, so callers' changes reach this
     * item.
     */
    protected ArrayList<CnfgActionOld> m_lActions = new ArrayList<CnfgActionOld>();
    protected List<CnfgActionTest> m_lTestActions = new ArrayList<CnfgActionTest>();
    protected List<CnfgActionCustomSave> m_lCustomSaveActions = new ArrayList<CnfgActionCustomSave>();
    protected ArrayList<String> m_lRestartServicesOnChange = new ArrayList<String>();
}

/*
 * A parameter that holds no value and is always read-only, loaded from an XML element together
 * with its parent folder. Loading reads the name, disabled state, visibility, message base and
 * translated label, description and help. When the element leaves out the view list or the message
 * base, the parent folder supplies them, and a disabled parent disables this one. The value,
 * default and serialization methods are fixed stubs, so a group never holds, resets or writes a
 * value.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgUIDocResource;

import java.util.List;

import org.dom4j.Element;

public class Group extends Parameter
{
    public Group()
    {
        super();
        setReadOnly(true);
    }

    public boolean load(Folder parentFolder, Element elem)
    {
        m_parentFolder = parentFolder;

        m_sName = elem.attributeValue("name");
        String sDependencies = elem.attributeValue("dependency", "");
        // Disabled when the dependency is not installed or the parent folder is disabled; with no
        // parent, only the dependency counts.
        boolean disabled = (!DataManager.getInstance().isInstalled(sDependencies)
                || ((null != m_parentFolder) && m_parentFolder.getDisabled()));
        setDisabled(disabled);

        // Check for any views associated with property.
        // No views means property belongs in default view.
        boolean bIsVisible = true;
        String sViewList = elem.attributeValue("viewList", "");
        // With an empty view list, the parent folder's visibility is used, and the group stays
        // visible when there is no parent.
        if (sViewList.length() == 0)
        {
            if (m_parentFolder != null)
            {
                // Check Folder
                bIsVisible = m_parentFolder.getVisibility();
            }
        }
        else
        {
            // Parameter should be visible only if its associated view is current
            bIsVisible = DataManager.getInstance().isInCurrentView(sViewList);
        }
        setVisibility(bIsVisible);

        m_sMsgBase = elem.attributeValue("msgBase", "");
        // An empty message base falls back to the parent's, but only if the parent's is set and
        // non-empty; otherwise it stays empty.
        if (m_sMsgBase.length() == 0)
        {
            if ((m_parentFolder != null) && (m_parentFolder.m_sMsgBase != null)
                    && (m_parentFolder.m_sMsgBase.length() != 0))
            {
                m_sMsgBase = m_parentFolder.m_sMsgBase;
            }
        }
        // The bundle is set from the resolved base, which may be the parent's, so this step must
        // follow the fallback above.
        CnfgUIDocResource.setResourceBundle(m_sMsgBase);

        m_sLabel = CnfgUIDocResource.getMessage(elem.attributeValue("label", ""), m_sMsgBase);

        m_sDesc = CnfgUIDocResource.getMessage(elem.attributeValue("description", ""), m_sMsgBase);

        m_sHelp = CnfgUIDocResource.getMessage(elem.attributeValue("help", ""), m_sMsgBase);

        // Always reports success; no attribute is checked for presence.
        return true;
    }

    public Object getValue()
    {
        return null; 
    }

    public boolean hasDefault()
    {
        return false;
    }

    public boolean isDefault()
    {
        return false;
    }

    public void setToDefault()
    {
        ; //nothing
    }

    public void serialize(Element element, boolean bEncrypt, List errors, boolean bIncludeDocs, boolean excludeDisabled) throws DataManagerException
    {
        ;
    }
}

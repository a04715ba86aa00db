/*
 * Loads one option of a choice-box parameter from an XML element. It reads the option's value as
 * its name, its optional group name, label and visibility switch, and its occurrence bounds, then
 * loads its child folders and parameters through the inherited load and loadCommon. The getters
 * return group data and bounds only after load has run, and load returns false both when the base
 * load fails and when the option ends up with no children. Visibility is decided at call time by
 * looking up the Boolean parameter named by groupVisibleOn through the DataManager singleton.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgUIDocResource;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * Container element that represents an option for the choicebox parameter
 * 
 */
public class Option extends Container
{    
    /**
     * Occurrence bounds set by load, where -1 means unbounded; only the literal "unbounded"
     * produces -1, never a numeric attribute.
     */
    protected Integer   m_minOccurs;
    protected Integer   m_maxOccurs;

    public Option()
    {
        // By default, not a group option.
        setGroupOption(false);
    }

    public boolean load(Folder parentFolder, Element elem)
    {
        // If the base load fails, none of the option-specific fields below are read.
        boolean bSuccess = super.load(parentFolder, elem);
        if (!bSuccess)
            return false;

        m_sName = elem.attributeValue("value", "");

        // An option whose value is Derby, in any letter case, is rejected before any group or
        // occurrence data is read.
        if (m_sName != null && m_sName.equalsIgnoreCase("Derby"))
        {
            return false;
        }

        String sGroupName = elem.attributeValue("groupName", "");
        if (sGroupName.length() == 0)
        {
            // Reset groupLabel attr at load
            setGroupName(null);
            m_sGroupLabel = "";
        }
        else
        {
            setGroupName(sGroupName);
            // The label is a message key resolved under m_sMsgBase; with no groupLabel attribute
            // the group name itself is used as the key.
            m_sGroupLabel = CnfgUIDocResource.getMessage(elem.attributeValue("groupLabel", sGroupName), m_sMsgBase);
        }
        
        String sGroupVisibleOn = elem.attributeValue("groupVisibleOn", "");
        if (sGroupVisibleOn.length() == 0)
        {
            // Reset groupVisibleOn attr at load
            setGroupVisibleOn(null);
        }
        else
        {
            setGroupVisibleOn(sGroupVisibleOn);
        }
        
        String sMinOccurs = elem.attributeValue("minOccurs", "");
        boolean bMinInvalid = false;
        // An empty, negative or non-numeric minOccurs falls back to 1; for example "-1" parses but
        // is negative, so it becomes 1, while "unbounded" becomes -1.
        if (sMinOccurs.length() == 0)
        {
            bMinInvalid = true;
        }
        else if (sMinOccurs.compareTo("unbounded") == 0)
        {
            m_minOccurs = new Integer(-1);
        }
        else
        {
            try
            {
                m_minOccurs = new Integer(sMinOccurs);               
                if (m_minOccurs.intValue() < 0)
                {
                    bMinInvalid = true;
                }                
            }
            catch (NumberFormatException e)
            {
                if (CnfgLog.isDebugEnabled())
                    CnfgLog.debug(e);
                bMinInvalid = true;
            }

        }
        if (bMinInvalid)
            m_minOccurs = new Integer(1);

        // Same rules as minOccurs: empty, negative or unparsable text gives 1, and "unbounded"
        // gives -1.
        boolean bMaxInvalid = false;
        String sMaxOccurs = elem.attributeValue("maxOccurs", "");
        if (sMaxOccurs.length() == 0)
        {
           bMaxInvalid = true;          
        }
        else if (sMaxOccurs.compareTo("unbounded") == 0)
        {
            m_maxOccurs = new Integer(-1);
        }
        else
        {
            try
            {
                m_maxOccurs = new Integer(sMaxOccurs);              
                if (m_maxOccurs.intValue() < 0)
                {
                    bMaxInvalid = true;
                }                
            }
            catch (NumberFormatException e)
            {
                if (CnfgLog.isDebugEnabled())
                    CnfgLog.debug(e);
                bMaxInvalid = true;
            }

        }
        if (bMaxInvalid)
            m_maxOccurs = new Integer(1);
        
        /**
         * From config schema:
         *   -Min Occrur value must be greater than or eaual to 0
         *   -Max Occurs value must be greater than or eaual to 0 
         *   -Min must be less than or equal to Max;
         *   -Min and Max have to be enough for atleast one occurnce.
         *   -Max value of -1 indicates unbounded.
         */
        if(m_minOccurs == -1 && m_maxOccurs != -1)
        {
            // An unbounded minimum with a bounded maximum is reset to 1..1; for example min
            // "unbounded" with max "3" becomes 1..1.
            m_minOccurs = 1;
            m_maxOccurs = 1;
            
        }
        if(m_minOccurs != -1 && m_maxOccurs != -1)
        {
            // With both bounds finite, min 3 with max 2, or min 0 with max 0, collapses to 1..1,
            // while 0..2 is kept; pairs with max -1, such as 0..unbounded, are left as read.
            if(m_minOccurs > m_maxOccurs || (m_minOccurs == 0 && m_maxOccurs ==0))
            {
                m_minOccurs = 1;
                m_maxOccurs = 1;
            }
        }      
        
        loadCommon(parentFolder, elem);

        // An option that loads no folders, parameters or templated parameters counts as a failed
        // load.
        return (m_lFolders.size() == 0 && m_lParms.size() == 0 && m_lTParms.size() == 0) ? false : true;

    }

    /**
     * Returns a new list holding the object returned by each templated parameter's clone(), in the
     * same order as m_lTParms.
     */
    public ArrayList<TemplatedParameter> cloneTParms()
    {
        ArrayList<TemplatedParameter> al = new ArrayList<TemplatedParameter>();

        for (int i = 0; i < m_lTParms.size(); i++)
        {
            TemplatedParameter tp = m_lTParms.get(i);
            TemplatedParameter newTp = (TemplatedParameter) tp.clone();

            al.add(newTp);
        }

        return al;
    }

    public Integer getMaxOccurs()
    {
        return m_maxOccurs;
    }

    public Integer getMinOccurs()
    {
        return m_minOccurs;
    }

    public void serialize(Element element, boolean encrypt, List errors, boolean bIncludeDoc, boolean excludeDisabledAndInvisibleItems)
            throws DataManagerException
    {
    }

    public void setGroupName(String groupName)
    {
        m_sGroupName = groupName;
    }

    public String getGroupVisibleOn()
    {
        return m_sGroupVisibleOn;
    }
    
    public void setGroupVisibleOn(String sGroupVisibleOn)
    {
        m_sGroupVisibleOn = sGroupVisibleOn;
    }    
    
    public String getGroupName()
    {
        return m_sGroupName;
    }

	public String getGroupLabel()
	{
		return m_sGroupLabel;
	}
	
    public boolean isGroupOption()
    {
        return m_bGroupOption;
    }

    public void setGroupOption(boolean isGroup)
    {
        m_bGroupOption = isGroup;
    }
    
    /**
     * Returns the value of the BooleanParameter named by groupVisibleOn; an empty name, a missing
     * or non-Boolean parameter, or a null value all leave the option visible.
     */
    public boolean isOptionVisible()
    {
        // check parameters groupVisibleOn attribute
        if(m_sGroupVisibleOn != null && m_sGroupVisibleOn.length()>0)
        {
            Parameter param = DataManager.getInstance().findParam(m_sGroupVisibleOn);
            if (param != null && BooleanParameter.class.isInstance(param))
            {
                Object paramVal = param.getValue();
                if (paramVal != null)
                {
                    // if group is not visible, none of its option is visible
                    return ((Boolean)paramVal).booleanValue();
                }
            }           
        }
        
        return true;
    }

    /**
     * m_sGroupName stays null for an ungrouped option, and m_bGroupOption is false unless
     * setGroupOption changes it.
     */
    private String  m_sGroupName        = null;
    private boolean m_bGroupOption      = false;
    protected String m_sGroupLabel;
    protected String  m_sGroupVisibleOn;
}

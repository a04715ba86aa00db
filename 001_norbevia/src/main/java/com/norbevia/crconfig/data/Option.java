package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * A conditional group of folders and parameters carrying an occurrence range.
 */
public class Option extends Container
{
     protected Integer m_minOccurs;
     protected Integer m_maxOccurs;
    
	/**
	 * Returns false when the base load fails or nothing was loaded inside the option, so no empty
	 * option is created.
	 */
	public boolean load(Folder parentFolder, Element elem)
	{
		boolean	bSuccess = super.load(parentFolder, elem);
		if (bSuccess != true)
		{
			return false;
		}
		
		// get option value
		m_sName = elem.attributeValue("value", "");
					
		// get minOccurs
		boolean		bMinInvalid = false;
		String 		sMinOccurs = elem.attributeValue("minOccurs", "");
		if (sMinOccurs.length() != 0)
		{
			// the danger is that someone may want a (string name) really called unbounded,
			// but because this is an internally defined document that is not likely
			if (sMinOccurs.compareTo("unbounded") == 0)
			{
				// "unbounded" is stored as -1, so every later check must read -1 as "no limit",
				// not as a count.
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
				catch (java.lang.NumberFormatException e)
				{
					if (CnfgLog.isDebugEnabled())
					{
						CnfgLog.debug(e);
					}
					bMinInvalid = true;
				}
			}
		}
		else
		{
			bMinInvalid = true;
		}
		
		if (bMinInvalid == true)
		{
			// A missing, non-numeric or negative minOccurs falls back to 1.
			m_minOccurs = new Integer(1);
		}
		
		// get maxOccurs
		boolean		bMaxInvalid = false;
		String 		sMaxOccurs = elem.attributeValue("maxOccurs", "");
		if (sMaxOccurs.length() != 0)
		{
			if (sMaxOccurs.compareTo("unbounded") == 0)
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
				catch (java.lang.NumberFormatException e)
				{
					if (CnfgLog.isDebugEnabled())
					{
						CnfgLog.debug(e);
					}
					
					bMaxInvalid = true;
				}
			}
		}
		else
		{
			bMaxInvalid = true;
		}
		
		if (bMaxInvalid == true)
		{
			// The same fallback applies to maxOccurs.
			m_maxOccurs = new Integer(1);
		}
		
		// sanity check
		if ((m_minOccurs.intValue() == -1) && (m_maxOccurs.intValue() != -1))
		{
			// An unbounded minimum with a bounded maximum cannot be satisfied, so both become 1. A
			// bounded minimum with an unbounded maximum is kept.
			m_minOccurs = new Integer(1);
			m_maxOccurs = new Integer(1);
		}
		// For example, min 3 with max 2, or min 0 with max 0, resets both to 1.
		if ((m_minOccurs.intValue() != -1) && (m_maxOccurs.intValue() != -1) &&
			((m_minOccurs.intValue() > m_maxOccurs.intValue()) ||
			((m_minOccurs.intValue() == 0) && (m_maxOccurs.intValue() == 0))))
		{
			m_minOccurs = new Integer(1);
			m_maxOccurs = new Integer(1);
		}

		// load everything
		loadCommon(parentFolder, elem);
		
		// if we don't have any more stuff in this option, there's no need to create it
		if ((m_lFolders.size() == 0) && (m_lParms.size() == 0) && (m_lTParms.size() == 0))
		{
			return false;
		}
		
		// well, this option is valid and carries on
		return true;
	}
	
	public void serialize(Element element, boolean encrypt, List errors, boolean bIncludeDoc, boolean excludeDisabledAndInvisibleItems) throws DataManagerException
	{
		// empty
	}

	public ArrayList cloneTParms()
	{
		ArrayList	al = new ArrayList();
		TemplatedParameter tp;
		TemplatedParameter newTp;
		for (int i = 0; i < m_lTParms.size(); i++)
		{
			tp = (TemplatedParameter)m_lTParms.get(i);
			newTp = (TemplatedParameter)tp.clone();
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
}

/*
 * Reads a configuration tree node from a dom4j element and keeps its child objects. load sets the
 * node's disabled state, actions, visibility, message base, display texts and restart list,
 * inheriting several of these from the parent folder. The protected loadCommon fills the child
 * lists of groups, parameters and templated parameters. The getTestActions overloads then walk
 * those lists recursively to gather test actions. m_lFolders is only read in this class: it is
 * counted, walked and returned.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgUIDocResource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

public abstract class Container extends AbstractData
{
	/**
	 * Returns an empty list when this node is disabled. Otherwise it gathers this node's own test
	 * actions, then those of each folder, then those of each entry of m_lParms, recursing through
	 * their own getTestActions calls; m_lTParms is not consulted in this overload.
	 */
	public final List getTestActions()
	{
		List tests = new ArrayList();

		if(getDisabled() == true)
			return tests;

		tests.addAll(m_testActions);

		for(int i = 0; i < m_lFolders.size(); i++)
		{
			Folder f = (Folder)m_lFolders.get(i);
			tests.addAll(f.getTestActions());
		}

		for(int i =0; i < m_lParms.size();i++)
		{
			Parameter p = (Parameter)m_lParms.get(i);
			tests.addAll(p.getTestActions());
		}
		
		return tests;
	}
	
	/* this method is not really a generic container method, it is specialliced function 
	 * to catch the test action associated with parameter under a specific containership/hierarchy */
	public final List getTestActions(String refID)
	{
		// Unlike the no-argument form, there is no disabled check, and own actions are kept only
		// when their ID equals refID. Templated parameters are searched too, and plain parameters
		// go through getParamTestActions.
		List tests = new ArrayList();

		for (Iterator iter=m_testActions.iterator(); iter.hasNext();) 
		{
			CnfgActionTest element = (CnfgActionTest) iter.next();
			if(element.getID().equals(refID))
				tests.add(element);
		}

		for(int i = 0; i < m_lFolders.size(); i++)
		{
			Folder f = (Folder)m_lFolders.get(i);
			tests.addAll(f.getTestActions(refID));
		}

		for(int i = 0; i < m_lTParms.size(); i++)
		{
			TemplatedParameter tp = (TemplatedParameter)m_lTParms.get(i);
			tests.addAll(tp.getTestActions(refID));
		}
		
		for(int i =0; i < m_lParms.size();i++)
		{
			Parameter p = (Parameter)m_lParms.get(i);
			tests.addAll(p.getParamTestActions(refID));
		}
		
		return tests;
	}
	
	public boolean load(Folder parentFolder, Element elem)
	{
		m_parentFolder = parentFolder;
		String sDependencies = elem.attributeValue("dependency","");
		// && binds tighter than ||, so the node is disabled when its dependency is not installed,
		// or when a parent exists and is disabled; e.g. an installed dependency under a disabled
		// parent still yields true.
		boolean disabled = (!DataManager.getInstance().isInstalled(sDependencies) || 
							null != m_parentFolder && m_parentFolder.getDisabled());
		setDisabled(disabled);
		
		/* find actions */
		List actionElems = elem.elements("action");
		for(int i =0; i< actionElems.size(); i++)
		{
			Element actionElem= (Element)actionElems.get(i);
			CnfgActionOld action = null;

			String sType = actionElem.attributeValue("type", "externalprocess");
			String sDepends = actionElem.attributeValue("dependency", "");

			// An action whose own dependency is missing is skipped entirely, before its type is
			// examined.
			if(DataManager.getInstance().isInstalled(sDepends) == true)
			{
				if(sType.compareToIgnoreCase("externalprocess") == 0)
				{
					/* process the externalProcess action */
					action = new CnfgActionExternalProcess();
					/* load it, the parent folder may not set yet */
					action.load(actionElem);
				}
				else if(sType.compareToIgnoreCase("cnfg") == 0)
				{
					/* for CNFG typed actions, check if its a test action */
					String sName = actionElem.attributeValue("name");
					// A cnfg action named test goes to m_testActions instead of m_lActions and
					// leaves action null; a type other than externalprocess or cnfg also leaves
					// action null, so it is dropped below.
					if( null != sName && sName.equalsIgnoreCase("test"))
						m_testActions.add(new CnfgActionTest(actionElem));
					else
						action = DataManager.getInstance().getBuiltinAction(sName,actionElem);
				}
			}
			
			if(action != null)
				m_lActions.add(action);
		}

		/* determine visibility */
		boolean bIsVisible = true;

		String sViewList = elem.attributeValue("viewList", "");
		// An empty viewList inherits the parent's visibility, or stays true for a node without a
		// parent. A non-empty one is decided by the current view alone, even under a hidden
		// parent.
		if(sViewList.length() == 0)
		{
			if(m_parentFolder != null)
				bIsVisible = m_parentFolder.getVisibility();
		}
		else
		{
			/* check if visible in current view */
			bIsVisible = DataManager.getInstance().isInCurrentView(sViewList);
		}

		setVisibility(bIsVisible);

		m_sMsgBase = elem.attributeValue("msgBase", "");
		// The parent's message base is used only when this node has none and the parent's is
		// non-empty.
		if(m_sMsgBase.length() == 0
			&& null != m_parentFolder
			&& null != m_parentFolder.m_sMsgBase
			&& m_parentFolder.m_sMsgBase.length() != 0)
		{
			m_sMsgBase = m_parentFolder.m_sMsgBase;
		}
		
		/* set it for the current thread */
		CnfgUIDocResource.setResourceBundle(m_sMsgBase);
		
		// These three lookups run after the bundle is set above; a missing attribute is looked up
		// with an empty key.
		m_sLabel = CnfgUIDocResource.getMessage(elem.attributeValue("label", ""), m_sMsgBase);
		m_sDesc = CnfgUIDocResource.getMessage(elem.attributeValue("description", ""), m_sMsgBase);
		m_sHelp = CnfgUIDocResource.getMessage(elem.attributeValue("help",""), m_sMsgBase);

		// Without the attribute, the restart list comes from the default key CBS.
		String sRestartOnChange = elem.attributeValue("restartOnChange", "CBS");
		setRestartServicesList(DataManager.getInstance().getRestartServicesList(sRestartOnChange));

		return true;
	}

	/**
	* Subclass can override this method to do custom stuff.
	* @param Element elem
	*            element containing support data
	* @return void
	*/
	protected void loadCommon(Folder aFolder, Element elem)
	{
		// Every child element is examined, including action children already handled by load.
		// Group children become Group objects; every other child is offered to createParameter,
		// and a null result drops it.
		List lParamElems = elem.elements();

		for (int i = 0; i < lParamElems.size(); i++)
		{
			Element child_p_elem = (Element) lParamElems.get(i);
			if (child_p_elem.getQName().getName().equals("group"))
			{
				Group g = new Group();
				if (g.load(aFolder, child_p_elem))
				{
					m_lParms.add(g);
				}
			}
			else
			{
				/* can be rep.parm or security parm */
				Parameter p = DataManager.getInstance().createParameter(child_p_elem, "", "");
				if (p != null)
				{
					String mode = child_p_elem.attributeValue("mode", "");
        
					// A local parameter is marked and registered in the root folder before it
					// loads, and it is still added to this container if its load succeeds.
					if (mode.equalsIgnoreCase("local"))
					{
						p.setLocal(true);
						DataManager.getInstance().addToRootFolder(p);
					}
            
					boolean bSuccess = p.load(aFolder, child_p_elem);
					if (bSuccess)
					{
						Element option_elem = child_p_elem.element("option");
						// A child holding an option element goes into m_lTParms as a
						// TemplatedParameter instead of into m_lParms; a failed load of either
						// kind drops the child silently.
						if (option_elem == null)
						{
							m_lParms.add(p);
						}
						else
						{
							/*
							 * trick the system and make parameter think they are 
							 * templates just like the top parameter. Command
							 * line template parameters must be shown as 
							 * collections in UI even with one value.
							 */
							p.setIsTemplate(true);
							TemplatedParameter tparam = new TemplatedParameter(p);
							if (tparam.load(aFolder, child_p_elem))
							{
								m_lTParms.add(tparam);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the descripton string.
	 * @param s String
	 * 		the new description.
	 */
	public void setDesc(String s)
	{
		m_sDesc = s;
	}

	/**
	* Sets the help string.
	* @param s String
	* 		the new help string.
	 */
	public void setHelp(String s)
	{
		m_sHelp = s;
	}

	/**
	* Sets the label string.
	* @param s String
	* 		the new label.
	 */
	public void setLabel(String s)
	{
		m_sLabel = s;
	}

	/**
	 * Sets the name string.
	 * @param s String
	 * 		the new name.
	 */
	public void setName(String s)
	{
		m_sName = s;
	}

	/**
	 * With the flag set, null, disabled or hidden entries are skipped; without it the raw size is
	 * returned, nulls included. E.g. three folders with one disabled give 2 with the flag and 3
	 * without.
	 */
	public int countFolders(boolean excludeDisabledAndInvisible)
	{
		Folder f;
		int result = 0;

		if(excludeDisabledAndInvisible)
		{
			for(int i=0; i < m_lFolders.size(); i++)
			{
				f = (Folder)m_lFolders.get(i);
				if(null != f)
				{
					if(f.getDisabled() == false &&
					   f.getVisibility() == true)
					{
						result++;
					}
				}
			}
		}
		else
			result = m_lFolders.size();

		return result;

	}

	/**
	 * Same counting rule as countFolders, applied to m_lParms, which holds Group entries as well
	 * as parameters.
	 */
	public int countParameters(boolean excludeDisabledAndInvisible)
	{
		Parameter p;
		int result = 0;

		if(excludeDisabledAndInvisible)
		{
			for(int i=0; i < m_lParms.size(); i++)
			{
				p = (Parameter)m_lParms.get(i);
				if(null != p)
				{
					if(p.getDisabled() == false &&
					   p.getVisibility() == true)
					{
						result++;
					}
				}
			}
		}
		else
			result = m_lParms.size();

		return result;
	}
	
	/**
	 * Same counting rule as countFolders, applied to m_lTParms.
	 */
	public int countTemplatedParameters(boolean excludeDisabledAndInvisible)
	{
		TemplatedParameter tp;
		int result = 0;

		if(excludeDisabledAndInvisible)
		{
			for(int i=0; i < m_lTParms.size(); i++)
			{
				tp = (TemplatedParameter)m_lTParms.get(i);
				if(null != tp)
				{
					if(tp.getDisabled() == false &&
					   tp.getVisibility() == true)
					{
						result++;
					}
				}
			}
		}
		else
			result = m_lTParms.size();

		return result;
	}

	/**
	 * This getter and the two below return the live lists, so a caller's changes alter this node's
	 * children.
	 */
	public ArrayList getFolders()
	{
		return m_lFolders;
	}

	/**
	* Method getParameters
	* @return ArrayList
	*/
	public ArrayList getParameters()
	{
		return m_lParms;
	}


	/**
	* Method getTParameters
	* @return ArrayList
	*/
	public ArrayList getTParameters()
	{
		return m_lTParms;
	}

	/*
	 * contained objects
	 */
	protected ArrayList m_lFolders = new ArrayList();
	/**
	 * Holds Group objects and plain parameters together, in document order.
	 */
	protected ArrayList m_lParms = new ArrayList();
	protected ArrayList m_lTParms = new ArrayList();
	/**
	 * Filled by load from cnfg actions named test; these never enter m_lActions.
	 */
	protected List m_testActions = new ArrayList();
}

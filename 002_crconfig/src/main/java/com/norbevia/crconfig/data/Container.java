package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgUIDocResource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * Base class representing containers (folders) within the GUI document. Containers encapsulates
 * configuration values that can be created by any source.
 */
public abstract class Container extends AbstractData
{
	// build list of test actions with all of its folders and parameters
	public final List<CnfgActionTest> getTestActions()
	{
	    // A disabled container contributes no tests, so nothing beneath it is collected either.
	    // Templated parameters are not walked here.
	    List<CnfgActionTest> tests = new ArrayList<CnfgActionTest>();
	    if(getDisabled())
	        return tests;
	    
	    tests.addAll(m_testActions);
	    
	    for (Folder f : m_lFolders)
	    {
	        tests.addAll(f.getTestActions());
	    }
	    
	    for (Parameter p : m_lParms)
	    {
	        tests.addAll(p.getTestActions());
	    }

	    return tests;
	}
	
	/**
	 * Collects matches for refID in this order: own actions, folders, templated parameters,
	 * parameters. The disabled flag is not checked. The match is case-sensitive, and a null refID
	 * matches nothing at this level.
	 */
	public final List<CnfgActionTest> getTestActions(String refID)
	{
	    List<CnfgActionTest> tests = new ArrayList<CnfgActionTest>();
	    
	    for (CnfgActionTest element : m_testActions)
	    {
	        if(element.getID().equals(refID)) {
	            tests.add(element);
	        }
	    }
	    
	    for (int i = 0; i < m_lFolders.size(); i++)
	    {
	        Folder f = m_lFolders.get(i);
	        tests.addAll(f.getTestActions(refID));
	    }
	    
	    for (int i = 0; i < m_lTParms.size(); i++)
	    {
	        TemplatedParameter tp = m_lTParms.get(i);
	        tests.addAll(tp.getTestActions(refID));
	    }
	    
	    for (int i = 0; i < m_lParms.size(); i++)
	    {
	        Parameter p = m_lParms.get(i);
	        tests.addAll(p.getParamTestActions(refID));
	    }
	    
	    return tests;
	}

	/**
	 * Walks the tree in the same order and with the same matching rules as getTestActions(String).
	 */
	public final List<CnfgActionCustomSave> getCustomSaveActions(String refID)
	{
	    List<CnfgActionCustomSave> saveActions = new ArrayList<CnfgActionCustomSave>();
	    
	    Iterator<CnfgActionCustomSave> iter = m_customSaveActions.iterator();
	    while(iter.hasNext()) {
	    	CnfgActionCustomSave element = iter.next();
	        if(element.getID().equals(refID)) {
	            saveActions.add(element);
	        }
	    }
	    
	    for (int i = 0; i < m_lFolders.size(); i++)
	    {
	        Folder f = m_lFolders.get(i);
	        saveActions.addAll(f.getCustomSaveActions(refID));
	    }
	    
	    for (int i = 0; i < m_lTParms.size(); i++)
	    {
	        TemplatedParameter tp = m_lTParms.get(i);
	        saveActions.addAll(tp.getCustomSaveActions(refID));
	    }
	    
	    for (int i = 0; i < m_lParms.size(); i++)
	    {
	        Parameter p = m_lParms.get(i);
	        saveActions.addAll(p.getParamCustomSaveActions(refID));
	    }
	    
	    return saveActions;
	}

	/**
	 * Load the container from xml in a tree structure.
	 * 
	 * @param parentFolder	A reference to parent folder of this container.
	 * @param elem		The xml element containing the information for this container.
	 * @return 			True if information was loaded successfully, otherwise false.
	 */
	@Override
	public boolean load (
		Folder parentFolder,
		Element elem)
	{
		// This is assigned first because the disabled, visibility and message base steps below
		// read the parent folder.
		m_parentFolder = parentFolder;

		// Get "docLink" attribute. Use blank string if attribute value does not exist
		m_sDocLink = elem.attributeValue("doclink", "");
		
		String sDependencies = elem.attributeValue("dependency", "");
		// Disabled state flows down the tree: a child of a disabled folder is disabled whatever
		// its own dependency.
		boolean disabled = !DataManager.getInstance().isInstalled(sDependencies) 
			|| (null != parentFolder && m_parentFolder.getDisabled());
		this.setDisabled(disabled);

		// When nested in a parameter element, use the parameter's name.
		Element parent = elem.getParent();
		// A container nested directly in a parameter element takes that parameter's name.
		if (parent != null && "parameter".equals(parent.getName()))
		{
			m_sName = elem.getParent().attributeValue("name", "");
		}

		List actionElems = elem.elements("action");
		for (int i = 0; i < actionElems.size(); i++)
		{
			Element actionElem = (Element) actionElems.get(i);
			CnfgActionOld action = null;
			// An action without a type attribute is treated as externalprocess.
			String sType = actionElem.attributeValue("type", "externalprocess");

			String sDepends = actionElem.attributeValue("dependency", "");
			// When the dependency check fails, action stays null and the entry is dropped at the
			// end of the loop.
			if (DataManager.getInstance().isInstalled(sDepends))
			{
				if (sType.compareToIgnoreCase("externalprocess") == 0)
				{
					action = new CnfgActionExternalProcess();
					action.load(actionElem);
				}
				else if (sType.compareToIgnoreCase("cnfg") == 0)
				{
					String sName = actionElem.attributeValue("name");
					// Test and save actions go to their own lists, never to m_lActions.
					if ((null != sName) && (sName.equalsIgnoreCase("test")))
					{
						// put a test action on the testActions list for the object
						m_testActions.add(new CnfgActionTest(actionElem, DataManager.buildPath(this)));
					}
					else if ((null != sName) && (sName.equalsIgnoreCase("save")))
					{
						
						// put a custom save action on the customSaveActions list for the object
						m_customSaveActions.add(new CnfgActionCustomSave(actionElem));
					}
					else
					{
						// The result may be null, and a null action is not added below.
						action = DataManager.getInstance().getBuiltinAction(sName, actionElem);
					}
				}
				else
				// Unknown type
				{
					// Unknown types are skipped without logging.
					continue;
				}
			}

			if (action != null)
				m_lActions.add(action);
		}

		// Get the viewList attribute. If there is no viewList attribute then this item inherits the
		// visibility of its parent folder. Otherwise, if there is a viewList attribute then this item
		// is visible if one of the view IDs is in the current view.
		boolean bIsVisible = true;

		String sViewList = elem.attributeValue("viewList", "");
		if (sViewList.length() == 0)
		{
			if (m_parentFolder != null)
				bIsVisible = m_parentFolder.getVisibility();
		} 
		else
		{
			bIsVisible = DataManager.getInstance().isInCurrentView(sViewList);
		}
		setVisibility(bIsVisible);

		// Get message base. Inherit the parent folder's message base if not set.
		m_sMsgBase = elem.attributeValue("msgBase", "");
		// The parent's message base is used only if it is non-empty, so an unset base can stay an
		// empty string.
		if (m_sMsgBase.length() == 0)
		{
			if (null != m_parentFolder)
			{
				if( (null != m_parentFolder.m_sMsgBase) && (m_parentFolder.m_sMsgBase.length() != 0))
				{
					m_sMsgBase = m_parentFolder.m_sMsgBase;
				}
			}
		}

		// This is set before the label, description and help lookups below, which resolve against
		// this message base.
		CnfgUIDocResource.setResourceBundle(m_sMsgBase);

		m_sLabel = CnfgUIDocResource.getMessage(elem.attributeValue("label", ""), m_sMsgBase);
		// Get description
		m_sDesc = CnfgUIDocResource.getMessage(elem.attributeValue("description", ""), m_sMsgBase);
		// Get Help
		m_sHelp = CnfgUIDocResource.getMessage(elem.attributeValue("help", ""), m_sMsgBase);

		// A missing attribute falls back to the "CBS" list.
		String sRestartOnChange = elem.attributeValue("restartOnChange", "CBS");
		setRestartServicesList( DataManager.getInstance().getRestartServicesList(sRestartOnChange) );

		// Always returns true; the step results above are not checked.
		return true;
	}
	
	/**
	 * Builds a folder and all its parameters given the parent xml element.
	 * 
	 * @param aFolder	The folder object reference for folder to be built.
	 * @param elem		The xml folder element containing the parameter elements.
	 */
	protected void loadCommon (
		Folder aFolder,
		Element elem)
	{
		// Get all parameters under this folder
		List lParamElems = elem.elements();

		for (int i = 0; i < lParamElems.size(); i++)
		{
			Element child_p_elem = (Element) lParamElems.get(i);
			// Groups and other children load against aFolder. A group is kept only if its load
			// succeeds.
			if (child_p_elem.getQName().getName().equals("group")) {

					Group g= new Group();
					if( g.load(aFolder, child_p_elem) ) {
							m_lParms.add (g);
					}

			}	else {			
		
				Parameter p = DataManager.getInstance().createParameter( child_p_elem, "", "");
				if (p == null)
					continue;
				
				// local parameters will be added to root, and the folder they belong to
				if (child_p_elem.attributeValue("mode", "").equalsIgnoreCase("local"))
				{
					p.setLocal(true);
					// A local parameter is registered with the root before its own load, so it
					// stays there even if load fails.
					DataManager.getInstance().addToRootFolder(p);
				}
				
				boolean bSuccess = p.load( aFolder, child_p_elem );
								
				if( bSuccess ) {
					// An option child marks the parameter as a template. It then goes only into
					// m_lTParms, wrapped in a TemplatedParameter.
					Element option_elem = child_p_elem.element("option");
					if (option_elem == null) {
						m_lParms.add (p);
					} else {
						p.setIsTemplate(true);
						TemplatedParameter tparam = new TemplatedParameter(p);
						if( tparam.load( aFolder, child_p_elem ) ) {
							m_lTParms.add(tparam);
						}
					}
				}
			}
		}
	}
	
	public void setDesc(String s)
	{
		m_sDesc = s;
	}

	public void setHelp(String s)
	{
		m_sHelp = s;
	}

	@Override
	public void setLabel(String s)
	{
		m_sLabel = s;
	}

	@Override
	public void setName(String s)
	{
		m_sName = s;
	}

	public void setDoclink(String s)
	{
		m_sDocLink = s;
	}

	public int countFolders(boolean excludeDisabledAndInvisible)
	{
	    int result = 0;
	    
	    // When filtering, null, disabled and invisible entries are skipped. Otherwise the raw size
	    // counts them all.
	    if (excludeDisabledAndInvisible)
	    {
    	    for (int i = 0; i < m_lFolders.size(); i++)
            {
                Folder f = m_lFolders.get(i);
                if ((null != f) && !f.getDisabled() && f.getVisibility())
                    result++;
            }
	    }
        else
        {
            result = m_lFolders.size();
        }

	    return result;
	}
	
	public int countParameters(boolean excludeDisabledAndInvisible)
    {
        int result = 0;
        
        if (excludeDisabledAndInvisible)
        {
            for (int i = 0; i < m_lParms.size(); i++)
            {
                Parameter p = m_lParms.get(i);
                if ((null != p) && !p.getDisabled() && p.getVisibility())
                    result++;
            }
        }
        else
        {
            result = m_lParms.size();
        }
        
        return result;
    }

	public int countTemplatedParameters(boolean excludeDisabledAndInvisible)
	{
	    int result = 0;
	    
	    if (excludeDisabledAndInvisible)
	    {
	        for (int i = 0; i < m_lTParms.size(); i++)
	        {
	            TemplatedParameter tp = m_lTParms.get(i);
		        if ((null != tp) && !tp.getDisabled() && tp.getVisibility())
		            result++;
	        }
	    }
	    else
	    {
	        result = m_lTParms.size();
	    }
	    
	    return result;
	}

	/**
	 * The returned lists are the live fields, so changes made through them alter this container.
	 */
	public List<Folder> getFolders()
	{
		return m_lFolders;
	}

	public List<Parameter> getParameters()
	{
		return m_lParms;
	}

	public ArrayList<TemplatedParameter> getTParameters()
	{
		return m_lTParms;
	}

	protected List<CnfgActionTest> m_testActions = new ArrayList<CnfgActionTest>();
	protected List<CnfgActionCustomSave> m_customSaveActions = new ArrayList<CnfgActionCustomSave>();
	protected List<Folder> m_lFolders = new ArrayList<Folder>();
	protected List<Parameter> m_lParms = new ArrayList<Parameter>();
	protected ArrayList<TemplatedParameter> m_lTParms = new ArrayList<TemplatedParameter>();
}

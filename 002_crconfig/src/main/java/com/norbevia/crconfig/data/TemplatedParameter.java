package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;

/**
 * 
 * Parameter wrapper to wrap actual parameter and add additional action(s) and option(s).
 * 
 */
public class TemplatedParameter extends Parameter implements Cloneable
{
	/**
	 * Wrapped parameter. Label, value, validation and the other delegating members dereference it
	 * without a null check; only the disabled and visibility accessors tolerate null.
	 */
	Parameter		 m_parameter;
	String		   m_sServiceName;
	boolean		   m_bUnregisterOnDelete;
	String		   m_sServiceType;


	@Override
	public boolean getDisabled()
	{
		// With no wrapped parameter this reports enabled, matching getVisibility reporting
		// visible.
		return null != m_parameter ? m_parameter.getDisabled() : false;
	}


	@Override
	public void setDisabled(boolean disabled)
	{
		if (null != m_parameter)
			m_parameter.setDisabled(disabled);
	}


	@Override
	public void setVisibility(boolean visibility)
	{
		if (null != m_parameter)
			m_parameter.setVisibility(visibility);

	}


	@Override
	public boolean getVisibility()
	{
		return null != m_parameter ? m_parameter.getVisibility() : true;
	}


	public TemplatedParameter(Parameter p)
	{
		m_parameter = p;
	}


	/**
	 * load parameter from configuration type
	 * 
	 * @param elem
	 *          xml element
	 * @return if succeed
	 */
	@Override
	public boolean load(Folder parentFolder, Element elem)
	{
		m_parentFolder = parentFolder;
		m_sServiceName = elem.attributeValue("service", "");
		m_sServiceType = elem.attributeValue("serviceType", "");
		String unregOnDelete = elem.attributeValue("unregisterOnDelete", "");
		// A missing attribute yields "", which parseBoolean turns into false, so unregistering is
		// off unless the attribute says "true".
		m_bUnregisterOnDelete = Boolean.parseBoolean(unregOnDelete);
		List actionElems = elem.elements("action");
		for(int i = 0; i < actionElems.size(); i++)
		{
			Element actionElem = (Element) actionElems.get(i);
			CnfgActionOld action = null;
			// An action without a type attribute is treated as an external process.
			String sType = actionElem.attributeValue("type", "externalprocess");
			String sDepends = actionElem.attributeValue("dependency", "");
			// only load actions whose dependency is installed
			if (DataManager.getInstance().isInstalled(sDepends))
			{
				// Type names match ignoring case. An unknown type skips the action, and an action
				// whose dependency is not installed leaves action null, so neither is added.
				if (sType.compareToIgnoreCase("externalprocess") == 0)
				{
					action = new CnfgActionExternalProcess();
					((CnfgActionExternalProcess) action).load(actionElem);
				}
				else if (sType.compareToIgnoreCase("cnfg") == 0)
				{
					String sName = actionElem.attributeValue("name");
					// This may yield null, which the check below drops.
					action = DataManager.getInstance().getBuiltinAction(sName, actionElem);
				}
				else
					continue;
			}
			if (action != null)
			{
				m_lActions.add(action);
			}
		}
		List lOptionElems = elem.elements("option");
		for(int i = 0; i < lOptionElems.size(); i++)
		{
			Element option_elem = (Element) lOptionElems.get(i);
			Option option = new Option();
			// Options whose own load fails are left out of the list.
			if (option.load(m_parentFolder, option_elem))
			{
				m_lOptions.add(option);
			}
		}
		// Always true, even when no action or option was loaded.
		return true;
	}


	/**
	 * Return parameter label
	 * 
	 * @return parameter label
	 */
	@Override
	public String getLabel()
	{
		return m_parameter.getLabel();
	}


	/**
	 * Return parameter label formatted as specified in resource bundle
	 * 
	 * @return parameter formatted label
	 */
	public String getFormattedLabel()
	{
		// Uses a fixed resource message, not the wrapped parameter's label.
		return CnfgResource.getMessage("Label.Type");
	}


	/**
	 * Return the display value of the parameter value only if a option name matches the parameter value
	 * 
	 * @return display value of parameter value
	 */
	@Override
	public String getDisplayValue()
	{
		// display the label of the instance type
		Object oValue = m_parameter.getValue();
		if (oValue != null)
		{
			// Matching is by option name against the value's string form, so an unmatched or null
			// value shows as null.
			Option option = getOption(oValue.toString());
			if (option != null)
				return option.getLabel();
		}
		return null;
	}


	public Parameter getParameter()
	{
		return m_parameter;
	}


	/**
	 * Return the parameter value
	 * 
	 * @return parameter value
	 */
	@Override
	public Object getValue()
	{
		return m_parameter.getValue();
	}


	@Override
	public boolean hasDefault()
	{
		return false;
	}


	@Override
	public boolean isDefault()
	{
		return false;
	}


	@Override
	public void setToDefault()
	{
	}


	/**
	 * set parameter value
	 * 
	 * @param value
	 *          new value
	 * @return T/F
	 */
	@Override
	public boolean setValue(Object value)
	{
		return m_parameter.setValue(value);
	}


	/**
	 * Validate parameter's value
	 * 
	 * @param value
	 *          validation value
	 * @return T/F
	 */
	@Override
	public boolean validate(String value)
	{
		return m_parameter.validate(value);
	}


	/**
	 * Return parameter description
	 * 
	 * @return parameter description
	 */
	@Override
	public String getDesc()
	{
		return m_parameter.m_sDesc;
	}


	/**
	 * Return parameter help
	 * 
	 * @return parameter help
	 */
	@Override
	public String getHelp()
	{
		return m_parameter.m_sHelp;
	}


	/**
	 * Return parameter name
	 * 
	 * @return parameter name
	 */
	@Override
	public String getName()
	{
		return m_parameter.getName();
	}


	/**
	 * Return whether the parameter is encrypted
	 * 
	 * @return is parameter encrypted
	 */
	@Override
	public boolean isEncrypted()
	{
		return m_parameter.isEncrypted();
	}


	/**
	 * Compares parameter value
	 * 
	 * @param value
	 *          value to compare
	 * @return always false
	 */
	@Override
	public boolean isEqual(Object value)
	{
		return false;
	}


	/**
	 * Returns whether the parameter is mandatory
	 * 
	 * @return is parameter mandatory
	 */
	@Override
	public boolean isMandatory()
	{
		return m_parameter.isMandatory();
	}


	/**
	 * Return parameter label as string
	 * 
	 * @return parameter label as string
	 */
	@Override
	public String toString()
	{
		return m_parameter.getLabel();
	}


	@Override
	public Object clone()
	{
		Object obj = super.clone();
		((TemplatedParameter) obj).m_parameter = (Parameter) m_parameter.clone();
		return obj;
	}


	/**
	 * Empty for a null value. Otherwise the first element is a read-only clone holding
	 * sOptionValue, followed by clones of the parameters of every option named sOptionValue. If no
	 * option matches, only the clone is returned.
	 */
	public List<Parameter> cloneParms(String sOptionValue)
	{
		List<Parameter> al = new ArrayList<Parameter>();
		if (sOptionValue != null)
		{
			TemplatedParameter me = (TemplatedParameter) clone();
			me.setReadOnly(true);
			me.setValue(sOptionValue);
			al.add(me); // I am the hidden parameter that gets the
			// selected value
			for(int i = 0; i < m_lOptions.size(); i++)
			{
				Option opt = m_lOptions.get(i);
				if (opt.getName().equals(sOptionValue))
				{
					List<Parameter> optParms = opt.getParameters();
					for(int j = 0; j < optParms.size(); j++)
					{
						Parameter p = optParms.get(j);
						Parameter newP = (Parameter) p.clone();
						al.add(newP);
					}
				}

			}
		}
		return al;
	}


	/**
	 * Returns the first option whose name equals the value exactly (case-sensitive), or null.
	 */
	public Option getOption(String sOptionValue)
	{
		if (sOptionValue != null)
		{
			for(int i = 0; i < m_lOptions.size(); i++)
			{
				Option opt = m_lOptions.get(i);
				if (opt.getName().equals(sOptionValue))
				{
					return opt;
				}
			}
		}

		return null;
	}


	/**
	 * Passes false, so disabled or hidden options still count as having room.
	 */
	public boolean hasRoom(String sInstanceType)
	{
		if (sInstanceType != null)
		{
			List<Option> al = getAvailableOptions(false);
			for(int i = 0; i < al.size(); i++)
			{
				Option option = al.get(i);
				if (option.getName().equals(sInstanceType))
					return true;
			}
		}

		return false;
	}


	/**
	 * Gets available options based on current # of instances and total remaining instances.
	 * 
	 * @param excludeDisabled
	 *          if true exclude disabled options
	 * @return list of available options.
	 */
	public List<Option> getAvailableOptions(boolean excludeDisabled)
	{
		List<Option> al = new ArrayList<Option>();
		Folder parentFolder = (Folder) getParent();
		Map<Option, Integer> currentCountByOption = new HashMap<Option, Integer>();
		int totalCount = 0;
		for(Option option : m_lOptions)
		{
			if (null == option)
				continue;
			// Skipped options are also left out of totalCount, so their instances do not count
			// against the parameter maximum.
			if (excludeDisabled && (option.getDisabled() == true || option.getVisibility() == false))
				continue;
			// find the number of current instance
			Integer currentCount = parentFolder.numInstanceFolders(option.getName());

			currentCountByOption.put(option, currentCount);
			totalCount += currentCount;
		}
		Integer parmMxO = m_parameter.getMaxOccurs();
		// -1 means unlimited. Example: maxOccurs 2 with two options holding one instance each
		// gives a total of 2, so nothing is offered.
		if (parmMxO != -1 && totalCount >= parmMxO)
		{
			return al;
		}
		// Iterates a HashMap key set, so the result order need not follow m_lOptions. An option
		// with maxOccurs 3 and 2 instances is offered; with 3 instances it is not.
		Set<Option> s = currentCountByOption.keySet();
		for(Option opt : s)
		{
			Integer optionMax = opt.getMaxOccurs();
			if (optionMax == -1)
			{
				al.add(opt);
			}
			else
			{
				Integer currCount = currentCountByOption.get(opt);
				if (optionMax > currCount)
				{
					al.add(opt);
				}
			}
		}
		return al;
	}


	/**
	 * Return list of all instances (both enabled and disabled) supported by this parameter
	 * 
	 * @return list of instances
	 */
	public List<Option> getOptions()
	{
		return m_lOptions;
	}


	/**
	 * getTestActions gets the test actions for this parameter's options
	 * 
	 * @param refID
	 *          action ID.
	 * @return list of test actions.
	 */
	public final List<CnfgActionTest> getTestActions(String refID)
	{
		// Collects every option's tests in option order, including disabled options.
		List<CnfgActionTest> tests = new ArrayList<CnfgActionTest>();
		for(Option element : m_lOptions)
		{
			tests.addAll(element.getTestActions(refID));
		}
		return tests;
	}


	/**
	 * Get all the CnfgActionCustomSave actions for the options
	 * 
	 * @return list of custom save actions.
	 */
	public final List<CnfgActionCustomSave> getCustomSaveActions(String refID)
	{
		List<CnfgActionCustomSave> saveActions = new ArrayList<CnfgActionCustomSave>();
		Iterator<Option> iter = m_lOptions.iterator();
		while(iter.hasNext())
		{
			Option element = iter.next();
			saveActions.addAll(element.getCustomSaveActions(refID));
		}
		return saveActions;
	}


	public String getServiceType()
	{
		// Never returns null, unlike getServiceName.
		return (m_sServiceType != null ? m_sServiceType : "");
	}


	public boolean isServiceFolder(Option option)
	{
		boolean bIsService = false;

		// Needs a non-empty service name and an option belonging to this parameter that has
		// actions named start, stop and isRunning (ignoring case). Any other action names are
		// ignored.
		if ((m_sServiceName != null) && (m_sServiceName.length() > 0))
		{
			if (getOptions().contains(option))
			{
				boolean bFoundStart = false;
				boolean bFoundStop = false;
				boolean bFoundIsRunning = false;

				ArrayList<CnfgActionOld> actions = option.getActions();
				Iterator<CnfgActionOld> iterator = actions.iterator();
				while(iterator.hasNext())
				{
					CnfgActionOld action = iterator.next();

					if (action.getName().equalsIgnoreCase("start"))
					{
						bFoundStart = true;
					}
					else if (action.getName().equalsIgnoreCase("stop"))
					{
						bFoundStop = true;
					}
					else if (action.getName().equalsIgnoreCase("isRunning"))
					{
						bFoundIsRunning = true;
					}
				}

				bIsService = bFoundStart && bFoundStop && bFoundIsRunning;
			}
		}

		return bIsService;
	}


	public String getServiceName()
	{
		return m_sServiceName;
	}


	public boolean getUnregisterOnDelete()
	{
		return m_bUnregisterOnDelete;
	}

	/**
	 * getOptions hands out this live list, so callers' changes show up here.
	 */
	private List<Option>	m_lOptions	= new ArrayList<Option>();
}

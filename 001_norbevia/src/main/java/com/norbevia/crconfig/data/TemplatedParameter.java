/*
 * Wraps another parameter and adds named options, each a template for instance folders with its
 * own parameters and maximum count. Value, label, validation, visibility and disabled state are
 * passed through to the wrapped parameter, while load reads actions and options from the XML
 * element. getAvailableOptions checks the instance-folder counts in the parent folder against the
 * wrapped parameter's maximum and each option's maximum. hasRoom and cloneParms build on the
 * options to decide on a new instance and to prepare one.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Element;

public class TemplatedParameter extends Parameter implements Cloneable
{
	/**
	 * With no wrapped parameter it reports enabled and, in getVisibility, visible, and the setters
	 * do nothing.
	 */
	public boolean getDisabled()
    {
		return (null != m_parameter) ? m_parameter.getDisabled() : false;
    }

	public void setDisabled(boolean disabled)
    {
		if (null != m_parameter)
            m_parameter.setDisabled(disabled);
    }

	public void setVisibility(boolean visibility)
    {
		if (null != m_parameter)
            m_parameter.setVisibility(visibility);
    }

	public boolean getVisibility()
    {
		return (null != m_parameter) ? m_parameter.getVisibility() : true;
    }

	public TemplatedParameter(Parameter p)
	{
		m_parameter = p;
	}

	/**
	 * Skips an action when its dependency is not installed, when its type is neither
	 * externalprocess (the default) nor cnfg, or when no built-in action is found. An option is
	 * kept only when its own load succeeds. Always returns true.
	 */
	public boolean load(Folder parentFolder, Element elem)
	{
		m_parentFolder = parentFolder;

		m_sServiceName = elem.attributeValue("service", "");

		List actionElems = elem.elements("action");

		for (int i=0; i<actionElems.size(); i++)
		{
			Element actionElem = (Element)actionElems.get(i);
			CnfgActionOld     action     = null;

			String sType = actionElem.attributeValue("type", "externalprocess");

			String sDepends  = actionElem.attributeValue("dependency", "");

			if(!DataManager.getInstance().isInstalled(sDepends))
				continue;

			if (sType.compareToIgnoreCase("externalprocess") == 0)
			{
				action = new CnfgActionExternalProcess();

				action.load(actionElem);
			}
			else if (sType.compareToIgnoreCase("cnfg") == 0)
			{
				String sName = actionElem.attributeValue("name");

				action = DataManager.getInstance().getBuiltinAction(sName,actionElem);
			}
			else
			{
				continue;
			}

			if (action == null)
				continue;

			m_lActions.add(action);
		}

		List lOptionElems = elem.elements("option");

		for (int i=0; i<lOptionElems.size(); i++)
		{
			Element option_elem = (Element)lOptionElems.get(i);

			Option option = new Option();

			if (option.load(m_parentFolder, option_elem))
				m_lOptions.add(option);
		}

		return true;
	}

	public String getLabel()
	{
		return m_parameter.getLabel();
	}

    public String getFormattedLabel()
    {
        return CnfgResource.getMessage("Label.Type");
    }

	/**
	 * Maps the wrapped parameter's current value to the label of the option with that name, or
	 * null when there is no value or no matching option.
	 */
	public String getDisplayValue()
	{
		Object oValue = m_parameter.getValue();

		if(oValue != null)
		{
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

	public Object getValue()
	{
		return m_parameter.getValue();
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
		return;
	}

	public boolean setValue(Object value)
	{
		return m_parameter.setValue(value);
	}

	public boolean validate(String value)
	{
		return m_parameter.validate(value);
	}

	public String getDesc()
	{
		return m_parameter.m_sDesc;
	}

	public String getHelp()
	{
		return m_parameter.m_sHelp;
	}

	public String getName()
	{
		return m_parameter.getName();
	}

	public boolean isEncrypted()
	{
		return m_parameter.isEncrypted();
	}

    /**
     * Always false, whatever value is passed.
     */
    public boolean isEqual(Object value)
    {
		return false;
    }

	public boolean isMandatory()
	{
		return m_parameter.isMandatory();
	}

	public String toString()
	{
		return m_parameter.getLabel();
	}

	/**
	 * The wrapped parameter is cloned too, because getValue and setValue work on it and the copy
	 * needs its own.
	 */
	public Object clone()
	{
		Object obj = super.clone();
		((TemplatedParameter) obj).m_parameter = (Parameter) m_parameter.clone();
		return obj;
	}

	/**
	 * Returns a read-only clone set to the chosen option, followed by clones of the parameters of
	 * each option with that name; a null option gives an empty list.
	 */
	public ArrayList cloneParms(String sOptionValue)
	{
		ArrayList al = new ArrayList();

		if (sOptionValue != null)
		{
			// add myself in with the chosen option
			TemplatedParameter me = (TemplatedParameter)this.clone();
			me.setReadOnly(true);
			me.setValue(sOptionValue);
			al.add(me);
			// grab what's in the option
			for (int i = 0; i<m_lOptions.size(); i++)
			{
				Option opt = (Option)m_lOptions.get(i);
				if (opt.getName().equals(sOptionValue))
				{
					// got the option
					ArrayList optParms = opt.getParameters();
					for (int j = 0; j<optParms.size(); j++)
					{
						Parameter p = (Parameter)optParms.get(j);
						Parameter newP = (Parameter)p.clone();
						al.add(newP);
					}
				}
			}
		}
		return al;
	}

	public Option getOption(String sOptionValue)
	{
		if (sOptionValue != null)
		{
			for (int i = 0; i<m_lOptions.size(); i++)
			{
				Option opt = (Option)m_lOptions.get(i);
				if (opt.getName().equals(sOptionValue))
				{
					return opt;
				}
			}
		}
		return null;
	}

	/**
	 * Considers all options, including disabled or hidden ones, and is true only when
	 * sInstanceType is among the options that still have room.
	 */
	public boolean hasRoom(String sInstanceType)
	{
		if (sInstanceType != null)
		{
			ArrayList al = getAvailableOptions(false);
			for (int i = 0; i<al.size(); i++)
			{
				Option option = (Option)al.get(i);
				if (option.getName().equals(sInstanceType))
					return true;
			}
		}
		return false;
	}

	/**
	 * With excludeDisabled, disabled or hidden options are neither counted nor offered. A maximum
	 * of -1 means unlimited.
	 */
	public ArrayList getAvailableOptions(boolean excludeDisabled)
	{
		ArrayList al = new ArrayList();

		Folder parentFolder = getParent();

		HashMap currentCountByOption = new HashMap();
		int totalCount = 0;

		for(int i = 0; i < m_lOptions.size(); ++i)
		{
			Option option = (Option)m_lOptions.get(i);

			if (null != option)
			{
				if (!excludeDisabled || (!option.getDisabled() && option.getVisibility()))
				{
					Integer currentCount = parentFolder.numInstanceFolders(option.getName());
					currentCountByOption.put(option, currentCount);
					totalCount += currentCount.intValue();
				}
			}
		}

		// If the total across the counted options reaches the wrapped parameter's maximum, nothing
		// is offered. For example, with a maximum of 3, option A at 1 of 2 and option B at 2 of
		// unlimited give a total of 3, so the list is empty; with a maximum of 4, both A (2 > 1)
		// and B are returned.
		Integer parmMxO = m_parameter.getMaxOccurs();
		if (parmMxO.intValue() != -1)
		{
			if (totalCount >= parmMxO.intValue())
				return al; // no room for any
		}

		// The result follows HashMap key order, not the order in which the options were loaded.
		Set s = currentCountByOption.keySet();
		for(Iterator it = s.iterator(); it.hasNext();)
		{
			Option opt = (Option)it.next();
			Integer optionMax = opt.getMaxOccurs();
			if (optionMax.intValue() == -1)
			{
				al.add(opt);
			}
			else
			{
				Integer currCount = (Integer)currentCountByOption.get(opt);
				if (optionMax.intValue() > currCount.intValue())
				{
					al.add(opt);
				}
			}
		}
		return al;
	}

    public ArrayList getOptions( )
    {
        return m_lOptions;
    }

	/**
	 * Collects the test actions for refID from every option, in option order.
	 */
	public final List getTestActions(String refID)
	{
		List tests = new ArrayList();
		for(Iterator iter = m_lOptions.iterator(); iter.hasNext();)
		{
			Option element = (Option) iter.next();
			tests.addAll(element.getTestActions(refID));
		}

		return tests;
	}

	/**
	 * True when load found a non-empty service attribute.
	 */
	public boolean isServiceFolder()
	{
		return (null != m_sServiceName && m_sServiceName.length() > 0);
	}

	public String getServiceName()
	{
		return m_sServiceName;
	}

	Parameter m_parameter;

	private ArrayList m_lOptions = new ArrayList();

	String m_sServiceName;

}

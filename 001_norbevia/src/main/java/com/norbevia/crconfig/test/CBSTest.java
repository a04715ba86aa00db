/*
 * Provides one configuration test whose single mandatory task checks CBS through
 * ServiceManager.testCBS. initialize stores the configuration API, and the task's run later reads
 * the CBS section through it. If a dispatcherMaxMemory parameter is found under the first
 * instance, its value is passed to the test as "$$dispatcherMaxMemory=<value>". Calling run before
 * initialize makes it return false without testing.
 */
package com.norbevia.crconfig.test;

import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.ICnfgFeedback;
import com.norbevia.crconfig.ICnfgTask;
import com.norbevia.crconfig.ICnfgTest;
import com.norbevia.crconfig.data.CnfgTask;
import com.norbevia.crconfig.data.ServiceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

public class CBSTest implements ICnfgTest{

	/**
	 * Set by initialize and read by each task's run; while null, run returns false.
	 */
	private ICCLConfiguration m_cfgapi = null;
	
	/**
	 * We need Configuration Manager API to get the dispatcherMaxMemory value
	 */
	public boolean initialize(ICCLConfiguration cfgapi,
			ICnfgFeedback feedback)
	{
		m_cfgapi = cfgapi;
		return true;
	}

	public ICnfgTask[] getTasks(String parameter,
			ICnfgFeedback feedback) 
	{

		// A new single-task array is built on every call, and parameter is not used.
		ICnfgTask[] tasks = new ICnfgTask[1];
		tasks[0] = new CnfgTask() 
		{
			public String getLabel() 
			{
				return CnfgResource.getMessage("Message.testcbs.label");
			}

			public String getDescription() 
			{
				// The description reuses the label message key.
				return (CnfgResource.getMessage("Message.testcbs.label"));
			}

			public boolean isMandatory() 
			{
				return true;
			}
	
			/**
			 * If the check is successful we will write information message with dispatcherMaxMemory value
			 */
			public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception 
			{						
				if(m_cfgapi!=null)
				{
					// Stays null unless the parameter is found, and that alone decides whether the
					// success message is shown.
					String sDispatcherMaxMemoryValue = null;
					// prepare arguments list for test
					ArrayList additionArgList = new ArrayList();

					// read the CBS section from CM data model	
					Element cbsElement = m_cfgapi.getValueElement("CBS", true);
					
					if (cbsElement!=null)
					{
						
						Element instancesElement = cbsElement.element("instances");
						if(instancesElement!=null)
						{
						
							// Only the first instance child is inspected.
							Element instanceElement = instancesElement.element("instance");
							if(instanceElement!=null)
							{
		
								List parameterList = instanceElement.elements("parameter");
		
								Element parameterElement;
								String sDispatcherMaxMemoryAttribute;
								// Stops at the first parameter whose name equals
								// dispatcherMaxMemory; parameters with no name attribute are
								// skipped.
								for (Iterator iter = parameterList.iterator(); iter.hasNext();)
									{
										parameterElement = (Element) iter.next();
										
										// get dispatcherMaxMemory parameter
										sDispatcherMaxMemoryAttribute = parameterElement.attributeValue("name");
										final String DISPATCHERMAXMEMORY = "dispatcherMaxMemory";
										// if exists, read it's value
										if( sDispatcherMaxMemoryAttribute != null && sDispatcherMaxMemoryAttribute.compareTo(DISPATCHERMAXMEMORY)==0 )
										{
											Element valueElement = parameterElement.element("value");
		
											// getTextTrim drops surrounding whitespace, so " 512 "
											// becomes "512" and the argument becomes
											// "$$dispatcherMaxMemory=512".
											sDispatcherMaxMemoryValue = valueElement.getTextTrim(); 
											additionArgList.add(new String("$$dispatcherMaxMemory" + "=" + sDispatcherMaxMemoryValue));
											break;
										}
									}
								}
							}
						}
		
					// Runs even with an empty list when any element is absent; a failure arrives
					// as an exception thrown out of run.
					ServiceManager.testCBS(additionArgList);	
					
					// if ServiceManager.testCBS didn't throw an exception we can assume 
					// test was successful
					if(sDispatcherMaxMemoryValue!=null)
					{
						Object[] msgArgs = {sDispatcherMaxMemoryValue}; 
						feedback.showInformational(CnfgResource.getMessage("Message.testcbs.success",msgArgs));
					}
					// Returns true whether or not the parameter was found.
					return true;
				}
				else
					return false;
				}
			};

		return tasks;
	}
	public void terminate(ICnfgFeedback feedback) 
	{
	}

	public static void main(String[] args)
	{
	}
}

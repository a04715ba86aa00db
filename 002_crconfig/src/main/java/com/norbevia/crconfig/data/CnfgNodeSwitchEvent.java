package com.norbevia.crconfig.data;

import java.util.EventObject;

/**
 * Custom event
 *
 * <p>
 * Implementation restrictions:
 * <ul>
 * <li>None</ul>
 *
 */
public class CnfgNodeSwitchEvent extends EventObject
{
	/**
	 * Constructor
	 */
	public CnfgNodeSwitchEvent(Object source, Object arg, Object target)
	{
		// source must not be null, since EventObject throws IllegalArgumentException for null. arg
		// and target may be null.
		super(source);

		m_arg = arg;
		m_target = target;
	}
	
	/**
	 * Get the additional event arguments
	 * 
	 * @return Object argument
	 */
	public Object getArg()
	{
		return m_arg;
	}
	
	
	/**
	 * Get the target
	 * @return
	 */
	public Object getTarget()
	{
		return m_target;
	}
	
	
	private Object m_arg = null;
	private Object m_target = null;
}

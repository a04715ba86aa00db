/*
 * Event for a renamed tree node. DataManager reads its source as the changed data object; the
 * extra argument is kept exactly as given.
 */
package com.norbevia.crconfig.data;

import java.util.EventObject;

/**
 * Custom event
 */
public class CnfgNodeRenamedEvent extends EventObject
{
	/**
	 * Constructor
	 */
	public CnfgNodeRenamedEvent(Object source, Object arg)
	{
		super(source);
		m_arg = arg;
	}

	/**
	 * Get the additional event arguments (the tree node)
	 *
	 * @return Object argument
	 */
	public Object getArg()
	{
		return m_arg;
	}

	private Object m_arg = null;
}

/*
 * Gives code-built actions a default empty name and an int status that starts at 0 and changes
 * only through setStatus.
 */
package com.norbevia.crconfig.data;

/**
 * Base of the actions built in code: a subclass gives the tasks, and the name when it is not the
 * default empty one.
 */
public abstract class CnfgAction implements ICnfgAction
{
	private int m_status = 0;

	public String getName()
	{
		return "";
	}

	public int getStatus()
	{
		return m_status;
	}

	public void setStatus(int status)
	{
		m_status = status;
	}
}

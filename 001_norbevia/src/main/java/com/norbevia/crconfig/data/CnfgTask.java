/*
 * Gives code-built tasks their defaults: mandatory, no prompts, a cancel that does nothing, and a
 * status starting at 0. createTaskArray turns the lists that actions collect into the arrays they
 * pass around.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.ICnfgFeedback;
import com.norbevia.crconfig.ICnfgTask;
import com.norbevia.crconfig.ICnfgTaskPrompt;

import java.util.ArrayList;

/**
 * Base of the tasks built in code: a subclass gives the label, the description and run();
 * a task is mandatory unless set otherwise, asks nothing and cannot be cancelled.
 */
public abstract class CnfgTask implements ICnfgTask
{
	private boolean m_bMandatory = true;
	private int m_status = 0;

	public CnfgTask()
	{
	}

	public boolean isMandatory()
	{
		return m_bMandatory;
	}

	public void setMandatory(boolean bMandatory)
	{
		m_bMandatory = bMandatory;
	}

	public ICnfgTaskPrompt[] getPrompts()
	{
		return null;
	}

	public void cancel(ICnfgFeedback feedback) throws Exception
	{
	}

	public int getStatus()
	{
		return m_status;
	}

	public void setStatus(int status)
	{
		m_status = status;
	}

	/**
	 * Copies a list of tasks into an array.
	 */
	public static ICnfgTask[] createTaskArray(ArrayList list)
	{
		// The array is sized to the list, so toArray fills it in place. An empty list gives an
		// empty array, and an element that isn't an ICnfgTask makes toArray throw
		// ArrayStoreException.
		ICnfgTask[] tasks = new ICnfgTask[list.size()];
		return (ICnfgTask[]) list.toArray(tasks);
	}
}

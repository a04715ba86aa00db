/*
 * Contract for engine actions: name and task list are only read through it, while the status is
 * both read and set.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.ICnfgTask;

/**
 * An action the action engine runs: a named list of tasks with a run status
 * (0 none, 1 running, 2 completed, 3 failed).
 */
public interface ICnfgAction
{
	public String getName();

	public ICnfgTask[] getTasks();

	public int getStatus();

	public void setStatus(int status);
}

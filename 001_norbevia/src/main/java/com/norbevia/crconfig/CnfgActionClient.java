/*
 * Extends the action client callbacks with a count of failed tasks, read once the action has
 * ended.
 */
package com.norbevia.crconfig;

/**
 * Action client that runs a whole action to its end (the task dialog, the console). It adds the
 * failure count to the client calls the action engine makes.
 */
public interface CnfgActionClient extends ICnfgActionClient
{
	public int getNumberOfFailedTasks();
}

/*
 * Declares the callbacks a task-running client exposes: setup with an action and its tasks, begin
 * and end, per-task status, feedback, and cancellation.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.CnfgActionEngine;
import com.norbevia.crconfig.data.ICnfgAction;

public
interface ICnfgActionClient
{
	public boolean initialize(ICnfgAction action, ICnfgTask[] tasks);

	public void begin();

	public void end();

	public void setEngine(CnfgActionEngine engine); 

	public void updateTaskStatus(ICnfgTask task, int status);

	public ICnfgFeedback getFeedback();
	
	public void setCancellable(boolean bCancellable);
	
	public void cancel();
	
	public void lastTaskDisabled();
	
}

package com.norbevia.crconfig;

/**
 * One step of an action. The action engine runs the tasks of an action in order and reports
 * each result through the client's feedback.
 */
public interface ICnfgTask
{
	public String getLabel();

	public String getDescription();

	/** A failed mandatory task stops the action; an optional one does not. */
	public boolean isMandatory();

	public ICnfgTaskPrompt[] getPrompts();

	public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception;

	public void cancel(ICnfgFeedback feedback) throws Exception;

	public int getStatus();

	public void setStatus(int status);
}

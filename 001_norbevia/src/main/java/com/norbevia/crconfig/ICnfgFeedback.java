package com.norbevia.crconfig;

/**
 * Where a running task reports its messages and asks the user.
 */
public interface ICnfgFeedback
{
	public void showError(String message);

	public void showInformational(String message);

	public void showWarning(String message);

	public void invalidateParameter(String parameterPath);

	public boolean promptForConfirmation(String message);

	public String prompt(String promptSpec);
}

/*
 * Feedback for initialization tests: each message is written to the debug log, prefixed with the
 * debug id, and then shown in an OK dialog whose icon matches its severity. Confirmation always
 * answers false, and prompts return an empty string without showing anything.
 */
package com.norbevia.crconfig;

/**
  Simple feedback used when testing initialization.
  Messages are logged and shown in a dialog; prompts are not answered.
*/
public class CnfgTestInitializationFeedback implements ICnfgFeedback
{

	private String m_sDbgId;

	public CnfgTestInitializationFeedback()
	{
		// This text is used as the log prefix when no identifier is given.
		m_sDbgId = "[No debug id]";
	}

	public CnfgTestInitializationFeedback(String sIdentifier)
	{
		m_sDbgId = sIdentifier;
	}

    public void showError(String message)
	{
		if(CnfgLog.isDebugEnabled())
			CnfgLog.debug(m_sDbgId + " " + message);
		DialogMessage.showDialog(message,
								 CnfgResource.getMessage("Title.Test.Initialization"),
								 DialogMessage.ICON_ERROR,
								 DialogMessage.OPTS_OK,
								 0);
    }

	public void showInformational(String message)
	{
		if(CnfgLog.isDebugEnabled())
			CnfgLog.debug(m_sDbgId + " " + message);
		DialogMessage.showDialog(message,
								 CnfgResource.getMessage("Title.Test.Initialization"),
								 DialogMessage.ICON_INFORMATION,
								 DialogMessage.OPTS_OK,
								 0);
	}

    public void showWarning(String message)
	{
		if(CnfgLog.isDebugEnabled())
			CnfgLog.debug(m_sDbgId + " " + message);
		DialogMessage.showDialog(message,
								 CnfgResource.getMessage("Title.Test.Initialization"),
								 DialogMessage.ICON_WARNING,
								 DialogMessage.OPTS_OK,
								 0);
	}

    public void invalidateParameter(String parameterPath)
	{
		// no parameter validation is done here
	}

    /**
     * Answers no without asking, so any confirmation requested during a test is always treated as
     * declined.
     */
    public boolean promptForConfirmation(String message)
	{
		return false;
	}

	public String prompt(String promptSpec)
	{
		return "";
	}
}

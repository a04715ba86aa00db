/*
 * Reports an action's progress as text lines through one writer. The engine calls
 * updateTaskStatus, which records the current task label and writes one line per status. The
 * ConsoleFeedback inner class writes messages and prompts through the same write method.
 * initialize resets the failure count, each failed task raises it, and end sets the task label
 * back to "main".
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.CnfgActionEngine;
import com.norbevia.crconfig.data.ICnfgAction;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Console counterpart of the task dialog: the progress of an action goes as lines to the
 * response file, in the form LEVEL, "[task]", "message". Nobody answers prompts: each takes its
 * default.
 */
public class CnfgConsoleClient implements CnfgActionClient
{
	private static final String sSep1 = ", \"";
	private static final String sSep2 = "\"\n";

	private OutputStreamWriter m_sw;
	/**
	 * The label shown in brackets on every line; it changes with each status update, so feedback
	 * written later carries the last task's label.
	 */
	private String m_sCurrentTask = "main";
	private int m_numFailedTasks = 0;
	private ICnfgFeedback m_feedback = new ConsoleFeedback();

	public CnfgConsoleClient(OutputStreamWriter sw)
	{
		m_sw = sw;
	}

	/**
	 * Synchronized so that lines from status calls and from the feedback do not interleave on the
	 * shared writer; each line is flushed at once, and write errors only go to the log.
	 */
	private synchronized void write(String sLevel, String sMessage)
	{
		try
		{
			// Level EXEC, task main and message Hi give the line EXEC, "[main]", "Hi"; a null
			// message leaves the last quotes empty.
			m_sw.write(sLevel + ", \"[" + m_sCurrentTask + "]\"" + sSep1 + (sMessage == null ? "" : sMessage) + sSep2);
			m_sw.flush();
		}
		catch (IOException e)
		{
			CnfgLog.error(e);
		}
	}

	public boolean initialize(ICnfgAction action, ICnfgTask[] tasks)
	{
		m_numFailedTasks = 0;
		return true;
	}

	public void begin()
	{
	}

	public void end()
	{
		m_sCurrentTask = "main";
	}

	public void setEngine(CnfgActionEngine engine)
	{
	}

	public void updateTaskStatus(ICnfgTask task, int status)
	{
		m_sCurrentTask = task.getLabel();
		// A status other than these four still changes the current label but writes nothing.
		switch (status)
		{
			case CnfgActionEngine.TASK_STATUS_CURRENT:
				write("EXEC", task.getDescription());
				break;
			case CnfgActionEngine.TASK_STATUS_COMPLETED:
				write("SUCCESS", CnfgResource.getMessage("Message.silent.status.success"));
				break;
			case CnfgActionEngine.TASK_STATUS_FAILED:
				m_numFailedTasks++;
				write("ERROR", CnfgResource.getMessage("Message.silent.status.failed"));
				break;
			case CnfgActionEngine.TASK_STATUS_CANCELLED:
				write("WARNING", CnfgResource.getMessage("Message.task.cancel"));
				break;
		}
	}

	public ICnfgFeedback getFeedback()
	{
		return m_feedback;
	}

	public void setCancellable(boolean bCancellable)
	{
	}

	public void cancel()
	{
	}

	public void lastTaskDisabled()
	{
	}

	public int getNumberOfFailedTasks()
	{
		return m_numFailedTasks;
	}

	private class ConsoleFeedback implements ICnfgFeedback
	{
		public void showError(String message)
		{
			write("ERROR", message);
		}

		public void showInformational(String message)
		{
			write("INFO", message);
		}

		public void showWarning(String message)
		{
			write("WARNING", message);
		}

		public void invalidateParameter(String parameterPath)
		{
			write("WARNING", parameterPath);
		}

		public boolean promptForConfirmation(String message)
		{
			write("INFO", message);
			// Every confirmation prompt is accepted.
			return true;
		}

		/**
		 * Writes the prompt's text and answers its default.
		 */
		public String prompt(String promptSpec)
		{
			try
			{
				Element root = DocumentHelper.parseText(promptSpec).getRootElement();
				StringBuffer sb = new StringBuffer();
				java.util.List paragraphs = root.elements("paragraph");
				for (int i = 0; i < paragraphs.size(); i++)
					sb.append(((Element) paragraphs.get(i)).getStringValue()).append("\n");
				sb.append(root.elementText("confirmation") == null ? "" : root.elementText("confirmation"));
				write("INFO", sb.toString().trim());
				String sDefault = root.elementText("default");
				// A prompt without a default element answers "0"; a spec that does not parse
				// answers "" after logging.
				return (sDefault == null) ? "0" : sDefault.trim();
			}
			catch (Exception e)
			{
				CnfgLog.error(e);
				return "";
			}
		}
	}
}

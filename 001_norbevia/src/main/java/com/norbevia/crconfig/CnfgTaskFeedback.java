/*
 * Reports task progress and asks the user questions while configuration tasks run. setValues must
 * be called first, because it supplies the current task label, the list of all task labels, the
 * text area and the owning dialog. Each message is recorded on the current label, and then the
 * whole text area is rebuilt from every label's details. Both prompting methods hand a local
 * Runnable to SwingUtilities.invokeAndWait and read its result field once the wait returns.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.Constants;
import com.norbevia.i18n.ui.I18NTextArea;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Task implementation of ICnfgFeedback
 */
public class CnfgTaskFeedback 
	extends Constants
	implements ICnfgFeedback {
	
	private List m_taskList = new ArrayList();
	private CnfgTaskLabel m_currentTask;
	private JDialog m_taskDialog;
	private I18NTextArea m_detailsView;
	
	/**
	 * The list passed in replaces the default empty list. Every show call writes to detailsView,
	 * so it must not be null once messages arrive.
	 */
	public void setValues(CnfgTaskLabel curTask, ArrayList tasklist, I18NTextArea detailsView, JDialog taskdialog) {
		m_currentTask = curTask;
		m_taskList = tasklist;
	    m_detailsView = detailsView;
		m_taskDialog = taskdialog;
	}

	/**
	 * The text is rebuilt from all labels rather than appended, so messages from earlier tasks
	 * stay visible. A newline is added only between non-empty details. Each label's non-empty
	 * details already end in a newline, so the extra one leaves a blank line between tasks, and
	 * labels with no messages add nothing.
	 */
	private void addDetailsMessage(String message) {
		if (null != m_currentTask) {
			m_currentTask.addDetailsMessage(message);
		}
	
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < m_taskList.size(); i++) {
			CnfgTaskLabel label = (CnfgTaskLabel) m_taskList.get(i);
			String details = label.getDetails();
			if (0 < buffer.length() && !details.equals("")) {
				buffer.append('\n');
			}
			buffer.append(details);
		}

		m_detailsView.setText(buffer.toString());
	}

	public void showError(String message) {
		addDetailsMessage(CnfgResource.getMessage("Message.task.error", new Object[] { message }));
	}

	public void showInformational(String message) {
		addDetailsMessage(message);
	}

	public void showWarning(String message) {
		addDetailsMessage(CnfgResource.getMessage("Message.task.warning", new Object[] { message }));
	}

	public void invalidateParameter(String parameterPath) {
		// no parameter validation is done here
	}

	/**
	 * Blocks until the user answers a Yes/No warning dialog, which is owned by the task dialog
	 * when one is set. invokeAndWait throws an Error when called on the event dispatch thread, so
	 * this must run on a worker thread.
	 */
	public boolean promptForConfirmation(final String message) {
		class PromptRunnable implements Runnable {
			private int m_result;
			
			public void run() {
				if (m_taskDialog != null)
					m_result = com.norbevia.crconfig.DialogMessage.showDialog(m_taskDialog, message, CnfgResource.getMessage("Application.title"), // title
								DialogMessage.ICON_WARNING,
								DialogMessage.OPTS_YESNO, 0);
				else
					m_result = com.norbevia.crconfig.DialogMessage.showDialog(message, CnfgResource.getMessage("Application.title"), // title
								DialogMessage.ICON_WARNING,
								DialogMessage.OPTS_YESNO, 0);
			}
		} 
		PromptRunnable pr = new PromptRunnable();
		
		// show the dialog on the Swing thread and wait for the answer
		
		try {
			// If showing the dialog fails or the wait is interrupted, this is logged and
			// the answer is treated as NO.
			javax.swing.SwingUtilities.invokeAndWait(pr);
		}
		catch (java.lang.reflect.InvocationTargetException ite) {
			if (CnfgLog.isDebugEnabled())
				CnfgLog.debug("InvocationException occured while trying to display message dialog in Swing thread. " + ite.getMessage());
			return false;
		}
		catch (InterruptedException ie) { 
			if (CnfgLog.isDebugEnabled())
				CnfgLog.debug("InterruptedException occured while trying to display message dialog in Swing thread. " + ie.getMessage());
			// Restores the interrupt flag, which is cleared when the exception is thrown, so that
			// callers higher up can still see the interruption.
			Thread.currentThread().interrupt();
			return false;
		}
		
		// return true for YES and false for NO
		return (pr.m_result == 0);
	}

	/**
	 * Reads an XML prompt spec, builds a modal dialog from it and returns the user's choice as a
	 * string. The string is the index of the pressed button, or, for a prompt named CMUpgrade,
	 * whatever that dialog returns. A spec that fails to parse is logged and yields an empty
	 * string without showing anything.
	 */
	public String prompt(String promptSpec)
	{
		String sPromptName = ""; // The name of the prompt if specified
		boolean bPromptNameExists = false;
		ArrayList paragraphs = new ArrayList();
	    int defaultAction = 0;
	    Icon icon = DialogMessage.ICON_INFORMATION;
		String caption = CnfgResource.getMessage("Application.title");
		Object[] buttons = DialogMessage.OPTS_YESNO;
		int numberOfButtons = 2;
		
		try {
			Document doc = null;
			doc = DocumentHelper.parseText(promptSpec);
		
			Element rootElement = doc.getRootElement();
			
			// =============
			// name attribute (optional)
			sPromptName = rootElement.attributeValue("name");

			if (sPromptName == null || sPromptName == "")
			{
				//name attribute not specified
				if (CnfgLog.isDebugEnabled())
					CnfgLog.debug("No prompt name specified.");
			}
			else
			{
				bPromptNameExists = true;
			}
			// =============
			// paragraphs
			List paragraphNodes = rootElement.elements("paragraph");
			
			// Each paragraph gets a trailing newline unless addBlankLine is exactly "false"; any
			// other value, or no attribute, keeps the newline.
			for (int i = 0; i < paragraphNodes.size(); i++)
			{
				Element paragraphElement = (Element)paragraphNodes.get(i);
				String addBlankLine = paragraphElement.attributeValue("addBlankLine");
				String newline = "";
					
				if (addBlankLine == null || !"false".equals(addBlankLine))
					newline = "\n";
						
				paragraphs.add(paragraphElement.getStringValue() + newline);	
			}
			
			// =============
			// confirmation, use the same style as paragraphs. Append it after all paragraphs.
			 Element confirmationNode = rootElement.element("confirmation");
			 // Unlike the paragraphs, it gets no newline added.
			 if (confirmationNode != null)
				 paragraphs.add(confirmationNode.getStringValue());
			
			// =============
			// dialogType 
			Element dialogTypeNode = rootElement.element("dialogType");
			// numberOfButtons records the size of the chosen button set for the default check
			// below. okcancel and exitcontinue keep the initial count of 2, and an unknown value
			// keeps Yes/No.
			if (dialogTypeNode != null)
			{
					String dialogTypeNodeValue = dialogTypeNode.getStringValue();

					if (dialogTypeNodeValue.equalsIgnoreCase("yesnocancel"))
					{
						buttons = DialogMessage.OPTS_YESNOCANCEL;
						numberOfButtons = 3;
					}
					else if (dialogTypeNodeValue.equalsIgnoreCase("okcancel"))
						buttons = DialogMessage.OPTS_OKCANCEL;
					else if (dialogTypeNodeValue.equalsIgnoreCase("ok"))
					{
						buttons = DialogMessage.OPTS_OK;
						numberOfButtons = 1;
					}
					else if (dialogTypeNodeValue.equalsIgnoreCase("exitcontinue"))
						buttons = DialogMessage.OPTS_EXITCONTINUE;
			}
			//=============
			// default button
			Element defaultNode = rootElement.element("default");
			if (defaultNode != null)
			{
				String defaultNodeValue = defaultNode.getStringValue();
				if (defaultNodeValue != "")
				{
					// A default index is accepted only if that button exists; otherwise the first
					// button stays the default. Example: dialogType ok with default 2 gives one
					// button, so defaultAction stays 0.
					if (defaultNodeValue.equalsIgnoreCase("1") && numberOfButtons > 1)
						defaultAction = 1;
					else if (defaultNodeValue.equalsIgnoreCase("2") && numberOfButtons > 2)
						defaultAction = 2;
				}
			}

			// =============
			// dialog icon
			// default icon is ICON_INFORMATION, so just need to set to different
			// icon if one is specified.
			Element typeNode = rootElement.element("type");
			if (typeNode != null)
			{
				String iconType = typeNode.getStringValue();
				if (iconType.equalsIgnoreCase("error"))
					icon = DialogMessage.ICON_ERROR;
				else if (iconType.equalsIgnoreCase("warning"))
					icon = DialogMessage.ICON_WARNING;
				else if (iconType.equalsIgnoreCase("progress"))
					icon = DialogMessage.ICON_ACTION_RUNNING;
			}

			// =============
			// dialog caption, if specified
			Element captionNode = rootElement.element("caption");
			if (captionNode != null)
			{
				String captionNodeValue = captionNode.getStringValue();
				if (!"".equals(captionNodeValue))
					caption = captionNodeValue;
				
			}

		}
		catch (DocumentException e){
			CnfgLog.error(e);
			return "";
		}

	    // These final copies let the local PromptRunnable class read the values.
	    final ArrayList alParagraphs = paragraphs;
	    final int iDefault = defaultAction;
	    final Icon iconType = icon;
	    final String szCaption = caption;
	    final Object[] oButtons = buttons;
	    final boolean bPromptName = bPromptNameExists;
	    
	    class PromptRunnable implements Runnable {
			private String m_sResult;//could contain numeric result or custom result
			private String m_sPromptName;
			PromptRunnable(String sPromptName){
				m_sPromptName = sPromptName;
			}
			public void run() {
				// bPromptName is checked first, so a missing name attribute, which leaves
				// m_sPromptName null, never reaches equalsIgnoreCase. The name match ignores case.
				// The CMUpgrade dialog receives the raw spec and is owned by the task dialog, or
				// else by the main frame.
				if(bPromptName && (m_sPromptName.equalsIgnoreCase("CMUpgrade"))){
					if (m_taskDialog != null){
						DialogCMUpgrade dlg = new DialogCMUpgrade(m_taskDialog,promptSpec);
						m_sResult = dlg.getRetValue();
					}
					else{
						DialogCMUpgrade dlg = new DialogCMUpgrade(CRConfigFrame.getInstance(),promptSpec);
						m_sResult = dlg.getRetValue();
					}
				}
				else{
					int iResult = 0;
					if (m_taskDialog != null)
						iResult = com.norbevia.crconfig.DialogMessage.showDialog(m_taskDialog, alParagraphs, szCaption, iconType, oButtons, iDefault);
					else
						iResult = com.norbevia.crconfig.DialogMessage.showDialog( alParagraphs, szCaption, iconType, oButtons, iDefault);
					m_sResult = Integer.toString(iResult);
				}
			}
		}
		PromptRunnable pr;
		pr = new PromptRunnable(sPromptName);
		
		// show the dialog on the Swing thread and wait for the answer
		try {
			// If the dialog fails or the wait is interrupted, the exception is only logged, and
			// m_sResult is returned as it stands, which is null when run never assigned it.
			javax.swing.SwingUtilities.invokeAndWait(pr);
		}
		catch (java.lang.reflect.InvocationTargetException ite) {
			if (CnfgLog.isDebugEnabled())
				CnfgLog.debug("InvocationException occured while trying to display message dialog in Swing thread. " + ite.getMessage());
		}
		catch (InterruptedException ie) { 
			if (CnfgLog.isDebugEnabled())
				CnfgLog.debug("InterruptedException occured while trying to display message dialog in Swing thread. " + ie.getMessage());
		}
		return pr.m_sResult;
	}

}

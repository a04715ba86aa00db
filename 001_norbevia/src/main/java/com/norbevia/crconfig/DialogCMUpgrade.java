/*
 * Shows the upgrade prompt as a Yes/No warning and keeps the answer as a string, the form in which
 * task prompts answer. The prompt XML is parsed separately for the paragraphs and for the caption.
 * Text that does not parse is logged and read as an empty prompt element, which gives no
 * paragraphs and the default caption.
 */
package com.norbevia.crconfig;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Prompt of the content store upgrade task (prompt named CMUpgrade). The spec is the task's
 * prompt XML: its paragraphs and confirmation are shown with Yes and No, and the answer is
 * the index of the button pressed ("0" yes, "1" no, "-1" closed), as for the other prompts.
 */
class DialogCMUpgrade
{
	private String m_sRetValue;

	public DialogCMUpgrade(JDialog owner, String promptSpec)
	{
		m_sRetValue = Integer.toString(DialogMessage.showDialog(owner, getParagraphs(promptSpec),
			getCaption(promptSpec), DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNO, 0));
	}

	public DialogCMUpgrade(CRConfigFrame owner, String promptSpec)
	{
		// The frame owner is not passed on; this form of showDialog takes no owner.
		m_sRetValue = Integer.toString(DialogMessage.showDialog(getParagraphs(promptSpec),
			getCaption(promptSpec), DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNO, 0));
	}

	public String getRetValue()
	{
		return m_sRetValue;
	}

	private static Element parse(String promptSpec)
	{
		try
		{
			Document doc = DocumentHelper.parseText(promptSpec);
			return doc.getRootElement();
		}
		catch (DocumentException e)
		{
			CnfgLog.error(e);
			return DocumentHelper.createElement("prompt");
		}
	}

	private static ArrayList getParagraphs(String promptSpec)
	{
		Element root = parse(promptSpec);
		ArrayList paragraphs = new ArrayList();
		List nodes = root.elements("paragraph");
		for (int i = 0; i < nodes.size(); i++)
			paragraphs.add(((Element)nodes.get(i)).getStringValue() + "\n");
		if (root.element("confirmation") != null)
			paragraphs.add(root.element("confirmation").getStringValue());
		return paragraphs;
	}

	private static String getCaption(String promptSpec)
	{
		Element caption = parse(promptSpec).element("caption");
		// An empty caption element counts as missing.
		if (caption != null && caption.getStringValue().length() > 0)
			return caption.getStringValue();
		return DialogMessage.DEFAULT_CAPTION;
	}
}

/*
 * Shows one task in the progress view as its description with a status icon, and collects the
 * task's detail messages into a numbered text block. addDetailsMessage appends a message and
 * empties the cached text, and getDetails rebuilds that text only when the cache is empty. The
 * shared icon map links status names to loaded icons.
 */
package com.norbevia.crconfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/*
 * Label for a single task, collecting the task's detail messages.
 *
 */
public class CnfgTaskLabel extends JLabel {

	public static final String ICON_TASK_CURRENT = "current.gif"; //$NON-NLS-1$
	public static final String ICON_TASK_COMPLETE = "symbol_success.gif"; //$NON-NLS-1$
	public static final String ICON_TASK_FAILED = "symbol_error.gif"; //$NON-NLS-1$
	public static final String ICON_TASK_WARNING = "symbol_warning.gif"; //$NON-NLS-1$
	public static final String ICON_TASK_CANCELLED = "cancelled.gif"; //$NON-NLS-1$
	public static final String ICON_TASK_NONE = "none.gif"; //$NON-NLS-1$

	public static final String ICON_ACTION_RUNNING = "progress.gif"; //$NON-NLS-1$
	public static final String ICON_ACTION_COMPLETE = "dialog.information"; //$NON-NLS-1$
	public static final String ICON_ACTION_FAILED = "dialog.failed"; //$NON-NLS-1$

	/**
	 * The map is static but is filled by an instance initializer, so every new label reloads all
	 * the icons and overwrites the same nine entries.
	 */
	public static Map m_iconMap = new HashMap();

	{
		// populate icon map
		m_iconMap.put(ICON_TASK_CURRENT, CnfgImageLoader.loadIcon(ICON_TASK_CURRENT));
		m_iconMap.put(ICON_TASK_COMPLETE, CnfgImageLoader.loadIcon(ICON_TASK_COMPLETE));
		m_iconMap.put(ICON_TASK_FAILED, CnfgImageLoader.loadIcon(ICON_TASK_FAILED));
		m_iconMap.put(ICON_TASK_WARNING, CnfgImageLoader.loadIcon(ICON_TASK_WARNING));
		m_iconMap.put(ICON_TASK_CANCELLED, CnfgImageLoader.loadIcon(ICON_TASK_CANCELLED));
		m_iconMap.put(ICON_TASK_NONE, CnfgImageLoader.loadIcon(ICON_TASK_NONE));
		m_iconMap.put(ICON_ACTION_RUNNING, CnfgImageLoader.loadIcon(ICON_ACTION_RUNNING));
		// the following are the same icons used for modal message dialogs
		m_iconMap.put(ICON_ACTION_COMPLETE, DialogMessage.ICON_INFORMATION);
		m_iconMap.put(ICON_ACTION_FAILED, DialogMessage.ICON_ERROR);
	}

	public ICnfgTask m_task;
	public LinkedList m_detailsList;
	private StringBuffer m_buffer;

	/**
	 * Starts with the ICON_TASK_NONE icon and the task description as its text; the task is kept
	 * so getDetails can use its label.
	 */
	public CnfgTaskLabel(ICnfgTask task) {
		super(task.getDescription(), CnfgImageLoader.loadIcon(ICON_TASK_NONE), SwingConstants.LEADING);
		m_detailsList = new LinkedList();
		m_buffer = new StringBuffer();
		m_task = task;
	}

	/**
	 * An empty message list clears the cache and gives "". Otherwise the text is built once after
	 * each change and reused. Example: label X with messages a and b gives "[X]\n1. a\n2. b\n".
	 */
	public String getDetails() {
		if (0 >= m_detailsList.size()) {
			m_buffer.delete(0, m_buffer.length());
		} else if (0 == m_buffer.length()) {
			m_buffer.append('[').append(m_task.getLabel()).append("]\n");
			int i = 1;
			for (Iterator it = m_detailsList.iterator(); it.hasNext();) {
				m_buffer.append(String.valueOf(i++)).append(". ").append((String) it.next()).append('\n');
			}
		}
		return m_buffer.toString();
	}

	public void addDetailsMessage(String message) {
		m_detailsList.add(message);
		m_buffer.delete(0, m_buffer.length());
	}

	public static Map getIconMap() {
		return m_iconMap;
	}

}

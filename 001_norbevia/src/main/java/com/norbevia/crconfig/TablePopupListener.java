/*
 * Handles mouse presses and releases on the parameter table so that the platform's popup trigger
 * selects the row under the pointer and opens the menu over the frame. The trigger may be reported
 * on press or on release.
 */
package com.norbevia.crconfig;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;

/**
 * Twin of TreePopupListener for the parameter table: a right click selects the row under the
 * pointer and shows the table popup menu there.
 */
class TablePopupListener implements MouseListener
{
	private JPopupMenu	m_popup;
	private CRConfigFrame m_parent;
	private CnfgTable m_table;
	/**
	 * Popup-trigger state seen on press, kept for mouseReleased.
	 */
	private boolean m_isPopup;

	public TablePopupListener(JPopupMenu popup, CRConfigFrame parent, CnfgTable table)
	{
		m_popup = popup;
		m_parent = parent;
		m_table = table;
	}

	public void mouseClicked(MouseEvent e)
	{}

	public void mousePressed(MouseEvent e)
	{
		// Some platforms report the trigger on press and others on release, so the press result is
		// kept for the release.
		m_isPopup = e.isPopupTrigger();
	}

	public void mouseReleased(MouseEvent e)
	{
		if (e.isPopupTrigger() || m_isPopup)
		{
			m_isPopup = false;
			int row = m_table.rowAtPoint(e.getPoint());
			// No menu is shown when the pointer is below the last row.
			if (row != -1)
			{
				if (!m_table.hasFocus())
					m_table.requestFocus();
				m_table.getSelectionModel().setSelectionInterval(row, row);

				Point p1 = m_parent.getLocationOnScreen();
				Point p2 = m_table.getLocationOnScreen();
				// The menu is placed relative to the frame, so the table's on-screen offset from
				// the frame is added to the click point. A frame at (100,50), a table at (130,200)
				// and a click at (10,20) give (40,170).
				m_popup.show(m_parent, p2.x-p1.x+e.getX(), p2.y-p1.y+e.getY());
			}
		}
	}

	public void mouseEntered(MouseEvent e)
	{}

	public void mouseExited(MouseEvent e)
	{}
}

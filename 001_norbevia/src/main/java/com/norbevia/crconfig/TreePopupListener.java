/*
 * Handles mouse events on a CnfgTree: it keeps focus on the tree, shows the popup menu over the
 * node under the cursor, and tracks which folder the pointer hovers over. A press records whether
 * it was the popup trigger, because some platforms report the trigger on press and others on
 * release. The release then uses that saved flag to select the node and show the menu. Moves and
 * exits update the static CnfgTree.m_hoverFolder, which the tree shares with this listener, and
 * repaint only when that value changes.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.Folder;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * This class is used to listening to the mouse action on the TreeView.
 * When user click  Right button on the  TreeView, the corresponding
 * PopupMenu will display.
 *
 */
class TreePopupListener implements MouseListener, MouseMotionListener
{	
	private JPopupMenu	m_popup;		
	private CRConfigFrame m_parent;
	/**
	 * Popup-trigger status of the last press, read by mouseReleased.
	 */
	private boolean m_isPopup;
	
	public TreePopupListener(JPopupMenu popup, CRConfigFrame parent)
	{
		m_popup = popup;
		m_parent = parent;
	}

	public void mouseClicked(MouseEvent e) 
	{			
		Object o = e.getSource();		
		// Exact class comparison, so events from a subclass of CnfgTree are ignored.
		if (o.getClass() == CnfgTree.class)
		{
			CnfgTree tree = (CnfgTree)o;
			tree.grabFocus();			
		}				
	}

	public void mousePressed(MouseEvent e) 
	{		
		// we must save the popup trigger status for mouseReleased.
		m_isPopup = e.isPopupTrigger();
		
		Object o = e.getSource();		
		if (o.getClass() == CnfgTree.class)
		{
			CnfgTree tree = (CnfgTree)o;
			TreePath path = tree.getPathForLocation (e.getX(), e.getY());			
			if (path != null)
			{	
				// nodeChanged tells the model to re-render the row under the cursor.
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();				
				((DefaultTreeModel)tree.getModel()).nodeChanged (node);	
			}							
		}								
	}		

	public void mouseReleased(MouseEvent e) 
	{
		// Either the release itself or the earlier press can count as the trigger.
		if (e.isPopupTrigger() || m_isPopup)
		{
			Object o = e.getSource();	
			
			if (o.getClass() == CnfgTree.class)
			{							
				CnfgTree tree = (CnfgTree)o;
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				
				if (path != null)
				{		
					if (!tree.hasFocus())
						tree.grabFocus();															
					// Selecting the row first makes the menu act on the node that was clicked.
					tree.setSelectionPath( path );									
					
					// The event point is relative to the tree, but the menu is shown on the frame,
					// so the two screen origins are subtracted; frame (100,50), tree (110,80) and
					// click (5,7) give (15,37).
					Point p1 = m_parent.getLocationOnScreen();
					Point p2 = m_parent.cCnfgTree.getLocationOnScreen();			
					m_popup.show(m_parent, p2.x-p1.x+e.getX(), p2.y-p1.y+e.getY());
				}
			}
		}			
	}

	public void mouseEntered(MouseEvent e) 
	{}

	public void mouseExited(MouseEvent e) 
	{
		if (CnfgTree.m_hoverFolder != null)
		{
			Object o = e.getSource();										
			// Clearing the hover folder stops a folder staying highlighted after the pointer
			// leaves.
			CnfgTree.m_hoverFolder = null;				
			CnfgTree tree = (CnfgTree)o;
			tree.repaint ();
		}
	}	

	public void mouseMoved(MouseEvent e)
	{		
		Object o = e.getSource();		
		if (o.getClass() == CnfgTree.class)
		{
			CnfgTree tree = (CnfgTree)o;
			TreePath path = tree.getPathForLocation ( e.getX(), e.getY() );			
			if (path != null)
			{									
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();				
				// Every node's user object must be a Folder, or this cast throws.
				Folder folder = (Folder)node.getUserObject();
				
				// Reference comparison; a repaint happens only when the hovered folder changes.
				if (CnfgTree.m_hoverFolder == null || CnfgTree.m_hoverFolder != folder)
				{	
					CnfgTree.m_hoverFolder = folder;
					tree.repaint ();
				}				
			}
			else
			{
				// The pointer is over empty space, so any highlight is cleared.
				if (CnfgTree.m_hoverFolder != null)
				{
					CnfgTree.m_hoverFolder = null;					
					tree.repaint();				
				}
			}				
		}									
	}

	public void mouseDragged(MouseEvent e)
	{};
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
	 */
	static Class classForName(String className){
	    try {
	        return (Class.forName(className));
	    }catch (ClassNotFoundException e) {
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	}	
}

/*
 * Shows a modal dialog with one text field for renaming a folder, pre-filled with the name passed
 * in. OK checks the typed text against the folder's label and its siblings: unchanged text just
 * closes the dialog, empty text or a name held by an enabled, visible sibling shows a warning and
 * keeps the dialog open, and otherwise the folder takes the new name and label and a node-renamed
 * event goes to DataManager. A disabled or hidden sibling with that name is first renamed to a
 * free " (n)" variant. Cancel, Escape and closing the window dispose without changes.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.CnfgNodeRenamedEvent;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.Folder;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A dialog for renaming a folder.
 */
public class DialogRename extends JDialog implements ActionListener
{
    //Class Variables..............................................................................................................................................
    
    /** panel used as root content pane */
    private JPanel	m_panel;
    
    /** new name field */
    CnfgField   	m_newName;

    /** the OK button */
    private CnfgButton	m_buttonOK;

    /** the cancel button */
    private CnfgButton	m_buttonCancel;

    /** The new name for the object */
    private String     	m_sNewName;

	/**
	 * Folder being renamed and its tree node; both go into the CnfgNodeRenamedEvent fired on a
	 * successful rename.
	 */
	private Folder m_renamedFolder;
	private DefaultMutableTreeNode m_treeNode;

    class CnfgRenameCancelListener implements ActionListener 
    {
        public void actionPerformed(ActionEvent e) 
        {
	    // Acts only when the event comes from the panel itself, the component the Escape binding
	    // is registered on.
	    if (e.getSource() == DialogRename.this.m_panel) DialogRename.this.Terminate();
        }
    }
	
    //Methods.....................................................................................................................................................
    
    public DialogRename (CRConfigFrame parent, String initialObjectName, Folder renamedFolder, DefaultMutableTreeNode treeNode, int maxNameLength) 
    {
		super (parent, CnfgResource.getMessage("Title.DialogRename"), true);

		m_treeNode = treeNode;
		m_renamedFolder = renamedFolder;
		// Seeded with the starting name so getNewObjectName has a value even if OK is never
		// pressed.
		m_sNewName = initialObjectName;
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		getContentPane().setLayout(new BorderLayout());
		
		setResizable(false);		
		
		m_panel = new JPanel();
		getContentPane().add (m_panel, BorderLayout.CENTER);
		m_panel.setLayout (gridbag);

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.insets = new Insets(10,10,0,10);

		// Escape closes the dialog while focus is inside the panel.
		m_panel.registerKeyboardAction(new CnfgRenameCancelListener(), 
		    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
		    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			
		getRootPane().registerKeyboardAction (
		    this,
		    KeyStroke.getKeyStroke (KeyEvent.VK_F4, InputEvent.ALT_MASK),
		    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			
		/////// create the panel to hold all the push buttons 
		Box p2 = new Box (BoxLayout.X_AXIS);
		// Buttons go in row 5 spanning 8 columns; glue at the front of the box pushes OK and
		// Cancel to its right side.
		c.gridx = 1;
		c.gridy = 5;
		c.gridwidth = 8;
		c.insets = new Insets(20,10,6,10);
		c.anchor = GridBagConstraints.NORTH;
		gridbag.setConstraints(p2,c);
		m_panel.add (p2);

		m_buttonOK = new CnfgButton(CnfgResource.getMessage("Label.ButtonOK.NoAccelerator"));
		getRootPane().setDefaultButton(m_buttonOK);
		p2.add (Box.createGlue());
		p2.add (m_buttonOK);
		p2.add (Box.createHorizontalStrut(6));
		m_buttonCancel = new CnfgButton(CnfgResource.getMessage("Label.ButtonCancel.NoAccelerator"));
		p2.add (m_buttonCancel);
		p2.add (Box.createHorizontalStrut(6));

		/////// allow the user to type a new name
		m_newName = new CnfgField (150, m_sNewName, maxNameLength);
		m_newName.setEditable (true);
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 3;
		c.insets = new Insets(2,10,0,10);
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(m_newName, c);
		m_panel.add (m_newName);
			
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		// The label is created with the field it names and sits in row 1, directly above the field
		// in row 2.
		CnfgLabel xcLabelName = new CnfgLabel(290, CnfgResource.getMessage("Label.DialogRename.name"), CnfgResource.getLastAccelerator(), m_newName);					
		c.gridx = 1;
		c.gridy = 1;
		c.insets = new Insets(10,10,0,10);
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(xcLabelName, c);
		m_panel.add (xcLabelName);

		m_buttonOK.addActionListener(this);
		m_buttonCancel.addActionListener(this);

		this.addWindowListener (new WindowAdapter() 
		{
		    public void windowClosing (WindowEvent e) 
		    {
			Terminate();
		    }
		});            

    	// Whenever the dialog gains focus it passes focus on to the name field, so typing starts
    	// there.
    	this.addFocusListener (new FocusAdapter() 
    	{
            public void focusGained(FocusEvent e) 
            {
                m_newName.requestFocus();
            }
        });
    
    CnfgUtils.pack(this);
	setLocationRelativeTo(parent);

	} //end of ctor DialogRename(1)


    private void Action_OK()
    {
		String oldObjectName = m_renamedFolder.getLabel();
		m_sNewName = m_newName.getText();
		// Compares with the folder's label, not its name; identical text closes the dialog without
		// firing any event.
		if(m_sNewName.compareTo(oldObjectName) != 0)
		{
			if (m_sNewName.length() != 0) 
			{
				Folder f = m_renamedFolder.getParent().findFolder(m_sNewName, false);
				// Only an enabled and visible sibling with the typed name blocks the rename; a
				// disabled or hidden one is handled in the else branch.
				if (null != f && !f.getDisabled() && f.getVisibility()) 
				{
					Object[] args1 = {oldObjectName};
					String sNotification = CnfgResource.getMessage("Message.errorOnRename.notification", args1);
					String sExplanation = CnfgResource.getMessage("Message.errorOnNew.namedup.notification");
					String sResolution = CnfgResource.getMessage("Message.errorOnRename.resolution");
					Object[] arrayOfObjects = {
	    				sNotification,
	    				sExplanation,
	    				sResolution,
						};
					DialogMessage.showDialog (arrayOfObjects, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_WARNING, DialogMessage.OPTS_NOARGS, 0);
					m_newName.requestFocus();
				} 
				else 
				{
					// A disabled or hidden sibling holding the name is moved aside to a generated
					// name first, so the two folders do not end up sharing it; then both name and
					// label take the new text.
					if (null != f && (f.getDisabled() || !f.getVisibility())) f.setName( generateUniqueName(f) );
					m_renamedFolder.setName(m_sNewName);
					m_renamedFolder.setLabel(m_sNewName);
					CnfgNodeRenamedEvent e = new CnfgNodeRenamedEvent (m_renamedFolder, m_treeNode);
					// DataManager listeners hear of the rename before the dialog closes.
					DataManager.getInstance().fireNodeRenamed(e);
					Terminate();
				}
			} 
			else 
			{
		    	Object[] arrayOfObjects = {CnfgResource.getMessage("Message.errorOnNew.noname.resolution")};
		    	DialogMessage.showDialog (arrayOfObjects, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_WARNING, DialogMessage.OPTS_NOARGS, 0);
				m_newName.requestFocus();
			}
		}
		else Terminate();
	} //end of Action_OK()

	/***
	 *** Generates a name based on the given folder's name, with a " (n)" suffix,
	 *** that no sibling folder already uses.
	 ***/
	private String generateUniqueName (Folder folder) 
	{
		// Counting starts at 2: for a base name "Data" with "Data (2)" taken, the buffer becomes
		// "Data (2)", the lookup finds it, the suffix is stripped back to "Data", and the next
		// pass tries "Data (3)".
		int i = 2;
		StringBuffer result = new StringBuffer( folder.getName() );
		while (true) 
		{
			result.append(" (").append(i).append(")");
			if (null == folder.getParent().findFolder(result.toString(), false)) return result.toString();
			++i;
			int start = -1;
			// Scanning from the end finds the '(' of the suffix just appended even if the base
			// name has its own parentheses; deleting from start - 1 also removes the space before
			// it.
			for (int p = result.length() - 1; 0 <= p; --p) 
			{
				if ('(' == result.charAt(p)) 
				{
					start = p;
					break;
				}
			}
			// strip the " (n)" suffix appended above
			if (-1 != start) result.delete(start - 1, result.length());
			else 
			{
				result.delete(0, result.length());
				result.append( folder.getName() );
			}
		}
	}
	
    public void actionPerformed (ActionEvent e) 
    {
		// Only the two buttons are handled here; an event from any other source does nothing.
		if( e.getSource() == m_buttonOK ) Action_OK();
		else if( e.getSource() == m_buttonCancel ) Terminate();
	}
	
    //
    //    Get the new name for the renamed object
    //
    public String getNewObjectName () 
    {
		// Holds the text read by the last OK press, even when that text was rejected, or the
		// initial name if OK was never pressed.
		return m_sNewName;
	}
	
    public void Terminate() 
    {
    	dispose();
	}
      
} //end of class DialogRename

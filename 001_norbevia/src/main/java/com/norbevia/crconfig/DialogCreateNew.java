/*
 * Modal dialog that asks for a name and a type for a new instance, then adds an instance folder
 * for them under the folder held by the given tree node. The constructor lays out the name field,
 * the type combo box and the OK/Cancel buttons, and fills the combo box with the templated
 * parameter's options sorted by locale. OK runs Action_OK, which checks the input and any sibling
 * folder with the same name, adds the folder, fires a node-inserted event and closes the dialog.
 * Cancel, Escape, Alt+F4 and the window close box all just dispose the dialog through Terminate.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.CnfgNodeInsertedEvent;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.Folder;
import com.norbevia.crconfig.data.Option;
import com.norbevia.crconfig.data.TemplatedParameter;

import java.awt.BorderLayout;
import java.awt.Dimension;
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
import java.awt.event.WindowListener;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Dialog for Create New Instance operation.  After it is filled out,
 * a new folder will be created corresponding to the type and name 
 * specified by the user. 
 */
public class DialogCreateNew
    extends JDialog
    implements ActionListener
{
    /**
     * Starts as the name passed in; Action_OK replaces it with the field's text before it is
     * checked or used.
     */
    private String m_instanceName;
    private JPanel m_panel;
    /**
     * Not private, and read by the focus listener set up at the end of the constructor.
     */
    CnfgField m_fieldInstanceName;
    private CnfgComboBox m_instanceType;
    private CnfgButton m_buttonOK;
    private CnfgButton m_buttonCancel;
    /**
     * Supplies the type choices, and its parent is where duplicate names are looked up.
     */
    private TemplatedParameter m_tp;
    /**
     * Its user object must be a Folder, since Action_OK casts it to add the new child.
     */
    private DefaultMutableTreeNode m_treeNode;

    public DialogCreateNew (
        CRConfigFrame parent,
        String instanceName,
        TemplatedParameter tp,
        DefaultMutableTreeNode treeNode,
        String title )
    {
        // Modal, so a caller that shows the dialog is blocked until one of the close paths
        // disposes it.
        super( parent, title, true );

        m_instanceName = instanceName;
        m_tp = tp;
        m_treeNode = treeNode;

        GridBagLayout gridbag = new GridBagLayout ();
        GridBagConstraints constraints = new GridBagConstraints ();
        Insets topInsets = new Insets(10, 10, 0, 10);
        Insets fieldInsets = new Insets(2, 10, 0, 10);

        setResizable (false);

        m_panel = new JPanel();
        getContentPane().add( m_panel, BorderLayout.CENTER );
        m_panel.setLayout( gridbag );

        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 1.0;
        constraints.insets = topInsets;

        // Escape is bound on the panel, so the event's source is the panel;
        // DialogCreateNewCancelListener acts only for that source.
        m_panel.registerKeyboardAction (
            new DialogCreateNewCancelListener(), KeyStroke.getKeyStroke(
            KeyEvent.VK_ESCAPE, 0 ), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        // Alt+F4 is bound on the root pane with this dialog as the listener; actionPerformed
        // treats a root-pane source as a close request.
        getRootPane().registerKeyboardAction(
            this, KeyStroke.getKeyStroke( KeyEvent.VK_F4, InputEvent.ALT_MASK ),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );

        // The field goes in row 2 while its label, added later, goes in row 1; gridy, not the
        // order of adds, puts the label above the field.
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.gridwidth = 8;
        constraints.insets = fieldInsets;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        m_fieldInstanceName = new CnfgField( 1, 1, 300, instanceName, false );
        gridbag.setConstraints( m_fieldInstanceName, constraints );
        m_panel.add( m_fieldInstanceName );
            
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;  
        // Java evaluates arguments left to right, so getLastAccelerator is called straight after
        // getMessage for this label's text.
        CnfgLabel xcLabelInstanceName = new CnfgLabel( 
            300, CnfgResource.getMessage("Label.DialogCreateNew.name"), CnfgResource.getLastAccelerator(),
            m_fieldInstanceName );
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.gridwidth = 8;
        constraints.insets = topInsets;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints( xcLabelInstanceName, constraints );
        m_panel.add( xcLabelInstanceName ); 

        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;

        //
        // Create the combo box with a fixed preferred and minimum size.
        //

        m_instanceType = new CnfgComboBox()
        {
            // Fixed preferred and minimum size, so the combo box keeps its width whatever option
            // text is loaded into it.
            private final Dimension size = new Dimension( 230, CRConfigFrame.controlHeight + 1 );
    
            public Dimension getPreferredSize()
            {
                return size;
            }
                
            public Dimension getMinimumSize()
            {
                return size;
            }
        };
        
        m_instanceType.setEditable( false );
        // The popup shows at most three options before it scrolls.
        m_instanceType.setMaximumRowCount( 3 );
        m_instanceType.initUIandEditor();
        // Must run after m_instanceType is created, because it adds items straight into it.
        loadChoiceItems ();
        
        constraints.gridx = 1;
        constraints.gridy = 4;
        constraints.gridwidth = 6;
        constraints.insets = fieldInsets;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints( m_instanceType, constraints );
        m_panel.add( m_instanceType );
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        
        CnfgLabel xcLabelTemplateType = new CnfgLabel( 
            300, CnfgResource.getMessage("Label.DialogCreateNew.type"), CnfgResource.getLastAccelerator(),
            m_instanceType );
        constraints.gridx = 1;
        constraints.gridy = 3;
        constraints.gridwidth = 8;
        constraints.insets = topInsets;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints( xcLabelTemplateType, constraints );
        m_panel.add( xcLabelTemplateType );
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
    
        Box buttonPanel = new Box( BoxLayout.X_AXIS ); 
        
        constraints.gridx = 1;
        constraints.gridy = 5;
        constraints.gridwidth = 8;
        constraints.insets = new Insets( 20, 10, 6, 10 );
        // Unlike the other rows, which stay NORTHWEST, the button row is anchored to the top
        // center.
        constraints.anchor = GridBagConstraints.NORTH;
        gridbag.setConstraints( buttonPanel, constraints );
        m_panel.add( buttonPanel );

        m_buttonOK = new CnfgButton(CnfgResource.getMessage("Label.ButtonOK.NoAccelerator"));
        // Makes Enter act as OK from anywhere in the dialog.
        getRootPane().setDefaultButton( m_buttonOK );
        // The glue pushes both buttons to the right edge, and the strut after Cancel keeps a
        // 6-pixel gap from that edge.
        buttonPanel.add( Box.createGlue () );
        buttonPanel.add( m_buttonOK );
        buttonPanel.add( Box.createHorizontalStrut (6) );

        m_buttonCancel = new CnfgButton(CnfgResource.getMessage("Label.ButtonCancel.NoAccelerator"));
        buttonPanel.add( m_buttonCancel );
        buttonPanel.add( Box.createHorizontalStrut (6) );

        m_buttonOK.addActionListener( this );
        m_buttonCancel.addActionListener( this );

        // Closing the window with the title-bar control counts as Cancel: nothing is created.
        WindowListener listener = new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                Terminate();
            }
        };

        addWindowListener (listener);

        // Packing first gives the dialog its final size, which setLocationRelativeTo needs to
        // center it over the parent.
        CnfgUtils.pack ( this );
        setLocationRelativeTo( parent );

        /* 
         * This listener will grab focus to the field if the user, either
         * through keyboard or mouse actions, moves focus to the dialog 
         * itself.
         */
        addFocusListener( 
            new FocusAdapter()
            {
                public void focusGained( FocusEvent e )
                {
                    m_fieldInstanceName.requestFocus();
                }
            } );
    }
    
    /**
     * Loads choice combo box with possible instances.
     */
    private void loadChoiceItems ()
    {
        // Options come back in the parameter's own order; they are re-sorted below before display.
        ArrayList options = m_tp.getAvailableOptions (true);

        //
        // Put into a sorted container.  We need to use a Collator to get the 
        // CollationKey.  
        //
        
        Collator collator = Collator.getInstance();
        // A TreeMap keyed by CollationKey sorts the options by their display text under the
        // default locale's rules rather than raw character codes. Two options whose text the
        // collator deems equal get equal keys, so the later one replaces the earlier and only one
        // appears.
        TreeMap sortedMap = new TreeMap ();
        Option option;
        
        Iterator it = options.iterator ();
        while ( it.hasNext () )
        {
            option = (Option)it.next ();
    
            if (null != option)
            {
                CollationKey key = collator.getCollationKey( option.toString() );   
                if (null != key)
                    sortedMap.put (key, option);
            }
        }
        
        // Values come out in ascending key order, so the combo box lists the options
        // alphabetically for the locale.
        it = sortedMap.values().iterator ();
        while ( it.hasNext () )
        {
            option = (Option)it.next ();
            if (null != option)
                m_instanceType.addItem (option);
        }        
    }


    public void actionPerformed (ActionEvent e)
    {
        // The root pane is the source only for the Alt+F4 binding; the buttons are checked by
        // identity.
        if (e.getSource() == this.getRootPane())
        {
            Terminate ();
        }
        else if (e.getSource() == m_buttonOK) // OK button
        {
            Action_OK ();
        }
        else if (e.getSource() == m_buttonCancel) // Cancel button
        {
            Terminate ();
        }
    }

    private void Action_OK ()
    {
        m_instanceName = m_fieldInstanceName.getText();
        Option option = (Option) m_instanceType.getSelectedItem();

        // Only a zero-length name is rejected, so a name of blanks passes. A null selection, as
        // when no options were loaded, gets the same warning. The dialog stays open with focus
        // back in the name field.
        if (m_instanceName.length() == 0 || option == null )
        {
            Object [] messages = {
                CnfgResource.getMessage( "Message.errorOnNew.noname.resolution" ) };

            DialogMessage.showDialog( 
                messages,
                DialogMessage.DEFAULT_CAPTION,
                DialogMessage.ICON_WARNING,
                DialogMessage.OPTS_NOARGS,
                0 );

            m_fieldInstanceName.requestFocus();
            return;
        }
        
        // 
        // check for siblings with the same name.
        //
        Folder newFolderPeer = null;            

        // The lookup is by name only and searches the templated parameter's parent, which is where
        // the new folder's siblings are.
        newFolderPeer = m_tp.getParent().findFolder( m_instanceName, false /* on name only */ );

        // A visible, enabled sibling with the name blocks creation. A disabled or hidden one is
        // instead renamed out of the way, and creation continues under the requested name.
        if
            ( 
                null != newFolderPeer
            &&  (
                    ! newFolderPeer.getDisabled()
                &&  newFolderPeer.getVisibility()
                )
            )
        {
            Object [] messages = {
                    CnfgResource.getMessage( "Message.errorOnNew.namedup.notification" ),
                    CnfgResource.getMessage( "Message.errorOnNew.namedup.resolution" ) };

            DialogMessage.showDialog( 
                    messages,
                    DialogMessage.DEFAULT_CAPTION,
                    DialogMessage.ICON_WARNING,
                    DialogMessage.OPTS_NOARGS,
                    0 );

            m_fieldInstanceName.requestFocus();
            return;
        } 
        else if
        ( 
                null != newFolderPeer
            &&  (
                    newFolderPeer.getDisabled()
                ||  ! newFolderPeer.getVisibility()
                )
            )
        {
            // 
            // found an existing hidden folder, just rename it
            //             
            
            newFolderPeer.setName( generateUniqueName( newFolderPeer ) );
        }


        // The name entered is passed both as the third and the fourth argument, and the chosen
        // option supplies its getName value.
        Folder currentFolder = ( Folder ) m_treeNode.getUserObject();
        Folder newFolder = currentFolder.addInstanceFolder(m_tp, option.getName(), m_instanceName, m_instanceName );

        // notify listeners that a new node was inserted
        CnfgNodeInsertedEvent e = new CnfgNodeInsertedEvent( newFolder, m_treeNode );
        // Listeners on the DataManager singleton are told of the new folder and its parent tree
        // node so that they can update.
        DataManager.getInstance().fireNodeInserted( e );
        
        // Reached only after a successful insert; every failed check above returns with the dialog
        // still open.
        Terminate ();    
    }
    
    /**
     * generateUniqueName - generate a unique folder name taking the 
     * base name of the given folder and appending a suffix of the format 
     * " (j)" where j is a start at 2 and incrementing if necessary
     * 
     * @param folder that needs to be reanamed
     * 
     * @return string of the new unique name 
     */
    private String generateUniqueName( Folder folder )
    {
        // Builds candidates from the folder's current name plus a numbered suffix: a folder named
        // Config is first tried as Config (2). On a collision the suffix goes up by one, the text
        // is cut back at its last '(' and the next number is appended, repeating until findFolder
        // reports no match.
        StringBuffer result = new StringBuffer( folder.getName () );
        int suffix = 2;
        int start;
        
        while( true )
        {            
            result.append( " (" );
            result.append( suffix );
            result.append( ")" );
            
            // Uniqueness is checked by name only among the folder's own siblings, so the loop ends
            // only when a free name is found.
            if ( null == folder.getParent().findFolder( result.toString(), false ) )
            {
                // Unique, so return
                
                return result.toString();
            }
    
            //
            // Otherwise, try again if there is an existing suffix.
            //
    
            suffix++;
            
            // Scans backward so that the most recently appended '(' is found, not one that is part
            // of the original name.
            start = -1;
            for ( int pos = result.length() - 1; 0 <= pos; pos-- )
            {  
                if ( '(' == result.charAt( pos ) )
                {
                    start = pos;
                    break;
                }
            }
    
            if ( -1 != start ) 
                result.delete( start, result.length() );
            else
            {
                result.delete( 0, result.length() );
                result.append( folder.getName() );
            }
        }
    }

    /**
     * Public, so other code can close the dialog the same way as the in-dialog controls, with
     * dispose and nothing else.
     */
    public void Terminate ()
    {
        dispose ();
    }

    /**
     * Inner class, so it can reach m_panel and Terminate of the enclosing dialog.
     */
    class DialogCreateNewCancelListener
        implements ActionListener
    {
        public void actionPerformed( ActionEvent e )
        { 
            // Acts only when the panel's Escape binding fires; events from any other source are
            // ignored.
            if ( e.getSource () == m_panel )
            {
                Terminate (); 
            }
        }
    }
}

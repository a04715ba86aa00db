/*
 * Builds a modal, read-only information dialog with two tabs: one shows the Java runtime, the
 * local host and the install directory above a full dump of system properties, the other lists
 * installed components from DataManager sorted by key. Both panels gather their data once, in
 * their constructors, so the text shown is a snapshot taken when the dialog is created. The dialog
 * is its own ActionListener: the OK button, the default Enter key and Escape all reach
 * actionPerformed, which disposes the window. The content is laid out, widened to a minimum width,
 * packed and centred on the owner within the constructor.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.DataManager;
import com.norbevia.i18n.ui.I18NTextArea;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/*** This dialog box shows system properties and selected installed cmp info
 ***/
public class DialogProperties extends JDialog implements ActionListener
{       
        /**
         * Holds the two tabs; it fills row 0 of the main grid and takes all spare space.
         */
        private JTabbedPane pane;
    private JPanel      mainPanel;
    /**
     * Used for the outer empty border and for both cells of the main grid, so one value sets all
     * of these gaps.
     */
    private Insets      margin = new Insets (4,4,4,4);

    private CnfgButton  m_buttonOk;    

    public DialogProperties(CRConfigFrame anOwner)
    {
        // The third argument makes the dialog modal to its owner frame.
        super(anOwner, CnfgResource.getMessage("Label.DialogProperties.FrameTitle"), true);

        mainPanel = new JPanel();
    mainPanel.setBorder(new EmptyBorder(margin));
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    mainPanel.setLayout(layout);

        pane = new JTabbedPane();
        // Each panel receives this dialog as both constructor arguments and builds its content
        // right away, so the host lookup, property dump and component list are all read here.
        pane.addTab(CnfgResource.getMessage("Label.DialogProperties.SystemPanelTitle"), new PropertiesPanel(this,this));
        pane.addTab(CnfgResource.getMessage("Label.DialogProperties.InstalledComponentsTitle"), new InstalledComponentsPanel(this,this));

        c.gridx = 0;
        c.gridy = 0;
        c.insets = margin;
        // Weights of 1.0 with BOTH fill let the tab pane take all extra space when the dialog
        // grows, leaving the button row at its preferred height.
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        layout.setConstraints(pane, c);
        mainPanel.add(pane);

        m_buttonOk = new CnfgButton(CnfgResource.getMessage("Label.ButtonOK"));
        m_buttonOk.addActionListener(this);

        Box boxOK = new Box(BoxLayout.X_AXIS);
        boxOK.add(Box.createGlue());  //force the box to right justify
        boxOK.add(m_buttonOk);

        c.gridx = 0;
        c.gridy = 1;
        c.insets = margin;
        // Zero weights keep the button row from growing vertically; HORIZONTAL fill stretches the
        // box across the width so the glue can push OK to the right edge.
        c.weightx = 0.0;
        c.weighty = 0.0;

        c.anchor = GridBagConstraints.SOUTHEAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(boxOK, c);
        mainPanel.add(boxOK);
                
    
        // Pressing Enter in the dialog triggers OK, which closes it through actionPerformed.
        getRootPane().setDefaultButton(m_buttonOk);

        // Escape is bound twice, once while focus is inside mainPanel and once anywhere in the
        // window, so it reaches actionPerformed wherever focus sits.
        mainPanel.registerKeyboardAction
                (this,
                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        mainPanel.registerKeyboardAction
                (this,
                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);


        setContentPane(mainPanel);
        // Enforces a preferred width of at least 400 pixels before packing: a content width of 350
        // becomes 400, while 520 is kept; the height stays as computed.
        Dimension d = mainPanel.getPreferredSize();
        if(d.width < 400)
            d.width =  400;
    mainPanel.setPreferredSize(d);
        CnfgUtils.pack(this);
        // Runs after packing so the final size is known when the dialog is centred over the owner.
        setLocationRelativeTo(anOwner);

    }

        /**
         * Every action registered with this dialog ends here, the OK button and both Escape
         * bindings alike, and none is told apart from the others: each disposes the window.
         */
        public void actionPerformed(ActionEvent eee)
    {
       dispose();
    }    
    

    /*** inner class for system properties display panel
     ***/
    private static class PropertiesPanel extends JPanel {
        /**
         * Insets for the label/value rows: the first row adds a 10-pixel top gap, most later rows
         * use left and bottom gaps, and the Java install path row only a left gap, with the
         * separator below supplying its own 10-pixel top inset.
         */
        private Insets spaceLeftBottom, spaceTopLeftBottom, spaceLeft;
        private DialogProperties owner;
        private final DialogProperties dialog;
        /**
         * Lays out a two-column grid: labels in column 0 and values in column 1 for rows 0 to 2
         * and 4 to 6, separators spanning both columns at rows 3 and 7, a caption at row 8 and the
         * scrollable property dump at row 9. One constraints object is reused for every cell, so
         * each block resets the fields it relies on before setConstraints, which keeps its own
         * copy.
         */
        public PropertiesPanel(DialogProperties ownerDialog, DialogProperties anOwner)
        {
	    this.dialog = ownerDialog;	
            spaceLeftBottom = new Insets (0,10,10,0);
            spaceTopLeftBottom = new Insets (10,10,10,0);
            spaceLeft = new Insets (0,10,0,0);
            owner = anOwner;
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);
        
            JLabel jVersion = new JLabel (CnfgResource.getMessage("Label.DialogProperties.JavaVersion"));
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.gridwidth = 1;
            c.insets = spaceTopLeftBottom;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(jVersion, c);
            add(jVersion);

            // Values come from the running JVM's java.version, java.vendor and java.home system
            // properties.
            JLabel jVersionValue = new JLabel (System.getProperty("java.version"));
            c.gridx = 1;
            c.gridy = 0;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.gridwidth = 1;
            c.insets = spaceTopLeftBottom;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(jVersionValue, c);
            add(jVersionValue);
    
            JLabel jVendor = new JLabel (CnfgResource.getMessage("Label.DialogProperties.JavaVendor"));
            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.gridwidth = 1;
            c.insets = spaceLeftBottom;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(jVendor, c);
            add(jVendor);

            JLabel jVendorValue = new JLabel (System.getProperty("java.vendor"));
            c.gridx = 1;
            c.gridy = 1;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.gridwidth = 1;
            c.insets = spaceLeftBottom;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(jVendorValue, c);
            add(jVendorValue);

            JLabel jInstallPath = new JLabel (CnfgResource.getMessage("Label.DialogProperties.JavaInstallPath"));
            c.gridx = 0;
            c.gridy = 2;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.gridwidth = 1;
            c.insets = spaceLeft;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(jInstallPath, c);
            add(jInstallPath);  
                        
            JLabel jInstallPathValue = new JLabel (System.getProperty("java.home"));
            c.gridx = 1;
            c.gridy = 2;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.gridwidth = 1;
            c.insets = spaceLeft;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(jInstallPathValue, c);
            add(jInstallPathValue); 

            JSeparator separator = new JSeparator();
            // The separator's minimum width is read from the owning dialog's minimum size as it
            // stands while this tab is built, before the dialog is packed; fill BOTH then
            // stretches it across both columns.
            separator.setMinimumSize(new Dimension(owner.getMinimumSize().width,2));
            c.gridx = 0;
            c.gridy = 3;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.gridwidth = 2;
            c.insets = new Insets (10,10,10,10);
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.CENTER;
            layout.setConstraints(separator, c);
            add(separator);

            JLabel lName = new JLabel (CnfgResource.getMessage("Label.DialogProperties.LocalHostName"));
             c.gridx = 0;
            c.gridy = 4;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.gridwidth = 1;
            c.insets = spaceLeftBottom;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(lName, c);
            add(lName);

            String IPaddress,machineName;
            try{
                // Host name and address come from one lookup; if the local host cannot be
                // resolved, both value labels show the same HostError message and the dialog still
                // opens.
                InetAddress current = InetAddress.getLocalHost();
                machineName = current.getHostName();
                IPaddress = current.getHostAddress();
            }catch (UnknownHostException eee)
            {
                machineName = CnfgResource.getMessage("Label.DialogProperties.HostError");
                IPaddress = CnfgResource.getMessage("Label.DialogProperties.HostError");
            }
            JLabel lNameValue = new JLabel (machineName);
            c.gridx = 1;
            c.gridy = 4;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.gridwidth = 1;
            c.insets = spaceLeftBottom;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(lNameValue, c);
            add(lNameValue);

            JLabel lIP = new JLabel (CnfgResource.getMessage("Label.DialogProperties.LocalHostIP"));
             c.gridx = 0;
            c.gridy = 5;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.gridwidth = 1;
            c.insets = spaceLeftBottom;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(lIP, c);
            add(lIP);
           
            JLabel lIPValue = new JLabel (IPaddress);
             c.gridx = 1;
            c.gridy = 5;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.gridwidth = 1;
            c.insets = spaceLeftBottom;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(lIPValue, c);
            add(lIPValue);

            JLabel lNorbeviaInstallPath = new JLabel (CnfgResource.getMessage("Label.DialogProperties.NorbeviaInstallPath"));
             c.gridx = 0;
            c.gridy = 6;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.gridwidth = 1;
            c.insets = spaceLeftBottom;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(lNorbeviaInstallPath, c);
            add(lNorbeviaInstallPath);
           
            // The install directory comes from a static DataManager call, with no instance needed.
            JLabel lNorbeviaInstallPathValue = new JLabel (DataManager.getPathToInstallDir());
             c.gridx = 1;
            c.gridy = 6;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.gridwidth = 1;
            c.insets = spaceLeftBottom;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(lNorbeviaInstallPathValue, c);
            add(lNorbeviaInstallPathValue);

            JSeparator otherSeparator = new JSeparator();
            otherSeparator.setMinimumSize(new Dimension(owner.getMinimumSize().width,2));
            c.gridx = 0;
            c.gridy = 7;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.gridwidth = 2;
            c.fill = GridBagConstraints.BOTH;
            // No top gap here, since the row above already leaves 10 pixels below it.
            c.insets = new Insets (0,10,10,10);
            c.anchor = GridBagConstraints.CENTER;
            layout.setConstraints(otherSeparator, c);
            add(otherSeparator);
  
            JLabel textAreaCaption = new JLabel (CnfgResource.getMessage("Label.DialogProperties.SystemTextBoxCaption"));
            c.gridx = 0;
            c.gridy = 8;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.gridwidth = 1;
            c.insets = spaceLeft;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(textAreaCaption, c);
            add(textAreaCaption);

	    // Read-only, word-wrapped text area filled once with the property list; the caret is set
	    // back to 0 after appending so the view opens at the first line rather than the last.
	    I18NTextArea cTextArea = new I18NTextArea(CnfgResource.getLocale());
	    cTextArea.setLineWrap(true);
	    cTextArea.setWrapStyleWord(true);
	    cTextArea.setMargin(new Insets(2, 2, 2, 2));
	    cTextArea.setEditable(false);
	    cTextArea.append(getAllSystemProperties().toString());
	    cTextArea.setCaretPosition(0);

            JScrollPane scroll = new JScrollPane(cTextArea);
            // Horizontal scrolling is turned off because lines wrap; the 300x200 preferred size
            // sets the initial size of the text region however many properties there are.
            scroll.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scroll.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            scroll.setPreferredSize(new Dimension(300,200));

            c.gridx = 0;
            c.gridy = 9;
            c.weightx = 1.0;
            // Only this row has vertical weight, so extra height goes to the text area and not to
            // the label rows.
            c.weighty = 1.0;
            c.gridwidth = 2;
            c.insets = new Insets(5,10,10,10);
            c.fill = GridBagConstraints.BOTH;
            layout.setConstraints(scroll, c);
            add(scroll);
        }

        /**
         * Builds one "key=value" line per system property, each ending in a newline, in the order
         * the Properties enumeration yields them, without sorting. Each key is cast to String, and
         * the property table is fetched again for every value lookup.
         */
        private StringBuffer getAllSystemProperties()
        {
            StringBuffer buff = new StringBuffer();
            for (Enumeration keys = System.getProperties().keys(); keys.hasMoreElements();)
            {
                String current = (String)keys.nextElement();
                buff.append(current).append("=").append(System.getProperties().get(current)).append("\n");
            }
            return buff;
        }
    }
    
    /*** panel listing information on installed components
     ***/
    private static class InstalledComponentsPanel extends JPanel
    {
        private I18NTextArea cTextArea;
        private JScrollPane scroller;
        private DialogProperties owner;
        private final DialogProperties dialog;
        /**
         * Shows the component map from the DataManager instance as "key = value" lines in one
         * scrollable, read-only text area; an empty map shows the LoadError message instead of any
         * lines.
         */
        public InstalledComponentsPanel(DialogProperties ownerDialog, DialogProperties owner)
        {
	    this.dialog = ownerDialog;
            this.owner = owner;
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);
           
            cTextArea = new I18NTextArea(CnfgResource.getLocale());
            cTextArea.setLineWrap(true);
            cTextArea.setWrapStyleWord(true);
            cTextArea.setMargin (new Insets(2,2,2,2));
            cTextArea.setEditable(false);                
            
            HashMap cmps = DataManager.getInstance().getCmpLst();
            if (cmps.size() == 0)
                cTextArea.append(CnfgResource.getMessage("Label.DialogProperties.LoadError"));
            else{
                StringBuffer gather = new StringBuffer ();
                Object[] keys = cmps.keySet().toArray();
                // Arrays.sort needs keys that are mutually comparable; with keys "b" and "a" the
                // text lists the line for "a" first, then "b".
                Arrays.sort(keys);
                for (int i=0; i<keys.length; i++)
                    gather.append(keys[i].toString()).append(" = ").append(cmps.get(keys[i]).toString()).append("\n");
                cTextArea.append(gather.toString());
            }
            // Moves the view back to the top after the append left the caret at the end.
            cTextArea.setCaretPosition(0);
            
            scroller = new JScrollPane(cTextArea);
    scroller.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
          scroller.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
          // A 350x350 preferred size; the cell's weights and BOTH fill let the scroller grow with
          // the tab.
          scroller.setPreferredSize(new Dimension (350, 350));
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1.0;
            c.weighty = 1.0;
        c.insets = new Insets(10,10,10,10);
            c.fill = GridBagConstraints.BOTH;
            layout.setConstraints(scroller, c);
            add(scroller);
        }
    }
}

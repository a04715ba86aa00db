/*
 * Builds the main log console window around an AppLogConsole: a tree of log components on the
 * left, a table of log elements at the top right, and a read-only text area at the bottom right
 * that a Tail runnable fills on its own thread. Tree selection tells the console which component
 * is selected. The console then fires element-selected, element-changed and component-removed
 * events back into this frame, which enable the file buttons, point the Tail at the chosen element
 * and rebuild the tree. Menu items and toolbar buttons share the same handler methods, which save,
 * reset or reload settings, open dialogs and viewers, and search the text area. Closing the window
 * is routed through windowIsClosing, which can offer to save unsaved changes and then ends the
 * process.
 */
package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.help.HelpFrame;
import com.norbevia.logcon.ps.visual.Ipf;
import com.norbevia.logcon.sl.AppLogConsole;
import com.norbevia.logcon.sl.ComponentAddedEvent;
import com.norbevia.logcon.sl.ComponentAddedListener;
import com.norbevia.logcon.sl.ComponentRemovedEvent;
import com.norbevia.logcon.sl.ComponentRemovedListener;
import com.norbevia.logcon.sl.ElementChangedEvent;
import com.norbevia.logcon.sl.ElementChangedListener;
import com.norbevia.logcon.sl.ElementSelectedEvent;
import com.norbevia.logcon.sl.ElementSelectedListener;
import com.norbevia.logcon.sl.LogComponent;
import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.ResourceUtil;
import com.norbevia.logcon.sl.ServiceManager;
import com.norbevia.logcon.sysInfo.AnsPropertiesParser;
import com.norbevia.logcon.sysInfo.BmtIpfConfigParser;
import com.norbevia.logcon.sysInfo.CogConfigIpfParser;
import com.norbevia.logcon.sysInfo.CogStartupParser;
import com.norbevia.logcon.sysInfo.PlatformProperties;
import com.norbevia.logcon.sysInfo.ViewSystemConfiguration;
import com.norbevia.logview.LVLogUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

/**
 * Main Frame that contains the tree, table, tail, etc.
 */

public class CRFrame extends JFrame
    implements 
        TreeSelectionListener,
        ElementSelectedListener,
        ElementChangedListener,
        ActionListener,
        ComponentAddedListener,
        ComponentRemovedListener {

    /**
     * Console model shared with the table and every dialog; the constructor sets it before any
     * tree, table or listener setup reads it.
     */
    private AppLogConsole oAppLogConsole = null;
    /**
     * Tree whose root holds one leaf per LogComponent; it stays null until initTree runs, and
     * valueChanged checks for that.
     */
    private JTree oLogTree = null;
    /**
     * Table over the console's log elements; saveButtonActionPerformed calls updateUI on it after
     * a save.
     */
    private LogElementTable oLogElementTable;
    /**
     * Runnable that writes log content into oTextArea from the "Log tail" thread; handlers hand it
     * a LogElement through refresh, or null when a component or the top node is selected, and it
     * is stopped before exit.
     */
    private Tail oTail = null;
    /**
     * Element last shown in the text area, either from the table's selection event or built from a
     * file picked in the open dialog; the refresh button hands it back to the Tail.
     */
    private LogElement oSelectedContentsLogElement = null;
    /**
     * Summary dialog, created on first use and reused on later clicks.
     */
    private ViewSummaryDialog oLogSummaryDialog = null;
    /**
     * Single Ipf instance shared by the IPF view dialog and the performance dialog, created on
     * whichever of the two is opened first.
     */
    private Ipf oIpf = null;
    /**
     * IPF and performance dialogs are cached, so each one keeps its state between openings.
     */
    private ViewIpfDialog oIpfViewDialog = null;
    private ViewIpfPerfDialog oIpfPerfViewDialog = null;
    /**
     * XML viewer shared by the XML toolbar action and the "XML viewer..." popup item on the text
     * area.
     */
    private ViewXmlDialog oViewXmlDialog = null;
    /**
     * Replaced with a new dialog on every package request; only the latest one is kept.
     */
    private ZipDialog oZipDialog = null;
    private AboutDialog oAboutDialog = null;
    /**
     * Right-click menu of the text area; its items all report to this frame's actionPerformed.
     */
    JPopupMenu oTextPopupMenu;
    /**
     * Holds the most recent help window; a new one is created on every help request.
     */
    private HelpFrame oHelpFrame;

    // LogViewer related objects
    private LVLogUI logViewerFrame = null;

    /**
     * System configuration view, built on the first request and then reused, so later requests
     * show the configuration as it was collected the first time.
     */
    private ViewSystemConfiguration oViewSystemConfig = null;

    /**
     * Picks a status dot for each component leaf: red when the component is disabled, green when
     * isAllEnabled reports true, yellow otherwise, for example enabled with only some parts
     * enabled.
     */
    private static class LeafRenderer extends DefaultTreeCellRenderer {

        Icon oRedIcon = null;
        Icon oGreenIcon = null;
        Icon oYellowIcon = null;
        public LeafRenderer() {
            // Icons are loaded once per renderer instance from classpath images, not again for
            // every painted cell.
            URL oResourceURL = getClass().getResource("/com/norbevia/logcon/images/dot_red.gif");
            oRedIcon = new ImageIcon(oResourceURL);
            oResourceURL = getClass().getResource("/com/norbevia/logcon/images/dot_green.gif");
            oGreenIcon = new ImageIcon(oResourceURL);
            oResourceURL = getClass().getResource("/com/norbevia/logcon/images/dot_yellow.gif");
            oYellowIcon = new ImageIcon(oResourceURL);
        }

        public Component getTreeCellRendererComponent(JTree oJTree,
            Object oObject, boolean bSelected, boolean bExpanded,
            boolean bLeaf, int iRow, boolean bHasFocus) {

            // The superclass call sets the text, colours and default icon; the status icon below
            // then replaces only the icon.
            super.getTreeCellRendererComponent(oJTree,
                oObject,
                bSelected,
                bExpanded,
                bLeaf,
                iRow,
                bHasFocus);

            // The root node and any node whose user object is not a LogComponent keep the default
            // icon.
            if (bLeaf && oObject instanceof DefaultMutableTreeNode) {

                DefaultMutableTreeNode oDefaultMutableTreeNode =
                    (DefaultMutableTreeNode)oObject;
                Object oUserObject = oDefaultMutableTreeNode.getUserObject();
                if (oUserObject instanceof LogComponent) {
                    LogComponent oLogComponent = (LogComponent)oUserObject;
                    setIcon (
                        ! oLogComponent.isEnabled() ?
                        oRedIcon :
                        (oLogComponent.isAllEnabled() ?
                            oGreenIcon : oYellowIcon));
                }
            }
            // The renderer is a label reused for every cell, so it returns itself after being
            // configured for this cell.
            return this;
        }
    }


    /**
     * The steps run in a fixed order: initComponents creates the scroll panes and the text area,
     * and initTree, initTable and the Tail all depend on them. Calling those three first would hit
     * null fields.
     */
    public CRFrame(AppLogConsole oAppLogConsole) {

        this.oAppLogConsole = oAppLogConsole;

        initComponents();
        initTree(this.oAppLogConsole.getLogComponents());
        initTable(this.oAppLogConsole);

        oTail = new Tail(oTextArea);
        // Starts the tail loop on its own named thread so that reading log files does not block
        // the event dispatch thread.
        new Thread(oTail, "Log tail").start();

        setTitle(ResourceUtil.getI18NString("Application.title"));
        ImageIcon oImageIcon =  new ImageIcon(
            getClass().getResource("/com/norbevia/logcon/images/axe16.gif"));
        setIconImage(oImageIcon.getImage());
        //Remove the border in Tool Bar
        oToolBar.putClientProperty(
            new String("JToolBar.isRollover"), Boolean.TRUE);

        //Show the summary and size the window to nearly fill the screen
        oTextArea.setText(oAppLogConsole.summary());
        // Makes the window 64 pixels narrower and shorter than the screen, overriding the size set
        // by pack in initComponents; on a 1920x1080 screen the window is 1856x1016.
        Dimension oScreenDimension = Toolkit.getDefaultToolkit().getScreenSize();
        setSize(
            oScreenDimension.width - 64,
            oScreenDimension.height - 64);


    }

    /**
     * Create the initial tree.
     */
    private void initTree(Vector oLogComponentVector) {

        // The root holds a localized label rather than a LogComponent, which is how valueChanged
        // and the renderer tell the top node apart from the component leaves.
        DefaultMutableTreeNode oTopDefaultMutableTreeNode =
            new DefaultMutableTreeNode(
                ResourceUtil.getI18NString("Tree.component.top"));

        DefaultMutableTreeNode oLeafDefaultMutableTreeNode = null;

        // A null vector gives a tree with only the root; each component becomes a direct child of
        // the root, in vector order, so row n+1 of the tree is element n.
        for(int iInd = 0;
            oLogComponentVector != null && iInd < oLogComponentVector.size();
            iInd++) {
            
            oLeafDefaultMutableTreeNode =
                new DefaultMutableTreeNode(oLogComponentVector.get(iInd));
            oTopDefaultMutableTreeNode.add(oLeafDefaultMutableTreeNode);
            
        } // end for

        oLogTree = new JTree(oTopDefaultMutableTreeNode);
        // Minimum width of 100 pixels keeps the tree visible when the split pane divider is
        // dragged.
        oLogTree.setMinimumSize(new Dimension(100, 0));

        oLogTree.setCellRenderer(new LeafRenderer());
        // This frame listens for selection changes and handles them in valueChanged, which
        // forwards the chosen component to the console.
        oLogTree.addTreeSelectionListener(this);
        oTreeScrollPane.setViewportView(oLogTree);
    } // end initTree



    /**
     * Select callback for the tree component.
     */
    public void valueChanged(TreeSelectionEvent oTreeSelectionEvent) {

        // Turn off tail if we are happening to tail a log element, we should not
        // tail the components
        if (oTail != null) {
            // Every selection change first detaches the Tail, so a component's view never keeps
            // streaming the previous element's log.
            oTail.refresh(null);
        }

        // Guard for a selection event arriving before the tree field is assigned.
        if (oLogTree == null) {
            return;
        }

        // File-view controls stay disabled until the console fires elementSelected for a concrete
        // log element; selecting a component alone never enables them.
        oTextArea.setText("");		// Clear text area
        oClearButton.setEnabled(false);
        oRefreshButton.setEnabled(false);
        oTailButton.setEnabled(false);
        oFilenameLabel.setText("");

        // The application button and menu item exist only on Windows and are null elsewhere, hence
        // the null checks.
        if (oViewAppButton != null) {
            oViewAppButton.setEnabled(false);
        }
        if (oApplicationItem != null) {
        oApplicationItem.setEnabled(false);
        }

	    // A null node means the selection was cleared, for example while refreshTree rebuilds the
	    // tree; the text area is then simply left empty.
	    DefaultMutableTreeNode oNode = (DefaultMutableTreeNode)
	        oLogTree.getLastSelectedPathComponent();

        // Nothing more to show when no node is selected
        if (oNode == null || oNode.getUserObject() == null) {
            return;
        }

        // Is this a component?
        if (oNode.getUserObject() instanceof LogComponent) {

            LogComponent oLogComponent = (LogComponent) oNode.getUserObject();


            // A component leaf shows its description and becomes the console's selected component,
            // which presumably drives what the element table lists.
            oTextArea.setText(oLogComponent.getDescription());
            oAppLogConsole.componentSelected(oLogComponent);

        } else { // This is	probably	in top node,	display	the	summary

            // The root node shows the console summary scrolled to the top and clears the console's
            // component selection by passing null.
            oTextArea.setText(oAppLogConsole.summary());
            oTextArea.setCaretPosition(0);
            oAppLogConsole.componentSelected(null);
        }

    }	// end valueChange




    /**
     * Create the table and register as listener on the console.
     */
    private void initTable(AppLogConsole oAppLogConsole) {

        // The table is built on the same console, so its selections come back to this frame as
        // element events rather than direct calls.
        oLogElementTable = new LogElementTable(oAppLogConsole);
        oTableScrollPane.setViewportView(oLogElementTable);

        // Add self as listener
        oAppLogConsole.addElementSelectedListener(this);
        // Component-added events are not registered here; that listener is added only when the web
        // server configuration dialog is opened.
        oAppLogConsole.addElementChangedListener(this);
        oAppLogConsole.addComponentRemovedListener(this);
    } // end initTable


    /**
     * Handler for the element selected event.
     */
    public void elementSelected(ElementSelectedEvent oElementSelectedEvent) {

        // Selecting an element enables clear, refresh and tail, plus the application controls on
        // Windows, reversing what valueChanged disabled.
        oClearButton.setEnabled(true);
        oRefreshButton.setEnabled(true);
        oTailButton.setEnabled(true);
        if (oViewAppButton != null) {
            oViewAppButton.setEnabled(true);
        }
        if (oApplicationItem != null) {
            oApplicationItem.setEnabled(true);
        }
        if (oTail != null) {
            // The Tail is pointed at the new element before the field is updated; the refresh
            // button later reuses that same field.
            oTail.refresh(oElementSelectedEvent.getSelectedElement());
        }

        oSelectedContentsLogElement = oElementSelectedEvent.getSelectedElement();
        // Two trailing spaces keep the filename off the right edge of the toolbar panel, where it
        // sits in the EAST slot.
        oFilenameLabel.setText(oSelectedContentsLogElement.getFormatedLogFilename()
            + "  ");
    } // end elementSelected



    /**
     * Handler for the element changed event
     */
    public void elementChanged(ElementChangedEvent oElementChangedEvent) {
        // Since the model is the same as the log component model,
        // all we need to do is tell the tree that the data is changed.
        ((DefaultTreeModel) oLogTree.getModel()).reload();
    }


	/**
	 * Handler for menu items
	 */
	public void actionPerformed(ActionEvent oActionEvent) {

		// Every popup action works on the current selection, so with nothing selected even the XML
		// viewer does not open.
		String oSelectedTextString = oTextArea.getSelectedText();
		if (oSelectedTextString == null || oSelectedTextString.length() == 0) {
			return;
		}

		// A menu item's action command defaults to its text, so "Copy" and "Save as..." are
		// matched by prefix, and "XML viewer..." falls through to the last branch.
		String oActionString = oActionEvent.getActionCommand();
		if (oActionString.startsWith("Copy")) {

			Clipboard oClipboard =
				Toolkit.getDefaultToolkit().getSystemClipboard();

			oClipboard.setContents(
				new StringSelection(oSelectedTextString), null);

		} else if (oActionString.startsWith("Save")) {

			// Open file dialog for saving
			JFileChooser oFileChooser = new JFileChooser();
			// Writes only the selected text and overwrites the chosen file, since append is false;
			// a failed write is reported in an error dialog titled with the frame's title.
			int iReturnValue = oFileChooser.showSaveDialog(this);
			if (iReturnValue == JFileChooser.APPROVE_OPTION) {
				try {
					File oSelectedFile = oFileChooser.getSelectedFile();
					String oFilenameString = oSelectedFile.getAbsolutePath();
					FileWriter oFileWriter = new FileWriter(
						oFilenameString, false);

					oFileWriter.write(oSelectedTextString);
					oFileWriter.close();
                } catch (Exception oException) {
                    JOptionPane.showMessageDialog(this,	oException.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
				}
			}
		} else {
            // The viewer is shown before setXml loads the selection into it; any failure here is
            // dropped without a message.
            try {
                if (oViewXmlDialog == null) {
                    oViewXmlDialog = new ViewXmlDialog(this);
                } 
                oViewXmlDialog.show();
                oViewXmlDialog.setXml(oSelectedTextString);
            } catch (Exception oException) {
                
            }
        }		

	} // end actionPerformed

    /**
     * Created on first use and kept, so the open dialog reopens in the directory last browsed.
     */
    private JFileChooser oOpenFileChooser = null;

    private JSeparator oSeparator1;
    private JSeparator oSeparator2;
    private JSeparator oSeparator3;
    private JSplitPane oLogSplitPane;
    private JButton oResetButton;
    private JButton oRestoreButton;
    private JButton oSaveButton;
    private JButton oRestartButton;
    private JButton oZipButton;
    private JButton oViewSummaryButton;
    private JButton oViewXmlButton;
    private JButton oViewIpfButton;
    private JButton oViewIpfPerfButton;
    /**
     * Stays null unless the platform is Windows; every use checks for null first.
     */
    private JButton oViewAppButton;
    private JScrollPane oScrollPane;
    private JSplitPane oSplitPane;
    private JScrollPane oTableScrollPane;
    private JTextArea oTextArea;
    private JTextPane oTextPane;
    private JToolBar oToolBar;
    private JPanel oToolBarPanel;

    private JScrollPane oTreeScrollPane;
    private JToolBar oFileViewToolBar;
    private JPanel oFileViewToolBarPanel;
    private JButton oClearButton;
    private JButton oRefreshButton;
    private JButton oTailButton;
    private JTextField oSearchTextField;
    private JButton oOpenButton;
    private JLabel oFilenameLabel;
    private JButton oFindButton;
    private JButton oFindNextButton;
    private JPanel oFileViewPanel;

    /**
     * Icons swapped by tailButtonActionPerformed to show whether continuous tailing is on.
     */
    private ImageIcon oTailOffIcon;
    private ImageIcon oTailOnIcon;
    /**
     * Windows-only menu counterpart of oViewAppButton; it is null elsewhere and disabled until an
     * element is selected.
     */
    private JMenuItem oApplicationItem;
    private JButton oFindLastButton;
    private JButton oLogViewerButton;
    private JMenuItem oHelpMenuItem;
    private JButton oViewSystemPropertiesButton;

    /**
     * Builds every widget and the layout and wires each menu item and button to a handler. Only
     * the tree and the element table are left for initTree and initTable, which install them into
     * oTreeScrollPane and oTableScrollPane.
     */
    private void initComponents() {
        oTextPane = new JTextPane();
        JPanel oTopPanel = new JPanel();
        oTopPanel.setLayout(new BorderLayout());

        //-----------------------------------------------------
        // Menu Bar
        //-----------------------------------------------------
        JMenuBar oMenuBar = new JMenuBar();
        oToolBarPanel = new JPanel();
        oToolBar = new JToolBar();
        oSaveButton = new JButton();
        oResetButton = new JButton();
        oRestoreButton = new JButton();
        oRestartButton = new JButton();
        oSeparator1 = new JSeparator();
        oSeparator2 = new JSeparator();
        oViewSummaryButton = new JButton();
        oViewXmlButton = new JButton();
        oViewIpfButton = new JButton();
        oViewIpfPerfButton = new JButton();
        oZipButton = new JButton();
        oSplitPane = new JSplitPane();
        oTreeScrollPane = new JScrollPane();
        oLogSplitPane = new JSplitPane();
        oTableScrollPane = new JScrollPane();
        oScrollPane = new JScrollPane();
        oTextArea = new JTextArea();
        oFileViewPanel = new JPanel();
        oFileViewToolBarPanel = new JPanel();
        oFileViewToolBar = new JToolBar();
        oClearButton = new JButton();
        oSeparator3 = new JSeparator();
        oRefreshButton = new JButton();
        oTailButton = new JButton();
        oSearchTextField = new JTextField();
        oOpenButton = new JButton();
        oFindButton = new JButton();
        oFindNextButton = new JButton();
        oFindLastButton = new JButton();
        oLogViewerButton = new JButton();
        oViewSystemPropertiesButton = new JButton();
        ImageIcon oSaveIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/save16.gif"));
        ImageIcon oResetIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/reset16.gif"));
        ImageIcon oRestoreIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/restore.gif"));
        ImageIcon oRestartIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/service_restart16.gif"));
        ImageIcon oZipIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/zip16.gif"));
        ImageIcon oAlertIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/alert16.gif"));
        ImageIcon oIpfIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/ipf16.gif"));
        ImageIcon oPerfIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/perf16.gif"));
        ImageIcon oSummaryIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/summary16.gif"));
        ImageIcon oXmlIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/xml16.gif"));
        ImageIcon oApplicationIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/application16.gif"));
        ImageIcon oWebsphereIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/websphere16.gif"));
        ImageIcon oImportSettingsIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/downArrow16.gif"));
        ImageIcon oExportSettingsIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/upArrow16.gif"));
        ImageIcon oLogViewerIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/chainsaw16.gif"));


        oTextPane.setMinimumSize(new Dimension(6, 400));

        // The frame ignores the close button itself; windowIsClosing decides whether to save,
        // cancel the close or exit.
        setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                windowIsClosing(evt);
            }
        });


        // The File menu entries call the same handlers as the matching toolbar buttons, so both
        // paths behave the same.
        JMenu oSettingsMenu =
            new JMenu(ResourceUtil.getI18NString("Menu.file"));
        JMenuItem oSaveItem =
            new JMenuItem(ResourceUtil.getI18NString("Menu.file.save"));
        oSaveItem.setIcon(oSaveIcon);
        oSaveItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        oSettingsMenu.add(oSaveItem);

        JMenuItem oResetItem =
            new JMenuItem(ResourceUtil.getI18NString("Menu.file.reset"));
        oResetItem.setIcon(oResetIcon);
        oResetItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                oResetButtonActionPerformed(evt);
            }
        });
        oSettingsMenu.add(oResetItem);

        JMenuItem oRestoreItem =
            new JMenuItem(ResourceUtil.getI18NString("Menu.file.restore"));
        oRestoreItem.setIcon(oRestoreIcon);
        oRestoreItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                oRestoreButtonActionPerformed(evt);
            }
        });
        oSettingsMenu.add(oRestoreItem);

        oSettingsMenu.addSeparator();

        // Opening this dialog also registers the frame for component-added events; see
        // oWebspherePathItemActionPerformed.
        JMenuItem oWebspherePathItem =
            new JMenuItem(ResourceUtil.getI18NString("Menu.file.webserverConfig"));
        oWebspherePathItem.setIcon(oWebsphereIcon);
        oWebspherePathItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                oWebspherePathItemActionPerformed(evt);
            }
        });
        oSettingsMenu.add(oWebspherePathItem);

        JMenuItem oExportSettingsItem =
            new JMenuItem(ResourceUtil.getI18NString("Menu.file.export"));
        oExportSettingsItem.setIcon(oExportSettingsIcon);
        oExportSettingsItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                oExportSettingsItemActionPerformed(evt);
            }
        });
        oSettingsMenu.add(oExportSettingsItem);

        JMenuItem oImportSettingsItem =
            new JMenuItem(ResourceUtil.getI18NString("Menu.file.import"));
        oImportSettingsItem.setIcon(oImportSettingsIcon);
        oImportSettingsItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                oImportSettingsItemActionPerformed(evt);
            }
        });
        oSettingsMenu.add(oImportSettingsItem);



        oMenuBar.add(oSettingsMenu);

        JMenu oServiceMenu =
            new JMenu(ResourceUtil.getI18NString("Menu.service"));
        JMenuItem oRestartItem =
            new JMenuItem(ResourceUtil.getI18NString("Menu.service.restart"));
        // Service registration is checked once at startup; the restart menu item and the restart
        // toolbar button both keep that value for the life of the window.
        boolean bServiceRegistered = ServiceManager.isRegistered();
        oRestartItem.setIcon(oRestartIcon);
        oRestartItem.setEnabled(bServiceRegistered);
        oRestartItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restartButtonActionPerformed(evt);
            }
        });
        oServiceMenu.add(oRestartItem);

        oMenuBar.add(oServiceMenu);

        JMenu oPackageMenu =
            new JMenu(ResourceUtil.getI18NString("Menu.package"));
        JMenuItem oPackageItem =
            new JMenuItem(ResourceUtil.getI18NString("Menu.package.package"));
        oPackageItem.setIcon(oZipIcon);
        oPackageItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zipButtonActionPerformed(evt);
            }
        });
        oPackageMenu.add(oPackageItem);

        oMenuBar.add(oPackageMenu);

        JMenu oAlertMenu =
            new JMenu(ResourceUtil.getI18NString("Menu.alert"));
        JMenuItem oAlertItem =
            new JMenuItem(ResourceUtil.getI18NString("Menu.alert.manager"));
        oAlertItem.setIcon(oAlertIcon);
        oAlertItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alertButtonActionPerformed(evt);
            }
        });
        oAlertMenu.add(oAlertItem);

        oMenuBar.add(oAlertMenu);

        JMenu oViewersMenu =
            new JMenu(ResourceUtil.getI18NString("Menu.viewers"));
        JMenuItem oIpfItem =
            new JMenuItem(ResourceUtil.getI18NString("Menu.viewers.ipf"));
        oIpfItem.setIcon(oIpfIcon);
        oIpfItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ipfButtonActionPerformed(evt);
            }
        });
        oViewersMenu.add(oIpfItem);

        JMenuItem oPerfItem =
            new JMenuItem(ResourceUtil.getI18NString("Menu.viewers.perf"));
        oPerfItem.setIcon(oPerfIcon);
        oPerfItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ipfPerfButtonActionPerformed(evt);
            }
        });
        oViewersMenu.add(oPerfItem);

        JMenuItem oSummaryItem =
            new JMenuItem(ResourceUtil.getI18NString("Menu.viewers.summary"));
        oSummaryItem.setIcon(oSummaryIcon);
        oSummaryItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                summaryButtonActionPerformed(evt);
            }
        });

        oViewersMenu.add(oSummaryItem);

        JMenuItem oXmlItem =
            new JMenuItem(ResourceUtil.getI18NString("Menu.viewers.xml"));
        oXmlItem.setIcon(oXmlIcon);
        oXmlItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                xmlButtonActionPerformed(evt);
            }
        });
        oViewersMenu.add(oXmlItem);

        // The log viewer entry and its toolbar button are added only when ResourceUtil.isJava13
        // reports false.
        if (!ResourceUtil.isJava13()) {
            JMenuItem oLogViewerItem =
                new JMenuItem(ResourceUtil.getI18NString("Menu.viewers.logview"));
            oLogViewerItem.setIcon(oLogViewerIcon);
            oLogViewerItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    logViewerButtonActionPerformed(evt);
                }
            });
            oViewersMenu.add(oLogViewerItem);
        }

        // Starting with its associated application is only wired up on Windows; elsewhere the
        // field is set to null so the enable and disable code skips it.
        if (ResourceUtil.isWindowsOS()) {
            oApplicationItem =
                new JMenuItem(ResourceUtil.getI18NString("Menu.viewers.application"));
            oApplicationItem.setIcon(oApplicationIcon);
            oApplicationItem.setEnabled(false);
            oApplicationItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    appButtonActionPerformed(evt);
                }
            });
            oViewersMenu.add(oApplicationItem);
        } else {
            oApplicationItem = null;
        }

        oMenuBar.add(oViewersMenu);

        JMenu oHelpMenu =
            new JMenu(ResourceUtil.getI18NString("Menu.help"));
        
        // This label is a fixed string, unlike the other menu texts, which come from ResourceUtil.
        oHelpMenuItem = 
            new JMenuItem("Help..");
        oHelpMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                helpButtonActionPerformed();
            }
        });       
        oHelpMenu.add(oHelpMenuItem); 
        
        oHelpMenu.addSeparator();

        JMenuItem oAboutItem =
            new JMenuItem(ResourceUtil.getI18NString("Menu.help.about"));
        oAboutItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutButtonActionPerformed(evt);
            }
        });
        oHelpMenu.add(oAboutItem);

        oMenuBar.add(oHelpMenu);

        // The menu bar goes in the top panel above the toolbar panel, and the whole top panel sits
        // NORTH in the content pane.
        oTopPanel.add(oMenuBar, java.awt.BorderLayout.NORTH);


        //-----------------------------------------------------
        // Tool Bar
        //-----------------------------------------------------

        oToolBarPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        // No border and no floating keep the toolbar fixed under the menu bar; the rollover
        // property set in the constructor also drops the button borders.
        oToolBar.setBorder(null);
        oToolBar.setFloatable(false);

        oSaveButton.setIcon(oSaveIcon);
        oSaveButton.setBorderPainted(false);
        oSaveButton.setFocusPainted(false);
        oSaveButton.setHorizontalAlignment(SwingConstants.LEFT);
        oSaveButton.setToolTipText(ResourceUtil.getI18NString("Button.save.tooltip"));
        oSaveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        oToolBar.add(oSaveButton);

        //-----------------------------------------------------------
        oResetButton.setIcon(oResetIcon);
        oResetButton.setBorderPainted(false);
        oResetButton.setFocusPainted(false);
        oResetButton.setToolTipText(ResourceUtil.getI18NString("Button.reset.tooltip"));
        oResetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                oResetButtonActionPerformed(evt);
            }
        });

        oToolBar.add(oResetButton);

        //-----------------------------------------------------------
        oRestoreButton.setIcon(oRestoreIcon);
        oRestoreButton.setBorderPainted(false);
        oRestoreButton.setFocusPainted(false);
        oRestoreButton.setToolTipText(ResourceUtil.getI18NString("Button.restore.tooltip"));
        oRestoreButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                oRestoreButtonActionPerformed(evt);
            }
        });

        oToolBar.add(oRestoreButton);

       // Vertical separators with a preferred width of 8 pixels split the toolbar into settings,
       // service, packaging, alerts and viewer groups.
       oSeparator1.setOrientation(SwingConstants.VERTICAL);
        oSeparator1.setPreferredSize(new Dimension(8, 0));
        oToolBar.add(oSeparator1);

        oRestartButton.setIcon(oRestartIcon);
        oRestartButton.setBorderPainted(false);
        oRestartButton.setFocusPainted(false);
        oRestartButton.setToolTipText(ResourceUtil.getI18NString("Button.restart.tooltip"));
        oRestartButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restartButtonActionPerformed(evt);
            }
        });

        // Same registration flag as the restart menu item, so both restart controls are enabled or
        // disabled together.
        oRestartButton.setEnabled(bServiceRegistered);
        oToolBar.add(oRestartButton);

        //-----------------------------------------------------------
        // separator
        //-----------------------------------------------------------

        oSeparator2.setOrientation(SwingConstants.VERTICAL);
        oSeparator2.setPreferredSize(new Dimension(8, 0));

        oToolBar.add(oSeparator2);

        //-----------------------------------------------------------
        oZipButton.setIcon(oZipIcon);
        oZipButton.setBorderPainted(false);
        oZipButton.setFocusPainted(false);
        oZipButton.setToolTipText(ResourceUtil.getI18NString("Button.zip.tooltip"));
        oZipButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zipButtonActionPerformed(evt);
            }
        });

        oToolBar.add(oZipButton);

        //-----------------------------------------------------------

        JButton oAlertButton = new JButton();

        oAlertButton.setIcon(oAlertIcon);
        oAlertButton.setBorderPainted(false);
        oAlertButton.setFocusPainted(false);
        oAlertButton.setToolTipText(ResourceUtil.getI18NString("Button.alerts.tooltip"));
        oAlertButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alertButtonActionPerformed(evt);
            }
        });

        oToolBar.add(oAlertButton);

        oSeparator3.setOrientation(SwingConstants.VERTICAL);
        oSeparator3.setPreferredSize(new Dimension(8, 0));
        oToolBar.add(oSeparator3);

        //-----------------------------------------------------------
        oViewIpfButton.setIcon(oIpfIcon);
        oViewIpfButton.setBorderPainted(false);
        oViewIpfButton.setFocusPainted(false);
        oViewIpfButton.setHorizontalAlignment(SwingConstants.CENTER);
        oViewIpfButton.setToolTipText(ResourceUtil.getI18NString("Button.ipf.tooltip"));
        oViewIpfButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ipfButtonActionPerformed(evt);
            }
        });

        oToolBar.add(oViewIpfButton);

        //-----------------------------------------------------------
        oViewIpfPerfButton.setIcon(oPerfIcon);
        oViewIpfPerfButton.setBorderPainted(false);
        oViewIpfPerfButton.setFocusPainted(false);
        oViewIpfPerfButton.setHorizontalAlignment(SwingConstants.CENTER);
        oViewIpfPerfButton.setToolTipText(ResourceUtil.getI18NString("Button.perf.tooltip"));
        oViewIpfPerfButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ipfPerfButtonActionPerformed(evt);
            }
        });

        oToolBar.add(oViewIpfPerfButton);

        //-----------------------------------------------------------
        oViewSummaryButton.setIcon(oSummaryIcon);
        oViewSummaryButton.setBorderPainted(false);
        oViewSummaryButton.setFocusPainted(false);
        oViewSummaryButton.setHorizontalAlignment(SwingConstants.CENTER);
        oViewSummaryButton.setToolTipText(ResourceUtil.getI18NString("Button.summary.tooltip"));
        oViewSummaryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                summaryButtonActionPerformed(evt);
            }
        });

        oToolBar.add(oViewSummaryButton);

        //-----------------------------------------------------------
        oViewXmlButton.setIcon(oXmlIcon);
        oViewXmlButton.setBorderPainted(false);
        oViewXmlButton.setFocusPainted(false);
        oViewXmlButton.setHorizontalAlignment(SwingConstants.CENTER);
        oViewXmlButton.setToolTipText(ResourceUtil.getI18NString("Button.xml.tooltip"));
        oViewXmlButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                xmlButtonActionPerformed(evt);
            }
        });

        oToolBar.add(oViewXmlButton);

        // Display configuration information

        oViewSystemPropertiesButton.setIcon(oApplicationIcon);
        // Collects system configuration on first click through extractConfigurationInfo; unlike
        // its neighbours this button gets no tooltip.
        oViewSystemPropertiesButton.setBorderPainted(false);
        oViewSystemPropertiesButton.setFocusPainted(false);
        oViewSystemPropertiesButton.setHorizontalAlignment(SwingConstants.CENTER);
        oViewSystemPropertiesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                extractConfigurationInfo();
            }
        });
        oToolBar.add(oViewSystemPropertiesButton);

        //-----------------------------------------------------------
        if (!ResourceUtil.isJava13()) {
            oLogViewerButton.setIcon(oLogViewerIcon);
            oLogViewerButton.setBorderPainted(false);
            oLogViewerButton.setFocusPainted(false);
            oLogViewerButton.setHorizontalAlignment(SwingConstants.CENTER);
            oLogViewerButton.setToolTipText(ResourceUtil.getI18NString("Button.logViewer.tooltip"));
            oLogViewerButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    logViewerButtonActionPerformed(evt);
                }
            });

            oToolBar.add(oLogViewerButton);
        }

        // Created only on Windows, disabled until elementSelected enables it; on other systems the
        // field stays null.
        if (ResourceUtil.isWindowsOS()) {
            oViewAppButton = new JButton();
            oViewAppButton.setIcon(oApplicationIcon);
            oViewAppButton.setBorderPainted(false);
            oViewAppButton.setFocusPainted(false);
            oViewAppButton.setHorizontalAlignment(SwingConstants.CENTER);
            oViewAppButton.setEnabled(false);
            oViewAppButton.setToolTipText(ResourceUtil.getI18NString("Button.app.tooltip"));
            oViewAppButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    appButtonActionPerformed(evt);
                }
            });

            oToolBar.add(oViewAppButton);
        } else {
            oViewAppButton = null;
        }

        // Flow layout aligned left keeps the toolbar at its preferred size instead of stretching
        // across the window.
        oToolBarPanel.add(oToolBar);
        oTopPanel.add(oToolBarPanel, java.awt.BorderLayout.SOUTH);
        getContentPane().add(oTopPanel, java.awt.BorderLayout.NORTH);

        //-----------------------------------------------------
        // Main window
        //-----------------------------------------------------

        oTreeScrollPane.setMinimumSize(new Dimension(150, 26));
        // Layout: the tree on the left of oSplitPane, and on the right a vertical split with the
        // table above the file view.
        oSplitPane.setLeftComponent(oTreeScrollPane);

        oLogSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

        // Table
        oTableScrollPane.setMinimumSize(new Dimension(26, 125));
        // A minimum height of 125 pixels keeps some table rows visible when the vertical divider
        // is dragged down.
        oLogSplitPane.setTopComponent(oTableScrollPane);

        // Toolbar for log file
        oFileViewToolBarPanel.setLayout(new BorderLayout());

        oFileViewToolBar.setBorder(null);
        oFileViewToolBar.setFloatable(false);

        // Open file button
        oOpenButton.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/open16.gif")));
        oOpenButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        oOpenButton.setBorderPainted(false);
        oOpenButton.setFocusPainted(false);
        oOpenButton.setHorizontalAlignment(SwingConstants.LEFT);
        oOpenButton.setToolTipText(ResourceUtil.getI18NString("Button.open.tooltip"));
        oOpenButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openButtonActionPerformed(evt);
            }
        });

        oFileViewToolBar.add(oOpenButton);
        oFileViewToolBar.addSeparator();

        // Clear text area button
        oClearButton.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/clear16.gif")));
        oClearButton.setBorderPainted(false);
        oClearButton.setFocusPainted(false);
        oClearButton.setHorizontalAlignment(SwingConstants.LEFT);
        oClearButton.setToolTipText(ResourceUtil.getI18NString("Button.clear.tooltip"));
        oClearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });

        // Clear, refresh and tail start disabled; elementSelected or a file picked in the open
        // dialog enables them.
        oClearButton.setEnabled(false);
        oFileViewToolBar.add(oClearButton);

        // Refresh button
        oRefreshButton.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/refresh16.gif")));
        oRefreshButton.setBorderPainted(false);
        oRefreshButton.setFocusPainted(false);
        oRefreshButton.setHorizontalAlignment(SwingConstants.LEFT);
        oRefreshButton.setToolTipText(ResourceUtil.getI18NString("Button.refresh.tooltip"));
        oRefreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refreshButtonActionPerformed(evt);
            }
        });

        oRefreshButton.setEnabled(false);
        oFileViewToolBar.add(oRefreshButton);

        oTailOffIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/tail16.gif"));
        oTailOnIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/tail_on16.gif"));

        oTailButton.setIcon(oTailOffIcon);
        oTailButton.setBorderPainted(false);
        oTailButton.setFocusPainted(false);
        oTailButton.setHorizontalAlignment(SwingConstants.LEFT);
        oTailButton.setToolTipText(ResourceUtil.getI18NString("Button.tail.tooltip"));
        oTailButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tailButtonActionPerformed(evt);
            }
        });

        oTailButton.setEnabled(false);
        oFileViewToolBar.add(oTailButton);

        JToolBar oFindToolBar = new  JToolBar();
        oFindToolBar.setFloatable(false);

        // Find text field
        oSearchTextField.setColumns(16);
        oSearchTextField.setMargin(new Insets(0, 4, 0, 0));
        oFindToolBar.add(oSearchTextField);

        // Find first button
        oFindButton.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/find_first16.gif")));
        oFindButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        oFindButton.setText("First");
        oFindButton.setHorizontalAlignment(SwingConstants.LEFT);
        oFindButton.setToolTipText(ResourceUtil.getI18NString("Button.find.tooltip"));
        oFindButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findActionPerformed(evt);
            }
        });

        oFindToolBar.add(oFindButton);

        // Find next button
        oFindNextButton.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/find_next16.gif")));
        oFindNextButton.setText("Next");
        oFindNextButton.setHorizontalAlignment(SwingConstants.LEFT);
        oFindNextButton.setToolTipText(ResourceUtil.getI18NString("Button.findnext.tooltip"));
        oFindNextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findNextActionPerformed(evt);
            }
        });

        oFindToolBar.add(oFindNextButton);

        // Find last button
        oFindLastButton.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/find_last16.gif")));
        oFindLastButton.setText("Last");
        oFindLastButton.setToolTipText(ResourceUtil.getI18NString("Button.findlast.tooltip"));
        oFindLastButton.setHorizontalAlignment(SwingConstants.LEFT);
        oFindLastButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findLastActionPerformed(evt);
            }
        });

        oFindToolBar.add(oFindLastButton);
        oFileViewToolBar.addSeparator();
        oFileViewToolBar.add(oFindToolBar);

        // File view toolbar
        oFilenameLabel = new JLabel();

        // The filename label is EAST and the buttons WEST, so the name lines up with the panel's
        // right edge.
        oFileViewToolBarPanel.add(oFilenameLabel, BorderLayout.EAST);
        oFileViewToolBarPanel.add(oFileViewToolBar, BorderLayout.WEST);

        // Text area area for log files
        oTextArea.setEditable(false);
        // Style 0 is plain; a fixed-width font keeps log columns aligned.
        oTextArea.setFont(new Font("Courier", 0, 12));

        // These labels also act as the action commands that actionPerformed matches by prefix, so
        // renaming one changes which branch runs.
        String[] oaTextStrings = {"Copy", "Save as...", "XML viewer..."};
        oTextPopupMenu = new JPopupMenu();
        for (int iInd = 0; iInd < oaTextStrings.length; iInd++) {
            JMenuItem oMenuItem = new JMenuItem(oaTextStrings[iInd]);
            oMenuItem.addActionListener(this);
            oTextPopupMenu.add(oMenuItem);
        }

        // The popup trigger is checked on both press and release because platforms differ on which
        // mouse event counts as the trigger.
        oTextArea.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent oMouseEvent) {
                if (oMouseEvent.isPopupTrigger()) {
                    oTextPopupMenu.show(oMouseEvent.getComponent(),
                        oMouseEvent.getX(), oMouseEvent.getY());
                }
            }

            public void mouseReleased(MouseEvent oMouseEvent) {
                if (oMouseEvent.isPopupTrigger()) {
                    oTextPopupMenu.show(oMouseEvent.getComponent(),
                        oMouseEvent.getX(), oMouseEvent.getY());
                }
            }
        });

        oScrollPane.setViewportView(oTextArea);

        // Put all pieces together
        oFileViewPanel.setLayout(new BorderLayout());
        oFileViewPanel.add(oFileViewToolBarPanel, BorderLayout.NORTH);
        oFileViewPanel.add(oScrollPane, BorderLayout.CENTER);

        oLogSplitPane.setBottomComponent(oFileViewPanel);
        oSplitPane.setRightComponent(oLogSplitPane);
        getContentPane().add(oSplitPane, java.awt.BorderLayout.CENTER);

        // pack lays out the frame at preferred size; the constructor then replaces that size with
        // one based on the screen.
        pack();
    }


     //--------------------------------------------------------------------------

     final void windowIsClosing(java.awt.event.WindowEvent oWindowEvent) {

        // With unsaved changes the user may save, discard or stay; without changes the window goes
        // straight to stopping the tail and exiting.
        if (oAppLogConsole != null && oAppLogConsole.isDirty()) {


            int iChoice = JOptionPane.showConfirmDialog(this,
                ResourceUtil.getI18NString("Save.confirm"),
                ResourceUtil.getI18NString("Save.confirmTitle"),
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE);


            // Cancel, or closing the question dialog, returns and leaves the window open, which
            // works because the default close operation does nothing.
            if (iChoice == JOptionPane.CANCEL_OPTION
                || iChoice == JOptionPane.CLOSED_OPTION) {
                return;
            }

            // Save settings
            if (iChoice == JOptionPane.YES_OPTION) {
                // A failed save is shown and printed, but the exit below still goes ahead, so the
                // unsaved changes are lost.
                try {
                    oAppLogConsole.saveComponents();
                } catch (Exception oException) {

                    JOptionPane.showMessageDialog(this,
                        oException.getMessage(),
                        getTitle(), JOptionPane.ERROR_MESSAGE);
                    oException.printStackTrace();

                }
            }
        }

		// The tail is detached before System.exit ends the process.
		if (oTail != null) {
			oTail.refresh(null);	// This will stop tail
		}

        System.exit(0);
    }

    /**
     * Saves the console's components; a failure shows its message in a dialog and prints the stack
     * trace.
     */
    private void saveButtonActionPerformed(java.awt.event.ActionEvent oActionEvent) {

        //Save the list to file.
        if (oAppLogConsole != null) {
            try {
                oAppLogConsole.saveComponents();
            } catch (Exception oException) {

                JOptionPane.showMessageDialog(this,
                    oException.getMessage(),
                    getTitle(), JOptionPane.ERROR_MESSAGE);
                oException.printStackTrace();

            }
            // The tree and table are redrawn whether or not the save succeeded.
            oLogTree.repaint();
            oLogElementTable.updateUI();

        }
    }

    /**
     * Resets the console's components and rebuilds the tree even when the reset threw, so the tree
     * shows whatever state the console is left in.
     */
    private void oResetButtonActionPerformed(java.awt.event.ActionEvent oActionEvent) {

        if (oAppLogConsole != null) {
            try {
                oAppLogConsole.resetComponents();
            } catch (Exception oException) {

                JOptionPane.showMessageDialog(this,
                    oException.getMessage(),
                    getTitle(), JOptionPane.ERROR_MESSAGE);
                oException.printStackTrace();
            }
            refreshTree();
        }
    }

    /**
     * Reloads components through loadComponents, then rebuilds the tree even if loading failed.
     */
    private void oRestoreButtonActionPerformed(java.awt.event.ActionEvent oActionEvent) {

        if (oAppLogConsole != null) {
            try {
                oAppLogConsole.loadComponents();
            } catch (Exception oException) {

                JOptionPane.showMessageDialog(this,
                    oException.getMessage(),
                    getTitle(), JOptionPane.ERROR_MESSAGE);
                oException.printStackTrace();

            }
            refreshTree();
        }
    }

    /**
     * A new package dialog is built on each request, so nothing carries over between uses;
     * failures are only printed.
     */
    private void zipButtonActionPerformed(java.awt.event.ActionEvent oActionEvent) {

        try {

            oZipDialog = new ZipDialog(this, oAppLogConsole);
            oZipDialog.show();

        } catch (Exception oException) {
            oException.printStackTrace();
        }
    }


    /**
     * Alert management gets a new dialog each time, bound to the same console.
     */
    private void alertButtonActionPerformed(java.awt.event.ActionEvent oActionEvent) {

        try {

            AlertManagementDialog oAlertManagementDialog = new AlertManagementDialog(this, oAppLogConsole);
            oAlertManagementDialog.show();

        } catch (Exception oException) {
            oException.printStackTrace();
        }
		
    }


    /**
     * The About dialog is cached after first use.
     */
    private void aboutButtonActionPerformed(java.awt.event.ActionEvent oActionEvent) {

        try {

            if (oAboutDialog == null){
                oAboutDialog = new AboutDialog(this);
            }
            oAboutDialog.show();

        } catch (Exception oException) {
            oException.printStackTrace();
        }
		
    }


    /**
     * Rebuilds the root's children from the console's current component list and restores the
     * selection by matching each node's toString text against the old selection.
     */
    private void refreshTree() {
	    String oSelectedString = null;
	    DefaultMutableTreeNode oSelectedNode = (DefaultMutableTreeNode)
	        oLogTree.getLastSelectedPathComponent();

	    if (oSelectedNode != null) {
	        oSelectedString = oSelectedNode.toString();
	    }

        //Reset the list to the components
        Vector oLogComponentVector = oAppLogConsole.getLogComponents();
        // Row 0 is the root, which the tree shows; its children are rebuilt in place instead of
        // building a new model.
        DefaultMutableTreeNode oTopDefaultMutableTreeNode =
            (DefaultMutableTreeNode) oLogTree.getPathForRow(0).getLastPathComponent();

        oTopDefaultMutableTreeNode.removeAllChildren();

        DefaultMutableTreeNode oLeafDefaultMutableTreeNode = null;

        // Row 0 is the default, so if the old selection is gone or was the root, the root gets
        // selected and the summary is shown.
        int iSelectedRow = 0;
        for(int iInd = 0;
            oLogComponentVector != null && iInd < oLogComponentVector.size();
            iInd++){

            oLeafDefaultMutableTreeNode =
                new DefaultMutableTreeNode(oLogComponentVector.get(iInd));

            oTopDefaultMutableTreeNode.add(oLeafDefaultMutableTreeNode);
            if (oLeafDefaultMutableTreeNode.toString().equals(oSelectedString)){
                // Leaf i sits at row i+1 because the root occupies row 0; if the previously
                // selected name matches the third component, i is 2 and row 3 is selected again.
                iSelectedRow = iInd + 1;	// Top is index 0
            }
        } // end for


        ((DefaultTreeModel) oLogTree.getModel()).reload();

	    // Selecting a row fires valueChanged, which resets the file view and tells the console the
	    // component again.
	    oLogTree.setSelectionRow(iSelectedRow);
    }




    /**
     * Lets any file be viewed by wrapping its absolute path in a new LogElement that belongs to no
     * component.
     */
    private void openButtonActionPerformed(java.awt.event.ActionEvent oActionEvent) {

        // Open file dialog
		if (oOpenFileChooser == null) {
			// The starting directory "../logs" is relative to the process working directory.
			oOpenFileChooser = new JFileChooser("../logs");
		}
		int iReturnValue = oOpenFileChooser.showOpenDialog(this);

		if (iReturnValue == JFileChooser.APPROVE_OPTION) {
			oClearButton.setEnabled(true);
			oRefreshButton.setEnabled(true);
            oTailButton.setEnabled(true);
			if (oTail != null) {
				// The selection field is only replaced when the Tail exists, so refresh can
				// re-read the opened file later.
				oSelectedContentsLogElement = new LogElement();
			    oSelectedContentsLogElement.setLogFilename(oOpenFileChooser.
			        getSelectedFile().getAbsolutePath());
                oTail.refresh(oSelectedContentsLogElement);
			}
			// Shows only the file's name, not the full path used for tailing.
			oFilenameLabel.setText(oOpenFileChooser.getSelectedFile().getName() + "  ");
		}
    }


    private void clearButtonActionPerformed(java.awt.event.ActionEvent oActionEvent) {

		// After the user confirms with Yes, the Tail clears the contents; without a Tail nothing
		// happens.
		if (oTail != null) {

			// Confirm
			int iChoice = JOptionPane.showConfirmDialog(this,
				ResourceUtil.getI18NString("Clear.confirm"),
				ResourceUtil.getI18NString("Clear.confirmTitle"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);

			if (iChoice == JOptionPane.YES_OPTION) {

				oTail.clearContents();
			}
		}
    }


    /**
     * Opens the cached summary dialog and fills in the selected element's formatted filename when
     * that element reports isIpf.
     */
    private void summaryButtonActionPerformed(java.awt.event.ActionEvent oActionEvent) {

        try {

            if (oLogSummaryDialog == null) {

                oLogSummaryDialog =	new ViewSummaryDialog(this, oAppLogConsole);
            }

            oLogSummaryDialog.show();

            // Populate the combo with the selected filename, if any
            LogElement oLogElement = oAppLogConsole.getSelectedLogElement();

            if (	oLogElement != null &&
					oLogElement.isIpf()) {

                // Reads the selected element from the console a second time rather than reusing
                // oLogElement; both calls return the console's current selection.
                oLogSummaryDialog.setFilename(oAppLogConsole.
                    getSelectedLogElement().getFormatedLogFilename());
            }


        } catch (Exception oException) {
            oException.printStackTrace();
        }
    }


    /**
     * Creates the shared Ipf and the cached dialog on first use, shows it, then fills in the
     * selected element's filename when that element reports isIpf.
     */
    private void ipfButtonActionPerformed(java.awt.event.ActionEvent oActionEvent) {
        try {

            if (oIpf == null) {

                oIpf =	new Ipf();
            }

            if (oIpfViewDialog == null) {
                oIpfViewDialog = new ViewIpfDialog(this, oIpf, oAppLogConsole);
            }
            oIpfViewDialog.show();

            // Populate the combo with the selected filename, if any
            LogElement oLogElement = oAppLogConsole.getSelectedLogElement();

            if ((oLogElement != null) && (oLogElement.isIpf())) {

                oIpfViewDialog.setFilename(oLogElement.getFormatedLogFilename(), false);
            }

        } catch (Exception oException) {
            oException.printStackTrace();
        }
    }


    /**
     * Same steps as the IPF viewer, but the performance dialog gets only the shared Ipf, not the
     * console; exceptions here are ignored.
     */
    private void ipfPerfButtonActionPerformed(java.awt.event.ActionEvent oActionEvent) {

        try {
            if (oIpf == null) {
                oIpf = new Ipf();
            }

            if (oIpfPerfViewDialog == null) {
                oIpfPerfViewDialog = new ViewIpfPerfDialog(this, oIpf);
            }
            oIpfPerfViewDialog.show();

            // Populate the combo with the selected filename, if any
            LogElement oLogElement = oAppLogConsole.getSelectedLogElement();

            if ((oLogElement != null) && (oLogElement.isIpf())) {

                oIpfPerfViewDialog.setFilename(oLogElement.getFormatedLogFilename(), false);
            }

        } catch (Exception oException) {
        }
    }

    /**
     * The filename is only filled in when the raw log filename ends in ".xml"; otherwise the
     * viewer opens empty or keeps its earlier content.
     */
    private void xmlButtonActionPerformed(java.awt.event.ActionEvent oActionEvent) {
        try {

            if (oViewXmlDialog == null) {
                oViewXmlDialog = new ViewXmlDialog(this);
            } 
            oViewXmlDialog.show();
            LogElement oLogElement = oAppLogConsole.getSelectedLogElement();

            // Assuming that all xml files have extension .xml
            if (oLogElement != null
                && oLogElement.getLogFilename().endsWith(".xml")) {
                oViewXmlDialog.setFilename(oLogElement.getFormatedLogFilename());
            } 

        } catch (Exception oException){
        }

    }


    private void appButtonActionPerformed(java.awt.event.ActionEvent oActionEvent) {

        // Runs through cmd and "start" so Windows opens the element's formatted filename with its
        // associated program; the isWindowsOS check repeats the one that decided whether this
        // control exists.
        LogElement oLogElement = oAppLogConsole.getSelectedLogElement();

        if (oLogElement != null && ResourceUtil.isWindowsOS()) {

            // Open the log file with its associated Windows application
            try {
                Runtime.getRuntime().exec(new String[] {"cmd", "/c", "start", "\"\"",
                    oLogElement.getFormatedLogFilename()});
            } catch (Exception oException) {
                JOptionPane.showMessageDialog(this,
                    oException.getMessage(),
                    getTitle(), JOptionPane.ERROR_MESSAGE);
            }
        }
    }


    /**
     * Hands the last shown element back to the Tail; before anything has been selected or opened
     * this passes null.
     */
    private void refreshButtonActionPerformed(java.awt.event.ActionEvent oActionEvent) {

		if (oTail != null) {
	        oTail.refresh(oSelectedContentsLogElement);
		}
	}


    /**
     * A plain JButton does not toggle on click, so the selected flag is flipped by hand and used
     * as continuous-tail state; the icon shows the new state.
     */
    private void tailButtonActionPerformed(java.awt.event.ActionEvent oActionEvent) {

		boolean bSelected = ! oTailButton.isSelected();
		oTailButton.setSelected(bSelected);
		oTailButton.setIcon(bSelected ? oTailOnIcon : oTailOffIcon);

		if (oTail != null) {
			oTail.setContinuous(bSelected);
		}
    }


    /**
     * Offers to save unsaved changes first, with only Yes or No, then always opens the restart
     * dialog whatever the answer or save result.
     */
    private void restartButtonActionPerformed(java.awt.event.ActionEvent oActionEvent) {
        //Perform a client restart.

        // Offer to save unsaved changes first.
        if (oAppLogConsole != null && oAppLogConsole.isDirty()) {

          int iChoice = JOptionPane.showConfirmDialog(this,
            ResourceUtil.getI18NString("Save.confirm"),
            ResourceUtil.getI18NString("Save.confirmTitle"),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE);

          // Save settings
          if (iChoice == JOptionPane.YES_OPTION) {
            try {
              oAppLogConsole.saveComponents();
            } catch (Exception oException) {
              JOptionPane.showMessageDialog(this,
                oException.getMessage(),
                getTitle(), JOptionPane.ERROR_MESSAGE);

              oException.printStackTrace();
            }

            // Only the tree is repainted here, unlike saveButtonActionPerformed, which also
            // updates the table.
            oLogTree.repaint();
          }

        }

        //Now pull up the restart dialog.
        RestartDialog oTaskDialog = new RestartDialog(this, getTitle());

        oTaskDialog.show();
    }


    /**
     * Searches from the start of the text and selects the first match; searching "bc" in "abcabc"
     * selects 1 to 3.
     */
    private void findActionPerformed(java.awt.event.ActionEvent oActionEvent) {

		String oSearchString = oSearchTextField.getText();
		if (oSearchString == null || oSearchString.length() == 0) {
			return;
		}

		String oTextString = oTextArea.getText();
		int iFoundPosition = oTextString.indexOf(oSearchString);

		if (iFoundPosition >= 0) {
			oTextArea.select(iFoundPosition, iFoundPosition + oSearchString.length());

		} else {

			JOptionPane.showMessageDialog(this,
				'"' + oSearchString + "\" not found.",
				getTitle(), JOptionPane.INFORMATION_MESSAGE);
		}

		// Focus is moved back to the text area so the selection highlight shows while the search
		// field keeps the text.
		oTextArea.requestFocus();
    }


    /**
     * Searches from one character past the current selection start, so the current match is
     * skipped; after selecting 1 to 3 in "abcabc", searching for "bc" from 2 finds 4 to 6.
     */
    private void findNextActionPerformed(java.awt.event.ActionEvent oActionEvent) {

		String oSearchString = oSearchTextField.getText();
		if (oSearchString == null || oSearchString.length() == 0) {
			return;
		}

		int iSelectPosition = oTextArea.getSelectionStart();
		String oTextString = oTextArea.getText();
		// With nothing selected, selectionStart is the caret position, so the search starts just
		// after the caret and a match right at the caret is missed.
		int iFoundPosition = oTextString.indexOf(oSearchString, iSelectPosition + 1);


		if (iFoundPosition >= 0) {
			oTextArea.select(iFoundPosition, iFoundPosition + oSearchString.length());

		} else {

			JOptionPane.showMessageDialog(this,
				'"' + oSearchString + "\" not found.",
				getTitle(), JOptionPane.INFORMATION_MESSAGE);
		}
		oTextArea.requestFocus();
    }


    /**
     * Selects the final match using lastIndexOf; "bc" in "abcabc" gives 4 to 6.
     */
    private void findLastActionPerformed(java.awt.event.ActionEvent oActionEvent) {

		String oSearchString = oSearchTextField.getText();
		if (oSearchString == null || oSearchString.length() == 0) {
			return;
		}

		String oTextString = oTextArea.getText();
		int iFoundPosition = oTextString.lastIndexOf(oSearchString);

		if (iFoundPosition >= 0) {
			oTextArea.select(iFoundPosition, iFoundPosition + oSearchString.length());

		} else {

			JOptionPane.showMessageDialog(this,
				'"' + oSearchString + "\" not found.",
				getTitle(), JOptionPane.INFORMATION_MESSAGE);
		}
		oTextArea.requestFocus();
    }


    /**
     * Registers this frame for component-added events each time before showing the configuration
     * dialog, so componentAdded can rebuild the tree with components the dialog adds.
     */
    private void oWebspherePathItemActionPerformed(java.awt.event.ActionEvent oActionEvent) {

            try {

                //Add ComponentAdded listener to the appLogConsole
                oAppLogConsole.addComponentAddedListener(this);


                WebserverConfigDialog oWebspherePathDialog =
                    new WebserverConfigDialog(this, oAppLogConsole);

                oWebspherePathDialog.show();

            } catch (Exception oException) {
                oException.printStackTrace();

            }

    }



    // Opens the log viewer, or shows it again if it was already created
    private void logViewerButtonActionPerformed(ActionEvent evt) {

        // First use starts the log viewer, then looks it up among all open frames, because
        // normalRun returns no reference to it.
        if (logViewerFrame == null) {

            LVLogUI.normalRun(false);
            
            Frame[] frameList = LVLogUI.getFrames();
            
            for (int i = 0; i < frameList.length; i++) {
                // If no LVLogUI frame is found, the field stays null and the next click calls
                // normalRun again.
                if (frameList[i] instanceof LVLogUI) {
                    
                    logViewerFrame = (LVLogUI)frameList[i];
                    ImageIcon oImageIcon =
                        new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/axe16.gif"));
                    logViewerFrame.setIconImage(oImageIcon.getImage());  
                    
                    // The viewer's shutdown action is replaced so that closing it only hides the
                    // window and keeps the instance for reuse.
                    logViewerFrame.setShutdownAction(new AbstractAction() {
    
                        public void actionPerformed(ActionEvent e) {
        
                            disposeLogViewerFrame();
          
                        }
                    });
                  
                }
            }
        } else {
            
            // Later clicks show the kept instance instead of starting another viewer.
            logViewerFrame.show();
        }
    }


    /**
     * Hides rather than disposes, so logViewerButtonActionPerformed can show the same frame again.
     */
    final void disposeLogViewerFrame() {
        logViewerFrame.hide();
    }


    /**
     * Handler for Component Added
     */
    public void componentAdded(ComponentAddedEvent oComponentAddedEvent) {

        //Replace any component with the same name by the added one
        //and rebuild the tree.

        Vector oLogComponentVector = 
            oAppLogConsole.getLogComponents();

        // Removes entries whose name matches the added component, edits the Vector from
        // getLogComponents in place, then appends the added component and rebuilds the tree.
        for(int i = 0; i < oLogComponentVector.size(); i++) {

          LogComponent oLogComponent =
             (LogComponent)oLogComponentVector.get(i);

          if (oLogComponent.getName().equals(
        	oComponentAddedEvent.getAddedComponent().getName())) {
        	  
            oLogComponentVector.remove(i); 
          }
        }

        // The append goes through a second getLogComponents call, so it reaches the console's list
        // only if that call returns the same Vector that was just edited.
        oAppLogConsole.getLogComponents().add(
            oComponentAddedEvent.getAddedComponent());


        refreshTree();
    }


    /**
     * Handler for Component Removed
     */
    public void componentRemoved(ComponentRemovedEvent oComponentRemovedEvent) {

        // Removes every component whose name equals the removed component's name from the
        // console's list, then rebuilds the tree, which keeps the old selection if its name is
        // still present.
        Vector oLogComponentVector = oAppLogConsole.getLogComponents();

        for(int i = 0; i < oLogComponentVector.size(); i++) {

          LogComponent oLogComponent =
            (LogComponent)oLogComponentVector.get(i);

          if (oLogComponent.getName().equals(
        	oComponentRemovedEvent.getRemovedComponent().getName())) {
        	  
            oLogComponentVector.remove(i);
          }
        }

        refreshTree();
    }

    /**
     * Builds a new help window on every request; the field holds only the latest one.
     */
    private void helpButtonActionPerformed()
    {
      oHelpFrame = new HelpFrame();
      oHelpFrame.show();
    }


    /**
     * Export and import dialogs are built anew each time, working on the same console.
     */
    private void oExportSettingsItemActionPerformed(ActionEvent evt) {
        ExportSettings oExportSettings =
            new ExportSettings(this, oAppLogConsole);
        oExportSettings.show();
    }


    private void oImportSettingsItemActionPerformed(ActionEvent evt) {
        ImportSettings oImportSettings =
            new ImportSettings(this, oAppLogConsole);
        oImportSettings.show();
    }

    /**
     * Builds one XML document with a systemConfiguration root, appending the platform properties
     * and then the output of the four parsers in fixed order. The result is made only once and
     * kept in oViewSystemConfig.
     */
    private void extractConfigurationInfo() {

      if (oViewSystemConfig == null) {

        // The order of the appends sets the order of sections in the document: platform
        // properties, then Ans, BmtIpf, CogConfigIpf and CogStartup.
        String oXmlString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        oXmlString += "<systemConfiguration>\n";

        PlatformProperties oPlatformProperties = PlatformProperties.getInstance();

        oXmlString += oPlatformProperties.getXmlString();

        AnsPropertiesParser oAnsPropertiesParser = new AnsPropertiesParser();
        oXmlString += oAnsPropertiesParser.getXmlString();

        BmtIpfConfigParser oBmtIpfConfigParser = new BmtIpfConfigParser();
        oXmlString += oBmtIpfConfigParser.getXmlString();
        
        CogConfigIpfParser oCogConfigIpfParser = new CogConfigIpfParser();
        oXmlString += oCogConfigIpfParser.getXmlString();

        CogStartupParser oCogStartupParser = new CogStartupParser();
        oXmlString += oCogStartupParser.getXmlString();

        oXmlString += "</systemConfiguration>\n";

        oViewSystemConfig = new ViewSystemConfiguration(oXmlString);
      }
      
      // Every click after the first reuses the cached view without collecting the configuration
      // again.
      oViewSystemConfig.show();
    }
    

}

/*
 * Builds and runs the main window of a configuration editor as one JFrame. The window holds a menu
 * bar, a toolbar, a configuration tree on the left, a navigation header, table and information
 * panel on the right, and a status bar that can show the install path. init builds the window in a
 * fixed order: temp directory, fonts, UI defaults, actions, then (outside wizard mode) menus,
 * toolbar, table, tree, status bar and saved window geometry; getLock, initDataManager and
 * checkJava cover locking, loading the configuration and validating the runtime. Menu, toolbar and
 * popup events go through CnfgSwingAction objects to the action_ methods, which build ICnfgTask
 * arrays and run them through the shared CnfgActionEngine and one reused CnfgTaskDialog via
 * runAction. Static fonts and controlHeight are shared with other classes, and action_Exit writes
 * preferences back before the process ends.
 */
package com.norbevia.crconfig;

import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.crconfig.data.CnfgAction;
import com.norbevia.crconfig.data.CnfgActionEngine;
import com.norbevia.crconfig.data.CnfgActionGenCrypto;
import com.norbevia.crconfig.data.CnfgActionOld;
import com.norbevia.crconfig.data.CnfgNodeDeletedEvent;
import com.norbevia.crconfig.data.CnfgServiceFolderChangedEvent;
import com.norbevia.crconfig.data.CnfgServiceFolderChangedListener;
import com.norbevia.crconfig.data.ConfigFileNotFoundException;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.DataManagerException;
import com.norbevia.crconfig.data.Folder;
import com.norbevia.crconfig.data.ICnfgAction;
import com.norbevia.crconfig.data.Option;
import com.norbevia.crconfig.data.ServiceFolder;
import com.norbevia.crconfig.data.ServiceManager;
import com.norbevia.crconfig.data.StartupFileException;
import com.norbevia.crconfig.data.TemplatedParameter;
import com.norbevia.indications.LogIPFControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.BorderUIResource;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Implements ItemListener for the two 'New' submenus and ServiceManagerListener for status-bar
 * text. CnfgServiceFolderChangedListener lets it refresh Start, Stop and Restart enablement, and
 * DataManager.ITaskCollector gives a wait cursor and an error dialog while tasks are built. The
 * single instance is created when the class loads and returned by getInstance.
 */
public class CRConfigFrame extends JFrame implements ItemListener, 
    ServiceManager.ServiceManagerListener, CnfgServiceFolderChangedListener,
    DataManager.ITaskCollector
{

    // Singleton Design Pattern
    private static final CRConfigFrame INSTANCE = new CRConfigFrame();

    /**
     * Relative to the working directory; init passes it to resolveEffectivePath, and a failure
     * there is only logged.
     */
    private static final String m_sLogsDir = "../logs";   // Our logs dir.

    /**
     * Holds the toolbar at the north edge of the content pane; created only outside wizard mode.
     */
    private JPanel m_topPanel;
    /**
     * Shared by every runAction call. It is created in init before the actions, so it exists in
     * wizard mode as well.
     */
    public CnfgActionEngine m_actionEngine;
    /**
     * Created lazily by getTaskDialog, so every action and test pause task reuses one progress
     * dialog.
     */
    private CnfgTaskDialog  m_taskDialog;

    /**
     * Stays null when setTempDir cannot resolve or canonicalize the path. It is set but does not
     * exist when mkdirs fails, which is why setupFonts and cleanTempDir check exists().
     */
    private File m_tmpDir;                          // the temporary directory for cogconfig
    /**
     * Files that appeared in the temp directory while setupFonts ran, kept so cleanTempDir can
     * delete those at exit and leave files that were already there. Stays null when the directory
     * did not exist before font setup.
     */
    private ArrayList m_tempFiles;

    /**
     * Read from the HelpPath preference in init, with a default written back when absent, then
     * resolved for path variables. resolveHelpFilePath appends the locale folder and file name to
     * it.
     */
    private String m_sHelpPath;
    private String m_sContentsFileName;
    private String m_sCopyrightFileName;

    /**
     * Preferred width of the tree scroll pane set in createDualPane.
     */
    public static final int DEFAULT_WIDTH = 200;
    /**
     * Minimum width and height for the tree and table panes. MIN_HEIGHT is also the floor for
     * controlHeight in setControlHeight.
     */
    private static final int MIN_WIDTH = 150;
    private static final int MIN_HEIGHT = 20;
    private JPanel cLeftContentPanel;
    private JScrollPane cTreeScrollPane;
    private JPanel cExplorerPanel;
    private JLabel cExplorerLabel;
    /**
     * Its selection drives most actions: they read getLastSelectedPathComponent and cast the
     * node's user object to Folder.
     */
    protected CnfgTree cCnfgTree;

    private JPanel cRightContentPanel;
    private JScrollPane m_tableScrollPane;
    protected JScrollPane m_infoScrollPane;
    private JPanel cNavPathPanel;
    protected InformationPanel m_infoPanel;
    
    private NavigationLabel cNavPathLabel;
    private JSplitPane cSplitPane;
    /**
     * Splits the navigation header and table (top) from the information panel (bottom);
     * action_Exit saves its divider as HorizontalDividerLocation.
     */
    protected JSplitPane m_infoTableSplitPane;
    /**
     * Set by setScrollPaneMinSize from getMaxHeight, so it holds a pixel height. resizeInfoPane
     * adds it to the scrollbar width to form the information panel's right margin.
     */
    protected static int m_maxCharWidth = 0;

    protected CnfgTable cCnfgTable;
    protected CnfgTableModel cCnfgTableModel;
    /**
     * The status label is null until init builds it, and updateStatusLabel checks for that before
     * touching it.
     */
    private JPanel m_xcStatusPanel;
    private JLabel m_xcStatusLabel;

    // Actions
    protected CnfgSwingAction m_actionFileSave;
    protected CnfgSwingAction m_actionFileSaveUTF8;
    protected CnfgSwingAction m_actionFileExport;
    protected CnfgSwingAction m_actionActionsGenWar;
    protected CnfgSwingAction m_actionFileExit;
    protected CnfgSwingAction m_actionViewToolbar;
    protected CnfgSwingAction m_actionViewInstallPath;
    protected CnfgSwingAction m_actionViewFont;
    protected CnfgSwingAction m_actionEditRename;
    protected CnfgSwingAction m_actionEditDelete;
    /**
     * Start, Stop and Restart are enabled or disabled by updateRunningActions and
     * serviceFolderChanged. Their menu items and toolbar buttons are added only when BTSV or CCD
     * is installed.
     */
    protected CnfgSwingAction m_actionActionsStart;
    protected CnfgSwingAction m_actionActionsStop;
    protected CnfgSwingAction m_actionActionsRestart;
    protected CnfgSwingAction m_actionActionsGlobalConfig;
    protected CnfgSwingAction m_actionActionsTest;
    protected CnfgSwingAction m_actionEditResetToDefault;
    protected CnfgSwingAction m_actionHelpContents;
    protected CnfgSwingAction m_actionHelpNorbeviaOnTheWeb;
    protected CnfgSwingAction m_actionHelpAbout;

    // Menus - general
    private JMenuBar m_menuBar;
    private JMenuItem m_menuFileSave;
    private JMenuItem m_menuFileSaveUTF8;
    private JMenuItem m_menuFileExport;
    private JMenuItem m_menuActionsGenWar;
    private JMenuItem m_menuFileExit;
    private JCheckBoxMenuItem m_menuViewToolbar;
    private JCheckBoxMenuItem m_menuViewInstallPath;
    private JMenuItem m_menuViewFont;
    /**
     * The two 'New' submenus behave differently. The Edit menu one is filled once from the whole
     * tree and afterwards only enabled or disabled; the popup one is emptied and rebuilt from the
     * selected folder on each item event (see itemStateChanged).
     */
    protected JMenu m_menuEditNew_main;
    protected JMenu m_menuEditNew_popup;
    private JMenuItem m_menuEditRename;
    private JMenuItem m_menuEditDelete;
    /**
     * Left null by createMenus unless BTSV or CCD is installed, as are the Stop and Restart items
     * below.
     */
    private JMenuItem m_menuActionsStart;
    private JMenuItem m_menuActionsStop;
    private JMenuItem m_menuActionsRestart;
    private JMenuItem m_menuActionsTest;
    private JMenuItem m_menuEditResetToDefault;
    JMenuItem m_menuHelpContents;
    JMenuItem m_menuHelpNorbeviaOnTheWeb;
    private JMenuItem m_menuHelpAbout;

    private JToolBar m_toolBar;
    /**
     * Kept as Boolean objects and passed as such to CnfgPreferences.setProperty in action_Exit.
     * The toggle actions replace the object instead of changing it.
     */
    private Boolean m_bIsToolbarVisible = new Boolean(true);
    Boolean m_bIsInstallPathVisible = new Boolean(false);
    /**
     * Created in createMenus, with a drawn border on Windows; closePopups hides both.
     */
    protected JPopupMenu treePopupMenu;
    protected JPopupMenu tablePopupMenu;
    protected JMenuItem m_tableResetToDefault;

    // Listeners for action state changes
    protected MenuToolbarLogicListener m_mtblL;
    /**
     * Both this listener and m_mtblL are attached in createDualPane to tree selection, tree and
     * table focus, and table list selection; m_mtblL also receives node insert and delete events
     * from DataManager.
     */
    private ResetToDefaultListener m_rtdL;

    // font
    private static Font adminFont;
    /**
     * These static fonts, together with adminFont, are set first by setupFonts and replaced by
     * updateFonts or setDefaultFont. adminButtonFont and navPathLabelFont are the same objects as
     * adminFont and explorerLabelFont, and other classes read them through the static getters.
     */
    private static Font adminBoldFont;
    private static Font adminButtonFont;
    private static Font explorerLabelFont;
    private static Font navPathLabelFont;
    /**
     * Row height for the status bar and the navigation header, never below MIN_HEIGHT;
     * setControlHeight recomputes it from the current font.
     */
    protected static int controlHeight;

    protected static final Insets ins = new Insets(0, 2, 0, 0);

    private JMenuItem m_menuActionsGlobalConfig;

    // font selection
    DialogFontChooser m_fontChooser;

    // IPF initialization
    private boolean m_bIPFInitialized;
    
    /** The formatted, displayed, install path. Computed once & reused in subsequent calls. */
    private StringBuffer m_sbInstallPath;

    // Cached class objects for the isInstance checks.
    static Class jMenuItemClass;
    /**
     * These Class objects for isInstance checks start null and are looked up by name through
     * loadClass on first use. Each use site assigns the field with the same conditional
     * expression, so later checks reuse the cached value.
     */
    static Class jMenuClass;
    static Class stringClass;
    static Class integerClass;
    static Class cnfgMenuClass;
    static Class jScrollPaneClass;
    static Class serviceFolderClass;
    static Class booleanClass;
    static Class folderClass;
    static Class parameterClass;
    static Class cnfgTreeClass;
    static Class cnfgTableClass;

    /**
     * Returns the frame created when the class loaded; every call yields the same object.
     */
    public static CRConfigFrame getInstance() {

        return INSTANCE;
    }

    public void updateUIDefaults()
    {
    	UIDefaults ui_defaults = UIManager.getDefaults();
    	
	    // Walks every key in the current defaults. Button.font (compared ignoring case) gets
	    // adminButtonFont, and any other key ending in .font or .acceleratorFont gets adminFont,
	    // so components created or re-UI'd afterwards pick up the chosen fonts. Both fonts must
	    // already be set by setupFonts or updateFonts.
	    Enumeration k_oKey = ui_defaults.keys();
	    while (k_oKey.hasMoreElements())
	    {
			String s_oStringKey = k_oKey.nextElement().toString();
			
	        if (s_oStringKey.compareToIgnoreCase("Button.font") == 0) {
	            UIManager.put(s_oStringKey, adminButtonFont);
	        }
	        else if ((s_oStringKey.endsWith(".font")) || (s_oStringKey.endsWith(".acceleratorFont"))) {
	            UIManager.put(s_oStringKey, adminFont);
	        }	    	
	    }
	    
	    // add the CnfgMenuItemUI for the 1.4 version of java 
	    String sVersion = System.getProperty("java.version");
	    // The MenuItemUI is replaced by CnfgMenuItemUI only when the java.version string starts
	    // with 1.4; other runtimes keep the look and feel's own menu item UI.
	    if(sVersion.startsWith("1.4"))
	        UIManager.getDefaults().put("MenuItemUI", "com.norbevia.crconfig.CnfgMenuItemUI");
    }

    /**
     * Dots per inch reported by the default toolkit; the two font-size conversions divide or
     * multiply by this value.
     */
    public int getScreenRes()
    {        
        // return the screen resolution
        return (int) Toolkit.getDefaultToolkit().getScreenResolution();
    }

    /**
     * Inverse of getTrueFontSize: converts a pixel size back to points at the current resolution,
     * with a floor of 8, and odd results above 12 move up to the next even size. At 96 dpi, 11
     * gives round(792/96) = 8, 16 gives 12, which stays 12, and 20 gives 15, which becomes 16.
     */
    public int upgradeFontSize(int fontSize)
    {
        int screenRes = getScreenRes();

        int convertedSize = Math.round((72f*fontSize)/screenRes);
        
        if (convertedSize < 8)
            return (8);
        
        if (convertedSize > 12 && convertedSize % 2 == 1)
        	return convertedSize + 1;
        else
        	return convertedSize;
        
    }

    /**
     * Does nothing unless DataManager reports useJCAM. A zero status from the light check returns
     * at once, skipping the dialogs and the property file update. Any other status goes to the
     * heavy check, which runs on BusyIndicationThread while the wait dialog is shown.
     */
    public void checkJava()
    {
        if (DataManager.getInstance().useJCAM())
        {
            int status = 0;

            // first, perform a light weight check on the running java
            if ((status = DataManager.getInstance().lightCurrentJavaValidation()) == 0)
                return;

            Object[] messages = {
                new StringBuffer(CnfgResource.getMessage("Message.java.check.explanation")).append("\n").toString(),
                CnfgResource.getMessage("Message.request.user.to.wait") };
            DialogMessage dlgProgress = DialogMessage.getWaitDialog(messages, 
                DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_ACTION_RUNNING);  
                
            // Run the heavy check in a separate thread while the wait dialog is shown.
            BusyIndicationThread prg = new BusyIndicationThread(this, status, dlgProgress);    
            // The thread is started before show is called, and its results are read only after
            // show returns.
            prg.start();
            
            // Show the wait dialog. The worker thread dismisses it.
            dlgProgress.show();        

            // A status of 0 means the heavy check found nothing. If the check throws, the thread
            // logs the exception and the status keeps its initial 0, so the code below treats it
            // as passed.
            int ret = prg.getReturnedStatus();
            ArrayList lErrors = prg.getReturnedErrors();
            if (ret != 0)
            {
                String str = DataManager.getJavaErrorMessage(ret);
                // For status 999 the message gets the regenkey resolution text appended. When BTSV
                // is installed and the named service is registered and running, the check-service
                // text naming that service is appended too. The same status sets the last
                // DialogJavaValidation argument to true.
                if (ret == 999)
                {
                    StringBuffer sBuf = new StringBuffer(str);
                    sBuf.append("\n\n").append(
                        CnfgResource.getMessage("Message.task.error.cryptokeys.mismatch.regenkey.resolution"));

                    boolean isServiceRunning = false;
                    if (DataManager.getInstance().isBTSVInstalled() &&
                        ServiceManager.getName() != null &&
                        ServiceManager.isRegistered() &&
                        ServiceManager.isRunning())
                    {
                        isServiceRunning = true;
                    }

                    if (isServiceRunning)
                    {
                        String serviceName = ServiceManager.getName();
                        Object[] arg = {serviceName};
                        sBuf.append("\n\n").append(
                            CnfgResource.getMessage("Message.task.error.cryptokeys.mismatch.regenkey.resolution.checkservice", arg));
                    }

                    str = sBuf.toString();
                }


                DialogJavaValidation dlg = new DialogJavaValidation(this, str, lErrors, ret == 999);
                dlg.show();
                // Exit value 0 runs the CnfgActionGenCrypto tasks as a non-cancellable action, and
                // 1 ends the process with status 1. Any other value falls through to the property
                // file update.
                int result = dlg.getExitValue();

                if (result == 0) // REGENERATE KEYS
                    runAction(new CnfgAction() {
                        public ICnfgTask[] getTasks() {                        
                            return new CnfgActionGenCrypto().getTasks(new ArrayList(),new CnfgTestInitializationFeedback());
                        }}, false);

                else if (result == 1) // EXIT
                    System.exit(1);
            }

            // Update cogconfigjava.prop
            DataManager.getInstance().updateJavaPropFile();
        }
    }

    /**
     * Converts a point size to pixels at the screen resolution, using 72 points per inch: at 96
     * dpi, 8 gives round(768/72) = 11 and 11 gives round(1056/72) = 15. setupFonts and
     * setDefaultFont derive every admin font at this pixel size.
     */
    public int getTrueFontSize(int fontSize)
    {
        int screenRes = getScreenRes();

        return Math.round((fontSize * screenRes) / 72f);
    }

    /**
     * Uses getMaxHeight (tallest glyph bounds plus 4) with MIN_HEIGHT as a floor: a measured 18
     * gives 20, and a measured 24 stays 24. The value is static and sizes both the status bar and
     * the navigation header.
     */
    public void setControlHeight(Font font)
    {
    	// Set the control height, based on the max height (which includes descent)
    	int height = getMaxHeight(font);
    	if (height > MIN_HEIGHT)
    		controlHeight = height;
    	else
    		controlHeight = MIN_HEIGHT;     			
    }
    
	/**
	 * Applies a newly chosen font at runtime. It needs the full UI built by init, outside wizard
	 * mode, because it reaches the labels, table, tree, menus, popups and status bar directly.
	 * Derived fonts are rebuilt first, then the UIManager defaults, then each component, and the
	 * status bar height last because it is measured from the new font.
	 */
	public void updateFonts(Font font)
	{
		// Set the new font on the window
	    adminFont = font;
	    // Bold variant at the same size. The explorer and navigation headers share one bold font
	    // two points larger.
	    adminBoldFont = new Font(adminFont.getName(), Font.BOLD, adminFont.getSize());
	    adminButtonFont = adminFont;
	    explorerLabelFont = new Font(adminFont.getName(), Font.BOLD, adminFont.getSize() + 2);
	    navPathLabelFont = explorerLabelFont;

        m_fontChooser.setFont(adminFont);
        cExplorerLabel.setFont(explorerLabelFont);
        cNavPathLabel.setFont(navPathLabelFont);
        cNavPathPanel.setFont(navPathLabelFont);

		// Update the UI defaults
		updateUIDefaults();
		
		// Update the window itself
	    this.setFont(adminFont);
	    
	    // Update table height & format
	    cCnfgTable.setFont(adminFont);
	    // Row height depends on the font, so it is recomputed after setFont.
	    cCnfgTable.setCnfgTableHeight();

        // Update the information panel
        m_infoPanel.setFont(adminFont);

	    // Update the Main Menu and sub components
	    for (int i=0; i < m_menuBar.getMenuCount(); i++)
	    {
	        // Visits each top-level menu's direct children. JMenu is a subclass of JMenuItem, so a
	        // submenu passes the first check and then has its own children updated, one level
	        // deep.
	        JMenu menu = (JMenu) m_menuBar.getMenu(i);
	        for (int j=0; j < menu.getMenuComponentCount(); j++) 
	        {
	        	if ((jMenuItemClass == null ? jMenuItemClass = loadClass("javax.swing.JMenuItem") : jMenuItemClass).isInstance(menu.getMenuComponent(j)))
	        	{
		            JMenuItem menuItem = (JMenuItem) menu.getMenuComponent(j);
		            menuItem.setFont(adminFont);
		            
		            // Items with an accelerator are re-UI'd so their accelerator text is laid out
		            // again with the font now set in the UI defaults.
		            if (menuItem.getAccelerator() != null)
		            	menuItem.updateUI();                                    
		        	            
		        	if ((jMenuClass == null ? jMenuClass = loadClass("javax.swing.JMenu") : jMenuClass).isInstance(menu.getMenuComponent(j)))
		        	{
			            JMenu subMenu = (JMenu) menu.getMenuComponent(j);
					    for (int t = 0; t < subMenu.getMenuComponentCount(); t++) 
					    	subMenu.getMenuComponent(t).setFont(adminFont);		            
		        	}                
	        	}
	        }
	        menu.setFont(adminFont);
	    }
	    
	    // update the popup menus
	    m_menuEditNew_popup.setFont(adminFont);
	    m_tableResetToDefault.setFont(adminFont);
	    tablePopupMenu.setFont(adminFont);
		
	    //update the Tree
	    JLabel label = (JLabel) cCnfgTree.getCellRenderer();
	    label.setFont(adminFont);
	    cCnfgTree.setFont(adminFont);
	    cCnfgTree.setCnfgTreeHeight();
	    
	    // update for any existing, visible, dialogs
		DialogMessage.updateFont(adminButtonFont);
		getTaskDialog().updateFonts();
		
		// Update Status bar
		// Update the metrics, then the panel	    
		setControlHeight(font);
		m_xcStatusLabel.setFont(adminFont);
		m_xcStatusPanel.setPreferredSize(new Dimension(750, controlHeight));
		
		treePopupMenu.setFont(adminFont);
		// Only the tree popup's direct children get the font here.
		for (int i=0; i < treePopupMenu.getComponentCount(); i++)
		{
			Component comp = treePopupMenu.getComponent(i);
			comp.setFont(adminFont);
		}
		
	}

    /**
     * Registers the wizard singleton for DataManager's data-loaded events; init calls this only
     * outside wizard mode.
     */
    private void addWizardListener()
    {
        CnfgWizard cCnfgWizard = CnfgWizard.getInstance();
        DataManager.getInstance().addCnfgDataLoadedListener(cCnfgWizard);
    }
    
    /**
     * Initializes the application
     * <p>
     * @param isWizardMode boolean indicating if the application is being launched in wizard mode
     * @return nothing
     */
    @SuppressWarnings("serial") 
    public void init(boolean isWizardMode) throws Exception
    {

        // setTempDir runs before setupFonts because setupFonts lists the temp directory before and
        // after font loading to record new files. updateUIDefaults comes next because it needs the
        // fonts that setupFonts chose.
        setTempDir();
        setupFonts();
        updateUIDefaults();
        
        // Resolve the logs location.
        try {
            // A failure to resolve the logs folder is only logged, and startup continues.
            DataManager.getInstance().resolveEffectiveFolderPath(m_sLogsDir);
        } catch (DataManagerException e) {
            CnfgLog.error(e);
        }
        
        // Windows-only defaults: pressed menus keep the normal menu background, the scrollbar
        // track gets a light grey, and focused table and list cells get a 1-pixel empty border
        // with the system selection colours.
        if (CnfgUtils.isWindowsPlatform())
        {
	        UIDefaults defaults = UIManager.getDefaults();
	        defaults.put("Menu.pressedBackground", defaults.get("Menu.background"));
	        defaults.put("Menu.borderPainted", new Boolean(true));
	        defaults.put("ScrollBar.track", new Color(240, 240, 240));
	        Object lineBorder = new BorderUIResource.EmptyBorderUIResource(1,1,1,1);
	        defaults.put("Table.focusCellHighlightBorder", lineBorder);
	        defaults.put("Table.focusCellBackground", SystemColor.textHighlight);
	        defaults.put("Table.focusCellForeground", SystemColor.textHighlightText);
	        defaults.put("List.focusCellHighlightBorder", lineBorder);
        }

        // Each help setting is read from preferences. When one is missing, a default is used and
        // stored back as a preference.
        m_sHelpPath = (String)CnfgPreferences.getInstance().getProperty("HelpPath", 
        	stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass);
        
        if( m_sHelpPath == null )
        {
            m_sHelpPath = "../webcontent/documentation";
            CnfgPreferences.getInstance().setProperty("HelpPath", m_sHelpPath);
        }

        // Resolve the path to any variables, if they exist
        m_sHelpPath = DataManager.getInstance().getCfgApi().resolveEffectivePath(m_sHelpPath);

        m_sContentsFileName = (String)CnfgPreferences.getInstance().getProperty("HelpContentsFilename", 
        	stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass);
        
        if(m_sContentsFileName == null)
        {
            m_sContentsFileName = "ug_inst_crn_cnfg_a.html";
            CnfgPreferences.getInstance().setProperty("HelpContentsFilename", m_sContentsFileName);
        }
        m_sCopyrightFileName = (String)CnfgPreferences.getInstance().getProperty("HelpCopyrightFilename", 
        	stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass);
        
        if(m_sCopyrightFileName == null)
        {
            m_sCopyrightFileName = "norbevia_copyright";
            CnfgPreferences.getInstance().setProperty("HelpCopyrightFilename", m_sCopyrightFileName);
        }

        // Created before initActions and before the wizard-mode return, so both modes can run
        // actions through runAction.
        m_actionEngine = new CnfgActionEngine();

        // create top application frame
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// The title includes the local host name when it resolves; UnknownHostException falls back
		// to the plain title.
		try {
		    Object[] args = {InetAddress.getLocalHost().getHostName()};
		    setTitle(CnfgResource.getMessage("Application.titleWithServerName", args));
		} catch(UnknownHostException eee) {
		    // something went wrong - just revert to no host specified
     	 	setTitle(CnfgResource.getMessage("Application.title"));
		}
		
	    // Windows gets the small icon, and other platforms get the 32-pixel variant.
	    if (CnfgUtils.isWindowsPlatform())
	        setIconImage(CnfgImageLoader.loadImage("Norbevia_Reportnet_configuration.gif"));
	    else
		    setIconImage(CnfgImageLoader.loadImage("Norbevia_Reportnet_configuration_32.gif"));
	    	
        getContentPane().setLayout(new BorderLayout());

        // create actions once and reuse them
        initActions();

        // Wizard mode stops here: no menus, toolbar, table, tree or status bar are built, and the
        // frame is not registered with ServiceManager. Methods that touch those components, such
        // as updateFonts, are not usable in that mode.
        if(isWizardMode)
            return;

        // Register the frame as a ServiceManager listener
        ServiceManager.addListener(this);

        addWizardListener();

        // create all the parts of the main window
        createMenus();
        setJMenuBar(m_menuBar);
        createToolbar();

        // create data table
        createTable();

        // create application layout
        createDualPane();
                        
        // add the top 'panel' to the frame, holding the toolbar
        m_topPanel = new JPanel();
        m_topPanel.setLayout(new BorderLayout());

        // Ctrl+F3 opens DialogProperties. It is registered for both the focused-ancestor and the
        // focused-window conditions, so it fires wherever focus sits inside the frame.
        DevInfoListener dev = new DevInfoListener();
        ((JComponent) getContentPane()).registerKeyboardAction( dev , KeyStroke.getKeyStroke( KeyEvent.VK_F3, InputEvent.CTRL_MASK ), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);   
        ((JComponent) getContentPane()).registerKeyboardAction( dev , KeyStroke.getKeyStroke( KeyEvent.VK_F3, InputEvent.CTRL_MASK ), JComponent.WHEN_IN_FOCUSED_WINDOW);        
        
        m_topPanel.add(m_toolBar, BorderLayout.CENTER);
        getContentPane().add(m_topPanel, BorderLayout.NORTH);

            
        // Create the status bar  
		m_xcStatusLabel = new JLabel("");
		// Status bar border: an outer sunken frame (shadow top and left, highlight bottom and
		// right) and an inner bevel, drawn darker on Windows. The insets of 1 pixel on top, right
		// and bottom and 3 on the left keep the text off the lines.
		EmptyBorder aBorder = new EmptyBorder(1,3,1,1) {
			public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) 
			{                        
				g.setColor(SystemColor.controlShadow);
				g.drawLine(x,y,x+w-1,y); // top
				g.drawLine(x,y+1,x,y+h-1); // left
				g.setColor(SystemColor.controlLtHighlight);
				g.drawLine(x,y+h,x+w-1,y+h); // bottom                        
				g.drawLine(x+w,y,x+w,y+h-1); // right

				// do the internal bevel around the status bar
				if(CnfgUtils.isWindowsPlatform())
				{
				    g.setColor(SystemColor.controlShadow.darker());
				    g.drawLine(x + 1, y + 1, x + 1 + w - 2, y + 1); // top
				    g.drawLine(x +1, y + 2, x + 1, y + 1 + h - 2); // left
				    g.setColor(SystemColor.controlLtHighlight.darker());
				    g.drawLine(x + 1, y + 1 + h -1, x + 1 + w - 2, y + 1 + h -1); // bottom                        
				    g.drawLine(x + 1 + w -1, y + 1, x + 1 + w -1, y + 1 + h - 2 ); // right
				}
				
				else 
				{
				    g.setColor(SystemColor.controlShadow);
				    g.drawLine(x + 1, y + 1, x + 1 + w - 2, y + 1); // top
				    g.drawLine(x +1, y + 1, x + 1, y + h - 2); // left
				    g.setColor(SystemColor.controlLtHighlight);
				    g.drawLine(x + 1, y + h -1, x + w - 1, y + h -1); // bottom                        
				    g.drawLine(x + w -1, y + 1, x + w -1, y + h -1); // right
				}
			}            
		};
		m_xcStatusLabel.setBorder(aBorder);
		m_xcStatusPanel = new JPanel();
		m_xcStatusPanel.setLayout(new BorderLayout());
		
		m_xcStatusPanel.add(m_xcStatusLabel);		
		m_xcStatusPanel.setPreferredSize(new Dimension(750, controlHeight));
		getContentPane().add(m_xcStatusPanel, BorderLayout.SOUTH);
		
		// Update the status bar before setting the visible state of the bar.
        m_bIsInstallPathVisible = getInstallPathState();
		// The preference sets the initial state. At this point the label has no width, so in the
		// visible case neither fit test passes and the full path is set; the resize listener below
		// refits it once the panel has a real width.
		if(m_bIsInstallPathVisible)
		{
		    m_menuViewInstallPath.setSelected(true);
		    updateStatusLabel(true);
		}
		else
		{
		    m_menuViewInstallPath.setSelected(false);
		    updateStatusLabel(false);
		}

		// refit the install path to the new width
		m_xcStatusPanel.addComponentListener(new ComponentAdapter(){
			public void componentResized(ComponentEvent ce)
			{
                updateStatusLabel(m_bIsInstallPathVisible);
			}					
		});

        // Now show the toolbar if it is supposed to be shown
        m_bIsToolbarVisible = getToolbarState();
        // The toolbar preference defaults to true (see getToolbarState); the check mark and the
        // toolbar's visibility are set together.
        if(m_bIsToolbarVisible)
        {
            m_menuViewToolbar.setSelected(true);
            m_toolBar.setVisible(true);   
        }
        else
        {
            m_menuViewToolbar.setSelected(false);
            m_toolBar.setVisible(false);  
        } 

        // anonymous class for exiting administrator
        addWindowListener(new WindowAdapter() {
            // Closing the window goes through action_Exit, which can still cancel; the
            // DO_NOTHING_ON_CLOSE set above stops Swing from closing the frame on its own.
            public void windowClosing(WindowEvent e) {
                action_Exit();
            }
        });

        // set the window size and location

        // first try to read it from saved preferences
        Integer dimX = (Integer)CnfgPreferences.getInstance().getProperty("MainFrameSize.x", 
        	integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass);
        Integer dimY = (Integer)CnfgPreferences.getInstance().getProperty("MainFrameSize.y", 
        	integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass);        
        // The saved size is used only when both MainFrameSize values exist. Otherwise English gets
        // 800x575 and every other language 900x600.
        if( dimX != null && dimY != null )
            setSize(new Dimension(dimX.intValue(), dimY.intValue()));
        else
        {
        	if ( CnfgResource.getLocale().getLanguage().compareToIgnoreCase("en") == 0 )
        		setSize(800,575);
        	else
        		setSize(900,600);
        }
            
        // center the window on the screen
        Dimension dim = this.getSize();
        Dimension bounds = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the frame on the screen size: an 800x575 frame on a 1920x1080 screen lands at
        // (560, 252).
        setLocation(new Point((bounds.width - dim.width) / 2, (bounds.height - dim.height) / 2));

        // make everything on the frame fit nicely together
        validate();

    }
    
    /**
     * Shuts down IPF logging only when initDataManager managed to initialize it, then ends the
     * JVM, so this method does not return.
     */
    public void exit( int errorCode )
    {
        if(m_bIPFInitialized)
            LogIPFControl.terminate();
        System.exit(errorCode);
    }

    /**
     * Get a lock and exit if it fails
     * <p>
     * @return nothing
     */
    public void getLock(boolean bSkipLockCheck, boolean bContinueOnLock)
    {
        // get a lock
        boolean bGotIt = CnfgLock.getLock(bSkipLockCheck);
        // CnfgLock.getLock decides based on bSkipLockCheck. On failure, bContinueOnLock chooses
        // between two dialogs. The Exit/Continue dialog exits with 1 on choice 0 and otherwise
        // carries on without the lock; the fatal OK dialog is followed by exit(1) in every case.
        // Every path that continues registers deleteOnExit at the end.
        if(!bGotIt)
        {
            // if we didn't get a soft lock then exit
            if (bContinueOnLock)
            {
                Object[] oMessage = {
                    new StringBuffer(CnfgResource.getMessage("Message.getlock.failed.notification")).append("\n").toString(),
                    new StringBuffer(CnfgResource.getMessage("Message.getlock.failed.explanation")).append("\n").toString(),
                    CnfgResource.getMessage("Message.getlock.failed.exit.resolution")
                };

                // user can choose to exit or continue
                if (DialogMessage.showDialog(oMessage, DialogMessage.DEFAULT_CAPTION,
                        DialogMessage.ICON_ERROR, DialogMessage.OPTS_EXITCONTINUE, 0) == 0)
                    exit(1);
                // else do nothing
            }
            else
            {
                Object[] oMessage = {
                    new StringBuffer(CnfgResource.getMessage("Message.getlock.failed.notification")).append("\n").toString(),
                    new StringBuffer(CnfgResource.getMessage("Message.getlock.failedfatal.explanation")).append("\n").toString(),
                    CnfgResource.getMessage("Message.getlock.failedfatal.resolution")
                };


                // user does not have the choice to exit
                DialogMessage.showDialog(oMessage, DialogMessage.DEFAULT_CAPTION,
                        DialogMessage.ICON_ERROR, DialogMessage.OPTS_OK, 0);
                exit(1);
            }
        }

        // setup how we might exit later
    	CnfgLock.deleteOnExit(bSkipLockCheck);
    }

    /**
     * Initialize the data manager and handle results
     * <p>
     * @return nothing
     */
    public void initDataManager() throws ConfigFileNotFoundException, DataManagerException
    {
        // Initialize the IPF
        String sIPFConfigFileName = (String)CnfgPreferences.getInstance().getProperty(
            "IPFConfigFileName", "../configuration/cogconfigipf.xml", 
            stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass);
        // The IPF configuration path comes from the IPFConfigFileName preference, defaulting to a
        // file under ../configuration, and is resolved before use. The boolean result decides
        // whether exit terminates IPF.
        m_bIPFInitialized = LogIPFControl.initialize(CCLConfigurationFactory.
            getInstance().resolveEffectivePath(sIPFConfigFileName));

        // Records whether an upgrade actually changed the file, so the service list is merged into
        // the configuration after loading.
        boolean bIsUpgraded = false;
        // This should happen first, in case the configuration needs to be generated first.
        if (DataManager.getInstance().checkConfigurationFiles()) {

           // The same three messages are built twice: joined into one string for the debug log,
           // and as separate lines for the dialog.
           String dMessage = new StringBuffer(CnfgResource.getMessage("Message.loadConfig.failed.notification")).append("\n")
                     .append(CnfgResource.getMessage("Message.loadConfig.failed.explanation")).append("\n")
                     .append(CnfgResource.getMessage("Message.defaultConfig.create.notification")).toString();

            Object[] oMessage = {
                new StringBuffer(CnfgResource.getMessage("Message.loadConfig.failed.notification")).append("\n").toString(),
                new StringBuffer(CnfgResource.getMessage("Message.loadConfig.failed.explanation")).append("\n").toString(),
                new StringBuffer(CnfgResource.getMessage("Message.defaultConfig.create.notification")).append("\n").toString()
            };

            if(CnfgLog.isDebugEnabled())
                CnfgLog.debug(dMessage);

            DialogMessage.showDialog(oMessage, DialogMessage.DEFAULT_CAPTION,
                DialogMessage.ICON_INFORMATION, DialogMessage.OPTS_OK, 0);
        }
        
        // now check for upgrade processing
        if(DataManager.getInstance().checkUpgrade())
            try
            {
                // An upgrade failure shows no dialog here. It is rethrown as a new
                // DataManagerException whose message is the upgrade-failed text followed by the
                // original message, and the caller must handle it.
                bIsUpgraded = DataManager.getInstance().upgradeConfigFile();
                if(bIsUpgraded)
                {
					String sMessage = new StringBuffer(CnfgResource.getMessage("Message.upgradeConfig.notification")).append("\n")
						.append(CnfgResource.getMessage("Message.upgradeConfig.success.notification")).toString(); 

                    if(CnfgLog.isDebugEnabled())
                        CnfgLog.debug(sMessage);
                        
		            Object[] oMessage = {
		                new StringBuffer(CnfgResource.getMessage("Message.upgradeConfig.notification")).append("\n").toString(),
		                new StringBuffer(CnfgResource.getMessage("Message.upgradeConfig.success.notification")).append("\n").toString()
		            };
		            
		            DialogMessage.showDialog(oMessage, DialogMessage.DEFAULT_CAPTION,
		                DialogMessage.ICON_INFORMATION, DialogMessage.OPTS_OK, 0);
                }
            }
            catch (DataManagerException e)
            {
				String sMessage = new StringBuffer(CnfgResource.getMessage("Message.upgradeConfig.notification")).append("\n")
					.append(CnfgResource.getMessage("Message.upgradeConfig.failed.notification")).append("\n").toString();
					
				DataManagerException upgradeException = new DataManagerException(new StringBuffer().append(sMessage).append(e.getMessage()).toString());
				throw upgradeException;
            }
			

        try {
            // Loads the configuration. After an upgrade the full service list is merged in, and
            // background service status checking starts only after a successful load.
            DataManager.getInstance().getConfig();
            if (bIsUpgraded)
            {
                DataManager.getInstance().mergeServicesList(DataManager.getInstance().getAllServices());
            }
            
            // one-stop checking after the config file is loaded
            ServiceManager.startCheckServiceStatus();
        }
        catch(DataManagerException e)
        {
        	// A load failure shows an error dialog and exits with status 1. exit does not return,
        	// so newConfig below is reached only after a successful load, or after a
        	// StartupFileException the user chose to continue past.
        	CnfgLog.error(e);

            String sMessage = new StringBuffer(CnfgResource.getMessage("Message.loadConfig.failed.notification")).append("\n")
                .append(e.getMessage()).append("\n").append(
                CnfgResource.getMessage("Message.loadConfig.failed.resolution")).toString();

            DialogMessage.showDialog(sMessage, DialogMessage.DEFAULT_CAPTION,
                DialogMessage.ICON_ERROR, DialogMessage.OPTS_NOARGS, 0);
            exit(1);
        }
        // handle possible errors that could come from the startup file
        catch (StartupFileException sfe)
        {
            // Startup file problems can be recovered from: Exit (choice 0) stops with status 1,
            // and Continue falls through to newConfig.
            CnfgLog.error(sfe);

            String sMessage = new StringBuffer(CnfgResource.getMessage("Message.loadConfig.failed.notification")).append("\n")
                .append(sfe.getMessage()).append("\n").append(CnfgResource.getMessage(
                "Message.startupfile.failed.exit.resolution")).toString();

            // give exit option
            if (DialogMessage.showDialog(sMessage, DialogMessage.DEFAULT_CAPTION,
                DialogMessage.ICON_ERROR, DialogMessage.OPTS_EXITCONTINUE, 0) == 0)
            {
                exit(1);
            }
        }
         
        DataManager.getInstance().newConfig();
    }

    /**
     * Creates the menus
     * <p>
     * @return nothing
     */
    public void createMenus()
    {
        // Items are bound to the CnfgSwingAction objects created in initActions, so initActions
        // must run before this method.
        m_menuBar = new JMenuBar();

        // File menu
        CnfgMenu menuFile = new CnfgMenu(CnfgResource.getMessage("Menu.file"), null);
        // Ctrl+S runs the same save action as the toolbar button, and Alt+F4 runs the same exit
        // action as closing the window.
        m_menuFileSave = menuFile.addMenuItem(CnfgResource.getMessage("Menu.file.save"),
            KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), true, m_actionFileSave);
        m_menuFileSaveUTF8 = menuFile.addMenuItem(CnfgResource.getMessage("Menu.file.saveutf8"), 
            null, true, m_actionFileSaveUTF8);
        menuFile.addSeparator();
        m_menuFileExport = menuFile.addMenuItem(CnfgResource.getMessage("Menu.file.export"),
            null, true, m_actionFileExport);
        menuFile.addSeparator();
        m_menuFileExit = menuFile.addMenuItem(CnfgResource.getMessage("Menu.file.exit"), 
            KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK), true, m_actionFileExit);

        // Edit menu
        CnfgMenu menuEdit = new CnfgMenu(CnfgResource.getMessage("Menu.edit"), null);
        m_menuEditResetToDefault = menuEdit.addMenuItem(CnfgResource.getMessage("Menu.edit.resetToDefault"),
            null, true, m_actionEditResetToDefault);
        menuEdit.addSeparator();

        // Registered as ItemListener, so itemStateChanged fills or re-enables its items; it starts
        // empty.
        m_menuEditNew_main = new CnfgMenu(CnfgResource.getMessage("Menu.edit.new"), null, false );
        m_menuEditNew_main.addItemListener(this);
        menuEdit.add(m_menuEditNew_main);

        m_menuEditRename = menuEdit.addMenuItem(CnfgResource.getMessage("Menu.edit.rename"),
            KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), false, m_actionEditRename);
        m_menuEditDelete = menuEdit.addMenuItem(CnfgResource.getMessage("Menu.edit.delete"), 
            null, false, m_actionEditDelete);

        // View menu
        CnfgMenu menuView = new CnfgMenu(CnfgResource.getMessage("Menu.view"), null);
        m_menuViewToolbar = menuView.addCheckBoxMenuItem(CnfgResource.getMessage("Menu.view.toolbar"),
            null, true, m_actionViewToolbar);
        m_menuViewInstallPath = menuView.addCheckBoxMenuItem(CnfgResource.getMessage("Menu.view.installPath"),
            null, true, m_actionViewInstallPath);
        menuView.addSeparator();
        m_menuViewFont = menuView.addMenuItem(CnfgResource.getMessage("Menu.view.font"), null, true, m_actionViewFont);

        // Actions menu
        CnfgMenu menuActions = new CnfgMenu(CnfgResource.getMessage("Menu.actions"), null);
        // Service control items exist only when BTSV or CCD is installed; otherwise the related
        // fields stay null.
        if (DataManager.getInstance().isBTSVInstalled() || DataManager.getInstance().isInstalled("CCD")) {
                m_menuActionsStart = menuActions.addMenuItem(CnfgResource.getMessage("Menu.actions.start"), 
                null, false, m_actionActionsStart);
            m_menuActionsStop = menuActions.addMenuItem(CnfgResource.getMessage("Menu.actions.stop"), 
                null, false, m_actionActionsStop);
            m_menuActionsRestart = menuActions.addMenuItem(CnfgResource.getMessage("Menu.actions.restart"), 
                null, false, m_actionActionsRestart);
            menuActions.addSeparator();
        }
        // The global configuration item is added only when CM is installed.
        if ( DataManager.getInstance().isInstalled("CM") ) {
	            m_menuActionsGlobalConfig =  menuActions.addMenuItem(CnfgResource.getMessage("Menu.actions.globalConfig"), 
	                null, true, m_actionActionsGlobalConfig);
        }
        m_menuActionsTest = menuActions.addMenuItem(CnfgResource.getMessage("Menu.actions.test"), 
            null, true, m_actionActionsTest);

        // The WAR item appears when any of DISP, GATEWAY or DSNETS is installed, preceded by its
        // own separator.
        boolean bIsDISPInstalled  = DataManager.getInstance().isInstalled("DISP");
        boolean bIsGATEInstalled  = DataManager.getInstance().isInstalled("GATEWAY");
        boolean bIsDSNETInstalled = DataManager.getInstance().isInstalled("DSNETS");
        if (bIsDISPInstalled || bIsGATEInstalled || bIsDSNETInstalled ) {
            menuActions.addSeparator();
            m_menuActionsGenWar = menuActions.addMenuItem(CnfgResource.getMessage("Menu.actions.genwar"), 
                null, true, m_actionActionsGenWar);
        }

        // Help menu
        CnfgMenu menuHelp = new CnfgMenu(CnfgResource.getMessage("Menu.help"), null);
        m_menuHelpContents = menuHelp.addMenuItem(CnfgResource.getMessage("Menu.help.contents"), 
            null, true, m_actionHelpContents);
        menuHelp.addSeparator();
        m_menuHelpNorbeviaOnTheWeb = menuHelp.addMenuItem(CnfgResource.getMessage("Menu.help.norbeviaOnTheWeb"),
            null, true, m_actionHelpNorbeviaOnTheWeb);
        menuHelp.addSeparator();
        m_menuHelpAbout = menuHelp.addMenuItem(CnfgResource.getMessage("Menu.help.about"), null, true, m_actionHelpAbout);

        // add each menu to the menu bar
        m_menuBar.add(menuFile);
        m_menuBar.add(menuEdit);
        m_menuBar.add(menuView);
        m_menuBar.add(menuActions);
        m_menuBar.add(menuHelp);

        // border for the popup menus
        EmptyBorder popupBorder = new EmptyBorder(2, 2, 3, 3) {
            // Draws a flat frame inside the 2/2/3/3 insets: shadow on top and left, highlight on
            // bottom and right. Used for both popups on Windows only.
            public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) 
            {                        
                g.setColor(SystemColor.controlShadow);
                g.drawLine(x,y,x+w-1,y); // top
                g.drawLine(x,y,x,y+h-1); // left
                g.setColor(SystemColor.controlLtHighlight);
                g.drawLine(x,y+h-1,x+w-1,y+h-1); // bottom                        
                g.drawLine(x+w-1,y,x+w-1,y+h-1); // right
            }            
        };

        treePopupMenu = new JPopupMenu();           // add the popup
        if (CnfgUtils.isWindowsPlatform())
            treePopupMenu.setBorder(popupBorder);
        
        // Use heavyweight popups
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);

        // 'New' submenu for the tree popup
        m_menuEditNew_popup = new CnfgMenu(CnfgResource.getMessage("Menu.edit.new.no.mnemonic"), null, true);
        // The popup 'New' submenu uses the same listener; itemStateChanged tells the two submenus
        // apart by comparing with m_menuEditNew_main.
        m_menuEditNew_popup.addItemListener(this);   // used for enabling and disabling

        tablePopupMenu = new JPopupMenu();           // add the popup
        if (CnfgUtils.isWindowsPlatform())
            tablePopupMenu.setBorder(popupBorder);
        
        // Use heavyweight popups
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);

        // Add reset to default to the table popup menu
        m_tableResetToDefault = CnfgMenu.addMenuItem(tablePopupMenu, null, 
            CnfgResource.getMessage("Menu.edit.resetToDefault.no.mnemonic"), 
            false, m_actionEditResetToDefault);

    }
    
    /**
     * Enable or disable the start, stop and restart actions by checking the running state of all services.
     * <p>
     * @return nothing
     */
    public void updateRunningActions()
    {
        // We need to check the running state of all services to have a global
        // enablement of the start, stop and restart actions.
        if (DataManager.getInstance().isBTSVInstalled() || ServiceManager.hasOtherServicesInstalled())
        {
	        // Only enabled and visible service folders are counted. Start is enabled when any
	        // counted service is stopped, and Stop and Restart when any is running; with nothing
	        // counted, all three are disabled. Nothing changes when neither BTSV nor any other
	        // service is installed.
	        List lServices = DataManager.getInstance().getServiceFolders(true);
	        int iRunningServices = 0;
	        int iStoppedServices = 0;
	
	        for( int instr = 0; instr < lServices.size(); instr++)
	        {
	            ServiceFolder serviceFolder = (ServiceFolder)lServices.get(instr);
	            if(!serviceFolder.getDisabled() && serviceFolder.getVisibility())
	            {
		            if( serviceFolder.isRunning() )
		                iRunningServices++;
		            else
		                iStoppedServices++;
	            }
	        }
	        
	        // Also check the state of cbs, since it won't be represented in the service folder list.        
	        if (DataManager.getInstance().getCBS() == null) 
	        {
	            // With no CBS folder, the server service is counted from ServiceManager instead,
	            // but only when ServiceManager has a name for it. For example, one running folder
	            // plus a named, stopped server service gives running 1 and stopped 1, which
	            // enables all three actions.
	            boolean bIsRunning = ServiceManager.isRunning();
	            boolean bIsAvailable = (ServiceManager.getName() != null);
	     
	            if( bIsAvailable && bIsRunning )
	                iRunningServices++;
	            else if (bIsAvailable && !bIsRunning)
	                iStoppedServices++;
	        }
	       
	        // Now set the Start, Stop and Restart action enabled state(s).        
	        m_actionActionsStart.setEnabled( iStoppedServices > 0 );
	        m_actionActionsStop.setEnabled( iRunningServices > 0 );
	        m_actionActionsRestart.setEnabled( iRunningServices > 0 );
        }
    }    
    
    
    /**
     * Event notification
     * <p>
     * This method is required to implement the ServiceManagerListener interface.
     * @param msg 
     * @return nothing
     */
    public void serviceStatusChecking(String msg)
    {
        // update the status text
        if (msg != null && msg.length() != 0)
            m_xcStatusLabel.setText(msg);
        else
            updateStatusLabel(m_bIsInstallPathVisible);
    }

    /** 
     * Formats the passed in path and returns the formatted value, basically:
     * <pre>
     * X:\BISPlus\...\configuration
     * </pre>
     * 
     * Or, in the case of a UNC path:
     * <pre>
     * \\machinename\BISPlus\...\configuration
     * </pre>
     * 
     * @param sPath Path dir to format.
     * @return For readability the first 2 dirs, the "...", followed by the last 2
     * dirs if the passed in path has at least 5 components, otherwise returns the passed in value.
     */
    public String formatInstallPath(final String sPath)
    {   
        // The result is computed on the first call and kept in m_sbInstallPath, so later calls
        // return it whatever path they pass.
        if (m_sbInstallPath == null)
        {
            m_sbInstallPath = new StringBuffer();
            char[] seps = {File.separatorChar};
            // Splits on the platform separator. StringTokenizer drops empty tokens, so leading or
            // doubled separators produce no parts.
            StringTokenizer parser = new StringTokenizer(sPath, new String(seps));
            
            int count = parser.countTokens();
            String[] parts = new String[count];
            
            for (int i=0; i < count; ++i)
                parts[i] = (String) parser.nextToken();    
                
            // Fewer than five parts returns the path unchanged. With five or more, the first two
            // and the last two parts are kept around '...': C:\a\b\c\d on Windows becomes
            // C:\a\...\c\d.
            if (parts.length < 5)
            {
                // return the passed in parameter if less than 5 dirs total
                m_sbInstallPath.append(sPath);
            }
            else
            {
                // The tokenizer loses leading separators, so they are put back here:
                // \\host\share\x\y\z becomes \\host\share\...\y\z, and an absolute path keeps its
                // single leading separator.
                String sUNCPrefix = "\\\\"; 
                if (sPath.startsWith(sUNCPrefix))
                    m_sbInstallPath.append(sUNCPrefix);
                else if (sPath.startsWith(File.separator))
                    m_sbInstallPath.append(File.separatorChar);

                m_sbInstallPath.append(parts[0]).append(File.separatorChar)
                    .append(parts[1]).append(File.separatorChar)
                    .append("...").append(File.separatorChar)
                    .append(parts[parts.length-2]).append(File.separatorChar).append(parts[parts.length-1]);            
            }
        }
        return m_sbInstallPath.toString();
    }
        
    /**
     * Updates the status text with the install path
     * <p>
     * @param bInstallPathIsVisible 
     * @return nothing
     */
    final void updateStatusLabel(boolean bInstallPathIsVisible)
    {
        // Returns quietly when the label does not exist yet, as in wizard mode.
        if(m_xcStatusLabel == null)
            return;
            
        // Hiding clears the text with null rather than with an empty string; a null install path
        // does the same.
        if(!bInstallPathIsVisible)
            m_xcStatusLabel.setText(null);
        else
        {
            // Decide to use either the full install path or the formatted install path

            // First get the path from the Data Manager
            String sPath = DataManager.getPathToInstallDir();
            if(sPath == null)
            {
                m_xcStatusLabel.setText(null);
                return;
            }

            // Try using the full path      
            Rectangle2D rec = m_xcStatusLabel.getFont().getStringBounds(sPath,
                new FontRenderContext(null, false, false));
            
            int availableWidth = m_xcStatusLabel.getWidth();
            // The full path is shown when its width plus the 10-pixel margin is below the label
            // width. Otherwise the shortened form is tried, and if that does not fit either, the
            // full path is set anyway. With a 400-pixel label, a 395-pixel path fails (405), and a
            // 200-pixel shortened path passes (210).
            int fudgeFactor = 10;

            if(rec.getWidth() + fudgeFactor < availableWidth)
                m_xcStatusLabel.setText(sPath);
                
            // use the format path
            else 
            {
                String sFormattedPath = formatInstallPath(sPath);
                rec = m_xcStatusLabel.getFont().getStringBounds(sFormattedPath, new FontRenderContext(null, false, false));
                availableWidth = m_xcStatusLabel.getWidth();
                
                if(rec.getWidth() + fudgeFactor < availableWidth)
                    m_xcStatusLabel.setText(sFormattedPath);    
                    
                else 
                    m_xcStatusLabel.setText(sPath); 
            }           
        } 
        
    }

    /**
    * Rebuilds or re-enables the 'New' menu items when one of the 'New' menus changes state.
    */
    public void itemStateChanged( ItemEvent e )
    {
        // Action that opens the create new dialog for a template
        class CreateNewAction extends CnfgSwingAction
        {
            private final TemplatedParameter m_tp;
            private final DefaultMutableTreeNode m_node;

            /**
             * Carries the template and the tree node chosen when the popup was built, so a click
             * opens DialogCreateNew for that node.
             */
            CreateNewAction(String name, Icon icon, TemplatedParameter tp, DefaultMutableTreeNode node)
            {
                super(name, icon);
                m_tp = tp;
                m_node = node;
            }

            public void actionPerformed(ActionEvent ae)
            {
                displayCreateNewDialog(m_tp, m_node);
            }
        }

        // Events from anything other than a CnfgMenu are ignored. The popup submenu is always
        // emptied. The Edit submenu is emptied only when its single item is the named 'empty'
        // item, so it is rebuilt from the tree instead of keeping that item.
        if ((cnfgMenuClass == null ? cnfgMenuClass = loadClass("com.norbevia.crconfig.CnfgMenu") : cnfgMenuClass).isInstance(e.getSource()))
        {
            CnfgMenu source = (CnfgMenu) e.getSource();

            if (!m_menuEditNew_main.equals(source))
            {
                source.removeAll();
            }
            else
            {
                if (source.getMenuComponentCount() == 1 &&
                    source.getMenuComponent(0).getName().compareTo(CnfgResource.getMessage("Menu.actions.new.empty"))==0)
                {
                    source.removeAll();
                }
            }

            // Based on the folder either disable existing menu items or recreate them to use the new nodes.
            
            DefaultMutableTreeNode sn = (DefaultMutableTreeNode)cCnfgTree.getLastSelectedPathComponent();
            // The selected node's user object is cast to Folder; with no selection sf stays null.
            Folder sf = null;
            if (sn != null)
                sf = (Folder)sn.getUserObject();

            // Popup branch: one enabled item per available template of the selected folder,
            // labelled with the template label plus '...' and bound to the selected node. With no
            // selection, a disabled 'empty' item whose action does nothing is added and named, so
            // it can be recognised on the next event.
            if (source != m_menuEditNew_main)
            {
                if (sf != null)
                {
                    // get the available templates
                    ArrayList al = sf.getAvailableTemplates();
                    for( int i=0; i < al.size(); i++)
                    {
                        TemplatedParameter tp = (TemplatedParameter)al.get(i);

                        CreateNewAction newAction = new CreateNewAction("XXX", null, tp, sn);

                        JMenuItem menu = source.addMenuItem(
                            new StringBuffer().append(tp.getLabel()).append("...").toString(), null, true, newAction);
                        
                        // if they are enabled then they need to be painted so they show up as enabled.
                        menu.updateUI();
                    }
                }
                else
                {
                    CreateNewAction newAction = new CreateNewAction("empty", null, null, null) {
                        public void actionPerformed(ActionEvent ae) {}
                    };
                    JMenuItem menu = source.addMenuItem(CnfgResource.getMessage("Menu.actions.new.empty"), null, false, newAction);
                    menu.setName(CnfgResource.getMessage("Menu.actions.new.empty"));
                }
            }
            else
            {
                // go through the menu added to the edit menu
                if (source.getMenuComponentCount() == 0)
                {
                    // An empty Edit submenu is filled once from the whole tree through
                    // parseFolders, with every item disabled. If the tree yields no templates, the
                    // named 'empty' item is added instead.
                    Folder f = cCnfgTree.getRootFolder();
                    parseFolders(f, source);
                    if (source.getMenuComponentCount() == 0)
                    {
                        CreateNewAction newAction = new CreateNewAction("empty", null, null, null) {
                            public void actionPerformed(ActionEvent ae) {}
                        };
                        JMenuItem menu = source.addMenuItem(CnfgResource.getMessage("Menu.actions.new.empty"), 
                            null, false, newAction);
                        menu.setName(CnfgResource.getMessage("Menu.actions.new.empty"));
                    }
                }
                // The edit pulldown menu items are only disabled and
                // re-enabled, not recreated.
                else
                {
                    // An Edit submenu that is already built is reset by disabling every item, and
                    // the matching ones are re-enabled below.
                    for (int k=0; k < source.getMenuComponentCount(); k++)
                        source.getMenuComponent(k).setEnabled(false);
                }

                // Items are re-enabled by comparing each item's name with the selected folder's
                // template labels plus '...'. Items whose templates the folder lacks stay
                // disabled, and with no selection every item stays disabled.
                if( sf != null )
                {
                    // the templates available for this node
                    ArrayList als = sf.getAvailableTemplates();

                    for (int k=0; k < source.getMenuComponentCount(); k++)
                    {
                        for (int t=0; t < als.size(); t++)
                        {
                            TemplatedParameter tps = (TemplatedParameter)als.get(t);
                            JMenuItem menu = (JMenuItem)source.getMenuComponent(k);
                            if (menu.getName().compareTo(new StringBuffer().append(tps.getLabel()).append("...").toString()) == 0)
                                menu.setEnabled(true);
                        }
                    }
                }
            }
        }
    }

    /**
    * This recursively goes through all the folders to create the menu item definitions
    */
    private void parseFolders(Folder f, CnfgMenu source)
    {
        // A null, disabled or hidden folder ends the walk for its whole subtree, and so does an
        // instance folder, so templates beneath instances are not listed.
        if( null == f )
            return;

        // bypass the disabled or hidden folders
        if( f.getDisabled() || !f.getVisibility() )
            return;

        // bypass if we are at an instance folder.
        if( f.isInstanceFolder() )
            return;

        // first add the templates at this node
        for (int i=0; i < f.getTParameters().size(); i++)
        {
            // Null, disabled and hidden templates are skipped. The rest go to addTemplateToMenu,
            // which also descends into their options.
            TemplatedParameter tp = (TemplatedParameter)f.getTParameters().get(i);
            if( null == tp )
                continue;

            // must be visible and enabled for addition to the menu
            if( tp.getDisabled() || !tp.getVisibility())
                continue;

            // try to add this node and any nested nodes
            addTemplateToMenu(tp, source);

        }
        // loop through the sub-folders
        for( int j=0; j<f.getFolders().size(); j++)
        {
            // Sub-folders are visited depth-first, after the folder's own templates.
            Folder cf = (Folder)f.getFolders().get(j);
            parseFolders(cf, source);
        }

    }

    /**
    * This method will recursively descend through the options if the template
    * is not found in the existing menu items.
    */
    private void addTemplateToMenu(TemplatedParameter tp, CnfgMenu source)
    {
        // Action that opens the create new dialog for the node selected in the tree
        class CreateNewActionBar extends CnfgSwingAction
        {
            private final TemplatedParameter m_tp;
            private final DefaultMutableTreeNode m_node;

            CreateNewActionBar(String name, Icon icon, TemplatedParameter tp, DefaultMutableTreeNode node)
            {
                super(name, icon);
                m_tp = tp;
                m_node = node;
            }

            public void actionPerformed(ActionEvent ae)
            {
                // Built with a null node, so the node is taken from the tree selection at click
                // time; Edit submenu items act on whatever is selected when they are clicked.
                DefaultMutableTreeNode node = m_node;
                if (node == null)
                    node = (DefaultMutableTreeNode)cCnfgTree.getLastSelectedPathComponent();
                displayCreateNewDialog(m_tp, node);
            }
        }

        // if this template is not present then add it to the menu items

        boolean found = false;
        // Items are matched by component name, which is set below to the label plus '...'. Two
        // templates with the same label therefore share one item, bound to whichever was added
        // first.
        for (int j=0; j < source.getMenuComponentCount(); j++)
        {
            JMenuItem menu = (JMenuItem)source.getMenuComponent(j);
            if (menu.getName().equals(
                new StringBuffer().append(tp.getLabel()).append("...").toString()))
            {
                found = true;  // already exists
                break;
            }
        }
        if (!found)
        {
            // New items start disabled; itemStateChanged enables them when the selected folder
            // offers a template with that label.
            CreateNewActionBar newAction = new CreateNewActionBar(tp.getName(), null, tp, null);
            JMenuItem menu = source.addMenuItem(new StringBuffer().append(tp.getLabel()).append("...").toString(), null, false, newAction);
            menu.setName(new StringBuffer().append(tp.getLabel()).append("...").toString());
        }

        // now descend down the options to check all of the templates
        ArrayList aOp = tp.getOptions();
        // Recurses through the enabled, visible templates of each enabled, visible option, so
        // nested templates get items too. The recursion ends at templates that have no options.
        for( int w=0; w<aOp.size(); w++)
        {
            Option o = (Option)aOp.get(w);
            if( null == o )
                continue;

            // bypass the disabled or hidden middle nodes
            if( o.getDisabled() || !o.getVisibility())
                continue;

            ArrayList param = o.getTParameters();
            for( int t=0; t<param.size(); t++)
            {
                TemplatedParameter p = (TemplatedParameter)param.get(t);
                if( null == p )
                    continue;

                // bypass non visible
                if( p.getDisabled() || !p.getVisibility())
                    continue;

                addTemplateToMenu(p, source);

            }
        }
    }
    
    /**
     * Creates the toolbar 
     * <p>
     * @return nothing
     */
    @SuppressWarnings("serial") 
    public void createToolbar()
    {
        // build
        m_toolBar = new JToolBar()
        {
            // The toolbar and its buttons refuse focus, so clicking them leaves keyboard focus
            // where it was.
            public boolean isFocusable()
            {
                return false;
            }
        };

        m_toolBar.setFloatable(false);
        m_toolBar.setMargin(new Insets(0, 0, 0, 0));

        // Only a bottom shadow line is painted; the insets leave 2 pixels on the left, bottom and
        // right.
        EmptyBorder lineBorder = new EmptyBorder(new Insets(0, 2, 2, 2))
        {
            public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
            {
                g.setColor(SystemColor.controlShadow);
                g.drawLine(x, y + h - 1, x + w - 1, y + h - 1); // bottom
            }
        };
        m_toolBar.setBorder(lineBorder);
      
        // Add a toolbar separator
        Icon separatorIcon = CnfgImageLoader.loadIcon("tool_sep.gif");

		addToolbarButton(CnfgResource.getMessage("Tooltip.file.save"), m_actionFileSave); 

        addToolbarSeparator(separatorIcon);
        // The toolbar follows the same install rules as the Actions menu: Start, Stop and Restart
        // only with BTSV or CCD, followed by their own separator.
        if (DataManager.getInstance().isBTSVInstalled() || DataManager.getInstance().isInstalled("CCD"))
        {
	
	        addToolbarButton(CnfgResource.getMessage("Tooltip.actions.start"), m_actionActionsStart); 
	        addToolbarButton(CnfgResource.getMessage("Tooltip.actions.stop"), m_actionActionsStop); 
	        addToolbarButton(CnfgResource.getMessage("Tooltip.actions.restart"), m_actionActionsRestart);
	        addToolbarSeparator(separatorIcon);
        }
 
		addToolbarButton(CnfgResource.getMessage("Tooltip.actions.resetToDefault"), m_actionEditResetToDefault);
        addToolbarButton(CnfgResource.getMessage("Tooltip.actions.test"), m_actionActionsTest);

        addToolbarSeparator(separatorIcon);
        addToolbarButton(CnfgResource.getMessage("Tooltip.help.contents"), m_actionHelpContents);
   
	}

	/**
	* This is a common method for adding toolbar buttons.
	* <p>
	* @param szToolHelp  the tooltip for the toolbar item
	* @param action      the action to be associated with the toolbar item.
	* @return JButton
	* @see JButton 
	*/
	public JButton addToolbarButton(String szToolHelp, CnfgSwingAction action)
	{
        Insets insets = new Insets (4, 4, 4, 4);
        
		// JToolBar.add builds the button from the action; the text is cleared so only the icon
		// shows.
		JButton b = m_toolBar.add(action);
		b.setText( "" );
		
		// set the action on the button
		b.setAction(action);

		b.setRequestFocusEnabled(false);
		// Set after setAction, because setAction reconfigures the button from the action's
		// properties and could replace an icon set earlier.
		b.setIcon(action.toolbarIcon);
 
		// set the tool tip
		if (szToolHelp != null && szToolHelp.length() != 0)
            b.setToolTipText(szToolHelp);

        b.setMargin( new Insets( 0, 0, 0, 0 ) );
        b.setHorizontalAlignment( SwingConstants.CENTER );
        b.setVerticalAlignment( SwingConstants.CENTER );

        // A 4-pixel empty border at rest. The mouse listener swaps in an etched border with the
        // same insets on hover and restores the empty one on exit, so the icon does not move.
        b.setBorder( new EmptyBorder( insets ));
        
        b.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent me) 
            {
            	JButton b = (JButton) me.getSource();
                b.setBorderPainted(true);

                b.setBorder(new EtchedBorder(EtchedBorder.RAISED) {   
                    // Returns the shared 4-pixel insets instead of the etched border's own,
                    // keeping the button the same size while hovered.
                    public Insets getBorderInsets(Component c)
                    {
                        return new Insets(insets.top, insets.left, insets.bottom, insets.right);
                    }
                }); 
                
            }
            
            public void mouseExited(MouseEvent me) 
            {
                JButton b = (JButton) me.getSource();
                
                b.setBorder(new EmptyBorder( insets ));
            }
           
        });

	    return b;
	}
        
    /**
	* This is a common method for adding toolbar separators.
	* <p>
	* @param icon
	* @return nothing
	*/
    public void addToolbarSeparator(Icon icon)
    {
		// A separator is a disabled, non-focusable button with no border or margin. Its disabled
		// icon is the same image, so it is not greyed out.
		JButton b = new JButton() {
		    public boolean isFocusable() {
			    return false;
		    }
		};        

        // The icon and the disabled icon are the same
        b.setIcon(icon);
        b.setDisabledIcon(icon);
        b.setEnabled(false);

	    b.setRequestFocusEnabled(false);

	    m_toolBar.add(b);
	    
	    // These properties are needed in any case
	    b.setMargin( new Insets( 0, 0, 0, 0 ) );
	    b.setBorder( new EmptyBorder( new Insets( 0, 0, 0, 0 )));
    }
    
    /**
	* Creates data table & adds a mouse listener to the table
	* to handle all table events (including popup menu).
	* <p>
	* @return nothing
	*/
    public void createTable()
    {
        
        cCnfgTableModel = new CnfgTableModel();
        cCnfgTable = new CnfgTable( this, cCnfgTableModel );

        m_tableScrollPane = new JScrollPane( cCnfgTable );
	    if (CnfgUtils.isWindowsPlatform())
    	    m_tableScrollPane.setBorder(new CnfgBorder());

        // Need to set this to keep it from shrinking to the width of the table.
        m_tableScrollPane.setMinimumSize( new Dimension( MIN_WIDTH, MIN_HEIGHT ) );

        // Clicking the empty scroll-pane area outside the table commits any open cell edit.
        m_tableScrollPane.addMouseListener( new MouseAdapter() {
           public void mouseClicked(MouseEvent e) {
                stopCellEditing();
           }
        });

        JViewport cExploreView = ( JViewport) m_tableScrollPane.getViewport();
        cCnfgTable.setMinimumSize( new Dimension( MIN_WIDTH, MIN_HEIGHT ) );

        if (CnfgUtils.isWindowsPlatform())
            cExploreView.setBackground( SystemColor.window );
        else
	    	cExploreView.setBackground( Color.white );      

        cExploreView.setOpaque( true );        

        cRightContentPanel = new JPanel();
        cRightContentPanel.setLayout(new BorderLayout());

        // create the navigation panel
        cNavPathPanel = new JPanel()
        {
            // The preferred height is raised to at least controlHeight, so the navigation header
            // matches the status bar row height even with a shorter label.
            public Dimension getPreferredSize()
            {
                Dimension d = super.getPreferredSize();
                return new Dimension(d.width, Math.max(d.height, controlHeight));
            }
        };

        cNavPathPanel.setLayout( new BorderLayout() );
        cNavPathPanel.setBorder( new LineBorder(UIManager.getDefaults().getColor("Menu.background"), 2, false) );        

        // create the navigation labels at the top of the drilldown table, and give it an empty border
        cNavPathLabel = new NavigationLabel( " ", SwingConstants.LEFT );
        cNavPathLabel.setBorder( new EmptyBorder( new Insets( 1, 5, 1, 5 ) ) );
        cNavPathLabel.setFont( navPathLabelFont );
        cNavPathLabel.setForeground( new Color( 130, 130, 130 ) );  

        // add background color and list to the panel
        cNavPathPanel.setBackground( new Color( 204, 204, 255 ) );         
        cNavPathPanel.add( cNavPathLabel, BorderLayout.WEST );
		// Clicking the header moves focus to the table, and ColorOnFocusListener then shows the
		// table's header in the active colours.
		cNavPathPanel.addMouseListener(new MouseAdapter() {
		    public void mouseClicked(MouseEvent e) {
		        cCnfgTable.requestFocus();
			}
		});

        // The information panel reads from the same table and model. It sits in the lower half of
        // a vertical split, beneath the navigation header and the table.
        m_infoPanel = new InformationPanel(this.cCnfgTable, this.cCnfgTableModel, this);
        m_infoScrollPane = new JScrollPane();
        JViewport cInfoView = ( JViewport) m_infoScrollPane.getViewport();
        m_infoScrollPane.setViewportBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        m_infoScrollPane.setOpaque( true );

        cInfoView.add(m_infoPanel);

        if (CnfgUtils.isWindowsPlatform())
        {
        	m_tableScrollPane.setBorder(new CnfgBorder());
            cInfoView.setBackground( SystemColor.window );                
            m_infoScrollPane.setBackground( SystemColor.window );
        }
        else
        {
            cInfoView.setBackground( Color.white );
            m_infoScrollPane.setBackground( Color.white );
        }

        cInfoView.setOpaque( true );

        m_infoScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JPanel cTopContentPanel = new JPanel();
        cTopContentPanel.setLayout(new BorderLayout());
        cTopContentPanel.add(cNavPathPanel, BorderLayout.NORTH);
        cTopContentPanel.add(m_tableScrollPane, BorderLayout.CENTER);

        m_infoTableSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, cTopContentPanel, m_infoScrollPane);
        m_infoTableSplitPane.setBorder( new EmptyBorder( new Insets( 2, 2, 2, 2 ) ) );
        m_infoTableSplitPane.setDividerSize( 5 );
        // The divider defaults to 375 pixels when no HorizontalDividerLocation preference exists;
        // action_Exit saves the current position.
        Integer dividerLocation = (Integer)CnfgPreferences.getInstance().getProperty(
        	"HorizontalDividerLocation", integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass);
        
        if( dividerLocation != null )
	        m_infoTableSplitPane.setDividerLocation(dividerLocation.intValue());
		else
			m_infoTableSplitPane.setDividerLocation(375);

        m_infoScrollPane.addComponentListener(new ComponentAdapter()   //this listener governs the resize of the subparts of the information panel
        {
         public void componentResized(ComponentEvent e)
         {
                resizeInfoPane(m_infoTableSplitPane, m_infoScrollPane, m_infoPanel);
         }
        });

        // Minimum sizes are measured from the information panel's font, so this runs after the
        // panel exists.
        setScrollPaneMinSize(m_infoPanel, m_infoScrollPane);

        cRightContentPanel.add(m_infoTableSplitPane, BorderLayout.CENTER);

        // add all listeners
        DataManager.getInstance().addCnfgSelectionListener(cCnfgTable);
        // The table follows DataManager selection and value changes; the navigation label is
        // registered for selection and rename events.
        DataManager.getInstance().addCnfgValueChangedListener(cCnfgTable);
        DataManager.getInstance().addCnfgSelectionListener(cNavPathLabel);
        DataManager.getInstance().addCnfgNodeRenamedListener(cNavPathLabel);

    }

    /**
    * Sets the min size for the information panel
    */
    protected void setScrollPaneMinSize(InformationPanel infoPanel, JScrollPane scrollPane)
    {
    	
        // get the max pixel height of a character in our current font  
        m_maxCharWidth = getMaxHeight(infoPanel.getFont());
        // The minimum is 200 pixels wide and five rows high, each row being the measured height
        // plus 3: a measured 17 gives (17 + 3) * 5 = 100.
        Dimension d = new Dimension(200, (m_maxCharWidth+3)*5 );

        scrollPane.setMinimumSize(d);
        infoPanel.setMinimumSize(d);
    }
    
    /**
    * This resizes the information pane to the divider
    */
    protected void resizeInfoPane(JSplitPane splitPane, JScrollPane scrollPane, InformationPanel infoPane)
    {
        // take care of limit cases
        if(splitPane == null)
            return;
    
        // The margin is the measured row height plus the vertical scrollbar width, dropped to 0
        // when that would not fit inside the split pane. For example, 17 + 17 = 34 on a 600-pixel
        // split gives a panel width of 566. The divider is then kept one pixel short of its
        // maximum.
        int marginWidth = 0;

        if (m_maxCharWidth + scrollPane.getVerticalScrollBar().getSize().width < splitPane.getSize().width)
        {
            marginWidth = m_maxCharWidth + scrollPane.getVerticalScrollBar().getSize().width;
        }

        infoPane.resizeWidth(splitPane.getSize().width - marginWidth);
        scrollPane.updateUI();
    
        // keep the divider below its maximum location
        if(splitPane.getDividerLocation() >= splitPane.getMaximumDividerLocation())
            splitPane.setDividerLocation(splitPane.getMaximumDividerLocation()-1);
    }    

    /**
    * Returns the max character height of the font, plus a margin
    */
    public int getMaxHeight(Font f)
    {
        // The tallest glyph bounds of the font plus a 4-pixel margin, truncated to int: bounds
        // 16.8 pixels high give 20.
        FontMetrics fm = getFontMetrics(f);

        Rectangle2D recBounds = fm.getMaxCharBounds(getGraphics());

        return (int)recBounds.getHeight()+4;   
    }

    /**
    * Returns the max character width of the font
    */
    public int getMaxWidth(Font f)
    {
        // The widest glyph bounds, truncated; unlike getMaxHeight, no margin is added.
        FontMetrics fm = getFontMetrics(f);

        Rectangle2D recBounds = fm.getMaxCharBounds(getGraphics());

        return (int)recBounds.getWidth();
    }

    /**
     * Create the 2 pane layout
     * This is a draggable divider between the left and the right side
     * <p>
     * @return 
     * @see JSplitPane
     */
    private void createDualPane()
    {

        // build the CnfgTree on the left side with a scroll bar
        cTreeScrollPane = new JScrollPane();
        // The tree receives this frame. Its scroll pane prefers DEFAULT_WIDTH by 400 pixels and
        // can shrink to the minimum sizes.
        cCnfgTree = new CnfgTree(this);

        // Add the CnfgTree to the JScrollPane
        cTreeScrollPane.getViewport().add(cCnfgTree);        
        cTreeScrollPane.setPreferredSize( new Dimension( DEFAULT_WIDTH, 400 ) );
        cTreeScrollPane.setMinimumSize( new Dimension( MIN_WIDTH, MIN_HEIGHT ) );
        cTreeScrollPane.setBorder(new CnfgBorder(new Insets(2, 5, 2, 2)));
        
        if (CnfgUtils.isWindowsPlatform()) {
            cTreeScrollPane.getViewport().setBackground( SystemColor.window );   
            cTreeScrollPane.setBackground( SystemColor.window );
        }
        else {
            cTreeScrollPane.getViewport().setBackground( Color.white );      
            cTreeScrollPane.setBackground( Color.white );
        }

        // add listeners and CnfgTree to the top pane
        DataManager.getInstance().addCnfgDataLoadedListener( cCnfgTree );
        // The tree is registered for DataManager insert, delete and rename events as well as
        // loading. The frame listens for service folder changes to refresh the Start, Stop and
        // Restart actions.
        DataManager.getInstance().addCnfgNodeInsertedListener( cCnfgTree );
        DataManager.getInstance().addCnfgNodeDeletedListener(cCnfgTree);
        DataManager.getInstance().addCnfgNodeRenamedListener(cCnfgTree);
        DataManager.getInstance().addServiceFolderListener(this);

        // Both listeners must exist before they are attached below. The information panel joins
        // the same selection and focus sources, so all three react to the same changes.
        m_mtblL = new MenuToolbarLogicListener(this);
        m_rtdL = new ResetToDefaultListener(this);

        cCnfgTree.addTreeSelectionListener(m_mtblL);
        cCnfgTree.addTreeSelectionListener(m_rtdL);
        cCnfgTree.addTreeSelectionListener(m_infoPanel);

        // allows updating of the Start,Stop, and Restart 
        cCnfgTree.addFocusListener(m_mtblL);
        cCnfgTree.addFocusListener(m_rtdL);
        cCnfgTree.addFocusListener(m_infoPanel);
        cCnfgTable.addFocusListener(m_mtblL);
        cCnfgTable.addFocusListener(m_rtdL);
        cCnfgTable.addFocusListener(m_infoPanel);
        
        // added so the menu items for delete and rename can update correctly when
        // a node is inserted or deleted
        DataManager.getInstance().addCnfgNodeDeletedListener(m_mtblL);
        DataManager.getInstance().addCnfgNodeInsertedListener(m_mtblL);

        // build the 'explorer' panel with its own layout
        cLeftContentPanel = new JPanel();
        cLeftContentPanel.setLayout(new BorderLayout());

        cExplorerPanel = new JPanel();
         
        // set the layout, a border, and the background of the panel
        cExplorerPanel.setLayout( new BorderLayout() );
        cExplorerPanel.setBorder( new LineBorder( UIManager.getDefaults().getColor("Menu.background"), 2, false));
        // The explorer header starts in the active colours (index 1 of ColorOnFocusListener), and
        // the navigation header starts in the inactive ones (index 0).
        cExplorerPanel.setBackground( new Color( 102, 102, 153 ) );

        // create the 'configuration' label and give it an empty border
        cExplorerLabel = new JLabel( CnfgResource.getMessage( "Label.treeHeader" ) );
        cExplorerLabel.setFont( explorerLabelFont );
        cExplorerLabel.setForeground( Color.white );
        cExplorerLabel.setBorder( new EmptyBorder( new Insets( 1, 5, 1, 5 ) ) );

        // add the label to the left of the panel
        cExplorerPanel.add( cExplorerLabel, BorderLayout.WEST );

        // add the panel to the top
        cLeftContentPanel.add(cExplorerPanel, BorderLayout.NORTH);

        // add the tree to the left side
        cLeftContentPanel.add(cTreeScrollPane, BorderLayout.CENTER);
        // Leaving the left panel clears the tree's tooltip text.
        cLeftContentPanel.addMouseListener( new MouseAdapter() {
            public void mouseExited(MouseEvent e) {
				cCnfgTree.setToolTipText(null);
			}
        });

        // build the top panel, orientation of horizontal builds the divider
        cSplitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, true, cLeftContentPanel, cRightContentPanel );

        cSplitPane.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
        cSplitPane.setDividerSize(6);

        Integer dividerLocation = (Integer)CnfgPreferences.getInstance().getProperty("VerticalDividerLocation", 
        	integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass);
        // Without a saved VerticalDividerLocation, the split pane keeps the position computed from
        // its children's preferred sizes.
        if( dividerLocation != null )
	        cSplitPane.setDividerLocation(dividerLocation.intValue());

        // add the table selection listeners
        ListSelectionModel lsm = cCnfgTable.getSelectionModel();

        lsm.addListSelectionListener(m_mtblL);
        lsm.addListSelectionListener(m_rtdL);
        lsm.addListSelectionListener(m_infoPanel);

        // add this to the main window, inherits the divider for resizing.
        getContentPane().add( cSplitPane, BorderLayout.CENTER );

        // One listener on both the tree and the table, so moving focus between them swaps which
        // header looks active.
        ColorOnFocusListener currentPaneFocus = new ColorOnFocusListener();
        cCnfgTree.addFocusListener(currentPaneFocus);
        cCnfgTable.addFocusListener(currentPaneFocus);

    }

    /**
     * Index 1 marks the focused pane. Focus on the tree sets the explorer to 1 and navigation to
     * 0, and focus on the table does the reverse. Losing focus changes nothing, so the last
     * focused pane keeps the active look while focus is elsewhere.
     */
    class ColorOnFocusListener implements FocusListener
    {
            // indexes: 
            // 0 = header of the pane without focus
            // 1 = header of the pane with focus
        Color m_backColor[] = { new Color( 204, 204, 255 ), new Color( 102, 102, 153 ) };
        Color m_foreColor[] = { new Color( 130, 130, 130 ), new Color( 255, 255, 255 ) };

        public void focusGained( FocusEvent e )
        {
            Object obj = e.getSource();
            if( null != obj )
            {
                int explorer = 0;
                int navigation = 0;

                if ((cnfgTreeClass == null ? cnfgTreeClass = loadClass("com.norbevia.crconfig.CnfgTree") : cnfgTreeClass).isInstance(obj))
                    explorer = 1;
                else if ((cnfgTableClass == null ? cnfgTableClass = loadClass("com.norbevia.crconfig.CnfgTable") : cnfgTableClass).isInstance(obj))
                        navigation = 1;
                cExplorerLabel.setForeground( m_foreColor[explorer]);
                cExplorerPanel.setBackground( m_backColor[explorer]);
            
                cNavPathLabel.setForeground( m_foreColor[navigation]);
                cNavPathPanel.setBackground( m_backColor[navigation]);
            }
        }
        public void focusLost( FocusEvent e ){}
    }


    /**
    * This will update the running state actions when
    * a service folder is changed.
    */
    public void serviceFolderChanged( CnfgServiceFolderChangedEvent e )
    {
        // Only the selected node matters. An exact ServiceFolder (compared with getClass, so
        // subclasses do not match) enables Start when it is stopped and Stop and Restart when it
        // is running. Any other folder falls back to the all-services count in
        // updateRunningActions. With nothing selected, only the repaint happens.
        DefaultMutableTreeNode sn = (DefaultMutableTreeNode)cCnfgTree.getLastSelectedPathComponent();
        if (sn != null) 
        {
            Folder f = (Folder)sn.getUserObject();

            if ( f.getClass() == (serviceFolderClass == null ? serviceFolderClass = loadClass("com.norbevia.crconfig.data.ServiceFolder") : serviceFolderClass)) 
            {
                boolean bIsRunning = ((ServiceFolder)f).isRunning();
                m_actionActionsStart.setEnabled( !bIsRunning );
                m_actionActionsStop.setEnabled( bIsRunning );
                m_actionActionsRestart.setEnabled( bIsRunning );
                
            }
            else
            {
                // We have selected the root node, or something like the Tools
                // folder, update based on the running state of all services.
                updateRunningActions();            
            }
        } 
        
        cCnfgTree.repaint();
    }      

    /**
     * Action Methods - They implement different actions
     * and are called from CnfgSwingAction classes.
     * <p>
     * @return public .. Returns true if all was saved
     * @see CnfgSwingAction
     */

    public boolean action_Save()
    {
    	// Since Admin tool is local we always set default encoding
    	DataManager dm = DataManager.getInstance();
    	// Saving uses the default encoding; action_SaveUTF8 passes false and otherwise shares
    	// commonSave.
    	dm.useDefaultEncoding(true);
    	return commonSave();
    }

    /**
     * Commits any open cell edit so the edited value is saved, clears the test-performed flag, and
     * runs DataManager's save tasks as a cancellable action. It returns runAction's success value.
     */
    private boolean commonSave()
    {
        // Always kill the edits before a save.
        stopCellEditing();

        // reset test performed flag
        DataManager.setTestPerformed(false);
        
        boolean ret = runAction(new CnfgAction() {

        	public ICnfgTask[] getTasks(){
                return DataManager.getInstance().getSaveTasks();
            }
        });
        
        return ret;
    }

    public boolean action_SaveUTF8()
    {
    	// Since Admin tool is local we set encoding to UTF-8
    	DataManager dm = DataManager.getInstance();
    	dm.useDefaultEncoding(false);
    	return commonSave();
    }


    /**
     * Exports after a warning (default No) and a save dialog that opens in ../configuration. A
     * name without an xml extension gets .xml appended, so report.txt becomes report.txt.xml. An
     * existing file needs a second confirmation, and No there returns false. The export uses
     * setDefaultEncoding(false) and returns runAction's result; any dismissal before that returns
     * false.
     */
    public boolean action_Export()
    {
        FileFilter filter = new FileFilter() {
            // Lists directories so the user can navigate, plus files whose extension from
            // CnfgUtils.getFileExtension equals xml.
            public boolean accept(File f)
            {
                if(f.isDirectory())
                    return true;

                String sExt = CnfgUtils.getFileExtension(f);
                if (sExt != null)
                {
                    if (sExt.equals("xml"))
                        return true;
                }

                return false;
            }

            public String getDescription()
            {
                return "*.xml";
            }
        };

        // Always kill the edits before an export.
        stopCellEditing();
        
        CnfgFileChooser chooser = null;
        
        chooser = new CnfgFileChooser("../configuration");
        chooser.setFileFilter( filter );
        chooser.setDialogTitle(CnfgResource.getMessage("Title.DialogExport"));
        
        Object[] oMessage1 = {
                new StringBuffer(CnfgResource.getMessage("Message.export.notification")).append("\n").toString(),
                CnfgResource.getMessage("Message.export.resolution")
        };

        // first choice defaults to yes, by the second choice No
        if (0 == DialogMessage.showDialog(oMessage1, DialogMessage.DEFAULT_CAPTION, 
           DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNO, 1))
        {
	        
            
            int returnVal = chooser.showSaveDialog( this );
            if( returnVal == JFileChooser.APPROVE_OPTION )
            {
                File selectedFile = chooser.getSelectedFile();
                
                //Check for valid extension
                String sExt = CnfgUtils.getFileExtension(selectedFile);
                if (sExt == null || (sExt.compareTo("xml") != 0)) {
                	//Append Xml to file name
                	selectedFile = new File(new StringBuffer().append(selectedFile.getAbsolutePath()).append(".xml").toString());
                            }
                
                //Check for duplicate names
                if (true == selectedFile.exists()) {
                    Object[] args = { selectedFile.getName() };
                    Object[] oMessage2 = {
                            new StringBuffer(CnfgResource.getMessage(
                                "Message.export.duplicate.notification", args)).append("\n").toString(),
                            CnfgResource.getMessage("Message.export.duplicate.resolution")
                    };
                    // first choice defaults to no, by the second choice YES
                    if (1 == DialogMessage.showDialog(oMessage2, DialogMessage.DEFAULT_CAPTION, 
                    	DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNO, 1))
	                {
	                	return false;
                }
                }
                 
                    DataManager.getInstance().setDefaultEncoding(false);
                final File f = selectedFile;
                
                return runAction(new CnfgAction() {
                    public ICnfgTask[] getTasks(){
                        return DataManager.getInstance().getExportTasks(f);
                     }
                });
	        
            }
        }
        return false;
    }

    /**
     * Starts the generate war wizard.
     */
    public void action_GenWar()
    {
        // Delegates entirely to the wizard singleton with the genwarwizard name.
        CnfgWizard.getInstance().action_Wizard("genwarwizard");
        
        return;
    }
    
    /**
     * This method will do a merge of two service lists and clone one of them and make a new returned service list.
     * <p>
     * @return ArrayList
     * @param srcList, newList
     */
    private ArrayList mergeAndCloneServiceList( ArrayList srcList, ArrayList newList)
    {
        // Returns a new list: a shallow clone of srcList (or an empty list when it is null), with
        // each name from newList appended if not already present. Merging ['CBS','X'] with
        // ['X','Y'] gives ['CBS','X','Y']. Callers can remove entries from the result without
        // touching ServiceManager's own list.
        ArrayList resultList = new ArrayList();
        if (srcList != null)
        	resultList = (ArrayList) srcList.clone();
        
        if ((newList != null)&&(newList.size()>0))
        {
             for (int i =0; i<newList.size(); i++)
            {
                String sService = (String)newList.get(i);
                if( resultList.indexOf(sService) < 0 )
                     resultList.add(sService);
            }
        }
        return resultList;
    }

    /**
     * This method will handle all the actions based upon the dirty check.
     * This method will perform the requested savings and restart requirements.
     * <p>
     * @return nothing
     * @see CnfgSwingAction
     */
    public void action_Exit()
    {
        // Always kill the edits before an exit.
        stopCellEditing();
        // bSave records a Yes to the dirty prompt. The save itself is deferred so it can run in
        // one batch with any service actions, and Cancel returns with nothing changed.
        boolean bSave = false;
        // ask if the user wants to save unwritten changes
        if( DataManager.getInstance().isDirty() )
        {
            Object[] oMessage = {
                CnfgResource.getMessage("Message.exit.dirty.notification"),
                CnfgResource.getMessage("Message.exit.dirty.resolution")
            };
            int option = DialogMessage.showDialog(oMessage, DialogMessage.DEFAULT_CAPTION,
                DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNOCANCEL, 0);
            if( option == 0 ){
                bSave = true;
            }
            else if(  option == 2 ){
                return;
            }
      
        }         
        
                
        ArrayList lRestartServices = new ArrayList(); // a list of all service names to perform a restart on. 
        boolean bIsCBSAvaliable;
        //get the CBS service name and "restart" services list after the possible save operation
    	if (bSave)
    	{
            // Availability of the server service depends on the answer. With a save pending, it is
            // whether the configuration has a CBS folder; otherwise it is whether DataManager has
            // a non-empty CRN service name. Only with a save does the configuration's restart list
            // join ServiceManager's.
            bIsCBSAvaliable = (DataManager.getInstance().getCBS()!= null);
    		lRestartServices = mergeAndCloneServiceList(ServiceManager.getRestartServices(), DataManager.getInstance().getRestartServices());    		
    	} else {
    		String serviceName = DataManager.getInstance().getCRNServiceName();

            bIsCBSAvaliable = (serviceName != null && serviceName.length() > 0);
    		lRestartServices = mergeAndCloneServiceList(ServiceManager.getRestartServices(),null);
    	}
        
    	ArrayList lErrors = new ArrayList();
        ArrayList serviceTasks =new ArrayList();  
    
        //now we traverse all service folders to determine what "action-task" needs to be executed on each of them
        ArrayList lServiceFolders = (ArrayList) DataManager.getInstance().getServiceFolders(true);
        Folder cbsFolder = DataManager.getInstance().getCBS();
        String sExitActionName = "";
        // Each enabled, visible service folder gets at most one action. The CBS folder, when the
        // server service is unavailable but still registered, is restarted or started by running
        // state and reported as 'unregister'. Otherwise a running service is restarted only if its
        // name (CBS for the server folder) is on the restart list, and a stopped service is
        // started.
        for (int idx =0; idx < lServiceFolders.size(); idx++){
        	ServiceFolder srvFolder = (ServiceFolder) lServiceFolders.get(idx);
        	String sAction = "";
        	if (!(srvFolder==null || srvFolder.getDisabled() || !srvFolder.getVisibility())){
	        	if(srvFolder==cbsFolder && !bIsCBSAvaliable){
	        		//Handle if the server service has been removed from the configuration
	        		if (ServiceManager.isRegistered()){
	        			if (srvFolder.isRunning())
	        				sAction = "restart";
	        			else
	        				sAction = "start";
	                    sExitActionName = sAction;
						addExitErrorMessages(lErrors,"unregister",srvFolder.getLabel());
	        		}
	        	}else{
	        		//now check the running state of the service
	            	if (srvFolder.isRunning()){
	            		//only "restart" service that required by service action
	            		if (lRestartServices.indexOf((srvFolder==cbsFolder)?"CBS":srvFolder.getName()) >=0 ){
	            			sAction = "restart";
	                        sExitActionName = sAction;
							addExitErrorMessages(lErrors,sAction,srvFolder.getLabel());
	            		}
	            	}else{
	            		//add a "start" action for a stopped service
	            		sAction = "start";
	            		sExitActionName = sAction;
	            		addExitErrorMessages(lErrors,sAction,srvFolder.getLabel());
	            	}
	        	}
	        	
	        	ICnfgTask[] listTasks = null;
	        	// With a save pending, the server folder's stop and start tasks go straight into
	        	// serviceTasks; without a save, getServiceTasks(3) is used for restart and
	        	// getServiceTasks(1) for start. Other folders build their own restart or start
	        	// tasks. Each handled name then leaves the restart list.
	        	if (sAction.equals("restart")){
	        		if(srvFolder==cbsFolder){
	        			if (bSave){
	        				DataManager.getInstance().createStopTask(serviceTasks);
		        			DataManager.getInstance().createStartTask(serviceTasks,true);	
		        		}else{
		        			listTasks = DataManager.getInstance().getServiceTasks(3);	
		        		}
	        		}else{
	        			listTasks = srvFolder.createRestartTasks();
	        		}
	        	}else if (sAction.equals("start")){
	            	if(srvFolder==cbsFolder){
	        			if (bSave){
	        				DataManager.getInstance().createStartTask(serviceTasks,true);	
		        		}else{
		        			listTasks = DataManager.getInstance().getServiceTasks(1);	
		        		}
	        		}else{
	           		 listTasks = srvFolder.createStartTasks(srvFolder.findAction("start"));
	        		}
	        	}
	        	if (listTasks != null){
		        	for (int j=0; j<listTasks.length; j++){
		        		serviceTasks.add(listTasks[j]);
		        	}	
	        	}
	        	
				//remove it from the "restart" list, to avoid to "restart" it twice 
				lRestartServices.remove((srvFolder==cbsFolder)?"CBS":srvFolder.getName());
        	}
        
        }
      
        //now check if the server service has actually been created.
        if (cbsFolder == null){
    		
    		// Without a CBS folder, the same decision is made against ServiceManager. Unavailable
    		// but registered gives restart or start with an 'unregister' message; running with CBS
    		// on the restart list gives restart; stopped gives start. The task sources match those
    		// used for the server folder above.
    		String sAction = "";
    		if(!bIsCBSAvaliable){
    			//Handle if the server service has been removed from the configuration
        		if (ServiceManager.isRegistered()){
        			if (ServiceManager.isRunning())
        				sAction = "restart";
        			else
        				sAction = "start";
                    sExitActionName = sAction;
					addExitErrorMessages(lErrors,"unregister",ServiceManager.getName());
        		}
    		}else {
	    		//now check the running state of the service
	        	if (ServiceManager.isRunning()){
	        		//only "restart" service that required by service action
	        		if (lRestartServices.indexOf("CBS") >=0 ){
	        			sAction = "restart";
	        			addExitErrorMessages(lErrors,sAction, DataManager.getInstance().getCRNServiceName());
	                    sExitActionName = "restart";
	        		}
	        	}else{
	        		//add a "start" action for a stopped service
	        		sAction = "start";
					addExitErrorMessages(lErrors,sAction, DataManager.getInstance().getCRNServiceName());
	                sExitActionName = sAction;
	        	}
        	}

    		ICnfgTask[] listTasks = null;
    		if (sAction.equals("restart")){  
    			if (bSave){
    			DataManager.getInstance().createStopTask(serviceTasks);
    			DataManager.getInstance().createStartTask(serviceTasks,true);	
    			}else{
    				listTasks = DataManager.getInstance().getServiceTasks(3);
    			}
    		}else if (sAction.equals("start")){
    			if (bSave)
    				DataManager.getInstance().createStartTask(serviceTasks,true);
    			else
    				listTasks = DataManager.getInstance().getServiceTasks(1);
    		}

    		if (listTasks != null){
	    		for (int k=0; k<listTasks.length; k++){
	    			serviceTasks.add(listTasks[k]);
	    		}	
    		}
    		
    	} 
              
    	//Populate the list of exit error messages
        ArrayList lErrorMessages = new ArrayList();
        // option defaults to 1 (No) when no service action is pending, so a plain exit performs
        // only the save the user asked for. Otherwise the collected messages are shown with Yes,
        // No and Cancel.
        int option = 0;
        //if there are no Error Messages we do the save, this will only protect the normal use case for shutting
        //down when only a config file save is needed.
    	if (!(lErrors == null || lErrors.size() == 0)){
    		populateExitErrorMessages (lErrors,lErrorMessages);
    		//after we have prebuilt the list of Exit error messages
            // give three options
            option = DialogMessage.showDialog(lErrorMessages, DialogMessage.DEFAULT_CAPTION,
            	DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNOCANCEL, 0);
    	}else
    		option = 1;
    
        // Yes runs one action: the save tasks first, then the service tasks in collection order,
        // named after the last service action recorded. With two save tasks and three service
        // tasks, the array has five entries and the service tasks sit at indexes 2 to 4.
        if( option == 0 ){
            // yes -> save
        	ICnfgTask[] tasks =  null;
            int iSaveTasksNum = 0;

            if (bSave){
	            ICnfgTask[] listSaveTasks = DataManager.getInstance().getSaveTasks();
	            
	            if (listSaveTasks !=null){
	            	iSaveTasksNum = listSaveTasks.length;
	            	tasks = new ICnfgTask[iSaveTasksNum+serviceTasks.size()];
		            for (int i=0; i<iSaveTasksNum; i++)
		            	tasks[i] = listSaveTasks[i];	
	            }
	            
            }else{
            	tasks = new ICnfgTask[serviceTasks.size()];
            }
            for (int j =0; j<serviceTasks.size(); j++){
            	tasks[j+iSaveTasksNum] = (ICnfgTask) serviceTasks.get(j);
            }
             
            final String sActionName = sExitActionName;
            final ICnfgTask[] exitTasks = tasks;
            
        	runAction(new CnfgAction() 
            {                                
             	public ICnfgTask [] getTasks(){
            		return exitTasks;
	    		}

            	public String getName()
            	{
            	    return sActionName;
            	}
            			
        	});
            
        }else if( option == 1 ){
            // no service action -> only save if requested
        	 if (bSave)
        		 action_Save();
        }else if( option == 2 ){
        	// Cancel at the service prompt returns before any preference is written, and the frame
        	// stays open.
        	return;
        }
        
        // From here the exit is final. Version, window size, toolbar and install-path flags, font
        // and divider positions are stored, table column state and settings are saved, and then
        // the frame is disposed, status threads stopped, the recorded temp files deleted and the
        // JVM ended with status 0.
        String sVersion = CnfgInfo.getVersion();

        Dimension dim = this.getSize();
        CnfgPreferences.getInstance().setProperty("Version", sVersion);   //save version to see if upgrading first time.
        CnfgPreferences.getInstance().setProperty("MainFrameSize.x",dim.getWidth());
        CnfgPreferences.getInstance().setProperty("MainFrameSize.y",dim.getHeight());
        CnfgPreferences.getInstance().setProperty("ToolbarIsVisible", m_bIsToolbarVisible);
        CnfgPreferences.getInstance().setProperty("InstallPathIsVisible", m_bIsInstallPathVisible);    
        CnfgPreferences.getInstance().setProperty("FontName", adminFont.getName());    
        // The chooser's size is stored rather than adminFont's size, which is the pixel size from
        // getTrueFontSize; getDefaultFontSize reads this value back before converting it.
        CnfgPreferences.getInstance().setProperty("FontSize", m_fontChooser.getFontSize());
        CnfgPreferences.getInstance().setProperty("FontStyle", adminFont.getStyle());

        CnfgPreferences.getInstance().setProperty("VerticalDividerLocation",cSplitPane.getDividerLocation());        
        CnfgPreferences.getInstance().setProperty("HorizontalDividerLocation",m_infoTableSplitPane.getDividerLocation());
 
        // save the state of the table columns
        cCnfgTable.setPreferences();
                
        // Save the settings.
        CnfgPreferences.getInstance().saveSettings();
        
        dispose();
        // stop all the status checking threads
        ServiceManager.stopCheckServiceStatus();
        
        cleanTempDir();
        
        exit(0);
    }
    
    /**
     * This method will add error states and serviceName for exit prechecking 
     * <p>
     * @return nothing
     */
    private void addExitErrorMessages(ArrayList lErrors, String sError, String sServiceName)
    {
        // Each entry is a two-element array of action name and service label; an empty action name
        // adds nothing.
        if ((sError == null | sError.length() == 0))
            return;
        Object [] errObj = new Object[2];
		errObj[0] = sError;
		errObj[1] = sServiceName;
		lErrors.add(errObj);
    }
    
    /**
     * This method will add Exit Error Messages depending to errorStates and ServiceNames encoded into lErrors 
     * <p>
     * @return nothing
     */
    private void populateExitErrorMessages (ArrayList lErrors, ArrayList lErrorMessages)
    {
    	// An empty or null list adds no messages, so the caller's list stays empty.
    	if(lErrors == null || lErrors.size()==0)
    		return;
        // A single entry gets its own notification1 message and matching resolution, and the
        // method returns at once. With several entries, each gets one notification line and one
        // shared apply-resolution line is added at the end: a restart of A and a start of B give
        // three strings.
        for (int i =0; i < lErrors.size(); i++){
    		Object [] errObj = (Object [])lErrors.get(i);
    		String sError = (String)errObj[0];
    		String sServiceName = (String)errObj[1];
    		
    		Object[] arg = {sServiceName};
    		if (sError.equalsIgnoreCase("unregister")){
    			if (lErrors.size()==1){
    				lErrorMessages.add(new StringBuffer().append(CnfgResource.getMessage("Message.exit.servicedeleted.notification1", arg)).append("\n").toString());
    	    		lErrorMessages.add(new StringBuffer().append(CnfgResource.getMessage("Message.exit.servicedeleted.resolution")).append("\n").toString());
    	    		return;
    			}else{
    				lErrorMessages.add(new StringBuffer().append(CnfgResource.getMessage("Message.exit.servicedeleted.notification", arg)).append("\n").toString());
    			}
    		}else if (sError.equalsIgnoreCase("restart")){
    			if (lErrors.size()==1){
    				lErrorMessages.add(new StringBuffer().append(CnfgResource.getMessage("Message.exit.servicedirty.notification1", arg)).append("\n").toString());
    	    		lErrorMessages.add(CnfgResource.getMessage("Message.exit.servicedirty.resolution"));	
    	    		return;
    			}else{
    				lErrorMessages.add(new StringBuffer().append(CnfgResource.getMessage("Message.exit.servicedirty.notification", arg)).append("\n").toString());
    			}
    		}else if (sError.equalsIgnoreCase("start")){
    			if (lErrors.size()==1){
    				lErrorMessages.add(new StringBuffer().append(CnfgResource.getMessage("Message.exit.servicestopped.notification1", arg)).append("\n").toString());
    	    		lErrorMessages.add(CnfgResource.getMessage("Message.exit.servicestopped.resolution"));	
    	    		return;
    			}else{
    				lErrorMessages.add(new StringBuffer().append(CnfgResource.getMessage("Message.exit.servicestopped.notification", arg)).append("\n").toString());
    			}
    		}	
    	}
		if (!(lErrorMessages == null ||lErrorMessages.size()<=0)){
    		lErrorMessages.add(CnfgResource.getMessage("Message.exit.serviceaction.apply.resolution"));	
    	}
		
    }



    /**
     * This will display or remove the toolbar.
     * <p>
     * @return nothing
     * @see JToolBar
     * @see CnfgSwingAction
     */
    public void action_ViewToolbar()
    {
        // If we are currently editing, then stop the edit
        stopCellEditing();

        // The Boolean field flips together with the toolbar and its check mark; the field is what
        // action_Exit stores as ToolbarIsVisible.
        if(m_bIsToolbarVisible)
        {
            m_toolBar.setVisible(false);
            m_menuViewToolbar.setSelected(false);
            m_bIsToolbarVisible = new Boolean(false);
        }
        else
        {
            m_toolBar.setVisible(true);
            m_menuViewToolbar.setSelected(true);
            m_bIsToolbarVisible = new Boolean(true);
        }
    }

    /**
     * This will display or remove the install Path in the status bar
     * <p>
     * @return nothing
     * @see CnfgSwingAction
     */
    public void action_ViewInstallPath()
    {
        // If we are currently editing, then stop the edit
        stopCellEditing();

		// The new state is passed to updateStatusLabel directly, then the check mark and the flag
		// are updated. Resize events and empty status messages read that flag.
		if(m_bIsInstallPathVisible)
		{
		    updateStatusLabel(false);
			m_menuViewInstallPath.setSelected(false);
			m_bIsInstallPathVisible = new Boolean(false);
		}
		else
		{
		    updateStatusLabel(true);
			m_menuViewInstallPath.setSelected(true);
			m_bIsInstallPathVisible = new Boolean(true);
		} 
    }
    
    
    /**
     * displays action_Rename dialog
     * <p>
     * @return nothing
     * @see CnfgSwingAction
     */
    public void action_Rename()
    {
        // Only instance folders can be renamed; other selections and an empty selection do
        // nothing.
        DefaultMutableTreeNode sn = (DefaultMutableTreeNode)cCnfgTree.getLastSelectedPathComponent();
        if(sn != null)
        {
            Folder f = (Folder)sn.getUserObject();
            if( f.isInstanceFolder())   
               displayRenameDialog(f,sn);
        }
    }

        
    /**
     * Displays about dialog
     * <p>
     * @return nothing
     * @see DialogAbout
     * @see CnfgSwingAction
     */
    public void action_About()
    {
		// Always kill the edits before a Help action.
        stopCellEditing();
        	
        DialogAbout dlg = new DialogAbout(this);
        dlg.show();
    }


    /**
     * Starts the selected service and update the service running state. 
     * <p>
     * @return nothing
     * @see ServiceFolder
     * @see CnfgSwingAction
     */
    
    final void action_Start(Folder folder)
    {
        // Start for one folder shares its task building with restart in the private overload.
        action_Start(folder, "start");
    }

    private void action_Start(final Folder folder, String sActionName) {
        // Always kill the edits before a service action.
        stopCellEditing();

        // Shows the wait cursor while tasks are collected. Every path calls endTaskCollecting
        // before returning or running the action.
        startTaskCollecting();
        ArrayList tasklist = new ArrayList();
        // checkSave returns 0 when the user chose to save (save tasks are already in tasklist), 1
        // when nothing was dirty or the user declined, and 2 on Cancel, which aborts.
        int res = checkSave(tasklist);
        if(res == 2){
            endTaskCollecting();
            return;
     	}
        Map initializedClasses = null;
        // Start keeps any save tasks first, then adds test tasks (passing res != 0) and a pause
        // task when test providers were initialized. It ends with a normal start after a save, or
        // a start-upgrade task otherwise.
        if (sActionName.equals("start")) {
            if (res == 0) {
                initializedClasses = DataManager.getTestTasks(this, folder, tasklist, true, res != 0, true, new CnfgTestInitializationFeedback());
                if (initializedClasses != null) {
                    tasklist.add(new DataManager.TestActionPauseTask(getTaskDialog()));
                }
                DataManager.getInstance().createStartTask(tasklist,true);
            } else {
                initializedClasses = DataManager.getTestTasks(this, folder, tasklist, true, res != 0, true, new CnfgTestInitializationFeedback());
                if (initializedClasses != null) {
                    tasklist.add(new DataManager.TestActionPauseTask(getTaskDialog()));
                }
                DataManager.getInstance().createStartUpgradeTask(tasklist);
            }
        } else if (sActionName.equals("restart")) {
        	// Restart after a save clears the list and rebuilds it as stop, save, tests, pause,
        	// start, so the configuration is written while the service is stopped. Without a save,
        	// the order is stop, tests, pause, start-upgrade.
        	if (res == 0) {
                    tasklist.clear();
         		DataManager.getInstance().createStopTask(tasklist);
         		DataManager.getInstance().getSaveTasks(tasklist);
                    initializedClasses = DataManager.getTestTasks(this, folder, tasklist, true, res != 0, true, new CnfgTestInitializationFeedback());
                    if (initializedClasses != null) {
                        tasklist.add(new DataManager.TestActionPauseTask(getTaskDialog()));
                    }
        		DataManager.getInstance().createStartTask(tasklist,true);
         	} else {
         		DataManager.getInstance().createStopTask(tasklist);
                    initializedClasses = DataManager.getTestTasks(this, folder, tasklist, true, res != 0, true, new CnfgTestInitializationFeedback());
                    if (initializedClasses != null) {
                        tasklist.add(new DataManager.TestActionPauseTask(getTaskDialog()));
                    }
         		DataManager.getInstance().createStartUpgradeTask(tasklist);
         	}
        }
         
        // An empty list leaves actionTasks null, and it is passed on as is.
        ICnfgTask [] actionTasks = null;
        if (tasklist.size() > 0) {
        	actionTasks = new ICnfgTask [tasklist.size()];
        	for (int i=0; i < tasklist.size(); i++)
        		actionTasks[i] = (ICnfgTask)tasklist.get(i);
        }      
        
        endTaskCollecting();
        runServiceAction(sActionName, actionTasks);

        // Test providers that getTestTasks initialized are shut down after the action has run,
        // whatever its result.
        if (initializedClasses != null)
            DataManager.terminateTestProviders(initializedClasses, new CnfgTestInitializationFeedback());
     }
    
    /**
     *	Checks if the configuration has changed and needs to be saved 
     *
     */
    private int checkSave(List list) {
		// Nothing is saved here. The caller runs the tasks this method appends to the given list
		// with the default encoding when the user answers Yes.
		if(DataManager.getInstance().isDirty()) {            
			Object[] arrayOfObjects = {
				CnfgResource.getMessage("Message.exit.dirty.notification"),
				CnfgResource.getMessage("Message.exit.dirty.resolution")
			};

			int option =DialogMessage.showDialog(arrayOfObjects, DialogMessage.DEFAULT_CAPTION,
					DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNOCANCEL, 0);

			if(option == 0) {
				DataManager dm = DataManager.getInstance();
				dm.useDefaultEncoding(true);
				dm.getSaveTasks(list);
				return 0;
			} else if (option  == 2) {
        		return 2;
			}            
    	}
    	return 1;
    }    
    
    
    /**
     * Fills separate stop and start lists for the server service, so runAllServicesAction can
     * place them around the other services. It acts only with BTSV installed and the action
     * restart: a running service gets a stop and a start, and a stopped one only a start. res 0
     * selects createStartTask, and other values createStartUpgradeTask.
     */
    private void getCBSServiceRestartActionTasksLists(DataManager dm,String sAction,int res,ArrayList stopTaskList,ArrayList startTaskList){
    	
      	if (dm.isBTSVInstalled()) {
        		if ((ServiceManager.isRunning())&&(sAction.equals("restart"))){
        			dm.createStopTask(stopTaskList);
        			if(res == 0)
        				dm.createStartTask(startTaskList,true);
        			else	
        				dm.createStartUpgradeTask(startTaskList);

        		}else if ((!ServiceManager.isRunning())&&(sAction.equals("restart"))){
        			if(res == 0)
        				dm.createStartTask(startTaskList,true);
        			else	
        				dm.createStartUpgradeTask(startTaskList);
        		}
         }
    }
    
    /**
     * Acts only with BTSV installed: stop when running, start when stopped (normal after a save,
     * upgrade otherwise). A stop request for a stopped service, or a start for a running one, adds
     * nothing.
     */
    private void getCBSServiceActionTasks(DataManager dm,String sAction,int res,ArrayList tasklist){
    	 if (dm.isBTSVInstalled()) {
         	if ((ServiceManager.isRunning())&&(sAction.equals("stop"))){
         		dm.createStopTask(tasklist);
         	}else if(!ServiceManager.isRunning()&&(sAction.equals("start"))){
         		if(res == 0)
                    dm.createStartTask(tasklist, true);
                else
                    dm.createStartUpgradeTask(tasklist);
         	}
         }
    }
    
    /**
     * Runs one action across the server service and all service folders. Non-stop actions prompt
     * to save (Cancel aborts) and add test tasks for the root folder. Stop puts the server first,
     * start puts it last, and restart orders server stop, folder stops, folder starts, server
     * start. Nothing runs when no tasks were collected. Status checking is paused during the
     * action, and a full status check follows.
     */
    final void runAllServicesAction(String sAction) {
        // Always kill the edits before a service action.
        stopCellEditing();

		startTaskCollecting();
     	ArrayList tasklist = new ArrayList();
     	ArrayList CBSstopTaskList =new ArrayList();
     	ArrayList CBSstartTaskList =new ArrayList();
     	ArrayList AllstopTaskList =new ArrayList();
     	ArrayList AllstartTaskList =new ArrayList();
     	
        ICnfgTask [] svtasks = null;
        Map initializedClasses = null;
        // res stays 1 for stop, since no save prompt is shown; start-task selection does not use
        // it on that path.
        int res = 1;
        
        DataManager dm = DataManager.getInstance();

        if (!sAction.equals("stop")) {
            res = checkSave(tasklist);

            if (res == 2) {
                endTaskCollecting();
                return;
            }

            // Restart counts as a start for the test tasks.
            boolean bStartAction = sAction.equalsIgnoreCase("start") || sAction.equalsIgnoreCase("restart");

            initializedClasses = DataManager.getTestTasks(this,
                    DataManager.getInstance().getRootFolder(), tasklist, true, res != 0, bStartAction, new CnfgTestInitializationFeedback());

            if (initializedClasses != null) {
                // add noop task here so we can pause while the dispatcher is
                // validated
                tasklist.add(new DataManager.TestActionPauseTask(getTaskDialog()));
            }
        }

     	if (sAction.equals("stop")){
     	 	getCBSServiceActionTasks(dm,sAction,res,tasklist);
	     	dm.getAllServiceFoldersActions(sAction,tasklist);	
     	}else if (sAction.equals("start")){
     		dm.getAllServiceFoldersActions(sAction,tasklist);
     		getCBSServiceActionTasks(dm,sAction,res,tasklist);
     	}else{ //restart
     		getCBSServiceRestartActionTasksLists(dm,sAction,res,CBSstopTaskList,CBSstartTaskList);
     		dm.getAllServiceFoldersRestartActionsLists(sAction,AllstopTaskList, AllstartTaskList);
     		if (CBSstopTaskList.size()!=0)
     			tasklist.addAll(CBSstopTaskList);
     		if (AllstopTaskList.size()!=0)
     			tasklist.addAll(AllstopTaskList);
     		if (AllstartTaskList.size()!=0)
     			tasklist.addAll(AllstartTaskList);
     		if (CBSstartTaskList.size()!=0)
     			tasklist.addAll(CBSstartTaskList);
     	}
     		
     	
     	if (tasklist.size() == 0) {
     		endTaskCollecting();
     		return;
      	} 
      	else 
      	{        	
      		svtasks = new ICnfgTask [tasklist.size()];
         	for (int i=0; i < tasklist.size(); i++)
         		svtasks[i] = (ICnfgTask)tasklist.get(i);
     	}
      	
      	endTaskCollecting();
      	
      	ServiceManager.pauseCheckServiceStatus();
        runServiceAction(sAction, svtasks);
         
        if (initializedClasses != null)
            DataManager.terminateTestProviders(initializedClasses, new CnfgTestInitializationFeedback());

        ServiceManager.resumeCheckServiceStatus();
        ServiceManager.checkAllServicesStatus();
     }

    
    /**
     * Acts on one service folder. A missing action stops everything except restart, which builds
     * its own tasks. Non-stop actions prompt to save and add tests, and that prefix is merged
     * ahead of the folder's tasks. Afterwards status checking resumes, the folder's status is
     * refreshed (failures are logged only at debug level), and a successful start or restart
     * removes the service from the restart list.
     */
    final void runServiceFolderAction(ServiceFolder innerServiceFolder, String sAction) {
        CnfgActionOld action = innerServiceFolder.findAction(sAction);
        
        // The "restart" action may not be present, so allow for that.
        if (action != null || sAction.equals("restart")) {
        	ArrayList tasklist;
	
	        startTaskCollecting();
	        
	        ICnfgTask[] savetasks;
	        ICnfgTask[] actionTasks;
	        savetasks = null;
	        actionTasks = null;
	        Map initializedClasses = null;
	        
	        // Stop skips the save prompt and the tests, so savetasks stays null for mergeTaskList.
	        if(!sAction.equals("stop")) {
	        	tasklist = new ArrayList();
	            
	        	int res = checkSave(tasklist);
	            if(res == 2) {
	            	endTaskCollecting();
	            	return;
	            }

                boolean bStartAction = sAction.equalsIgnoreCase("start") || sAction.equalsIgnoreCase("restart");

                initializedClasses = DataManager.getTestTasks(this, innerServiceFolder, tasklist, true, res != 0, bStartAction, new CnfgTestInitializationFeedback());
                
                
                if(initializedClasses != null) {
                	// add noop task here so we can pause while the dispatcher is validated
                	tasklist.add(new DataManager.TestActionPauseTask(getTaskDialog()));
                }
                
                if(tasklist.size() > 0) {
                	savetasks = new ICnfgTask[tasklist.size()];
                	for(int i = 0; i < tasklist.size(); i++)
                		savetasks[i] = (ICnfgTask)tasklist.get(i);
                }
            }
	    
	        if(sAction.equals("start"))
	            actionTasks = DataManager.getInstance().mergeTaskList(savetasks, innerServiceFolder.createStartTasks(action));
	        else if(sAction.equals("stop"))
	            actionTasks = DataManager.getInstance().mergeTaskList(savetasks, innerServiceFolder.createStopTasks(action));
	        else if (sAction.equals("restart"))
	            actionTasks = DataManager.getInstance().mergeTaskList(savetasks, innerServiceFolder.createRestartTasks());  
	
	        endTaskCollecting();
	
	        ServiceManager.pauseCheckServiceStatus();
	        boolean bSucceed = runServiceAction(sAction, actionTasks);
	
            if (initializedClasses != null)
        	 DataManager.terminateTestProviders(initializedClasses, new CnfgTestInitializationFeedback());

	        ServiceManager.resumeCheckServiceStatus();

	    	try {
                innerServiceFolder.checkServiceStatus();
            }
            catch (Exception ex)
            {
                if (CnfgLog.isDebugEnabled()) {
                    CnfgLog.debug("Exception occurred while checking status for service '" + innerServiceFolder.getLabel() + "'." + ex.getLocalizedMessage());
                }
            }
	          
	        // if we restarted or started the service then remove it from the restart list
	        if (bSucceed && (sAction.equals("start")||sAction.equals("restart"))) 
	        	ServiceManager.removeFromRestartServicesList(innerServiceFolder.getName());
	    }
    }
    
    /**
     * Stop the service and update the service running state. 
     * <p>
     * @return nothing
     * @see CnfgSwingAction
     */
    public void action_Stop()
    {
        // Always kill the edits before a service action.
        stopCellEditing();
        // Runs the tasks from getServiceTasks(2) as a stop action, without a save prompt or a
        // status-check pause.
        ICnfgTask [] listStopTasks = DataManager.getInstance().getServiceTasks(2);
        runServiceAction("stop", listStopTasks);
    }
	
    /**
     * Restart the selected service and update the service running state.
     * <p>
     * @return nothing
     * @see CnfgSwingAction
     */
    final void action_Restart(Folder folder) 
    {
        // Restart reuses action_Start's task building with the action name restart.
        action_Start(folder, "restart");
    }
 

    /**
     * Runs the given tasks as a named service action.
     * <p>
     * @param sActionName the action name
     * @param tasks the tasks to run
     * @return true if the action succeeded
     */    
    private boolean runServiceAction(final String sActionName, final ICnfgTask [] tasks)
    {
        // Wraps the prepared array in a CnfgAction whose getName returns the action name and runs
        // it as cancellable; getTasks returns the same array object on every call.
        boolean ret = runAction(new CnfgAction() 
        {
           	public ICnfgTask [] getTasks(){
        		return tasks;
     		}
        	
        	public String getName()
        	{
        	    return sActionName;
        	}
        	
    	});
		return ret;
    }	

   
    /**
     * This is the Global configuration dialog window
     * <p>
     * @return nothing
     * @see CnfgSwingAction
     */
    final void action_GlobalConfig()
    {
        stopCellEditing();
		try {
			// Building the model can throw DataManagerException; the exception is logged and shown
			// in an error dialog, and the editor does not open.
			GlobalConfigModel dataModel = new GlobalConfigModel();
        	DialogEditGlobalConfig dlg = new DialogEditGlobalConfig(this, dataModel);
        	dlg.show();

		}
		catch( DataManagerException e )
		{
			CnfgLog.error(e);
			DialogMessage.showDialog(e.getMessage(), DialogMessage.DEFAULT_CAPTION,
				DialogMessage.ICON_ERROR, DialogMessage.OPTS_NOARGS, 0);
		}
    }

    /**
     * This is the Test Connection Handler
     * <p>
     * @return nothing
     * @see CnfgSwingAction
     */
    final void action_Test()
    {
	    stopCellEditing();
        // Tests the object behind the selected node; with no selection nothing happens.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)cCnfgTree.getLastSelectedPathComponent();
        if( null != node )
            runTestAction(node.getUserObject());

     }
    
    /**
     * Collects test tasks for any configuration object and runs them as the 'test' action when
     * there are some; the wait cursor is restored before the task dialog opens. Only when test
     * providers were initialized is a test marked as performed and the providers shut down;
     * commonSave clears that flag on each save.
     */
    public void runTestAction(Object obj) {
    	startTaskCollecting();
    	LinkedList listTasks = new LinkedList();
    	
    	Map initializedClasses = DataManager.getTestTasks(this, obj, listTasks, false, true, false, new CnfgTestInitializationFeedback());

        if(listTasks.size() > 0) {      
        	ICnfgTask [] tasks = new ICnfgTask [listTasks.size()];
       		for(int i = 0; i<listTasks.size(); i++)
       			tasks[i] = (ICnfgTask)listTasks.get(i);
       		
            endTaskCollecting();                	
        	runServiceAction("test", tasks);
        }
        else
        	endTaskCollecting();   
        
        if(initializedClasses != null) {
        	DataManager.setTestPerformed(true);
        	DataManager.terminateTestProviders(initializedClasses, new CnfgTestInitializationFeedback());
        }
    }

    /**
     *	resolves help file path. look for locale specific folder, and default to en folder.
     */
    public String resolveHelpFilePath(String contentsFileName)
    {
        // If the locale cannot be normalized, the error is logged and the locale stays null, which
        // StringBuffer appends as the text null.
        String sNormalizedLocale = null;
        try
        {
            ICCLConfiguration cfg = CCLConfigurationFactory.getInstance();
            sNormalizedLocale = cfg.normalizeLocale(CnfgResource.getLocale().toString());
        }
        catch (CCLConfigurationException e)
        {
            CnfgLog.error(e);
        }

        String sFileName = null;

        // A separator is added only when the help path does not already end with one: /docs with
        // locale fr and file f.html gives /docs/fr/f.html, and so does /docs/.
        if(m_sHelpPath.charAt(m_sHelpPath.length() - 1) == File.separatorChar)
        {
            sFileName = new StringBuffer().append(m_sHelpPath).append(sNormalizedLocale).append(File.separatorChar).append(contentsFileName).toString();
        }
        else
        {
            sFileName = new StringBuffer().append(m_sHelpPath).append(File.separatorChar).append(sNormalizedLocale).append(File.separatorChar).append(contentsFileName).toString();
        }
        File f = new File(sFileName);

        // When the localized file is missing, the en folder is used without checking that it
        // exists.
        if(!f.exists())
        {
            if(CnfgLog.isDebugEnabled())
                CnfgLog.debug(new StringBuffer().append("Could not find the localized documentation (").append(sFileName).append(") falling back to the English.").toString());

            if(m_sHelpPath.charAt(m_sHelpPath.length() - 1) == File.separatorChar)
            {
                sFileName = new StringBuffer().append(m_sHelpPath).append("en").append(File.separatorChar).append(contentsFileName).toString();
            }
            else
            {
                sFileName = new StringBuffer().append(m_sHelpPath).append(File.separatorChar).append("en").append(File.separatorChar).append(contentsFileName).toString();
            }
        }

        return sFileName;    
    }
	/**
	 * Help controller. Launches browser at URL
	 * of appropriate help topic(s).
	 * <p>
	 * @param component component requesting help.
	 * @return nothing
     * @see CnfgSwingAction
     */
	public void action_Help(JComponent component)
    {
		// Always kill the edits before a Help action.
        stopCellEditing();
		
	    // The URL depends on which component fired. The contents menu item builds a file URL from
	    // the resolved help file when a help path is set, and the web menu item uses a fixed
	    // address; otherwise szURL stays null and nothing is opened.
	    String szURL = null;

	    if (component == m_menuHelpContents)
	    {
	        if (m_sHelpPath != null)
	        {
                String sFileName = resolveHelpFilePath(m_sContentsFileName);
	            szURL = new StringBuffer().append("file://").append(sFileName).toString();
	        }
	    }
	    else if (component == m_menuHelpNorbeviaOnTheWeb)
	        szURL = "http://www.vendor.example/";
	        
	    if (szURL != null)
	        WebBrowser.displayURL(szURL);
    }

    public String getHelpPath()
    {
        return m_sHelpPath;
    }

    public void stopCellEditing()
    {
    	// Commits, rather than cancels, any edit in progress, so the callers save, export, exit or
    	// act on the edited value.
    	TableCellEditor ed = cCnfgTable.getCellEditor();  
       	if( ed != null )
	        ed.stopCellEditing();
    }

    private CnfgTaskDialog getTaskDialog() {
        if (null == m_taskDialog) {
            m_taskDialog =  new CnfgTaskDialog(this);
        }
        return m_taskDialog;
    }
    
    /**
     * Binds the shared dialog to the engine before every run and returns the engine's result; the
     * one-argument form is cancellable.
     */
    public boolean runAction (ICnfgAction action, boolean cancellable) {
        CnfgTaskDialog taskDialog = getTaskDialog();
        taskDialog.setEngine(m_actionEngine);
        return m_actionEngine.run(action, taskDialog, cancellable);
    }
    
    public boolean runAction (ICnfgAction action) {
        return runAction (action, true);
    }

    /**
     * Adapts an old-style action by asking it for tasks with the given list and a new
     * test-initialization feedback object.
     */
    ICnfgTask[] getActionTasks (CnfgActionOld action, ArrayList list) {
        return action.getTasks(list, new CnfgTestInitializationFeedback());        
    }

    /**
     * determines if the toolbar should be displayed or not
     * <p>
     * @return Boolean
     */
    private Boolean getToolbarState()
    {
        // determine from saved preferences, then the current state
        Boolean bToolbar = (Boolean)CnfgPreferences.getInstance().getProperty("ToolbarIsVisible", "true",
        	booleanClass == null ? booleanClass = loadClass("java.lang.Boolean") : booleanClass);
        // The preference default is "true". The current field value is returned only when the
        // lookup still yields null.
        if( bToolbar != null )
            return bToolbar;
        return m_bIsToolbarVisible;
    }
       
    
    /**
     * determines if the install path should be displayed or not
     * <p>
     * @return Boolean
     */
    private Boolean getInstallPathState()
    {
        // determine from saved preferences, then the current state
        Boolean bInstallPath = (Boolean)CnfgPreferences.getInstance().getProperty("InstallPathIsVisible", "false",
        	booleanClass == null ? booleanClass = loadClass("java.lang.Boolean") : booleanClass);
        // Same lookup as getToolbarState, with a default of "false".
        if( bInstallPath != null )
            return bInstallPath;
        return m_bIsInstallPathVisible;
    }

    /**
     * returns if the rename is enabled
     * <p>
     * @return boolean
     */
    public boolean isActionRenameEnabled()
    {
        return m_actionEditRename.isEnabled();
    }

    /**
     * initiates the actions
     * <p>
     * @see CnfgSwingAction
     */
    @SuppressWarnings("serial") 
    private void initActions()
    {

        // Actions are created once here and shared by menu items, popup items and toolbar buttons,
        // which is why createMenus and createToolbar must run after this method.
        m_actionFileSave = new CnfgSwingAction("FileSave", CnfgImageLoader.loadIcon("action_save.gif") ) {                                  
            public void actionPerformed(ActionEvent e) { action_Save(); }            
        };

        m_actionFileSaveUTF8         = new CnfgSwingAction("FileSaveUTF8") {                                  
            public void actionPerformed(ActionEvent e) { action_SaveUTF8(); }
        };
        
        m_actionFileExport         = new CnfgSwingAction("FileExport") {                                  
            public void actionPerformed(ActionEvent e) { action_Export(); }
        };        
        
                
        m_actionFileExit = new CnfgSwingAction("FileExit") {
            public void actionPerformed(ActionEvent e) { action_Exit(); }
        };

        m_actionViewToolbar = new CnfgSwingAction( "ViewToolbar" ) {
            public void actionPerformed( ActionEvent e ) { action_ViewToolbar(); }
        };

        m_actionViewInstallPath = new CnfgSwingAction( "ViewInstallPath" ) {
            public void actionPerformed( ActionEvent e ) { action_ViewInstallPath(); }
        };

        m_actionViewFont = new CnfgSwingAction( "ActionsViewFont" ) {
            public void actionPerformed( ActionEvent e ) { m_fontChooser.show(); }
        };

        m_actionEditRename = new CnfgSwingAction( "ActionsRename" ) {
            public void actionPerformed( ActionEvent e ) { action_Rename(); }
        };

        m_actionEditDelete = new CnfgSwingAction( "ActionsDelete" ) {
            public void actionPerformed( ActionEvent e ) 
            { 
                // Delete acts only on the selected tree node; with none selected nothing happens.
                DefaultMutableTreeNode sn = (DefaultMutableTreeNode)cCnfgTree.getLastSelectedPathComponent();
                if (null != sn) {
                     Folder deletedFolder = (Folder)sn.getUserObject();
                     displayDeleteDialog(deletedFolder,sn); 
                 }
            }
        };

        
        // Service actions apply to the selected service folder, or to all services otherwise.
        m_actionActionsStart        = new CnfgSwingAction("ActionsStart", CnfgImageLoader.loadIcon("action_start.gif")) {
            public void actionPerformed(ActionEvent e) {
		        stopCellEditing();
		        DefaultMutableTreeNode sn = (DefaultMutableTreeNode)cCnfgTree.getLastSelectedPathComponent();
		        Object obj = (sn != null) ? sn.getUserObject() : null;
		        // A selected ServiceFolder other than the CBS folder gets the single-folder
		        // action. The CBS folder, any other folder, or no selection runs the action across
		        // all services. Stop and Restart below use the same rule.
		        if (obj instanceof ServiceFolder && obj != DataManager.getInstance().getCBS())
		            runServiceFolderAction((ServiceFolder)obj, "start");
		        else
		            runAllServicesAction("start");
       		}
        };

        m_actionActionsStop         = new CnfgSwingAction("ActionsStop", CnfgImageLoader.loadIcon("action_stop.gif")) {
            public void actionPerformed(ActionEvent e) { 
		        stopCellEditing();
		        DefaultMutableTreeNode sn = (DefaultMutableTreeNode)cCnfgTree.getLastSelectedPathComponent();
		        Object obj = (sn != null) ? sn.getUserObject() : null;
		        if (obj instanceof ServiceFolder && obj != DataManager.getInstance().getCBS())
		            runServiceFolderAction((ServiceFolder)obj, "stop");
		        else
		            runAllServicesAction("stop");
       	    }
        };

        m_actionActionsRestart = new CnfgSwingAction("ActionsRestart", CnfgImageLoader.loadIcon("action_restart.gif")) {
            public void actionPerformed(ActionEvent e) {
		        stopCellEditing();
		        DefaultMutableTreeNode sn = (DefaultMutableTreeNode)cCnfgTree.getLastSelectedPathComponent();
		        Object obj = (sn != null) ? sn.getUserObject() : null;
		        if (obj instanceof ServiceFolder && obj != DataManager.getInstance().getCBS())
		            runServiceFolderAction((ServiceFolder)obj, "restart");
		        else
		            runAllServicesAction("restart");
            }
        };

        // Tools menu
        m_actionActionsGlobalConfig           = new CnfgSwingAction("ActionsGlobalConfig") {
            public void actionPerformed(ActionEvent e) { action_GlobalConfig(); }
        };


        m_actionActionsTest  = new CnfgSwingAction("ActionsTest", CnfgImageLoader.loadIcon("icon_test_connection.gif")) {
           public void actionPerformed(ActionEvent e) { action_Test(); }
        };

        m_actionActionsGenWar = new CnfgSwingAction("ActionsGenWar") {
            public void actionPerformed(ActionEvent e) { action_GenWar(); }
        };
        
        
        m_actionEditResetToDefault = new CnfgSwingAction("ActionsResetToDefault", CnfgImageLoader.loadIcon("action_reset_default.gif")) {
            public void actionPerformed(ActionEvent e) { 
            	// Reset passes the selected node and the tree to the folder's own reset method;
            	// with no selection nothing happens.
            	DefaultMutableTreeNode sn = (DefaultMutableTreeNode) cCnfgTree.getLastSelectedPathComponent();
            	if (sn != null)
                {
                    Folder folder = (Folder)sn.getUserObject();
	    			folder.action_ResetToDefault(sn,cCnfgTree,sn); 	
                }
            }
        };
        

        m_actionHelpContents = new CnfgSwingAction("HelpContents", CnfgImageLoader.loadIcon("action_help.gif")) {
            // The event source is passed on so action_Help can compare it with the help menu
            // items.
            public void actionPerformed(ActionEvent e) {
                action_Help((JComponent)e.getSource());
            }
        };
        

        m_actionHelpNorbeviaOnTheWeb = new CnfgSwingAction("HelpNorbeviaOnTheWeb") {
            public void actionPerformed(ActionEvent e) {
                action_Help((JComponent)e.getSource());
            }
        };


        m_actionHelpAbout = new CnfgSwingAction("HelpAbout") {
            public void actionPerformed(ActionEvent e) {
                action_About();
            }
        };
    }

    /**
     * Displays create new dialog.
     * <p>
     * @return nothing
     * @see DialogCreateNew
     */
    final void displayCreateNewDialog(TemplatedParameter tp, DefaultMutableTreeNode treeNode)
    {
        // The dialog title is the Title.DialogCreateNew message formatted with the template label.
        Object[] args = {tp.getLabel()};
        DialogCreateNew dlg = new DialogCreateNew(this,"",tp,treeNode,CnfgResource.getMessage("Title.DialogCreateNew",args));
        dlg.show();
    }
        
    /**
     * Displays delete confirmation and deletes the folder.
     * <p>
     * @return nothing
     */
    final void displayDeleteDialog(Folder deletedFolder, DefaultMutableTreeNode treeNode)
    {
        // Deleting under a parent named AAA or CRYPTO shows an extra warning line before the usual
        // confirmation. The dialog defaults to No. On Yes the folder is removed from its parent
        // first, then the node-deleted event is fired to the tree and the menu/toolbar listener
        // registered for it.
        Folder fp = deletedFolder.getParent();
        
        Object[] args = { deletedFolder.getName() };
        Object[] oMessage = null;
        if (fp.getName().compareTo("AAA") == 0)
        {
            oMessage = new Object[2];
            oMessage[0] = new StringBuffer(CnfgResource.getMessage("Message.delete.aaa.confirmation", args)).append("\n").toString();
            oMessage[1] = CnfgResource.getMessage("Message.delete.confirmation",args);
        }
        else if (fp.getName().compareTo("CRYPTO") == 0)
        {
            oMessage = new Object[2];
            oMessage[0] = new StringBuffer(CnfgResource.getMessage("Message.delete.crypto.confirmation", args)).append("\n").toString();
        	oMessage[1] = CnfgResource.getMessage("Message.delete.confirmation", args);
        }
        else
        {
        	oMessage = new Object[1];
        	oMessage[0] = CnfgResource.getMessage("Message.delete.confirmation", args);      	
        }
        
        if (DialogMessage.showDialog(oMessage,
            DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNO, 1) == 0)
        {
            deletedFolder.getParent().remove(deletedFolder);
	        CnfgNodeDeletedEvent e = new CnfgNodeDeletedEvent(deletedFolder, treeNode);
    	    DataManager.getInstance().fireNodeDeleted(e);
        }
    }


    /**
     * Displays rename dialog.
     * <p>
     * @return nothing
     * @see DialogRename
     */
    private void displayRenameDialog(Folder renamedFolder,DefaultMutableTreeNode treeNode)
    {
         // The dialog starts with the folder's current label.
         String sLabel = renamedFolder.getLabel();
        DialogRename dlg = new DialogRename(this,sLabel,renamedFolder,treeNode,300);
        dlg.show();
    }

 
    /**
     * This is a utility method which saves the configuration in response to a dirty check if needed.
     */
    public boolean saveConfiguration()
    {
        // is the config "dirty"? Then you may want to save.
        if( DataManager.getInstance().isDirty() )
        {
            // Returns false when the user cancels or a chosen save fails. It returns true when the
            // configuration is clean, the save succeeds or the user declines to save.
            Object[] oMessage = {
                CnfgResource.getMessage("Message.exit.dirty.notification"),
                CnfgResource.getMessage("Message.exit.dirty.resolution")
            };
            int option = DialogMessage.showDialog(oMessage, DialogMessage.DEFAULT_CAPTION,
                DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNOCANCEL, 0);
			
            if( option == 0 ) {// yes -> save
                if(! action_Save())
					return false;
			}
            else if( option == 2 )
                return false;                
        }
    	return true;
    }
    
    public void closePopups()
    {
        // Hides both popups and repaints the root pane immediately with its own graphics, instead
        // of waiting for a queued repaint.
        treePopupMenu.setVisible(false); 
        tablePopupMenu.setVisible(false); 
        // Repaint the top level pane
        getRootPane().update(getRootPane().getGraphics());
    }
    
    public static Font getAdminFont()
    {
        return adminFont; 
    }
    
    public static Font getAdminBoldFont()
    {
        return adminBoldFont; 
    }
    
    public static Font getAdminButtonFont()
    {
        return adminButtonFont;
    }
    
    public void setAdminButtonFont(Font f)
    {
        // Replaces only the static field; updateUIDefaults has to run again for the Button.font
        // default to change.
        adminButtonFont = f;
        return;
    }
    
    public void setAdminBoldFont(Font f)
    {
	    // Derives a bold font with the argument's name and size.
	    adminBoldFont = new Font(f.getName(), Font.BOLD, f.getSize());  
	    return;
    }
    
    public JMenuBar getCnfgMenuBar()
    {
        return m_menuBar;
    }

    /** 
    * Creates the cogconfig temporary directory and sets java.io.tmpdir to it.
    */
    private void setTempDir()
    {
        // Resolves ../temp, canonicalizes it with forward slashes and a trailing slash, and
        // appends cogconfig, so C:\app\temp becomes C:/app/temp/cogconfig. An empty resolution, an
        // IOException or a mkdirs failure is logged at debug level and leaves java.io.tmpdir
        // unchanged.
        String sTmpDir = CCLConfigurationFactory.getInstance().resolveEffectivePath("../temp");
        
        if (sTmpDir == null || sTmpDir.length() == 0)
	    {
	        if (CnfgLog.isDebugEnabled())
	            CnfgLog.debug("CRConfigFrame::setTempDir() : resolveEffectivePath returned " + sTmpDir + ". Did not set the java.io.tmpdir.");
	            
	        return;
	    }
	    
	    try 
	    {
	        sTmpDir = (new File(sTmpDir)).getCanonicalPath().replace('\\','/');
	        if (! sTmpDir.endsWith("/"))
	            sTmpDir += "/";
        }
        catch ( IOException e)
        {
            if (CnfgLog.isDebugEnabled())
                CnfgLog.debug("CRConfigFrame::setTempDir() : IOException occured " + e);
	        
	        return;
        } 
            
        // use a cogconfig sub directory
        sTmpDir += "cogconfig";
	        
        m_tmpDir = new File(sTmpDir);
        if (!m_tmpDir.exists())
        {
	        if (! m_tmpDir.mkdirs())
	        {
		        if (CnfgLog.isDebugEnabled())
                    CnfgLog.debug("CRConfigFrame::setTempDir() : mkdir() failed for " + m_tmpDir + ". Did not set the java.io.tmpdir.");

	            return;
	        } 
        }

        // Set only after the directory exists or has been created.
        System.setProperty("java.io.tmpdir", sTmpDir);

    }

    public void cleanTempDir()
    {
        // Returns when nothing was recorded or the directory is gone. A recorded file is deleted
        // only if it is still listed in the directory, matched by pathname with File.compareTo.
        if ( m_tmpDir == null || m_tempFiles == null || m_tempFiles.size() == 0 || m_tmpDir.exists() == false)
            return;

        // traverse the list of temp files and delete them if they are still present
        
        File[] postTempFiles = m_tmpDir.listFiles();
        for (int i=0; i<m_tempFiles.size(); i++)
        {
            File tmpFile = (File)m_tempFiles.get(i);
            for( int j=0; j<postTempFiles.length; j++)
                if (tmpFile.compareTo(postTempFiles[j]) == 0)
                    tmpFile.delete();

        }


    }

    /**
     * Returns the saved FontSize preference, or the platform's initial size when none is saved. On
     * Windows, a saved size with no saved Version preference is converted through upgradeFontSize;
     * action_Exit writes Version every time.
     */
    int getDefaultFontSize()
    {
		int iFontSize;
	    // Platform checks still exist in case we want to handle platform specific fonts
	    boolean isWinPlatform = CnfgUtils.isWindowsPlatform();
        Integer savedFontSize = (Integer)CnfgPreferences.getInstance().getProperty("FontSize", 
        	integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass);

		if (savedFontSize != null)
		{
			iFontSize = savedFontSize.intValue();
		    String sVersion = (String)CnfgPreferences.getInstance().getProperty("Version", 
		    	stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass);
		    if (sVersion == null && isWinPlatform)
		    {
		    	iFontSize = upgradeFontSize(iFontSize);
		    }
		}
		else
		{
			iFontSize = getInitialFontSize(isWinPlatform);
		}

        return iFontSize;
    }

    /**
     * Initial point size: 11 off Windows and 8 on Windows. Callers convert it to pixels with
     * getTrueFontSize.
     */
    int getInitialFontSize(boolean isWinPlatform)
    {
		if (!isWinPlatform)
			return 11;
		
		return 8;    	
    }

    /**
     * The saved FontStyle if present, otherwise 0, which is Font.PLAIN.
     */
    int getDefaultFontStyle()
    {
		int iFontStyle = getInitialFontStyle();
        Integer savedFontStyle = (Integer)CnfgPreferences.getInstance().getProperty("FontStyle",
        	integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass);
		if (savedFontStyle != null)
        {
			iFontStyle = savedFontStyle.intValue();
        }

        return iFontStyle;
    }

    int getInitialFontStyle()
    {
		return (0);     
    }
    
    /**
     * Chooses the application font at startup. The saved font is reused only when its name
     * resolves in the chooser and the language matches the last run; otherwise setDefaultFont
     * picks one for the locale. Sizes pass through getTrueFontSize, and the bold, button and
     * header fonts, the chooser state and controlHeight all follow from adminFont. The temp
     * directory is listed before and after so files created in between are recorded.
     */
    protected void setupFonts()
    {
    	File[]  preTempFiles = null;

        // First listing of the temp directory, taken before any font work and compared with a
        // second listing at the end.
        if ( m_tmpDir !=null && m_tmpDir.exists())
            preTempFiles = m_tmpDir.listFiles();

        String sFontDir = new StringBuffer().append(DataManager.getPathToBinDir()).append("fonts").toString();
        
        int fontSize = getDefaultFontSize();
    	int trueFontSize = getTrueFontSize(fontSize);
    	int fStyle = getDefaultFontStyle();
    	
        m_fontChooser = new DialogFontChooser(this, 
            sFontDir, 
            "Dialog", 
            CnfgResource.getMessage("Label.DialogFontChooser.FontPlain"),
            fontSize);
        
        // Use the saved font if the stored language is the same as the current language.
        // Otherwise use a default font.
        String fontName = (String)CnfgPreferences.getInstance().getProperty("FontName", 
        	stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass);

        String currentLang = CnfgResource.getLocale().getLanguage();
        String oldLang = (String)CnfgPreferences.getInstance().getProperty("Language", 
        	stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass);
        // The current language is stored before the comparison, so the next run compares against
        // this one.
        CnfgPreferences.getInstance().setProperty("Language", currentLang);
        
        if((fontName) != null && (currentLang.equals(oldLang)))
        {
            // A 1-point font built from the saved name is used only to obtain its face name, which
            // the chooser then looks up.
            Font savedFont = new Font(fontName, 0, 1);
            String savedFontName = savedFont.getFontName();
            Font font = DialogFontChooser.getFont(savedFontName);

            if(font != null)
            {
                adminFont = font.deriveFont(fStyle, trueFontSize);
           	}
            else
            {
                setDefaultFont(false);
            }
        }
        else
        {          
        	setDefaultFont(false);  
		}

        // Derived fonts use the pixel size; the explorer and navigation headers are bold and two
        // pixels larger.
        adminBoldFont = adminFont.deriveFont(Font.BOLD, trueFontSize);                    
        adminButtonFont = adminFont;
        explorerLabelFont = adminFont.deriveFont(Font.BOLD, trueFontSize + 2);
        navPathLabelFont = explorerLabelFont;
        
        String style;
        // Style label for the chooser: PLAIN and BOLD map to their own labels, and every other
        // style, bold italic included, maps to the italic label.
        if (getAdminFont().getStyle() == Font.PLAIN)
            style = CnfgResource.getMessage("Label.DialogFontChooser.FontPlain");
        else if (getAdminFont().getStyle() == Font.BOLD)
            style = CnfgResource.getMessage("Label.DialogFontChooser.FontBold");
        else
            style = CnfgResource.getMessage("Label.DialogFontChooser.FontItalic");
           
        m_fontChooser.setFontStyle(style); 
        m_fontChooser.setFontName(adminFont.getFontName()); 
        m_fontChooser.setFont(adminFont);                
        
        if(CnfgLog.isDebugEnabled())
            CnfgLog.debug(new StringBuffer().append("setupFonts() - using ").append(adminFont.getName()).toString());

        // Set the status bar height, based on the admin fonts
		setControlHeight(adminFont);

        if ( m_tmpDir !=null && preTempFiles != null && m_tmpDir.exists())
        {
            // keep only the temp files created since startup
            m_tempFiles = new ArrayList(Arrays.asList(m_tmpDir.listFiles()));
            // Keeps only files absent from the first listing. remove(i--) steps the index back so
            // the element that shifts into position i is checked next: with [a] before and [a, b]
            // after, m_tempFiles ends as [b].
            for (int i=0; i<m_tempFiles.size(); i++)
            {
                File tmpFile = (File)m_tempFiles.get(i);
                for( int j=0; j<preTempFiles.length; j++)
                    if (tmpFile.compareTo(preTempFiles[j]) == 0)
                    {
                        m_tempFiles.remove(i--);
                        break;
                    }

            }
        }

    }

    public  int getCurrentFontSize() {
    	// Parses the chooser's size string; without a chooser or a size string, it falls back to
    	// getDefaultFontSize.
    	if(m_fontChooser != null && m_fontChooser.getFontSize() != null) {
			String str = m_fontChooser.getFontSize();
			Integer iInt = new Integer(str);
			return iInt.intValue();
		}
		else 
            return getDefaultFontSize();		
    }

    
    /**
	 * Sets the admin font to a default font that can display the current language.
	 */    
    public void setDefaultFont(boolean isWizardMode)
    {

    	int fSize;
    	int fStyle;

    	// Wizard mode ignores saved preferences and uses the initial size and plain style;
    	// otherwise the saved values are used. Sizes are computed before the chooser check, and
    	// without a chooser adminFont is left unchanged.
    	if(isWizardMode) 
        {
        	boolean isWinPlatform = CnfgUtils.isWindowsPlatform();
        	fSize = getTrueFontSize(getInitialFontSize(isWinPlatform));
        	fStyle = getInitialFontStyle();
        }
        else
        {
        	fSize = getTrueFontSize(getDefaultFontSize());
        	fStyle = getDefaultFontStyle();
		}

        if (m_fontChooser == null)
        	return;	
        
        Font fAndale = DialogFontChooser.getFont("Andale WT");
		boolean bJa = CnfgResource.getLocale().getLanguage().compareToIgnoreCase("ja") == 0;
		boolean bChina = CnfgResource.getLocale().toString().compareToIgnoreCase("zh_cn") == 0;
		boolean bSingapore = CnfgResource.getLocale().toString().compareToIgnoreCase("zh_sg") == 0;
		boolean bTaiwan = CnfgResource.getLocale().toString().compareToIgnoreCase("zh_tw") == 0;
		boolean bMacao = CnfgResource.getLocale().toString().compareToIgnoreCase("zh_mo") == 0;
		boolean bHongKong = CnfgResource.getLocale().toString().compareToIgnoreCase("zh_hk") == 0;
		boolean bKorean = CnfgResource.getLocale().getLanguage().compareToIgnoreCase("ko") == 0;
		boolean bHindi = CnfgResource.getLocale().getLanguage().compareToIgnoreCase("hi") == 0;
		
		if (!CnfgUtils.isWindowsPlatform())
		{
			// Off Windows, fAndale is used for Japanese, the listed zh locales, Korean and Hindi
			// when it exists; every other case gets the logical Dialog font. && binds tighter than
			// ||, so a missing fAndale always leads to Dialog.
			if (!bJa && !bChina && !bSingapore && !bTaiwan && !bMacao && !bHongKong && !bKorean && !bHindi || fAndale == null)
				adminFont = new Font("Dialog", fStyle, fSize);
			else
				adminFont = fAndale.deriveFont(fStyle, fSize);		
		}
		else
		{
		    // select a default font that can display the current language
		    // the order ensures that CJK languages are handled properly
		    Font fTahoma = DialogFontChooser.getFont("Tahoma");
		    Font fMSUIGothic = DialogFontChooser.getFont("MS UI Gothic");
		    Font fSimSun = null;
		    Font fPMingLiU = null;
		    Font fGulim = null;
	        Font fRaghu8 = null;

	        String name;
	        
		    // The fonts for the zh, ko and hi locales are found by scanning every installed font
		    // for a case-insensitive getName match and looking up its face name in the chooser.
		    // fTahoma and fMSUIGothic are looked up by name directly.
		    Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
		    for (int idx = 0; idx < fonts.length; ++idx)
		    	if ((name = fonts[idx].getName()).equalsIgnoreCase("SimSun"))
		    		fSimSun = DialogFontChooser.getFont(fonts[idx].getFontName());
                else if (name.equalsIgnoreCase("Raghu8")) {
                        fRaghu8 = DialogFontChooser.getFont(fonts[idx].getFontName());
		    	}
                else if (name.equalsIgnoreCase("Gulim")) {
		    		fGulim = DialogFontChooser.getFont(fonts[idx].getFontName());
		    	}
		    	else if (name.equalsIgnoreCase("PMingLiU"))
		    		fPMingLiU = DialogFontChooser.getFont(fonts[idx].getFontName());
		    

			// Windows order: ja uses fMSUIGothic, zh_CN and zh_SG use fSimSun, zh_HK, zh_MO and
			// zh_TW use fPMingLiU, ko uses fGulim and hi uses fRaghu8, each only when found. A
			// locale whose font is missing, and every other locale, falls to fTahoma, then
			// fAndale, then Dialog.
			if (bJa && fMSUIGothic != null)
					adminFont = fMSUIGothic.deriveFont(fStyle, fSize);
			else
			if ((bChina || bSingapore) && fSimSun != null)
				adminFont = fSimSun.deriveFont(fStyle, fSize);
			else
			if ((bHongKong || bMacao || bTaiwan) && fPMingLiU != null)
				adminFont = fPMingLiU.deriveFont(fStyle, fSize);
			else
			if (bKorean && fGulim !=  null)
				adminFont = fGulim.deriveFont(fStyle, fSize);
            else if (bHindi && fRaghu8 != null)
                adminFont = fRaghu8.deriveFont(fStyle, fSize);
		    else
			if (fTahoma != null)
				adminFont = fTahoma.deriveFont(fStyle, fSize);
			else 
			if (fAndale != null)
				adminFont = fAndale.deriveFont(fStyle, fSize);
		    else
			{
				adminFont = new Font("Dialog", fStyle, fSize);			
		    }
		}

    }
    
    /**
     * ITaskCollector callbacks: the frame shows a wait cursor while tasks are built, and callers
     * pair each start with an end before running the action.
     */
    public void startTaskCollecting() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
    
    public void endTaskCollecting() {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Shows the message of the exception's cause, so the reported exception needs a cause set.
     */
    public void error(TaskCollectorException e) {
        DialogMessage.showDialog(e.getCause().getMessage(), 
          DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_ERROR, DialogMessage.OPTS_OK, 0); 
    }

    /**
     * Resolves a class by name for the cached Class fields; a missing class becomes
     * NoClassDefFoundError carrying the original message.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Runs the heavy Java validation while the wait dialog is shown,
     * then dismisses the dialog.
     * <p>
     * @see DataManager
     */
    private static class BusyIndicationThread extends Thread {
        /**
         * Status from the heavy check: 0 until the check finishes, and still 0 if it throws. The
         * check adds its errors to m_lErrors.
         */
        int m_return;
        ArrayList m_lErrors;
        int m_status;
        DialogMessage m_dlg;

        public BusyIndicationThread(CRConfigFrame outer, int status, final DialogMessage dlg) {
            m_return = 0;
            m_lErrors = new ArrayList();
            m_status = 0;
            m_dlg = null;
            m_status = status;
            m_dlg = dlg;
        }

        // Run Java Check. 
        public void run() {
            try {
                // Yield to allow the event thread to post the busy indication window. 
                yield();
    
                // The dialog is terminated on both success and exception, so the wait dialog is
                // dismissed either way.
                m_return = DataManager.getInstance().heavyCurrentJavaValidation(m_status, m_lErrors);
                
                m_dlg.Terminate();
            }
            catch (Exception e) {
                m_dlg.Terminate();
                CnfgLog.error(e);
            }
        }
        /**
         * checkJava reads these results after the wait dialog's show call returns.
         */
        public int getReturnedStatus() { return m_return; }
        public ArrayList getReturnedErrors() { return m_lErrors; }
    }

    /**
     * Ctrl+F3 handler registered in init; it opens DialogProperties on the singleton frame.
     */
    private class DevInfoListener implements ActionListener
    {
    	public DevInfoListener()
    	{}
        public void actionPerformed( ActionEvent ee )
        {
            DialogProperties dlg = new DialogProperties(CRConfigFrame.getInstance());
            dlg.show();
        }
    }
}

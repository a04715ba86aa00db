/*
 * Main Swing window of the configuration tool. It builds the menu bar, toolbar, explorer tree,
 * property table, information pane and status bar, and turns menu and toolbar commands into arrays
 * of ICnfgTask that one CnfgActionEngine runs inside one shared CnfgTaskDialog. Startup is split
 * into separate public steps (checkJava, init, getLock, initDataManager), and the tree, table and
 * action fields exist only after init has built them. Most service commands follow one pattern:
 * flush cell editing, offer to save dirty data, collect save, validation, test and service tasks
 * in order, then hand them to runAction. Most data lives in the DataManager and ServiceManager
 * singletons, while the frame keeps the widgets, the actions and the view toggles it persists
 * through CnfgPreferences.
 */
package com.norbevia.crconfig;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.crconfig.data.CnfgAction;
import com.norbevia.crconfig.data.CnfgActionEngine;
import com.norbevia.crconfig.data.CnfgActionGenCrypto;
import com.norbevia.crconfig.data.CnfgActionOld;
import com.norbevia.crconfig.data.CnfgNodeDeletedEvent;
import com.norbevia.crconfig.data.CnfgNodeSwitchEvent;
import com.norbevia.crconfig.data.CnfgTask;
import com.norbevia.crconfig.data.ConfigFileNotFoundException;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.DataManagerException;
import com.norbevia.crconfig.data.Folder;
import com.norbevia.crconfig.data.ICnfgAction;
import com.norbevia.crconfig.data.Option;
import com.norbevia.crconfig.data.Parameter;
import com.norbevia.crconfig.data.StartupFileException;
import com.norbevia.crconfig.data.TemplatedParameter;
import com.norbevia.crconfig.data.service.BootstrapServiceFolder;
import com.norbevia.crconfig.data.service.CnfgServiceFolderChangedEvent;
import com.norbevia.crconfig.data.service.CnfgServiceFolderChangedListener;
import com.norbevia.crconfig.data.service.CnfgServiceUtils;
import com.norbevia.crconfig.data.service.ServiceFolder;
import com.norbevia.crconfig.data.service.ServiceManager;
import com.norbevia.crconfig.test.TestTaskManager;
import com.norbevia.indications.LogIPFControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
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
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.BorderUIResource;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultMutableTreeNode;

public class CRConfigFrame extends JFrame 
implements ItemListener, ServiceManager.ServiceManagerListener, CnfgServiceFolderChangedListener, DataManager.ITaskCollector {

	private static final long serialVersionUID = -4196025012128484810L;
	/**
	 * Mnemonic characters already given to items of the main New menu. The buffer is kept across
	 * calls of addTemplateToMenu, so a character taken by one template is skipped for the next;
	 * itemStateChanged uses its own local buffer for the popup instead.
	 */
	private StringBuffer m_listOfMnemonics = new StringBuffer();
	
	/**
	 * Splash screen handed in through setSplashScreen; this class only stores and returns it.
	 */
	private CnfgSplashScreen splash = null;
	/**
	 * Returns the single frame created eagerly in the static INSTANCE field, so every caller
	 * shares the same widgets and actions.
	 */
	public static CRConfigFrame getInstance(){
		return INSTANCE;
	}
	
	public void setSplashScreen(CnfgSplashScreen splash){
		this.splash = splash;
	}
	
	public CnfgSplashScreen getSplashScreeen(){
		return this.splash;
	}
	
	/**
	 * Background worker for the slow Java check in checkJava. It runs
	 * DataManager.heavyCurrentJavaValidation with the status code from the light check, keeps the
	 * returned code and error list, then closes the wait dialog on the event thread. checkJava
	 * reads the results only after join, which makes the worker's writes visible to it.
	 */
	private class BusyIndicationThread extends Thread
	{
		/**
		 * Result code of the heavy validation; it stays 0 when run throws before the assignment.
		 */
		int m_return = 0;
		/**
		 * Filled by heavyCurrentJavaValidation with the error lines that DialogJavaValidation
		 * later shows.
		 */
		ArrayList<String> m_lErrors = new ArrayList<String>();
		int m_status = 0;
		DialogMessage m_dlg = null;

		public BusyIndicationThread(int status, DialogMessage dlg){
			m_status = status;
			m_dlg = dlg;
		}

		public void run(){
			try {
				// Thread.yield is only a hint that lets other runnable threads, such as the event
				// thread showing the wait dialog, go first; it guarantees no ordering.
				yield();
				m_return = DataManager.getInstance().heavyCurrentJavaValidation(m_status, m_lErrors);
				// Hiding and terminating the dialog is posted to the event thread, where Swing
				// components are meant to be changed; the worker returns right after posting.
				Runnable disposeDialog = new Runnable () {
					public void run() {
						m_dlg.setVisible(false);
						m_dlg.Terminate();
					}
				};
				SwingUtilities.invokeLater(disposeDialog);
			} catch (Exception e) {
				// On an exception the dialog is terminated directly and m_return keeps its initial
				// 0, so checkJava takes the no-error path after join.
				m_dlg.Terminate();
				CnfgLog.error(e);
			}
		}

		public int getReturnedStatus(){
			return m_return;
		}
		public ArrayList<String> getReturnedErrors(){
			return m_lErrors;
		}
	}

	/**
	 * Validates the Java runtime in three stages: a FIPS support check that ends the process with
	 * exit code 55 on CAMCryptoException, a quick light validation where 0 means done, and
	 * otherwise the heavy validation on BusyIndicationThread behind a wait dialog. A non-zero
	 * heavy result opens DialogJavaValidation. CnfgUtils.saveJavaInfo runs on every path that does
	 * not exit. Nothing at all happens when useJCAM returns false.
	 */
	public void checkJava(){
		if (DataManager.getInstance().useJCAM()) {
			// check FIPS settings
			int status = 0;
			try {
				CAMFactory.checkFIPSSupport();
			} catch (CAMCryptoException e) {
				String msg = e.getMessage();
				CnfgLog.error(msg);
				DialogMessage.showDialog(msg,
						DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_ERROR,
						DialogMessage.OPTS_NOARGS, 0);
				System.exit(55);
			}

			// A non-zero light result is kept in status and passed unchanged to the worker for
			// heavyCurrentJavaValidation.
			if ((status = DataManager.getInstance().lightCurrentJavaValidation()) == 0) {
				CnfgUtils.saveJavaInfo();
				return;
			}

			Object messages[] = {
					new StringBuffer(CnfgResource.getMessage("Message.java.check.explanation")).append("\n").toString(), 
					CnfgResource.getMessage("Message.request.user.to.wait")
			};
			// The wait dialog is built here but shown later through invokeLater, after the worker
			// has already started.
			final DialogMessage dlgProgress = DialogMessage.getWaitDialog(messages, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_ACTION_RUNNING); 
			BusyIndicationThread prg = new BusyIndicationThread(status, dlgProgress);
			prg.start();

			Runnable disposeDialog = new Runnable () {
				public void run() {
					dlgProgress.setVisible(true);
				}
			};
			SwingUtilities.invokeLater(disposeDialog);

			// Blocks the calling thread until the worker ends. On interrupt the flag is restored
			// and the method goes on to read whatever the worker has stored so far.
			try {
				prg.join();
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}
			int ret = prg.getReturnedStatus();
			ArrayList<String> lErrors = prg.getReturnedErrors();
			// A zero heavy result means nothing to report, and only the Java info is saved below.
			if (ret != 0) {
				String str = DataManager.getJavaErrorMessage(ret);
				// 999: the crypto keys do not match
				if (ret == 999) {
					StringBuffer sBuf = new StringBuffer(str);
					sBuf.append("\n\n").append( CnfgResource.getMessage("Message.task.error.cryptokeys.mismatch.regenkey.resolution"));

					// The service hint is appended only when isBTSVInstalled is true and
					// ServiceManager reports a registered, running service with a known name.
					// getCBSRegName supplies the name that is inserted into the message.
					boolean isServiceRunning = false;
					if(DataManager.getInstance().isBTSVInstalled() && ServiceManager.getCBSRegName()!=null && ServiceManager.isRegistered() && ServiceManager.isRunning()){
						isServiceRunning = true;
					}

					if(isServiceRunning ){
						String serviceName = ServiceManager.getCBSRegName(); 
						Object []args = {serviceName}; 
						sBuf.append("\n\n").append( CnfgResource.getMessage("Message.task.error.cryptokeys.mismatch.regenkey.resolution.checkservice", args));
					}

					str = sBuf.toString();
				}

				// The dialog is told whether ret was 999 and gets the collected error lines. Its
				// exit value then picks between key regeneration (0), process exit (1) and simply
				// going on.
				final DialogJavaValidation dlg = new DialogJavaValidation(this, str, lErrors, ret == 999);
				dlg.show();
				int result = dlg.getExitValue();
				// 0: regenerate the crypto keys, 1: exit
				if (result == 0) {
					// Key regeneration runs through the normal task engine with cancellable set to
					// false, using the tasks CnfgActionGenCrypto builds from an empty argument
					// list.
					runAction(new CnfgAction(){
						public ICnfgTask[] getTasks() {
							return new CnfgActionGenCrypto().getTasks(new ArrayList(), new CnfgTestInitializationFeedback());
						}
					}, false);
				} else if (result == 1) {
					System.exit(1);
				}
			}
			// Reached after regeneration, after any exit value other than 0 and 1, and when ret
			// was 0.
			CnfgUtils.saveJavaInfo();
		}
	}

	/**
	 * Registers the wizard singleton as a data-loaded listener of DataManager; init calls this
	 * only on its full, non-wizard branch.
	 */
	private void addWizardListener(){
		CnfgWizard cCnfgWizard = CnfgWizard.getInstance();
		DataManager.getInstance().addCnfgDataLoadedListener(cCnfgWizard);
	}

	/**
	 * Initializes the main UI Frame
	 */
 
	public void init(boolean isWizardMode) throws Exception {
		// Initialize GUI related font settings
		CnfgFontSetting.initializeGUIFont();
		// The logs folder is resolved first. A failure is only logged, so startup continues
		// without it.
		try
		{
			DataManager.getInstance().resolveEffectiveFolderPath(m_sLogsDir);
		}
		catch(DataManagerException de)
		{
			CnfgLog.error(de);
		}

		// On Windows these look-and-feel defaults are changed before any component is created, so
		// every component built afterwards picks up these values.
		if (CnfgUtils.isWindowsPlatform() == true){
			UIDefaults defaults = UIManager.getDefaults();
			defaults.put("Menu.pressedBackground", defaults.get("Menu.background"));
			defaults.put("Menu.borderPainted", new Boolean(true));
			defaults.put("ScrollBar.track", new Color(240, 240, 240));
			Object lineBorder = new BorderUIResource.EmptyBorderUIResource(1, 1, 1, 1);
			defaults.put("Table.focusCellHighlightBorder", lineBorder);
			defaults.put("Table.focusCellBackground", SystemColor.textHighlight);
			defaults.put("Table.focusCellForeground", SystemColor.textHighlightText);
			defaults.put("List.focusCellHighlightBorder", lineBorder);
		}

		m_sHelpPath = (String)CnfgPreferences.getInstance().getProperty("HelpPath", String.class);
		if (m_sHelpPath == null)
		{
			m_sHelpPath = "../webcontent/documentation";
			CnfgPreferences.getInstance().setProperty("HelpPath", m_sHelpPath);   
		}

		// The relative help path is resolved once here, and resolveHelpFilePath and getHelpPath
		// work from this resolved form.
		m_sHelpPath = CCLConfigurationFactory.getInstance().resolveEffectivePath(m_sHelpPath);
		m_sContentsFileName = (String)CnfgPreferences.getInstance().getProperty("HelpContentsFilename", String.class);
		if (m_sContentsFileName == null)
		{
			m_sContentsFileName = "ug_inst_crn_cnfg_a.html";
			CnfgPreferences.getInstance().setProperty("HelpContentsFilename", m_sContentsFileName);   
		}

		m_sCopyrightFileName = (String)CnfgPreferences.getInstance().getProperty("HelpCopyrightFilename", String.class);
		if (m_sCopyrightFileName == null)
		{
			m_sCopyrightFileName = "norbevia_copyright";
			CnfgPreferences.getInstance().setProperty("HelpCopyrightFilename", m_sCopyrightFileName);   
		}

		// One engine instance serves every runAction call for the life of the frame.
		m_actionEngine = new CnfgActionEngine();

		// Closing is routed through the window listener added below to action_Exit, which may
		// cancel. DO_NOTHING_ON_CLOSE keeps Swing from hiding the frame on its own.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		// The title includes the local host name; if that name cannot be resolved, the plain title
		// is used instead.
		try
		{
			Object[] args = {InetAddress.getLocalHost().getHostName()};
			setTitle(CnfgResource.getMessage("Application.titleWithServerName", args));
		}
		catch (UnknownHostException eee)
		{
			setTitle(CnfgResource.getMessage("Application.title"));
		}
		setIconImage(CnfgImageLoader.loadImage(CnfgUtils.isWindowsPlatform() ? "IBM_Norbevia_Configuration.gif" : "IBM_Norbevia_Configuration_32.gif"));

		this.getContentPane().setLayout(new BorderLayout());

		//Actions should init first, so in its toolbar it will has icon.
		initActions();
 

		// Wizard mode stops once the actions exist. No menus, toolbar, tree, table, status bar,
		// listeners or sizing are set up, so those fields stay null.
		if(isWizardMode)
		{
			return;
		}
		// The frame registers for ServiceManager events only in full mode.
		ServiceManager.addListener(this);

		addWizardListener();

		// create menus and toolbar
		createMenus();
		setJMenuBar(m_menuBar);
		createToolbar();

		// create the table
		createTable();
		// create the dual pane for the folder structure
		createDualPane();

		m_topPanel = new JPanel();
		m_topPanel.setLayout(new BorderLayout());

		// Ctrl+F3 opens the developer properties dialog. The same listener is bound for two focus
		// conditions, so the key works whether focus is inside the content pane or anywhere in the
		// window.
		DevInfoListener dev = new DevInfoListener();
		((JComponent) this.getContentPane()).registerKeyboardAction(dev, KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.CTRL_MASK),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		((JComponent) this.getContentPane()).registerKeyboardAction(dev, KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.CTRL_MASK),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		m_topPanel.add(m_toolBar, "Center");

		getContentPane().add(m_topPanel, "North");

		// Label position
		m_xcStatusLabel = new JLabel("");
		// Custom status border with gray top and left lines and white right and bottom lines. It
		// starts 3 pixels down, inside the top inset.
		EmptyBorder aBorder = new EmptyBorder(1, 3, 1, 1) {
			public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
				g.setColor(Color.gray);
				g.drawLine(x, y + 3, x + width - 1, y + 3);
				g.drawLine(x, y + 3, x, y + height - 1);
				g.setColor(Color.white);
				g.drawLine(x + width - 1, y + 3, x + width - 1, y + height - 1);
				g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
			}
		};
		m_xcStatusLabel.setBorder(aBorder);
		m_xcStatusPanel = new JPanel();
		m_xcStatusPanel.setLayout(new BorderLayout());
		m_xcStatusPanel.add(m_xcStatusLabel);
		// The height follows the font-based control height so the status text fits the current
		// font; 750 is only the preferred width.
		m_xcStatusPanel.setPreferredSize(new Dimension(750, CnfgFontSetting.getControlHeight()));

		getContentPane().add(m_xcStatusPanel, BorderLayout.SOUTH);
		// Install path and toolbar visibility come from the preferences and set both the check box
		// and the widget, so the two start in step.
		m_bIsInstallPathVisible = getInstallPathState();
		if (m_bIsInstallPathVisible)
		{
			m_menuViewInstallPath.setSelected(true);
			updateStatusLabel(true);
		}
		else
		{
			m_menuViewInstallPath.setSelected(false);
			updateStatusLabel(false);
		}

		// On each resize the label is worked out again, because whether the full or the shortened
		// path fits depends on the current width.
		m_xcStatusPanel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				updateStatusLabel(m_bIsInstallPathVisible);
			}
		});

		m_bIsToolbarVisible = getToolbarState();
		if (m_bIsToolbarVisible)
		{
			m_menuViewToolbar.setSelected(true);
			m_toolBar.setVisible(true);
		}
		else
		{
			m_menuViewToolbar.setSelected(false);
			m_toolBar.setVisible(false);
		}
		// register with our close window, this way we can check to see if our data is dirty.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				action_Exit();
			}
		});

		// The saved size is used only when both dimensions exist. Otherwise English gets 800x575
		// and every other language 900x600.
		Integer dimX = (Integer)CnfgPreferences.getInstance().getProperty("MainFrameSize.x", Integer.class);
		Integer dimY = (Integer)CnfgPreferences.getInstance().getProperty("MainFrameSize.y", Integer.class);
		if ((dimX != null) && (dimY != null))
			setSize(new Dimension(dimX.intValue(), dimY.intValue()));
		else
		{
			if (CnfgResource.getLocale().getLanguage().compareToIgnoreCase("en") == 0)
				setSize(800, 575);
			else
				setSize(900, 600);
		}
		// Centers the frame. For a 1920x1080 screen and an 800x575 window the location is
		// ((1920-800)/2, (1080-575)/2) = (560, 252), with integer division dropping the half
		// pixel.
		Dimension dim = getSize();
		Dimension bounds = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(new Point((bounds.width - dim.width) /2, (bounds.height - dim.height) / 2));

		validate();
	}

	/**
	 * Shuts down IPF logging only if initDataManager managed to start it, then ends the JVM;
	 * System.exit does not return.
	 */
	public void exit(int errorCode)
	{
		if (m_bIPFInitialized)
		{
			LogIPFControl.terminate();
		}
		System.exit(errorCode);
	}

	/**
	 * Takes the single-user lock through CnfgLock. Without the lock and with bContinueOnLock true,
	 * the user chooses Exit (answer 0) or continue; without the lock otherwise, a fatal message is
	 * shown and the process ends. Whenever the method returns, deleteOnExit is registered with the
	 * same skip flag, including after the user chose to continue without the lock.
	 */
	public void getLock(boolean bSkipLockCheck, boolean bContinueOnLock)
	{
		// Can't allow the user to use the gui application if we cannot get a lock
		boolean bGotIt = CnfgLock.getLock(bSkipLockCheck);
		if (bGotIt == false)
		{
			if (bContinueOnLock == true)
			{
				Object[] oMessage = { new StringBuffer(CnfgResource.getMessage("Message.getlock.failed.notification")).append("\n").toString(),
						new StringBuffer(CnfgResource.getMessage("Message.getlock.failed.explanation")).append("\n").toString(), 
						CnfgResource.getMessage("Message.getlock.failed.exit.resolution") };
				if (DialogMessage.showDialog(oMessage, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_ERROR, DialogMessage.OPTS_EXITCONTINUE, 0)== 0)
					exit(1);
			}
			else
			{
				Object[] oMessage = { new StringBuffer(CnfgResource.getMessage("Message.getlock.failed.notification")).append("\n").toString(),
						new StringBuffer(CnfgResource.getMessage("Message.getlock.failedfatal.explanation")).append("\n").toString(), 
						CnfgResource.getMessage("Message.getlock.failedfatal.resolution") };
				DialogMessage.showDialog(oMessage, DialogMessage.DEFAULT_CAPTION,DialogMessage.ICON_ERROR,DialogMessage.OPTS_OK,0);
				exit(1);
			}
		}
		// Delete the lock file on exit
		CnfgLock.deleteOnExit(bSkipLockCheck);
	}

	/**
	 * Loads the configuration in a fixed order: a notice when checkConfigurationFiles returns
	 * true, an upgrade when checkUpgrade asks for one, IPF startup, reading the configuration,
	 * merging service lists after an upgrade, then background service status checks. IPF starts
	 * before getConfig, so the exit calls in the catch blocks below also terminate it. newConfig
	 * runs last on every path that does not exit.
	 */
	public void initDataManager() throws ConfigFileNotFoundException, DataManagerException
	{
		// Check for presence of configuration file and load it if present
		if (DataManager.getInstance().checkConfigurationFiles())
		{
			// dMessage is the single-string form for the debug log; the dialog gets the same three
			// texts as separate array entries.
			String dMessage = new StringBuffer(CnfgResource.getMessage("Message.loadConfig.failed.notification")).append("\n")
			.append(CnfgResource.getMessage("Message.loadConfig.failed.explanation")).append("\n")
			.append(CnfgResource.getMessage("Message.defaultConfig.create.notification")).toString();
			Object[] oMessage = { new StringBuffer(CnfgResource.getMessage("Message.loadConfig.failed.notification")).append("\n").toString(),
					new StringBuffer(CnfgResource.getMessage("Message.loadConfig.failed.explanation")).append("\n").toString(),	
					new StringBuffer(CnfgResource.getMessage("Message.defaultConfig.create.notification")).append("\n").toString() };
			if (CnfgLog.isDebugEnabled())
				CnfgLog.debug(dMessage);
			DialogMessage.showDialog(oMessage, DialogMessage.DEFAULT_CAPTION,DialogMessage.ICON_INFORMATION, DialogMessage.OPTS_OK, 0);
		}

		// Check for an upgrade and perform it if necessary
		boolean bIsUpgraded = false;
		// An upgrade failure is rethrown as a DataManagerException whose text is the upgrade
		// notice followed by the original message. That ends initDataManager before IPF or the
		// configuration load.
		if (DataManager.getInstance().checkUpgrade())
		{
			try
			{
				bIsUpgraded = DataManager.getInstance().upgradeConfigFile();
				if (bIsUpgraded)
				{
					String sMessage = new StringBuffer(CnfgResource.getMessage("Message.upgradeConfig.notification")).append("\n").append(
					CnfgResource.getMessage("Message.upgradeConfig.success.notification")).toString();
					if (CnfgLog.isDebugEnabled())
						CnfgLog.debug(sMessage);
					Object[] oMessage = { new StringBuffer(CnfgResource.getMessage("Message.upgradeConfig.notification")).append("\n").toString(),
							new StringBuffer(CnfgResource.getMessage("Message.upgradeConfig.success.notification")).append("\n").toString() };
					DialogMessage.showDialog(oMessage, DialogMessage.DEFAULT_CAPTION,
							DialogMessage.ICON_INFORMATION, DialogMessage.OPTS_OK, 0);
				}
			}
			catch (DataManagerException e)
			{
				String sMessage = new StringBuffer(CnfgResource.getMessage("Message.upgradeConfig.notification")).append("\n").append(
				CnfgResource.getMessage("Message.upgradeConfig.failed.notification")).append("\n").toString();
				// we need to append the last portion to the message to show the problem!
				DataManagerException upgradeException = new DataManagerException(sMessage + e.getMessage());
				throw upgradeException;
			}
		}

		// The IPF configuration filename is configurable, defaulting to cogconfigipf.xml
		String sIPFConfigFileName = (String)CnfgPreferences.getInstance().getProperty("IPFConfigFileName", "../configuration/cogconfigipf.xml", String.class);
		// The file name comes from a preference with a default; the relative path is resolved
		// before IPF receives it.
		m_bIPFInitialized = LogIPFControl.initialize(CCLConfigurationFactory.getInstance().resolveEffectivePath(sIPFConfigFileName));

		try
		{
			// Read configuration file and initialize all data structures
			DataManager.getInstance().getConfig();

			// Runs only when upgradeConfigFile returned true. The services found in the
			// configuration tree are merged with those of the startup file before
			// customizedUpgrade runs.
			if (bIsUpgraded)
			{
				//all services list during upgrade
				ArrayList serviceList = DataManager.getInstance().getAllServices(); 
				//merge with services from startup file
				DataManager.getInstance().mergeServicesList(serviceList);    //serviceList: services list got from configuration tree.  
				//customizedUpgrade
				DataManager.getInstance().customizedUpgrade();
			}

			
			ServiceManager.startCheckServiceStatus();
		}
		catch (DataManagerException e)
		{
			CnfgLog.error(e);
			String sMessage = new StringBuffer(CnfgResource.getMessage("Message.loadConfig.failed.notification")).append("\n").append(e.getMessage()).append("\n").
			append(CnfgResource.getMessage("Message.loadConfig.failed.resolution")).toString();
			DialogMessage.showDialog(sMessage, DialogMessage.DEFAULT_CAPTION,DialogMessage.ICON_ERROR, DialogMessage.OPTS_NOARGS, 0);
			exit(1);
		}    		
		catch(StartupFileException sfe)
		{
			// A startup file error lets the user go on: any answer other than 0 falls through to
			// newConfig.
			CnfgLog.error(sfe);
			String sMessage = new StringBuffer(CnfgResource.getMessage("Message.loadConfig.failed.notification")).append("\n").append(sfe.getMessage()).append("\n").
			append(CnfgResource.getMessage("Message.startupfile.failed.exit.resolution")).toString();
			if (DialogMessage.showDialog(sMessage, DialogMessage.DEFAULT_CAPTION,DialogMessage.ICON_ERROR, DialogMessage.OPTS_EXITCONTINUE, 0) == 0)
				exit(1);
		}    		

		DataManager.getInstance().newConfig();
	}

	/**
	 * Builds the File, Edit, View, Actions and Help menus and the two popup menus. Several Actions
	 * items exist only when the matching component is installed, so fields such as
	 * m_menuActionsStart or m_menuActionsGlobalConfig can stay null, while their actions are
	 * always created in initActions. Both New menus get this frame as item listener, which fills
	 * them lazily in itemStateChanged.
	 */
	public void createMenus()
	{
		m_menuBar = new JMenuBar();

		// file menu
		CnfgMenu menuFile = new CnfgMenu(CnfgResource.getMessage("Menu.file"), null);
		m_menuFileSave = menuFile.addMenuItem(CnfgResource.getMessage("Menu.file.save"), KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK), true, m_actionFileSave);
		m_menuFileSaveUTF8 = menuFile.addMenuItem(CnfgResource.getMessage("Menu.file.saveutf8"), null, true, m_actionFileSaveUTF8);
		menuFile.addSeparator();
		m_menuFileExport = menuFile.addMenuItem(CnfgResource.getMessage("Menu.file.export"), null, true, m_actionFileExport);
		menuFile.addSeparator();
		m_menuFileExit = menuFile.addMenuItem(CnfgResource.getMessage("Menu.file.exit"), KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_MASK), true, m_actionFileExit);
		// edit menu
		CnfgMenu menuEdit = new CnfgMenu(CnfgResource.getMessage("Menu.edit"), null);
		m_menuEditResetToDefault = menuEdit.addMenuItem(CnfgResource.getMessage("Menu.edit.resetToDefault"), null, true,
				m_actionEditResetToDefault);
		menuEdit.addSeparator();
		// Starts disabled and empty; itemStateChanged populates it.
		m_menuEditNew_main = new CnfgMenu(CnfgResource.getMessage("Menu.edit.new"), null, false);
		m_menuEditNew_main.addItemListener(this);
		menuEdit.add(m_menuEditNew_main);
		m_menuEditRename = menuEdit.addMenuItem(CnfgResource.getMessage("Menu.edit.rename"), KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), false, m_actionEditRename);
		m_menuEditDelete = menuEdit.addMenuItem(CnfgResource.getMessage("Menu.edit.delete"), null, false, m_actionEditDelete);

		// view menu
		CnfgMenu menuView = new CnfgMenu(CnfgResource.getMessage("Menu.view"), null);
		m_menuViewToolbar = menuView.addCheckBoxMenuItem(CnfgResource.getMessage("Menu.view.toolbar"), null, true, m_actionViewToolbar);
		m_menuViewInstallPath = menuView.addCheckBoxMenuItem(CnfgResource.getMessage("Menu.view.installPath"), null, true, m_actionViewInstallPath);
		menuView.addSeparator();
		// The Font item is enabled only when the tool does not use the system font and colours.
		m_menuViewFont = menuView.addMenuItem(CnfgResource.getMessage("Menu.view.font"), null, !CnfgFontSetting.useSystemFontAndColor(), m_actionViewFont);
		// actions menu
		CnfgMenu menuActions = new CnfgMenu(CnfgResource.getMessage("Menu.actions"), null);
		if (DataManager.getInstance().isBTSVInstalled() || DataManager.getInstance().isInstalled("CCD"))
		{
			m_menuActionsStart = menuActions.addMenuItem(CnfgResource.getMessage("Menu.actions.start"), null, false, m_actionActionsStart);
			m_menuActionsStop = menuActions.addMenuItem(CnfgResource.getMessage("Menu.actions.stop"), null, false, m_actionActionsStop);
			m_menuActionsRestart = menuActions.addMenuItem(CnfgResource.getMessage("Menu.actions.restart"), null, false, m_actionActionsRestart);
			menuActions.addSeparator();
		}
		// global config
		if(DataManager.getInstance().isInstalled("CM"))
		{
			m_menuActionsGlobalConfig = menuActions.addMenuItem(CnfgResource.getMessage("Menu.actions.globalConfig"), null, true, m_actionActionsGlobalConfig);
		}
		m_menuActionsTest = menuActions.addMenuItem(CnfgResource.getMessage("Menu.actions.test"), null, true, m_actionActionsTest);
		m_menuActionsVerifyConfig = menuActions.addMenuItem(CnfgResource.getMessage("Menu.actions.verify"), null, true, m_actionActionsVerifyConfig);
		// only offer conformance checking when it is not disabled
		if(!DataManager.getInstance().retrieveCNFMCheckingDisabled())
		{
			m_menuActionsVerifyConformance = menuActions.addMenuItem(CnfgResource.getMessage("Menu.actions.verifyConformance"), null, true, m_actionActionsVerifyConformance);
		}
		// help menu
		CnfgMenu menuHelp = new CnfgMenu(CnfgResource.getMessage("Menu.help"), null);
		m_menuHelpNorbeviaOnTheWeb = menuHelp.addMenuItem(CnfgResource.getMessage("Menu.help.norbeviaOnTheWeb"), null, true,
				m_actionHelpNorbeviaOnTheWeb);
		menuHelp.addSeparator();
		m_menuHelpAbout = menuHelp.addMenuItem(CnfgResource.getMessage("Menu.help.about"), null, true, m_actionHelpAbout);

		m_menuBar.add(menuFile);
		m_menuBar.add(menuEdit);
		m_menuBar.add(menuView);
		m_menuBar.add(menuActions);
		m_menuBar.add(menuHelp);

		// Popup border with white top and left lines and a double gray right and bottom edge; it
		// is applied only on Windows.
		EmptyBorder popupBorder = new EmptyBorder(2, 2, 3, 3) {
			public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
				g.setColor(Color.white);
				g.drawLine(x + 1, y, x + width - 1, y);
				g.drawLine(x + 1, y, x + 1, y + height - 2);
				g.setColor(Color.gray);
				g.drawLine(x + width - 2, y + 2, x + width - 2, y + height - 2);
				g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 1);
				g.drawLine(x + 1, y + height - 1, x + width - 1, y + height - 1);
				g.drawLine(x + 2, y + height - 2, x + width - 3, y + height - 2);
			}
		};

		// Create the popup menu items and listeners for tree
		treePopupMenu = new JPopupMenu();
		if (CnfgUtils.isWindowsPlatform() == true)
			treePopupMenu.setBorder(popupBorder);
		// This is a static flag that affects every popup created afterwards, not just these two;
		// it is set twice in this method.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);

		// Unlike the main New menu, the popup New menu is enabled from the start and uses a label
		// without a mnemonic.
		m_menuEditNew_popup = new CnfgMenu(CnfgResource.getMessage("Menu.edit.new.no.mnemonic"), null, true);
		m_menuEditNew_popup.addItemListener(this);

		// Create the popup menu items and listeners for table
		tablePopupMenu = new JPopupMenu();
		if (CnfgUtils.isWindowsPlatform() == true)
			tablePopupMenu.setBorder(popupBorder);

		JPopupMenu.setDefaultLightWeightPopupEnabled(false);

		// The table popup holds only Reset to default. It shares the action object with the Edit
		// menu and the toolbar, so enabling the action updates all three.
		m_tableResetToDefault = CnfgMenu.addMenuItem(tablePopupMenu, null, CnfgResource.getMessage("Menu.edit.resetToDefault.no.mnemonic"), false, m_actionEditResetToDefault);
	}

	/**
	 * Enables Start when at least one enabled, visible service is stopped, and enables Stop and
	 * Restart when at least one is running. Example: two running and none stopped enable Stop and
	 * Restart and disable Start. Nothing changes when BTSV is not installed and ServiceManager
	 * reports no other services.
	 */
	public void updateRunningActions()
	{
		if (DataManager.getInstance().isBTSVInstalled() || ServiceManager.hasOtherServicesInstalled()) {
			// Go through the serviceFolders and determine if we need to change the state of start/stop items
			List<ServiceFolder> lServices = DataManager.getInstance().getServiceFolders(true);
			int iRunningServices = 0;
			int iStoppedServices = 0;
			Iterator enumeration = lServices.iterator();
			while (enumeration.hasNext()) {
				ServiceFolder serviceFolder = (ServiceFolder) enumeration.next();
				if (!serviceFolder.getDisabled() && serviceFolder.getVisibility()) {
					if (serviceFolder.isRunning())
						iRunningServices++;
					else
						iStoppedServices++;
				}
			}
			//Also check for the cbs if it is not visible.
			if(DataManager.getInstance().getCBS() == null){
				// When the tree has no CBS folder, the CBS still counts if its registered name is
				// known: as running when ServiceManager says so, otherwise as stopped.
				boolean bIsRunning = ServiceManager.isRunning();
				boolean bIsAvailable = ServiceManager.getCBSRegName() != null;
				if (bIsAvailable && bIsRunning) {
					iRunningServices++;
				}
				else if(bIsAvailable && !bIsRunning){
					iStoppedServices++;
				}
			}

			m_actionActionsStart.setEnabled(iStoppedServices > 0);
			m_actionActionsStop.setEnabled(iRunningServices > 0);
			m_actionActionsRestart.setEnabled(iRunningServices > 0);
		}
	}

	/**
	 * Shows a status message in the status bar. A null or empty message restores the install path
	 * view according to the current toggle.
	 */
	public void serviceStatusChecking(String msg){
		if(msg == null || msg.length()==0){
			updateStatusLabel(m_bIsInstallPathVisible);
		}else{
			m_xcStatusLabel.setText(msg);
		}
	}

	/**
	 * Shortens a path by keeping the first two and last two segments with ... between them, so
	 * /a/b/c/d/e becomes /a/b/.../d/e. A path with fewer than five segments is returned as given.
	 * The result is cached in m_sbInstallPath on the first call and returned unchanged afterwards,
	 * whatever sPath is passed later.
	 */
	public String formatInstallPath(String sPath){

		if(m_sbInstallPath == null){
			m_sbInstallPath = new StringBuffer();
			char[] seps = {File.separatorChar};
			StringTokenizer parser = new StringTokenizer(sPath, new String(seps));
			int count = parser.countTokens();
			String[] parts = new String[count];
			for(int i=0;i<count;i++)
			{
				parts[i] = parser.nextToken();
			}
			// The tokenizer drops a leading double separator or root separator, so it is added
			// back here. A drive letter stays part of the first segment.
			if(parts.length>=5)
			{
				String sUNCPrefix = "\\\\";
				if( sPath.startsWith(sUNCPrefix)){
					m_sbInstallPath.append(sUNCPrefix);
				}else if(sPath.startsWith(File.separator)){
					m_sbInstallPath.append(File.separatorChar);
				}
				m_sbInstallPath.append(parts[0]).append(File.separatorChar).append(parts[1])
				.append(File.separatorChar).append("...").append(File.separatorChar).append(parts[parts.length-2])
				.append(File.separatorChar).append(parts[parts.length-1]);
			}else{
				m_sbInstallPath.append(sPath);
			}
		}
		return m_sbInstallPath.toString();
	}

	/**
	 * Chooses what the status bar shows: nothing when hidden or when no install dir is known; the
	 * full path when it fits; otherwise the shortened form when that fits; otherwise the full path
	 * anyway. It fits when the text width plus 10 is below the label width. A 480-pixel path in a
	 * 485-pixel label gives 490, which is not below 485, so the shortened form is tried. Before
	 * layout the width is 0 and the full path is shown.
	 */
	private void updateStatusLabel(boolean bInstallPathIsVisible)
	{
		if (m_xcStatusLabel != null)
		{
			if (bInstallPathIsVisible == false)
				m_xcStatusLabel.setText(null);
			else
			{
				String sPath = DataManager.getPathToInstallDir();
				if (sPath == null)
				{
					m_xcStatusLabel.setText(null);
					return;
				}
				//Try to show full absolute path when the first time setStatusLabel.
				Rectangle2D rec = m_xcStatusLabel.getFont().getStringBounds(sPath, new FontRenderContext(null,false,false));
				// 10 is a fudge factor to add to the right hand side so that the status display does not touch it on the right hand side
				int availableWidth = m_xcStatusLabel.getWidth();
				int fudgeFactor = 10;
				if(rec.getWidth()+fudgeFactor < availableWidth){
					m_xcStatusLabel.setText(sPath);
				}else{
					String sFormattedPath = formatInstallPath(sPath);
					//Try to show format path when the second time setStatusLabel.
					rec = m_xcStatusLabel.getFont().getStringBounds(sFormattedPath, new FontRenderContext(null,false,false));
					availableWidth = m_xcStatusLabel.getWidth();
					if(rec.getWidth()+fudgeFactor < availableWidth){
						m_xcStatusLabel.setText(sFormattedPath);
					}else{
						m_xcStatusLabel.setText(sPath);
					}
				}
			}
		}
	}

	/**
	 * Fills the two New menus when they fire an item event. The popup is cleared and rebuilt each
	 * time from the templates available under the selected folder. The main menu is built once
	 * from every visible template in the tree; on later events all its items are disabled, then
	 * re-enabled where the name matches a template of the selected folder. Items are matched by
	 * label plus an ellipsis, so templates with the same label share one main item.
	 */
	public void itemStateChanged(ItemEvent e) {
		// namely to pick up when "new" gets selected in the menu
		if (CnfgMenu.class.isInstance(e.getSource())) {
			CnfgMenu source = (CnfgMenu) e.getSource();

			// need to wipe the menu clean first
			if (m_menuEditNew_main.equals(source) == false)
				source.removeAll();
			else {
				// The main menu keeps its items between events. Only a lone empty placeholder is
				// removed, so that the full list is built on the next event.
				if (source.getMenuComponentCount() == 1
						&& source.getMenuComponent(0).getName().compareTo(CnfgResource.getMessage("Menu.actions.new.empty")) == 0) {
					source.removeAll();
				}
			}
			// The selection may be empty; sf then stays null, and the menus get the placeholder or
			// stay disabled.
			DefaultMutableTreeNode sn = (DefaultMutableTreeNode) cCnfgTree.getLastSelectedPathComponent();
			Folder sf = null;
			if (sn != null) {
				sf = (Folder) sn.getUserObject();
			}

			// Local action class that carries the template in userObject1 and the tree node in
			// userObject2, and opens the create dialog for that pair.
			class CreateNewAction extends CnfgSwingAction {
				public CreateNewAction(String string, Icon toolbarIcon, Object userObject1, Object userObject2) {
					super(string, toolbarIcon, userObject1, userObject2);
				}

				public void actionPerformed(ActionEvent event) {
					TemplatedParameter tp = (TemplatedParameter) userObject1;
					DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) userObject2;
					displayCreateNewDialog(tp, treeNode);
				}
			}

			if (source != m_menuEditNew_main) {
				// get the list of templated parameters and add an entry for each one
				if (sf != null) {
					List<TemplatedParameter> al = sf.getAvailableTemplates();
					// Mnemonic bookkeeping starts fresh for each popup build.
					StringBuffer listOfMnemonics = new StringBuffer();
					for (int i = 0; i < al.size(); i++) {
						TemplatedParameter tp = (TemplatedParameter) al.get(i);
						// XXX is only the action's name; the visible text comes from the label
						// passed to addMenuItem below.
						CreateNewAction newAction = new CreateNewAction("XXX", null, tp, sn);	
						String tpLabel = tp.getLabel();
						int j = 0;
						char mnemonicChar = tpLabel.charAt(j);
						boolean isExisted = false;	
						// Picks the first letter or digit of the label that is not yet a mnemonic.
						// Example: labels Alpha then Apex give A, then p, because A is already
						// taken. If the scan reaches the end on a non-alphanumeric character, the
						// item gets no mnemonic ('\0'). If it reaches the end on a taken
						// character, it falls back to the label's first character.
						while (true) {
							// whether the character is already used as a mnemonic
							isExisted = (listOfMnemonics.toString().indexOf(mnemonicChar)) >= 0;

							if(!isExisted)	
							{
								if (!((mnemonicChar >= 'A' && mnemonicChar <= 'Z') ||	
										(mnemonicChar >= 'a' && mnemonicChar <= 'z') ||	
										(mnemonicChar >= '0' && mnemonicChar <= '9')))	
								{
									j++;	

									if (j != tpLabel.length())	
									{
										mnemonicChar = tpLabel.charAt(j);	
										continue;
									}
									mnemonicChar = '\0'; 
									break; 
								}	
							}	

							if (isExisted) 
							{
								j++;	

								if (j != tpLabel.length())	
									mnemonicChar = tpLabel.charAt(j);	
								else	
								{
									mnemonicChar = tpLabel.charAt(0);
									break; 
								}	
							} 
							else 
							{
								listOfMnemonics.append(mnemonicChar);
								break;
							}	
						}

						JMenuItem menu = source.addMenuItem(tpLabel + "...", mnemonicChar, null, true, newAction);
						menu.updateUI();
					}
					// Returning here skips the placeholder even when the folder offers no
					// templates, so the popup can end up empty.
					return;
				}
				JMenuItem menu;
				// Placeholder used when nothing is selected: disabled, with a no-op action, and
				// named after its own text so the check at the top can recognise it later.
				CreateNewAction newAction = new CreateNewAction("empty", null, null, null) {
					public void actionPerformed(ActionEvent event) {
					}
				};
				menu = source.addMenuItem(CnfgResource.getMessage("Menu.actions.new.empty"), null, false, newAction);
				menu.setName(CnfgResource.getMessage("Menu.actions.new.empty"));

			} else {
				// An empty main menu means first use or a removed placeholder, so the whole tree
				// is scanned.
				if (source.getMenuComponentCount() == 0) {
					Folder f = cCnfgTree.getRootFolder();

					// go through all of the folders and pick up all of the
					// unique templated parameters
					parseFolders(f, source);
					if (source.getMenuComponentCount() == 0) {
						JMenuItem menu;
						CreateNewAction newAction = new CreateNewAction("empty", null, null, null) {
							public void actionPerformed(ActionEvent event) {
							}
						};
						menu = source.addMenuItem(CnfgResource.getMessage("Menu.actions.new.empty"), null, false, newAction);
						menu.setName(CnfgResource.getMessage("Menu.actions.new.empty"));
					}
				} else // disable everything
				{
					// Once the menu is built, every item is disabled first, and only templates the
					// selected folder offers are enabled below.
					for (int k = 0; k < source.getMenuComponentCount(); k++)
						source.getMenuComponent(k).setEnabled(false);
				}

				// parse the folders and enable the appropriate templated
				// parameter that is selected in the tree
				if (sf != null) {
					List<TemplatedParameter> als = sf.getAvailableTemplates();
					for (int k = 0; k < source.getMenuComponentCount(); k++) {
						for (int t = 0; t < als.size(); t++) {
							TemplatedParameter tps = (TemplatedParameter) als.get(t);

							JMenuItem menu = (JMenuItem) source.getMenuComponent(k);
							if (menu.getName().compareTo(tps.getLabel() + "...") == 0) {
								menu.setEnabled(true);
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Depth-first walk that adds a menu entry for each enabled, visible templated parameter. A
	 * disabled, hidden or instance folder is skipped together with all its subfolders, because the
	 * recursion happens only inside the check.
	 */
	private void parseFolders(Folder f, CnfgMenu source) {
		if (null != f && !f.getDisabled() && f.getVisibility() && !f.isInstanceFolder()) {
			for (int i = 0; i < f.getTParameters().size(); i++) {
				TemplatedParameter tp = (TemplatedParameter) f.getTParameters().get(i);
				if (null != tp && !tp.getDisabled() && tp.getVisibility())
					addTemplateToMenu(tp, source);
			}

			for (int j = 0; j < f.getFolders().size(); j++) {
				Folder cf = (Folder) f.getFolders().get(j);
				parseFolders(cf, source);

			}
		}
	}

	/**
	 * Adds one disabled main-menu item per distinct label, then recurses into the templated
	 * parameters of each enabled, visible option of tp. The recursion into options runs even when
	 * the item already existed, so nested templates are still reached.
	 */
	private void addTemplateToMenu(TemplatedParameter tp, CnfgMenu source) {
		JMenuItem menu;
		boolean found = false;
		for (int j = 0; j < source.getMenuComponentCount(); j++) {

			menu = (JMenuItem) source.getMenuComponent(j);

			if (menu.getName().equals((tp.getLabel() + "..."))) {
				found = true;
				break;
			}
		}
		if (!found) {
			// Action keyed by template name. When fired it looks at the folder selected at that
			// moment, not at the time the menu was built. It opens a create dialog for each
			// available template whose name equals the stored one, or whenever both names contain
			// database.
			class CreateNewActionBar extends CnfgSwingAction {
				String name = "";

				public CreateNewActionBar(String string, Icon toolbarIcon, Object userObject1, Object userObject2) {
					super(string, toolbarIcon, userObject1, userObject2);
					name = string;
				}

				public void actionPerformed(ActionEvent e) {
					DefaultMutableTreeNode sn = (DefaultMutableTreeNode) cCnfgTree.getLastSelectedPathComponent();
					Folder sf = null;
					if (sn != null) {
						sf = (Folder) sn.getUserObject();
						List<TemplatedParameter> al = sf.getAvailableTemplates();
						for (int i = 0; i < al.size(); i++) {
							TemplatedParameter availableTP = (TemplatedParameter) al.get(i);
							if (availableTP.getName().compareTo(name) == 0
									|| (availableTP.getName().indexOf("database") >= 0 && name.indexOf("database") >= 0))
								displayCreateNewDialog(availableTP, sn);
						}
					}
				}
			}
			CreateNewActionBar newAction = new CreateNewActionBar(tp.getName(), null, tp, null);
			String tpLabel = tp.getLabel();
			// The first candidate is lower-cased but later ones keep their case. Because the used
			// list is shared across calls, each new item avoids earlier mnemonics: Content then
			// Cache give c, then a.
			char mnemonicChar = Character.toLowerCase(tpLabel.charAt(0));	
			int j = 0;	

			while (true)	
			{
				// whether the character is already used as a mnemonic
				boolean isExisted = (m_listOfMnemonics.toString().indexOf(mnemonicChar)) >= 0;	

				if (!isExisted)	
				{	
					if ((m_listOfMnemonics.toString().indexOf(mnemonicChar)) < 0)	
					{	
						if (!((mnemonicChar >= 'A' && mnemonicChar <= 'Z') ||	
								(mnemonicChar >= 'a' && mnemonicChar <= 'z') ||	
								(mnemonicChar >= '0' && mnemonicChar <= '9')))	
						{	
							j++;	

							if (j != tpLabel.length())	
							{
								mnemonicChar = tpLabel.charAt(j);	
								continue;
							}
							mnemonicChar = '\0'; 
							break; 
						}	
					}
				}	

				if (isExisted) 
				{
					j++;	

					if (j != tpLabel.length())	
						mnemonicChar = tpLabel.charAt(j);	
					else	
					{
						// every character is taken, fall back to the first one
						mnemonicChar = tpLabel.charAt(0);
						break;
					}
				} 
				else 
				{
					m_listOfMnemonics.append(mnemonicChar);
					break;
				}
			}

			// Created disabled; itemStateChanged enables it when the selected folder offers this
			// template.
			menu = source.addMenuItem(tpLabel + "...", mnemonicChar, null, false, newAction);
			// The name mirrors the visible text so that itemStateChanged and the duplicate check
			// above can find the item by label.
			menu.setName(tp.getLabel() + "...");
		}
		List<Option> aOp = tp.getOptions();
		for (int w = 0; w < aOp.size(); w++) {
			Option o = (Option) aOp.get(w);
			if (null != o && !o.getDisabled() && o.getVisibility()) {
				ArrayList param = o.getTParameters();
				for (int t = 0; t < param.size(); t++) {
					TemplatedParameter p = (TemplatedParameter) param.get(t);
					if (null != p && !p.getDisabled() && p.getVisibility())
						addTemplateToMenu(p, source);
				}
			}
		}
	}

	/**
	 * Builds a fixed, non-floating toolbar with Save, optional Start/Stop/Restart, Reset to
	 * default and Test buttons. Each button uses the same action object as its menu item, so the
	 * enabled state is shared. The service buttons appear when BTSV, CCD or BV is installed, a
	 * wider condition than the one used for the Actions menu items.
	 */
	public void createToolbar()	{
		m_toolBar = new JToolBar() {
			// Returning false keeps the toolbar from handling focus traversal keys itself, so Tab
			// moves past it as usual.
			public boolean isManagingFocus() {
				return false;
			}
		};
		m_toolBar.setFloatable(false);
		m_toolBar.setMargin(new Insets(0, 0, 0, 0));
		m_toolBar.setRollover(true);

		// border issues
		EmptyBorder lineBorder = new EmptyBorder(new Insets(0, 2, 2, 2)) {
			// Draws gray bottom, left and right lines, with white highlight lines one pixel
			// inside.
			public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
				g.setColor(Color.gray);
				g.drawLine(x, y + height - 2, x + width - 2, y + height - 2);
				g.drawLine(x, y, x, y + height - 2);
				g.drawLine(x + width - 2, y, x + width - 2, y + height - 2);
				g.setColor(Color.white);
				g.drawLine(x, y + height - 1, x + width - 2, y + height - 1);
				g.drawLine(x + 1, y, x + 1, y + height - 3);
			}
		};
		m_toolBar.setBorder(lineBorder);

		addToolbarButton(CnfgResource.getMessage("Tooltip.file.save"), m_actionFileSave);

		m_toolBar.addSeparator();
		if(DataManager.getInstance().isBTSVInstalled() || DataManager.getInstance().isInstalled("CCD") || DataManager.getInstance().isInstalled("BV"))
		{
			addToolbarButton(CnfgResource.getMessage("Tooltip.actions.start"), m_actionActionsStart);
			addToolbarButton(CnfgResource.getMessage("Tooltip.actions.stop"), m_actionActionsStop);
			addToolbarButton(CnfgResource.getMessage("Tooltip.actions.restart"), m_actionActionsRestart);
			m_toolBar.addSeparator();
		}
		addToolbarButton(CnfgResource.getMessage("Tooltip.actions.resetToDefault"), m_actionEditResetToDefault);
		addToolbarButton(CnfgResource.getMessage("Tooltip.actions.test"), m_actionActionsTest);
	}

	/**
	 * Turns an action into an icon-only toolbar button. The text is cleared and the icon is taken
	 * from the action's toolbarIcon field. Clicks do not request focus, so the tree or table keeps
	 * it. The tooltip is set only when non-empty, and an empty border adds 4 pixels on each side.
	 */
	public JButton addToolbarButton(String szToolHelp, CnfgSwingAction action)
	{
		Insets insets = new Insets(4, 4, 4, 4);
		JButton b = m_toolBar.add(action);
		// don't show text on the toolbar
		b.setText("");
		b.setAction(action);
		b.setRequestFocusEnabled(false);
		b.setIcon(action.toolbarIcon);
		if (szToolHelp != null && szToolHelp.length() != 0)
			b.setToolTipText(szToolHelp);
		b.setMargin(new Insets(0, 0, 0, 0));
		b.setHorizontalAlignment(SwingConstants.CENTER);
		b.setVerticalAlignment(SwingConstants.CENTER);

		EmptyBorder emptyBorder = new EmptyBorder(insets);
		b.setBorder(emptyBorder);	        	

		return b;
	}

	/**
	 * Builds the right-hand side: a navigation path bar over the property table, with the
	 * information panel below them in a vertical split. The divider starts at the saved position
	 * or at 375. The table, the information panel and the navigation label are registered with
	 * DataManager for selection, value change and rename events. Clicking the area around the
	 * table or the path bar moves focus to the table.
	 */
	public void createTable()
	{
		cCnfgTableModel = new CnfgTableModel();
		cCnfgTable = new CnfgTable(this, cCnfgTableModel);
		m_tableScrollPane = new JScrollPane(cCnfgTable);
		if (CnfgUtils.isWindowsPlatform() == true)
			m_tableScrollPane.setBorder(new CnfgBorder());

		m_tableScrollPane.setMinimumSize(new Dimension(MIN_WIDTH,MIN_HEIGHT));
		m_tableScrollPane.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mouseClicked(MouseEvent e) {
				cCnfgTable.grabFocus();
			}

			public void mouseReleased(MouseEvent e) {
			}
		});

		JViewport cExploreView = m_tableScrollPane.getViewport();
		cCnfgTable.setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
		if (CnfgUtils.isWindowsPlatform())
			cExploreView.setBackground(SystemColor.window);
		else
			cExploreView.setBackground(Color.white);

		cExploreView.setOpaque(true);
		cRightContentPanel = new JPanel();
		cRightContentPanel.setLayout(new BorderLayout());
		// The minimum size is DEFAULT_WIDTH square, 200 by 200.
		cNavPathPanel = new JPanel() {
			Dimension d = new Dimension(DEFAULT_WIDTH, DEFAULT_WIDTH);

			public Dimension getMinimumSize() {
				return d;
			}
		};
		cNavPathPanel.setLayout(new BorderLayout());

		cNavPathPanel.setBorder(new LineBorder(UIManager.getDefaults().getColor("Menu.background"), 2, false));

		cNavPathLabel = new NavigationLabel(" ", SwingConstants.LEFT);
		cNavPathLabel.setBorder(new EmptyBorder(new Insets(1, 5, 1, 5)));

		cNavPathLabel.setFont(CnfgFontSetting.getNavPathLabelFont());

		// High-contrast Windows uses system colours. Otherwise the unfocused look is set here, and
		// ColorOnFocusListener switches it later.
		if (CnfgUtils.isHighContrastWin()) {
			cNavPathLabel.setForeground(SystemColor.windowText);
			cNavPathPanel.setBackground(SystemColor.window);
		} else {
			cNavPathLabel.setForeground(new Color(130, 130, 130));
			cNavPathPanel.setBackground(new Color(204, 204, 255));
		}
		cNavPathPanel.add(cNavPathLabel, BorderLayout.WEST);
		cNavPathPanel.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mouseClicked(MouseEvent e) {
				cCnfgTable.grabFocus();
			}

			public void mouseReleased(MouseEvent e) {
			}
		});
		// this is the panel in which the information for each item is displayed
		m_infoPanel = new InformationPanel(cCnfgTable, cCnfgTableModel, this);

		m_infoScrollPane = new JScrollPane();
		JViewport cInfoView = m_infoScrollPane.getViewport();
		m_infoScrollPane.setViewportBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		m_infoScrollPane.setOpaque(true);
		cInfoView.add(m_infoPanel);

		if (CnfgUtils.isWindowsPlatform() == true) {
			m_tableScrollPane.setBorder(new CnfgBorder());
			cInfoView.setBackground(SystemColor.window);
			m_infoScrollPane.setBackground(SystemColor.window);
		} else {
			cInfoView.setBackground(Color.white);
			m_infoScrollPane.setBackground(Color.white);
		}
		cInfoView.setOpaque(true);
		m_infoScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		JPanel cTopContentPanel = new JPanel();
		cTopContentPanel.setLayout(new BorderLayout());
		cTopContentPanel.add(cNavPathPanel, BorderLayout.NORTH);
		cTopContentPanel.add(m_tableScrollPane, BorderLayout.CENTER);

		m_infoTableSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, cTopContentPanel, m_infoScrollPane);
		m_infoTableSplitPane.setBorder(new EmptyBorder(new Insets(2, 2, 2, 2)));
		m_infoTableSplitPane.setDividerSize(5);
		Integer dividerLocation = (Integer)CnfgPreferences.getInstance().getProperty("HorizontalDividerLocation",  Integer.class);
		if (dividerLocation != null)
			m_infoTableSplitPane.setDividerLocation(dividerLocation.intValue());
		else
			m_infoTableSplitPane.setDividerLocation(375);

		// When the info scroll pane is resized, resizeInfoPane refits the panel width to the split
		// pane.
		m_infoScrollPane.addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e) {
			}

			public void componentResized(ComponentEvent e) {
				Object obj = e.getSource();
				if (obj != null && JScrollPane.class.isInstance(obj)) {
					CRConfigFrame.getInstance().resizeInfoPane(m_infoTableSplitPane, m_infoScrollPane, m_infoPanel);
				}
			}

			public void componentShown(ComponentEvent e) {
			}

			public void componentHidden(ComponentEvent e) {
			}
		});
		// Sets m_maxCharWidth, which resizeInfoPane reads later.
		setScrollPaneMinSize(m_infoPanel, m_infoScrollPane);

		cRightContentPanel.add(m_infoTableSplitPane, BorderLayout.CENTER);

		DataManager.getInstance().addCnfgSelectionListener(cCnfgTable);
		DataManager.getInstance().addCnfgValueChangedListener(cCnfgTable);
		DataManager.getInstance().addCnfgValueChangedListener(m_infoPanel);
		DataManager.getInstance().addCnfgSelectionListener(cNavPathLabel);
		DataManager.getInstance().addCnfgNodeRenamedListener(cNavPathLabel);
	}

	/**
	 * Sets a minimum of five text lines. m_maxCharWidth takes the font's maximum height; with 16
	 * the minimum height is (16 + 3) * 5 = 95 pixels, at DEFAULT_WIDTH 200 wide, for both the
	 * scroll pane and the panel.
	 */
	protected void setScrollPaneMinSize(InformationPanel infoPanel, JScrollPane scrollPane){
		m_maxCharWidth = CnfgFontSetting.getMaxHeight(infoPanel.getFont());
		Dimension d = new Dimension(DEFAULT_WIDTH, (m_maxCharWidth + 3) * 5);
		scrollPane.setMinimumSize(d);
		infoPanel.setMinimumSize(d);
	}

	/**
	 * The method is used to dynamic change the info panel width depend on the width of scroll pane.
	 * @param splitPane
	 * @param scrollPane
	 * @param infoPane
	 */
	protected void resizeInfoPane(JSplitPane splitPane, JScrollPane scrollPane, InformationPanel infoPane){

		// A null split pane means the layout has not been built, so there is nothing to fit.
		if(splitPane == null){
			return; 
		}
		// Example: m_maxCharWidth 16, a scroll bar 17 wide and a split 600 wide give a margin of
		// 33 and a panel width of 567. When the bar has no size yet, only 16 is reserved.
		int marginWidth = 0;
		//Don't show hscroll bar on info pane. So leave margin from right (width of m_maxCharWidth) and skip vertical scroll bar 
		//if the suitable size smaller than current size.
		if(m_maxCharWidth + scrollPane.getVerticalScrollBar().getSize().width < splitPane.getSize().width){ //on first time the bars are not created yet. so size=0
			marginWidth = m_maxCharWidth + scrollPane.getVerticalScrollBar().getSize().width;
		}
		infoPane.resizeWidth(splitPane.getSize().width - marginWidth);
		// Replaces the scroll pane's UI delegate so the new panel width is laid out at once.
		scrollPane.updateUI();

		//don't allow the divider to move to the max. As it will cause the info pane hidden.
		if(splitPane.getDividerLocation() >= splitPane.getMaximumDividerLocation()){
			// With a maximum divider location of 500, the divider is moved back to 499.
			splitPane.setDividerLocation(splitPane.getMaximumDividerLocation() -1 );
		}
	}

	/**
	 * Builds the explorer tree and joins it with the right-hand content in the horizontal split
	 * that fills the frame. Tree selection and focus, table focus and the table's selection model
	 * all feed the same three listeners (menu and toolbar logic, reset-to-default logic, info
	 * panel), so menu state follows the active pane. It must run after createTable, because it
	 * reads cCnfgTable, m_infoPanel and cRightContentPanel.
	 */
	private void createDualPane() {
		cTreeScrollPane = new JScrollPane();
		cCnfgTree = new CnfgTree(this);
		cTreeScrollPane.getViewport().add(cCnfgTree);

		cTreeScrollPane.setPreferredSize(new Dimension(DEFAULT_WIDTH, 400));
		cTreeScrollPane.setMinimumSize(new Dimension(MIN_WIDTH,MIN_HEIGHT));
		cTreeScrollPane.setBorder(new CnfgBorder(new Insets(2, 5, 2, 2)));
		if (CnfgUtils.isWindowsPlatform() == true) {
			cTreeScrollPane.getViewport().setBackground(SystemColor.window);
			cTreeScrollPane.setBackground(SystemColor.window);
		} else {
			cTreeScrollPane.getViewport().setBackground(Color.white);
			cTreeScrollPane.setBackground(Color.white);
		}
		DataManager.getInstance().addCnfgDataLoadedListener(cCnfgTree);
		DataManager.getInstance().addCnfgNodeInsertedListener(cCnfgTree);
		DataManager.getInstance().addCnfgNodeDeletedListener(cCnfgTree);
		DataManager.getInstance().addCnfgNodeRenamedListener(cCnfgTree);
		DataManager.getInstance().addCnfgNodeSwitchListener(cCnfgTree);
		// The frame listens for service folder changes so it can refresh the Start/Stop/Restart
		// state.
		DataManager.getInstance().addServiceFolderListener(this);


		m_mtblL = new MenuToolbarLogicListener(this);
		m_rtdL = new ResetToDefaultListener(this);
		cCnfgTree.addTreeSelectionListener(m_mtblL);
		cCnfgTree.addTreeSelectionListener(m_rtdL);
		cCnfgTree.addTreeSelectionListener(m_infoPanel);
		cCnfgTree.addFocusListener(m_mtblL);
		cCnfgTree.addFocusListener(m_rtdL);
		cCnfgTree.addFocusListener(m_infoPanel);

		cCnfgTable.addFocusListener(m_mtblL);
		cCnfgTable.addFocusListener(m_rtdL);
		cCnfgTable.addFocusListener(m_infoPanel);

		DataManager.getInstance().addCnfgNodeDeletedListener(m_mtblL);
		DataManager.getInstance().addCnfgNodeInsertedListener(m_mtblL);

		cLeftContentPanel = new JPanel();
		cLeftContentPanel.setLayout(new BorderLayout());
		cExplorerPanel = new JPanel();
		cExplorerPanel.setLayout(new BorderLayout());
		cExplorerPanel.setBorder(new LineBorder(UIManager.getDefaults().getColor("Menu.background"), 2, false));

		cExplorerLabel = new JLabel(CnfgResource.getMessage("Label.treeHeader"));
		cExplorerLabel.setFont(CnfgFontSetting.getExplorerLabelFont());

		if (CnfgUtils.isHighContrastWin()) {
			cExplorerPanel.setBackground(SystemColor.window);
			cExplorerLabel.setForeground(SystemColor.windowText);
		} else {
			cExplorerPanel.setBackground(new Color(102, 102, 153));
			cExplorerLabel.setForeground(Color.white);
		}

		cExplorerLabel.setBorder(new EmptyBorder(new Insets(1, 5, 1, 5)));		
		cExplorerPanel.add(cExplorerLabel, BorderLayout.WEST);

		cLeftContentPanel.add(cExplorerPanel, BorderLayout.NORTH);
		cLeftContentPanel.add(cTreeScrollPane, BorderLayout.CENTER);
		cLeftContentPanel.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mouseClicked(MouseEvent e) {
				cCnfgTree.grabFocus();
			}

			public void mouseReleased(MouseEvent e) {
			}
		});
		cSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, cLeftContentPanel, cRightContentPanel);
		cSplitPane.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
		cSplitPane.setDividerSize(6);
		// Unlike the vertical split, no default position is set here when none was saved.
		Integer dividerLocation = (Integer)CnfgPreferences.getInstance().getProperty("VerticalDividerLocation",  Integer.class);
		if (dividerLocation != null)
			cSplitPane.setDividerLocation(dividerLocation.intValue());
		
		// the list model for the table will also know when something gets
		// selected
		ListSelectionModel lsm = cCnfgTable.getSelectionModel();
		lsm.addListSelectionListener(m_mtblL);
		lsm.addListSelectionListener(m_rtdL);
		lsm.addListSelectionListener(m_infoPanel);
		getContentPane().add(cSplitPane, BorderLayout.CENTER);

		ColorOnFocusListener currentPaneFocus = new ColorOnFocusListener();
		cCnfgTree.addFocusListener(currentPaneFocus);
		cCnfgTable.addFocusListener(currentPaneFocus);
	}

	/**
	 * When the service status is changed, update the running service actions.
	 */
	public void serviceFolderChanged(CnfgServiceFolderChangedEvent e) {

		// With a service folder selected, the buttons follow that service alone: running enables
		// Stop and Restart, stopped enables Start. Any other selection uses the counts from
		// updateRunningActions, and no selection leaves the buttons as they were. The root change
		// is fired in every case, so the tree redraws from its root.
		DefaultMutableTreeNode sn = (DefaultMutableTreeNode) cCnfgTree.getLastSelectedPathComponent();
		if(sn!=null){
			Folder f = (Folder)sn.getUserObject();
			//single service action
			if(f instanceof ServiceFolder){
				boolean bIsRunning = ((ServiceFolder)f).isRunning();
				m_actionActionsStart.setEnabled(!bIsRunning);
				m_actionActionsStop.setEnabled(bIsRunning);
				m_actionActionsRestart.setEnabled(bIsRunning);
			}else{
				updateRunningActions();
			}
		}
		cCnfgTree.fireRootChange();
	}


	/**
	 * Save from the menu or toolbar. It flushes any edit, may ask about AAA changes, then returns
	 * the engine's result, or false when the user declines.
	 */
	public boolean action_Save()
	{
		return commonSave();
	}

	/**
	 * Goes straight to the save tasks with auto-close on no errors, skipping both stopCellEditing
	 * and the AAA prompt that action_Save uses.
	 */
	public boolean action_SaveAndAutoClose()
	{
		return commonSave(true);
	}

	private boolean commonSave(){
		stopCellEditing();
		int res = askToSaveForAAA();
		if(res != JOptionPane.YES_OPTION){
			// Don't save.
			return false;
		}
		// Save.
		return commonSave(false);
	}

	/**
	 * Returns YES_OPTION unless AAA data is dirty while the service runs and CM is enabled; in
	 * that case the user's Yes or No answer is returned.
	 */
	private int askToSaveForAAA(){
		if (!DataManager.getInstance().isAAADirty())
		{
			return JOptionPane.YES_OPTION;
		}
		else //DataManager.getInstance().isAAADirty()
		{
			if(ServiceManager.isRunning() && DataManager.getInstance().isCMEnabled()){
				Object[] message ={CnfgResource.getMessage("Message.saveaaa.notification"),
						CnfgResource.getMessage("Message.saveaaa.confirmation")};
				return DialogMessage.showDialog(message, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNO, 0);

			}else{
				return JOptionPane.YES_OPTION;
			}
		}
	}

	/**
	 * Clears the test-performed flag, then runs DataManager's save tasks as a cancellable action.
	 * The tasks are fetched inside getTasks when the engine calls it, not when the action is
	 * built.
	 */
	private boolean commonSave(boolean autoCloseOnNoErrors)
	{
		TestTaskManager.setTestPerformed(false);
		boolean ret = runAction(new CnfgAction() {
			public ICnfgTask[] getTasks() {
				return DataManager.getInstance().getSaveTasks();	
			}
		}, true, autoCloseOnNoErrors);

		return ret;
	}

	/**
	 * Turns default encoding off on DataManager before saving. The setting stays until another
	 * call, such as askToSave, sets it back to true.
	 */
	public boolean action_SaveUTF8()
	{
		DataManager dm = DataManager.getInstance();
		dm.useDefaultEncoding(false);
		return commonSave();
	}

	/**
	 * Exports the configuration to an XML file after a warning. A name whose extension is not xml
	 * gets .xml appended, so backup becomes backup.xml. An existing file needs a second
	 * confirmation, where answer 1 cancels. The export runs as a cancellable action built from
	 * getExportTasks.
	 */
	public boolean action_Export()
	{
		FileFilter filter = new FileFilter()
		{
			public boolean accept(File f)
			{
				if (f != null)
				{
					if (f.isDirectory())
						return true;

					String extension = CnfgUtils.getFileExtension(f);
					if (extension != null && extension.compareTo("xml") == 0)
						return true;
				}
				return false;
			}

			public String getDescription()
			{
				return CnfgResource.getMessage("Label.export.xml");
			}

		};
		stopCellEditing();

		CnfgFileChooser chooser = new CnfgFileChooser("../configuration");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle(CnfgResource.getMessage("Title.DialogExport"));

		Object[] oMessage1 = { new StringBuffer(CnfgResource.getMessage("Message.export.notification")).append("\n").toString(),
				CnfgResource.getMessage("Message.export.resolution") };
		// Default button index 1; only answer 0 goes on to the file chooser.
		if (0 == DialogMessage.showDialog(oMessage1, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNO, 1))
		{
			int returnVal = chooser.showSaveDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File selectedFile = chooser.getSelectedFile();
				String sExt = CnfgUtils.getFileExtension(selectedFile);
				if (sExt == null || sExt.compareTo("xml") != 0)
				{
					selectedFile = new File(selectedFile.getAbsolutePath() + ".xml");
				}
				if (true == selectedFile.exists())
				{
					Object[] args = { selectedFile.getName() };
					Object[] oMessage2 = { new StringBuffer(CnfgResource.getMessage("Message.export.duplicate.notification", args)).append("\n")
							.toString(), CnfgResource.getMessage("Message.export.duplicate.resolution") };
					if (1 == DialogMessage.showDialog(oMessage2, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_WARNING,
							DialogMessage.OPTS_YESNO, 1))
					{
						return false;
					}
				}
				DataManager.getInstance().setDefaultEncoding(false);
				final File f = selectedFile;
				return runAction(new CnfgAction() {
					public ICnfgTask[] getTasks() {
						return DataManager.getInstance().getExportTasks(f);
					}
				});
			}
		}
		return false;
	}

	public void action_GenWar()
	{
		CnfgWizard.getInstance().action_Wizard("genwarwizard");
	}

	/*
	 * Merge two services lists.
	 */
	private ArrayList mergeAndCloneServiceList(ArrayList srcList, ArrayList newList){

		// Returns a shallow copy of srcList, or a new list when srcList is null, with each name
		// from newList appended if not already present. For example, [A, B] and [B, C] give [A, B,
		// C]. Because it is a copy, action_Exit can remove names from it without touching the list
		// passed in.
		ArrayList resultList ;
		if(srcList == null){
			resultList = new ArrayList<Object>();
		}else{
			resultList = (ArrayList)srcList.clone();
		}
		if(newList!=null && newList.size()>0){
			for(int i=0; i<newList.size();i++){
				String sService = (String )newList.get(i);
				if( resultList.indexOf(sService)<0){
					resultList.add(sService);
				}
			}
		}
		return resultList;
	}

	/**
	 * Maps a service folder to the name used in the restart lists: CBS for the CBS folder, the
	 * parent's name for a bootstrap service folder, and the folder's own name otherwise. A
	 * bootstrap folder without a parent yields an empty string.
	 */
	private String getServiceNodeName(Folder srvFolder, Folder cbsFolder)
	{
		String serviceNodeName = "";
		if (srvFolder == cbsFolder)
		{
			serviceNodeName = "CBS";
		}
		else if(srvFolder instanceof BootstrapServiceFolder)
		{
			Folder parentF = srvFolder.getParent();
			if (parentF != null)
			{
				serviceNodeName = parentF.getName();
			}
		}
		else
		{
			serviceNodeName = srvFolder.getName();
		}
		return serviceNodeName;
	}
	/**
	 * The action to exit the Configuration tool.  Prompt for the user to save their changes.  If 
	 * so, perform the actions needed to make the changes take effect.  If user chooses to not save the 
	 * changes, prompt them to ignore all changes.
	 */
	public void action_Exit()
	{
		// stop cell editing if any
		stopCellEditing();

		// bSave records the answer to the dirty prompt. bNeedUnreg marks that the CBS must be
		// unregistered, which later limits the dialog to Yes or Cancel.
		boolean bSave = false;
		boolean bNeedUnreg = false;
		if (DataManager.getInstance().isDirty())
		{
			Object[] arrayOfObjects = getSaveWarningMessage();
			int option = DialogMessage.showDialog(arrayOfObjects, DialogMessage.DEFAULT_CAPTION,DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNOCANCEL,0);
			if (option == JOptionPane.YES_OPTION)
				bSave = true;
			else if (option == JOptionPane.CANCEL_OPTION)
				return;
		}

		boolean bIsCBSAvaliable;
		//List of services need restart or stop on action exit.
		ArrayList lRestartServices = new ArrayList<Object>();
		// With a save, CBS availability comes from the loaded tree, and the restart list also gets
		// DataManager's entries. Without a save, it comes from the service name in the
		// configuration files, and only ServiceManager's list is used.
		if(bSave)
		{
			//Whether CBS service exist.
			bIsCBSAvaliable = DataManager.getInstance().getCBS() != null;
			//Merge restart services list.
			lRestartServices = mergeAndCloneServiceList(ServiceManager.getRestartServices(), DataManager.getInstance().getRestartServices());
		}else{
			String serviceName = DataManager.getInstance().getCRNServiceName();
			//When exit without save config, since the config is not loaded, will use the service name in config files.
			bIsCBSAvaliable = serviceName != null && serviceName.length()>0;
			lRestartServices = mergeAndCloneServiceList(ServiceManager.getRestartServices(), null);
		}

		//exit message notification.
		ArrayList lErrors = new ArrayList<String>(); 
		ArrayList<ICnfgTask> serviceTasks = new ArrayList<ICnfgTask>();
		ArrayList lServiceFolders = (ArrayList)DataManager.getInstance().getServiceFolders(true);
		//Check instance services.
		Folder cbsFolder = DataManager.getInstance().getCBS();
		String sExitActionName = "";
		// Picks one exit action per enabled, visible service folder. For a CBS that is no longer
		// available but still registered: unregister, plus restart if running or start if not. For
		// any other folder: restart when it runs and is listed, start when it is stopped,
		// otherwise nothing. Each choice adds an entry to lErrors for the prompt and tasks to
		// serviceTasks.
		for (int idx = 0; idx < lServiceFolders.size(); idx++) {
			ServiceFolder srvFolder = (ServiceFolder) lServiceFolders.get(idx);
			String sAction = "";

			if (srvFolder != null) {
				if(!srvFolder.getDisabled() && srvFolder.getVisibility()){
					String serviceNodeName = getServiceNodeName(srvFolder, cbsFolder);
					if(srvFolder == cbsFolder && !bIsCBSAvaliable ){
						//UNREGISTER ACTION & STOP ACTION
						if(ServiceManager.isRegistered()){
							if (srvFolder.isRunning())
								sAction = "restart"; //unregister will remove automatically the service from action bar, it is the same action as restart.
							else 
								sAction = "start";
							// The last chosen action becomes the name of the whole run, so with
							// mixed actions the last folder decides.
							sExitActionName = sAction;
							addExitErrorMessages(lErrors, "unregister", srvFolder.getLabel());
							bNeedUnreg = true;
						}
					}else{
						if (srvFolder.isRunning())  {
							//check if need to restart it.
							if(lRestartServices.indexOf(serviceNodeName) >= 0){
								sAction = "restart";
								sExitActionName = sAction;
								addExitErrorMessages(lErrors, sAction, srvFolder.getLabel());
							}
						}
						else 	{
							sAction = "start";
							sExitActionName = sAction;
							addExitErrorMessages(lErrors, sAction, srvFolder.getLabel());
						}
					}
					ICnfgTask[] listTasks = null;
					if(sAction.equals("restart")){
						// With a save, stop and start tasks for the CBS are appended directly.
						// Without a save, the task set that CnfgServiceUtils.getServiceTasks
						// returns for code 3 is used.
						if( srvFolder == cbsFolder)  // stop->save->start
						{
							if(bSave){
								// don't do upgrade here. get the save task firstly. 
								//Use 'null' as CBS is latest version which upgraded already.
								CnfgServiceUtils.createStopTask(serviceTasks, null); 
								CnfgServiceUtils.createStartTask(serviceTasks, true, null);
							}else{
								listTasks = CnfgServiceUtils.getServiceTasks(3);
							}
						}
						else
						{
							 listTasks = srvFolder.createRestartTasks(bSave);
						}
					}else if(sAction.equals("start")){
						if(srvFolder == cbsFolder){
							if(bSave){
								CnfgServiceUtils.createStartTask(serviceTasks, true, null);
							}else{
								listTasks = CnfgServiceUtils.getServiceTasks(1);
							}
						}else{
							listTasks = srvFolder.createStartTasks(srvFolder.findAction("start"), bSave);
						}
					}
					if(listTasks != null)
					{
						for(int j=0; j<listTasks.length; j++)
						{
							serviceTasks.add(listTasks[j]);
						}
					}
					// Handled names are removed from the local copy of the restart list;
					// ServiceManager's own list is untouched.
					lRestartServices.remove(serviceNodeName);
				}
			}
		}

		//Deal with the CBS if it is invisible as above logic will not cover it.
		if(cbsFolder == null ){
			// Without a CBS folder in the tree, the loop above never meets the CBS. The same
			// decision is therefore made here from ServiceManager state and the configured service
			// name.
			String sAction = "";
			if(!bIsCBSAvaliable ){
				//UNREGISTER ACTION & STOP ACTION
				if(ServiceManager.isRegistered()){
					if (ServiceManager.isRunning())
						sAction = "restart"; //unregister will remove automatically the service from action bar, it is the same action as restart.
					else 
						sAction = "start";
					sExitActionName = sAction;
					addExitErrorMessages(lErrors, "unregister", ServiceManager.getCBSRegName());
					bNeedUnreg = true;
				}
			}else{
				if (ServiceManager.isRunning())  {
					//check if need to restart it.
					if(lRestartServices.indexOf("CBS") >= 0){
						sAction = "restart";
						addExitErrorMessages(lErrors, sAction, DataManager.getInstance().getCRNServiceName());
						sExitActionName = "restart";
					}
				}
				else {

					sAction = "start";
					addExitErrorMessages(lErrors, sAction, DataManager.getInstance().getCRNServiceName());
					sExitActionName = sAction;
				}
			}
			ICnfgTask[] listTasks = null;
			if(sAction.equals("restart")){
				if(bSave){
					//don't do the upgrade here, we need do the save.
					CnfgServiceUtils.createStopTask(serviceTasks, null); 
					CnfgServiceUtils.createStartTask(serviceTasks, true, null);
				}else{
					listTasks = CnfgServiceUtils.getServiceTasks(3);
				}
			}
			else if(sAction.equals("start")){
				if(bSave){
					//don't do the upgrade here, we need do the save.
					CnfgServiceUtils.createStartTask(serviceTasks, true, null);
				}else{
					listTasks = CnfgServiceUtils.getServiceTasks(1);
				}
			}
			if(listTasks != null)
			{
				for(int k=0; k<listTasks.length; k++)
				{
					serviceTasks.add(listTasks[k]);
				}
			}
		}

		int option ;
		// With nothing to report, the flow behaves as if the user chose No: no service tasks run,
		// and a pending save goes through action_Save.
		if(lErrors!=null && lErrors.size()>0){
			//Exit message notification.
			ArrayList lErrorMessages = new ArrayList<String>(); 
			populateExitErrorMessages(lErrors, lErrorMessages);
			if(bNeedUnreg){
				// If we need to unregister a service, we have to force changes to 'Save',
				// since there is a requirement to save the config on disk before we perform the unregister operation
				// to know what needs to be removed from startup file.
				// Do not allow the user to say "no", which means they are not saving their changes
				option = DialogMessage.showDialog(lErrorMessages, DialogMessage.DEFAULT_CAPTION,DialogMessage.ICON_WARNING,DialogMessage.OPTS_YESCANCEL,0);
				if (option == JOptionPane.NO_OPTION)
					option = JOptionPane.CANCEL_OPTION;
			}else{
				option = DialogMessage.showDialog(lErrorMessages, DialogMessage.DEFAULT_CAPTION,DialogMessage.ICON_WARNING,DialogMessage.OPTS_YESNOCANCEL,0);
			}
		}else{
			option = JOptionPane.NO_OPTION;
		}

		// Yes builds one array: the save tasks first when bSave is set, then every service task in
		// collection order. For example, 4 save tasks and 2 service tasks fill indexes 0-3 and
		// then 4-5.
		if (option == JOptionPane.YES_OPTION)
		{
			ICnfgTask[] tasks = null;
			int iSaveTasksNum = 0;
			if (bSave)
			{
				//Create service tasks;
				ICnfgTask[] listSaveTasks = DataManager.getInstance().getSaveTasks();
				if(listSaveTasks!=null){
					iSaveTasksNum = listSaveTasks.length;
					tasks = new ICnfgTask[iSaveTasksNum + serviceTasks.size()] ;
					for(int i=0; i<iSaveTasksNum;i++)
					{
						tasks[i] = listSaveTasks[i];
					}
				}
			}else{
				tasks = new ICnfgTask[serviceTasks.size()];
			}
			for(int j=0; j<serviceTasks.size(); j++)
			{
				tasks[j+iSaveTasksNum] = (ICnfgTask)serviceTasks.get(j);
			}
			final String sActionName = sExitActionName;
			final ICnfgTask[] exitTasks = tasks;
			runAction(new CnfgAction()
			{
				public ICnfgTask[] getTasks()
				{
					return exitTasks;
				}

				public String getName()
				{
					return sActionName;
				}
			});
		}
		else if (option == JOptionPane.NO_OPTION)
		{
			// No skips the service tasks. A save chosen in the first dialog still runs, through
			// action_Save with its own AAA prompt.
			if (bSave)
			{
				// save data file here.
				action_Save();

			}
		}
		else if (option == JOptionPane.CANCEL_OPTION)
		{
			return;
		}

		// Need to save the size of the window etc
		Dimension dim = getSize();
		// These preferences are read back on the next start: frame size and both toggles in init,
		// the dividers in createTable and createDualPane, plus the font and conformance settings.
		CnfgPreferences.getInstance().setProperty("MainFrameSize.x", dim.getWidth());
		CnfgPreferences.getInstance().setProperty("MainFrameSize.y", dim.getHeight());
		// Need to save the state of the toolbar
		CnfgPreferences.getInstance().setProperty("ToolbarIsVisible", m_bIsToolbarVisible);
		CnfgPreferences.getInstance().setProperty("InstallPathIsVisible", m_bIsInstallPathVisible);
		// Save the font preference
		CnfgFontSetting.setFontPreference();
		// Need to save the divider location to retain the state of the tree/table divider
		CnfgPreferences.getInstance().setProperty("VerticalDividerLocation", cSplitPane.getDividerLocation());
		// Need to save the divider location to retain the state of the table/info pane divider
		CnfgPreferences.getInstance().setProperty("HorizontalDividerLocation", m_infoTableSplitPane.getDividerLocation());

		CnfgPreferences.getInstance().setProperty("ConformanceCheckingIsDisabled", DataManager.getInstance().getIsCNFMCheckingDisabled());

		cCnfgTable.setPreferences();

		CnfgUtils.saveAdditionalInfo();
		CnfgPreferences.getInstance().saveSettings();

		// The frame is disposed and status polling stopped before exit ends the process.
		dispose();
		// Stop checking the service status
		ServiceManager.stopCheckServiceStatus();
		exit(0);
	}

	/**
	 * Stores a pair of action keyword and service name for populateExitErrorMessages; an empty or
	 * null keyword adds nothing.
	 */
	private void addExitErrorMessages(ArrayList lErrors, String sError, String sServiceName){
		if( sError == null ||   sError.length()==0){
			return;
		}
		Object[] errObj = new Object[2];
		errObj[0] = sError;
		errObj[1] = sServiceName;
		lErrors.add(errObj);
	}

	/**
	 * Turns the collected pairs into dialog lines. With exactly one pair, a singular notice and
	 * its own resolution are added and the method returns early. With several pairs, each adds one
	 * notice line and a shared apply resolution closes the list. Keywords other than unregister,
	 * restart and start add no line.
	 */
	private void populateExitErrorMessages(ArrayList lErrors , ArrayList lErrorMessages)
	{
		if (lErrors == null || lErrors.size() == 0)
			return;

		for(int i = 0; i<lErrors.size(); i++)
		{
			Object[] errObj = (Object[])lErrors.get(i);		
			String sError = (String)errObj[0];
			String sServiceName = (String)errObj[1];
			Object[] arg = { sServiceName };
			if (sError.equalsIgnoreCase("unregister"))
			{
				if (lErrors.size() == 1){
					lErrorMessages.add(CnfgResource.getMessage("Message.exit.servicedeleted.notification1", arg)+"\n");
					//Apply resolution
					lErrorMessages.add(CnfgResource.getMessage("Message.exit.servicedeleted.resolution")+"\n");
					return;
				}
				lErrorMessages.add((CnfgResource.getMessage("Message.exit.servicedeleted.notification", arg))+"\n");
			}
			else
			{
				if (sError.equalsIgnoreCase("restart"))
				{
					if (lErrors.size() == 1){
						lErrorMessages.add(CnfgResource.getMessage("Message.exit.servicedirty.notification1", arg)+"\n");
						lErrorMessages.add(CnfgResource.getMessage("Message.exit.servicedirty.resolution"));
						return;
					}
					lErrorMessages.add((CnfgResource.getMessage("Message.exit.servicedirty.notification", arg))+"\n");
				}
				else if (sError.equalsIgnoreCase("start"))
				{
					if (lErrors.size() == 1){
						lErrorMessages.add(CnfgResource.getMessage("Message.exit.servicestopped.notification1", arg)+"\n");
						lErrorMessages.add(CnfgResource.getMessage("Message.exit.servicestopped.resolution"));
						return;
					}
					lErrorMessages.add((CnfgResource.getMessage("Message.exit.servicestopped.notification", arg))+"\n");
				}
			}
		}

		//Apply resolution
		if(lErrorMessages!=null && lErrorMessages.size()>0){
			lErrorMessages.add(CnfgResource.getMessage("Message.exit.serviceaction.apply.resolution"));
		}	
	}

	/**
	 * Toggles the toolbar and keeps the check box and the flag in step; action_Exit saves the
	 * flag.
	 */
	public void action_ViewToolbar()
	{
		// view the toolbar
		stopCellEditing();

		if (m_bIsToolbarVisible)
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
	 * Toggles the install path in the status bar, keeping the check box and the flag that
	 * action_Exit saves in step.
	 */
	public void action_ViewInstallPath(){

		stopCellEditing();
		if (m_bIsInstallPathVisible){
			updateStatusLabel(false);
			m_menuViewInstallPath.setSelected(false);
			m_bIsInstallPathVisible = new Boolean(false);
		}else{
			updateStatusLabel(true);
			m_menuViewInstallPath.setSelected(true);
			m_bIsInstallPathVisible = new Boolean(true);
		}
	}

	/**
	 * Only instance folders can be renamed; for any other selection, or none, the command does
	 * nothing.
	 */
	public void action_Rename()
	{
		DefaultMutableTreeNode sn = (DefaultMutableTreeNode)cCnfgTree.getLastSelectedPathComponent();
		if (sn != null) {

			Folder f = (Folder)sn.getUserObject();  
			if(f.isInstanceFolder())
				displayRenameDialog(f, sn);
		}
	}

	/**
	 * Prefills the retrieve dialog with the stored user, password and namespace parameters, each
	 * empty when the parameter does not exist, plus the portal URI derived from the CM URI. On OK,
	 * the returned properties are written into the four parameters named by getFlipperConfigList.
	 */
	public void action_retrieve(Object userObject1)
	{		
		String sTitle = CnfgResource.getMessage("Label.DialogRetrieveConfiguration.title");

		String username = "";
		String password = "";
		String namespaceID = "";
		String remoteURL = new DialogConfigServersParameter().getPortalURIViaCMURI();

		DataManager dm = DataManager.getInstance();
		Parameter parm;
		parm = dm.findParm("retrieveConfigUser");
		username = (parm !=null ? (String) parm.getValue(): "");

		parm = dm.findParm("retrieveConfigPassword");
		password = (parm !=null ? (String) parm.getValue(): "");

		parm = dm.findParm("retrieveConfigNamespaceID");
		namespaceID = (parm !=null ? (String) parm.getValue(): "");

		DialogRetrieveConfiguration dlg = new DialogRetrieveConfiguration(new Dialog(this), sTitle, username, password, namespaceID, remoteURL);
		// open the retrieve configuration dialog
		if ( dlg.isOk() ) {
			// retrieve configuration
			Properties res = dlg.getConfigProps();
			// set value
			setValuesOnCFS(res, userObject1);

			// Note that property content will not showing at the first sight
			// Now press other control then it come to appear
			requestFocus();
		}
	}

	/**
	 * A parameter that does not exist is skipped. A property missing from res yields null from
	 * getProperty, which is passed to setValue as is.
	 */
	private void setValuesOnCFS(Properties res, Object userObject1)
	{
		ArrayList<String> flipperConfigList = getFlipperConfigList();
		DataManager dm = DataManager.getInstance();
		for(int i=0; i<flipperConfigList.size(); i++)
		{
			String parmName = (String)flipperConfigList.get(i);
			Parameter parm = dm.findParm(parmName);
			if(parm !=null)
				parm.setValue(res.getProperty(parmName));
		}
	}

	private ArrayList<String> getFlipperConfigList()
	{
		ArrayList<String> flipperConfigList = new ArrayList<String>();
		flipperConfigList.add("configGroupName");
		flipperConfigList.add("configGroupPassword");
		flipperConfigList.add("configGroupContactPort");
		flipperConfigList.add("configGroupContactHost");
		return flipperConfigList;
	}

	/**
	 * Shows the about box through CnfgSplashScreen after flushing any edit.
	 */
	public void action_About()
	{
		stopCellEditing();

		new CnfgSplashScreen(this, "cogconfigspl", true);
	}
	
	/**
	 * Start is the restart path's sibling: both go through action_Start with an action name.
	 */
	private void action_Start(Folder folder)
	{
		action_Start(folder, "start");
	}

	/**
	 * Builds and runs the CBS start or restart chain. Start: tests, then start, or upgrade plus
	 * start when nothing was saved. Restart: stop, save, tests, start when saved; otherwise stop,
	 * tests, upgrade plus start. A pause task follows the tests only when test providers were
	 * loaded, and those providers are released once the run returns.
	 */
	private void action_Start(Folder folder, String sActionName)
	{
		stopCellEditing();

		startTaskCollecting();
		List <ICnfgTask>tasklist = new ArrayList<ICnfgTask>();
		
		// AAA no need to handle it individually
		int res = checkSave(tasklist);
		// res decides the chain: Cancel aborts, No adds a validation task in front, and Yes means
		// askToSave has already put save tasks into tasklist.
		if(res == JOptionPane.CANCEL_OPTION)
		{
			endTaskCollecting();
			return;
		}
		
		//Create the validation task.
		if(res == JOptionPane.NO_OPTION){
			DataManager.getInstance().createValidationTask(tasklist);
		}	

		Map initializedClasses = null;
		BootstrapServiceFolder cbsFolder = null;
		// Only a BootstrapServiceFolder is handed to the CnfgServiceUtils helpers; any other
		// folder passes null.
		if(folder!=null && folder instanceof  BootstrapServiceFolder ){
			cbsFolder = (BootstrapServiceFolder)folder;
		}

		if(sActionName.equals("start"))
		{
			if(res == JOptionPane.YES_OPTION){
				// A TestActionPauseTask is added only when getTestTasks returned loaded providers.
				initializedClasses = TestTaskManager.getTestTasks(this, folder, tasklist, true, res != JOptionPane.YES_OPTION,true, new CnfgTestInitializationFeedback());
				if(initializedClasses != null){
					tasklist.add(new TestTaskManager.TestActionPauseTask(getTaskDialog()));
				}
				CnfgServiceUtils.createStartTask(tasklist, true, cbsFolder); 
			}
			else
			{
				initializedClasses = TestTaskManager.getTestTasks(this, folder, tasklist, true, res != JOptionPane.YES_OPTION,true, new CnfgTestInitializationFeedback());
				if(initializedClasses != null){
					tasklist.add(new TestTaskManager.TestActionPauseTask(getTaskDialog()));
				}
				CnfgServiceUtils.createStartUpgradeTask(tasklist); // upgrade + start
			}
		}
		else if(sActionName.equals("restart"))
		{
			if(res == JOptionPane.YES_OPTION){ // stop --> save --> start
				// Dropping the save tasks from askToSave lets the stop task go first; getSaveTasks
				// then adds them again after it, giving stop, save, tests, start.
				tasklist.clear(); //upgrade task is not needed. clear it firstly.
				CnfgServiceUtils.createStopTask(tasklist, cbsFolder);
				DataManager.getInstance().getSaveTasks(tasklist);
				initializedClasses = TestTaskManager.getTestTasks(this, folder, tasklist, true, res != JOptionPane.YES_OPTION, true, new CnfgTestInitializationFeedback());
				if(initializedClasses != null){
					tasklist.add(new TestTaskManager.TestActionPauseTask(getTaskDialog()));
				}
				CnfgServiceUtils.createStartTask(tasklist, true, cbsFolder);
			}
			else // stop --> upgrade + start
			{
				CnfgServiceUtils.createStopTask(tasklist, cbsFolder);
				initializedClasses = TestTaskManager.getTestTasks(this, folder, tasklist, true, res != JOptionPane.YES_OPTION,true, new CnfgTestInitializationFeedback());
    			if(initializedClasses != null){
    				tasklist.add(new TestTaskManager.TestActionPauseTask(getTaskDialog()));
    			}
				CnfgServiceUtils.createStartUpgradeTask(tasklist);
			}
		}
		
		ICnfgTask[] actionTasks = null;
		if(tasklist.size()>0){
			actionTasks = CnfgTask.createTaskArray(tasklist);
		}

		endTaskCollecting();
		runServiceAction(sActionName, actionTasks);	

		// Test providers loaded by getTestTasks are released after the run returns, whatever its
		// result.
		if (initializedClasses!=null){
			TestTaskManager.terminateTestProviders(initializedClasses, new CnfgTestInitializationFeedback());
		}

	}

	/**
	 * Returns NO_OPTION when nothing is dirty, so callers treat the run as unsaved; otherwise it
	 * asks through askToSave.
	 */
	private int checkSave(List list)
	{
		int result = JOptionPane.NO_OPTION;
		if (DataManager.getInstance().isDirty())		
		{
			result = askToSave(list);
		}
		return result;
	}

	/**
	 * Shows the dirty-data prompt and maps the answer. Yes turns default encoding back on, appends
	 * save tasks to list and returns YES_OPTION; Cancel returns CANCEL_OPTION; any other answer
	 * returns NO_OPTION.
	 */
	public int askToSave(List<ICnfgTask> list)
	{
		Object[] arrayOfObjects = getSaveWarningMessage();
		int option = DialogMessage.showDialog(arrayOfObjects, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNOCANCEL,0);

		int result = JOptionPane.YES_OPTION;
		if (option == JOptionPane.YES_OPTION)
		{
			DataManager dm = DataManager.getInstance();
			dm.useDefaultEncoding(true);
			dm.getSaveTasks(list);
		}
		else if(option == JOptionPane.CANCEL_OPTION)
			result = JOptionPane.CANCEL_OPTION;
		else
		{
			result = JOptionPane.NO_OPTION;
		}

		return result;
	}

	/**
	 * Shows message with a single OK button and returns the dialog's result.
	 */
	public int askToSaveOK(Object message)
	{
		return DialogMessage.showDialog(message, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_WARNING, DialogMessage.OPTS_OK,0);
	}

	/**
	 * Runs start, stop or restart for all services at once. Stop never asks to save and loads no
	 * tests. The others use checkSave, add validation when unsaved, and load tests for the root
	 * folder plus each global config folder. Start orders the other services before the CBS, and
	 * stop the CBS first. Status polling is paused for the run, then resumed and every service
	 * checked again.
	 */
	private void runAllServicesAction(String sAction)
	{
		stopCellEditing();
		startTaskCollecting();
		ArrayList<ICnfgTask> tasklist = new ArrayList<ICnfgTask>();
		Map <String, ICnfgTest>initializedClasses = null;
		int res = JOptionPane.NO_OPTION;//There will be no save for the stop action.
		if(!sAction.equals("stop")){
			res = checkSave(tasklist);
			if(res == JOptionPane.CANCEL_OPTION)
			{
				endTaskCollecting();
				return;
			}
			if(res == JOptionPane.NO_OPTION){
				DataManager.getInstance().createValidationTask(tasklist);
			}
			
			boolean bStartAction = sAction.equalsIgnoreCase("start") || sAction.equalsIgnoreCase("restart");
			
			CnfgTestInitializationFeedback initFeedback = new CnfgTestInitializationFeedback();
			
			//Need to verify all the instances not just global config ones
			
			initializedClasses = TestTaskManager.getTestTasks(this, DataManager.getInstance().getRootFolder(), tasklist, true, res != JOptionPane.YES_OPTION,bStartAction, initFeedback);
			// Global config folders are tested only when the root tests loaded providers. Their
			// providers go into the same map, so one terminate call releases them all.
			if(initializedClasses != null){
				
				// add the global config tests
				for(Folder f : DataManager.getInstance().getGlobalConfigFolders())
				{
					Map<String, ICnfgTest> globalClasses = TestTaskManager.getTestTasks(this, f, tasklist, true, false, bStartAction, initFeedback);
					
					if(globalClasses != null)
						initializedClasses.putAll(globalClasses);
				}
				
				tasklist.add(new TestTaskManager.TestActionPauseTask(getTaskDialog()));
			}
			

		}	

		DataManager dm = DataManager.getInstance();
		if(sAction.equals("stop")){
			CnfgServiceUtils.getCBSServiceActionTasks(dm, sAction, res, tasklist);
			dm.getAllServiceFoldersActions(sAction, tasklist, (res == JOptionPane.YES_OPTION));
		}else if(sAction.equals("start")){
			dm.getAllServiceFoldersActions(sAction, tasklist, (res == JOptionPane.YES_OPTION));
			CnfgServiceUtils.getCBSServiceActionTasks(dm, sAction, res, tasklist);
		}else if(sAction.equals("restart")){	
			// The CM upgrade task is included only when nothing was saved, like the unsaved paths
			// in action_Start.
			boolean bIncludeCMUpgradeTask = (res != JOptionPane.YES_OPTION);
			CnfgServiceUtils.getRestartActionTasks(tasklist, bIncludeCMUpgradeTask);
		}

		// With no tasks, the wait cursor is cleared and no dialog is shown.
		if (tasklist.size() == 0)
		{
			endTaskCollecting();
			return;
		}
		//create service action tasks;
		ICnfgTask[] svtasks = CnfgTask.createTaskArray(tasklist);
		endTaskCollecting();

		//do action for this task with feedback if any error view the log
		ServiceManager.pauseCheckServiceStatus();				
		runServiceAction(sAction, svtasks);
		if (initializedClasses!=null){
			TestTaskManager.terminateTestProviders(initializedClasses, new CnfgTestInitializationFeedback());
		}				
		ServiceManager.resumeCheckServiceStatus();
		ServiceManager.checkAllServicesStatus();

	}

	/**
	 * Confirms the removal with No as the default answer, then runs the chain from
	 * prepareRemoveServiceActionTasks while status polling is paused.
	 */
	private void runRemoveServiceFolderAction(ServiceFolder curServiceFolder,  DefaultMutableTreeNode treeNode)
	{
		Object[] args = { curServiceFolder.getName() };
		Object[] oMessage = null;
		oMessage = new Object[1];
		oMessage[0] = CnfgResource.getMessage("Message.delete.unregister.confirmation", args);

		if(DialogMessage.showDialog(oMessage, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNO, 1) == JOptionPane.YES_OPTION){
			startTaskCollecting();
			final ICnfgTask[] actionTasks = prepareRemoveServiceActionTasks(curServiceFolder, treeNode);
			endTaskCollecting();
			//do action for this task with feedback if any error view the log
			ServiceManager.pauseCheckServiceStatus();
			runServiceAction("Remove", actionTasks);
			ServiceManager.resumeCheckServiceStatus();
		}
	}

	//prepare removing tasks action
	private ICnfgTask[] prepareRemoveServiceActionTasks(ServiceFolder curServiceFolder, DefaultMutableTreeNode treeNode)
	{
		// Task order: stop when the service runs and a stop action exists; unregister when such an
		// action exists; a pause to check results; removal of the folder with a node-deleted
		// event; then the save tasks with default encoding. The stop and unregister arrays are
		// merged first, and the rest is appended after them.
		ArrayList<ICnfgTask> tasklist = new ArrayList<ICnfgTask>();

		ICnfgTask[] saveTasks = null;
		ICnfgTask[] unregActionTasks = null;
		ICnfgTask[] stopActionTasks = null;

		//stop the service first if it is running
		if(curServiceFolder.isRunning())
		{
			CnfgActionOld svAction = curServiceFolder.findAction("stop");
			if(svAction != null)
			{
				stopActionTasks = curServiceFolder.createStopTasks(svAction);				
			}
		}

		final ServiceFolder deletedFolder = curServiceFolder;
		final DefaultMutableTreeNode sn = treeNode;
		//unregister the service
		CnfgActionOld unregAction = curServiceFolder.findAction("unregister");
		if(unregAction != null){
			unregActionTasks = curServiceFolder.createUnregisterTasks(unregAction);		
		}
		ICnfgTask[] stopUnregTasks = DataManager.getInstance().mergeTaskList(stopActionTasks, unregActionTasks);

		//add a pause so the action results can be checked
		tasklist.add(new TestTaskManager.TestActionPauseTask(getTaskDialog(),"Message.checkActionResults.label", "Message.checkActionResults.label", "Message.checkActionResults.prompt"));

		//delete the service from config file
		tasklist.add(new CnfgTask() {
			public String getLabel(){
				return CnfgResource.getMessage("Message.actiondeleteservice.actionlabel");
			}

			public String getDescription(){
				return CnfgResource.getMessage("Message.actiondeleteservice.actiondesc");
			}

			// Runs inside the engine. It detaches the folder from its parent and fires the event
			// the tree listens for; the task reports itself mandatory.
			public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception {
				//effective remove
				deletedFolder.getParent().remove(deletedFolder);
				//update tree structure
				CnfgNodeDeletedEvent e = new CnfgNodeDeletedEvent(deletedFolder, sn);
				DataManager.getInstance().fireNodeDeleted(e);

				return true;
			}

			public boolean isMandatory() {
				return true;
			}

		});

		//add saving tasks
		DataManager dm =DataManager.getInstance();
		dm.useDefaultEncoding(true); 
		dm.getSaveTasks(tasklist);
		if (tasklist.size()>0)
			saveTasks = CnfgTask.createTaskArray(tasklist);

		ICnfgTask[] removeServiceActionTasks = DataManager.getInstance().mergeTaskList(stopUnregTasks, saveTasks);
		return removeServiceActionTasks;
	}



	/**
	 * Runs start, stop or restart for one service folder. Without an action definition nothing
	 * happens, except for restart, whose tasks come from createRestartTasks. For anything but
	 * stop, the user may save first, and tests for the folder are put in front. Afterwards the
	 * folder's status is checked again, and a successful start or restart removes its name from
	 * ServiceManager's restart list, so action_Exit no longer offers it.
	 */
	private void runServiceFolderAction(ServiceFolder innerServiceFolder, String sAction)
	{
		CnfgActionOld action = innerServiceFolder.findAction(sAction);
		boolean bSave = false;
		if(action != null || sAction.equals("restart"))
		{
			startTaskCollecting();
			ICnfgTask[] savetasks = null;
			Map initializedClasses  = null;
				if(!sAction.equals("stop")){
					ArrayList<ICnfgTask> tasklist = new ArrayList<ICnfgTask>();
					int res = checkSave(tasklist);
					if(res == JOptionPane.CANCEL_OPTION)
					{
						endTaskCollecting();
						return;
					}
					else if(res == JOptionPane.YES_OPTION)
					{
						bSave = true;
					}
					boolean bStartAction = sAction.equalsIgnoreCase("start") || sAction.equalsIgnoreCase("restart");
					initializedClasses = TestTaskManager.getTestTasks(this, innerServiceFolder, tasklist, true, res != JOptionPane.YES_OPTION,  bStartAction, new CnfgTestInitializationFeedback());
					
	    			if(initializedClasses != null){
	    				tasklist.add(new TestTaskManager.TestActionPauseTask(getTaskDialog()));
	    			}
	    			
					if(tasklist.size()>0)
						savetasks = CnfgTask.createTaskArray(tasklist);	
					
				}

			//createTasks
			ICnfgTask[] actionTasks = null;
			if(sAction.equals("start"))
			{
				actionTasks =DataManager.getInstance().mergeTaskList(savetasks, innerServiceFolder.createStartTasks(action, bSave));
			}
			else if(sAction.equals("stop"))
			{
				actionTasks =DataManager.getInstance().mergeTaskList(savetasks,innerServiceFolder.createStopTasks(action));					
			}
			else if(sAction.equals("restart"))
			{
				actionTasks =DataManager.getInstance().mergeTaskList(savetasks, innerServiceFolder.createRestartTasks(bSave));	
			}
			endTaskCollecting();

			//do action for this task with feedback if any error view the log
			ServiceManager.pauseCheckServiceStatus();

			// Status polling stays paused during the run and resumes before the folder's own
			// status is read again.
			boolean bSucceed = runServiceAction(sAction, actionTasks);

			if (initializedClasses != null)
				TestTaskManager.terminateTestProviders(initializedClasses, new CnfgTestInitializationFeedback());
			
			ServiceManager.resumeCheckServiceStatus();
			//recheck service status and update action menu state
			try{	
				innerServiceFolder.checkServiceStatus();
			}catch(Exception ex) {
				// Not interested in what the error is
				if (CnfgLog.isDebugEnabled())
					CnfgLog.debug("Exception occurred while checking status for service '" + innerServiceFolder.getLabel() + "'." + ex.getLocalizedMessage());
			}

			//remove the service name from the restart list if the service is started successfully.
			if(bSucceed && (sAction.equals("start") || sAction.equals("restart"))){
				ServiceManager.removeFromRestartServicesList(innerServiceFolder.getName());
			}
		}
	}

	/**
	 * Stops the CBS with no save prompt and no tests, using the task set that
	 * CnfgServiceUtils.getServiceTasks returns for code 2.
	 */
	public void action_Stop()
	{
		stopCellEditing();
		ICnfgTask[] listStopTasks = CnfgServiceUtils.getServiceTasks(2);
		runServiceAction("stop", listStopTasks);
	}	

	private void action_Restart(Folder folder)
	{
		action_Start(folder, "restart");
	}

	/**
	 * Wraps a prepared task array in an action named after sActionName and runs it as cancellable;
	 * a null array is passed through as is.
	 */
	private boolean runServiceAction(String sActionName, final ICnfgTask[] tasks)
	{
		boolean ret = runAction(new CnfgAction()
		{
			public ICnfgTask[] getTasks()
			{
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
	 * Loads the global configuration into a model and edits it in a dialog. A load failure is
	 * logged and shown instead.
	 */
	private void action_GlobalConfig(){
		// 1. get the current Global Configuration Data
		stopCellEditing();
		GlobalConfigModel dataModel;
		try {
			dataModel = new GlobalConfigModel();
			// 2. open a dialog to edit them
			DialogEditGlobalConfig dlg = new DialogEditGlobalConfig(this, dataModel);
			dlg.setVisible(true);
		} catch (DataManagerException e) {
			CnfgLog.error(e);
			DialogMessage.showDialog( e.getMessage(), DialogMessage.DEFAULT_CAPTION,DialogMessage.ICON_ERROR,DialogMessage.OPTS_NOARGS,0);
			return;			
		}
	}

	/**
	 * Tests whatever is selected in the tree; with no selection nothing happens.
	 */
	private void action_Test(){

		stopCellEditing();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) cCnfgTree.getLastSelectedPathComponent();
		if (null != node){
			runTestAction(node.getUserObject());
		}
	}

	private void action_VerifyConfig(){

		stopCellEditing();
		runVerifyConfigAction();
	}

	private void action_checkFlipper(){
		stopCellEditing();
		runCheckFlipperAction();
	}
	/**
	 * Dirty data must be saved first; any answer other than Yes aborts the check.
	 */
	private void runCheckFlipperAction()
	{
		List <ICnfgTask>tasklist = new ArrayList<ICnfgTask>();
		//AAA No need to handle it individually
		if (DataManager.getInstance().isDirty())
		{
			int res = askToSave(tasklist);
			if(res != JOptionPane.YES_OPTION)
			{
				return;
			}
		}

		DataManager.getInstance().getVerifyConfig().createCheckFlipperTask(tasklist);
		ICnfgTask[] actionTasks = null;
		if(tasklist.size()>0){
			actionTasks = CnfgTask.createTaskArray(tasklist);	
		}

		runServiceAction("checkflipper", actionTasks);
	} 

	/**
	 * Collects verification tasks: ports only when BTSV is installed and the service is not
	 * running, folder paths always, and CM URLs plus the flipper check only with BTSV. Dirty data
	 * must be saved first, and any other answer aborts.
	 */
	private void runVerifyConfigAction()
	{
		List <ICnfgTask>tasklist = new ArrayList<ICnfgTask>();
		//AAA No need to handle it individually
		if (DataManager.getInstance().isDirty())
		{
			int res = askToSave(tasklist);
			if(res != JOptionPane.YES_OPTION)
			{
				return;
			}
		}

		if(DataManager.getInstance().isBTSVInstalled() && !ServiceManager.isRunning())
		{
			DataManager.getInstance().getVerifyConfig().createVerifyPortsTask(tasklist);
		}
		DataManager.getInstance().getVerifyConfig().createVerifyFolderPathTask(tasklist);

		//Only needs to check the CM URLs and flipper on BI server.	
		if(DataManager.getInstance().isBTSVInstalled())
		{
			DataManager.getInstance().getVerifyConfig().createVerifyCMURLsTask(tasklist);	
			DataManager.getInstance().getVerifyConfig().createCheckFlipperTask(tasklist);
		}
		ICnfgTask[] actionTasks = null;
		if(tasklist.size()>0){
			actionTasks = CnfgTask.createTaskArray(tasklist);	
		}

		runServiceAction("verify", actionTasks);
	} 

	private void action_VerifyConformance()
	{
		stopCellEditing();
		CnfgWizard.getInstance().action_Wizard("verifyConfWizard");
	}

	/**
	 * Builds test tasks for obj and runs them as localTest when obj is a folder without
	 * subfolders, and as test otherwise. Providers are released afterwards even when no tasks were
	 * created.
	 */
	public void runTestAction(Object obj)
	{
		startTaskCollecting();
		List<ICnfgTask> listTasks = new ArrayList<ICnfgTask>();
		
		Map<String, ICnfgTest> initializedClasses = TestTaskManager.getTestTasks(this, obj, listTasks, false, true, false, new CnfgTestInitializationFeedback());

		if (listTasks.size() > 0)
		{
			ICnfgTask[] tasks = new ICnfgTask[listTasks.size()];
			tasks = (ICnfgTask[])listTasks.toArray(tasks);
			endTaskCollecting();

			List<Folder> folders = null;
			if(Folder.class.isAssignableFrom(obj.getClass())){
				folders = ((Folder)obj).getFolders();
			}
			String actionName = "";
			if(folders!=null && folders.size()==0){
				actionName = "localTest";
			}else{
				actionName = "test";
			}
			runServiceAction(actionName, tasks);
		}
		else{
			endTaskCollecting();
		}

		//After action running, free the memory, unload the classes
		if (initializedClasses != null)
			TestTaskManager.terminateTestProviders(initializedClasses, new CnfgTestInitializationFeedback());
	}

	/**
	 * Helper method to resolve a file path for a contents filename.
	 * @param contentsFileName	Name of the contents file to be resolved.
	 * @return	Effective full path to the contents file.
	 */
	public String resolveHelpFilePath(String contentsFileName)
	{
		// Builds helpPath, locale and file name, adding a separator only when the help path does
		// not already end with one. It falls back to the en folder when that file does not exist.
		// For example, help path /doc and locale fr give /doc/fr/name, or /doc/en/name when that
		// file is missing.
		String sNormalizedLocale = null;		// Normalized locale string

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
		if (m_sHelpPath.charAt(m_sHelpPath.length() - 1) == File.separatorChar)
			sFileName = m_sHelpPath + sNormalizedLocale + File.separatorChar + contentsFileName;
		else
			sFileName = m_sHelpPath + File.separatorChar + sNormalizedLocale + File.separatorChar + contentsFileName;

		File f = new File(sFileName);
		if (!f.exists())
		{
			// probably have not translated doc...fall back to en
			if (CnfgLog.isDebugEnabled())
				CnfgLog.debug("Could not find the localized documentation (" + sFileName + ") falling back to the English.");
			if (m_sHelpPath.charAt(m_sHelpPath.length() - 1) == File.separatorChar)
				sFileName = m_sHelpPath + "en" + File.separatorChar + contentsFileName;
			else
				sFileName = m_sHelpPath + File.separatorChar + "en" + File.separatorChar + contentsFileName;
		}
		return sFileName;
	}

	/**
	 * Opens the local help contents as a file URL, or the public web page, in the browser
	 * depending on which menu item is passed; any other component opens nothing.
	 */
	public void action_Help(JComponent component)
	{
		stopCellEditing();

		String szURL = null;

		if (component == m_menuHelpContents)
		{
			if (m_sHelpPath != null)
			{
				String sFileName = resolveHelpFilePath(m_sContentsFileName);
				szURL = "file://" + sFileName;
			}
		}
		else if (component == m_menuHelpNorbeviaOnTheWeb)
		{
			szURL = "http://www.vendor.example/software/analytics/";
		}
		if (szURL != null)
			WebBrowser.displayURL(szURL);
	}

	public String getHelpPath()
	{
		return m_sHelpPath;
	}

	/**
	 * Commits a value still being typed in the table so that saves and actions see it; most
	 * commands call this first.
	 */
	public void stopCellEditing()
	{
		// stop the editing on the screen if not done already - this is required to flush the edit through
		TableCellEditor ed = cCnfgTable.getCellEditor();
		if (ed != null)
			ed.stopCellEditing();
	}

	/**
	 * A single task dialog is created on first use and reused by every run and every pause task.
	 */
	protected CnfgTaskDialog getTaskDialog()
	{
		if (null == m_taskDialog) {
			m_taskDialog = new CnfgTaskDialog(this);
		}
		return m_taskDialog;
	}

	public boolean runAction(ICnfgAction action, boolean cancellable)
	{
		return runAction(action,cancellable, false);
	}

	/**
	 * Every action run goes through here. The shared dialog gets the engine and this call's
	 * auto-close flag, so an earlier setting does not carry over, and the engine's boolean result
	 * is returned.
	 */
	public boolean runAction(ICnfgAction action, boolean cancellable, boolean autoCloseOnNoErrors)
	{
		CnfgTaskDialog taskDialog = getTaskDialog();
		taskDialog.setEngine(m_actionEngine);
		taskDialog.setAutoCloseOnNoError(autoCloseOnNoErrors);
		boolean isSuccess = m_actionEngine.run(action,taskDialog, cancellable);
		return isSuccess;
	}

	public boolean runAction(ICnfgAction action)
	{
		return runAction(action, true);
	}

	/**
	 * Old-style actions get their tasks with a fresh feedback object.
	 */
	ICnfgTask[] getActionTasks(CnfgActionOld action, ArrayList list){
		return action.getTasks(list, new CnfgTestInitializationFeedback());
	}

	/**
	 * Reads the saved toolbar flag with true as default; the field's current value is used if the
	 * lookup yields null.
	 */
	private Boolean getToolbarState(){
		Boolean bToolbar = (Boolean)CnfgPreferences.getInstance().getProperty("ToolbarIsVisible",  "true", Boolean.class);
		if (bToolbar != null)
			return bToolbar;
		else
			return m_bIsToolbarVisible;
	}
	/**
	 * Reads the saved install path flag with false as default; the field's current value is used
	 * if the lookup yields null.
	 */
	private Boolean getInstallPathState(){
		Boolean bInstallPath = (Boolean)CnfgPreferences.getInstance().getProperty("InstallPathIsVisible",  "false", Boolean.class);
		if (bInstallPath != null)
			return bInstallPath;
		else
			return m_bIsInstallPathVisible;
	}

	public  boolean isActionRenameEnabled(){
		return m_actionEditRename.isEnabled();
	}

	/**
	 * Creates every CnfgSwingAction used by the menus, the toolbar and the popups; each delegates
	 * to an action_ method or a nested handler. It must run before createMenus and createToolbar,
	 * which hand these objects to menu items and buttons.
	 */
	private void initActions()
	{
		m_actionFileSave = new CnfgSwingAction("FileSave", CnfgImageLoader.loadIcon("action_save.gif")) {
			public void actionPerformed(ActionEvent e) {
				action_Save();
			}
		};
		m_actionFileSaveUTF8 = new CnfgSwingAction("FileSaveUTF8") {
			public void actionPerformed(ActionEvent e) {
				action_SaveUTF8();
			}
		};
		m_actionFileExport = new CnfgSwingAction("FileExport") {
			public void actionPerformed(ActionEvent e) {
				action_Export();
			}
		};
		m_actionFileExit = new CnfgSwingAction("FileExit") {
			public void actionPerformed(ActionEvent e) {
				action_Exit();
			}
		};
		m_actionViewToolbar = new CnfgSwingAction("ViewToolbar") {
			public void actionPerformed(ActionEvent e) {
				action_ViewToolbar();
			}
		};

		m_actionViewInstallPath = new CnfgSwingAction("ViewInstallPath") {
			public void actionPerformed(ActionEvent e) {
				action_ViewInstallPath();
			}
		};

		m_actionViewFont = new CnfgSwingAction("ActionsViewFont") {
			public void actionPerformed(ActionEvent e) {
				// A font is applied only when the chooser was confirmed and returned a font.
				// m_fontChooser must already have been set through setFontChooser.
				if (m_fontChooser.showDialog() && null != m_fontChooser.getSelectedFont()) {
					CnfgFontSetting.updateFonts(m_fontChooser.getSelectedFont());
				}
			}
		};

		m_actionEditRename = new CnfgSwingAction("ActionsRename") {
			public void actionPerformed(ActionEvent e) {
				action_Rename();
			}
		};
		// Replaces the selected instance folder with a new one built from the first available
		// option of its template, keeping the name and label. It then removes the old folder and
		// fires a switch event. When there is no selection, no instance folder, no template or no
		// available option, only an error is logged.
		m_actionEditSwitch = new CnfgSwingAction("ActionsSwitch") {
			public void actionPerformed(ActionEvent e) {
				DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) cCnfgTree.getLastSelectedPathComponent();
				if (treeNode != null) {								
					Folder sourcefolder = (Folder) treeNode.getUserObject();
					if(sourcefolder.isInstanceFolder())
					{
						Folder parentFolder = sourcefolder.getParent();
						Folder newFolder = null;
						TemplatedParameter tp = sourcefolder.getTemplatedParameter();
						Option switchopt =null;
						if(tp!=null){
							// choose the option to switch to
							List<Option> al = tp.getAvailableOptions(true);
							Iterator it = al.iterator();				
						    if(it.hasNext()){
						    	switchopt = (Option)it.next();
						    }
						    if(switchopt!=null){
						    	newFolder = parentFolder.addInstanceFolder(tp, switchopt.getName(), sourcefolder.getName(), sourcefolder.getLabel());
								// delete the one
								parentFolder.remove(sourcefolder);
								// create the event
								CnfgNodeSwitchEvent se = new CnfgNodeSwitchEvent(sourcefolder, treeNode, newFolder);
								DataManager.getInstance().fireNodeSwitch(se);
								return;
						    }
						}								
					}							
				}
				CnfgLog.error("ActionsSwitch - Unable to switch instance folder.");
			}
		};
		// Deleting applies only to instance folders. On Windows, a service folder marked to
		// unregister on delete goes through runRemoveServiceFolderAction; everything else gets the
		// plain confirmation of displayDeleteDialog.
		m_actionEditDelete = new CnfgSwingAction("ActionsDelete") {
			public void actionPerformed(ActionEvent e) {
				DefaultMutableTreeNode sn = (DefaultMutableTreeNode) cCnfgTree.getLastSelectedPathComponent();
				if (sn != null) {
					Folder f = (Folder)sn.getUserObject();
					if(f.isInstanceFolder())
					{
						boolean bUnreg = false;
						if(f instanceof ServiceFolder && CnfgUtils.isWindowsPlatform()){
							ServiceFolder sf = (ServiceFolder)f;
							//if the service can be unregistered, we should unregister it and delete its config data
							if(sf.getUnregisterOnDelete()){
								bUnreg = true;
								runRemoveServiceFolderAction(sf, sn);
							}
						}
						if(!bUnreg)
						{
							// just delete the config
							displayDeleteDialog(f, sn);
						}
					}
				}
			}
		};
		// Dispatches on the selected node: the CBS folder goes to action_Start, another service
		// folder to runServiceFolderAction, and any other folder starts all services. With no
		// selection nothing happens.
		m_actionActionsStart = new CnfgSwingAction("ActionsStart", CnfgImageLoader.loadIcon("action_start.gif")) {
			public void actionPerformed(ActionEvent e) {
				DefaultMutableTreeNode sn = (DefaultMutableTreeNode) cCnfgTree.getLastSelectedPathComponent();
				if (sn != null) {
					Folder f = (Folder)sn.getUserObject();
					if(f instanceof ServiceFolder){
						if(f == DataManager.getInstance().getCBS()){
							action_Start(f);
						}else{
							runServiceFolderAction((ServiceFolder)f, "start");
						}
					}else{
						runAllServicesAction("start");
					}
				}
			}
		};
		// Same dispatch as Start; for the CBS, action_Stop runs without a save prompt or tests.
		m_actionActionsStop = new CnfgSwingAction("ActionsStop", CnfgImageLoader.loadIcon("action_stop.gif")) {
			public void actionPerformed(ActionEvent e) {
				DefaultMutableTreeNode sn = (DefaultMutableTreeNode) cCnfgTree.getLastSelectedPathComponent();
				if (sn != null) {
					Folder f = (Folder)sn.getUserObject();
					if(f instanceof ServiceFolder){
						if(f == DataManager.getInstance().getCBS()){
							action_Stop();
						}else{
							runServiceFolderAction((ServiceFolder)f, "stop");
						}
					}else{
						runAllServicesAction("stop");
					}
				}
			}
		};
		m_actionActionsRestart = new CnfgSwingAction("ActionsRestart", CnfgImageLoader.loadIcon("action_restart.gif")) {
			public void actionPerformed(ActionEvent e) {
				DefaultMutableTreeNode sn = (DefaultMutableTreeNode) cCnfgTree.getLastSelectedPathComponent();
				if (sn != null) {
					Folder f = (Folder)sn.getUserObject();
					if(f instanceof ServiceFolder){
						if(f == DataManager.getInstance().getCBS()){
							action_Restart(f);
						}else{
							runServiceFolderAction((ServiceFolder)f, "restart");
						}
					}else{
						runAllServicesAction("restart");
					}
				}
			}
		};
		m_actionActionsGlobalConfig = new CnfgSwingAction("ActionsGlobalConfig") {
			public void actionPerformed(ActionEvent e) {
				// launch the global configuration dialog box.
				action_GlobalConfig();
			}
		};
		m_actionActionsTest = new CnfgSwingAction("ActionsTest", CnfgImageLoader.loadIcon("icon_test_connection.gif")) {
			public void actionPerformed(ActionEvent event) {
				action_Test();
			}
		};
		m_actionActionsVerifyConfig = new CnfgSwingAction("ActionsVerifyConfig") {
			public void actionPerformed(ActionEvent e) {
				action_VerifyConfig();
			}
		};
		m_actionActionsCheckFlipper = new CnfgSwingAction("ActionsCheckFlipper") {
			public void actionPerformed(ActionEvent e) {
				action_checkFlipper();
			}
		};

		m_actionActionsVerifyConformance = new CnfgSwingAction("ActionsVerifyConformance", CnfgImageLoader.loadIcon("icon_test_connection.gif")) 
		{
			public void actionPerformed(ActionEvent event) {
				action_VerifyConformance();
			}
		};
		m_actionActionsGenWar = new CnfgSwingAction("ActionsGenWar") {
			public void actionPerformed(ActionEvent e) {
				action_GenWar();
			}
		};

		// Resets whatever is stored in the action's userObject1 when it is a Folder or a
		// Parameter; null and any other value are ignored.
		m_actionEditResetToDefault = new CnfgSwingAction("ActionsResetToDefault", CnfgImageLoader.loadIcon("action_reset_default.gif")) {
			public void actionPerformed(ActionEvent e) {
				if(userObject1!=null){
					if(Folder.class.isInstance(userObject1))
					{
						Folder f = (Folder)userObject1;
						f.setToDefault();
					}
					else if(Parameter.class.isInstance(userObject1))
					{
						Parameter p = (Parameter)userObject1;
						p.setToDefault();
					}

				}
			}
		};

		// Passes the action's userObject1 on to action_retrieve.
		m_actionRetrieve = new CnfgSwingAction("Retrieve") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				action_retrieve(userObject1);
			}
		};

		m_actionHelpNorbeviaOnTheWeb = new CnfgSwingAction("HelpNorbeviaOnTheWeb") {
			public void actionPerformed(ActionEvent e) {
				action_Help(m_menuHelpNorbeviaOnTheWeb);
			}
		};
		m_actionHelpAbout = new CnfgSwingAction("HelpAbout") {
			public void actionPerformed(ActionEvent e) {
				action_About();
			}
		};
	}



	/**
	 * Opens the create dialog for one template under the given tree node; the title includes the
	 * template label.
	 */
	private void displayCreateNewDialog(TemplatedParameter tp, DefaultMutableTreeNode treeNode)
	{
		Object[] args = { tp.getLabel() };
		DialogCreateNew dlg = new DialogCreateNew(this, "", tp, treeNode, CnfgResource.getMessage("Title.DialogCreateNew", args));
		dlg.show();
	}

	/**
	 * Asks before deleting, with No as the default answer. Parents named AAA or CRYPTO add an
	 * extra warning line first. Answer 0 removes the folder from its parent and fires a
	 * node-deleted event, which the tree and the menu logic listen for.
	 */
	private void displayDeleteDialog(Folder deletedFolder, DefaultMutableTreeNode treeNode)
	{
		// if the folder being deleted is in AAA, we need to state the implications
		Folder fp = deletedFolder.getParent();

		Object[] args = { deletedFolder.getName() };
		Object[] oMessage = null;
		if (fp.getName().compareTo("AAA") == 0)
		{
			oMessage = new Object[2];
			oMessage[0] = new StringBuffer(CnfgResource.getMessage("Message.delete.aaa.confirmation", args)).append("\n").toString();
			oMessage[1] = CnfgResource.getMessage("Message.delete.confirmation", args);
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
		if (DialogMessage.showDialog(oMessage, DialogMessage.DEFAULT_CAPTION,DialogMessage.ICON_WARNING,DialogMessage.OPTS_YESNO, 1) == 0)
		{
			deletedFolder.getParent().remove(deletedFolder);
			CnfgNodeDeletedEvent e = new CnfgNodeDeletedEvent(deletedFolder, treeNode);
			DataManager.getInstance().fireNodeDeleted(e);
		}
	}

	/**
	 * Opens the rename dialog prefilled with the folder's current label.
	 */
	private void displayRenameDialog(Folder renamedFolder, DefaultMutableTreeNode treeNode)
	{
		// Create the dialog
		String sLabel = renamedFolder.getLabel();
		DialogRename dlg = new DialogRename(this, sLabel, renamedFolder, treeNode, 300);
		dlg.show();
	}

	/**
	 * Returns true when there is nothing to save, when the save succeeds, or when the user answers
	 * No. It returns false on Cancel or a failed save.
	 */
	public boolean saveConfiguration()
	{
		// need to see if they want to save first
		if (DataManager.getInstance().isDirty())
		{
			Object[] arrayOfObjects = getSaveWarningMessage();
			int option = DialogMessage.showDialog(arrayOfObjects, DialogMessage.DEFAULT_CAPTION,DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNOCANCEL,0);
			if (option == JOptionPane.YES_OPTION)
			{
				if (action_Save() == false)
					return false;
			}
			else if (option == JOptionPane.CANCEL_OPTION)
				return false;
		}
		return true;
	}

	/**
	 * Uses the AAA warning and confirmation in place of the plain resolution, under the same
	 * condition askToSaveForAAA checks.
	 */
	public Object[] getSaveWarningMessage(){
		if (DataManager.getInstance().isAAADirty() && ServiceManager.isRunning() && DataManager.getInstance().isCMEnabled()) {
			CnfgLog.debug("getSaveWarningMessage - isAAADirty");
			Object[] arrayOfObjects = {
					CnfgResource.getMessage("Message.exit.dirty.notification"),
					CnfgResource.getMessage("Message.saveaaa.notification"),
					CnfgResource.getMessage("Message.saveaaa.confirmation") };
			return arrayOfObjects;
		} else {
			CnfgLog.debug("getSaveWarningMessage - NOT isAAADirty");
			Object[] arrayOfObjects = {
					CnfgResource.getMessage("Message.exit.dirty.notification"),
					CnfgResource.getMessage("Message.exit.dirty.resolution") };
			return arrayOfObjects;
		}
	}

	/**
	 * Hides both popups and repaints the root pane at once through its Graphics, rather than
	 * through a queued repaint.
	 */
	public void closePopups(){
		treePopupMenu.setVisible(false);
		tablePopupMenu.setVisible(false);
		this.getRootPane().update(this.getRootPane().getGraphics());
	}	


	// methods to get the various UI components
	public CnfgTable getCnfgTable(){
		return cCnfgTable;
	}
	public CnfgTableModel  getCnfgTableModel(){
		return cCnfgTableModel;
	}
	public JMenuBar getCnfgMenuBar(){
		return m_menuBar;
	}
	public JLabel getExploreLabel(){
		return cExplorerLabel;
	}
	public JLabel getNavPathLabel(){
		return cNavPathLabel;
	}
	public JPanel getNavPathPanel(){
		return cNavPathPanel;
	}
	public InformationPanel getInfoPanel(){
		return m_infoPanel;
	}
	public JMenu getMenuEditNewPopup(){
		return m_menuEditNew_popup;
	}
	public JMenuItem getTableResetToDefault(){
		return m_tableResetToDefault;
	}
	public JPopupMenu getTablePopupMenu(){
		return this.tablePopupMenu;
	}
	public JPopupMenu getTreePopupMenu(){
		return this.treePopupMenu;
	}

	public CnfgTree getCnfgTree()
	{
		return cCnfgTree;
	}
	public JLabel getStatusLabel(){
		return m_xcStatusLabel;
	}
	public JPanel getStatusPanel()
	{
		return m_xcStatusPanel;
	}
	public DialogFontChooser getFontChooser()
	{
		return m_fontChooser;
	}
	public void setFontChooser(DialogFontChooser diagFont)
	{
		m_fontChooser = diagFont;
	}
	
	/**
	 * Created when the class loads; getInstance always returns this object.
	 */
	private static final CRConfigFrame INSTANCE = new CRConfigFrame();
	/**
	 * Relative logs folder resolved at the start of init.
	 */
	private static final String m_sLogsDir = "../logs";

	private JPanel m_topPanel;
	/**
	 * Engine shared by every runAction call and handed to the task dialog before each run.
	 */
	public CnfgActionEngine m_actionEngine;
	private CnfgTaskDialog m_taskDialog;
	private String m_sHelpPath;
	private String m_sContentsFileName;
	private String m_sCopyrightFileName;
	/**
	 * Shared width for the tree's preferred size, the path bar minimum and the info pane minimum.
	 */
	public static final int DEFAULT_WIDTH = 200;
	private static final int MIN_WIDTH = 150;
	private static final int MIN_HEIGHT = 20;

	private JPanel cLeftContentPanel;
	private JScrollPane cTreeScrollPane;
	private JPanel cExplorerPanel;
	private JLabel cExplorerLabel;
	protected CnfgTree cCnfgTree;
	private JPanel cRightContentPanel;
	private JScrollPane m_tableScrollPane;
	//m_infoPanel will be put to scroll pane.
	protected JScrollPane m_infoScrollPane; 
	private JPanel  cNavPathPanel;
	protected InformationPanel m_infoPanel;
	private NavigationLabel  cNavPathLabel;
	private JSplitPane cSplitPane;        // treePane | tablePane; horizontal direction divider location.
	protected JSplitPane m_infoTableSplitPane; // root(tablePanel-->scrollpane(containsTable)) | infoScrollPane(contains infoPanel) vertical divider location.

	protected static int m_maxCharWidth = 0; //set in setScrollPaneMinSize() when load the scroll pane.
	//Right table pane
	protected CnfgTable cCnfgTable;
	protected CnfgTableModel cCnfgTableModel;

	private JPanel m_xcStatusPanel;

	private JLabel m_xcStatusLabel;

	// actions and menu items for the menus
	protected CnfgSwingAction m_actionFileSave;
	protected CnfgSwingAction m_actionFileSaveUTF8;
	protected CnfgSwingAction m_actionFileExport;
	protected CnfgSwingAction m_actionActionsGenWar;
	protected CnfgSwingAction m_actionFileExit;
	protected CnfgSwingAction m_actionViewToolbar;
	protected CnfgSwingAction m_actionViewInstallPath;
	protected CnfgSwingAction m_actionViewFont;
	protected CnfgSwingAction m_actionEditRename;
	protected CnfgSwingAction m_actionEditSwitch;
	protected CnfgSwingAction m_actionEditDelete;
	protected CnfgSwingAction m_actionActionsStart;
	protected CnfgSwingAction m_actionActionsStop;
	protected CnfgSwingAction m_actionActionsRestart;
	protected CnfgSwingAction m_actionActionsGlobalConfig;
	protected CnfgSwingAction m_actionActionsTest;
	protected CnfgSwingAction m_actionActionsVerifyConfig;
	protected CnfgSwingAction m_actionActionsCheckFlipper;
	protected CnfgSwingAction m_actionActionsVerifyConformance;
	protected CnfgSwingAction m_actionEditResetToDefault;
	protected CnfgSwingAction m_actionRetrieve;
	protected CnfgSwingAction m_actionHelpNorbeviaOnTheWeb;
	protected CnfgSwingAction m_actionHelpAbout;
	
	// menu components of the pull down
	private JMenuBar m_menuBar;
	private JMenuItem m_menuFileSave;
	private JMenuItem m_menuFileSaveUTF8;
	private JMenuItem m_menuFileExport;
	private JMenuItem m_menuActionsGenWar;
	private JMenuItem m_menuFileExit;
	private JCheckBoxMenuItem m_menuViewToolbar;
	private JCheckBoxMenuItem m_menuViewInstallPath;
	private JMenuItem m_menuViewFont;

	protected JMenu m_menuEditNew_main;
	protected JMenu m_menuEditNew_popup;

	private JMenuItem m_menuEditRename;
	private JMenuItem m_menuEditSwitch;
	private JMenuItem m_menuEditDelete;
	private JMenuItem m_menuActionsStart;
	private JMenuItem m_menuActionsStop;
	private JMenuItem m_menuActionsRestart;
	private JMenuItem m_menuActionsTest;
	private JMenuItem m_menuActionsVerifyConformance;
	private JMenuItem m_menuEditResetToDefault;
	private JMenuItem m_menuHelpContents;
	private JMenuItem m_menuHelpNorbeviaOnTheWeb;
	private JMenuItem m_menuHelpAbout;
	private JMenuItem m_menuActionsVerifyConfig;
	private JMenuItem m_menuActionsCheckFlipper;

	// components of the toolbar
	private JToolBar m_toolBar;

	/**
	 * Current view toggles, read from the preferences in init and written back in action_Exit.
	 */
	private Boolean m_bIsToolbarVisible = new Boolean(true);
	private Boolean m_bIsInstallPathVisible = new Boolean(false);

	// Popup menu objects
	protected JPopupMenu treePopupMenu;
	protected JPopupMenu tablePopupMenu;
	protected JMenuItem m_tableResetToDefault;

	// listener for the menu actions
	protected MenuToolbarLogicListener m_mtblL;
	private ResetToDefaultListener m_rtdL;

	protected static final Insets ins = new Insets(0, 2, 0, 0);
	private JMenuItem m_menuActionsGlobalConfig;
	// the font chooser
	private DialogFontChooser m_fontChooser;

	/**
	 * True only when LogIPFControl.initialize succeeded in initDataManager; exit checks it before
	 * terminating IPF.
	 */
	private boolean m_bIPFInitialized;

	// the formatted install path
	private StringBuffer m_sbInstallPath;

	// Dev Mode
	private class DevInfoListener implements ActionListener
	{
		/**
		 * Listener bound to Ctrl+F3 in init.
		 */
		public DevInfoListener()
		{
			super();
		}

		/**
		 * Opens the developer properties dialog for the shared frame.
		 */
		public void actionPerformed(ActionEvent ee)
		{		
			DialogProperties dlg = new DialogProperties(CRConfigFrame.getInstance());
			dlg.show();
		}
	}	

	/**
	 * Highlights the header of the pane that gained focus. Tree focus gives the explorer header
	 * index 1 (dark background, white text) and the path bar index 0; table focus does the
	 * reverse; any other source resets both to index 0. High-contrast Windows uses system text and
	 * highlight colours with the same indices. focusLost changes nothing, so the last focused pane
	 * stays marked.
	 */
	class ColorOnFocusListener implements FocusListener 
	{

		Color m_backColor[] = { new Color(204,204,255), new Color(102,102,153) };
		Color m_foreColor[] = { new Color(130, 130, 130), new Color(255, 255, 255) };

		public void focusGained(FocusEvent e) 
		{
			Object obj = e.getSource();
			if (obj != null)
			{
				int explorer;
				int navigation; 
				if (CnfgTree.class.isInstance(obj)) {
					explorer = 1;	
					navigation = 0;
				} else if (CnfgTable.class.isInstance(obj)) {
					explorer = 0;
					navigation = 1;	
				} else {
					explorer = 0;	
					navigation =0;
				}

				if (CnfgUtils.isHighContrastWin()) {	
					Color highContrastBackColor[] = { SystemColor.text, SystemColor.textHighlight };
					Color highContrastForeColor[] = { SystemColor.textText, SystemColor.textHighlightText };
					cExplorerLabel.setForeground(highContrastForeColor[explorer]);
					cExplorerPanel.setBackground(highContrastBackColor[explorer]);
					cNavPathLabel.setForeground(highContrastForeColor[navigation]);
					cNavPathPanel.setBackground(highContrastBackColor[navigation]);

				} else {
					cExplorerLabel.setForeground(m_foreColor[explorer]);
					cExplorerPanel.setBackground(m_backColor[explorer]);
					cNavPathLabel.setForeground(m_foreColor[navigation]);
					cNavPathPanel.setBackground(m_backColor[navigation]);
				}
			}
		}

		public void focusLost(FocusEvent e) {
		}
	}

	/**
	 * Shows a wait cursor while tasks are gathered; the callers in this class call
	 * endTaskCollecting on both their normal and cancel paths.
	 */
	@Override
	public void startTaskCollecting()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	@Override
	public void endTaskCollecting()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Shows the cause's message when there is a cause, else the exception's own message, in an OK
	 * dialog.
	 */
	@Override
	public void error(TaskCollectorException e)
	{
		Throwable t = e.getCause();

		String msg = null;
		if(t == null)
			msg = e.getMessage();
		else
			msg = t.getMessage();

		DialogMessage.showDialog(msg, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_ERROR,DialogMessage.OPTS_OK,0);
		return;
	}

}

/*
 * Reads the command line into a set of flags and values, then sends the run down exactly one path.
 * The paths are a WLP configuration-file test, a workgroup configure-and-launch, a headless
 * console run, a Swing wizard, or the full Swing configuration window. Logging, the resource
 * bundle, the default locale and system properties are set up first, because every path logs and
 * the Swing paths show localized messages. The wizard and window paths share the same sequence of
 * look and feel, frame singleton, splash screen, lock file and data loading. Each ends with an
 * error dialog and exit code 1 on any failure.
 */
import com.norbevia.crconfig.CRConfigConsole;
import com.norbevia.crconfig.CRConfigFrame;
import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgPreferences;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.CnfgSplashScreen;
import com.norbevia.crconfig.CnfgUtils;
import com.norbevia.crconfig.CnfgWizard;
import com.norbevia.crconfig.CnfgWizardFrame;
import com.norbevia.crconfig.CnfgWizardPage;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.i18n.ToolkitResources;

import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * This is the main class. It parses the command line and runs the configuration
 * silently, as a wizard or with the GUI.
 */
public class CRConfig
{
    /**
     * Mode precedence is fixed by the order of the checks after parsing. The WLP test wins over
     * workgroup, which wins over silent, then wizard, then graphic. The first two always end the
     * JVM with exit code 0 on success and 1 on failure.
     */
    public static void main(String[] args)
    {
    	// Many options set this flag, so any one of them makes the run headless unless a WLP test
    	// or workgroup run takes over first.
    	boolean bSilentMode = false;
    	boolean bConfigMode = false;
    	boolean bForceSave = false;
        boolean bStop = false;
        boolean bUseDefaultEncoding = true;
        boolean bSkipLockCheck = false;
        boolean bWizardMode = false;
        boolean bRunTestOnly = false;
        boolean bWorkGroup = false;
        boolean bTestWLPConf = false;
        
        // Each bNextIsX flag is set when its option is seen, and the next loop iteration takes the
        // following argument as that option's value.
        boolean bNextIsLocale = false;
        String  sLocale = null;

        boolean bNextIsExportFile = false;
        String  sExportFileName = null;

        boolean bNextIsWizardName = false;
        String  sWizardName = null;

        boolean bUsingCustomServiceName = false;
        boolean bNextIsServiceName = false;
        String  sCustomServiceName = null;

        boolean bNextIsStartupFile = false;

        String  sConfigINIFileName = null;

        String  sTestFolderName = null;
        boolean bDoNotRunTest = false;
        boolean bDoNotDecryptCredentials = false;
        boolean bDoNotVerifyPorts = false;
        
        boolean bTakeEnv = false;
        
        boolean bAcceptCert = false;
        
        // Filled by copying one or three entries of args; slots that are not copied stay null.
        String[] testWLPCommand = new String[3];

        for (int i = 0; i < args.length; i++)
        {
            // Pending-value branches are checked before option matching, so a value is never read
            // as an option. For example, "-l -d" sets the locale to "-d" and does not enable
            // debug.
            if (bNextIsLocale)
            {
                bNextIsLocale = false;
                sLocale = args[i];
            }
            else if (bNextIsExportFile)
            {
                bNextIsExportFile = false;
                sExportFileName = args[i];
            }
            else if (bNextIsWizardName)
            {
                bNextIsWizardName = false;
                // Stored lower-cased, so "-wiz MyWizard" selects the view "mywizard".
                sWizardName = args[i].toLowerCase();
            }
            else if (bNextIsServiceName)
            {
                sCustomServiceName = args[i];
                bNextIsServiceName = false;
            }
            else if (bNextIsStartupFile)
            {
                bNextIsStartupFile = false;
                // The startup file is loaded by the data manager right here during parsing, before
                // logging is redirected or the locale is set.
                DataManager.getInstance().loadStartupFile(args[i]);
            }
            else if (bWorkGroup)
            {
                sConfigINIFileName = args[i];
            }
            else if (bRunTestOnly)
            {
                // Same pattern for -test: every later argument overwrites the folder, so "-test
                // AAA" gives "AAA" and the last one wins.
                sTestFolderName = args[i];
            }
            else
            {
	            // These four checks are separate ifs, outside the else-if chain below. -save sets
	            // everything -config does plus force-save, and -config sets everything -s does
	            // plus config-only.
	            if (args[i].equals("-s"))
	            {
	            	bSilentMode = true;
	            }
	            if (args[i].equals("-config"))
	            {
	            	bSilentMode = true;
	            	bConfigMode = true;
	            }
	            if (args[i].equals("-save"))
	            {
	            	bSilentMode = true;
	            	bConfigMode = true;
	            	bForceSave = true;
	            }	           
	            // -csn only records that a name follows; the name is stored in preferences later
	            // by setupSystemProperties.
	            if (args[i].equals("-csn"))
	            {
	            	bUsingCustomServiceName = true;
	            	bNextIsServiceName = true;
	            }	            
                // From here, at most one branch of the chain runs for each argument.
                if (args[i].equals("-stop"))
                {
                	bSilentMode = true;
                    bStop = true;
                }
                else if (args[i].equals("-e"))
                {
                	bSilentMode = true;
                	bNextIsExportFile = true;
                }
                else if (args[i].equals("-l"))
                {
                    bNextIsLocale = true;
                }
                else if (args[i].equals("-d"))
                {
                    CnfgLog.enableDebug();
                }
                else if (args[i].equals("-log"))
                {
                    CnfgLog.redirectOutput("../logs", "cogconfig");
                }
                else if (args[i].equals("-utf8"))
                {
                    bUseDefaultEncoding = false;
                }
                else if (args[i].equals("-nolockcheck"))
                {
                    bSkipLockCheck = true;
                }
                else if (args[i].equals("-wiz"))
                {
                    bWizardMode = true;
                    bNextIsWizardName = true;
                }
                else if (args[i].equals("-test"))
                {
                	bSilentMode = true;
                	bRunTestOnly = true;
                }
                else if (args[i].equals("-startupfile"))
                {
                    bNextIsStartupFile = true;
                }
                else if (args[i].equals("-trunkstart")
                		|| args[i].equals("-notest"))
                {
                	bSilentMode = true;
                	bDoNotRunTest = true;
                }
                else if (args[i].equals("-h"))
                {
                	// Exits at once, so any arguments after -h are never parsed.
                	printHelpAndExit();
                }
                else if (args[i].equals("-trunksetup"))
                {
                	CnfgUtils.setInternalSetup(true);
                }
                else if (args[i].equals("-workgroup"))
                {
                    // Clearing bStop here and setting it in -workgroup_nostart means whichever of
                    // the two comes last decides whether the servers are started.
                    bWorkGroup = true;
                    bStop = false;

                    CnfgLog.redirectOutput("../logs", "cogconfig");
                }
                else if (args[i].equals("-workgroup_nostart"))
                {
                    bWorkGroup = true;
                    bStop = true;
                }
                else if(args[i].equals("-expandstart")){
                	bSilentMode = true;
                	bDoNotDecryptCredentials = true;
                }
                else if(args[i].equals("-smoketest")) {
                	CnfgUtils.setSmoketestSetup (true);            		
                }
                else if(args[i].equals("-takeEnv")) {
                	bTakeEnv = true;
                	DataManager.setRespectEnvVar(true);
                }
                else if(args[i].equals("-noverifyports")) {
                	bSilentMode = true;
                	bDoNotVerifyPorts = true;
                }
                else if(args[i].equals("-acceptcert")) {
                  bAcceptCert = true;
                }               
                else if (args[i].equals("-testwlpcognosserver")
                    || args[i].equals("-testwlpdatasetservice")) {
                	bTestWLPConf = true;
                	// Parsing ends at the WLP option either way, so no later argument is read as
                	// an option. If the option and its file arguments are valid, three entries are
                	// copied; otherwise only the option itself is copied and the other two slots
                	// stay null.
                	if(parseTestWLPArgs(args, i)) {
                		// Cannot run past the end of args, because parseTestWLPArgs returns true
                		// only when two more arguments follow index i.
                		System.arraycopy(args, i, testWLPCommand, 0, 3);
                		break;
                	}
                	else {
                		System.arraycopy(args, i, testWLPCommand, 0, 1);
                		break;
                	}
                }
            }
        }

        // Runs on every start, so output goes to the logs folder whether or not -log or -workgroup
        // already redirected it.
        CnfgLog.redirectOutput("../logs", "cogconfig");

        CnfgLog.info("========== Norbevia Configuration =========");
        
        if(bTakeEnv) {
        	CnfgLog.info("Some environment variables are taking place of what were in config");
        }

        // The debug trace level has been set if requested. First capture
        // the original locale.
        setupLocalResource(sLocale);

        // Setup system properties
        setupSystemProperties(bAcceptCert, bUsingCustomServiceName, sCustomServiceName);
        
        // Reached only after the locale and system properties are in place, so even the exiting
        // paths below log with them applied.
        if(bTestWLPConf) {
        	CnfgLog.info("Start testing wlp file upgrade, command is: " + Arrays.toString(testWLPCommand));
        	boolean succeed = CnfgUtils.testWLPConfFiles(testWLPCommand);
        	CnfgLog.info("Finish testing wlp file upgrade with status: '" + (succeed?"Succeed":"Failed") + "'.");

        	System.exit(succeed ? 0 : 1);
        }

        if(bWorkGroup) {
        	CnfgLog.info("Start configuration and launch the IBM Norbevia servers for WorkGroup install... ...");

            // The second argument is true unless -workgroup_nostart was the last workgroup option.
            // The INI file name may be null if nothing followed the workgroup option.
            boolean succeed = CnfgUtils.ConfigureAndLaunch(sConfigINIFileName, !bStop);
            
            CnfgLog.info("Finish launching IBM Norbevia servers for WorkGroup install with status: '" + (succeed?"Succeed":"Failed") + "'.");

            System.exit(succeed ? 0 : 1);
        }

        if (bSilentMode)
        {
            // Verify the java version
            String sError = CnfgUtils.validateJavaVersion();
            // In silent mode the error goes to the log and to standard output, since no dialog can
            // be shown.
            if (sError != null)
            {
                CnfgLog.error(sError);
                System.out.println(sError);
                System.exit(1);
            }

            // Force AWT to be headless
            System.setProperty("java.awt.headless", "true");

            // Configuration data manager setup
            DataManager.getInstance().addView("CNFGUI");

            // Process command line parameters
            CRConfigConsole console = new CRConfigConsole();
            // The console flags and the credential setting must be applied before stopService or
            // begin, which use them.
            console.setConfigOnlyMode(bConfigMode);
            console.setForceSaveMode(bForceSave);
            console.setStartWithNoTestMode(bDoNotRunTest);
            console.setStartWithNoVerifyPorts(bDoNotVerifyPorts);
            DataManager.getInstance().setDoNotDecryptCredentials(bDoNotDecryptCredentials);

            // Initiate start/stop
            if (bStop)
            {
                // -stop skips begin entirely, so -e, -test and the other begin options are ignored
                // when it is given.
                console.stopService();
            }
            else
            {
                // The export file name and test folder may be null when their options were not
                // given.
                console.begin(sExportFileName, bUseDefaultEncoding, bSkipLockCheck, bRunTestOnly ,sTestFolderName);
            }
        }
        else if(bWizardMode && sWizardName != null && sWizardName.length() >0){

            // Needs both -wiz and a non-empty following argument. A bare "-wiz" at the end of the
            // line leaves the name null and falls through to graphic mode.
            doWizardMode(sWizardName, bSkipLockCheck);
        }
        else
        {
            doGraphicMode(bSkipLockCheck);
        }
    }

    /**
     * Turns a locale identifier into a Locale, loads the "cogconfig" bundle for it and makes the
     * bundle's actual locale the JVM default. It exits with code 1 when no bundle can be found.
     */
    private static void setupLocalResource(String sLocale)
    {
        if (sLocale == null)
        {
            // With no -l option, the saved "language" preference is used, defaulting to "en".
            sLocale = CnfgPreferences.getInstance().getProperty("language", "en");
        }

        String sLang = "";
        String sCountry = "";
        String sVariant = "";

        final char DASH = '-';
        final char DOT = '.';

        // The normalized identifier is split as language[-country][.variant]. For example, "pt-br"
        // gives language "pt" and country "BR", and "en.x" gives language "en" and variant "x".
        String sNormalizedLocale = ToolkitResources.normalizeLocaleIdentifier(sLocale);
        int dashIndex = sNormalizedLocale.indexOf(DASH);
        if (dashIndex < 0)
        {
            int dotIndex = sNormalizedLocale.indexOf(DOT);

            if (dotIndex >= 0)
            {
                sLang = sNormalizedLocale.substring(0, dotIndex).toLowerCase();
                sVariant = sNormalizedLocale.substring(dotIndex+1);
            }
            else
            {
                sLang = sNormalizedLocale.toLowerCase();
            }
        }
        else
        {
            // The dot is searched only after the dash, so a dot inside the language part is not
            // taken as the variant separator here.
            int dotIndex = sNormalizedLocale.indexOf(DOT, dashIndex+1);

            sLang    = sNormalizedLocale.substring(0, dashIndex).toLowerCase();

            if (dotIndex >= 0)
            {
                sCountry = sNormalizedLocale.substring(dashIndex+1, dotIndex).toUpperCase();
                sVariant = sNormalizedLocale.substring(dotIndex+1);
            }
            else
            {
                sCountry = sNormalizedLocale.substring(dashIndex+1).toUpperCase();
            }
        }

        // Empty country or variant strings are allowed and simply leave those parts unset.
        Locale locale = new Locale(sLang, sCountry, sVariant);

        try
        {
            // Captured before Locale.setDefault is changed below, so the locale the JVM started
            // with is kept.
            CnfgResource.setJVMInitialLocale(Locale.getDefault());

            // getBundle falls back through less specific locales and finally to the base bundle
            // with no locale suffix.
            ResourceBundle rb = ResourceBundle.getBundle("cogconfig", locale);
            CnfgResource.setResourceBundle(rb);

            Locale rbLocale = rb.getLocale();
            // An entirely empty bundle locale means only the base file matched, so English is
            // forced rather than leaving the JVM default in place.
            if (rbLocale.getLanguage().length() == 0 &&
            	rbLocale.getCountry().length() == 0 &&
            	rbLocale.getVariant().length() == 0)
            {
                if(CnfgLog.isDebugEnabled()){
                    CnfgLog.debug("CRConfig - Reverted to the default 'cogconfig' property file (English), setting locale to English.");
                }

                // Reverted to the true default language (English)
                Locale.setDefault(Locale.ENGLISH);
                CnfgResource.setLocale(Locale.ENGLISH);
            }
            else
            {
                if(CnfgLog.isDebugEnabled()){
                    CnfgLog.debug("CRConfig - Found 'cogconfig' property file for locale '" + rbLocale + "'");
                }

                // Set the default locale to the resource bundle locale
                Locale.setDefault(rbLocale);
                CnfgResource.setLocale(rbLocale);
            }
        }
        catch(MissingResourceException mre)
        {
            CnfgLog.error(mre);
            CnfgLog.error("'cogconfig' property file for locale '" +
                                               locale.getDisplayName(Locale.ENGLISH) +
                                               "' not found. As well, unable to find the default property file.");
            // Exits because nothing after this point can show or log localized messages without a
            // bundle.
            System.exit(1);
        }
    }

    /**
     * Publishes the install directory as system properties, optionally pre-answers the certificate
     * prompt, and persists the custom service name given with -csn.
     */
    private static void setupSystemProperties(boolean bAcceptCert, boolean bUsingCustomServiceName, String sCustomServiceName)
    {
        // The same install path goes under both property names.
        System.setProperty("COG_ROOT", DataManager.getPathToInstallDir());
        System.setProperty("install.dir", DataManager.getPathToInstallDir());

        if (bAcceptCert)
        {
            CnfgLog.info("set system property CamCryptoAcceptSSLCertDefaultAnswer to yes");
            System.setProperty("CamCryptoAcceptSSLCertDefaultAnswer", "yes");
        }

        //Log the system info
        if(CnfgLog.isDebugEnabled()){
            CnfgLog.debug(DataManager.getSystemInfo());
        }

        if (bUsingCustomServiceName)
        {
            // Stored only when -csn was given; its value may be null if -csn was the last
            // argument.
            CnfgPreferences.getInstance().setProperty("CustomServiceName",sCustomServiceName);

        }

    }

    /**
     * Pop the configuration tool and go to wizard pages directly
     * @param sWizardName name of the wizard to show
     */
    private static void doWizardMode(String sWizardName, boolean bSkipLockCheck)
    {
        // Registers the wizard name as the data manager view, where the other modes register
        // "CNFGUI".
        DataManager.getInstance().addView(sWizardName);

        //Flag so that we can do some error handling
        boolean noGraphics = false;
        try{
            // The native look and feel is used only when it is the Windows one; every other
            // platform gets Metal.
            final String sLookAndFeel = UIManager.getSystemLookAndFeelClassName();
            if (sLookAndFeel.equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"))
            {
                // This enables Windows default colours and fonts
                UIManager.setLookAndFeel(sLookAndFeel);
            }
            else
            {
                // Otherwise use the default metal Look and Feel
                UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
            }

            CRConfigFrame mainFrame = null;
            // If the frame's class cannot initialize, for example with no display, the flag stops
            // the catch block from trying to show a dialog through that same frame. The error is
            // then rethrown.
            try{
                mainFrame = CRConfigFrame.getInstance();
            }catch(ExceptionInInitializerError e){
                noGraphics = true;
                throw e;
            }

            // init(true) prepares the frame for wizard use; the graphic path calls init(false).
            mainFrame.init(true);

            // Initialize the main frame for wizard only
            mainFrame.toFront();

            CnfgSplashScreen splash = new CnfgSplashScreen(mainFrame, "cogconfigspl", false);
            mainFrame.setSplashScreen(splash);

            // Show the splash screen
            splash.toFront();
            splash.setVisible(true);
            
            
            // The wizard singleton is told which wizard to run before any content is loaded.
            CnfgWizard wiz = CnfgWizard.getInstance();
            wiz.setCurrentWizard(true, sWizardName);

            // The wizard frame is created before the lock is taken, but it is not shown until the
            // first page is known to exist.
            CnfgWizardFrame wizFrame = new CnfgWizardFrame();

            // Check lock file
            mainFrame.getLock(bSkipLockCheck, false);

            // Initialize the data manager
            mainFrame.initDataManager();

            // Load the wizard content
            wiz.setWizardContent(sWizardName);

            // Bind the data to the Swing components in the wizard
            wizFrame.loadData(wiz);

            // A null page means the wizard content produced nothing to display.
            CnfgWizardPage cwp = wiz.getCurrentWizardPage();

            // Remove splash screen, no exceptions thrown so far
            splash.setVisible(false);
            splash.dispose();

            // The splash is already gone on both branches, so an error dialog is never hidden
            // behind it.
            if(cwp != null){
                // Check java before moving forwards
                mainFrame.checkJava();

                // At this point we should be ready to show the wizard.
                wizFrame.setVisible(true);
                wizFrame.refresh(cwp);
            }else{
                //If there is no page, something went wrong. Exit with an error
                StringBuffer sMsg = new StringBuffer(CnfgResource.getMessage("Message.wizard.load.failed.notification"));
                // The message is three localized lines: notification, explanation and resolution.
                sMsg.append("\n");
                sMsg.append(CnfgResource.getMessage("Message.run.failed.explanation")).append("\n");
                sMsg.append(CnfgResource.getMessage("Message.wizard.load.failed.resolution"));

                final String sMsgStr = sMsg.toString();

                final String sTitle = CnfgResource.getMessage("Application.title");

                JOptionPane.showMessageDialog(CRConfigFrame.getInstance(), sMsgStr, sTitle, JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            }

        }catch(Throwable e){
            StringBuffer sMsg;

            // The cause is logged separately because the error itself may be a wrapper, such as
            // ExceptionInInitializerError.
            CnfgLog.error(e);
            Throwable cause = e.getCause();
            if (cause != null)
            {
                CnfgLog.error(cause);
            }

            // When the frame class failed to initialize, the error is only logged and the process
            // exits with no dialog.
            if(!noGraphics){
                // Only display notification if the frame could be created
                sMsg = new StringBuffer(CnfgResource.getMessage("Message.run.failed.notification"));
                sMsg.append("\n");
                sMsg.append(CnfgResource.getMessage("Message.run.failed.explanation")).append("\n");
                sMsg.append(e.toString()).append("\n");
                sMsg.append(CnfgResource.getMessage("Message.run.failed.resolution"));

                final String sMsgStr = sMsg.toString();

                final String sTitle = CnfgResource.getMessage("Application.title");

                JOptionPane.showMessageDialog(CRConfigFrame.getInstance(), sMsgStr, sTitle, JOptionPane.ERROR_MESSAGE);
            }

            // Every failure in wizard mode ends the process with code 1.
            System.exit(1);
        }
    }

    /*
     * Start the application in graphical mode and checks the Java version. If the Java
     * version is not valid an error will be shown to the user and the application will exit
     */
    private static void doGraphicMode(boolean bSkipLockCheck)
    {
        // Verify the java version
        String sError = CnfgUtils.validateJavaVersion();
        // Unlike silent mode, a bad Java version is reported in a dialog and is not printed to
        // standard output.
        if (sError != null)
        {
            CnfgLog.error(sError);
            final String sTitle = CnfgResource.getMessage("Application.title");
            JOptionPane.showMessageDialog(CRConfigFrame.getInstance(), sError, sTitle, JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }

        // Configuration data manager setup
        DataManager.getInstance().addView("CNFGUI");

        //Flag so that we can do some error handling
        boolean noGraphics = false;
        try{
            final String sLookAndFeel = UIManager.getSystemLookAndFeelClassName();
            if (sLookAndFeel.equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"))
            {
                // This enables Windows default colours and fonts
                UIManager.setLookAndFeel(sLookAndFeel);
            }
            else
            {
                // Otherwise use the default metal Look and Feel
                UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
            }

            CRConfigFrame mainFrame = null;
            try{
                // Same guard as in wizard mode: a frame class that fails to initialize suppresses
                // the error dialog.
                mainFrame = CRConfigFrame.getInstance();
            }catch(ExceptionInInitializerError e){
                noGraphics = true;
                throw e;
            }

            // init(false) selects the full configuration window rather than wizard use.
            mainFrame.init(false);

            // Initialize and show the main frame
            mainFrame.toFront();

            CnfgSplashScreen splash = new CnfgSplashScreen(mainFrame, "cogconfigspl", false);
            mainFrame.setSplashScreen(splash);
            // The main window is shown first, with the splash brought in front of it while loading
            // runs.
            mainFrame.setVisible(true);

            // Show the splash screen
            splash.toFront();
            // The window stays disabled from here until checkJava passes, so a user cannot edit
            // before data is loaded.
            splash.setVisible(true);
            // Disable the GUI while data is loaded so the user cannot edit too soon
            mainFrame.setEnabled(false);

            // Check lock file
            mainFrame.getLock(bSkipLockCheck, true);

            // Got lock, so initialize the data manager
            mainFrame.initDataManager();

            // Remove splash screen
            splash.setVisible(false);
            // The splash is released only after the lock is held and the data manager is loaded.
            splash.dispose();

            // Repainted after data loading so the window shows the loaded values.
            mainFrame.repaint();

            // Check java before moving forwards
            mainFrame.checkJava();

            // ok to enable the whole GUI now
            mainFrame.setEnabled(true);
        }catch(Throwable e){
            StringBuffer sMsg;

            // Same reporting as wizard mode: the error and its cause are logged, a dialog is shown
            // if possible, and the process exits with code 1.
            CnfgLog.error(e);
            Throwable cause = e.getCause();
            if (cause != null)
            {
                CnfgLog.error(cause);
            }

            if(!noGraphics){
                sMsg = new StringBuffer(CnfgResource.getMessage("Message.run.failed.notification"));
                sMsg.append("\n");
                sMsg.append(CnfgResource.getMessage("Message.run.failed.explanation")).append("\n");
                sMsg.append(e.toString()).append("\n");
                sMsg.append(CnfgResource.getMessage("Message.run.failed.resolution"));

                final String sMsgStr = sMsg.toString();

                final String sTitle = CnfgResource.getMessage("Application.title");

                JOptionPane.showMessageDialog(CRConfigFrame.getInstance(), sMsgStr, sTitle, JOptionPane.ERROR_MESSAGE);
            }

            System.exit(1);
        }
    }
    
    /**
     * Returns true only when the argument after index i is "-serverxml", "-bootstrap" or
     * "-jvmoptions" (any case) and a further non-empty argument follows it. For
     * "-testwlpcognosserver -serverxml server.xml" with i = 0, it returns true.
     */
    private static boolean parseTestWLPArgs(String[] args, int i) {
    	// Guarantees args[i + 1] exists.
    	if(i < args.length - 1) {
    		int nextidx = i + 1;
    		String nextarg = args[nextidx];
    		if(nextarg != null && (nextarg.equalsIgnoreCase("-serverxml")
    				|| nextarg.equalsIgnoreCase("-bootstrap")
    				|| nextarg.equalsIgnoreCase("-jvmoptions"))) {
    			// Guarantees args[i + 2] exists, which the caller's three-element copy depends on.
    			if(nextidx < args.length - 1) {
    				nextarg = args[nextidx + 1];
    				if(nextarg != null && nextarg.length() > 0) {
    					return true;
    				}
    			}
    		}
    	}
    	// A missing, unknown or empty file argument gives false, and the caller then copies only
    	// the option.
    	return false;
    }
    
    /**
     * Prints the usage text to standard output and ends the process with code 0.
     */
    private static void printHelpAndExit() {
    	StringBuilder msg = new StringBuilder("IBM Norbevia Configuration\n");
    	msg.append("Usage: cogconfig [options]\n");
    	msg.append("\tOptions:");
    	msg.append("\n\t\t-s : \n\t\t\tValidate, save, test and start the services silently");
    	msg.append("\n\t\t-config :\n\t\t\tValidate the existing configuration. If anything has changed, it will save the configuration to disk.\n"
    			+ "\t\t\tIf this is CM install and is running, it will also populate the AAA settings to the server.\n"
    			+ "\t\t\tThis option doesn't test and start the services.");
    	msg.append("\n\t\t-save :\n\t\t\tForce to save configuration to disk.\n"
    			+ "\t\t\tIf this is CM install and is running, it will also populate the AAA settings to the server.\n"
    			+ "\t\t\tThis option doesn't test and start the services.");
    	msg.append("\n\t\t-csn <name> :\n\t\t\tUse custom service name <name>");
    	msg.append("\n\t\t-stop :\n\t\t\tStop all services");
    	msg.append("\n\t\t-e < file> :\n\t\t\tExport configuration to file < file>");
    	msg.append("\n\t\t-l <locale> :\n\t\t\tDisplay the config UI in <locale> language");
    	msg.append("\n\t\t-d :\n\t\t\tEnable debug mode");
    	msg.append("\n\t\t-nolockcheck :\n\t\t\tDon't check for lock file");
    	msg.append("\n\t\t-test <node name to test>:\n\t\t\tTest configuration silently. You may specify the node name to test, e.g. -test AAA");
    	msg.append("\n\t\t-notest :\n\t\t\tValidate, save and start the services silently without testing.");
    	msg.append("\n\t\t-startupfile <path>\n\t\t\tImport the configuration file specified by <path>. (if path is \"-\", stdin is used)");
    	msg.append("\n\t\t-takeEnv :\n\t\t\tSupported list of environment variables, prefixed by "+"IBMCA_CNFG_"+" will override those in original cogconfig.");
    	msg.append("\n\t\t-acceptcert :\n\t\t\tIndicates accepting CA cert explicitly when first time start CA with https.");
    	msg.append("\n\t\t-testwlpcognosserver|testwlpdatasetservice -serverxml|bootstrap|jvmoptions <wlp conf file name> :\n\t\t\tLoad the specified file and save it with upgrade changes.");
    	System.out.println(msg.toString());
    	// Called from inside the parsing loop, so no mode ever runs after help is printed.
    	System.exit(0);
    }
}

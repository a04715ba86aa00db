import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.crconfig.CRConfigConsole;
import com.norbevia.crconfig.CRConfigFrame;
import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.CnfgSplashScreen;
import com.norbevia.crconfig.CnfgUtils;
import com.norbevia.crconfig.CnfgWizard;
import com.norbevia.crconfig.CnfgWizardFrame;
import com.norbevia.crconfig.CnfgWizardPage;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.i18n.ToolkitResources;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * 
 * <code>CRConfig</code> is a class beginning job of [cm]/configuration
 *
 */
public class CRConfig
{ 	
	/**
	 * CRConfig will begin cm/configuration job.
	 * 
	 * @param args command-line arguments passed into this program:
	 *	<ul>
	 *      <li> -s              run in silent (console) mode
     *      <li> -d              write debugging log messages to log file
     *      <li> -stop           stop the service
     *      <li> -e              export mode - specify export filename on the next argument
     *      <li> -l              name of alternative locale, e.g. fr
     *      <li> -log            write standard output and error stream to log file, cogconfig.log
     *      <li> -utf8           prevent any properties files from being output as ISO 8859-1 Latin-1 characters
     *      <li> -nolockcheck    don't stop if someone else has locked the configuration
     *      <li> -wiz            run the wizard named in the next argument
     *      <li> -test           run the test in silent mode
     *      <li> (no param)      runs the configuration gui in interactive mode
	 *  </ul>
	 */
	public static void main(String[] args)
	{
		//initialise default option flags
		boolean bSilentMode = false;
		boolean bStop = false;
		boolean bUseDefaultEncoding = true;
		boolean bSkipLockCheck = false;
        boolean bWizardMode = false;
        boolean bRunTest = false;
		
		//flags and values for header parameters with arguments
		boolean bNextIsLocale = false;
		String sLocale = null;
		boolean bNextIsExportFile = false;
		String sExportFileName = null;
        boolean bNextIsWizardName = false;
        String sWizardName = null;
		// For JVM 1.4, set a system property for preferences
		// windows uses the registry, other platforms (unix) use files.
		String sVersion = System.getProperty("java.version");
		// The prefix test matches every 1.4.x release. Windows keeps preferences in the registry,
		// so the system property is set only on other platforms.
		if (sVersion.startsWith("1.4") && !CnfgUtils.isWindowsPlatform())		
		{
			// configuration location
		    String sConDir = CCLConfigurationFactory.getInstance().resolveEffectivePath("../configuration");
        	// use console location or current directory
            if (null == sConDir)
            {
                // The current directory is used when the configuration path cannot be resolved.
                sConDir = ".";
            }
        	// set this as unix preference location.
			System.setProperty("java.util.prefs.systemRoot", sConDir);
		}
		//load initialisation options
		for (int i = 0; i < args.length; i++)
		{
			//read the argument of a header parameter if there is one
			if (bNextIsLocale)
			{
				bNextIsLocale = false;
				// The token after "-l" is taken as the locale even if it starts with "-". If "-l"
				// is the last argument, sLocale stays null and Step 1 reads it from the gs bundle.
				sLocale = args[i];
			}
			else if (bNextIsExportFile)
			{
				bNextIsExportFile = false;
				// If "-e" is the last argument, silent mode is still on but the export file name
				// stays null.
				sExportFileName = args[i];
			}
            else if (bNextIsWizardName)
            {
                bNextIsWizardName = false;
                // The wizard name is lowercased here and used in that form both as the view name
                // and for wizard lookup. If "-wiz" is the last argument, the name stays null and
                // the plain GUI runs instead.
                sWizardName = args[i].toLowerCase();
            }
			//read if not reading an argument of a header parameter
			else
			{
				// "-s" is tested with a plain if, so it does not take part in the else-if chain
				// below and falls through it harmlessly; every other option is matched by that
				// chain.
				if (args[i].equals("-s"))	//silent mode
					bSilentMode = true;
				if (args[i].equals("-stop"))
				{
					bSilentMode = true;
					bStop = true;
				}
				else if (args[i].equals("-e"))	//export mode
				{
					bSilentMode = true;
					bNextIsExportFile = true;
				}
				else if (args[i].equals("-l"))	//locale
					bNextIsLocale = true;
				else if (args[i].equals("-d"))	//write debugging information to log file
					CnfgLog.enableDebug();
				else if (args[i].equals("-log"))//redirect standard ouput and error stream to a file
					CnfgLog.redirectOutput("../logs", "cogconfig");
				else if (args[i].equals("-utf8"))//output all files in UTF8 (default is for properties files to be output as Latin-1)
					bUseDefaultEncoding = false;
				else if (args[i].equals("-nolockcheck"))//no checks for any other user configuring system at same time
					bSkipLockCheck = true;
                else if (args[i].equals("-wiz")) //run the wizard named in the next argument
                {
                    bWizardMode = true;
                    bNextIsWizardName = true;
                }
                else if (args[i].equals("-test"))
                {
                    bSilentMode = true;
                    bRunTest = true;
                }
			}
		}
		//Step 1: read the default language from the gs bundle or use 'en'
		if (sLocale == null)
		{
            try
            {
				ResourceBundle gs = ResourceBundle.getBundle("gs");
				sLocale = gs.getString("language");
			}
            catch(MissingResourceException mre)
			{
                CnfgLog.error(mre);
				// The gs bundle is optional. Without it the locale falls back to "en".
				sLocale = "en";		//default to English if gs file doesn't exist
			}
		}
		//Step 2: Break language string into pieces and determine the Locale
		String sLang = "";
		String sCountry = "";
		String sVariant = "";
		char dashChar = '-';
		char dotChar = '.';
		String sNormalizedLocale = ToolkitResources.normalizeLocaleIdentifier(sLocale);
		// The locale is parsed from the normalized identifier. For example "en-us" gives language
		// "en" and country "US", "zh-tw.big5" gives "zh", "TW" and variant "big5", and "zh.CN"
		// gives language "zh" with variant "CN" and no country.
		int dashIndex = sNormalizedLocale.indexOf(dashChar);
		//	If we cannot use a "-" as a separator, then we look for the presence
		//	of a "." as in:  zh.CN or cn.windows-936 or cn.big5.
		if (dashIndex < 0)
		{
			int dotIndex = sNormalizedLocale.indexOf(dotChar);
			if (dotIndex >=0 )
			{
				sLang = sNormalizedLocale.substring(0,dotIndex).toLowerCase();
				sVariant = sNormalizedLocale.substring(dotIndex + 1);
			}
			else
				sLang = sNormalizedLocale.toLowerCase();
		}
		else 
		{
			// The dot is searched only after the dash, so a dot before the dash stays part of the
			// language.
			int dotIndex = sNormalizedLocale.indexOf(dotChar,dashIndex+1);
			sLang = sNormalizedLocale.substring(0,dashIndex).toLowerCase();
			if (dotIndex >=0)
			{
				sCountry = sNormalizedLocale.substring(dashIndex + 1, dotIndex).toUpperCase();
				sVariant = sNormalizedLocale.substring(dotIndex + 1);
			}
			else
				sCountry = sNormalizedLocale.substring(dashIndex + 1).toUpperCase();
		}
		java.util.Locale locale = new java.util.Locale(sLang, sCountry, sVariant);
		try
		{
			// The JVM's own default locale must be recorded before Locale.setDefault below
			// replaces it.
			CnfgResource.setJVMInitialLocale(java.util.Locale.getDefault());
            //Step 3: Read the cogconfig properties file for the given locale
            ResourceBundle rb = ResourceBundle.getBundle("cogconfig", locale);
            CnfgResource.setResourceBundle(rb); //need to initialize CnfgResource on the cogconfig properties file bundle. 
            /*
             * Determine what locale we actually matched up with.  The bundle lookup
             * negotiates the requested locale with what is available and returns the
             * best match, so use the bundle's locale -- including setting the default
             * locale.  If only the base bundle was found, fall back to English.
             */
            Locale rbLocale = rb.getLocale();
            // The base bundle reports an empty locale. Because getBundle may also fall back to the
            // JVM default locale's bundle, the bundle's locale, not the requested one, becomes the
            // default.
            if (rbLocale.getLanguage().length()==0 && rbLocale.getCountry().length()==0 && rbLocale.getVariant().length()==0)
            {
	            if (CnfgLog.isDebugEnabled())
	            {
	            	CnfgLog.debug("CRConfig - Reverted to the default 'cogconfig' property file (English), setting locale to English.");
	            }
	            java.util.Locale.setDefault(java.util.Locale.ENGLISH);
	            CnfgResource.setLocale(java.util.Locale.ENGLISH);
	            }
            else
            {
            	if (CnfgLog.isDebugEnabled())
            	{
            		CnfgLog.debug("CRConfig - Found 'cogconfig' property file for locale '" + rbLocale + "'");
            	}
                java.util.Locale.setDefault(rbLocale);
                CnfgResource.setLocale(rbLocale);
            }
		}
		catch(MissingResourceException mre)
		{	//if the default properties file is missing, exit
            CnfgLog.error(mre);
			CnfgLog.error("'cogconfig' property file for locale '" + locale.getDisplayName(java.util.Locale.ENGLISH) + "' not found. As well, unable to find the default property file.");
			// Later dialogs take their text from CnfgResource, so there is no way to report errors
			// without a bundle. The program exits with status 1.
			System.exit(1);
		}
		// COG_ROOT is set before any mode runs, so console, wizard and GUI all see it.
		System.setProperty("COG_ROOT", DataManager.getPathToInstallDir());
		
		//output SystemInformation to log file
		if(CnfgLog.isDebugEnabled())
		{
			CnfgLog.debug(DataManager.getSystemInfo());
		}

		//run Console version
		if (bSilentMode)
		{
			//register the configuration UI view
			DataManager.getInstance().addView("CNFGUI");
			// Silent mode takes precedence over "-wiz". Within it "-stop" takes precedence over
			// export and test.
			CRConfigConsole console = new CRConfigConsole();
			if (bStop)
				console.stopService();
			else
				console.begin(sExportFileName, bUseDefaultEncoding, bSkipLockCheck, bRunTest);
		}
		//run the named wizard directly
        else if (bWizardMode && sWizardName != null && sWizardName.length() > 0)
        {
                // The wizard registers its lowercased name as the view instead of "CNFGUI".
                DataManager.getInstance().addView(sWizardName);
                try
                {
                    //use the Windows look and feel when available, otherwise Metal
                    String sLookAndFeel = UIManager.getSystemLookAndFeelClassName();
                    // Only the Windows look and feel is accepted from the system. Any other system
                    // look and feel is replaced by Metal.
                    if (sLookAndFeel.equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"))
                        UIManager.setLookAndFeel(sLookAndFeel);
                    else
                        UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                    //get the main frame to run the configuration interface in
                    CRConfigFrame mainFrame = CRConfigFrame.getInstance();
                    //cogconfig icon splash screen while starting up
                    CnfgSplashScreen splash = new CnfgSplashScreen(mainFrame, "configuration_splash.gif");
                    //don't show up main frame to user until out of wizard mode
                    mainFrame.init(true);
                    //display splash screen over top of the main frame
                    splash.toFront();
                    //display the cogconfig icon while starting up
                    splash.show();
                    //start up the wizard mode view
                    CnfgWizard wiz = CnfgWizard.getInstance();
                    wiz.setCurrentWizard(true, sWizardName);
                    CnfgWizardFrame wizFrame = new CnfgWizardFrame();
                    //acquire the lock and load the configuration data
                    mainFrame.getLock(bSkipLockCheck, false);
                    // Configuration data is loaded only after the lock has been requested. This is
                    // the same order as in the GUI branch.
                    mainFrame.initDataManager();
                    wiz.setWizardContent(sWizardName);
                    wizFrame.loadData(wiz);
                    CnfgWizardPage cwp = wiz.getCurrentWizardPage();
                    //hide the splash icon
                    splash.setVisible(false);
                    // The splash is disposed on both paths, so it never remains over the error
                    // dialog or the wizard.
                    splash.dispose();
                    // A null current page means the wizard content could not be loaded. An error
                    // dialog is shown and the program exits.
                    if (cwp != null)
                    {
                        //check the Java environment before showing the wizard
                        mainFrame.checkJava();
                        //show the wiz container
                        wizFrame.setVisible(true);
                        //update page content area
                        wizFrame.refresh(cwp);
                    }
                    else
                    {
                        String sMessage = new StringBuffer(CnfgResource.getMessage("Message.wizard.load.failed.notification")).append("\n").append(CnfgResource.getMessage("Message.run.failed.explanation")).append("\n").append(CnfgResource.getMessage("Message.wizard.load.failed.resolution")).toString();
                        String sTitle = CnfgResource.getMessage("Application.title");
                        JOptionPane.showMessageDialog(CRConfigFrame.getInstance(), sMessage, sTitle, JOptionPane.ERROR_MESSAGE);
                        System.exit(1);
                    }
                }
                catch (Throwable e)
                {
                    // Throwable also catches Errors, so any startup failure, including
                    // look-and-feel setup, ends in a dialog and exit status 1.
                    CnfgLog.error(e);
                    String sMessage = new StringBuffer(CnfgResource.getMessage("Message.run.failed.notification")).append("\n").append(CnfgResource.getMessage("Message.run.failed.explanation")).append("\n").append(e.toString()).append("\n").append(CnfgResource.getMessage("Message.run.failed.resolution")).toString();
                    String sTitle = CnfgResource.getMessage("Application.title");
                    JOptionPane.showMessageDialog(CRConfigFrame.getInstance(), sMessage, sTitle, JOptionPane.ERROR_MESSAGE);
                    System.exit(1);
                }
        }
		//run GUI version
		else 
		{
			//register the configuration UI view
			DataManager.getInstance().addView("CNFGUI");
			// In the GUI the main frame is shown but disabled behind the splash, so input cannot
			// reach it while data loads.
			try 
            {
				//use the Windows look and feel when available, otherwise Metal
				String sLookAndFeel = UIManager.getSystemLookAndFeelClassName();
				if (sLookAndFeel.equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"))
					UIManager.setLookAndFeel(sLookAndFeel);
				else
					UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
				//get the main frame to run the configuration interface in
				CRConfigFrame mainFrame = CRConfigFrame.getInstance();
				//cogconfig icon splash screen while starting up
				CnfgSplashScreen splash = new CnfgSplashScreen(mainFrame, "configuration_splash.gif");
				//init main frame but do not display to the user yet
				mainFrame.init(false);
				//have the frame display to the user but have focus blocked by the splash screen
				mainFrame.setVisible(true);
				//display splash screen over top of the main frame
				splash.toFront();
				//display the cogconfig icon while starting up
				splash.show();
				//block events leaking to the main frame
				mainFrame.setEnabled(false);
				//acquire the lock and load the configuration data
				mainFrame.getLock(bSkipLockCheck,true);
				// This runs after the lock request so the data is not loaded without it.
				mainFrame.initDataManager();
				//hide the cogconfig splash icon
				splash.setVisible(false);
				splash.dispose();
				//display the main frame over top of the splash screen
				mainFrame.toFront();
				// The main frame is brought forward and repainted once the splash is gone, and it
				// is enabled again only after checkJava.
				mainFrame.repaint();
				//check the Java environment before using the main frame
				mainFrame.checkJava();
				//re-enable the main frame
				mainFrame.setEnabled(true);
			} 
            catch (Throwable e) 
            {
				CnfgLog.error(e);
				String sMessage = new StringBuffer(CnfgResource.getMessage("Message.run.failed.notification")).append("\n").append(CnfgResource.getMessage("Message.run.failed.explanation")).append("\n").append(e.toString()).append("\n").append(CnfgResource.getMessage("Message.run.failed.resolution")).toString();
				String sTitle = CnfgResource.getMessage("Application.title");
				JOptionPane.showMessageDialog(CRConfigFrame.getInstance(), sMessage, sTitle, JOptionPane.ERROR_MESSAGE);
                System.exit(1);
			}
		}
	}
}

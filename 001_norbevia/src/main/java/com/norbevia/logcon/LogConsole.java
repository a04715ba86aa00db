package com.norbevia.logcon;

import com.norbevia.logcon.sl.AppLogConsole;
import com.norbevia.logcon.sl.ResourceUtil;
import com.norbevia.logcon.ui.swing.CRFrame;
import com.norbevia.logcon.ui.swing.SplashFrame;
import com.norbevia.logcon.ui.text.CogText;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.UIManager;

// Purpose: The application initiation point for the Logging Console.
// Notes  : Sets up the locale and message resources, then starts either the
//          GUI or the command line interface depending on the arguments.
public class LogConsole
{

	/** The <b>APP_NAME</b> is a constant used for the name of the application
	 */
	public static final String APP_NAME = "Norbevia Logging Console";

	/** The <b>APP_VERSION</b> is a constant used for the version of the 
	 *  application
	 */
	public static final String APP_VERSION = "K.7.6";

	/** The <b>GS_PROPERTIES</b> is a constant used for the name of
	 *  the properties file that may specify the default language.
	 */
	private static final String GS_PROPERTIES = "gs";

	/** The <b>GS_LANGUAGE</b> is a constant used for the name of property that
	 *  contains the default language configuration
	 */
	private static final String GS_LANGUAGE = "language";

	/** The <b>RESOURCE_FILE</b> is a constant used for the name of
	 *  the resource bundle file.
	 */
	private static final String RESOURCE_FILE = 
		"com/norbevia/logcon/resources/logconsole";

   /**
	*  <b>LogConsole</b> is the general LoggingConsole constructor.  It loads
	*  a resource bundle for application messages and sets the locale 
	*  specific format of these messages.
	*/
	public LogConsole(String[] oaArgStrings)
	{
		// Only the first argument starting with "-lang" counts, and its value is the argument
		// after it. A trailing "-lang" with nothing after it is ignored, so the language falls
		// back to gs.properties or the JVM default.
		String oLanguageString = null;
		for (int iInd = 0; iInd < oaArgStrings.length; iInd++)
		{
			// the language value follows the -lang switch
			if (oaArgStrings[iInd].startsWith("-lang") &&
				oaArgStrings.length > iInd + 1)
			{
				oLanguageString = oaArgStrings[iInd+1];
				break;
			}
		}
		// The locale and message bundle are set up before either interface is built, so both read
		// their messages through ResourceUtil in the chosen language.
		setLocale(oLanguageString);

		// if user starts the application without command line parameters
		// the GUI will be used.  So, if there are no arg strings or the
		// only argument is the language setting, launch the GUI.
      if (oaArgStrings.length == 0 || (oaArgStrings.length == 2 && 
			oaArgStrings[0].startsWith("-lang")))
      {
			// The GUI runs only with no arguments, or with exactly a "-lang value" pair, e.g.
			// "-lang fr".
			swingUI();
      }
      else if (oaArgStrings.length > 0)
      {
			// Any other argument list goes to the command line interface whole, including any
			// "-lang" pair.
			textUI(oaArgStrings);
      }
   }

   /**
    * <b>swingUI</b> initiates the GUI version of the application.
	 */
	private void swingUI()
   {
		// start splash frame
		SplashFrame oSplashFrame = new SplashFrame();

		// create application component container
		AppLogConsole oAppLogConsole = new AppLogConsole();

		// load application components
		try
		{
			// A load failure is only printed, and the GUI still starts with whatever loaded.
			oAppLogConsole.loadComponents();
		}
		catch (Exception oException)
		{
			// TODO catch errors and display them to the user
			oException.printStackTrace();
		}

      try
      {
         // Metal is used on every platform except Windows, which gets the native look.
         String oLandFString = "javax.swing.plaf.metal.MetalLookAndFeel";
         String oOSString = System.getProperty("os.name");
         if (oOSString.startsWith("Windows"))
         {
            oLandFString = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
         }
         UIManager.setLookAndFeel(oLandFString);
      }
      catch (Exception oException)
      {
         System.out.println(oException.getMessage());
         // The process ends with status 1 if the chosen look and feel cannot be set.
         System.exit(1);
      }

      // create norbevia logging console frame
      CRFrame oCRFrame = new CRFrame(oAppLogConsole);
      oCRFrame.show();

		// stop splash frame
		oSplashFrame.dispose();
		oSplashFrame.destroy();
   }

   /**
    * <b>textUI</b> initiates the command line version of the application.
	 */
	private void textUI(String[] oaArgStrings)
   {
		// create application component container
		AppLogConsole oAppLogConsole = new AppLogConsole();

		// load application components
		try
		{
			oAppLogConsole.loadComponents();
		}
		catch (Exception oException)
		{
			// TODO catch errors and display them to the user
			oException.printStackTrace();
		}

		new CogText(oAppLogConsole, oaArgStrings);
   }

   /** 
	 * <b>main</b> is the command line entry point for the application, it is 
	 * called from the Java virtual machine at initialization time
	 */
	public static void main(String[] args)
	{
		new LogConsole(args);
	}

   /**
	*  <b>setLocale</b> Loads the resource file specified by the static constant
	*  RESOURCE_FILE with locale sensitive set of messages.  All application
	*  messages are loaded into a message pool using the ResourceUtil object.
	*/
	private void setLocale(String oLanguageString)
	{
		if (oLanguageString == null) // Didn't specify -lang
		{
			// Try to read the language from gs.properties.
			try
			{
				ResourceBundle oResourceBundle = 
					ResourceBundle.getBundle(GS_PROPERTIES);
				// getString throws when the key is missing, and getBundle throws when there is no
				// gs bundle. Either way the language stays null.
				oLanguageString = oResourceBundle.getString(GS_LANGUAGE);
			}
			catch (Exception oException)
			{
				// TODO - add exception catching
				// No mapping for language in gs.properties
			}
		}

		Locale oLocale = null;

		// Check if 'oLanguageString' is set.
		if (oLanguageString != null)
		{
			// Try to create a Locale object for the specified language.
			// If fails, the Locale is not changed.
			try
			{
				// Only the language is given, with an empty country, e.g. "fr" gives the locale
				// fr.
				oLocale = new Locale(oLanguageString, "");
				Locale.setDefault(oLocale);
			}
			catch (Exception oException)
			{
				// TODO - add exception catching
			}
		}

		// The default is read back whether or not it was just changed, so a null language leaves
		// the JVM default in force.
		oLocale = Locale.getDefault();
		
		try
		{
			ResourceUtil.setResourceBundle(ResourceBundle.getBundle(
				RESOURCE_FILE, oLocale));
		
			// set the object's locale setting
			ResourceUtil.setLocale(oLocale);
		}
		catch (Exception oException)
		{
			try
			{
				// If no bundle can be loaded for the chosen locale, English is tried next. If that
				// also fails, the process exits with status 1.
				oLocale = Locale.ENGLISH;
				ResourceUtil.setResourceBundle(ResourceBundle.getBundle(
					RESOURCE_FILE, oLocale));
				ResourceUtil.setLocale(oLocale);
				// The default is reset so later Locale.getDefault callers agree with ResourceUtil.
				Locale.setDefault(oLocale);
		   }
			catch (Exception oEnglishException)
			{
				// TODO - add exception catching
				System.out.println("Unable to read resource file [" + 
					RESOURCE_FILE + "]");
				System.exit(1);
		   }
		}
	}
}

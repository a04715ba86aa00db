package com.norbevia.logcon.sl;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class contains all the shared resource elements
 */
public class ResourceUtil
{
  /**
   * Must be set with setResourceBundle before lookups. Until then getI18NString returns empty
   * strings.
   */
  private static ResourceBundle oResourceBundle = null;
  private static Locale oLocale = Locale.ENGLISH;
  private static boolean bWindowsOS = true;
  private static String oOsString = null;
  private static boolean bNorbevia8 = false;
  private static File oVersFile = null;
  private static String oJavaVersion = null;
  private static boolean bJava13 = true;

  private ResourceUtil()
  {

  }

  /**
   * Sets the ResourceBundle being used
   * @param oNewResourceBundle new ResourceBundle
   */
  public static void setResourceBundle(ResourceBundle oNewResourceBundle)
  {
    oResourceBundle = oNewResourceBundle;
  }

  /**
   * gets the ResourceBundle being used
   * @return ResourceBundle
   */
  public static ResourceBundle getResourceBundle()
  {
    return oResourceBundle;
  }

  /**
   * Sets the current Locale
   * @param oNewLocale new Locale
   */
  public static void setLocale(Locale oNewLocale)
  {
    oLocale = oNewLocale;
  }

  /**
   * gets the locale being used
   * @return Locale
   */
  public static Locale getLocale()
  {
    return oLocale;
  }

  /**
   * Gets an I18N string from the resource bundle
   * @param oKeyString key string
   * @return string, empty if not found
   */
  public static String getI18NString(String oKeyString)
  {
    String oValueString = "";
    if (oKeyString != null)
    {
      try
      {
        // A missing key, or a bundle that is not yet set, is caught below and yields the empty
        // string.
        oValueString = oResourceBundle.getString(oKeyString);
      }
      catch (Exception oException)
      {
        // ignore - will return empty string
      }
    }
    return oValueString;
  }

  /**
   * Is this the Win32 OS?
   *
   * @return true or false
   */
  public static synchronized boolean isWindowsOS()
  {
    if (oOsString == null)
    {
      String oOsString = System.getProperty("os.name");
      // Case-insensitive prefix match on os.name against windows.
      bWindowsOS = ( oOsString != null && oOsString.toLowerCase().startsWith("windows") );
    }
    return bWindowsOS;
  }

  /**
   * Is this Norbevia 8?
   *
   * @return true or false
   */
  public static synchronized boolean isNorbevia8()
  {
    if (oVersFile == null)
    {
      // The path is relative to the working directory, and the presence of the vers file alone
      // decides the answer.
      File oVersFile = new File("../vers");
      try
      {
        // If the check is denied by a SecurityException, the answer stays false.
        bNorbevia8 = oVersFile.exists();
      }
      catch (SecurityException oSecurityException)
      {
        // can't tell
      }
    }
    return bNorbevia8;
  }

  /**
   *Is this Java 1.3?
   *
   * Determined by looking at java.vm.version property.
   *
   * @return true or false
   */
  public static synchronized boolean isJava13()
  {
    // Read once and cached. Any version text containing 1.3 anywhere counts as Java 1.3.
    if (oJavaVersion == null)
    {
      // get version from environment
      oJavaVersion = System.getProperty("java.vm.version");

      // look for 1.3.x
      if (oJavaVersion.indexOf("1.3") == -1)
      {
        bJava13 = false;
      }
    }
    return bJava13;
  }
}

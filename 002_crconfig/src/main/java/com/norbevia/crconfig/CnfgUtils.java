package com.norbevia.crconfig;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.crconfig.data.CnfgDataUtils;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.DataManagerException;
import com.norbevia.crconfig.data.LocalURLParameter;
import com.norbevia.crconfig.data.crypto.Creator;
import com.norbevia.crconfig.data.service.BootstrapServiceFolder;
import com.norbevia.crconfig.data.service.ServiceManager;
import com.norbevia.crconfig.data.wlpconfig.WLPConfigCognosserverSettings;
import com.norbevia.crconfig.data.wlpconfig.WLPConfiguration;
import com.norbevia.i18n.ToolkitResources;
import com.ibm.cognos.i18n.util.Bidi;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class CnfgUtils
{
	private static final char[] winInvalidCharacters = {
			'\\', '/', '*', '?', '"', '<', '>', '|', ':' };
	private static final char[] unixInvalidCharacters = {
			'\\', '/', '*', '?', '"', '<', '>', '|' };

	private static String os = null;
	
	// A flag to indicate whether it's internal setup or not
	// When it's internal setup, set to TRUE
	private static boolean m_bInternalSetup = false;

	// A flag to indicate whether it's smoketest setup or not
	// When it's smoketest setup, set to TRUE
	private static boolean m_bSmoketestSetup = false;
	
	private static final String sMain = "\"[main]\"";
	private static final String sSep1 = ", \"";
	private static final String sSep2 = "\"\n";
	
	// The streamwriter for output, saving the output info (for silent response file)
	private static OutputStreamWriter m_sw = null;

	/**
	 * Starts as "localhost" and is replaced in ConfigureServers when the fully qualified name
	 * resolves. Gateway URLs are built from it.
	 */
	private static String hostName = "localhost";
	
    public static final double MIN_JAVA_VERSION = 1.8;
    
    private static Pattern PATTERN_IPV4 = null;
    
    private static Pattern PATTERN_IPV6_STD = null;
    
    private static Pattern PATTERN_IPV6_HEX_COMPRESSED = null;
    
    private static final String strIpv4Pattern         = "^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$";
    
    /**
     * Exactly eight groups of one to four hex digits, without "::".
     */
    private static final String strIpv6PatternStd      = "^(?:[0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$";
            
    private static final String strIpv6PatternHexComp  = "^((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)::((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)$";
    
    // Constant mappings for parsing INI file. package private 
	static final String parm_gateway = "gateway";
    static final String parm_launch = "launchURL";

	// Set/reset the flag of internal setup
	// @param: bInternal - true means that it's internal setup
	// 			, or not
	public static void setInternalSetup(boolean bInternal)
	{
		m_bInternalSetup = bInternal;
	}

	// Set/reset the flag of smoketest setup
	// @param: bsmoketest - true means that it's smoketest setup
	// 			, or not
	public static void setSmoketestSetup(boolean bsmoketest)
	{
		m_bSmoketestSetup = bsmoketest;
	}
	
	// Returns whether it's internal setup or not; true
	// means that it's internal setup
	public static boolean isInternalSetup()
	{
		return m_bInternalSetup;
	}

	// Returns whether it's smoketest setup or not; true
	// means that it's smoketest setup
	public static boolean isSmoketestSetup()
	{
		return m_bSmoketestSetup;
	}

	/**
	 * This returns all the invalid characters as a string with each of them
	 * followed by a space.
	 * 
	 * @return String - containing invalid characters.
	 */

	public static String getInvalidChars()
	{
		// Each character is followed by a space, including the last.
		char[] invalidChars;
		if (isWindowsPlatform())
		{
			invalidChars = winInvalidCharacters;
		}
		else
		{
			invalidChars = unixInvalidCharacters;
		}

		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0; i < invalidChars.length; i++)
		{
			sBuffer.append(invalidChars[i]).append(" ");
		}

		return sBuffer.toString();
	} // getInvalidChars()

	/**
	 * Determines if the name contains any invalid characters.
	 * 
	 * @param name
	 * @return boolean
	 */

	public static boolean isValidName(String name)
	{
		// ':' is invalid only on Windows. A null name throws NullPointerException.
		char[] invalidChars;

		if (isWindowsPlatform())
		{
			invalidChars = winInvalidCharacters;
		}
		else
		{
			invalidChars = unixInvalidCharacters;
		}

		for (int i = 0; i < invalidChars.length; i++)
		{
			if (name.indexOf(invalidChars[i]) != -1)
			{
				return false;
			}
		}

		return true;
	} // isValidName

	/*
	 * isValidPath Parameters: sPath The directory path to check. Preconditions:
	 * For Windows: format of "C:directory\directory\file" must be used. For
	 * Unix: format of "/directory/directory/file" must be used. :directories
	 * cannot contain the invalid characters of the platform.
	 */

	public static boolean isValidPath(String sPath)
	{
		// A null or blank path counts as valid.
		if (sPath == null)
		{
			return true;
		}

		sPath = sPath.trim();
		if (sPath.length() == 0)
		{
			return true;
		}

		// Only a leading drive such as "C:" is removed. A colon anywhere else makes the path
		// invalid on Windows, e.g. "C:\temp\a:b" fails.
		if (sPath.length() > 1 && isWindowsPlatform())
		{
			// Chop off ONLY the first logical drive if any specified
			char[] charTokens = new char[2];
			sPath.getChars(0, 2, charTokens, 0);
			if (Character.isLetter(charTokens[0]) && charTokens[1] == ':')
			{
				sPath = sPath.substring(2);
			}
		}

		// Both separators split the path on every platform, so each segment is checked as a name.
		StringTokenizer sTokenizer = new StringTokenizer(sPath, "\\/");
		boolean bIsValid = true;
		while (bIsValid && sTokenizer.hasMoreTokens())
		{
			bIsValid = isValidName(sTokenizer.nextToken());
		}

		return bIsValid;
	} // isValidPath()

	/**
	 * Returns true if the platform we are running on is Windows.
	 */

	public static boolean isWindowsPlatform()
	{
		if (getPlatform().equalsIgnoreCase("win"))
			return true;
		else
			return false;
	}

	/**
	 * Returns true if the platform we are running on is Unix .
	 */

	public static boolean isUnixPlatform()
	{
		// Don't check for unix but check for not non-windows
		return !isWindowsPlatform();
	}

	/**
	 * Returns the platform we are running on: "win" on Windows, otherwise
	 * "unix". Defaults to "win" when the OS name is not available.
	 */

	public static String getPlatform()
	{
		// The first call fixes the platform for the rest of the run. A missing os.name counts as
		// Windows.
		if (os == null)
		{
			os = System.getProperty("os.name");
			if (os != null)
			{
				if (os.toLowerCase().indexOf("win") != -1)
				{
					os = "win";
				}
				else
				{
					os = "unix";
				}
			}
			else
			{
				// default is windows
				os = "win";
			}
		}

		return os;
	}

	/**
	 * Returns the User windows directory
	 */
	public static String getWindowsDirectory()

	{
		String oshome = "";
		if (CnfgUtils.isWindowsPlatform())
		{
			oshome = System.getenv("windir");
		}
		return oshome;
	}

	/**
	 * Returns the extension of a given file
	 */

	public static String getFileExtension(File f)
	{
		// A leading dot, as in ".profile", or a trailing dot, as in "a.", gives null. "Report.XML"
		// gives "xml".
		if (f != null)
		{
			String filename = f.getName();
			int i = filename.lastIndexOf('.');
			if (i > 0 && i < filename.length() - 1)
				return filename.substring(i + 1).toLowerCase();
		}
		return null;
	}

	/**
	 * Validate locale ID Should be 2 two-letter chars for language/2 two-letter
	 * chars for country (with "-" in between)
	 * 
	 * @return boolean
	 */
	public static boolean validateLocaleID(String sLocale)
	{
		// Accepts "xx" or "xx-YY" only, checked case-insensitively against the ISO lists. "en-"
		// fails because the country part is missing.
		if (sLocale != null && sLocale.length() >= 2 && sLocale.length() <= 5)
		{
			int i = sLocale.indexOf("-");
			if (i < 0)
			{
				// just 2 characters for languagem check it
				if (sLocale.length() != 2)
					return false;
				String[] aLanguages = Locale.getISOLanguages();
				for (int k = 0; k < aLanguages.length; k++)
				{
					if (sLocale.compareToIgnoreCase(aLanguages[k]) == 0)
					{
						return true;
					}
				}
				return false;
			}
			String sCountry = null;
			String sLanguage = null;

			sLanguage = sLocale.substring(0, i);
			if (sLanguage == null || sLanguage.length() != 2)
				return false;
			if (i + 1 < sLocale.length())
			{
				sCountry = sLocale.substring(i + 1, sLocale.length());
			}
			if (sCountry == null || sCountry.length() != 2)
				return false;

			// Languages should be 2 characters
			String[] aLanguages = Locale.getISOLanguages();
			boolean bLang = false;
			for (int k = 0; k < aLanguages.length; k++)
			{
				if (aLanguages[k].compareToIgnoreCase(sLanguage) == 0)
				{
					bLang = true;
					break;
				}
			}

			if (!bLang)
				return false;

			// Country should be 2 characters
			boolean bCount = false;
			String[] aCountries = Locale.getISOCountries();
			for (int k = 0; k < aCountries.length; k++)
			{
				if (aCountries[k].compareToIgnoreCase(sCountry) == 0)
				{
					bCount = true;
					break;
				}
			}
			if (bCount)
				return true;
			return false;
		}
		return false;
	} // validateLocaleID

	/**
	 * Escape invalid character "-" in XML comment
	 * 
	 * @return boolean : True if it escapes something
	 */
	public static boolean escapeXMLComment(StringBuffer sb)
	{
		String DOUBLE_HYPHEN_REPLACEMENT = "-";
		boolean bRetValue = false; // no escape character found
		int len = sb.length();

		// Each "--" pair collapses to one hyphen, e.g. "a--b" becomes "a-b". len is refreshed
		// because the buffer shrinks.
		for (int i = 0; i < len; i++)
		{
			char charOne = sb.charAt(i);
			if (charOne == '-')
			{
				if (i + 1 < len)
				{
					char charTwo = sb.charAt(i + 1);
					if (charTwo == '-')
					{
						// escape
						sb.replace(i, i + 2, DOUBLE_HYPHEN_REPLACEMENT);
						i += DOUBLE_HYPHEN_REPLACEMENT.length() - 2; // check the kept hyphen again
						len = sb.length();
						bRetValue = true;
					}
				}
			}
		}
		return bRetValue;
	} // escapeXMLComment

	/**
	 * Returns a TreeMap keyed by CollationKey of "value:key", with the original entries as values,
	 * so iteration follows the locale's collation. For example, {1=Beta, 2=alpha} iterates
	 * "alpha:2" before "Beta:1". Values must be Strings. Names the collator treats as equal share
	 * one key, and the later entry replaces the earlier.
	 */
	public static Map sort(Locale locale, Map map)
	{
		Collator collator = Collator.getInstance(locale);
		TreeMap sortedMap = new TreeMap();
		for (Iterator it = map.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry pair = (Map.Entry) it.next();
			String name = ((String) pair.getValue()) + ":" + pair.getKey();

			CollationKey key = collator.getCollationKey(name);
			sortedMap.put(key, pair);
		}
		return sortedMap;
	}

	/*
	 * Deletes the specific file or directory (recursively). Returns an error
	 * message if something could not be deleted, otherwise null.
	 */
	public static String delete(File f)
	{
		// Stops at the first child that cannot be deleted and returns its message without trying
		// the directory itself. A missing file is not an error.
		if (!f.exists())
		{
			return null;
		}
		String sMsg = null;

		if (f.isFile())
		{
			if (!f.delete())
			{
				Object[] args = { f.getAbsolutePath() };
				sMsg = CnfgResource.getMessage(
						"Message.utils.deleteerrordetail", args);
			}
			return sMsg;
		}
		else
		{
			boolean bDoh = false;
			File[] files = f.listFiles();
			if (files == null) files = new File[0];
			for (int i = 0; i < files.length; i++)
			{
				final File childFile = files[i];
				sMsg = delete(childFile);
				if (sMsg != null)
				{
					bDoh = true;
					break;
				}
			}
			if (!bDoh && !f.delete())
			{
				Object[] args = { f.getAbsolutePath() };
				sMsg = CnfgResource.getMessage(
						"Message.utils.deleteerrordetail", args);
			}
			return sMsg;
		}
	}// end delete

	// On Java 1.3 VMs on Linux the dialog is made resizable while packing
	public static void pack(Dialog dlg)
	{
		if (CnfgPlatform.isJava13VM() && CnfgPlatform.isLinuxPlatform())
		{
			// The original resizable setting is restored after packing.
			boolean bResizable = dlg.isResizable();
			dlg.setResizable(true);
			dlg.pack();
			dlg.setResizable(bResizable);
		}
		else
		{
			dlg.pack();
		}
	}

	/**
	 * @param hyperlinkTextPane
	 * @param normalText
	 * @param linkedText
	 * @param width
	 * @param pos
	 * @return JTextPane
	 */
	public static JTextPane addHyperlinkText(JTextPane hyperlinkTextPane,
			String normalText, String linkedText, int width, ArrayList pos)
	{
		// pos should be empty on entry. Index 0 gets the end offset of the normal text and index 1
		// the end of the link. For example, "See" and "help" give "See " and pos [4, 8].
		Font adminFont = CnfgFontSetting.getAdminFont();
		int controlHeight = CnfgFontSetting.getMaxHeight(adminFont);

		hyperlinkTextPane.setEditable(false);
		hyperlinkTextPane.setRequestFocusEnabled(false);
		hyperlinkTextPane.setPreferredSize(new Dimension(width, controlHeight));
		Color hyperlinkColor = getHyperLinkColor();

		if (normalText.length() > 0)
		{
			normalText = normalText + " ";
		}

		try
		{
			DefaultStyledDocument dsd = new DefaultStyledDocument();

			// Insert normal text
			SimpleAttributeSet attrs = new SimpleAttributeSet();
			StyleConstants.setFontFamily(attrs, adminFont.getFontName());
			StyleConstants.setFontSize(attrs, adminFont.getSize());
			dsd.insertString(0, normalText, attrs);
			pos.add(0, new Integer(normalText.length()));

			// Append the hyperlink-like text.
			SimpleAttributeSet attrs_h = new SimpleAttributeSet();
			StyleConstants.setFontFamily(attrs_h, adminFont.getFontName());
			StyleConstants.setFontSize(attrs_h, adminFont.getSize());
			StyleConstants.setForeground(attrs_h, hyperlinkColor);
			StyleConstants.setAlignment(attrs_h, StyleConstants.ALIGN_RIGHT);
			StyleConstants.setUnderline(attrs_h, true);
			dsd.insertString(normalText.length(), linkedText, attrs_h);

			hyperlinkTextPane.setDocument(dsd);
			pos.add(1, new Integer(normalText.length() + linkedText.length()));
		}
		catch (Exception e)
		{
			CnfgLog.error(e);
			// In case any exception happens, use the default settings.
			hyperlinkTextPane.setFont(adminFont);
			hyperlinkTextPane.setText(normalText + linkedText);
			hyperlinkTextPane.setForeground(hyperlinkColor);
			// In the fallback both offsets equal the full length, so no link range is marked.
			pos.add(0, new Integer(normalText.length() + linkedText.length()));
			pos.add(1, new Integer(normalText.length() + linkedText.length()));
		}

		return hyperlinkTextPane;
	}

	/**
	 * Return the accessible color of hyper link text
	 * 
	 * @return Color
	 */
	private static Color getHyperLinkColor()
	{
		if (CnfgUtils.isHighContrastWin())
			return SystemColor.textText;
		else
			return Color.blue;
	}

	/**
	 * Saves the current Java and machine information in the preferences and
	 * updates the cbs.prefs file.
	 */

	public static void saveJavaInfo()
	{
		saveJavaAndMachineInfo();
		updateJavaPropFile();
	}

	/*
	 * Write the Java and machine information to preferences file.
	 */

	public static void saveJavaAndMachineInfo()
	{
		CnfgPreferences.getInstance().setProperty("JavaVersion",
				getCurrentJavaVersion());
		CnfgPreferences.getInstance().setProperty("JavaVendor",
				getCurrentJavaVendor());
		CnfgPreferences.getInstance().setProperty("JavaHome",
				DataManager.getCurrentJavaHome());

		// Each missing system property is stored as "NA" so every key is always written.
		String sOsName = System.getProperty("os.name");
		if (sOsName != null)
		{
		    CnfgPreferences.getInstance().setProperty("OSName", sOsName);
		} else {
			CnfgPreferences.getInstance().setProperty("OSName", "NA");
		}
		
		String sOsVersion = System.getProperty("os.version");
		if (sOsVersion != null)
		{
		    CnfgPreferences.getInstance().setProperty("OSVersion", sOsVersion);
		}else {
			CnfgPreferences.getInstance().setProperty("OSVersion", "NA");
		}
		
		String sOsArch = System.getProperty("os.arch");
		if (sOsArch != null)
		{
		    CnfgPreferences.getInstance().setProperty("OSArchitecture", sOsArch);
		}else {
			CnfgPreferences.getInstance().setProperty("OSArchitecture", "NA");
		}
		
		String sUsername = System.getProperty("user.name");
		if (sUsername != null)
		{
		    CnfgPreferences.getInstance().setProperty("UserName", sUsername);
		}else {
			CnfgPreferences.getInstance().setProperty("UserName", "NA");
		}
		
		try
		{
			String sHostName = InetAddress.getLocalHost().getHostName();
			if (sHostName != null)
			{
				CnfgPreferences.getInstance().setProperty("HostName", sHostName);
			}else{
				CnfgPreferences.getInstance().setProperty("HostName", "NA");
			}
		} catch (UnknownHostException e)
		{
			if(CnfgLog.isDebugEnabled())
			{
				CnfgLog.debug("Couldn't resolve the host name. Not able to save it to the preferences file.");
			}
			
			// An unresolvable host stores "NA" rather than leaving an old value.
			CnfgPreferences.getInstance().setProperty("HostName", "NA");
		}
	}

	/*
	 * Initialize ICCLConfiguration and output the java version and java
	 * vendor info to the cbs.prefs file.
	 */
	private static void updateJavaPropFile()
	{
		// check CBS exist or not
		if (DataManager.getInstance().getCBS() != null)
		{
			try
			{
				ICCLConfiguration icclconfig = CCLConfigurationFactory
						.createConfiguration();
				icclconfig.init();
				updateJavaPropFileToTempFolder(icclconfig);
			} catch (CCLConfigurationException e)
			{
				if (CnfgLog.isDebugEnabled())
				{
					CnfgLog
							.debug("CnfgUtils::updateJavaPropFile() - Unable to init ICCLConfiguration, e is "
									+ e.getMessage());
				}
			}
		} else
		{
			if (CnfgLog.isDebugEnabled())
			{
				CnfgLog
						.debug("CnfgUtils::updateJavaPropFile() - No CBS is installed, no need to update cbs.prefs file.");
			}
		}
	}

	/*
	 * Output the java home, java vendor, and java version info to the cbs.prefs
	 * file which is inside the temp folder.
	 */
	public static boolean updateJavaPropFileToTempFolder(
			ICCLConfiguration icclconfig)
	{
		if (icclconfig == null)
		{
			if (CnfgLog.isDebugEnabled())
			{
				CnfgLog
						.debug("CnfgUtils::updateJavaPropFileToTempFolder() - icclconfig is null. The file cbs.prefs was not updated.");
			}

			return false;
		}

		String sJavaPropFile = CnfgUtils.getJavaPropFilePath(icclconfig);

		if (sJavaPropFile == null)
		{
			if (CnfgLog.isDebugEnabled())
			{
				CnfgLog
						.debug("CnfgUtils::updateJavaPropFileToTempFolder() - Unable to get cbs.prefs file path.");
			}

			return false;
		}

		File fPropFile = null;

		try
		{
			fPropFile = DataManager.getInstance().resolveEffectiveFilePath(
					sJavaPropFile);

			// The file is overwritten with exactly three lines in UTF-8.
			FileOutputStream fou = new FileOutputStream(fPropFile);
			OutputStreamWriter osw = new OutputStreamWriter(fou, "UTF-8");
			BufferedWriter writer = new BufferedWriter(osw);

			writer.write("java_home=" + DataManager.getCurrentJavaHome() + "\n");

			writer.write("java_vendor=" + getCurrentJavaVendor() + "\n");

			writer.write("java_version=" + getCurrentJavaVersion() + "\n");

			writer.close();

			if (CnfgLog.isDebugEnabled() && fPropFile != null)
			{
				CnfgLog
						.debug("CnfgUtils::updateJavaPropFileToTempFolder() - The file '"
								+ fPropFile.getCanonicalPath()
								+ "' was updated successfully.");
			}

			return true;
		} catch (FileNotFoundException e)
		{
			if (CnfgLog.isDebugEnabled())
			{
				CnfgLog
						.debug("CnfgUtils::updateJavaPropFileToTempFolder() - "
								+ e.getMessage());
			}
		} catch (IOException e)
		{
			if (CnfgLog.isDebugEnabled())
			{
				CnfgLog
						.debug("CnfgUtils::updateJavaPropFileToTempFolder() - "
								+ e.getMessage());
			}
		} catch (DataManagerException e)
		{
			if (CnfgLog.isDebugEnabled())
			{
				CnfgLog
						.debug("CnfgUtils::updateJavaPropFileToTempFolder() - "
								+ e.getMessage());
			}
		}

		if (CnfgLog.isDebugEnabled())
		{
			CnfgLog
					.debug("CnfgUtils::updateJavaPropFileToTempFolder() - The file cbs.prefs was failed to be updated.");
		}

		return false;
	}// end updateJavaPropFileToTempFolder

	/*
	 * Get the absolute path to the cbs.prefs file based on the temp parameter
	 * value from CCL.
	 */
	public static String getJavaPropFilePath(ICCLConfiguration icclconfig)
	{
		String sJavaPropFile = null;

		try
		{
			String sTempDir = icclconfig.getValue("temp", false);

			if (sTempDir == null || sTempDir.length() == 0)
			{
				if (CnfgLog.isDebugEnabled())
				{
					CnfgLog
							.debug("CnfgUtils::getJavaPropFilePath() - The temp parameter is null or empty. The file cbs.prefs will not be updated.");
				}

				return sJavaPropFile;
			}

			// Check the last character to see if it is a separator character
			// and append the remaining part to the temp path.
			if (sTempDir.charAt(sTempDir.length() - 1) == File.separatorChar)
			{
				sJavaPropFile = sTempDir + "cbs.prefs";
			} else
			{
				sJavaPropFile = sTempDir + File.separatorChar + "cbs.prefs";
			}
		} catch (CCLConfigurationException e)
		{
			if (CnfgLog.isDebugEnabled())
			{
				CnfgLog
						.debug("CnfgUtils::getJavaPropFilePath() - Unable to get the temp parameter, e is "
								+ e.getMessage()
								+ ". The file cbs.prefs will not be updated.");
			}
		}

		return sJavaPropFile;
	}// end getJavaPropFilePath

	/**
	 * Used in preferences file only for additional information.
	 */
	public static void saveAdditionalInfo()
	{
		// Version
		String sVersion = CnfgInfo.getVersion();
		CnfgPreferences.getInstance().setProperty("Version", sVersion);
	}

	/*
	 * This function is to return the environment variables for the
	 * installation location.
	 * 
	 */
	public static String[] getEnv()
	{
		return getEnvWithPath(DataManager.getPathToInstallDir());
	}

	/*
	 * This function is to return the environment variables for a specified
	 * installation location.
	 * 
	 */
	public static String[] getEnvWithPath(String path)
	{
		// environment key-values
		Map envMap = System.getenv();
		// COG_ROOT comes first, then every inherited variable. The array has one slot more than
		// the environment.
		Iterator it = envMap.entrySet().iterator();
		// envp size = environment size + (COG_ROOT)
		String[] envp = new String[envMap.size() + 1];
		// envp array's index
		int index = 0;
		envp[index++] = "COG_ROOT=" + path;

		Map.Entry entry = null;
		while (it.hasNext())
		{
			entry = (Map.Entry) it.next();
			String origKey = (String) entry.getKey();
			String newKey = "";

			// SYSTEMROOT is passed on as SystemRoot
			if (origKey.equals("SYSTEMROOT"))
			{
				newKey = "SystemRoot";
			} else
			{
				newKey = origKey;
			}

			// envKey=envValue
			envp[index++] = newKey + "=" + entry.getValue();
		}
		return envp;
	}// end getEnvWithPath

	// Get env for WLP...

	/**
	 * Method getEnvForWLP.
	 * 
	 * @return String[]
	 */
	public static String[] getEnvForWLP()
	{
		return getEnvForWLPWithPath(DataManager.getPathToInstallDir());
	}

	/**
	 * Method getEnvForWLPWithPath.
	 * 
	 * @param path
	 * @return String[]
	 */
	public static String[] getEnvForWLPWithPath(String path)
	{
		String[] env = getEnvWithPath(path);
		String[] envWLP = new String[env.length + 1];
		System.arraycopy(env, 0, envWLP, 0, env.length);
		// Appended last with a forward slash, e.g. "/opt/c" gives "/opt/c/wlp".
		envWLP[env.length] = "WLP_INSTALL_DIR=" + path + "/wlp";
		return envWLP;
	}

	/**
	 * This function is to check whether using HIGH CONTRAST accessible theme on
	 * windows
	 * 
	 * @return boolean
	 */
	public static boolean isHighContrastWin()
	{
		if (CnfgUtils.isWindowsPlatform())
		{
			// The desktop property can be absent, and then the result is false.
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Boolean highContrast = (Boolean) toolkit
					.getDesktopProperty("win.highContrast.on");
			if (highContrast != null)
			{
				return highContrast.booleanValue();
			}
		}
		return false;
	}

	/**
	 * Validate and save Java info
	 * 
	 * @return String. Return null if no error
	 */

	public static String checkJava()
	{
		if (DataManager.getInstance().useJCAM())
		{
			int status = 0;
			// check CAM once again here
			try
			{
				// A failed FIPS check is only logged, and null is returned as for a passing check.
				CAMFactory.checkFIPSSupport();
			} catch (CAMCryptoException e)
			{
				CnfgLog.error(e.getMessage());
				return null;
			}
			// A zero status from the light validation means Java is accepted and saved without the
			// heavy validation.
			if ((status = DataManager.getInstance()
					.lightCurrentJavaValidation()) == 0)
			{
				CnfgUtils.saveJavaInfo();
				return null;
			}

			// Need show more info
			ArrayList<String> lErrors = new ArrayList<String>();
			int ret = DataManager.getInstance().heavyCurrentJavaValidation(
					status, lErrors);
			if (ret == 0)
			{
				CnfgUtils.saveJavaInfo();
				return null;
			}
			String str = DataManager.getJavaErrorMessage(ret);
			StringBuffer buf = new StringBuffer(str);
			buf.append("\n");

			for (int i = 0; i < lErrors.size(); i++)
			{
				// Each detail line is prefixed with the localized validate tag in brackets.
				buf.append("[" +CnfgResource.getMessage("Message.task.validate") + "] " + lErrors.get(i).concat("\n"));
			}
			return buf.toString();
		}
		return null;
	}
	
	/**
     * Validate Java Version (1.8 or greater is required)
     * @return String
     */
    public static String validateJavaVersion()
    {        	
        // Java Version should be at least 1.8, we only need check the major 
        // version.
        String javaVersion = CnfgUtils.getCurrentJavaVersion();
        // Short version strings such as "17" are used as they are
        String major = javaVersion.length() > 3 ? javaVersion.substring(0, 3) : javaVersion;
        // Worked values: "1.8.0_292" gives "1.8" = 1.8, "11.0.2" gives "11." = 11.0, "17" stays
        // 17, "1.7.0" gives 1.7 and is rejected. A prefix that is not a number makes parseDouble
        // throw NumberFormatException.
        double majorVersion = Double.parseDouble(major);
        
        // The check compares against the literal 1.8; MIN_JAVA_VERSION only appears in the
        // message.
        boolean unsupported = (majorVersion < 1.8);

        if (unsupported)
        {
        	StringBuilder sb = new StringBuilder();
        	sb.append("Current system Java version, ");
        	sb.append(javaVersion);
        	sb.append(", is unsupported.");
        	sb.append("We require ");
        	sb.append(CnfgUtils.MIN_JAVA_VERSION);
        	sb.append(" and up");
        	
            return sb.toString();
        }

        return null;
    }

	/**
	 * Get current System's java version
	 * 
	 * @return String
	 */

	public static String getCurrentJavaVersion()
	{
		return System.getProperty("java.version");
	}

	/**
	 * Get current System's java vendor
	 * 
	 * @return String
	 */

	public static String getCurrentJavaVendor()
	{
		return System.getProperty("java.vendor");
	}

	/*
	 * Set the output stream writer for silent response file.
	 */
	public static void setOutputStream(OutputStreamWriter output_sw)
	{
		m_sw = output_sw;
	}// end setOutputStream

	/*
	 * Write the msgStr to output stream writer in proper silent response file
	 * format
	 */
	/**
	 * Method writeToOutput.
	 * 
	 * @param msgLevel
	 * @param msgStr
	 */
	public static void writeToOutput(String msgLevel, String msgStr)
	{
		// With no writer set, every message goes to the error log whatever its level. With a
		// writer set, only ERROR messages, in any case, are also logged.
		if (m_sw == null)
		{
			CnfgLog.error(msgStr);
			return;
		}

		try
		{
			// Each line has the form level, a quoted "[main]" and the quoted message. For example,
			// level INFO and message "done" produce INFO, ""[main]", "done" and then a newline.
			m_sw.write(new StringBuffer(msgLevel + sSep1).append(sMain).append(
					sSep1).append(msgStr).append(sSep2).toString());

			if (msgLevel != null && msgLevel.equalsIgnoreCase("ERROR"))
			{
				CnfgLog.error(msgStr);
			}
		} catch (IOException e)
		{
			CnfgLog.error(e);
		}
	}// end writeToOutput

	/**
	 * Method flushOutput.
	 */
	public static void flushOutput()
	{
		try
		{
			if (m_sw != null)
			{
				m_sw.flush();
			}
		} catch (IOException e)
		{
			CnfgLog.error(e);
		}
	}

	/*
	 * Read the INI file and generate an String array containing the DB
	 * parameters. The first element of String array is the type. Currently, it
	 * supports DB2 only.
	 * 
	 * @param fileName, the INI file full path.
	 * 
	 * @return the String array containing DB parameters. Null if fail to parse
	 * the INI file.
	 */
	private static String[] parseINIFile(String fileName, String dbClass)
	{
		writeToOutput("INFO",
				"parseINIFile() - start parsing INI file '" + fileName + "'.");

		// #1 try to read config parameters from ini file
		String[] dbParams = null;
		FileInputStream fis;
		try
		{
			fis = new FileInputStream(fileName);
			InputStream is = null;
			is = fis;
			if (is != null)
			{
				Properties props = new Properties();
				try
				{
					props.load(is);

					// Only DB2 fills dbParams; any other class leaves it null.
					if (dbClass.equals("DB2"))
					{
						String db2User = props.getProperty("DB2_USERNAME");
						String db2Password = props.getProperty("DB2_PASSWORD");
						String db2Port = props.getProperty("DB2_PORT");
						String db2Name = props.getProperty("DB2_NAME");

						// User, password and port are required; only the database name has a
						// default.
						if (db2User == null || db2User.length() == 0
								|| db2Password == null
								|| db2Password.length() == 0 || db2Port == null
								|| db2Port.length() == 0)
						{
							writeToOutput("ERROR",
									"parseINIFile() - The db info in '"
											+ fileName
											+ "' is not valid, return null.");
							return null;
						}
						if (db2Name == null || db2Name.length() == 0)
						{
							db2Name = "NorbeviaCM";
						}
						// Seven "key=value" entries with the class first. The server is always
						// localhost on the given port.
						dbParams = new String[7];
						dbParams[0] = "class=DB2";
						dbParams[1] = "instanceName=" + "Content Store";
						dbParams[2] = "server=" + "localhost" + ":" + db2Port;
						dbParams[3] = "user=" + db2User;
						dbParams[4] = "password=" + db2Password;
						dbParams[5] = "name=" + db2Name;
						dbParams[6] = "SSLencryptionEnabled=false";
					}// end DB2.

				} catch (IOException ex)
				{
					writeToOutput("ERROR",
							"parseINIFile() - IOException when parsing '"
									+ fileName + "', return null.");
					CnfgLog.error(ex);
					return null;
				}
			}
		} catch (FileNotFoundException e)
		{
			writeToOutput("ERROR",
					"parseINIFile() - FileNotFoundException when parsing '"
							+ fileName + "', return null.");
			CnfgLog.error(e);
			return null;
		}

		writeToOutput("INFO", "parseINIFile() - The db info in '" + fileName
				+ "' has been parsed properly.");
		return dbParams;
	}// end parseINIFile

	/**
	 * Method prepareOutputStream.
	 */
	private static void prepareOutputStream()
	{
		DataManager dm = DataManager.getInstance();
		OutputStreamWriter wg_sw = null;

		String outputFileName = "../logs/workgroup_output.csv";

		try
		{
			File resp_dir = dm.resolveEffectiveFilePath(outputFileName);
			String encoding = ToolkitResources.getDefaultEncoding();
			wg_sw = new OutputStreamWriter(new FileOutputStream(resp_dir),
					encoding);
		} catch (Exception e)
		{
			CnfgLog.error("Could not create the output file '" + outputFileName
					+ "'.");
			CnfgLog.error(e);
		}

		// On failure wg_sw is still null, so writeToOutput falls back to the error log.
		CnfgUtils.setOutputStream(wg_sw);
	}

	/**
	 * Method closeOutputStream.
	 */
	private static void closeOutputStream()
	{
		if (m_sw != null)
		{
			try
			{
				m_sw.flush();
				m_sw.close();
			} catch (IOException e)
			{
				CnfgLog.error(e);
			}
		}
	}

	/**
	 * Method ConfigureAndLaunch.
	 * 
	 * @param sConfigINIFileName
	 * @param bStartServer
	 * @return boolean
	 */
	public static boolean ConfigureAndLaunch(String sConfigINIFileName,
			boolean bStartServer)
	{
		// Order matters. Output is prepared first so every later step can log to it. The servers
		// are configured and saved, launched only when asked, and the INI file is appended to only
		// after a successful launch.
		boolean succeed = false;

		prepareOutputStream();

		ConfigurationImpl config = ConfigureServers(sConfigINIFileName);
		if (config != null)
		{
			if (!bStartServer)
			{
				// just test configuration setting...
				// in this case, already saved.
				writeToOutput("INFO",
						"CnfgUtils.ConfigureAndLaunch() - Configuration is done. Return true.");
				return true;
			}

			succeed = LaunchServers(config);

		}// Configure CM

		if (succeed)
		{
			updateConfigINI(config, sConfigINIFileName);
		}

		closeOutputStream();

		return succeed;
	}// end configureAndLaunch

	/**
	 * Method updateConfigINI.
	 * 
	 * @param config
	 * @param sConfigINIFileName
	 */
	private static void updateConfigINI(ConfigurationImpl config,
			String sConfigINIFileName)
	{

		String sResolvedPath = CCLConfigurationFactory.getInstance()
				.resolveEffectivePath(sConfigINIFileName);

		File iniFile = new File(sResolvedPath);
		if (!iniFile.exists())
		{
			writeToOutput("ERROR",
					"CnfgUtils.updateConfigINI() - INI file '" + sResolvedPath
							+ "' doesn't exist, return false.");
			return;
		}

		// get parameters properties
		ArrayList<String> listProps = getPropertiesToWrite(config);
		FileOutputStream fileOS = null;
		try
		{
			// Opens in append mode, so the launch URL and dispatcher lines are added after the
			// existing INI content.
			fileOS = new FileOutputStream(iniFile, true); // append
			// iterate and write to file
			Iterator it = listProps.iterator();

			// Writing to a file
			while (it.hasNext())
			{
				String prop = (String) it.next();
				// getBytes uses the platform default charset.
				fileOS.write(prop.getBytes());
			}

			fileOS.close();

		} catch (FileNotFoundException fnf)
		{
			writeToOutput("ERROR", fnf.getMessage());
		} catch (IOException ioe)
		{
			writeToOutput("ERROR", ioe.getMessage());
		} finally
		{
			if (fileOS != null)
			{
				try
				{
					fileOS.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

	}// end updateConfigINI

	/**
	 * Method getPropertiesToWrite.
	 * 
	 * @param config
	 * @return ArrayList
	 */
	private static ArrayList<String> getPropertiesToWrite(
			ConfigurationImpl config)
	{
		ArrayList<String> props = new ArrayList<String>();
		props.add(getLaunchURL(config));

		String parm = "internalDispatcher";
		props.add(getLine(parm, config.getParameterValue(parm).toString()));

		return props;
	}// end getPropertiesToWrite

	/**
	 * Method getLaunchURL.
	 * 
	 * @param config
	 * @return String
	 */
	private static String getLaunchURL(ConfigurationImpl config)
	{
		// generate launch URL
		String gwValue = config.getParameterValue(parm_gateway).toString();
		String launchValue = gwValue.substring(0, gwValue
				.indexOf("/servlet/Gateway"));
		String sRet = getLine(parm_launch, launchValue);
		return sRet;
	}

	/**
	 * Method getLine.
	 * 
	 * @param name
	 * @param value
	 * @return String
	 */
	private static String getLine(String name, String value)
	{
		// Builds one "name=value" line ending in CRLF.
		StringBuffer buf = new StringBuffer("");
		buf.append(name);
		buf.append('=');
		buf.append(value);
		buf.append("\r\n");// carriage return
		return buf.toString();
	}

	/**
	 * Method ConfigureServers.
	 * 
	 * @param sConfigINIFileName
	 * @return ConfigurationImpl
	 */
	private static ConfigurationImpl ConfigureServers(String sConfigINIFileName)
	{
		// Validate the inputs

		writeToOutput("INFO", "Start configuration for IBM Norbevia servers... ...");

		if (sConfigINIFileName == null || sConfigINIFileName.length() == 0)
		{
			writeToOutput("ERROR",
					"CnfgUtils.ConfigureServers() - INI file name '"
							+ sConfigINIFileName
							+ "' is empty, return false.");
			return null;
		}

		String sResolvedPath = CCLConfigurationFactory.getInstance()
				.resolveEffectivePath(sConfigINIFileName);

		File iniFile = new File(sResolvedPath);
		if (!iniFile.exists())
		{
			writeToOutput("ERROR",
					"CnfgUtils.ConfigureServers() - INI file '" + sResolvedPath
							+ "' doesn't exist, return false.");
			return null;
		}

		// Initiliaze configuration
		try
		{
			ConfigurationImpl config = new ConfigurationImpl(false);
			writeToOutput("INFO","CnfgUtils.ConfigureServers() - Initialize configuration succeed.");
			flushOutput();

			try
			{
				// The host name must be resolved before updateGateway, which builds the gateway
				// URL from it. On failure the previous value is kept, "localhost" unless set
				// earlier.
				hostName = LocalURLParameter.getFullyQualifiedHostName();
				writeToOutput("INFO","CnfgUtils.ConfigureServers() - get fully qualified host name: " + hostName);
			} catch (UnknownHostException ex)
			{
				writeToOutput(
						"Error",
						"CnfgUtils.ConfigureServers() - localhost will be used because resolving fully qualified host name failed with exception: \r\n"
								+ ex.getMessage());
			}

			// Update gateway URL
			writeToOutput("INFO", "CnfgUtils.ConfigureServers() - Update gateway URL... ...");
			updateGateway(config);
			writeToOutput("INFO", "CnfgUtils.ConfigureServers() - Update gateway URL... ...Succeed.");

			writeToOutput("INFO", "CnfgUtils.ConfigureServers() - Update Content Store DB information... ...");

			// Parse the INI file
			// The first element of String array is the type. Currently, it only
			// supports DB2.
			String[] dbParams = parseINIFile(sResolvedPath, "DB2");

			if (dbParams == null)
			{
				writeToOutput(
						"ERROR",
						"CnfgUtils.ConfigureServers() - Could not parse the INI file properly, return false.");
				return null;
			} else
			{
				boolean bSucc = config.setDBInstance(false,
						"CM", dbParams);
				if (bSucc)
				{
					writeToOutput("INFO",
						"CnfgUtils.ConfigureServers() - Update Content Store DB information... ...Succeed.");
				}
				else
				{
					writeToOutput("INFO",
						"CnfgUtils.ConfigureServers() - Could not update Content Store DB information properly, return false.");
					// This failure is logged at INFO level, not ERROR.
					return null;
				}
			}

			// Update the dispatcher ports
			updateDispatcherPorts(config);
			writeToOutput("INFO", "CnfgUtils.ConfigureServers() - Update dispatcher ports succeed.");

			// Update the log server port
			updateLogServer(config);
			writeToOutput("INFO", "CnfgUtils.ConfigureServers() - Update log server port succeed.");

			// This is the only save in this method. Any earlier return of null leaves the
			// configuration unsaved.
			saveConfig(config);// just save one time
			writeToOutput("INFO", "CnfgUtils.ConfigureServers() - Configuration is saved.");
			flushOutput();
			return config;
		} catch (ConfigurationException e)
		{
			writeToOutput("ERROR",
					"CnfgUtils.ConfigureServers() - ConfigurationException during ConfigurationServers. Return false.");
			CnfgLog.error(e);
			return null;
		}
	}// end configureServers

	/**
	 * Method LaunchServers.
	 * 
	 * @param config
	 * @return boolean
	 */
	private static boolean LaunchServers(ConfigurationImpl config)
	{
		try
		{
			checkAndUpdateServices(config);
			writeToOutput("INFO", "CnfgUtils.LaunchServers() - Check and update services succeed.");

			writeToOutput("INFO","Starting IBM Norbevia services... ...");
			flushOutput();
			startServices(config);
			writeToOutput("INFO", "Starting IBM Norbevia services... ... Succeed.");
			return true;
		} catch (ConfigurationException ex)
		{
			writeToOutput("ERROR",
					"CnfgUtils.LaunchServers() - ConfigurationException when starting the service. Return false.");
			CnfgLog.error(ex);
			return false;
		}
	}// end launchServer

	/**
	 * Method updateLogServer.
	 * 
	 * @param config
	 */
	private static void updateLogServer(ConfigurationImpl config)
	{
		String parmName = "logServerPort";
		BigInteger logServerPort = (BigInteger) config
				.getParameterValue(parmName);

		// The port can only be increased
		int origPort = logServerPort.intValue();
		// Tries origPort, then +50 up to +200, five attempts. The parameter is only rewritten when
		// a different port is found.
		String newPort = getAvailablePort(origPort, 50, 5);

		if (newPort != null && !newPort.equals(Integer.toString(origPort)))
		{
			writeToOutput("INFO",
					"updateLogServer() - A new port for log server is picked: '"
							+ newPort + "'.");
			config.setParameterValue(parmName, newPort);
		}
	}

	/**
	 * Method updateGateway.
	 * 
	 * @param config
	 */
	private static void updateGateway(ConfigurationImpl config)
	{
		String sgPort = getAvailableGWPort();
		String sGatewayURL = getAvailableGWURL(sgPort);
		config.setParameterValue("sg_startupPort", sgPort);
		config.setParameterValue("gateway",
				sGatewayURL);

		writeToOutput("INFO",
				"updateGateway() - available port to use: '" + sgPort
						+ "', gateway URL: '" + sGatewayURL + "'.");
	}

	/**
	 * Method updateDispatcherPorts.
	 * 
	 * @param config
	 */
	private static void updateDispatcherPorts(ConfigurationImpl config)
	{
		// Find the next available port starting from the base port
		int port = CnfgDataUtils
				.getBasePortNumber("internalDispatcher");

		// Tries the base port, then +50, +100 and so on, 10 attempts in all. A null result or the
		// unchanged base port leaves every dispatcher URI as it is.
		String disPort = getAvailablePort(port, 50, 10);

		// check the port
		// The port can only be increased
		if (disPort == null || disPort.equals(Integer.toString(port)))
		{
			return;
		}

		writeToOutput("INFO",
				"updateDispatcherPorts() - A new port for dispatcher is picked: '"
						+ disPort + "'.");

		// get internal dispatcher URI
		String origInternalDisp = config.getParameterValue(
				"internalDispatcher").toString();

		String newDispURI = origInternalDisp.replaceFirst(Integer
				.toString(port), disPort);
		config.setParameterValue("internalDispatcher", newDispURI);

		// The external dispatcher is set to the same URI as the internal one.
		config.setParameterValue("externalDispatcher", newDispURI);

		// get CM URI
		String newCMURI = newDispURI.replaceFirst("/dispatch", "");
		config.setComplexParameterValue("contentManagers",newCMURI);

		// get gatewayDispatchURIList
		String newLocalGWURI = newDispURI + "/ext";
		// The gateway dispatcher URI is the dispatcher URI with "/ext" appended.
		config.setComplexParameterValue("gatewayDispatcherURIList", newLocalGWURI);

	}

	/**
	 * Method getAvailableGWPort.
	 * 
	 * @return String
	 */
	private static String getAvailableGWPort()
	{
		int defaultPort = 8080;
		// Tries 8080, 8180, 8280, 8380 and 8480. If none is free, 8080 is used anyway.
		String port = getAvailablePort(defaultPort, 100, 5);
		if (port == null)
		{
			CnfgLog.error("After 10 times try from port 8080, incremented by 100, did not find unused port. Default back to 8080");
			port = Integer.toString(defaultPort);
		}
		return port;
	}

	/**
	 * Method saveConfig.
	 * 
	 * @param config
	 * @throws ConfigurationException
	 */
	private static void saveConfig(ConfigurationImpl config)
			throws ConfigurationException
	{
		config.save(true, m_sw);
		if (CnfgLog.isDebugEnabled())
			CnfgLog.debug("saveConfig() - Configuration is saved. ");
	}

	/**
	 * Method startServices.
	 * 
	 * @param config
	 * @throws ConfigurationException
	 */
	private static void startServices(ConfigurationImpl config)
			throws ConfigurationException
	{
		config.startServices(m_sw);
		if (CnfgLog.isDebugEnabled())
			CnfgLog.debug("startServices() - Services are started. ");
	}

	/**
	 * Method checkAndUpdateServices.
	 * 
	 * @param config
	 * @throws ConfigurationException
	 */
	private static void checkAndUpdateServices(ConfigurationImpl config)
			throws ConfigurationException
	{
		// Both checks run before the OR is evaluated, so either folder can be renamed even when
		// the other already was.
		boolean cbsUpdated = checkAndUpdateCBS();
		boolean sgUpdated = checkAndUpdateSG();
		// The configuration is marked dirty and saved again only when a service name changed.
		if (cbsUpdated || sgUpdated)
		{
			DataManager.getInstance().setConfigDirtyFlag(true);
			saveConfig(config);

		}// dirty
	}

	/**
	 * Method checkAndUpdateSG.
	 * 
	 * @return boolean
	 */
	private static boolean checkAndUpdateSG()
	{
		BootstrapServiceFolder curFolder = (BootstrapServiceFolder) DataManager
				.getInstance().getSGFolder();

		// return if service name update
		boolean updated = checkAndUpdateServiceName(curFolder);
		return updated;
	}

	/**
	 * Method checkAndUpdateCBS.
	 * 
	 * @return boolean
	 */
	private static boolean checkAndUpdateCBS()
	{

		BootstrapServiceFolder curFolder = (BootstrapServiceFolder) DataManager
				.getInstance().getCBS();
		boolean updated = checkAndUpdateServiceName(curFolder);
		return updated;
	}

	/**
	 * Method checkAndUpdateServiceName.
	 * 
	 * @param curFolder
	 * @return boolean
	 */
	private static boolean checkAndUpdateServiceName(
			BootstrapServiceFolder curFolder)
	{
		boolean updated = false;

		int reTryTime = 10;

		String sNewName = null;
		String curRegName = curFolder.getNewServiceName();
		// A name that is not registered needs no change, so false is returned and nothing is
		// saved.
		boolean bInUse = ServiceManager.isRegistered(curRegName, curFolder);
		if (!bInUse)
			return false;
		// Tries up to 10 suffixes, " - 1" through " - 10", registering each through setName before
		// checking it. If all are in use, the last tried name stays set on the folder and false is
		// returned.
		while (reTryTime > 0 && bInUse)
		{
			// {name}-{increment}
			sNewName = curFolder.getName()
					+ " - "
					+ Integer
							.toString(10
									- reTryTime + 1);
			curFolder.setName(sNewName);
			curRegName = curFolder.getNewServiceName();
			bInUse = ServiceManager.isRegistered(curRegName, curFolder);
			reTryTime--;
		}

		// not found, set NEW name and return dirty
		if (!bInUse)
		{
			updated = true;
		}
		return updated;
	}// end checkAndUpdateServiceName

	/**
	 * Method getAvailableGWURL.
	 * 
	 * @param port
	 * @return String
	 */
	private static String getAvailableGWURL(String port)
	{
		return new String("http://" + hostName + ":" + port
				+ "/ibmcognos/servlet/Gateway");
	}

	/**
	 * Method getAvailablePort.
	 * 
	 * @param defaultPort
	 * @param incr
	 * @param iTicks
	 * @return String
	 */
	public static String getAvailablePort(int defaultPort, int incr, int iTicks)
	{

		int maxTicks = iTicks;
		boolean bFoundPort = false;
		int iNewPort = defaultPort;
		String port = null;

		// iTicks is the number of ports tried. 0 returns null at once, and a negative value never
		// reaches zero, so the loop runs until a port is free.
		while (!bFoundPort && (iTicks != 0))
		{
			iTicks--;
			if (isAvailable(iNewPort))
			{
				bFoundPort = true;
			} else
			{
				if (CnfgLog.isDebugEnabled())
					CnfgLog.debug("CnfgUtils:getAvailablePort() - Attempt # "
							+ (maxTicks - iTicks) + ", Port " + iNewPort
							+ " not available");
				iNewPort += incr;
			}
		}

		if (bFoundPort)
			port = Integer.toString(iNewPort);
		return port;
	}

	/**
	 * Checks whether the port can be bound for both TCP and UDP.
	 * 
	 * @param iNewPort
	 */

	private static boolean isAvailable(int iNewPort)
	{
		ServerSocket ss = null;
		DatagramSocket ds = null;
		try
		{
			// The port counts as free only if it binds for both TCP and UDP.
			ss = new ServerSocket(iNewPort);
			ss.setReuseAddress(true);
			ds = new DatagramSocket(iNewPort);
			ds.setReuseAddress(true);
			return true;
		} catch (SocketException e){
			return false;
		} catch (IOException e){
			return false;
		} finally
		{
			// Both sockets are closed here, so the port is not held once the check returns.
			try
			{
				if (ss != null){
					ss.close();
				}
				if (ds != null){
					ds.close();
				}
			} catch (IOException e)
			{
			}
		}
	}

	/*
	 * This function checks a character of whether it is right-to-left code.
	 */
	public static boolean isBidiChar(char c)
	{
		// Only single UTF-16 chars are checked. Arabic-Indic digits, U+0660 to U+0669 and U+06F0
		// to U+06F9, fall between the ranges and count as non-RTL.
		if (c >= 0x05d0 && c <= 0x05ff) return true; // Hebrew
		if (c >= 0x0600 && c <= 0x065f) return true; // Arabic-1
		if (c >= 0x066a && c <= 0x06ef) return true; // Arabic-2
		if (c >= 0x06fa && c <= 0x07ff) return true; // Arabic-3
		if (c >= 0xfb1d && c <= 0xfdff) return true; // Hebrew and Arabic-4
		// The range stops at U+FEFC, so U+FEFF (the byte order mark) is not counted.
		if (c >= 0xfe70 && c <= 0xfefc) return true; // Arabic-5
		return false;
	} // isBidiChar	

	/*
	 * This function checks whether a string contains right-to-left characters;
	 * returns "true" if the string contains at least one RTL code point; 
	 * returns "false", oth.
	 */
	public static boolean hasRTLText(String str)
	{
		if (str==null || str.length()<1)
		return false;

		for (int i=0; i<str.length(); i++)
		{
			if (isBidiChar(str.charAt(i)))
				return true;
		}
		return false;
	} // hasRTLText

	/*
	 * This function removes the left-to-Right and right-to-left markers
	 * from an input string and returns the result String
	 */
	public static String getAccessibleBidiString(String inputStr)
	{
		StringBuffer resultStr = new StringBuffer("");
		char chrCode;
		// Strings without RTL characters keep their LRM and RLM marks, because the stripping below
		// runs only when RTL text is present.
		if (!CnfgUtils.hasRTLText(inputStr))
		{
		    return inputStr;
		}
		for (int i=0; i<inputStr.length(); i++)
		{
			chrCode = inputStr.charAt(i);
			if ((chrCode != 0x200f)&&(chrCode != 0x200e))
				resultStr.append(chrCode);
		}
		return resultStr.toString();
	} // getAccessibleBidiString

	/*
	 * This function supports chunking for bidi strings.
	 * It also inserts bidi markers into bidi text for Multi-segment bidi support
	 */
	public static String handleBidiString(String inputStr) 
	{
		StringBuffer resultStr = new StringBuffer("");
		String DIR_RTL = "rtl";
		String DIR_LTR = "ltr";		
		String RLM = "\u200F";
		
		// A null input becomes an empty string; text without RTL characters is returned unchanged.
		if (inputStr == null)
			return "";

		// Not to handle bidi if the input doesn't contain Bidi		
		if (!hasRTLText(inputStr)){
			return inputStr;
	    }
		
	    ICCLConfiguration cfg = CCLConfigurationFactory.getInstance();

	    String sLocale = null;
	    try
		{
	    	// If the UI locale cannot be normalized, the "language" preference is used, defaulting
	    	// to "en".
	    	sLocale = cfg.normalizeLocale(CnfgResource.getLocale().toString());
		} catch (CCLConfigurationException e)
		{
		    sLocale = CnfgPreferences.getInstance().getProperty("language", "en");
		}
		
		// Get the RLM position in the input string
		int rlm = inputStr.indexOf(RLM);
		// Text before the first RLM is wrapped as one RTL segment. The RLM itself is dropped, and
		// the rest is appended unchanged.
		if (rlm != -1){
			String rtlTxt = inputStr.substring(0, rlm);
			// Text after the rlm marker is appended unchanged
			String ltrTxt = inputStr.substring(rlm + 1);
			
			resultStr.append(Bidi.enforceSegmentBTD(rtlTxt, DIR_RTL, sLocale));
			resultStr.append(ltrTxt);
			return resultStr.toString();
		}
		
		// Rebuild the input string run by run
		String rtlStr = "";
		String ltrStr = "";
		String lastDir = "";
		char chrCode;
		for (int i=0; i<inputStr.length(); i++)
		{
			chrCode = inputStr.charAt(i);

			if (isBidiChar(chrCode))
			{
				// Collect consecutive RTL characters; a finished LTR run is
				// written out with its direction first
				if (lastDir.equals(DIR_LTR)){
					resultStr.append(Bidi.enforceSegmentBTD(ltrStr, DIR_LTR, sLocale));
					ltrStr = "";
				}							
				rtlStr = rtlStr + chrCode;
				lastDir = DIR_RTL;
			} else {
				if (lastDir.equals(DIR_RTL)){					
					resultStr.append(Bidi.enforceSegmentBTD(rtlStr, DIR_RTL, sLocale));
					rtlStr = "";
				}
				ltrStr = ltrStr + chrCode;
				lastDir = DIR_LTR;
			}
		}
		
		if (lastDir.equals(DIR_LTR)){
			resultStr.append(Bidi.enforceSegmentBTD(ltrStr, DIR_LTR, sLocale));
		}
		
		if (lastDir.equals(DIR_RTL)){
			resultStr.append(Bidi.enforceSegmentBTD(rtlStr, DIR_RTL, sLocale));
		}
			
		return resultStr.toString();
	} // handleBidiString

	//Only used for debug purpose
	public static void printBytes(String res)
	{
		for (int k = 0; k < res.length(); k++)
		{
			char c = res.charAt(k);
			System.out.print("\\u" + Integer.toHexString(c | 0x10000).substring(1));
			System.out.print(" ");
		}
		System.out.println();
	}// printBytes

	
	public static boolean matchPlatform(String osArch){
		boolean bRet=false;
		// Exact match on os.arch, ignoring case only.
		if (System.getProperty("os.arch").equalsIgnoreCase(osArch)){
			bRet = true;
		}
		return bRet;
	}// matchPlatform

	/**
	 * Method initIPPatterns.
	 */
    private static void initIPPatterns()
    {
        // Only PATTERN_IPV4 is tested. If compiling fails, all patterns may stay null, compilation
        // is retried on the next call, and null patterns are skipped by isValidIpAddress.
        if (PATTERN_IPV4 == null)
        {
            try
            {
                // build IPV4 and IPV6 patterns
                PATTERN_IPV4        = Pattern.compile(strIpv4Pattern, Pattern.CASE_INSENSITIVE);
                PATTERN_IPV6_STD    = Pattern.compile(strIpv6PatternStd, Pattern.CASE_INSENSITIVE);
                PATTERN_IPV6_HEX_COMPRESSED = Pattern.compile(strIpv6PatternHexComp, Pattern.CASE_INSENSITIVE);
            }
            catch (PatternSyntaxException e)
            {
                CnfgLog.error("PatternSyntaxException when try to compile pattern - "+e.toString());
            
            }
        }
    }// initIPPatterns
    
    /**
     * Method parseHostName.
     * @param hostName
     * @return String[]
     */
    public static String[] parseHostName(String hostName) {
		// Index 0 receives an IP address, index 1 a host name, and index 2 is always empty. Null
		// or empty input gives three empty strings.
		String[] hostValues = { "", "", "" };
	
		if (!(hostName == null || hostName.isEmpty())) {
	
			if (isValidIpAddress(hostName)) {
				hostValues[0] = hostName;
			} else {
				hostValues[1] = hostName;
			}
		}
		return hostValues;
	}// parseHostName
    
    /**
     * Method isValidIpAddress.
     * @param hostname
     * @return boolean
     */
    public static boolean isValidIpAddress(String hostname) {
		initIPPatterns();
		if (PATTERN_IPV4 != null) {
			Matcher mIpv4 = PATTERN_IPV4.matcher(hostname);
			if (mIpv4.matches()) {
				return true;
			}
		}
		if (PATTERN_IPV6_STD != null) {
			Matcher mIpv6std = PATTERN_IPV6_STD.matcher(hostname);
	
			if (mIpv6std.matches()) {
				return true;
			}
		}
	
		if (PATTERN_IPV6_HEX_COMPRESSED != null) {
			Matcher mIpv6comp = PATTERN_IPV6_HEX_COMPRESSED
					.matcher(hostname);
	
			if (mIpv6comp.matches()) {
				return true;
			}
		}
		return false;
	}// isValidIpAddress

    /**
     * Method storeProperties.
     * @param props
     * @param out
     * @param comments
     * @throws IOException
     */
    public static void storeProperties(Properties props, OutputStream out, String comments)
    throws IOException {
      // Unlike Properties.store, keys and values are written without escaping. Characters outside
      // ISO-8859-1 are replaced by the encoder.
      BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, "8859_1"));

      if (comments != null) {
        bw.write("#"+comments);
        bw.newLine();
      }
      bw.write("#"+new Date().toString());
      bw.newLine();
      // Key order follows the Hashtable and is not sorted.
      for (Enumeration e = props.keys() ; e.hasMoreElements() ;) {
          String key = (String) e.nextElement();
          String val = (String) props.get(key);
          bw.write(key + "=" + val);
          bw.newLine();
        }
      // Flushes but does not close; the caller owns out.
      bw.flush();
    }// storeProperties

    /**
     * Method saveWLPServerXML.
     * @param fileName
     * @return boolean
     */
    public static boolean saveWLPServerXML(String fileName){
		DataManager dm = DataManager.getInstance();
		try{
			// The configuration is loaded before the WLP instance is read. Any exception returns
			// false.
			dm.getConfig();    		
    		WLPConfigCognosserverSettings cognosserverWLP = dm.getWLPInst().getCognosserver();
    		cognosserverWLP.setServerXmlFileName(fileName);
    		cognosserverWLP.saveServerSettings();
		}catch(Exception e){
			CnfgLog.error("Failed to load and save WLP server xml file '"
					+ fileName + "' - " + e.toString());
			return false;
    	}
    	return true;
	}// end saveWLPServerXML
    
	/**
	 * Method testWLPConfFiles.
	 * @param testcommand
	 * @return boolean
	 */
	public static boolean testWLPConfFiles(String[] testcommand){
		
		// Expects the command in element 0 followed by two file arguments.
		if(testcommand==null || testcommand.length<3){
			CnfgLog.error("Failed. The command is not valid - "
					+ Arrays.toString(testcommand));
			
			return false;
		}
		
    	try{
    		DataManager dm = DataManager.getInstance();
    		
    		// JCAM must be enabled and the CAM factory loaded from disk before getConfig.
    		Creator.useJCAM(true);
		    dm.initializeCAMFactoryFromDisk();
    		dm.getConfig();
    		
    		WLPConfiguration wlpInst = dm.getWLPInst();
    		
    		// An unknown command does nothing and still returns true.
    		if(testcommand[0].equals("-testwlpcognosserver"))
    			wlpInst.getCognosserver().saveWLPConfFiles(testcommand[1], testcommand[2]);
    		else if(testcommand[0].equals("-testwlpdatasetservice"))
    			wlpInst.getDatasetservice().saveWLPConfFiles(testcommand[1], testcommand[2]);    		
        	
    	}catch(Exception e){
    		CnfgLog.error("Failed to test WLP cpmf file '"
					+ Arrays.toString(testcommand) + "' - " + e.toString());
    		return false;
    	}
    	
    	return true;
	} // end testWLPConfFiles
	
    /*
     * Compare two versions.
     * Returns 1 if version1 > version2, 0 if version1 == version2, and -1 if version1 < version2.
     *
     * version1 and version2 are of the form x.x.x.x.x. 
     * Examples: 10.0.0.41, 10.1, 10.1.0, 10.1.8.1
     */
	public static int compareVersions(String version1, String version2)
	{
		String versionElementDelimiter = ".";
		StringTokenizer tokenizer1 = new StringTokenizer(version1, versionElementDelimiter);
		StringTokenizer tokenizer2 = new StringTokenizer(version2, versionElementDelimiter);

		String verElem1 = null;
		String verElem2 = null;

		long ver1 = 0;
		long ver2 = 0;

		// Elements are compared as numbers, so "10.10" is greater than "10.9". A non-numeric
		// element throws NumberFormatException.
		while (tokenizer1.hasMoreElements() && tokenizer2.hasMoreElements() )
		{
			verElem1 = tokenizer1.nextToken();
			verElem2 = tokenizer2.nextToken();

			ver1 = Long.valueOf(verElem1).longValue();
			ver2 = Long.valueOf(verElem2).longValue();

			if (ver1 > ver2)
				return 1;

			if (ver1 < ver2)
				return -1;
		}

		while (tokenizer2.hasMoreElements())
		{
			verElem2 = tokenizer2.nextToken();
			ver2 = Long.valueOf(verElem2).longValue();
			if (ver2 != 0)
				return -1;
		}

		while (tokenizer1.hasMoreElements())
		{
			verElem1 = tokenizer1.nextToken();
			ver1 = Long.valueOf(verElem1).longValue();
			if (ver1 != 0)
				return 1;
		}

		return 0;
	}// end compareVersions
    
}// end class

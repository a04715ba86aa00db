package com.norbevia.crconfig;

import com.norbevia.crconfig.data.DataManager;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class CnfgUtils 
{	
	/**
	 * Windows also rejects ':'; a drive prefix is stripped by isValidPath before names are
	 * checked.
	 */
	private static final char[] winInvalidCharacters = new char[]{'\\','/','*','?','"','<','>','|',':'};
	private static final char[] unixInvalidCharacters = new char[]{'\\','/','*','?','"','<','>','|'};
	
	/** Invalid chars which cannot be used in a name. **/
	public static String getInvalidChars()
	{
		// Each character is followed by a space for display, e.g. "\ / * ? ...".
		char[] invalidChars = (isWindowsPlatform() ? winInvalidCharacters : unixInvalidCharacters);
		
		StringBuffer sBuffer = new StringBuffer();

		for(int i=0; i < invalidChars.length; i++)
			sBuffer.append( invalidChars[i] ).append(" ");

		return sBuffer.toString();		
	}
	
	/** Checks validity of name. **/
	public static boolean isValidName(String name)
	{
		// An empty name is valid; the name must not be null.
		char[] invalidChars = (isWindowsPlatform() ? winInvalidCharacters : unixInvalidCharacters );

		for(int i=0; i < invalidChars.length; i++)
			if( name.indexOf( invalidChars[i] ) != -1)
				return false;

		return true;
	}

	/** Checks validity of path. **/
	public static boolean isValidPath(String sPath)
	{
		// A null or blank path counts as valid.
		if(sPath == null) return true;
		
		// trim now, otherwise if whitespace at the beginning of the string
		// the first name token will be whitespace which is valid
		sPath = sPath.trim();

		if(sPath.length() == 0) return true;

		// strip off drive letter & colon
		if(sPath.length() > 1 && isWindowsPlatform()) 
		{
			char[] charTokens = new char[2];			
			sPath.getChars(0, 2, charTokens, 0);	
			// Drive prefix is stripped only on Windows, so "C:\temp" is checked as "\temp".
			if(Character.isLetter(charTokens[0]) && charTokens[1] == ':') 
				sPath = sPath.substring(2);
		}
		
		// Both separators apply on every platform; empty segments are skipped, so "a//b" is valid.
		// "C:\temp\a:b" fails on Windows at "a:b".
		StringTokenizer sTokenizer = new StringTokenizer( sPath, "\\/" );

		boolean bIsValid = true;
		while( bIsValid && sTokenizer.hasMoreTokens() )
			bIsValid = CnfgUtils.isValidName( sTokenizer.nextToken() );	
		
		return bIsValid;
	}

	/** Identify if windows platform.
	  @return boolean */
	public static boolean isWindowsPlatform()
	{
		if( getPlatform().equalsIgnoreCase("win"))
			return true;
		else
			return false;
	}
	
	/** Returns value 'win' if running win platform otherwise 'unix' **/
	private static String os = null;
	public static String getPlatform()
	{
		// Computed once and cached; the result is only ever "win" or "unix".
		if( os == null )
		{
			os = System.getProperty("os.name");
			if( os != null )
			{			
				if( os.toLowerCase().indexOf("win") != -1 ) /* windows */ os = "win"; 
				else os = "unix";
			}
			else /* unknown, assume windows */
				os = "win";
		}
		return os;
	}

	/** Get file extension.
	  @param f file
	  @return String */
	public static String getFileExtension(File f) {
	    if (f != null) {
	        String filename = f.getName();
	        int i = filename.lastIndexOf('.');
	        // No extension for a leading dot (".profile") or a trailing dot. Only the last part is
	        // returned, lowercased: "A.TAR.GZ" gives "gz".
	        if(i>0 && i<filename.length()-1) {
	            return filename.substring(i+1).toLowerCase();
	        }
	    }
	    return null;
	}

    /** Method ValidateLocaleID.
	
	  @param sLocale
	  @return boolean */
	public static boolean validateLocaleID(String sLocale) {

	    // Accepts "ll" or "ll-cc", checked case-insensitively against the ISO language and country
	    // lists. "en-us" passes; "en_US" fails, since without '-' only 2 characters are allowed.
	    if (sLocale == null) {
	        return false;
	    } else if ((sLocale.length() < 2) || (sLocale.length() > 5)) {
	        // Valid locale languages: en-us, en, en-ca, en-uk etc
	        return false;
	    }

	    
	    int i = sLocale.indexOf("-");

	    if (i < 0) {
	        // Must be only 2 characters
	        if (sLocale.length() == 2) {
	            String [] aLanguages = Locale.getISOLanguages();
	            for (int k = 0; k < aLanguages.length; k++) {
	                if (sLocale.compareToIgnoreCase(aLanguages[k]) == 0) {
	                    return true;
	                }
	            }
	        }
	        return false;
	    } else {
	        // Country code is in the location string
	        String sCountry = null;
	        String sLanguage = null;

	        sLanguage = sLocale.substring(0, i);
	        if ((sLanguage == null) || (sLanguage.length() != 2)) {
	            return false;
	        }

	        // Verify the possible country code length
	        if ((i+1) < sLocale.length()) {
	            // "en-" leaves sCountry null and is rejected below.
	            sCountry = sLocale.substring(i+1, sLocale.length());
	        }

	        if ((sCountry == null) || (sCountry.length() != 2)) {
	            return false;
	        }

	        // Verify that language field contains valid language
	        String [] aLanguages = Locale.getISOLanguages();
	        boolean bLang = false;
	        for (int k = 0; k < aLanguages.length; k++) {
	            if (aLanguages[k].compareToIgnoreCase(sLanguage) == 0) {
	                bLang = true;
	                break;
	            }
	        }
	        if (bLang == false) {
	            return false;
	        }

	        // Verify country code
	        boolean bCount = false;
	        String [] aCountries = Locale.getISOCountries();
	        for (int k = 0; k < aCountries.length; k++) {
	            if (aCountries[k].compareToIgnoreCase(sCountry) == 0) {
	                bCount = true;
	                break;
	            }
	        }
	        if (bCount == true) {
	            return true;
	        }
             
	    }
	    return false;
	}

	/** An XML comment must not contain "--". 
	 * If comment contains -- then this routine will escape the string.
	 * @param sb - comment for Xml element
	 * return  - if string is escaped a true is return otherwise false is returned
	 *              meaning that the string was not modified.
	 */
    public static boolean escapeXMLComment(StringBuffer sb) {
        // Each "--" becomes "-": "a--b" becomes "a-b".
        String DOUBLE_HYPHEN_REPLACEMENT = "-";

        boolean bRetValue = false;
        int i=0, sbLength = sb.length();

        for (i=0; i<sbLength; i++) {
            char c1 = sb.charAt(i);

            if(c1 == '-') {
                if (i+1<sbLength) {
                    char c2 = sb.charAt(i+1);
                    
                    if(c2 == '-') {
                        // Replace the '--' with the DOUBLE_HYPHEN_REPLACEMENT
                        sb.replace(i,i+2,DOUBLE_HYPHEN_REPLACEMENT);
                        i += DOUBLE_HYPHEN_REPLACEMENT.length() - 2;
                        // The buffer shrinks by one per replacement, so the bound is refreshed.
                        sbLength = sb.length();
                        bRetValue = true;
                        
                    }
                }
            }
        }

        return bRetValue;
    }

	/** Sort a map based on the values of the maps locale. 
	 * @param locale - User's locale
	 * @param map - Unsorted map
	 * return - returns a map  sorted by the Iterator.
	 */
    public static Map sort(Locale locale, Map map) {


        // Store and retrieve the sorted result in this tree map.
        
        Collator collator = Collator.getInstance(locale);

        // Entries are ordered by value under the locale's collation, ties broken by key, via the
        // composite "value:key". E.g. values "Zeta"/"Alpha" order "Alpha:a" before "Zeta:b". The
        // returned map's keys are CollationKeys and its values the original Map.Entry objects; map
        // values must be Strings.
        TreeMap sortedMap = new TreeMap();

        // All map entries need to be iterated to sort the arguments.
        // The collator factory is used to sort the entries based
        // on collation key.
        
        Iterator it = map.entrySet().iterator(); 
        while(it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next(); 

            // Use the keyPair value as a collator factor for this collation key
            
            String name = (String)pair.getValue() + ":" + pair.getKey();
            CollationKey key = collator.getCollationKey(name);
            sortedMap.put(key, pair);
        }

        return sortedMap;
    }

	/** Utility to delete the file or folder. 
	 * @param f - the file or folder to be deleted
	 * return - null if success, else a message naming the first path not deleted.
	 */
	public static String delete( File f ) 
	{
		// A path that does not exist counts as success.
		if( !f.exists() ) return null;

		String sMsg = null;
	  	/* Successfully delete all child files first if folder */
	  	if( !f.isFile() ) 
	  	{
	    	boolean bDoh = false;
			File[] files = f.listFiles();
			if( files == null ) files = new File[0];
        		for (int i = 0; i < files.length; i++) 
        		{
        			File childFile = files[i];
        			sMsg = delete( childFile );
        			if( sMsg != null )
        			{
        				bDoh = true;
        				break;
        			}
        		}	  		
        		/* Then delete the folder */
        		if( !bDoh && !f.delete() )
        		{
                	Object[] args = {f.getAbsolutePath()};
                	sMsg = CnfgResource.getMessage( "Message.utils.deleteerrordetail", args );
        		}        		

	    }
	    else
	    {
        	if( !f.delete() )
        	{
                	Object[] args = {f.getAbsolutePath()};
                	sMsg = CnfgResource.getMessage( "Message.utils.deleteerrordetail", args );
        	}
  		}
		return sMsg;
	}
	
	/** Utility to pack a dialog. 
	 * @param dlg - the dialog to be packed
	 */
	public static void pack(Dialog dlg) 
	{
        // On a Java 1.3 Linux VM the dialog is packed while resizable, then its original resizable
        // flag is restored.
        if (CnfgPlatform.isJava13VM() && CnfgPlatform.isLinuxPlatform()) 
        {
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
     * Add "hyper" link in JTextPane
     * @param hyperlinkTextPane 
     * @param normalText 
     * @param linkedText 
     * @param pos 
     * @param width 
     */
    public static JTextPane addHyperlinkText(JTextPane hyperlinkTextPane, String normalText, String linkedText, int width, ArrayList pos) {


        Font   adminFont     = CRConfigFrame.getAdminFont();        
        int    controlHeight = CRConfigFrame.getInstance().getMaxHeight(CRConfigFrame.getAdminFont());
        hyperlinkTextPane.setEditable(false);
        hyperlinkTextPane.setRequestFocusEnabled(false);
        hyperlinkTextPane.setPreferredSize(new Dimension(width, controlHeight));
        // The separating space is added only when there is leading text. E.g. "See" + "details"
        // gives pos [4, 11].
        if (normalText.length()>0) {
            normalText = normalText + " ";
        }

        try {

            DefaultStyledDocument dsd = new DefaultStyledDocument();
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            StyleConstants.setFontFamily(attrs, adminFont.getFontName());
            StyleConstants.setFontSize (attrs, adminFont.getSize());
            dsd.insertString(0, normalText, attrs);
            pos.add(0, new Integer(normalText.length()));

            SimpleAttributeSet attrs_h = new SimpleAttributeSet();
            StyleConstants.setFontFamily(attrs_h, adminFont.getFontName());
            StyleConstants.setFontSize (attrs_h, adminFont.getSize());
            StyleConstants.setForeground(attrs_h, Color.blue);
            StyleConstants.setAlignment(attrs_h, StyleConstants.ALIGN_RIGHT);
            StyleConstants.setUnderline (attrs_h, true);
            dsd.insertString(normalText.length(), linkedText, attrs_h);
            hyperlinkTextPane.setDocument(dsd);
            pos.add(1, new Integer(normalText.length() + linkedText.length()));


        } catch (Exception e) {
            CnfgLog.error(e);
            hyperlinkTextPane.setFont(adminFont);
            hyperlinkTextPane.setText(normalText + linkedText);
            hyperlinkTextPane.setForeground(Color.blue);
            // On failure both indices equal the full length, so the link range is empty.
            pos.add(0, new Integer(normalText.length() + linkedText.length()));
            pos.add(1, new Integer(normalText.length() + linkedText.length()));
        }
        return hyperlinkTextPane;
    }


    /** Set the Java and machine information in to the preferences.
    */
    public static void saveJavaAndMachineInfo() {

        // Save Java information to the preferences file
        CnfgPreferences.getInstance().setProperty("JavaVersion", DataManager.getCurrentJavaVersion());
        CnfgPreferences.getInstance().setProperty("JavaVendor", DataManager.getCurrentJavaVendor());
        CnfgPreferences.getInstance().setProperty("JavaHome", DataManager.getCurrentJavaHome());

        // Save machine information to the preferences file
	    String sOsName = System.getProperty("os.name");
        // A missing system property is stored as "NA".
        CnfgPreferences.getInstance().setProperty("OSName", (sOsName != null) ? sOsName : "NA");

        String sOsVersion = System.getProperty("os.version");
        CnfgPreferences.getInstance().setProperty("OSVersion", (sOsVersion != null) ? sOsVersion : "NA");

        String sOsArch = System.getProperty("os.arch");
        CnfgPreferences.getInstance().setProperty("OSArchitecture", (sOsArch != null) ? sOsArch : "NA");

        String sUsername = System.getProperty("user.name");
        CnfgPreferences.getInstance().setProperty("UserName", (sUsername != null) ? sUsername : "NA");

        // Save host information to the preferences file
        try {
            String sHostName = InetAddress.getLocalHost().getHostName();
            CnfgPreferences.getInstance().setProperty("HostName", (sHostName != null) ? sHostName : "NA");
        } catch (UnknownHostException e) {
			if(CnfgLog.isDebugEnabled())
				CnfgLog.debug("Couldn't resolve the host name. Not able to save it to the preferences file.");

            // Host name is stored as "NA" when the local host cannot be resolved.
            CnfgPreferences.getInstance().setProperty("HostName", "NA");
		}
    }
	
}

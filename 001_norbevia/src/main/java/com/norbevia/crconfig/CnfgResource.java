/*
 * Static holder for the message bundle, two locales and the last accelerator character used for UI
 * text. getMessage(String, Locale) loads the "cogconfig" bundle for the given locale on every
 * call. The one-argument form reads the bundle set through setResourceBundle, strips '&' markers
 * and records the accelerator. The array form calls the one-argument form and fills placeholders
 * with MessageFormat. A missing key gives null, and an unset bundle gives "???".
 */
package com.norbevia.crconfig;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides methods to access the cogconfig resource bundles.
 * Supports a locale that selects the locale specific properties 
 * file.
 */
public class CnfgResource
{
    static Locale JVMInitialLocale = Locale.ENGLISH;

    /**
     * ResourceBundle used by getMessage
     */
    static ResourceBundle s_resource = null;

    /**
     * Locale; defaults to ENGLISH
     */
    static Locale s_locale = Locale.ENGLISH;

    /**
     * Shared state that every one-argument getMessage overwrites, so getLastAccelerator reflects
     * only the most recent lookup and is 0 when that text had no single '&'.
     */
    private static char s_acceleratorChar;

    public static void setResourceBundle( ResourceBundle bundle )
    {
        s_resource = bundle;
    }

    public static void setJVMInitialLocale(Locale locale)
    {
    	 JVMInitialLocale = locale;
    }
    
    public static Locale getJVMInitialLocale()
    {
        return JVMInitialLocale;
    }

    public static ResourceBundle getResourceBundle()
    {
        return s_resource;
    }

    public static void setLocale( Locale locale )
    {
        s_locale = locale;
    }

    public static Locale getLocale()
    {
        return s_locale;
    }

    public static char getLastAccelerator()
    {
        return s_acceleratorChar;
    }

    /**
     * Get the message from cogconfig_<lang>.properties
     * @param szResource is the resource key
     * @param locale is output locale as configured by user
     * @return message string
     */
    public static String getMessage( String szResource, Locale locale)
    {   
        String szString = null;
        try
        {
            // This form does not use s_resource or s_locale; the bundle is looked up again on each
            // call.
            ResourceBundle rb = ResourceBundle.getBundle( "cogconfig", locale );
            szString = rb.getString( szResource );
        } 
        catch( java.lang.NullPointerException e ) 
        {
            // A null key or locale ends here with "???", while a missing key falls through to
            // return null.
            szString = "???";
            if (CnfgLog.isDebugEnabled())
                CnfgLog.debug( "getMessage() - " + e.getMessage() + ", string is now "+ szString);
        }
        catch( java.util.MissingResourceException e )
        {
            if (CnfgLog.isDebugEnabled())
                CnfgLog.debug( "getMessage() - " + e.getMessage() );
        }
        return szString;
    }

    public static String getMessage( String szResource)
    {   
        String szString = null;
        // The reset comes first, so a lookup without a marker, or a failed lookup, leaves no stale
        // accelerator.
        s_acceleratorChar = (char)0;
        try {
            String resourceString = s_resource.getString( szResource );
            // "&&" escapes a literal ampersand: one of the pair is removed, so "Save && Exit"
            // becomes "Save & Exit" and no accelerator is recorded.
            int    aPos = resourceString.indexOf("&&");
            if ( aPos >=0) {
                if (aPos == 0) 
                    szString = resourceString.substring(aPos+1);
                else 
                    szString = resourceString.substring(0,aPos)+resourceString.substring(aPos+1);
            } else {
                int iPos = resourceString.indexOf("&");
                if (iPos >= 0) {
                    if (iPos == 0) 
                        szString = resourceString.substring(iPos+1);
                    else
                        szString = resourceString.substring(0,iPos)+resourceString.substring(iPos+1);
                    // The character after the first '&' becomes the accelerator: "Sa&ve" gives
                    // "Save" with 'v', and "&File" gives "File" with 'F'.
                    s_acceleratorChar = resourceString.charAt(iPos+1);
                } else {
                    szString = resourceString;
                }
            }
        } 
        catch( java.lang.NullPointerException e ) 
        {
            // Reached when setResourceBundle has not been called yet, since s_resource is still
            // null.
            szString = "???";
            if (CnfgLog.isDebugEnabled())
                CnfgLog.debug( "getMessage() - " + e.getMessage() + ", string is now "+ szString);
        }
        catch( java.util.MissingResourceException e )
        {
            if (CnfgLog.isDebugEnabled())
                CnfgLog.debug( "getMessage() - " + e.getMessage() );
        }
        return szString;
    }

	public static String getMessage(String szResource, Object[] args)
	{
		String sFormattedMsg = null;
        String sMsgFormat = getMessage(szResource);

        // A null lookup result skips formatting and returns null. The accelerator side effect of
        // the lookup still applies.
        if (sMsgFormat != null) {
            StringBuffer newMsgFormat = new StringBuffer(sMsgFormat.length());
            int idx = 0;

            // single quotes are escape characters for MessageFormat, so double
            // them up to keep them as literal quotes
            while ((idx = sMsgFormat.indexOf('\'')) != -1) {
                newMsgFormat.append(sMsgFormat.substring(0, idx));
                newMsgFormat.append("''");
                sMsgFormat = sMsgFormat.substring(idx + 1);
            }
            newMsgFormat.append(sMsgFormat);
            MessageFormat oMsgFormatter = new MessageFormat("");
            oMsgFormatter.applyPattern(newMsgFormat.toString());
            sFormattedMsg = oMsgFormatter.format(args);
        }
        return sFormattedMsg;
    }
}

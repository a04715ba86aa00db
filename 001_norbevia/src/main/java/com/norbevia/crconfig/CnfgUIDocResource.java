package com.norbevia.crconfig;

import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *
 * This class manages the loading of the appropriate resource bundles
 * into memory.  
 *
 *
 */
public class CnfgUIDocResource {
    /**
     * Maps a bundle base name to its loaded ResourceBundle; "config" is the default name.
     */
    private static Hashtable s_resourceMap = new Hashtable(); 	
    /**
     * Mnemonic found by the most recent getMessage call; read it right after that call, since the
     * next call overwrites it.
     */
    private static char s_acceleratorChar;
    
	/** Set resource bundle.
		@param bundle */	
	public static void setResourceBundle(ResourceBundle bundle)
	{
        setResourceBundle(bundle, "config");
	}
 
	/** Set resource bundle.
		Public method to initialize the gateway's resources
		and ensure that we have a resource for the current locale.
		@param msgBaseName the name of the properties file to load */
	public static void setResourceBundle(String msgBaseName) 
	{
        if (msgBaseName != null && msgBaseName.length() != 0) {
            // A base name is loaded only once; a later call keeps the first bundle even if the
            // locale has changed.
            if (s_resourceMap.containsKey(msgBaseName) == true) {
                return;
            }

            Locale    locale = CnfgResource.getLocale();
        
            try {
                // getBundle falls back through the locale chain to the base file; the exception
                // means even the base file is missing.
                ResourceBundle rb = ResourceBundle.getBundle(msgBaseName, locale);
                setResourceBundle(rb, msgBaseName);
                if (CnfgLog.isDebugEnabled()) {
                    CnfgLog.debug("CnfgUIDocResource::setResourceBundle() - Found '" + msgBaseName + "' property for locale '" + rb.getLocale() + "'");
                }
            } catch (MissingResourceException mre) {
                CnfgLog.error(mre);
                CnfgLog.error("CnfgUIDocResource::setResourceBundle() - Property file '" + msgBaseName + "' for locale '" + locale.getDisplayName(Locale.ENGLISH) + "' not found. As well, unable to find the default property file.");
            }
        }
	}
 
	/** Set resource bundle.
		Public method to initialize the gateway's resources
		and ensure that we have a resource for the current locale.
		@param bundle 
		@param msgBaseName the name of the properties file to load */
	public static void setResourceBundle(ResourceBundle bundle, String msgBaseName) 
	{
	    // Replaces any bundle already registered under this name.
	    s_resourceMap.put(msgBaseName, bundle);
	}

	/** Get last accelerator character.
		The mnemonic is the character following a single "&" in the message,
		and the & is stripped out. A "&&" is reduced to a literal "&" and
		sets no mnemonic. If a & is used as the first
		character, then the & is stripped out
		@return char */	
	public static char getLastAccelerator() {
	    return s_acceleratorChar;
	}

    /** Get message.
        Helper method to get message strings from the default resource bundle.
        Intended for use when no parameter substitution required.
        The accelerator char (if one exists) is stripped from the
        string returned.
        @param szResource
        @return String */
	public static String getMessage(String szResource) 
	{
        return getMessage(szResource, "config");
	}

    /** Get message.
        Helper method to get message strings from the named resource bundle.
        Intended for use when no parameter substitution required.
        The accelerator char (if one exists) is stripped from the
        string returned.
        @param szResource
        @param msgBaseName
        @return String */
	public static String getMessage(String szResource, String msgBaseName) 
	{
         if ((msgBaseName == null) || (msgBaseName.length() == 0)) {
            msgBaseName = "config";
        }
        String szString = null;
        String resourceString;
		int    aPos, iPos;
		// Reset so a message without a mnemonic does not report the previous message's one.
		s_acceleratorChar = (char)0;
        
        try {
            
            // An unregistered base name yields a null bundle; the resulting NullPointerException
            // is caught and "???" is returned.
            ResourceBundle resource = (ResourceBundle)s_resourceMap.get(msgBaseName);  
            resourceString = resource.getString(szResource);

            // Only the first "&&" is reduced, and no mnemonic is set: "Save && Exit" becomes "Save
            // & Exit".
            aPos = resourceString.indexOf("&&");
            if (aPos >= 0) {
                if (aPos == 0) { // Add substring not containing first char
                    szString = resourceString.substring(aPos+1);
                } else {
                    // Add substring up to but not including arg matching '&&' string
                    szString = resourceString.substring(0,aPos)  
                             + resourceString.substring(aPos+1);  // Add sub-string after '&&'  
                }               
            } else {
                // Only the first single "&" is handled: "Sa&ve" becomes "Save" with mnemonic 'v'.
                iPos = resourceString.indexOf("&");
                if (iPos >= 0) {
                    if (iPos == 0) {   // Add substring not containing first char
                      szString = resourceString.substring(iPos+1); 
   	                } else {
                        szString = resourceString.substring(0,iPos)  
                                 + resourceString.substring(iPos+1);   
                    }
                    s_acceleratorChar = resourceString.charAt(iPos+1);               
                } else {
                    szString = resourceString;
                }
            }    	
        } catch (NullPointerException e) {
            szString = "???";
            if (CnfgLog.isDebugEnabled()) {
                CnfgLog.debug("CnfgUIDocResource::getMessage() - " + e.getMessage() + ", string is now " + szString);
             }
    	} catch (MissingResourceException e) {
            if (CnfgLog.isDebugEnabled()) {
                CnfgLog.debug("CnfgUIDocResource::getMessage() - " + e.getMessage());
            }		
	    }

        return szString;
    }
    
}

/*
 * A singleton that holds preferences as string key/value pairs in memory. The constructor loads
 * them once from a UTF-8 file resolved through DataManager, and saveSettings writes them back.
 * Before reading, the constructor migrates a legacy crconfig.prefs: an existing cogconfig.prefs is
 * renamed to a timestamped backup, then the legacy file is renamed to take its place. The setters
 * change only the in-memory table, and nothing reaches the file until saveSettings runs.
 * getProperty returns the stored text, or converts it to Integer or Boolean on request, using a
 * default when the key is absent.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.DataManagerException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

//
// CnfgPreferences class
//
public class CnfgPreferences {
	private static final CnfgPreferences INSTANCE = new CnfgPreferences();

	/**
	 * It is assigned before the file is opened, so it stays null only when path resolution throws;
	 * saveSettings then tries to resolve the path again.
	 */
	File m_PrefsFile = null;

	/**
	 * This holds the cogconfig.prefs path, the same file that is read and saved after migration.
	 */
	protected static final String CRCONFIG_PREFS_FILE = "../configuration/cogconfig.prefs";

	private Hashtable m_map = new Hashtable();
	
	public static CnfgPreferences getInstance() 
	{
		return INSTANCE;
	}

	private CnfgPreferences() 
	{
		try {
			String sCRConfigPrefs = "../configuration/crconfig.prefs";
			
			File CRConfigPrefs = DataManager.getInstance ( ).resolveEffectiveFilePath ( sCRConfigPrefs );
		
			// check if crconfig.prefs need to be rename as cogconfig.prefs
			if(CRConfigPrefs.exists())
			{
				String sCogConfigPrefs = "../configuration/cogconfig.prefs";
				
				File cogPrefsFile = DataManager.getInstance ( ).resolveEffectiveFilePath ( sCogConfigPrefs );
				
				// backup existing cogconfig.prefs using the date and time format
				if(cogPrefsFile.exists()){
										
					// kk gives hours 1 to 24, so the backup name holds a 14-digit stamp that
					// changes every second.
					SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddkkmmss");
					String timeStamp = formatter.format(new Date());
					String sCogPrefsBak = "../configuration/cogconfig_" + timeStamp
							+ "_backup.prefs";
					// A failed backup rename is only logged, and the constructor still goes on to
					// rename the legacy file to the same target path.
					if(!cogPrefsFile.renameTo( DataManager.getInstance ( ).resolveEffectiveFilePath ( sCogPrefsBak )))
					{						
						Object arg[] = {sCogConfigPrefs, sCogPrefsBak};
						CnfgLog.error(CnfgResource.getMessage("Message.error.copy.file", arg ));
					}
				}
				
				// rename crconfig.prefs to cogconfig.prefs
				if(!CRConfigPrefs.renameTo( DataManager.getInstance ( ).resolveEffectiveFilePath ( CRCONFIG_PREFS_FILE ))){					
					Object arg[] = {sCRConfigPrefs, CRCONFIG_PREFS_FILE};
					CnfgLog.error(CnfgResource.getMessage("Message.error.copy.file", arg));
				}
			}else {				
				if(CnfgLog.isDebugEnabled())
					CnfgLog.debug("crconfig.prefs was not found...");
			}
	
			// Read in preferences
			m_PrefsFile = DataManager.getInstance ( ).resolveEffectiveFilePath ( CRCONFIG_PREFS_FILE );
			
			FileInputStream fis = new FileInputStream(m_PrefsFile);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader reader = new BufferedReader(isr);
				
			// Parse each line as ARG=value.
			for (String sLine = reader.readLine(); sLine != null; sLine = reader
					.readLine()) {
				// Lines whose first non-blank character is '#' are skipped; a '#' later in a line
				// stays part of the value.
				if (sLine.trim().indexOf("#") != 0) {
					// not a comment.. let's give it a go
					int index = sLine.indexOf("=");
					// The split is at the first '=' and nothing is trimmed, so "a=b=c" stores key
					// "a" with value "b=c" and " k = v" keeps its spaces; lines without '=' are
					// dropped.
					if (index != -1) {
						// found the equals.. get everything to the left
						m_map.put(sLine.substring(0, index), sLine
								.substring(index + 1));
					}
				}
			}
			reader.close();
		} catch (DataManagerException e) {
			CnfgLog.error(e);
		} catch (FileNotFoundException e) {
			if ( CnfgLog.isDebugEnabled() ) CnfgLog.debug(e);
			
			// With no prefs file, the table starts with this single default entry. m_PrefsFile is
			// already set, so a later saveSettings creates the file at that path.
			m_map.put("DebugExcludeInstalledCmpLst",
					"DS DSNETC DSNETS PLANNING8 CCD");
		} catch (IOException e) {
			CnfgLog.error(e);
		}
	}

	public void setProperty(String sProperty, String sValue) {
		m_map.put(sProperty, sValue);
	}

	public void setProperty(String sProperty, double value) {
		// intValue truncates toward zero, so 12.7 is stored as "12" and -3.9 as "-3".
		StringBuffer sb = new StringBuffer().append(
				new Double(value).intValue());
		m_map.put(sProperty, sb.toString());
	}

	public void setProperty(String sProperty, Boolean value) {
		// value must not be null; it is stored as "true" or "false".
		m_map.put(sProperty, value.toString());
	}

	public Object getProperty(String sProperty, Class convertTo) {
		// With no default, a missing key gives null for String and Integer (both parses fail) and
		// false for Boolean.
		return getProperty(sProperty, null, convertTo);
	}

	public Object getProperty(String sProperty, String sDefault, Class convertTo) {
		String sValue = (String) m_map.get(sProperty);

		sValue = (sValue == null) ? sDefault : sValue;

		// The Class objects are loaded once, cached in the static fields and compared by identity;
		// any other class, or null, returns the raw string.
		if (convertTo == (integerClass == null ? (integerClass = classForName("java.lang.Integer"))
				: integerClass)) {
			try {
				return new Integer(sValue);
			} catch (java.lang.NumberFormatException e1) {
				try {
					// Stored "abc" with default "5" returns 5; with a null default, both parses
					// fail and null is returned.
					return new Integer(sDefault);
				} catch (java.lang.NumberFormatException e2) {
					return null;
				}
			}
		} else if (convertTo == (booleanClass == null ? (booleanClass = classForName("java.lang.Boolean"))
				: booleanClass)) {
			// new Boolean gives true only for "true" in any case; null or any other text gives
			// false.
			return new Boolean(sValue);
		}

		return sValue;
	}

	public void saveSettings() {
		// If the prefs file object is null (i.e. there is no cogconfig.prefs
		// file, re-create
		if (m_PrefsFile == null ) {
			try {
				m_PrefsFile = DataManager.getInstance ( ).resolveEffectiveFilePath ( CRCONFIG_PREFS_FILE );
			} catch(DataManagerException e) {
				CnfgLog.error(e);
				return;
			}
		}

		try {
			FileOutputStream fou = new FileOutputStream(m_PrefsFile);
			OutputStreamWriter osw = new OutputStreamWriter(fou, "UTF-8");
			
			BufferedWriter writer = new BufferedWriter(osw);

			// Hashtable enumeration order is unspecified, so keys can be written in any order, and
			// comment lines from the loaded file are not written back.
			Enumeration e = m_map.keys();
			while (e.hasMoreElements()) {
				String sKey = (String) e.nextElement();
				String sValue = (String) m_map.get(sKey);

				// Each entry is written as key=value ending in "\n", the format the constructor
				// parses.
				writer.write(sKey + "=" + sValue + "\n");
			}

			writer.close();
		} catch (FileNotFoundException e) {
			// If the file cannot be opened, this is logged only in debug mode and the settings
			// stay in memory only.
			if ( CnfgLog.isDebugEnabled() ) CnfgLog.debug(e);
		} catch (IOException e) {
			CnfgLog.error(e);
		}
	}

	static Class integerClass;
	static Class booleanClass;

	/**
	 * Loads a class by name, turning a missing class into a NoClassDefFoundError.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}

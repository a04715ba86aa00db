package com.norbevia.i18n;

import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.ULocale;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.xerces.util.EncodingMap;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * All state is static and shared across the JVM. General lists and mappings come from the
 * configuration XML, and per-language descriptions come from resource files resolved against the
 * bin directory.
 */
public final class ToolkitResources {

	/**
	 * A reader built without a charset uses the platform default, so this captures the JVM's
	 * default encoding name as InputStreamReader reports it.
	 */
	private static String m_defaultEncoding = (new InputStreamReader(new ByteArrayInputStream(new byte[1]))).getEncoding();

	private static boolean m_resourcesLoaded = false;

	/**
	 * Each per-language cache (locales, time zones, currencies, word translations) holds at most
	 * this many languages.
	 */
	private static final int m_cacheCapacity = 3;

	// Constants and variables for locales, time zones and other settings
	private static final String I18N_CURRENCY_RES_BASE = "./ccli18nrescr_";

	private static final String I18N_TIMEZONE_RES_BASE = "./ccli18nrestz_";

	private static final String I18N_LOCALE_RES_BASE = "./ccli18nreslc_";

	private static final String I18N_WORDTRANSL_RES_BASE = "./ccli18nreswd_";

	private static String I18N_CONFIG_RES_NAME = "./i18n_res.xml";

	private static final String I18N_RES_EXT = ".xml";

	private static Map m_translations = null;

	private static List m_translationsFifoCache = null;

	private static final String m_noDescriptionID = "noDescription";

	private static Map m_currencies = null;

	private static List m_currencyFifoCache = null;

	private static Map m_timeZones = null;

	private static List m_tzFifoCache = null;

	private static List m_timeZoneIDs = null;

	private static Map m_locales = null;

	private static List m_localeFifoCache = null;

	private static List m_localeIDs = null;

	private static Map m_langToDefaultLocaleMap = null;

	private static final String m_defaultLang = "en";

	private static final Locale m_defaultLocale = Locale.US;

	private static final ULocale m_defaultULocale = ULocale.US;

	private static final String m_defaultTimeZoneId = TimeZone.getDefault().getID();

	private static String m_binDirectoryPath = null;

	private static Object m_mutex = new Object();

	private static boolean m_encodingMapUpdated = false;

	private static final char m_dashChar = '-';

	private static final char m_dotChar = '.';

	private static final char m_underscoreChar = '_';

	private static final String m_emptyString = "";

	private static Map m_currncySymbols = null;

	private static Map m_backComaptTZ = null;

	private static Map m_backComaptOldTZ = null;

	public static String getDefaultEncoding() {
		return m_defaultEncoding;
	}

	/**
	 * This only has an effect before the general resources are first loaded; after that,
	 * m_resourcesLoaded blocks any reload.
	 */
	public static void setReourceFileName(String fileName) {
		I18N_CONFIG_RES_NAME = fileName;
	}

	public static String normalizeEncoding(String encoding) {
		if (!m_encodingMapUpdated) {
			// The extra mappings are registered in the shared Xerces EncodingMap once per JVM; the
			// double check keeps concurrent first callers from all doing it.
			synchronized (m_mutex) {
				if (!m_encodingMapUpdated) {
					// fill out updated encoding table
					EncodingMap.putJava2IANAMapping("ASCII", "ASCII");
					EncodingMap.putJava2IANAMapping("Cp1140", "IBM-1140");
					EncodingMap.putJava2IANAMapping("Cp1141", "IBM-1141");
					EncodingMap.putJava2IANAMapping("Cp1142", "IBM-1142");
					EncodingMap.putJava2IANAMapping("Cp1143", "IBM-1143");
					EncodingMap.putJava2IANAMapping("Cp1144", "IBM-1144");
					EncodingMap.putJava2IANAMapping("Cp1145", "IBM-1145");
					EncodingMap.putJava2IANAMapping("Cp1146", "IBM-1146");
					EncodingMap.putJava2IANAMapping("Cp1147", "IBM-1147");
					EncodingMap.putJava2IANAMapping("Cp1148", "IBM-1148");
					EncodingMap.putJava2IANAMapping("Cp1149", "IBM-1149");
					EncodingMap.putJava2IANAMapping("Cp1250", "WINDOWS-1250");
					EncodingMap.putJava2IANAMapping("Cp1251", "WINDOWS-1251");
					EncodingMap.putJava2IANAMapping("Cp1252", "WINDOWS-1252");
					EncodingMap.putJava2IANAMapping("Cp1253", "WINDOWS-1253");
					EncodingMap.putJava2IANAMapping("Cp1254", "WINDOWS-1254");
					EncodingMap.putJava2IANAMapping("Cp1255", "WINDOWS-1255");
					EncodingMap.putJava2IANAMapping("Cp1256", "WINDOWS-1256");
					EncodingMap.putJava2IANAMapping("Cp1257", "WINDOWS-1257");
					EncodingMap.putJava2IANAMapping("Cp1258", "WINDOWS-1258");
					EncodingMap.putJava2IANAMapping("GB18030", "GB18030");
					EncodingMap.putJava2IANAMapping("ISO8859_15_FDIS", "ISO-8859-15");
					EncodingMap.putJava2IANAMapping("TIS620", "TIS-620");
					m_encodingMapUpdated = true;
				}
			}
		}

		// Maps a Java name to its IANA name, e.g. "Cp1252" gives "WINDOWS-1252". A name that is
		// already a known IANA name is returned unchanged, and anything else gives an empty
		// string.
		String result = EncodingMap.getJava2IANAMapping(encoding);

		if (result == null) {
			if (EncodingMap.getIANA2JavaMapping(encoding) != null) {
				return encoding;
			} else {
				return m_emptyString;
			}
		}

		return result;
	}

	/*
	 * Routines to work with time zones.
	 */

	/**
	 * Maps the given time zone name to an equivalent one from the list of supported time zones.
	 * 
	 * @param timeZoneID
	 *            Time zone name
	 * @return An equivalent supported time zone name, or the (possibly mapped) given name if no supported equivalent was found
	 */
	public static String getEquivalentTimeZoneID(String timeZoneID) {
		// make sure our resources are loaded
		try {
			if (m_backComaptOldTZ == null && m_resourcesLoaded == false) {
				loadResources();
			}
		} catch (Exception e) {
			// ignore
		}

		String tmpTimeZoneID = null;

		// try to get old time zone mapping
		// m_backComaptOldTZ == null indicates that something has gone wrong with
		// loading resources

		String mappedTZ = (String) m_backComaptOldTZ.get(timeZoneID);
		if (mappedTZ != null) {
			// use this if we found old time zone mapping
			tmpTimeZoneID = mappedTZ;
		} else {
			// use the original name if we didn't find the old to new time zone mapping
			// the original name is probably the right one in the most cases anyway
			tmpTimeZoneID = timeZoneID;
		}

		List tzList = getTimeZones();
		// try to find if the equivalent is in the supported list of the time zones
		if (tzList != null) {
			int count = 0;
			try {
				count = com.ibm.icu.util.TimeZone.countEquivalentIDs(tmpTimeZoneID);
			} catch (MissingResourceException e) {
				// this condition can occur if GMT+HH:MM is used
				tmpTimeZoneID = "GMT";
			}

			if (count > 0) {
				for (int i = 0; i < count; i++) {
					String sEquivalentID = com.ibm.icu.util.TimeZone.getEquivalentID(tmpTimeZoneID, i);
					// The first equivalent, in ICU's order, that appears in the configured list
					// wins.
					if (tzList.contains(sEquivalentID)) {
						return sEquivalentID;
					}
				}
			}
		}

		// make sure to return something
		return tmpTimeZoneID;
	}

	/**
	 * Get time zone name to use for backward compatibility (e.g. for "PST" it returns "America/Los_Angeles"). The method relies on some internal
	 * static data that may be subject to change.
	 * 
	 * @param timeZoneID
	 *            Time zone name
	 * @return Time zone name for backward compatibility, or the given name if there is no mapping
	 */
	public static String getFallbackTimeZoneID(String timeZoneID) {
		String tzID = m_defaultTimeZoneId;
		// Null or empty input is looked up as the default time zone ID. If that has no mapping,
		// the original null or empty value is returned, not the default.
		if (timeZoneID != null && timeZoneID.length() > 0) {
			tzID = timeZoneID;
		}

		try {
			if (m_backComaptTZ == null && m_resourcesLoaded == false) {
				loadResources();
			}
		} catch (Exception e) {
			// ignore
		}

		String fallback = null;
		fallback = (String) m_backComaptTZ.get(tzID);

		if (fallback != null) {
			return fallback;
		} else {
			// rollback
			return timeZoneID;
		}
	}

	public static String normalizeLocaleIdentifier(String identifier) {
		// Indices are taken from the original string and applied to the lowercased copy, which
		// relies on both having the same length. Examples: "en_US" becomes "en-us", "en_US_POSIX"
		// becomes "en-us.posix", "en__POSIX" becomes "en.posix", and "zh-Hans-CN" becomes "zh-cn".
		StringBuffer normalizedIdentifier = new StringBuffer(identifier.toLowerCase());
		String doubleUnderscore = new String("__");
		int ind = identifier.indexOf(doubleUnderscore);
		// A "__" at index 0 fails this test and falls through to the single-separator handling.
		if (ind > 0) {
			normalizedIdentifier = normalizedIdentifier.replace(ind, ind + doubleUnderscore.length(), String.valueOf(m_dotChar));
		} else {
			// replace the first appearance of '_' with '-' (or find the first '-')
			ind = identifier.indexOf(m_underscoreChar);
			if (ind >= 0) {
				normalizedIdentifier = normalizedIdentifier.replace(ind, ind + 1, String.valueOf(m_dashChar));
			} else {
				ind = identifier.indexOf(m_dashChar);
			}

			// replace the second appearance of '_' with '.' (or find the second '-')
			int indSecond = identifier.indexOf(m_underscoreChar, ind + 1);
			if (indSecond >= 0) {
				normalizedIdentifier = normalizedIdentifier.replace(indSecond, indSecond + 1, String.valueOf(m_dotChar));
			} else {
				indSecond = identifier.indexOf(m_dashChar, ind + 1);
			}

			// Remove the part following the language if it is four characters long (a script code)
			if (ind >= 0) {
				if (indSecond < 0) {
					indSecond = normalizedIdentifier.length();
				}

				String afterLang = normalizedIdentifier.substring(ind + 1, indSecond);
				// Only a part of exactly four characters counts as a script. It is removed
				// together with its leading separator, so "zh-hant-tw" becomes "zh-tw".
				if (afterLang.length() == 4) {
					normalizedIdentifier.replace(ind, indSecond, m_emptyString);
				}
			}
		}

		return normalizedIdentifier.toString();
	}

	/**
	 * @return - the map of locale IDs (as a key) and descriptions (as a value). This map is sorted by locale ID.
	 */
	public static Map getLocaleDescriptions(String languageId) {
		Map locales = null;
		String langId = m_defaultLang;
		// The language ID is used as the cache key exactly as given; it is not normalized.
		if (languageId != null && languageId.length() > 0) {
			langId = languageId;
		}

		try {
			// A null map means the general resources have not been set up yet. loadResources()
			// creates the empty caches this branch relies on.
			if (m_locales == null) {
				// Locales and time zones haven't been loaded yet:
				if (!m_resourcesLoaded) {
					loadResources();
				}
				loadResources(m_locales, langId, I18N_LOCALE_RES_BASE, "LOC");

				// Add requested language to the cache queue, if a resource file gave it an entry
				if (m_locales.containsKey(langId)) {
					m_localeFifoCache.add(langId);
				}

				// Return the requested locale data
				locales = (Map) m_locales.get(langId);
			} else {
				locales = (Map) m_locales.get(langId);
				if (locales == null) {
					// The requested language is not in the cache
					if (m_locales.size() >= m_cacheCapacity) {
						// When the cache is full, this evicts the queue entry at index
						// m_cacheCapacity - 1. With three languages queued, that is the one
						// appended last. The requested language is then loaded and appended at the
						// end.
						m_locales.remove(m_localeFifoCache.get(m_cacheCapacity - 1));
						m_localeFifoCache.remove(m_cacheCapacity - 1);
					}
					loadResources(m_locales, langId, I18N_LOCALE_RES_BASE, "LOC");
					if (m_locales.containsKey(langId)) {
						m_localeFifoCache.add(langId);
					}
					locales = (Map) m_locales.get(langId);
				} // if
			} // if
		} catch (Exception ex) {
			// continue
		}

		// Callers get a copy sorted by locale ID, so changing it never touches the cache. A
		// language with no resource file gives an empty map.
		if (locales == null) {
			return new Hashtable();
		} else {
			// Return sorted map
			return new TreeMap(locales);
		}
	}

	/**
	 * Returns the localized description of specified locale.
	 * 
	 * @param localeId
	 *            The locale ISO code (1,2 or 3 parts)
	 * @param languageId
	 *            The current language ISO code, e.g. "en" or "en-au"
	 * @return localized description of the locale or default description if real one is not found
	 */
	public static String getLocaleDescription(String localeId, String languageId) {
		String normLocaleID = normalizeLocaleIdentifier(localeId);
		try {
			Map descriptions = getLocaleDescriptions(languageId);
			String description = (String) descriptions.get(normLocaleID);

			if (description != null) {
				return description;
			}
		} catch (Exception ex) {
			// continue populating the default description
		}

		// populate the default labels:
		Locale locale = getLocaleFromStringID(localeId);
		Locale displayLocale = getLocaleFromStringID(languageId);
		// The JDK echoes the code back when it has no display name. If any part comes back that
		// way, the result becomes the normalized ID plus the localized "No description", e.g. "xx
		// (No description)".
		if ((locale.getDisplayCountry(displayLocale).toLowerCase().equals(locale.getCountry().toLowerCase()) && locale.getCountry().length() > 0)
				|| (locale.getDisplayLanguage(displayLocale).toLowerCase().equals(locale.getLanguage().toLowerCase()) && locale.getLanguage()
						.length() > 0)
				|| (locale.getDisplayVariant(displayLocale).toLowerCase().equals(locale.getVariant().toLowerCase()) && locale.getVariant()
						.length() > 0)) {
			return normalizeLocaleIdentifier(locale.toString()) + " (" + getNoDescriptionWords(languageId) + ")";
		}

		// positive return:
		return locale.getDisplayName(displayLocale);
	}

	/**
	 * Splits the normalized form "lang-country.variant", or "lang.variant", into Locale parts. For
	 * example "en-us.posix" gives ("en", "us", "posix").
	 */
	private static Locale getLocaleFromStringID(String localeID) {
		String normLocaleID = normalizeLocaleIdentifier(localeID);
		int indDash = normLocaleID.indexOf(m_dashChar);
		String language = m_emptyString;
		String country = m_emptyString;
		String variant = m_emptyString;

		if (indDash < 0) {
			int indDot = normLocaleID.indexOf(m_dotChar);
			if (indDot >= 0) {
				language = normLocaleID.substring(0, indDot);
				variant = normLocaleID.substring(indDot + 1);
			} else {
				language = normLocaleID;
			}
		} else {
			int indDot = normLocaleID.indexOf(m_dotChar, indDash + 1);
			language = normLocaleID.substring(0, indDash);
			if (indDot >= 0) {
				country = normLocaleID.substring(indDash + 1, indDot);
				variant = normLocaleID.substring(indDot + 1);
			} else {
				country = normLocaleID.substring(indDash + 1);
			}
		}

		return new Locale(language, country, variant);
	}

	/**
	 * Returns the description of specified locale in English. Method is equivalent to getLocaleDescription(locale, "en")
	 * 
	 * @param localeId
	 *            The locale ISO code (1,2 or 3 parts)
	 * @return localized description of the locale or default description if real one is not found.
	 */
	public static String getLocaleDescription(String localeId) {
		return getLocaleDescription(localeId, m_defaultLang);
	}

	/**
	 * Retrieves the list of the available locales (locale IDs). The list is sorted in lexicographic order.
	 * 
	 * @return List of strings with the available locale IDs. Returns empty list if the available locales are not defined in the xml resource
	 *         file.
	 */
	public static List getLocaleIDs() {
		return getLocales();
	}

	public static List getLocales() {
		try {
			if (!m_resourcesLoaded) {
				loadResources();
			}
		} catch (Exception ex) {
			// continue
		}

		// Return copy of the locale IDs list.
		return new ArrayList(m_localeIDs);
	}

	public static boolean validateLocaleId(String localeId) {
		ArrayList list = (ArrayList) getLocales();

		String normLocaleId = normalizeLocaleIdentifier(localeId);
		return list.contains(normLocaleId);
	}

	/**
	 * @param timeZoneId
	 *            The Id of the time zone.
	 * @param languageId
	 *            The current language ISO Id, e.g. "en" or "en-au" If this parameter is omitted, "en" is used.
	 * @return timeZoneDescription If the description is not found, default value is "<time-zone-Id> - No description".
	 */
	public static String getTimeZoneDescription(String timeZoneId, String languageId) {
		try {
			Map descriptions = getTimeZoneDescriptions(languageId);
			String description = (String) descriptions.get(timeZoneId);

			if (description != null) {
				return description;
			}
		} catch (Exception ex) {
			// continue populating the default description
		}

		// positive return:
		return timeZoneId + " - " + getNoDescriptionWords(languageId);

	}

	/**
	 * @param timeZoneId
	 *            The Id of the time zone.
	 * @return timeZoneDescription If the description is not found, default value is "<time-zone-Id> - No description".
	 */
	public static String getTimeZoneDescription(String timeZoneId) {
		return getTimeZoneDescription(timeZoneId, m_defaultLang);
	}

	/**
	 * Retrieves the list of the available time zones (time zone IDs). The list is sorted by offset.
	 * 
	 * @return List of strings with the available time zone IDs. Returns empty list if the available time zones are not defined in the xml
	 *         resource file.
	 */
	public static List getTimeZones() {
		try {

			if (!m_resourcesLoaded) {
				loadResources();
			}
		} catch (Exception ex) {
			// continue
		}

		// Return copy of the time zones IDs list.
		return new ArrayList(m_timeZoneIDs);
	}

	/**
	 * Returns all the time zone IDs and descriptions defined for the given language. The order of representation if first by offset; time zones
	 * with the same offset are sorted lexicographically.
	 * 
	 * @param languageId
	 *            The current language ISO Id, e.g. "en" or "en-au" If this parameter is omitted, "en" is used.
	 * @return Map of the time zone Ids (keys) and time zone descriptions (values)
	 */
	public static Map getTimeZoneDescriptions(String languageId) {
		Map tz = null;
		String langId = m_defaultLang;
		if (languageId != null && languageId.length() > 0) {
			langId = languageId;
		}

		try {
			// No loadResources() call is needed here, because loadTimeZones runs it before
			// touching m_timeZones.
			if (m_timeZones == null) {
				// Locales and time zones haven't been loaded yet:
				loadTimeZones(langId);
				// Add requested language to the cache queue, if a resource file gave it an entry
				if (m_timeZones.containsKey(langId)) {
					m_tzFifoCache.add(langId);
				}
				// Return the requested time zone data
				tz = (Map) m_timeZones.get(langId);
			} else {
				tz = (Map) m_timeZones.get(langId);
				if (tz == null) {
					// The requested language is not in the cache
					if (m_timeZones.size() >= m_cacheCapacity) {
						// Eviction works as for locales: the queue entry at index 2, the most
						// recently appended language, is dropped before the new one is loaded.
						m_timeZones.remove(m_tzFifoCache.get(m_cacheCapacity - 1));
						m_tzFifoCache.remove(m_cacheCapacity - 1);
					}

					loadTimeZones(langId);
					if (m_timeZones.containsKey(langId)) {
						m_tzFifoCache.add(langId);
					}
					tz = (Map) m_timeZones.get(langId);
				} // if
			} // if
		} catch (Exception ex) {
			// continue returning empty map
		}

		if (tz == null) {
			return new Hashtable();
		} else {
			// The copy is ordered by TimeZoneOffsetComparator rather than by ID.
			Map returnMap = new TreeMap(new TimeZoneOffsetComparator());
			returnMap.putAll(tz);

			return returnMap;
		}
	}

	public static Map getCurrencyDescriptions(String languageId) {
		Map currencies = null;
		String langId = m_defaultLang;
		if (languageId != null && languageId.length() > 0) {
			langId = languageId;
		}

		try {
			if (m_currencies == null) {
				// Currencies haven't been loaded yet:
				if (!m_resourcesLoaded) {
					loadResources();
				}
				loadResources(m_currencies, langId, I18N_CURRENCY_RES_BASE, "CRD");
				// Add requested language to the cache queue, if a resource file gave it an entry
				if (m_currencies.containsKey(langId)) {
					m_currencyFifoCache.add(langId);
				}
				// Return the requested currencies data
				currencies = (Map) m_currencies.get(langId);
			} else {
				currencies = (Map) m_currencies.get(langId);
				if (currencies == null) {
					// The requested language is not in the cache
					if (m_currencies.size() >= m_cacheCapacity) {
						// Eviction works as for locales: the queue entry at index 2, the most
						// recently appended language, is dropped before the new one is loaded.
						m_currencies.remove(m_currencyFifoCache.get(m_cacheCapacity - 1));
						m_currencyFifoCache.remove(m_cacheCapacity - 1);
					}
					loadResources(m_currencies, langId, I18N_CURRENCY_RES_BASE, "CRD");
					if (m_currencies.containsKey(langId)) {
						m_currencyFifoCache.add(langId);
					}
					currencies = (Map) m_currencies.get(langId);
				} // if
			} // if
		} catch (Exception ex) {
			// continue returning empty map
		}

		if (currencies == null) {
			return new Hashtable();
		} else {
			// Unlike the locale and time zone maps, this copy is not sorted.
			return new Hashtable(currencies);
		}
	}

	public static String getNoDescriptionWords(String languageId) {
		String langId = m_defaultLang;
		if (languageId != null && languageId.length() > 0) {
			langId = languageId;
		}

		try {
			Map descriptions = getWordTranslations(langId);
			String description = (String) descriptions.get(m_noDescriptionID);

			// The fallback text is used both when the translations file lacks the "noDescription"
			// entry and when it cannot be loaded.
			if (description == null) {
				return "No description";
			} else {
				return description;
			}
		} catch (Exception ex) {
			// continue returning const description
		}

		// positive return:
		return "No description";
	}

	public static Map getWordTranslations(String languageId) {
		Map words = null;
		String langId = m_defaultLang;
		if (languageId != null && languageId.length() > 0) {
			langId = languageId;
		}

		try {
			if (m_translations == null) {
				// Translations haven't been loaded yet:
				if (!m_resourcesLoaded) {
					loadResources();
				}
				loadResources(m_translations, langId, I18N_WORDTRANSL_RES_BASE, "WDT");
				// Add requested language to the cache queue, if a resource file gave it an entry
				if (m_translations.containsKey(langId)) {
					m_translationsFifoCache.add(langId);
				}
				// Return the requested translated words data
				words = (Map) m_translations.get(langId);
			} else {
				words = (Map) m_translations.get(langId);
				if (words == null) {
					// The requested language is not in the cache
					if (m_translations.size() >= m_cacheCapacity) {
						// Eviction works as for locales: the queue entry at index 2, the most
						// recently appended language, is dropped before the new one is loaded.
						m_translations.remove(m_translationsFifoCache.get(m_cacheCapacity - 1));
						m_translationsFifoCache.remove(m_cacheCapacity - 1);
					}
					loadResources(m_translations, langId, I18N_WORDTRANSL_RES_BASE, "WDT");
					if (m_translations.containsKey(langId)) {
						m_translationsFifoCache.add(langId);
					}
					words = (Map) m_translations.get(langId);
				} // if
			} // if
		} catch (Exception ex) {
			// continue returning empty map
		}

		if (words == null) {
			return new Hashtable();
		} else {
			return new Hashtable(words);
		}
	}

	public static String getCurrencyDescription(String currencyCode, String languageId) {
		String langId = m_defaultLang;
		if (languageId != null && languageId.length() > 0) {
			langId = languageId;
		}

		try {
			Map descriptions = getCurrencyDescriptions(langId);
			String description = (String) descriptions.get(currencyCode);

			if (description != null) {
				return description;
			}
		} catch (Exception ex) {
			// continue populating the default description
		}

		// positive return:
		return "(" + currencyCode + ") - " + getNoDescriptionWords(langId);
	}

	public static String getCurrencyDescription(String currencyCode) {
		return getCurrencyDescription(currencyCode, m_defaultLang);
	}

	public static Locale getDefaultLocaleForCurrentLocale(Locale locale) {
		Locale theDefaultLocale = m_defaultLocale;
		// A null locale, or one with an empty language, gives en_US. When nothing is mapped, the
		// locale passed in is returned.
		if (locale != null && locale.getLanguage().length() != 0) {
			try {
				if (m_langToDefaultLocaleMap == null && !m_resourcesLoaded) {
					loadResources();
				}
			} catch (Exception ex) {
				// m_langToDefaultLocaleMap can be null if
				// loadResources() throws an exception
			}
			try {
				String theCurrentLocaleName = locale.toString();
				String theCurrentLocalespecifier = normalizeLocaleIdentifier(theCurrentLocaleName);
				String theLocale = (String) m_langToDefaultLocaleMap.get(theCurrentLocalespecifier);
				if (theLocale != null && theLocale.length() > 2) {
					String normalized = normalizeLocaleIdentifier(theLocale);
					// The mapped value is normalized first so a four-letter script part is dropped
					// before slicing. For example "zh-hans-cn" becomes "zh-cn", giving language
					// "zh" from 0..2 and country "cn" from 3..5. Values of two characters or
					// fewer, such as "en", skip this and keep the given locale.
					theDefaultLocale = new Locale(normalized.substring(0, 2), normalized.substring(3, 5));
				} else {
					theDefaultLocale = locale;
				}
			} catch (Exception ex) {
				// continue with the locale determined so far
			}
		}
		return theDefaultLocale;
	}

	/*
	 * returns a formatted ULocale object from unformatted localeID string
	 */
	public static ULocale getDefaultLocaleForCurrentLocale(String localeID) {
		ULocale theDefaultLocale = m_defaultULocale;
		if (localeID != null && localeID.length() != 0) {
			try {
				if (m_langToDefaultLocaleMap == null && !m_resourcesLoaded) {
					loadResources();
				}
			} catch (Exception ex) {
				// m_langToDefaultLocaleMap can be null if
				// loadResources() throws an exception
			}
			try {
				String theCurrentLocaleName = localeID;
				String theCurrentLocalespecifier = normalizeLocaleIdentifier(theCurrentLocaleName);
				String theLocale = (String) m_langToDefaultLocaleMap.get(theCurrentLocalespecifier);
				if (theLocale != null) {
					// The mapped value is passed to ULocale unchanged, e.g. "zh-hans-cn". If no
					// value is mapped, the caller's ID is used instead. Any exception leaves
					// en_US.
					theDefaultLocale = new ULocale(theLocale);
				} else {
					theDefaultLocale = new ULocale(localeID);
				}
			} catch (Exception ex) {
				// continue, theDefaultLocale is set to m_defaultULocale during
				// declaration
			}
		}
		return theDefaultLocale;
	}

	/*
	 * returns a formatted ULocale object
	 */
	public static ULocale getDefaultLocaleForCurrentLocale(ULocale locale) {
		ULocale theDefaultLocale = m_defaultULocale;
		if (locale != null && locale.getLanguage().length() != 0) {
			// getName gives the underscore form, e.g. "en_US", which is normalized to "en-us" for
			// the lookup.
			return getDefaultLocaleForCurrentLocale(locale.getName());
		}
		return theDefaultLocale;
	}

	/*
	 * creates a reader that does not resolve external entities
	 */
	private static SAXReader createReader() throws Exception {
		// Both external entity features are turned off, so parsing never fetches external entity
		// content.
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return reader;
	}

	/**
	 * Loads resource with given <code>sectionName</code> from resource file base name <code>resourceBaseName</code>.
	 * 
	 * @param result
	 *            - the map which will be filled up with the resources
	 * @param languageId
	 *            - language ID for which should be loaded appropriate resources
	 * @param resourceBaseName
	 *            - base name of resource file (without language part)
	 * @param sectionName
	 *            - the name of the section which should be loaded
	 * @return <code>true</code> if a resource file was found, <code>false</code> otherwise
	 * @throws Exception
	 *             - if extraction of resources fail.
	 */
	static synchronized boolean loadResources(Map result, String languageId, String resourceBaseName, String sectionName) throws Exception {
		if (!m_resourcesLoaded) {
			loadResources();
		}

		String langId = null;
		if ((languageId == null) || (languageId.length() == 0)) {
			langId = m_defaultLang;
		} else {
			langId = languageId;
		}

		// This method is called by several other methods.
		// So let's try to reduce the number of those methods by making this one
		// work for both currencies and locales descriptions.
		File file = findResourceFile(langId, resourceBaseName);

		if (file != null) {
			SAXReader reader = createReader();
			Document document = reader.read(file);
			// The XPath is absolute, so only files rooted at stringTable with a component named
			// CCL contribute. The section name picks LOC, CRD or WDT entries.
			Element resources = document.getRootElement();

			// process description elements
			List descrElements = resources.selectNodes(new StringBuffer()
					.append("/stringTable/component[@name='CCL']/section[@name='").append(sectionName).append("']/*").toString());

			if (descrElements != null) {
				String idText = null;
				String descrText = null;
				Map idToDescr = new TreeMap();

				for (Iterator i = descrElements.iterator(); i.hasNext();) {
					Element descrElement = (Element) i.next();

					// Entries may be keyed by a "name" or an "id" attribute, and "name" takes
					// precedence. A later entry with the same key overwrites an earlier one.
					Attribute attr = descrElement.attribute("name");
					if (attr == null) {
						attr = descrElement.attribute("id");
					}
					idText = attr.getValue();
					descrText = descrElement.getText();

					idToDescr.put(idText, descrText);
				}
				// Results are stored under the requested language, not under the file that was
				// actually found. So "en-au" served from the "en" file is cached as "en-au", and
				// differently cased IDs are cached separately. If no file is found, nothing is
				// stored and the caller's lookup yields null.
				result.put(langId, idToDescr);
			}

			// The result is true whenever the file exists, even if the section was missing and
			// nothing was stored.
			return true;
		} else {
			/*
			 * no file -> return false and leave it to the calling routine to handle the situation.
			 */
			return false;
		}
	}

	/*
	 * loads time zone IDs resources for specified language.
	 */
	private static synchronized void loadTimeZones(String languageId) throws Exception {
		if (!m_resourcesLoaded) {
			loadResources();
		}

		String langId = null;
		if ((languageId == null) || (languageId.length() == 0)) {
			langId = m_defaultLang;
		} else {
			langId = languageId;
		}

		File file = findResourceFile(langId, I18N_TIMEZONE_RES_BASE);
		if (file != null) {
			SAXReader reader = createReader();
			Document document = reader.read(file);
			Element resources = document.getRootElement();

			// process time zone description elements
			List tzDescrElements = resources.selectNodes("/stringTable/component[@name='CCL']/section[@name='TZ']/*");

			if (tzDescrElements != null) {
				Element tzDescrElement = null;
				String tzIDText = null;
				String tzDescrText = null;
				Map tzIDToDescr = new TreeMap(new TimeZoneOffsetComparator());
				StringBuffer tmpBuffer = null;
				int index = 0;
				String doubleDot = "..";
				String plusSign = "+";
				char forwardSlash = '/';

				for (Iterator i = tzDescrElements.iterator(); i.hasNext();) {
					tzDescrElement = (Element) i.next();

					tzIDText = tzDescrElement.attribute("id").getValue();
					// Only the first ".." is turned into "+", and it must be replaced before
					// single dots become slashes, or it would end up as "//". For example
					// "Etc.GMT..5" becomes "Etc/GMT+5", and "America.New_York" becomes
					// "America/New_York".
					index = tzIDText.indexOf(doubleDot);
					if (index >= 0) {
						tmpBuffer = new StringBuffer(tzIDText);
						tzIDText = tmpBuffer.replace(index, index + doubleDot.length(), new String(plusSign)).toString();
					}
					tzIDText = tzIDText.replace(m_dotChar, forwardSlash);
					tzDescrText = tzDescrElement.getText();

					tzIDToDescr.put(tzIDText, tzDescrText);
				}

				m_timeZones.put(langId, tzIDToDescr);
			}
		}
	}

	private static String normalizeLocaleNameToResourceFormat(String localeId) {
		if (localeId == null || localeId.length() == 0) {
			return "en";
		} else {
			// Converts to the file-name form: "en.posix" becomes "en--posix" and "en-us.posix"
			// becomes "en-us-posix". The result is lowercased, and null or empty gives "en".
			StringBuffer result = new StringBuffer(localeId);
			int indDash = localeId.indexOf(m_dashChar);
			int indDot = localeId.indexOf(m_dotChar);
			if (indDash < 0) {
				if (indDot >= 0) {
					// replace the dot with a double dash to match the file name
					// convention
					result = result.replace(indDot, indDot + 1, new String("--"));
				}
			} else {
				if (indDot >= 0) {
					// replace the dot with a dash to match the file name
					// convention
					result = result.replace(indDot, indDot + 1, new String("-"));
				}
			}

			return result.toString().toLowerCase();
		}
	}

	private static File findResourceFile(String localeId, String resBase) {
		String normLangId = normalizeLocaleNameToResourceFormat(localeId);

		// Lookup order for "en-us-posix": "<base>en-us-posix.xml", then "en-us", then "en". A name
		// with "--" gets only one retry, with the variant cut off. There is no fallback to the
		// default language, so an unmatched language yields null.
		File file = new File(convertToAbsolutePath(new StringBuffer().append(resBase).append(normLangId).append(I18N_RES_EXT).toString()));
		if (file.exists()) {
			// return immediately if the file exists
			return file;
		} else {
			// The file doesn't exist; parse resource file name to extract
			// locale ID that represents real file name.
			// Start removing the last part.

			int indDoubleDash = normLangId.lastIndexOf("--");
			if (indDoubleDash >= 0) {
				// remove the variant part and the double dash as well
				normLangId = normLangId.substring(0, indDoubleDash);
				file = new File(convertToAbsolutePath(new StringBuffer().append(resBase).append(normLangId).append(I18N_RES_EXT).toString()));

				if (file.exists()) {
					return file;
				}
			} else {
				int indDash = normLangId.lastIndexOf(m_dashChar);
				if (indDash >= 0) {
					// remove the last part and the dash as well
					normLangId = normLangId.substring(0, indDash);
					file = new File(convertToAbsolutePath(new StringBuffer().append(resBase).append(normLangId).append(I18N_RES_EXT).toString()));

					if (file.exists()) {
						return file;
					}

					indDash = normLangId.lastIndexOf(m_dashChar);
					if (indDash >= 0) {
						// remove the country part as well
						normLangId = normLangId.substring(0, indDash);
						file = new File(convertToAbsolutePath(new StringBuffer().append(resBase).append(normLangId).append(I18N_RES_EXT)
								.toString()));

						if (file.exists()) {
							return file;
						}
					}
				}
			}
		} // if

		return null;
	}

	/**
	 * @param currencyCode
	 * @return currency symbol
	 */
	public static String getSymbolForCurrencyCode(String currencyCode) {
		if (m_currncySymbols == null) {
			synchronized (m_mutex) {
				if (m_currncySymbols == null) {
					m_currncySymbols = new HashMap();
					// this rough approach is required since JDK and ICU (currently we use) do not provide
					// a way to navigate over the supported locales and find the symbol from currency code
					Locale[] availLoc = { new Locale("ar", "AE"), new Locale("sq", "AL"), new Locale("es", "AR"), new Locale("de", "AT",
							"PREEURO"), new Locale("en", "AU"), new Locale("en", "BE", "PREEURO"), new Locale("bg", "BG"),
							new Locale("ar", "BH"), new Locale("es", "BO"), new Locale("pt", "BR"), new Locale("en", "BW"),
							new Locale("be", "BY"), new Locale("en", "CA"), new Locale("de", "CH"), new Locale("es", "CL"),
							new Locale("zh", "CN"), new Locale("es", "CO"), new Locale("es", "CR"), new Locale("cs", "CZ"), new Locale("de",
									"DE", "PREEURO"), new Locale("da", "DK"), new Locale("es", "DO"), new Locale("ar", "DZ"), new Locale("es",
									"EC"), new Locale("et", "EE"), new Locale("ar", "EG"), new Locale("es", "ES", "PREEURO"), new Locale("fi",
									"FI", "PREEURO"), new Locale("fr", "FR", "PREEURO"), new Locale("en", "GB"), new Locale("el", "GR",
									"PREEURO"), new Locale("es", "GT"), new Locale("zh", "HK"), new Locale("es", "HN"), new Locale("hr", "HR"),
							new Locale("hu", "HU"), new Locale("id", "ID"), new Locale("en", "IE", "PREEURO"), new Locale("he", "IL"),
							new Locale("en", "IN"), new Locale("ar", "IQ"), new Locale("fa", "IR"), new Locale("is", "IS"), new Locale("it",
									"IT", "PREEURO"), new Locale("ar", "JO"), new Locale("ja", "JP"), new Locale("sw", "KE"), new Locale("ko",
									"KR"), new Locale("ar", "KW"), new Locale("ar", "LB"), new Locale("lt", "LT"), new Locale("de", "LU",
									"PREEURO"), new Locale("lv", "LV"), new Locale("ar", "LY"), new Locale("ar", "MA"), new Locale("mk", "MK"),
							new Locale("zh", "MO"), new Locale("mt", "MT"), new Locale("es", "MX"), new Locale("es", "NI"), new Locale("nl",
									"NL", "PREEURO"), new Locale("no", "NO"), new Locale("en", "NZ"), new Locale("ar", "OM"), new Locale("es",
									"PA"), new Locale("es", "PE"), new Locale("en", "PH"), new Locale("pl", "PL"), new Locale("pt", "PT",
									"PREEURO"), new Locale("es", "PY"), new Locale("ar", "QA"), new Locale("ro", "RO"), new Locale("ru", "RU"),
							new Locale("ar", "SA"), new Locale("ar", "SD"), new Locale("sv", "SE"), new Locale("sl", "SI"), new Locale("sk",
									"SK"), new Locale("es", "SV"), new Locale("ar", "SY"), new Locale("th", "TH"), new Locale("ar", "TN"),
							new Locale("tr", "TR"), new Locale("zh", "TW"), new Locale("sw", "TZ"), new Locale("uk", "UA"), new Locale("en",
									"US"), new Locale("es", "UY"), new Locale("es", "VE"), new Locale("vi", "VN"), new Locale("ar", "YE"),
							new Locale("sh", "YU"), new Locale("en", "ZA"), new Locale("en", "ZW"), new Locale("zh", "SG"),
							new Locale("fr", "FR") };
					DecimalFormat formatter = null;
					DecimalFormatSymbols fmtSmbls = null;
					String xxx = "XXX";
					String currCode = null;
					String currSymb = null;
					for (int i = 0; i < availLoc.length; ++i) {
						formatter = (DecimalFormat) NumberFormat.getCurrencyInstance(availLoc[i]);
						fmtSmbls = formatter.getDecimalFormatSymbols();

						currCode = fmtSmbls.getInternationalCurrencySymbol();
						currSymb = fmtSmbls.getCurrencySymbol();

						// The placeholder code "XXX" is stored as returned; other codes are
						// trimmed.
						if (!(currCode.equals(xxx))) {
							currCode = currCode.trim();
						}

						// When several locales report the same code, the locale listed later wins,
						// e.g. plain fr_FR after fr_FR_PREEURO.
						m_currncySymbols.put(currCode, currSymb);
					}

					// These explicit entries are added last so that they override whatever the
					// locale loop produced for these codes.
					m_currncySymbols.put("MXN", "$");

					m_currncySymbols.put("BYR", "\u0420\u0443\u0431");
					m_currncySymbols.put("RUB", "\u0440.");
				} // if (m_currncySymbols == null)
			} // synchronized(m_mutex)
		} // if (m_currncySymbols == null)

		// An unknown currency code gives null.
		return (String) m_currncySymbols.get(currencyCode);
	}

	/**
	 * @param locale
	 * @return list separator for csv characteristic requirements
	 */
	public static String getListSeparator(Locale locale) {
		// Semicolon is the default; only the language/country pairs listed below use a comma.
		String result = ";";

		String langName = locale.getLanguage().toLowerCase();
		String countryName = locale.getCountry().toUpperCase();

		// Both fields are compared ignoring case, and an empty country matches for these
		// languages.
		if (langName.equalsIgnoreCase("af") && (countryName.length() == 0 || countryName.equalsIgnoreCase("za"))) {
			result = ",";
		} else if (langName.equalsIgnoreCase("zh")
				&& (countryName.length() == 0 || countryName.equalsIgnoreCase("cn") || countryName.equalsIgnoreCase("hk")
						|| countryName.equalsIgnoreCase("mo") || countryName.equalsIgnoreCase("sg") || countryName.equalsIgnoreCase("tw"))) {
			result = ",";
		} else if (langName.equalsIgnoreCase("ko") && (countryName.length() == 0 || countryName.equalsIgnoreCase("kr"))) {
			result = ",";
		} else if ((langName.equalsIgnoreCase("he") || langName.equalsIgnoreCase("iw"))
				&& (countryName.length() == 0 || countryName.equalsIgnoreCase("il"))

		) {
			result = ",";
		} else if (langName.equalsIgnoreCase("hi") && (countryName.length() == 0 || countryName.equalsIgnoreCase("in"))) {
			result = ",";
		} else if (langName.equalsIgnoreCase("en")
				&& (countryName.length() == 0 || countryName.equalsIgnoreCase("au") || countryName.equalsIgnoreCase("ca")
						|| countryName.equalsIgnoreCase("ie") || countryName.equalsIgnoreCase("nz") || countryName.equalsIgnoreCase("us")
						|| countryName.equalsIgnoreCase("gb") || countryName.equalsIgnoreCase("za"))) {
			result = ",";
		} else if (langName.equalsIgnoreCase("es")
				&& (countryName.equalsIgnoreCase("bo") || countryName.equalsIgnoreCase("co") || countryName.equalsIgnoreCase("cr")
						|| countryName.equalsIgnoreCase("do") || countryName.equalsIgnoreCase("ec") || countryName.equalsIgnoreCase("mx")
						|| countryName.equalsIgnoreCase("pa") || countryName.equalsIgnoreCase("ar") || countryName.equalsIgnoreCase("cl")
						|| countryName.equalsIgnoreCase("py") || countryName.equalsIgnoreCase("uy") || countryName.equalsIgnoreCase("vs"))) {
			result = ",";
		} else if (langName.equalsIgnoreCase("ja") && (countryName.length() == 0 || countryName.equalsIgnoreCase("jp"))) {
			result = ",";
		}

		return result;
	}

	/**
	 * @param localeID
	 * @return list separator for CSV file
	 */
	public static String getListSeparator(String localeID) {
		return getListSeparator(getLocaleFromStringID(localeID));
	}

	/*
	 * loads the general resources (time zone and locale lists, mappings)
	 */
	private static synchronized void loadResources() throws Exception {
		// The flag is set only after everything below succeeds. If the config read throws, later
		// calls run this again; the maps and caches created before the read are kept, and only the
		// ID lists are rebuilt.
		if (m_resourcesLoaded) {
			return;
		}

		// fill out backward compatibility mapping (short name -> full name)
		if (m_backComaptTZ == null) {
			m_backComaptTZ = new Hashtable(5);
			m_backComaptTZ.put("EST", "US/Eastern");
			m_backComaptTZ.put("MST", "US/Mountain");
			m_backComaptTZ.put("PST", "America/Los_Angeles");
			m_backComaptTZ.put("HST", "Pacific/Honolulu");
			m_backComaptTZ.put("CST", "America/Chicago");
		}
		if (m_backComaptOldTZ == null) {
			// fill out backward compatibility mapping (full name -> old name)
			m_backComaptOldTZ = new Hashtable(11);
			m_backComaptOldTZ.put("US/Eastern", "EST");
			m_backComaptOldTZ.put("Canada/Eastern", "EST");
			m_backComaptOldTZ.put("America/New_York", "EST");
			m_backComaptOldTZ.put("America/Toronto", "EST");
			m_backComaptOldTZ.put("America/Montreal", "EST");
			m_backComaptOldTZ.put("US/Mountain", "MST");
			m_backComaptOldTZ.put("Canada/Mountain", "MST");
			m_backComaptOldTZ.put("America/Denver", "MST");
			m_backComaptOldTZ.put("America/Shiprock", "MST");
			m_backComaptOldTZ.put("Navajo", "MST");
			m_backComaptOldTZ.put("Europe/Lisbon", "WET");
			m_backComaptOldTZ.put("Europe/London", "WET");
			m_backComaptOldTZ.put("Europe/Belfast", "WET");
			m_backComaptOldTZ.put("Europe/Dublin", "WET");
			m_backComaptOldTZ.put("Asia/Damascus", "ART");
			m_backComaptOldTZ.put("Asia/Beirut", "ART");
			m_backComaptOldTZ.put("Asia/Amman", "ART");
			m_backComaptOldTZ.put("Asia/Nicosia", "ART");
			m_backComaptOldTZ.put("Africa/Johannesburg", "CAT");
			m_backComaptOldTZ.put("Africa/Blantyre", "CAT");
			m_backComaptOldTZ.put("Africa/Tripoli", "CAT");
			m_backComaptOldTZ.put("Europe/Athens", "EET");
			m_backComaptOldTZ.put("Europe/Kiev", "EET");
			m_backComaptOldTZ.put("Europe/Sofia", "EET");
			m_backComaptOldTZ.put("Europe/Minsk", "EET");
			m_backComaptOldTZ.put("Europe/Bucharest", "EET");
			m_backComaptOldTZ.put("Europe/Vilnius", "EET");
			m_backComaptOldTZ.put("Europe/Tallinn", "EET");
			m_backComaptOldTZ.put("Africa/Asmera", "EAT");
			m_backComaptOldTZ.put("Africa/Kampala", "EAT");
			m_backComaptOldTZ.put("Africa/Nairobi", "EAT");
			m_backComaptOldTZ.put("Africa/Mogadishu", "EAT");
			m_backComaptOldTZ.put("Africa/Khartoum", "EAT");
			m_backComaptOldTZ.put("Australia/Melbourne", "AET");
			m_backComaptOldTZ.put("America/Buenos_Aires", "BET");
			m_backComaptOldTZ.put("America/Halifax", "America/Glace_Bay");
			m_backComaptOldTZ.put("America/Thule", "America/Glace_Bay");
			m_backComaptOldTZ.put("Atlantic/Bermuda", "America/Glace_Bay");
			m_backComaptOldTZ.put("America/Jamaica", "EST");
			m_backComaptOldTZ.put("America/Porto_Acre", "EST");
			m_backComaptOldTZ.put("America/Cambridge_Bay", "CST");
			m_backComaptOldTZ.put("America/Mexico_City", "CST");
			m_backComaptOldTZ.put("America/Edmonton", "MST");
			m_backComaptOldTZ.put("America/Yellowknife", "MST");
			m_backComaptOldTZ.put("America/Chihuahua", "MST");
			m_backComaptOldTZ.put("America/Tijuana", "PST");
			m_backComaptOldTZ.put("America/Vancouver", "PST");
			m_backComaptOldTZ.put("America/Juneau", "AST");
			m_backComaptOldTZ.put("America/Nome", "AST");
			m_backComaptOldTZ.put("America/Yakutat", "AST");
			m_backComaptOldTZ.put("Pacific/Tahiti", "HST");
			m_backComaptOldTZ.put("Pacific/Midway", "MIT");
			m_backComaptOldTZ.put("Pacific/Niue", "MIT");
			m_backComaptOldTZ.put("Pacific/Pago_Pago", "MIT");
		}

		// the map that holds the cache for the the time zones list
		if (m_timeZones == null) {
			m_timeZones = new Hashtable(m_cacheCapacity);
		}
		// the list that imitates the FIFO cache for the time zones list
		if (m_tzFifoCache == null) {
			m_tzFifoCache = new ArrayList(m_cacheCapacity);
		}
		// the map that holds the cache for the content of the translations file
		if (m_translations == null) {
			m_translations = new Hashtable(m_cacheCapacity);
		}
		// the list that imitates the FIFO cache for the translations
		// (description of words)
		if (m_translationsFifoCache == null) {
			m_translationsFifoCache = new ArrayList(m_cacheCapacity);
		}
		// the list that imitates the FIFO cache for the currency loading
		if (m_currencyFifoCache == null) {
			m_currencyFifoCache = new ArrayList(m_cacheCapacity);
		}
		// the map that holds the cache for the content of the currencies file
		if (m_currencies == null) {
			m_currencies = new Hashtable(m_cacheCapacity);
		}
		// the list that imitates the FIFO cache for the locales loading
		if (m_localeFifoCache == null) {
			m_localeFifoCache = new ArrayList(m_cacheCapacity);
		}
		// the map that holds the cache for the content of the locales file
		if (m_locales == null) {
			m_locales = new Hashtable(m_cacheCapacity);
		}
		// Both lists are recreated on every attempt, so a failed earlier attempt cannot leave
		// partial IDs behind.
		m_localeIDs = new ArrayList();
		m_timeZoneIDs = new ArrayList();
		SAXReader reader = createReader();
		Document document = reader.read(new File(convertToAbsolutePath(I18N_CONFIG_RES_NAME)));
		Element resources = document.getRootElement();

		Element timezonesElements = (Element) resources.selectSingleNode("/resources/timezones");
		// The TreeSet drops any IDs that TimeZoneOffsetComparator considers equal, not just
		// identical strings.
		Set sortedIDs = new TreeSet(new TimeZoneOffsetComparator());

		for (Iterator ei = timezonesElements.elementIterator("timezone"); ei.hasNext();) {
			sortedIDs.add(((Element) ei.next()).getText());
		}

		m_timeZoneIDs.addAll(sortedIDs);

		// process <locales>
		Element localeElements = (Element) resources.selectSingleNode("/resources/locales");
		sortedIDs = new TreeSet();
		Element element = null;
		String localeID = null;
		for (Iterator ei = localeElements.elementIterator("locale"); ei.hasNext();) {
			element = (Element) ei.next();
			localeID = element.getText();
			localeID = localeID.trim();
			if (localeID.length() > 0) {
				// Locale IDs are stored normalized, so validateLocaleId and the description maps
				// compare against the same form. Blank entries are skipped and duplicates
				// collapse.
				sortedIDs.add(normalizeLocaleIdentifier(localeID));
			}
		}

		m_localeIDs.addAll(sortedIDs);

		if (m_langToDefaultLocaleMap == null) {
			m_langToDefaultLocaleMap = new TreeMap();
			Element langToDefaultLocElements = (Element) resources.selectSingleNode("/resources/langLocMappingTable");
			Element entryElement = null;
			for (Iterator ei = langToDefaultLocElements.elementIterator("entry"); ei.hasNext();) {
				entryElement = (Element) ei.next();
				Attribute attrKey = entryElement.attribute("key");
				Attribute attrValue = entryElement.attribute("value");
				if ((attrKey) != null && (attrValue != null)) {
					m_langToDefaultLocaleMap.put(attrKey.getValue(), attrValue.getValue());
				}
			}

			// add additional languages and locales which are not defined in the
			// ccl resources file.
			m_langToDefaultLocaleMap.put("zh", "zh-hans-cn");
			m_langToDefaultLocaleMap.put("zh-cn", "zh-hans-cn");
			m_langToDefaultLocaleMap.put("zh-sg", "zh-hans-sg");
			m_langToDefaultLocaleMap.put("zh-hk", "zh-hant-hk");
			m_langToDefaultLocaleMap.put("zh-mo", "zh-hant-mo");
			m_langToDefaultLocaleMap.put("zh-tw", "zh-hant-tw");
		}

		m_resourcesLoaded = true;

	}

	public static String convertToAbsolutePath(String path) {
		if (null != path) {
			if (path.length() > 0) {
				File f = new File(path);
				// A leading slash or backslash counts as absolute even on platforms where
				// File.isAbsolute says otherwise.
				boolean isAbsolutePath = f.isAbsolute() || path.charAt(0) == '/' || path.charAt(0) == '\\';
				if (!isAbsolutePath) {
					String binDir = determineBinDir();
					// If no bin directory was found, a relative path stays relative to the working
					// directory.
					if (null != binDir && 0 < binDir.length()) {
						try {
							path = new File(binDir, path).getCanonicalPath();
						} catch (IOException ioe) {
							// ignore
						}
					}
				} else {
					try {
						path = f.getCanonicalPath();
					} catch (IOException e) {
						// ignore
					}
				}
			} else {
				// An empty path resolves to the bin directory itself, which may also be empty.
				path = determineBinDir();
			}

			// Separators are always returned as '/', and null input gives null. When
			// canonicalization fails, the uncanonicalized path is kept.
			return path.replace('\\', '/');
		}
		return null;
	}

	private static String determineBinDir() {
		String binPath;
		synchronized (m_mutex) {
			binPath = m_binDirectoryPath;
		}
		// The search runs once: COG_EXEC_PATH, then COG_ROOT/bin, then ../bin when
		// ../configuration/cogstartup.xml exists relative to the working directory, then the first
		// line of cogroot.link plus /bin.
		if (null == binPath) {
			// 0) COG_EXEC_PATH
			try {
				String cogExecPath = System.getProperty("COG_EXEC_PATH");
				if (null != cogExecPath) {
					try {
						binPath = new File(cogExecPath).getCanonicalPath();
					} catch (IOException ioe) {
						// ignore
					}
				}
			} catch (SecurityException se) {
				// ignore
			}
			// 1) COG_ROOT
			if (null == binPath) {
				try {
					String cogRoot = System.getProperty("COG_ROOT");
					if (null != cogRoot) {
						try {
							binPath = new File(cogRoot, "./bin").getCanonicalPath();
						} catch (IOException ioe) {
							// ignore
						}
					}
				} catch (SecurityException se) {
					// ignore
				}
			}

			// 2) check if the startup configuration file, relative to the bin directory, exists
			if (null == binPath) {
				File f = new File("../configuration/cogstartup.xml");
				try {
					if (null != f && f.exists()) {
						try {
							binPath = new File("../bin").getCanonicalPath();
						} catch (IOException ioe) {
							// ignore
						}
					}
				} catch (SecurityException se) {
					// ignore
				}
			}
			// 3) get it from the cogroot.link resource on the class path
			if (null == binPath) {
				try {
					ClassLoader l = Class.forName("com.norbevia.i18n.ToolkitResources").getClassLoader();
					InputStream locationStream = l.getResourceAsStream("cogroot.link");
					if (null != locationStream) {
						BufferedReader read = new BufferedReader(new InputStreamReader(locationStream));
						try {
							binPath = new File(read.readLine(), "./bin").getCanonicalPath();
						} catch (IOException ioe) {
							// ignore
						}
					}
				} catch (SecurityException se) {
					// ignore
				} catch (ClassNotFoundException se) {
					// ignore
				}
			}
			// A result that is not an existing directory, or no result at all, is cached as an
			// empty string. Later calls then skip the search instead of retrying it.
			if (null != binPath) {
				File f = new File(binPath);
				if (null == f || !f.isDirectory()) {
					binPath = new String();
				}
			} else {
				binPath = new String();
			}
			// Two threads can both run the search; the field ends up holding whichever result is
			// written last.
			synchronized (m_mutex) {
				m_binDirectoryPath = binPath;
			}
		}
		return binPath;
	}
}

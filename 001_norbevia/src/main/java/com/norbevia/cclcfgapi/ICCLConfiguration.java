/*
 * Contract for reading configuration values by parameter name, with or without decryption, plus
 * path, locale and time zone helpers. Every method except resolveEffectivePath reports failure
 * through CCLConfigurationException codes.
 */
package com.norbevia.cclcfgapi;

import java.util.Map;

import org.dom4j.Element;

/**
 * Read access to the startup configuration (../configuration/cogstartup.xml) and the path and
 * locale rules every part of the product shares.
 */
public interface ICCLConfiguration {

	/**
	 * Reads the startup configuration file again.
	 */
	public void init() throws CCLConfigurationException;

	/**
	 * @return the text of the named parameter's value, or "" when the file has no enabled
	 *         parameter of that name.
	 */
	public String getValue(String name, boolean decrypt) throws CCLConfigurationException;

	/**
	 * @return the value element of the named parameter (for an opaque parameter it holds the
	 *         nested parameter and instances elements), or null when there is none.
	 */
	public Element getValueElement(String name, boolean decrypt) throws CCLConfigurationException;

	/**
	 * @return the path made absolute against the bin folder, with '/' separators.
	 */
	public String resolveEffectivePath(String path);

	/**
	 * Returns the normalized content locale; with useDefault set, an unlisted locale falls back to
	 * its language's default instead of failing with UNKNOWN_LOCALE.
	 */
	public String mapContentLocale(String locale, boolean useDefault) throws CCLConfigurationException;

	public String normalizeLocale(String locale) throws CCLConfigurationException;

	/**
	 * True when the internalDispatcher value begins with https, in any letter case.
	 */
	public boolean isInternalSSL() throws CCLConfigurationException;

	/**
	 * @return time zone IDs (keys) and their descriptions in the given locale (values).
	 */
	public Map getTimeZones(String locale) throws CCLConfigurationException;
}

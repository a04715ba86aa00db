/*
 * Signals a missing configuration file, carrying a ready-made message; DataManager raises it when
 * the default startup file isn't packaged.
 */
package com.norbevia.crconfig.data;

/**
 * A configuration specification file the data manager needs is missing.
 */
public class ConfigFileNotFoundException extends Exception
{
	public ConfigFileNotFoundException(String sMessage)
	{
		super(sMessage);
	}
}

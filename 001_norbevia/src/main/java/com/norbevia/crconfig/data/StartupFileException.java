/*
 * Checked exception for startup file problems; it carries a message only and never wraps a cause.
 */
package com.norbevia.crconfig.data;

/**
 * The startup configuration file (cogstartup.xml) cannot be read or has an invalid format.
 */
public class StartupFileException extends Exception
{
	public StartupFileException(String sMessage)
	{
		super(sMessage);
	}
}

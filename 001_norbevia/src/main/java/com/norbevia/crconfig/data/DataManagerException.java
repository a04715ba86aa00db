/*
 * Checked exception for data manager failures, built from a message alone or with its underlying
 * cause.
 */
package com.norbevia.crconfig.data;

/**
 * Failure of the configuration data manager: loading, upgrading or saving the configuration.
 */
public class DataManagerException extends Exception
{
	public DataManagerException(String sMessage)
	{
		super(sMessage);
	}

	public DataManagerException(String sMessage, Throwable cause)
	{
		super(sMessage, cause);
	}
}

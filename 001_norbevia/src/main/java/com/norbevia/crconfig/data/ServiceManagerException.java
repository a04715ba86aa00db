/*
 * Checked exception for service control failures, with a message and optionally its underlying
 * cause.
 */
package com.norbevia.crconfig.data;

/**
 * A service control operation failed.
 */
public class ServiceManagerException extends Exception
{
	public ServiceManagerException(String sMessage)
	{
		super(sMessage);
	}

	public ServiceManagerException(String sMessage, Throwable cause)
	{
		super(sMessage, cause);
	}
}

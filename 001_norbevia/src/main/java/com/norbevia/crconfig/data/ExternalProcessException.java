/*
 * Checked exception for external process failures, carrying a message and optionally the cause
 * that triggered it.
 */
package com.norbevia.crconfig.data;

/**
 * An external process could not be started or failed.
 */
public class ExternalProcessException extends Exception
{
	public ExternalProcessException(String sMessage)
	{
		super(sMessage);
	}

	public ExternalProcessException(String sMessage, Throwable cause)
	{
		super(sMessage, cause);
	}
}

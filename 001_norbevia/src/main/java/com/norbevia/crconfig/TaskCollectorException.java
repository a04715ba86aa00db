/*
 * Wraps a failure met while tasks are collected, together with a numeric exit code;
 * validateConfiguration uses code 2.
 */
package com.norbevia.crconfig;

/**
 * Raised while tasks are collected for an action. It carries the failure that stopped the
 * collecting as its cause, and the exit code the console ends with.
 */
public class TaskCollectorException extends Exception
{
	private int m_errorCode;

	public TaskCollectorException(Throwable cause, int errorCode)
	{
		// The message is taken from the cause, so the cause must not be null.
		super(cause.getMessage(), cause);
		m_errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return m_errorCode;
	}
}

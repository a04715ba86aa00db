/*
 * Checked exception that carries one of the integer error codes below. Its message is only
 * "Startup configuration error " plus the code, so callers branch on getErrorCode.
 */
package com.norbevia.cclcfgapi;

/**
 * Thrown by the startup-configuration API. The error code tells what failed, e.g. 9 when the
 * IPF startup parameters are missing.
 */
public class CCLConfigurationException extends Exception {

	public static final int STARTUP_FILE_NOT_FOUND = 1;

	public static final int STARTUP_FILE_INVALID = 2;

	public static final int VALUE_ENCRYPTED = 3;

	public static final int UNKNOWN_LOCALE = 4;

	private int m_errorCode;

	public CCLConfigurationException(int errorCode) {
		super("Startup configuration error " + errorCode);
		m_errorCode = errorCode;
	}

	public int getErrorCode() {
		return m_errorCode;
	}
}

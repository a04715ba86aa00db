package com.norbevia.indications.dbstore;

import com.norbevia.indications.LogAuditAccessIndication;
import com.norbevia.indications.LogIPFConfigure;
import com.norbevia.indications.LogIPFControl;
import com.norbevia.indications.LogIPFLog;
import com.norbevia.indications.LogTypedLogger;
import com.norbevia.indications.Version;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;

/**
 * The connection class for achieving/checking DB connections
 * 
 */
public class LogDBConnection {
	/**
	 * Indicator to record DB connection failure in server log once only
	 */
	private boolean m_logOnlyOnce = false;

	/**
	 * The full database URL connection string
	 */
	private String m_dbURL = "";

	/**
	 * The number of the database type. Used to determine if
	 * 
	 * <ul>
	 * <li>SQLException signifies problem
	 * <li>SQLException represents an actual SQL statement error, etc.
	 * </ul>
	 */
	private int m_dbType = 0;

	/**
	 * The database user ID
	 */
	private String m_dbUser = "";

	/**
	 * The database password
	 */
	private String m_dbPassword = "";

	/**
	 * The DB connection instance
	 */
	protected Connection m_conn = null;

	/**
	 * Log file object for <b>server</b> instance
	 */
	private LogTypedLogger m_serverLogger = null;

	/**
	 * Close an open DB connection object.
	 * 
	 * @exception Exception
	 *                Propogated from deeper levels
	 */
	public void closeConnection() throws Exception {
		// m_conn is cleared here, so the next getConnection reopens rather than returning this
		// closed object.
		try {
			if (m_conn != null && !m_conn.isClosed()) {
				m_conn.close();
			}
			m_conn = null;
		} catch (SQLException sqlEx) {
			LogIPFLog
					.error(
							"Error closing connection "
					, sqlEx);
			// The exception is logged first, then rethrown to the caller.
			throw sqlEx;
		}
	}

	/**
	 * Return the connection object for this JDBC driver.
	 * 
	 * @return db Connection
	 */
	public Connection getConnection() {
		if (m_conn == null) {
			// no driver (i.e. none loaded!), load the default
			Enumeration listDrivers = DriverManager.getDrivers();
			// The fallback driver is loaded only when DriverManager has no driver registered. If
			// any driver is already present, the URL must match one of them.
			if (!listDrivers.hasMoreElements())
				setDriver("sun.jdbc.odbc.JdbcOdbcDriver");

			try {
				// A null or empty user selects the URL-only overload, so credentials can be
				// carried in the URL.
				if (m_dbUser != null && m_dbUser.length() > 0) {
					m_conn = DriverManager.getConnection(m_dbURL, m_dbUser,
							m_dbPassword);
				} else {
					m_conn = DriverManager.getConnection(m_dbURL);
				} // end-if user passed in
				logDBMessage("Success", null);
				// Clearing the flag here lets the next failure after a success be logged again.
				m_logOnlyOnce = false;
			} catch (SQLException sqlEx) {
				// The flag silences repeated failures until a connection succeeds. On failure
				// m_conn stays null, so callers get null and the next call retries.
				if (!m_logOnlyOnce) {
					// record only the first time a failure occurs
					parseException("Failure", sqlEx);
					m_logOnlyOnce = true;
				} // end-if log function needed
			} // end-catch
		}
		return m_conn;
	}

	/**
	 * Analyze the SQLException state to determine if it represents a general
	 * problem with the connection.
	 * 
	 * @param sqlEx -
	 *            exception to be analyzed
	 * @return true if problem is connect-related; false otherwise
	 */
	public boolean isConnectionProblem(SQLException sqlEx) {
		String sqlStateValue = sqlEx.getSQLState();
		boolean isConnectProblem = false;
		if (sqlStateValue == null) {
			// With no SQLState, only vendor codes decide. Type 6 always counts as a connection
			// problem, and any type not listed never does.
			if (m_dbType == 1 || m_dbType == 4) {
				// 17002 I/O exception
				// 17008 connection closed
				int vendorCode = sqlEx.getErrorCode();
				if ((vendorCode == 17002) || (vendorCode == 17008))
					isConnectProblem = true;
			} else if (m_dbType == 2 || m_dbType == 7) {
				// Vendor Code 0 - Connection failed
				int vendorCode = sqlEx.getErrorCode();
				if (vendorCode == 0)
					isConnectProblem = true;
			} else if (m_dbType == 6) {
				// Vendor Code not specific
				isConnectProblem = true;
			} // end-if/else
		} else {
			// class 08, connect exception
			if (sqlStateValue.startsWith("08")) {
				isConnectProblem = true;
			} else if ((m_dbType == 1) || (m_dbType == 4)) {
				// 6xxxx are communication errors
				try {
					// SQLState is parsed as a number, so only an all-digit state from 60000 to
					// 99999 counts, e.g. "60001" is true and "42000" is false. A state such as
					// "HY000" throws and falls through as false. Class 08 was already caught above
					// for every type.
					int vendorCode = Integer.parseInt(sqlStateValue);
					if ((vendorCode >= 60000) && (vendorCode < 100000))
						isConnectProblem = true;
				} // end-try
				catch (NumberFormatException nfEx) {
					// not a numeric state, so not a connection problem
				} // end-catch
			} else if (m_dbType == 3) {
				// For type 3, S1000 counts only when the message carries the driver-load code.
				if (sqlStateValue.equals("40003"))
					isConnectProblem = true;
				else if (sqlStateValue.equals("S1000")) {
					// failed to load driver
					if (sqlEx.getMessage().indexOf("CLI0601E") >= 0)
						isConnectProblem = true;
				} // end-elseif "S1000"
			} else if (m_dbType == 6) {
				if ((sqlStateValue.equals("04501"))
						|| (sqlStateValue.equals("XJ004"))
						|| (sqlStateValue.equals("XJ015"))
						|| (sqlStateValue.equals("XXXXX")))
					isConnectProblem = true;
			} // end-if/else
		} // end-if/else
		return isConnectProblem;
	} // end-isConnectionProblem(SQLException)

	/**
	 * The handler for all accessor methods to log problems, attempt to reopen
	 * the connection (if possible), etc.
	 * 
	 * @param actionStr -
	 *            The string identifying the action/status that occurred
	 * @param sqlEx -
	 *            The exception
	 * @return Connection
	 */
	public Connection parseException(String actionStr, SQLException sqlEx) {
		// Check if the failure is related to problem with connection
		if (isConnectionProblem(sqlEx)) {
			// prepare for reopening the connection in the next calling method
			m_conn = null;
		} // end-if problem connection

		// Signal server logger to log database problem
		if ((actionStr.startsWith("Failure"))
				&& (!actionStr.equalsIgnoreCase("Failure")))
			logDBMessage("Failure", actionStr, sqlEx);

		else
			logDBMessage(actionStr, sqlEx);

		// This is null when the exception was a connection problem, so the next getConnection
		// reopens.
		return m_conn;
	} // end-parseException(SQLException)

	/**
	 * Load the JDBC driver
	 * 
	 * @param driverClassName
	 *            name of the JDBC driver to be loaded
	 */
	public void setDriver(String driverClassName) {
		// Driver load failures are only logged, so the missing driver surfaces later as a
		// getConnection failure.
		try {
			Class.forName(driverClassName);
		} catch (Exception classEx) {
			LogIPFLog.error(
					"Failed to load driver" + driverClassName, classEx);
		} // end-catch
		catch (Error classErr) {
			LogIPFLog.error(
					"Failed to load driver" + driverClassName, classErr);
		} // end-catch
	} // end-setDriver()

	/**
	 * Write database connection message to the server log file
	 * 
	 * @param resultStatus
	 *            the code indicating what failed
	 * @param sqlEx
	 *            the exception relating to the failure, if applicable
	 */
	private void logDBMessage(String resultStatus, Exception sqlEx) {
		logDBMessage(resultStatus, "", sqlEx);
	}

	/**
	 * Write any error message to the server log file relating to put/get on the
	 * database. Also shown are informational messages depending upon the status
	 * code passed.
	 * 
	 * @param resultStatus
	 *            the code indicating what failed
	 * @param statusData
	 *            the reason for the status
	 * @param sqlEx
	 *            the exception relating to the failure, if applicable
	 */
	private void logDBMessage(String resultStatus, String statusData,
			Exception sqlEx) {
		// The logger is looked up lazily and looked up again on each call while it is null. If no
		// logger is found, the message is dropped silently.
		if (null == m_serverLogger) {
			m_serverLogger = (LogTypedLogger) LogTypedLogger
					.getInstance(
							"server.Audit.IPF",
							logAuditAccessIndicationClass == null ? (logAuditAccessIndicationClass = classForName("com.norbevia.indications.LogAuditAccessIndication"))
									: logAuditAccessIndicationClass);
		} // end-if

		if (null != m_serverLogger) {
			StringBuffer logDataStrBuf = new StringBuffer(160);
			LogAuditAccessIndication dbStatusIndication =
			new LogAuditAccessIndication("LOGSV", Version.getMajorBuild());
			dbStatusIndication.setLevel(50000);
			dbStatusIndication.setOperation("Execute");
			dbStatusIndication.setObjectType("AuditDatabaseConnection");
			dbStatusIndication.setObjectPath(LogIPFConfigure.getDBURL());

			// Any status equal to "Failure", ignoring case, reads sqlEx.getMessage(), so those
			// calls must pass a non-null exception. The success call passes null and takes the
			// else branch.
			if (resultStatus.equalsIgnoreCase("Failure")) {
				dbStatusIndication.setErrorMessage(LogIPFControl
						.getErrMsg((short) 0x05));
				logDataStrBuf
						.append("<parameters><item name=\"DB URL\"><![CDATA[");
				logDataStrBuf.append(LogIPFConfigure.getDBURL());
				logDataStrBuf
						.append("]]></item><item name=\"DB SQL Exception\"><![CDATA[");
				// An empty statusData adds no prefix before the exception message.
				if (statusData.length() > 0)
					logDataStrBuf.append(statusData + ", ");
				logDataStrBuf.append(sqlEx.getMessage());
				logDataStrBuf.append("]]></item></parameters>");
			} else {
				logDataStrBuf
						.append("<parameters><item name=\"DB Connection\"><![CDATA[");
				logDataStrBuf.append("Established");
				logDataStrBuf.append("]]></item></parameters>");
			} // end-if/else list results required
			dbStatusIndication.setStatus(resultStatus);
			dbStatusIndication.setLogData(logDataStrBuf.toString());

			// Write to the server log
			m_serverLogger.log(dbStatusIndication);
		} // end-if logger instance is valid
	} // end-logDBMessage()

	/**
	 * Set the DB URL
	 * 
	 * @param newURL
	 *            the new URL to save
	 */
	public void setURL(String newURL) {
		m_dbURL = newURL;
	} // end-setURL()

	/**
	 * Set the DB User ID
	 * 
	 * @param newUser
	 *            the DB user id
	 */
	public void setUser(String newUser) {
		m_dbUser = newUser;
	} // end-setUser()

	/**
	 * Set the DB Password for connection
	 * 
	 * @param newPassword
	 *            the DB pw
	 */
	public void setPassword(String newPassword) {
		m_dbPassword = newPassword;
	} // end-setPassword()

	/**
	 * Set the DB type
	 * 
	 * @param newDB
	 *            the DB type
	 */
	public void setType(int newDB) {
		m_dbType = newDB;
	} // end-setType()

	/** Cached class of the audit indication used for the logger lookup */
	static Class logAuditAccessIndicationClass;

	/**
	 * Get the Class represented by the specified class name.
	 * 
	 * @param className
	 *            the class name
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// The checked ClassNotFoundException is rethrown as an Error so the lookup can sit
			// inside an expression without a throws clause.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	} // end classForName()

} // end-class/LogDBConnection

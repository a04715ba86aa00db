/*
 * Stores group-1 audit indications as rows in relational tables, working as a log4j JDBC appender.
 * The append method opens a connection through LogDBConnection on first use, and initialize
 * prepares all INSERT, SELECT and UPDATE statements once. The event then goes to the base class,
 * which later calls getLogStatement. That method does all the database work itself: it picks a
 * table from the indication's level, operation and object type, and returns null, so the
 * overridden execute has nothing to run. Run-job, run-job-step, run-report and edit-query events
 * are merged by request, sub-request and step id, and a matching existing row is updated through
 * needToUpdateRuntime instead of receiving a second insert. All statements share the connection in
 * m_conn, which parseException replaces after an SQL error. activateOptions must run before the
 * first append because it creates the LogDBConnection used to connect.
 */
package com.norbevia.indications;

import com.norbevia.indications.dbstore.LogDBConnection;

import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.jdbc.JDBCAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * IPF Indication level 1, 2, 3, 5 appender.
 * <p>
 * Database Appender for IPF logging.
 */
public class LogJDBCAppender extends JDBCAppender
{
	/**
	 * Insert statements, one per target table, prepared once by initialize and reused for every
	 * event. Except for stmtInsParameter and stmtInsThresholdViolations, placeholders 1 to 13 hold
	 * the shared header columns filled by stuffHeader, and each table's own columns start at
	 * placeholder 14.
	 */
	private PreparedStatement stmtInsAction;
	/**
	 * Its 14th placeholder receives the request text through bindCLOBData.
	 */
	private PreparedStatement stmtInsNativeQuery;
	/**
	 * Prepared only when databaseURL starts with jdbc:oracle:thin:, so it stays null for other
	 * drivers. It inserts an EMPTY_CLOB() that the native-query branch fills afterwards through
	 * the selected row.
	 */
	private PreparedStatement stmtInsOracleNativeQuery;
	/**
	 * Six placeholders: request id, step id, operation and target type are bound once per event,
	 * then name and value once per log-data item.
	 */
	private PreparedStatement stmtInsParameter;
	private PreparedStatement stmtInsRunJob;
	private PreparedStatement stmtInsRunJobStep;
	private PreparedStatement stmtInsRunReport;
	private PreparedStatement stmtInsEditQuery;
	private PreparedStatement stmtInsUserLogon;
	private PreparedStatement stmtInsViewReport;
	private PreparedStatement stmtInsAgentBuild;
	private PreparedStatement stmtInsAgentRun;
	/**
	 * Uses its own 25-column list without session, request, step, sub-request or thread ids, so it
	 * is bound field by field instead of through stuffHeader.
	 */
	private PreparedStatement stmtInsThresholdViolations;
	private PreparedStatement stmtInsMigration;

	/**
	 * Select statements return COGIPF_LOCALTIMESTAMP, COGIPF_STATUS and COGIPF_RUNTIME, the three
	 * columns needToUpdateRuntime reads. The plain variants filter on request id and step id, the
	 * WoStepId variants on request id alone.
	 */
	private PreparedStatement stmtSelRunJob;
	private PreparedStatement stmtSelRunJobStep;
	private PreparedStatement stmtSelRunJobWoStepId;
	private PreparedStatement stmtSelRunJobStepWoStepId;
	/**
	 * Read back COGIPF_REQUESTSTRING so the Oracle thin path can write into the empty CLOB it has
	 * just inserted.
	 */
	private PreparedStatement stmtSelNativeQuery;
	private PreparedStatement stmtSelNativeQueryWoStepId;
	/**
	 * Update statements built by genSQLStatementUpdate. The plain ones set only COGIPF_RUNTIME;
	 * the Multiple ones also overwrite the timestamp, status and error details, which moves the
	 * request-id placeholder from 2 to 5.
	 */
	private PreparedStatement stmtUpdRunJob;
	private PreparedStatement stmtUpdRunJobWoStepId;
	private PreparedStatement stmtUpdRunJobStep;
	private PreparedStatement stmtUpdRunJobStepWoStepId;
	private PreparedStatement stmtUpdRunJobMultiple;
	private PreparedStatement stmtUpdRunJobWoStepIdMultiple;
	private PreparedStatement stmtUpdRunJobStepMultiple;
	private PreparedStatement stmtUpdRunJobStepWoStepIdMultiple;

	// RunReport/EditQuery related prepared statements
	// The select, update and update-multiple maps use the same key to look up the related PreparedStatement.
	// The key is ("SubReqId" or "NoSubReqId") + "-" + ("StepId" or "NoStepId"),
	// for example "SubReqId-StepId" gives a statement that also filters on the sub request id and the step id.
	private HashMap m_mapStmtSelRunReport = new HashMap();
	private HashMap m_mapStmtSelEditQuery = new HashMap();

	/**
	 * Runtime-only updates for an existing row, keyed like the select maps so that one entry id
	 * picks a matching select and update.
	 */
	private HashMap m_mapStmtUpdRunReport = new HashMap();
	private HashMap m_mapStmtUpdEditQuery = new HashMap();

	/**
	 * Updates that also overwrite timestamp, status and error details; needToUpdateRuntime decides
	 * whether this entry or the runtime-only one is executed.
	 */
	private HashMap m_mapStmtUpdRunReportMultiple = new HashMap();
	private HashMap m_mapStmtUpdEditQueryMultiple = new HashMap();

	/**
	 * Connection shared by all prepared statements. Null means there is no usable connection yet,
	 * and append then runs initialize again. After an SQL error it is replaced by whatever
	 * parseException returns.
	 */
	private Connection m_conn = null;
	/**
	 * Written into COGIPF_REQUESTID by stuffHeader when the indication's request id is empty.
	 */
	private static final String emptyRequestID = "empty ReqID";
	/**
	 * Stands for a missing value: getLogStatement puts it in place of a null request id, and
	 * searchXML, searchURL and crackURL return it when nothing is found.
	 */
	private static final String m_emptyString = "";
	/**
	 * Created by activateOptions and used by getConnection, close and closeConnection, so
	 * activateOptions has to run before the first append.
	 */
	private LogDBConnection m_logConnection = null;

	/**
	 * Numeric type parsed by setDBType and handed to LogDBConnection in activateOptions.
	 */
	private int databaseType;
	/**
	 * Driver class name kept by setDriver for LogDBConnection.
	 */
	private String m_databaseDriver;

	// Get Oracle CLOB support for thin, bind to the result set.
	private Class OracleResultSetClass = null;
	/**
	 * These reflection handles are filled by initialize for Oracle thin only;
	 * bindOracleCLOBToResultSet writes nothing unless all four are non-null.
	 */
	private Method getCLOBMethod = null;
	private Class OracleClobClass = null;
	private Method getCharacterOutputStreamMethod =null;

	/**
	 * set up the database-specific parts of the appender.
	 */
	public void activateOptions()
	{
		// Builds a new LogDBConnection from the URL, user and password held by the log4j base
		// class and the type and driver held here. No connection is opened yet; that happens on
		// the first append.
		m_logConnection = new LogDBConnection();
		m_logConnection.setURL(databaseURL);
		m_logConnection.setUser(databaseUser);
		m_logConnection.setPassword(databasePassword);
		m_logConnection.setType(databaseType);
		m_logConnection.setDriver(m_databaseDriver);
	}

	/**
	 * cleanup the JDBC appender.
	 */
	public void close()
	{
		try
		{
			// Closing is delegated to LogDBConnection, and any exception is dropped so appender
			// shutdown continues.
			m_logConnection.closeConnection();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Called via reflection; appends an event to the JDBC appender.
	 * @param event the logging event object to add to the DB log.
	 */
	public void append(LoggingEvent event)
	{
		// only process indications of group 1
		if (((LogIndication)event.getMessage()).getGroup() != 1)
		{
			// Indications of any group other than 1 are dropped here without opening a connection.
			// The cast above throws if the message is not a LogIndication.
			return;
		}

		// Connection and statements are set up lazily on the first event, and again whenever an
		// earlier failure has left m_conn null.
		if (m_conn == null)
		{
			initialize();
		}
		try
		{
			// The log4j base class buffers the event and, once its buffer is full, calls
			// getLogStatement and then execute for each buffered event. Any exception from that is
			// dropped here, so a database problem does not reach the logging caller.
			super.append(event);
		}

		catch (Exception e)
		{
		}
	}

	/**
	 * Perform JDBC setup, prepare the statement.
	 */
	private void initialize()
	{
		LogIPFLog.debug("LogJDBCAppender::initialize() - JDBC appender initial setup");

		if (m_conn == null)
		{
			LogIPFLog.debug("LogJDBCAppender::initialize() - m_conn == null, get connection first.");
			try
			{
				// If this fails, the warning is logged and m_conn stays null. Statement
				// preparation below is then skipped, and the next append tries again.
				m_conn = getConnection();
			}
			catch (SQLException e)
			{
				LogIPFLog.warn("LogJDBCAppender::initialize() - JSQLException when get db connection:", e);
			}
		}

		if (m_conn != null)
		{
			try
			{
				LogIPFLog.debug("LogJDBCAppender::initialize() - m_conn is NOT null. Prepare the SQL statements");

				// Thirteen header columns in the bind order of stuffHeader. The trailing comma
				// lets each INSERT append its own columns, so COGIPF_ACTION, for example, gets 13
				// + 5 = 18 placeholders.
				String headerNames = 	"COGIPF_HOST_IPADDR, " +
				                      	"COGIPF_HOST_PORT, " +
				                      	"COGIPF_PROC_ID, " +
				                      	"COGIPF_LOCALTIMESTAMP, " +
				                      	"COGIPF_TIMEZONE_OFFSET, " +
				                      	"COGIPF_SESSIONID, " +
				                      	"COGIPF_REQUESTID, " +
				                      	"COGIPF_STEPID, " +
				                      	"COGIPF_SUBREQUESTID, " +
				                      	"COGIPF_THREADID, " +
				                      	"COGIPF_COMPONENTID, " +
				                      	"COGIPF_BUILDNUMBER, " +
				                      	"COGIPF_LOG_LEVEL,";

				// prepare SQL insert statements
				stmtInsAction = m_conn.prepareStatement("INSERT INTO COGIPF_ACTION (" + headerNames +
				                                        " COGIPF_OPERATION, COGIPF_TARGET_TYPE, COGIPF_TARGET_PATH, COGIPF_STATUS, COGIPF_ERRORDETAILS)" +
				                                        " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

				// 13 header placeholders plus the request string as the 14th.
				stmtInsNativeQuery = m_conn.prepareStatement("INSERT INTO COGIPF_NATIVEQUERY (" + headerNames +
				                                        " COGIPF_REQUESTSTRING)" +
				                                        " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

				// Oracle thin inserts an empty CLOB that is written afterwards.
				if (databaseURL.startsWith("jdbc:oracle:thin:"))
				{
					// Only 13 placeholders here: the request string starts as EMPTY_CLOB() and is
					// written through the selected row afterwards.
					stmtInsOracleNativeQuery = m_conn.prepareStatement("INSERT INTO COGIPF_NATIVEQUERY (" + headerNames +
					                                        " COGIPF_REQUESTSTRING)" +
					                                        " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, EMPTY_CLOB())");
				}

				// Has no header columns; putParameters binds all six values directly.
				stmtInsParameter = m_conn.prepareStatement("INSERT INTO COGIPF_PARAMETER ("+
				                                           "COGIPF_REQUESTID, COGIPF_STEPID, COGIPF_OPERATION, " +
				                                           "COGIPF_TARGET_TYPE, COGIPF_PARAMETER_NAME, COGIPF_PARAMETER_VALUE" +
				                                           ") VALUES (?, ?, ?, ?, ?, ?)");

				// 13 header columns plus 5 job columns make 18 placeholders; the job branch binds
				// 14 to 18.
				stmtInsRunJob = m_conn.prepareStatement("INSERT INTO COGIPF_RUNJOB (" + headerNames +
				                                        " COGIPF_JOBPATH, COGIPF_RUNTIME, COGIPF_TARGET_TYPE, COGIPF_STATUS, COGIPF_ERRORDETAILS)" +
				                                        " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

				stmtInsRunJobStep = m_conn.prepareStatement("INSERT INTO COGIPF_RUNJOBSTEP (" + headerNames +
				                    		                " COGIPF_JOBSTEPPATH, COGIPF_RUNTIME, COGIPF_TARGET_TYPE, COGIPF_STATUS, COGIPF_ERRORDETAILS)" +
				                        		            " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

				// 13 header columns plus 8 report columns make 21 placeholders, bound 14 to 21 in
				// the run-report branch.
				stmtInsRunReport = m_conn.prepareStatement("INSERT INTO COGIPF_RUNREPORT (" + headerNames +
				                                           " COGIPF_TARGET_TYPE, COGIPF_REPORTPATH, COGIPF_STATUS, COGIPF_ERRORDETAILS, COGIPF_RUNTIME, COGIPF_REPORTNAME, COGIPF_PACKAGE, COGIPF_MODEL)" +
				                                           " VALUES " +
				                                           "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

				// Same 21-placeholder layout as the run-report insert, with query path and query
				// name in place of report path and name.
				stmtInsEditQuery = m_conn.prepareStatement("INSERT INTO COGIPF_EDITQUERY (" + headerNames +
				                                           " COGIPF_TARGET_TYPE, COGIPF_QUERYPATH, COGIPF_STATUS, COGIPF_ERRORDETAILS, COGIPF_RUNTIME, COGIPF_QUERYNAME, COGIPF_PACKAGE, COGIPF_MODEL)" +
				                                           " VALUES " +
				                                           "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

				// 13 + 6 = 19 placeholders; the logon branch binds 14 to 19.
				stmtInsUserLogon = m_conn.prepareStatement("INSERT INTO COGIPF_USERLOGON (" + headerNames +
				                    		               " COGIPF_LOGON_OPERATION, COGIPF_USERNAME, COGIPF_USERID, COGIPF_NAMESPACE, COGIPF_STATUS, COGIPF_ERRORDETAILS)" +
				                        		           " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

				// 13 + 8 = 21 placeholders, with the report format as the 21st.
				stmtInsViewReport = m_conn.prepareStatement("INSERT INTO COGIPF_VIEWREPORT (" + headerNames + " COGIPF_TARGET_TYPE, COGIPF_REPORTPATH, COGIPF_STATUS, COGIPF_ERRORDETAILS, COGIPF_REPORTNAME, COGIPF_PACKAGE, COGIPF_MODEL,"
				                                            + " COGIPF_REPORTFORMAT)"
				                                            + " VALUES " + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

				// 13 + 10 = 23 placeholders, ending with user and e-mail.
				stmtInsAgentBuild = m_conn.prepareStatement("INSERT INTO COGIPF_AGENTBUILD (" + headerNames +
				                                            " COGIPF_OPERATION, COGIPF_TARGET_TYPE, COGIPF_TARGET_PATH, COGIPF_TARGET_NAME, COGIPF_STATUS, COGIPF_ERRORDETAILS, COGIPF_AGENT_PATH, COGIPF_SCHEDULETIME, COGIPF_USER,"
				                                            + " COGIPF_EMAIL)"
				                                            + " VALUES " + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				// Same columns as the agent-build insert plus COGIPF_MESSAGEID, giving 24
				// placeholders.
				stmtInsAgentRun = m_conn.prepareStatement("INSERT INTO COGIPF_AGENTRUN (" + headerNames +
				                                            " COGIPF_OPERATION, COGIPF_TARGET_TYPE, COGIPF_TARGET_PATH, COGIPF_TARGET_NAME, COGIPF_STATUS, COGIPF_ERRORDETAILS, COGIPF_AGENT_PATH, COGIPF_SCHEDULETIME, COGIPF_USER,"
				                                            + " COGIPF_EMAIL, COGIPF_MESSAGEID)"
				                                            + " VALUES " + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				// An explicit list of 8 header-like columns and 17 target and metric columns makes
				// 25 placeholders, all bound one by one in the level-50000 branch.
				stmtInsThresholdViolations = m_conn.prepareStatement("INSERT INTO COGIPF_THRESHOLD_VIOLATIONS ("+
						"COGIPF_HOST_IPADDR, " +
						"COGIPF_HOST_PORT, " +
						"COGIPF_PROC_ID, " +
						"COGIPF_LOCALTIMESTAMP, " +
						"COGIPF_TIMEZONE_OFFSET, " +
						"COGIPF_COMPONENTID, " +
						"COGIPF_BUILDNUMBER, " +
						"COGIPF_LOG_LEVEL, " +
						"COGIPF_OPERATION, " +
						"COGIPF_TARGET_TYPE, " +
						"COGIPF_TARGET_NAME, " +
						"COGIPF_TARGET_PATH, " +
						"COGIPF_RESOURCE_TYPE, " +
						"COGIPF_RESOURCE_PATH, " +
						"COGIPF_METRIC_NAME, " +
						"COGIPF_METRIC_VALUE, " +
						"COGIPF_METRIC_HEALTH, " +
						"COGIPF_LOWER_AVG_THRSHLD, " +
						"COGIPF_LOWER_AVG_THRSHLD_EXCL, " +
						"COGIPF_LOWER_POOR_THRSHLD, " +
						"COGIPF_LOWER_POOR_THRSHLD_EXCL, " +
						"COGIPF_UPPER_AVG_THRSHLD, " +
						"COGIPF_UPPER_AVG_THRSHLD_EXCL, " +
						"COGIPF_UPPER_POOR_THRSHLD, " +
						"COGIPF_UPPER_POOR_THRSHLD_EXCL"+
						") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				// 13 + 8 = 21 placeholders; COGIPF_DETAILS receives the error message.
				stmtInsMigration = m_conn.prepareStatement("INSERT INTO COGIPF_MIGRATION ("  + headerNames +
				                                            " COGIPF_OPERATION, COGIPF_TARGET_TYPE, COGIPF_TARGET_PATH, COGIPF_TARGET_NAME, COGIPF_STATUS, COGIPF_DETAILS, COGIPF_PACKAGE, COGIPF_MODEL)"
				                                            + " VALUES " + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

				// prepare SQL select statements
				stmtSelRunJob  = m_conn.prepareStatement(genSQLStatementSelect("COGIPF_RUNJOB", false, true));
				// Both job tables get a select with and without the step id, chosen by whether the
				// indication carries one.
				stmtSelRunJobWoStepId = m_conn.prepareStatement(genSQLStatementSelect("COGIPF_RUNJOB", false, false));

				stmtSelRunJobStep  = m_conn.prepareStatement(genSQLStatementSelect("COGIPF_RUNJOBSTEP", false, true));
				stmtSelRunJobStepWoStepId = m_conn.prepareStatement(genSQLStatementSelect("COGIPF_RUNJOBSTEP", false, false));

				// Four run-report selects cover every combination of sub-request id and step id,
				// stored under the key format described with the maps.
				m_mapStmtSelRunReport.put("SubReqId-StepId", m_conn.prepareStatement(genSQLStatementSelect("COGIPF_RUNREPORT", true, true)));
				m_mapStmtSelRunReport.put("SubReqId-NoStepId", m_conn.prepareStatement(genSQLStatementSelect("COGIPF_RUNREPORT", true, false)));
				m_mapStmtSelRunReport.put("NoSubReqId-StepId", m_conn.prepareStatement(genSQLStatementSelect("COGIPF_RUNREPORT", false, true)));
				m_mapStmtSelRunReport.put("NoSubReqId-NoStepId", m_conn.prepareStatement(genSQLStatementSelect("COGIPF_RUNREPORT", false, false)));

				m_mapStmtSelEditQuery.put("SubReqId-StepId", m_conn.prepareStatement(genSQLStatementSelect("COGIPF_EDITQUERY", true, true)));
				m_mapStmtSelEditQuery.put("SubReqId-NoStepId", m_conn.prepareStatement(genSQLStatementSelect("COGIPF_EDITQUERY", true, false)));
				m_mapStmtSelEditQuery.put("NoSubReqId-StepId", m_conn.prepareStatement(genSQLStatementSelect("COGIPF_EDITQUERY", false, true)));
				m_mapStmtSelEditQuery.put("NoSubReqId-NoStepId", m_conn.prepareStatement(genSQLStatementSelect("COGIPF_EDITQUERY", false, false)));

				// Used after the Oracle thin insert to find the rows of the same request, with or
				// without the step id.
				stmtSelNativeQuery  = m_conn.prepareStatement("SELECT COGIPF_REQUESTSTRING FROM COGIPF_NATIVEQUERY WHERE (COGIPF_REQUESTID = ? AND COGIPF_STEPID = ?)");
				stmtSelNativeQueryWoStepId = m_conn.prepareStatement("SELECT COGIPF_REQUESTSTRING FROM COGIPF_NATIVEQUERY WHERE (COGIPF_REQUESTID = ?)");

				// prepare SQL update statements
				stmtUpdRunJob = m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_RUNJOB", false, false, true));
				// The job updates never filter on sub-request id; the last argument says whether
				// the step id is in the WHERE clause.
				stmtUpdRunJobWoStepId = m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_RUNJOB", false, false, false));

				stmtUpdRunJobStep = m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_RUNJOBSTEP", false, false, true));
				stmtUpdRunJobStepWoStepId = m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_RUNJOBSTEP", false, false, false));

				// Arguments are table, isMultiple, withSubReqid and withStepid. For example, the
				// SubReqId-NoStepId entry becomes UPDATE COGIPF_RUNREPORT SET COGIPF_RUNTIME = ?
				// WHERE (COGIPF_REQUESTID = ? AND COGIPF_SUBREQUESTID = ?).
				m_mapStmtUpdRunReport.put("SubReqId-StepId", m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_RUNREPORT", false, true, true)));
				m_mapStmtUpdRunReport.put("SubReqId-NoStepId", m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_RUNREPORT", false, true, false)));
				m_mapStmtUpdRunReport.put("NoSubReqId-StepId", m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_RUNREPORT", false, false, true)));
				m_mapStmtUpdRunReport.put("NoSubReqId-NoStepId", m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_RUNREPORT", false, false, false)));

				m_mapStmtUpdEditQuery.put("SubReqId-StepId", m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_EDITQUERY", false, true, true)));
				m_mapStmtUpdEditQuery.put("SubReqId-NoStepId", m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_EDITQUERY", false, true, false)));
				m_mapStmtUpdEditQuery.put("NoSubReqId-StepId", m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_EDITQUERY", false, false, true)));
				m_mapStmtUpdEditQuery.put("NoSubReqId-NoStepId", m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_EDITQUERY", false, false, false)));

				// Multiple variants, with isMultiple true, also set timestamp, status and error
				// details.
				stmtUpdRunJobMultiple = m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_RUNJOB", true, false, true));
				stmtUpdRunJobWoStepIdMultiple = m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_RUNJOB", true, false, false));

				stmtUpdRunJobStepMultiple = m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_RUNJOBSTEP", true, false, true));
				stmtUpdRunJobStepWoStepIdMultiple = m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_RUNJOBSTEP", true, false, false));

				m_mapStmtUpdRunReportMultiple.put("SubReqId-StepId", m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_RUNREPORT", true, true, true)));
				m_mapStmtUpdRunReportMultiple.put("SubReqId-NoStepId", m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_RUNREPORT", true, true, false)));
				m_mapStmtUpdRunReportMultiple.put("NoSubReqId-StepId", m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_RUNREPORT", true, false, true)));
				m_mapStmtUpdRunReportMultiple.put("NoSubReqId-NoStepId", m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_RUNREPORT", true, false, false)));

                m_mapStmtUpdEditQueryMultiple.put("SubReqId-StepId", m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_EDITQUERY", true, true, true)));
                m_mapStmtUpdEditQueryMultiple.put("SubReqId-NoStepId", m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_EDITQUERY", true, true, false)));
                m_mapStmtUpdEditQueryMultiple.put("NoSubReqId-StepId", m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_EDITQUERY", true, false, true)));
                m_mapStmtUpdEditQueryMultiple.put("NoSubReqId-NoStepId", m_conn.prepareStatement(genSQLStatementUpdate("COGIPF_EDITQUERY", true, false, false)));

				// Bind CLOB for Oracle thin
				try
				{
					// Looks up OracleResultSet.getCLOB(String) and CLOB.getCharacterOutputStream()
					// by reflection, so no Oracle class is needed at compile time. Any failure is
					// logged and leaves handles null, and the native-query text is then not
					// written.
					if (databaseURL.startsWith("jdbc:oracle:thin:"))
					{
						OracleResultSetClass = Class.forName("oracle.jdbc.driver.OracleResultSet");
						if (OracleResultSetClass != null)
						{
							// stringClass is resolved once through classForName and kept in the
							// static field for later calls.
							getCLOBMethod = OracleResultSetClass.getMethod("getCLOB", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
						}

						OracleClobClass = Class.forName("oracle.sql.CLOB");
						if (OracleClobClass != null)
						{
							// A null parameter-type array selects the method that takes no
							// arguments.
							getCharacterOutputStreamMethod = OracleClobClass.getMethod("getCharacterOutputStream", null);
						}
					}
				}
				catch (Exception e)
				{
					LogIPFLog.warn("LogJDBCAppender::initialize() - Exception when load getCLOB method for ORACLE thin.", e);
				}
			} // try
			catch (SQLWarning e)
			{
				// SQLWarning extends SQLException, so it has to be caught first. A warning keeps
				// the current connection, but statements after the one that failed stay
				// unprepared.
				LogIPFLog.warn("LogJDBCAppender::initialize() - SQLWarning: ", e);
				return;
			}
			catch (SQLException e)
			{
				LogIPFLog.warn("LogJDBCAppender::initialize() - SQLException: ", e);
				// Statements prepared before the error stay set. m_conn becomes whatever
				// parseException returns, and a null result makes the next append run initialize
				// again.
				m_conn = m_logConnection.parseException("Failure", e);
				return;
			}
		} // if m_conn != null

		// Also reached when no connection could be opened, since that case skips the block above.
		LogIPFLog.debug("LogJDBCAppender::initialize() - JDBC appender initial setup succeed.");
	} // initialize()

	/**
	 * Builds the SQL for the two update shapes that needToUpdateRuntime binds; the placeholder
	 * positions produced here must match that method.
	 */
	private String genSQLStatementUpdate(String tableName, boolean isMultiple, boolean withSubReqid, boolean withStepid)
	{
		// With isMultiple the SET list grows to four placeholders, so the request id moves from 2
		// to 5. The optional filters follow in the order sub-request id, then step id.
		String extraDataAsStringMultiple = isMultiple ? ", COGIPF_LOCALTIMESTAMP = ?, COGIPF_STATUS = ?, COGIPF_ERRORDETAILS = ?" : "";
		String addWhereClause1 = withSubReqid ? " AND COGIPF_SUBREQUESTID = ?" : "";
		String addWhereClause2 = withStepid ? " AND COGIPF_STEPID = ?" : "";

		// Example: COGIPF_RUNJOB with isMultiple true, no sub-request id and a step id gives
		// UPDATE COGIPF_RUNJOB SET COGIPF_RUNTIME = ?, COGIPF_LOCALTIMESTAMP = ?, COGIPF_STATUS =
		// ?, COGIPF_ERRORDETAILS = ? WHERE (COGIPF_REQUESTID = ? AND COGIPF_STEPID = ?), with the
		// step id bound at 6.
		return	new StringBuffer()
				        .append("UPDATE ")
				        .append(tableName)
				        .append(" SET COGIPF_RUNTIME = ?")
				        .append(extraDataAsStringMultiple)
				        .append(" WHERE (COGIPF_REQUESTID = ?")
				        .append(addWhereClause1)
				        .append(addWhereClause2)
				        .append(")")
				        .toString();
	}

	/**
	 * Builds a select whose placeholders are the request id at 1, then the sub-request id at 2 if
	 * requested, then the step id at the next position, 2 or 3. getLogStatement binds them in this
	 * same order.
	 */
	private String genSQLStatementSelect(String tableName, boolean withSubReqid, boolean withStepid)
	{
		String addWhereClause1 = withSubReqid ? " AND COGIPF_SUBREQUESTID = ?" : "";
		String addWhereClause2 = withStepid ? " AND COGIPF_STEPID = ?" : "";

		return	new StringBuffer()
				        .append("SELECT COGIPF_LOCALTIMESTAMP, COGIPF_STATUS, COGIPF_RUNTIME FROM ")
				        .append(tableName)
				        .append(" WHERE (COGIPF_REQUESTID = ?")
				        .append(addWhereClause1)
				        .append(addWhereClause2)
				        .append(")")
				        .toString();
	}

	/**
	 * Writes the event to the database itself and returns null, so the base class passes null to
	 * the overridden execute, which ignores it. The method is synchronized so that calls do not
	 * interleave bindings on the shared statements and connection.
	 */
	protected synchronized String getLogStatement(LoggingEvent event)
	{
		if (m_conn == null)
		{
			// Events flushed while there is no connection are dropped.
			return null;
		}

		// Every group-1 message must also be a LogAuditIndication, or this cast throws.
		LogAuditIndication ind = (LogAuditIndication)event.getMessage();

		int level = ind.getLevel();
		String operation = ind.getOperation();
		String tmpReqID = ind.getRequestID();
		if (null == tmpReqID)
		{
			// The null request id is replaced on the indication itself. Later checks therefore
			// only compare with the empty string, and stuffHeader can safely call length() on it.
			ind.setRequestID(m_emptyString);
		}

		// The level selects the target: 50000 threshold violations, 40000 logon and logoff, 10000
		// native queries, 30000 the audit tables. Any other level writes nothing.
		if ( level == 50000 )
		{
			// only log ThresholdViolation

			if (!operation.equalsIgnoreCase("ThresholdViolation"))
			{
				// Level 50000 keeps only the ThresholdViolation operation, compared
				// case-insensitively.
				return null;
			}

			if (!(ind instanceof LogAuditAccessIndication))
			{
				LogIPFLog.warn(new StringBuffer()
				        .append("LogJDBCAppender::getLogStatement() - A ThresholdViolation audit indication is logged on level 1 but it is NOT a LogAuditAccessIndication, drop it from DB. The logger is ")
				        .append(ind.getLoggerName())
				        .toString());
				return null;
			}

			LogAuditAccessIndication aind = (LogAuditAccessIndication) ind;

			String threshType = "Threshold_Manager";
			String object = aind.getObjectType();
			// The object type must be Threshold_Manager, compared case-insensitively, or the event
			// is dropped.
			if (!object.equalsIgnoreCase(threshType))
			{
				return null;
			}

			try
			{
				stmtInsThresholdViolations.setString(1, ind.getIPAddrStr());
				stmtInsThresholdViolations.setShort(2, ind.getPort());
				stmtInsThresholdViolations.setInt(3, ind.getProcID());
				stmtInsThresholdViolations.setTimestamp(4, new Timestamp(ind.getTime()));
				// The time-zone offset is divided by 60 with integer division, so an offset of
				// 7200 is stored as 120 and 90 as 1.
				stmtInsThresholdViolations.setShort(5, (short) (ind.getTimeZoneOffset() / 60));

				// truncate Component ID to 8 characters if necessary
				String tmpStr;
				tmpStr = ind.getComponentID();
				// The component id is cut to its first 8 characters, so ABCDEFGHIJ is stored as
				// ABCDEFGH.
				if (tmpStr.length() > 8)
				{
					stmtInsThresholdViolations.setString(6, tmpStr.substring(0, 8));
				}
				else
				{
					stmtInsThresholdViolations.setString (6, tmpStr);
				}

				stmtInsThresholdViolations.setInt(7,ind.getBuildNumber());
				stmtInsThresholdViolations.setInt(8,ind.toInteger(ind.getLevel()));
				stmtInsThresholdViolations.setString(9,operation);
				stmtInsThresholdViolations.setString(10,object);
				// crackURL splits the object path at its last ']/', putting the path in index 0
				// and the name in index 1.
				String[]  crackURLTmp = crackURL(aind.getObjectPath());
				stmtInsThresholdViolations.setString(11, crackURLTmp[1]);	// Target Name
				stmtInsThresholdViolations.setString(12, crackURLTmp[0]);		// Target Path
				stmtInsThresholdViolations.setString(13, searchXML(aind.getLogData(), "ResourceType"));
				stmtInsThresholdViolations.setString(14, searchXML(aind.getLogData(), "ResourcePath"));
				stmtInsThresholdViolations.setString(15, searchXML(aind.getLogData(), "MetricName"));
				stmtInsThresholdViolations.setString(16, searchXML(aind.getLogData(), "MetricValue"));
				stmtInsThresholdViolations.setString(17, searchXML(aind.getLogData(), "MetricHealth"));
				stmtInsThresholdViolations.setString(18, searchXML(aind.getLogData(), "LowerSideAverageThreshold"));
				String sExcl = searchXML(aind.getLogData(), "LowerSideAverageThresholdExclusive");
				// Boolean.valueOf yields true only for the text true in any letter case. A missing
				// item comes back as an empty string and is stored as false.
				Boolean bExcl = Boolean.valueOf(sExcl);
				stmtInsThresholdViolations.setBoolean(19, bExcl.booleanValue());
				stmtInsThresholdViolations.setString(20, searchXML(aind.getLogData(), "LowerSidePoorThreshold"));
				sExcl = searchXML(aind.getLogData(), "LowerSidePoorThresholdExclusive");
				bExcl = Boolean.valueOf(sExcl);
				stmtInsThresholdViolations.setBoolean(21, bExcl.booleanValue());
				stmtInsThresholdViolations.setString(22, searchXML(aind.getLogData(), "UpperSideAverageThreshold"));
				sExcl = searchXML(aind.getLogData(), "UpperSideAverageThresholdExclusive");
				bExcl = Boolean.valueOf(sExcl);
				stmtInsThresholdViolations.setBoolean(23, bExcl.booleanValue());
				stmtInsThresholdViolations.setString(24, searchXML(aind.getLogData(), "UpperSidePoorThreshold"));
				sExcl = searchXML(aind.getLogData(), "UpperSidePoorThresholdExclusive");
				bExcl = Boolean.valueOf(sExcl);
				stmtInsThresholdViolations.setBoolean(25, bExcl.booleanValue());

				stmtInsThresholdViolations.execute();
			}
			catch (SQLWarning e)
			{
				LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLWarning: ", e);
			}
			catch (SQLException e)
			{
				LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLException: ", e);
				// An SQL error replaces the shared connection with the result of parseException,
				// which the following events then use.
				m_conn = m_logConnection.parseException("Failure to insert in COGIPF_THRESHOLD_VIOLATIONS", e);
			}
			catch (Exception e)
			{
				// Other exceptions, such as a parse error from searchXML, skip the insert without
				// touching the connection.
				LogIPFLog.warn("LogJDBCAppender::getLogStatement() - Exception while inserting into COGIPF_THRESHOLD_VIOLATIONS ", e);
			}
		}
		else if ( level == 40000 )
		{
			// only log Logon/Logoff

			if (  operation.equalsIgnoreCase("Logon") ||
			      operation.equalsIgnoreCase("Logoff") ||
			      operation.equalsIgnoreCase("LogonExpired")
			   )
			{
				// log Logon/Logoff
			}
			else
			{
				// do not log other operations
				return null;
			}

			// Level 40000 keeps only Logon, Logoff and LogonExpired, and only from
			// LogAuditAccessIndication messages that carry a request id.
			if (!(ind instanceof LogAuditAccessIndication))
			{
				LogIPFLog.warn(new StringBuffer()
				        .append("LogJDBCAppender::getLogStatement() - A ")
				        .append(operation)
				        .append("audit indication is logged on level 2 but it is NOT a LogAuditAccessIndication, drop it from DB. The logger is ")
				        .append(ind.getLoggerName())
				        .toString());
				return null;
			}

			// An empty request id here means it was null or empty on arrival, since null was
			// replaced earlier.
			if ( null == ind.getRequestID() || ind.getRequestID().equals( m_emptyString ) )
			{
				LogIPFLog.warn(new StringBuffer()
				        .append("LogJDBCAppender::getLogStatement() - Request ID is missing in this ")
				        .append(operation)
				        .append(" audit indication (Level 2), drop it from DB. The logger is ")
				        .append(ind.getLoggerName())
				        .toString());
				return null;
			}

			LogAuditAccessIndication aind = (LogAuditAccessIndication) ind;

			try
			{
				// header
				stuffHeader(stmtInsUserLogon, ind);

				// each field of the user logon indication goes into its own column
				stmtInsUserLogon.setString(14, operation);													// COGIPF_LOGON_OPERATION
				// User name, user id and namespace come from the log-data items named display
				// name, username and namespace.
				stmtInsUserLogon.setString(15, searchXML(aind.getLogData(), "display name"));	// COGIPF_USERNAME
				stmtInsUserLogon.setString(16, searchXML(aind.getLogData(), "username"));		// COGIPF_USERID
				stmtInsUserLogon.setString(17, searchXML(aind.getLogData(), "namespace"));	// COGIPF_NAMESPACE
				stmtInsUserLogon.setString(18, aind.getStatus() );											// COGIPF_STATUS
				String errMsg = aind.getErrorMessage();
				// Error details longer than 2000 characters are cut with substring(0, 1999), so a
				// 2500-character message is stored as its first 1999 characters.
				if (errMsg.length() > 2000)
				{
					stmtInsUserLogon.setString(19, errMsg.substring(0, 1999) );				// COGIPF_ERRORDETAILS varchar(2000)
				}
				else
				{
					stmtInsUserLogon.setString(19, errMsg );
				}

				stmtInsUserLogon.execute();
			}
			catch (SQLWarning e)
			{
				LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLWarning: ", e);
			}
			catch (SQLException e)
			{
				LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLException: ", e);
				m_conn = m_logConnection.parseException("Failure to insert in COGIPF_USERLOGON", e);
			}
			catch (Exception e)
			{
				LogIPFLog.warn("LogJDBCAppender::getLogStatement() - Exception while inserting into COGIPF_USERLOGON ", e);
			}
		}
		else if ( level == 10000 )
		{
			// only log NativeQuery

			if ( ind.getOperation().equalsIgnoreCase("NativeQuery") )
			{
				// log NativeQuery
			}
			else
			{
				// do not log other operations
				return null;
			}

			// Level 10000 writes only NativeQuery events that carry a request id.
			if (  null == ind.getRequestID() ||
			      ind.getRequestID().equals( m_emptyString ) )
			{
				LogIPFLog.warn(new StringBuffer()
				        .append("LogJDBCAppender::getLogStatement() - Request ID is missing in this NATIVEQUERY audit indication (Level 5), drop it from DB. The logger is ")
				        .append(ind.getLoggerName())
				        .toString());
				return null;
			}

			// The log data is the request text that ends up in COGIPF_REQUESTSTRING.
			String logData = ind.getLogData();

			if (m_conn != null)
			{
				try
				{
					// don't commit until we set the data, and do one transaction at a time
					m_conn.setAutoCommit(false);
				}
				catch (Exception e)
				{
					// If auto-commit cannot be switched off, the event is dropped before anything
					// is inserted.
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - Exception while inserting into COGIPF_NATIVEQUERY ", e);
					return null;
				}

				try
				{
					// On Oracle thin the row is inserted with an empty CLOB, then selected back
					// and filled. Both steps share one transaction and are committed together.
					if (databaseURL.startsWith("jdbc:oracle:thin:"))
					{
						// insert an empty clob, then select the row and write the data into it
						stuffHeader(stmtInsOracleNativeQuery, ind);
						stmtInsOracleNativeQuery.execute();

						ResultSet nativeQueryResult = null;

						String stepId = ind.getStepID();
						// Without a step id the row is looked up by request id alone, which can
						// also match earlier rows of the same request.
						if ((null == stepId) || (0 == stepId.length()))
						{
							stmtSelNativeQueryWoStepId.setString(1, ind.getRequestID());
							nativeQueryResult = stmtSelNativeQueryWoStepId.executeQuery();
						}
						else
						{
							stmtSelNativeQuery.setString(1, ind.getRequestID());
							stmtSelNativeQuery.setString(2, ind.getStepID());
							nativeQueryResult = stmtSelNativeQuery.executeQuery();
						}

						// The select may match earlier rows of the request, so the text is
						// written only into CLOBs that are still empty.
						while (nativeQueryResult.next())
						{
							Clob existingClob = nativeQueryResult.getClob("COGIPF_REQUESTSTRING");
							if ((existingClob == null) || (existingClob.length() == 0))
							{
								// Every selected row whose CLOB is still empty receives this text,
								// so two empty rows with the same ids would both be filled.
								bindOracleCLOBToResultSet(logData, nativeQueryResult, "COGIPF_REQUESTSTRING");
							}
						}
					}
					else
					{
						// use normal set clob
						stmtInsNativeQuery.clearParameters();
						stuffHeader(stmtInsNativeQuery, ind);
						// bindCLOBData binds NULL for empty text, a character stream above 5000
						// characters and a VARCHAR otherwise.
						bindCLOBData(stmtInsNativeQuery, 14, logData);
						stmtInsNativeQuery.execute();
					}

					// commit the data
					m_conn.commit();
				}
				catch (Exception e)
				{
					// An exception from the insert, the select or the commit rolls the transaction
					// back. Failures inside bindOracleCLOBToResultSet are only logged there and do
					// not reach this catch.
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - Exception while inserting into COGIPF_NATIVEQUERY " + logData, e);
					try
					{
						m_conn.rollback();			// rollback connection if failed.
					}
					catch (Exception e1)
					{
						LogIPFLog.warn("LogJDBCAppender::getLogStatement() - Exception while rollback connection", e1);
					}
				}

				try
				{
					// Auto-commit is switched back on, even after a rollback, because the other
					// branches never call commit and rely on each statement committing by itself.
					m_conn.setAutoCommit(true);
				}
				catch (Exception e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - Exception while inserting into COGIPF_NATIVEQUERY ", e);
				}
		    }
		}
		else if ( level == 30000 )
		{
			// Level 30000: each branch writes to one audit table chosen by operation and object
			// type. Run job, run job step, run report and edit query use
			// select-then-insert-or-update; the other tables always get a new row.
			ResultSet runRepResult = null;
			ResultSet editQueryResult = null;  // Edit Query/Analysis share the same table.
			ResultSet runJobResult = null;
			ResultSet runJobStepResult = null;

			if (!(ind instanceof LogAuditAccessIndication))
			{
				LogIPFLog.warn(new StringBuffer()
				        .append("LogJDBCAppender::getLogStatement() - A audit indication is logged on level 3 but it is NOT a LogAuditAccessIndication, drop it from DB. The logger is ")
				        .append(ind.getLoggerName())
				        .toString());
				return null;
			}

			LogAuditAccessIndication aind = (LogAuditAccessIndication) ind;

			// "Submit JobDefinition" or "Submit JobStepDefinition" logging step-by-step each job
            // Only insert them if no existing row in db.
			String object = aind.getObjectType();

			// make sure the ReqId is not null, it is used to identify the related rows
			if ( null == ind.getRequestID() ||
				 ind.getRequestID().equals( m_emptyString) )
			{
				LogIPFLog.warn(new StringBuffer()
				        .append("LogJDBCAppender::getLogStatement() - Request ID is missing in this '")
				        .append(operation)
				        .append(" ")
				        .append(object)
				        .append("' audit indication (Level 3), drop it from DB. The logger is '")
				        .append(ind.getLoggerName())
				        .append("'")
				        .toString());
				return null;
			}

			// put parameters
			try
			{
				// Parameter rows are written for every level-3 event with log data, before the
				// branch choice below, so even the ignored operations get them. A failure is
				// logged and the event still goes on to its table.
				String xmlStr = aind.getLogData();
				// check empty LogData
				if ((xmlStr != null) && (xmlStr.length() != 0))
				{
					putParameters(aind);
				}
			}
			catch (Exception e)
			{
				LogIPFLog.warn("LogJDBCAppender::getLogStatement() - Exception while process LEVEL3 indications:", e);
			}
			// end of put parameters

			boolean nullStepID = false;
			// A null step id and an empty one both select the statements that have no step-id
			// filter.
			if ( (null == aind.getStepID()) || aind.getStepID().equals(m_emptyString) )
			{
				// the step id is empty
				// the query statement w/o step id exists.
				nullStepID = true;
			}

			if (operation.equalsIgnoreCase("Submit") && object.equalsIgnoreCase("JobDefinition"))
			{
				try
				{
					if (nullStepID)
					{
						// no step id: select by request id only
						stmtSelRunJobWoStepId.setString(1, aind.getRequestID());
						runJobResult = stmtSelRunJobWoStepId.executeQuery();
					}
					else
					{
						// have step id
						stmtSelRunJob.setString(1, aind.getRequestID());
						stmtSelRunJob.setString(2, aind.getStepID());
						runJobResult = stmtSelRunJob.executeQuery();
					}

					// An existing row for this request, and step if present, is updated instead of
					// receiving a second insert. The flags say whether the WHERE clause has a step
					// id, and that it never has a sub-request id.
					if (runJobResult.next())
					{
						if (nullStepID)
						{
							// update Runtime for job id & job step id is empty
							needToUpdateRuntime(runJobResult, aind, stmtUpdRunJobWoStepId, stmtUpdRunJobWoStepIdMultiple, false, false);
						}
						else
						{
							needToUpdateRuntime(runJobResult, aind, stmtUpdRunJob, stmtUpdRunJobMultiple, true, false);
						}
					}
					else
					{
						// The result set is closed before the insert; on the found path
						// needToUpdateRuntime closes it instead.
						runJobResult.close(); runJobResult = null;
						     // row wasn't found, create it
						stuffHeader(stmtInsRunJob, ind);  // header

						// body
						stmtInsRunJob.setString(14,aind.getObjectPath());  // COGIPF_JOBPATH
						// A new row starts with runtime 0, and later events for the same ids set
						// it through needToUpdateRuntime.
						stmtInsRunJob.setInt(15,0); // COGIPF_RUNTIME
						stmtInsRunJob.setString(16,aind.getObjectType());  // COGIPF_TARGET_TYPE
						stmtInsRunJob.setString(17,aind.getStatus());  // COGIPF_STATUS
						stmtInsRunJob.setString(18,aind.getErrorMessage());  // COGIPF_ERRORDETAILS

						stmtInsRunJob.executeUpdate();
					}
				}
				catch (SQLWarning e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLWarning: ", e);
				}
				catch (SQLException e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLException: ", e);
					m_conn = m_logConnection.parseException("Failure to insert in COGIPF_RUNJOB", e);
				}
				catch (Exception e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - Exception while inserting into COGIPF_RUNJOB ", e);
				}
			}
			else if (operation.equalsIgnoreCase("Submit") && object.equalsIgnoreCase("JobStepDefinition"))
			{
				try
				{
					if (nullStepID)
					{
						// no step id: select by request id only
						stmtSelRunJobStepWoStepId.setString(1, aind.getRequestID());
						runJobStepResult = stmtSelRunJobStepWoStepId.executeQuery();
					}
					else
					{
						// have step id
						stmtSelRunJobStep.setString(1, aind.getRequestID());
						stmtSelRunJobStep.setString(2, aind.getStepID());
						runJobStepResult = stmtSelRunJobStep.executeQuery();
					}

					if (runJobStepResult.next()) // row was found
					{
						if (nullStepID)
						{
							needToUpdateRuntime(runJobStepResult, aind, stmtUpdRunJobStepWoStepId, stmtUpdRunJobStepWoStepIdMultiple, false, false);
						}
						else
						{
							needToUpdateRuntime(runJobStepResult, aind, stmtUpdRunJobStep, stmtUpdRunJobStepMultiple, true, false);
						}
					}
					else
					{
						// row wasn't found, create it
						runJobStepResult.close(); runJobStepResult = null;
						stuffHeader(stmtInsRunJobStep, ind);  // header

						// body
						stmtInsRunJobStep.setString(14,aind.getObjectPath());  // COGIPF_JOBSTEPPATH
						stmtInsRunJobStep.setInt(15,0); // COGIPF_RUNTIME
						stmtInsRunJobStep.setString(16,aind.getObjectType());  // COGIPF_TARGET_TYPE
						stmtInsRunJobStep.setString(17,aind.getStatus());  // COGIPF_STATUS
						stmtInsRunJobStep.setString(18,aind.getErrorMessage());  // COGIPF_ERRORDETAILS
						stmtInsRunJobStep.executeUpdate();
					}
				}
				catch (SQLWarning e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLWarning: ", e);
				}
				catch (SQLException e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLException: ", e);
					m_conn = m_logConnection.parseException("Failure to insert in COGIPF_RUNJOBSTEP", e);
				}
				catch (Exception e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - Exception while inserting into COGIPF_RUNJOBSTEP ", e);
				}
			}
			else if (operation.startsWith("Execute") && (
			            object.startsWith("Report") ||	// Report/ReportVersion/ReportLabel
			            object.startsWith("ReportView") ||
			            (object.startsWith("Query") && !(object.startsWith("QueryFramework"))) ||
			            object.startsWith("Analysis") ||
			            object.startsWith("PowerplayReport")
			        ))
			{
				// This branch takes operations starting with Execute on object types starting with
				// Report (which includes ReportView), Analysis, PowerplayReport, or Query but not
				// QueryFramework. It writes to COGIPF_RUNREPORT.
				try
				{
					// whether or not this run report has SubRequestID.
					boolean nullSubReqID = false;
					if ((null == aind.getSubRequestID()) ||
					        aind.getSubRequestID().equals(m_emptyString) )
					{
						// SubRequestID is empty
						nullSubReqID = true;
					}

					// Example: a present sub-request id with an empty step id gives the key
					// SubReqId-NoStepId. That key selects the statements filtered on request id
					// and sub-request id only.
					String entryId = new StringBuffer().append(nullSubReqID? "NoSubReqId" : "SubReqId").append("-").append(nullStepID ? "NoStepId" : "StepId").toString();

					PreparedStatement stmtSelRunReport = (PreparedStatement) m_mapStmtSelRunReport.get(entryId);
					if (stmtSelRunReport == null)
					{
						LogIPFLog.error(new StringBuffer()
						        .append("LogJDBCAppender::getLogStatement() - couldn't find PreparedStatment m_mapStmtSelRunReport.get('")
						        .append(entryId)
						        .append("')")
						        .toString());
						return null;
					}

					// Binding follows the order of genSQLStatementSelect: request id at 1,
					// sub-request id at 2 when present, and the step id at the next free position,
					// 2 or 3.
					stmtSelRunReport.setString(1, aind.getRequestID());
					if (!nullSubReqID)
					{
						// have SubReqId
						stmtSelRunReport.setString(2, aind.getSubRequestID());
						if (!nullStepID)
						{
							// SubReqId-StepId
							stmtSelRunReport.setString(3, aind.getStepID());
						}
						else
						{
							// SubReqId-NoStepId : do nothing
						}
					}
					else
					{
						if (!nullStepID)
						{
							// NoSubReqId-StepId
							stmtSelRunReport.setString(2, aind.getStepID());
						}
						else
						{
							// NoSubReqId-NoStepId : do nothing
						}
					}

					// check whether the report exist
					runRepResult = stmtSelRunReport.executeQuery();

					if (!runRepResult.next()) // row with reqid was not found, create it
					{
						runRepResult.close(); runRepResult = null;
						stuffHeader(stmtInsRunReport, ind);  // header

						// body
						stmtInsRunReport.setString(14, aind.getObjectType());  // COGIPF_TARGET_TYPE
						stmtInsRunReport.setString(15, aind.getObjectPath());  // COGIPF_REPORTPATH
						stmtInsRunReport.setString(16, aind.getStatus());		// COGIPF_STATUS
						stmtInsRunReport.setString(17, aind.getErrorMessage());// COGIPF_ERRORDETAILS
						stmtInsRunReport.setInt(18, 0); 							// COGIPF_RUNTIME
						// Only the name half of the crackURL result is stored here; the full path
						// goes into COGIPF_REPORTPATH.
						String[]  crackURLTmp = crackURL(aind.getObjectPath());
						stmtInsRunReport.setString(19, crackURLTmp[1]);			// COGIPF_REPORTNAME
						String modelName = searchXML(aind.getLogData(), "MODEL");
						String packageName = searchXML(aind.getLogData(), "PACKAGE");
						// COGIPF_PACKAGE falls back to the MODEL item when the PACKAGE item is
						// missing or empty; MODEL is stored in COGIPF_MODEL either way.
						if(packageName != null && packageName.length()>0)
						{
							stmtInsRunReport.setString(20, packageName);		// COGIPF_PACKAGE
						}
						else
						{
							stmtInsRunReport.setString(20, modelName);  // COGIPF_PACKAGE falls back to MODEL
						}
						stmtInsRunReport.setString(21, modelName);			// COGIPF_MODEL

						stmtInsRunReport.executeUpdate();
					}
					else // row was found
					{
						// The same entry id picks update statements whose WHERE clause matches the
						// select just run.
						PreparedStatement stmtUpdRunReport = (PreparedStatement) m_mapStmtUpdRunReport.get(entryId);
						PreparedStatement stmtUpdRunReportMultiple = (PreparedStatement) m_mapStmtUpdRunReportMultiple.get(entryId);

						if ((stmtUpdRunReport != null) && (stmtUpdRunReportMultiple != null))
						{
							// The argument order is hasStepID then hasSubReqID, the reverse of the
							// order in the entry id.
							needToUpdateRuntime(runRepResult, aind, stmtUpdRunReport, stmtUpdRunReportMultiple,
							                    !nullStepID, !nullSubReqID);
						}
						else
						{
							LogIPFLog.error(new StringBuffer()
							        .append("LogJDBCAppender::getLogStatement() - couldn't find PreparedStatment m_mapStmtUpdRunReport.get('")
							        .append(entryId)
							        .append("')")
							        .toString());
							return null;
						}
					}
				}
				catch (SQLWarning e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLWarning: ", e);
				}
				catch (SQLException e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLException: ", e);
					m_conn = m_logConnection.parseException("Failure to insert in COGIPF_RUNREPORT", e);
				}
				catch (Exception e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - Exception while inserting into COGIPF_RUNREPORT ", e);
				}
			}
			else if ( (operation.startsWith("EditQuery") || operation.startsWith("EditAnalysis"))
			          && (object.startsWith("Query") || object.startsWith("Analysis")))
			{
				// Operations starting with EditQuery or EditAnalysis on Query or Analysis objects
				// follow the same select-then-insert-or-update scheme, against COGIPF_EDITQUERY.
				try
				{
					// whether or not this edit query has SubRequestID.
					boolean nullSubReqID = false;
					if ((null == aind.getSubRequestID()) ||
					        aind.getSubRequestID().equals(m_emptyString) )
					{
						// SubRequestID is empty
						nullSubReqID = true;
					}

					// Same key format as the run-report branch, looked up in the edit-query maps.
					String entryId = new StringBuffer().append(nullSubReqID ? "NoSubReqId" : "SubReqId").append("-").append(nullStepID ? "NoStepId" : "StepId").toString();
					PreparedStatement stmtSelEditQuery = (PreparedStatement) m_mapStmtSelEditQuery.get(entryId);
					if (stmtSelEditQuery == null)
					{
						LogIPFLog.error(new StringBuffer()
						        .append("LogJDBCAppender::getLogStatement() - couldn't find PreparedStatment m_mapStmtSelEditQuery.get('")
						        .append(entryId)
						        .append("')")
						        .toString());
						return null;
					}

					stmtSelEditQuery.setString(1, aind.getRequestID());
					if (!nullSubReqID)
					{
						// have SubReqId
						stmtSelEditQuery.setString(2, aind.getSubRequestID());
						if (!nullStepID)
						{
							// SubReqId-StepId
							stmtSelEditQuery.setString(3, aind.getStepID());
						}
						else
						{
							// SubReqId-NoStepId : do nothing
						}
					}
					else
					{
						if (!nullStepID)
						{
							// NoSubReqId-StepId
							stmtSelEditQuery.setString(2, aind.getStepID());
						}
						else
						{
							// NoSubReqId-NoStepId : do nothing
						}
					}

					// check whether the edit query action exist
					editQueryResult = stmtSelEditQuery.executeQuery();
					if (!editQueryResult.next())
					{
				    	     // row with reqid was not found, create it
					     editQueryResult.close(); editQueryResult = null;
					     stuffHeader(stmtInsEditQuery, ind);  // header

					     // body
					     stmtInsEditQuery.setString(14, aind.getObjectType());  // COGIPF_TARGET_TYPE
					     stmtInsEditQuery.setString(15, aind.getObjectPath());  // COGIPF_QUERYPATH
					     stmtInsEditQuery.setString(16, aind.getStatus());		// COGIPF_STATUS
					     stmtInsEditQuery.setString(17, aind.getErrorMessage());// COGIPF_ERRORDETAILS
					     stmtInsEditQuery.setInt(18, 0); 							// COGIPF_RUNTIME
					     String[]  crackURLTmp = crackURL(aind.getObjectPath());
					     stmtInsEditQuery.setString(19, crackURLTmp[1]);			// COGIPF_QUERYNAME
					     String modelName = searchXML(aind.getLogData(), "MODEL");
					     String packageName = searchXML(aind.getLogData(), "PACKAGE");
					     if(packageName != null && packageName.length()>0)
					     {
						stmtInsEditQuery.setString(20, packageName);		// COGIPF_PACKAGE
					     }
					     else
					     {
						stmtInsEditQuery.setString(20, modelName);  // COGIPF_PACKAGE
					     }
                                             stmtInsEditQuery.setString(21, modelName);			// COGIPF_MODEL

					     stmtInsEditQuery.executeUpdate();
					}
					else //row was found
					{
                                             PreparedStatement stmtUpdEditQuery = (PreparedStatement) m_mapStmtUpdEditQuery.get(entryId);
                                             PreparedStatement stmtUpdEditQueryMultiple = (PreparedStatement) m_mapStmtUpdEditQueryMultiple.get(entryId);

                                             if ((stmtUpdEditQuery != null) && (stmtUpdEditQueryMultiple != null))
                                             {
                                                  // Same flag order as in the run-report branch: step
                                                  // id first, then sub-request id.
                                                  needToUpdateRuntime(editQueryResult, aind, stmtUpdEditQuery, stmtUpdEditQueryMultiple, !nullStepID, !nullSubReqID);
                                             }
                                             else
                                             {
                                                  LogIPFLog.error(new StringBuffer()
								                                  .append("LogJDBCAppender::getLogStatement() - couldn't find PreparedStatment m_mapStmtUpdEditQuery.get('")
								                                  .append(entryId)
								                                  .append("')")
                                                                  .toString());
							     return null;
                                             }
					 }
				}  // end try
				catch (SQLWarning e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLWarning: ", e);
				}
				catch (SQLException e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLException: ", e);
					m_conn = m_logConnection.parseException("Failure to insert in COGIPF_EDITQUERY", e);
				}
				catch (Exception e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - Exception while inserting into COGIPF_EDITQUERY ", e);
				}
			}
			else if (operation.equalsIgnoreCase("View") &&
			    (object.equalsIgnoreCase("Report") || object.equalsIgnoreCase("ReportView") || object.equalsIgnoreCase("Query"))
			)
			{
				// View events on Report, ReportView or Query, matched exactly and
				// case-insensitively, always insert a new row; there is no lookup for an existing
				// one.
				try
				{
					stuffHeader(stmtInsViewReport, ind);  // header

					// body
					stmtInsViewReport.setString(14, aind.getObjectType());  // COGIPF_TARGET_TYPE
					stmtInsViewReport.setString(15, aind.getObjectPath());  // COGIPF_REPORTPATH
					stmtInsViewReport.setString(16, aind.getStatus());		// COGIPF_STATUS
					stmtInsViewReport.setString(17, aind.getErrorMessage());// COGIPF_ERRORDETAILS
					String[]  crackURLTmp = crackURL(aind.getObjectPath());
					stmtInsViewReport.setString(18, crackURLTmp[1]);			// COGIPF_REPORTNAME
					String modelName = searchXML(aind.getLogData(), "MODEL");
					String packageName = searchXML(aind.getLogData(), "PACKAGE");
					if(packageName != null && packageName.length()>0)
					{
						stmtInsViewReport.setString(19, packageName);		// COGIPF_PACKAGE
					}
					else
					{
						stmtInsViewReport.setString(19, modelName);  // COGIPF_PACKAGE falls back to MODEL
					}
					stmtInsViewReport.setString(20, modelName);  // COGIPF_MODEL
					// REPORTFORMAT comes from the log data, and a missing item stores an empty
					// string.
					stmtInsViewReport.setString(21, searchXML(aind.getLogData(), "REPORTFORMAT"));	// COGIPF_REPORTFORMAT

					stmtInsViewReport.execute();
				}
				catch (SQLWarning e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLWarning: ", e);
				}
				catch (SQLException e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLException: ", e);
					m_conn = m_logConnection.parseException("Failure to insert in COGIPF_VIEWREPORT", e);
				}
				catch (Exception e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - Exception while inserting into COGIPF_VIEWREPORT ", e);
				}
			}
			else if ( (operation.equalsIgnoreCase("Create") || operation.equalsIgnoreCase("Delete") || operation.equalsIgnoreCase("Update")) &&
			          (
			              object.equalsIgnoreCase("AgentDefinition") ||
			              object.equalsIgnoreCase("Memo") ||
			              object.equalsIgnoreCase("StoredProcedureTask") ||
			              object.equalsIgnoreCase("AgentDefinitionView") ||
			              object.equalsIgnoreCase("AgentTaskDefinition") ||
			              object.equalsIgnoreCase("HeadlineTask") ||
			              object.equalsIgnoreCase("WebServiceTask") ||
			              object.equalsIgnoreCase("ContentManagerService")
			          )
			        )
			{
				// Create, Delete and Update on the listed agent and task object types go to
				// COGIPF_AGENTBUILD, with the object path split into target path and target name.
				try
				{
					stuffHeader(stmtInsAgentBuild, ind);  // header

					// body
					stmtInsAgentBuild.setString(14, aind.getOperation());	// COGIPF_OPERATION
					stmtInsAgentBuild.setString(15, aind.getObjectType());  // COGIPF_TARGET_TYPE
					String[]  crackURLTmp = crackURL(aind.getObjectPath());
					stmtInsAgentBuild.setString(16, crackURLTmp[0]);	// COGIPF_TARGET_PATH
					stmtInsAgentBuild.setString(17, crackURLTmp[1]);	// COGIPF_TARGET_NAME
					stmtInsAgentBuild.setString(18, aind.getStatus());		// COGIPF_STATUS
					stmtInsAgentBuild.setString(19, aind.getErrorMessage());// COGIPF_ERRORDETAILS
					stmtInsAgentBuild.setString(20, searchXML(aind.getLogData(), "AGENTPATH"));	// COGIPF_AGENT_PATH
					String sScheTime = searchXML(aind.getLogData(), "SCHEDULETIME");
					int iScheTime = 0;
					try
					{
						// SCHEDULETIME is parsed as a decimal int, so 30 is stored as 30. A
						// missing item returns an empty string, which throws NumberFormatException
						// and stores 0.
						iScheTime = Integer.valueOf(sScheTime).intValue();
					}
					catch (NumberFormatException nfe)
					{
						// default value 0
						iScheTime = 0;
					}
					stmtInsAgentBuild.setInt(21, iScheTime);	// COGIPF_SCHEDULETIME
					stmtInsAgentBuild.setString(22, searchXML(aind.getLogData(), "USER"));	// COGIPF_USER
					stmtInsAgentBuild.setString(23, searchXML(aind.getLogData(), "EMAIL"));	// COGIPF_EMAIL

					stmtInsAgentBuild.execute();
				}
				catch (SQLWarning e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLWarning: ", e);
				}
				catch (SQLException e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLException: ", e);
					m_conn = m_logConnection.parseException("Failure to insert in COGIPF_AGENTBUILD", e);
				}
				catch (Exception e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - Exception while inserting into COGIPF_AGENTBUILD ", e);
				}
			}
			else if ( (operation.equalsIgnoreCase("Run") || operation.equalsIgnoreCase("RunAt") || operation.equalsIgnoreCase("Cancel") ||
			           operation.equalsIgnoreCase("Wait") || operation.equalsIgnoreCase("Release") || operation.equalsIgnoreCase("Background")) &&
			          (
			              object.equalsIgnoreCase("AgentDefinition") ||
			              object.equalsIgnoreCase("Memo") ||
			              object.equalsIgnoreCase("StoredProcedureTask") ||
			              object.equalsIgnoreCase("AgentDefinitionView") ||
			              object.equalsIgnoreCase("AgentTaskDefinition") ||
			              object.equalsIgnoreCase("HeadlineTask") ||
			              object.equalsIgnoreCase("WebServiceTask") ||
			              object.equalsIgnoreCase("ContentManagerService")
			          )
			        )
			{
				// Run, RunAt, Cancel, Wait, Release and Background on the same object types go to
				// COGIPF_AGENTRUN, which also stores the MESSAGEID item.
				try
				{
					stuffHeader(stmtInsAgentRun, ind);  // header

					// body
					stmtInsAgentRun.setString(14, aind.getOperation());	// COGIPF_OPERATION
					stmtInsAgentRun.setString(15, aind.getObjectType());  // COGIPF_TARGET_TYPE
					String[]  crackURLTmp = crackURL(aind.getObjectPath());
					stmtInsAgentRun.setString(16, crackURLTmp[0]);	// COGIPF_TARGET_PATH
					stmtInsAgentRun.setString(17, crackURLTmp[1]);	// COGIPF_TARGET_NAME
					stmtInsAgentRun.setString(18, aind.getStatus());		// COGIPF_STATUS
					stmtInsAgentRun.setString(19, aind.getErrorMessage());// COGIPF_ERRORDETAILS
					stmtInsAgentRun.setString(20, searchXML(aind.getLogData(), "AGENTPATH"));	// COGIPF_AGENT_PATH
					String sScheTime = searchXML(aind.getLogData(), "SCHEDULETIME");
					int iScheTime = 0;
					try
					{
						iScheTime = Integer.valueOf(sScheTime).intValue();
					}
					catch (NumberFormatException nfe)
					{
						// default value 0
						iScheTime = 0;
					}
					stmtInsAgentRun.setInt(21, iScheTime);	// COGIPF_SCHEDULETIME
					stmtInsAgentRun.setString(22, searchXML(aind.getLogData(), "USER"));	// COGIPF_USER
					stmtInsAgentRun.setString(23, searchXML(aind.getLogData(), "EMAIL"));	// COGIPF_EMAIL
					stmtInsAgentRun.setString(24, searchXML(aind.getLogData(), "MESSAGEID"));	// COGIPF_MESSAGEID

					stmtInsAgentRun.execute();
				}
				catch (SQLWarning e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLWarning: ", e);
				}
				catch (SQLException e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLException: ", e);
					m_conn = m_logConnection.parseException("Failure to insert in COGIPF_AGENTRUN", e);
				}
				catch (Exception e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - Exception while inserting into COGIPF_AGENTRUN ", e);
				}
			}
			else if ( (operation.equalsIgnoreCase("MigrationAdd") ||
			           operation.equalsIgnoreCase("MigrationCreate") ||
			           object.equalsIgnoreCase("MIS") ||
			           object.equalsIgnoreCase("MIGS7") ||
			           object.equalsIgnoreCase("MigrationTask")
			          )
			        )
			{
				// Matched when the operation is MigrationAdd or MigrationCreate, or when the
				// object is MIS, MIGS7 or MigrationTask with any operation, provided no earlier
				// branch took the event.
				try
				{
					stuffHeader(stmtInsMigration, ind);  // header

					// body
					stmtInsMigration.setString(14, aind.getOperation());	// COGIPF_OPERATION
					stmtInsMigration.setString(15, aind.getObjectType());  // COGIPF_TARGET_TYPE
					stmtInsMigration.setString(16, aind.getObjectPath());	// COGIPF_TARGET_PATH
					// The target name comes from the TARGETNAME log-data item, not from the object
					// path.
					stmtInsMigration.setString(17, searchXML(aind.getLogData(), "TARGETNAME"));	// COGIPF_TARGET_NAME (from log data)
					stmtInsMigration.setString(18, aind.getStatus());		// COGIPF_STATUS
					stmtInsMigration.setString(19, aind.getErrorMessage());// COGIPF_DETAILS
					String modelName = searchXML(aind.getLogData(), "MODEL");
					String packageName = searchXML(aind.getLogData(), "PACKAGE");
					if(packageName != null && packageName.length()>0)
					{
						stmtInsMigration.setString(20, packageName);		// COGIPF_PACKAGE
					}
					else
					{
						stmtInsMigration.setString(20, modelName);  // COGIPF_PACKAGE falls back to MODEL
					}
					stmtInsMigration.setString(21, modelName);  // COGIPF_MODEL

					stmtInsMigration.execute();
				}
				catch (SQLWarning e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLWarning: ", e);
				}
				catch (SQLException e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLException: ", e);
					m_conn = m_logConnection.parseException("Failure to insert in COGIPF_MIGRATION", e);
				}
				catch (Exception e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - Exception while inserting into COGIPF_MIGRATION ", e);
				}
			}
			else if (   operation.equalsIgnoreCase("CollectParameter") ||
			            operation.equalsIgnoreCase("Validate") ||
			            operation.equalsIgnoreCase("GetParameter") ||
			            operation.equalsIgnoreCase("ReportQuery") ||
			            operation.equalsIgnoreCase("DrillThrough") ||
			            (operation.equalsIgnoreCase("Execute") && (object.startsWith("MetaData") || object.startsWith("QueryFramework"))))
			{
				// not interested in these operations, just continue
			}
			else
			{
				// Every level-3 event not matched above and not in the ignored list just before
				// goes to COGIPF_ACTION. The ignored operations get no table row, only the
				// parameter rows written earlier.
				try
				{
					stuffHeader(stmtInsAction, ind);  // header
					// body
					stmtInsAction.setString(14, aind.getOperation());
					stmtInsAction.setString(15, aind.getObjectType());
					String objPath = aind.getObjectPath();
					// Object paths over 1024 characters keep their first 1019 characters plus
					// '...', so a 1500-character path is stored as 1022 characters.
					if (objPath.length() > 1024)
					{
						stmtInsAction.setString(16, new StringBuffer().append (objPath.substring(0,1019)).append("...").toString());  // COGIPF_TARGET_PATH varchar(1024)
					}
					else
					{
						stmtInsAction.setString(16, objPath);  // COGIPF_TARGET_PATH varchar(1024)
					}
					stmtInsAction.setString(17, aind.getStatus());
					stmtInsAction.setString(18, aind.getErrorMessage());
					stmtInsAction.execute();
				}
				catch (SQLWarning e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLWarning: ", e);
				}
				catch (SQLException e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - SQLException: ", e);
					m_conn = m_logConnection.parseException("Failure to insert in COGIPF_ACTION", e);
				}
				catch (Exception e)
				{
					LogIPFLog.warn("LogJDBCAppender::getLogStatement() - Exception while inserting into COGIPF_ACTION ", e);
				}
			}
		}

		// Always null, because every branch has already executed its own statements.
		return null;
	}


	/**
	 * place holder to override the abstract method
	 * @param sql String
	 * @throws SQLException
	*/
	protected void execute(String sql) throws SQLException
	{
		// The base class passes the result of getLogStatement here, which is always null. All SQL
		// has already run, so there is nothing left to do.
		return;
	}


	/**
	 * Given the log data of an indication, which stores one ore more <item name="ITEM_NAME">ITEM_VALUE</item>, put the information to the Parameter table.
	 * @param ind the indication whose log data holds the parameters
	 * @throws Exception
	*/
	private void putParameters(LogAuditAccessIndication ind) throws Exception
	{
		// The log data is parsed as XML, and only direct children of the root element named item
		// are read, whatever the root's name.
		StringReader stringInput = new StringReader (ind.getLogData());
		try
		{
			// The first four values are bound once and stay bound for every item row inserted
			// below.
			stmtInsParameter.setString(1, ind.getRequestID());
			stmtInsParameter.setString(2, ind.getStepID());
			stmtInsParameter.setString(3, ind.getOperation());
			stmtInsParameter.setString(4, ind.getObjectType());

			SAXReader xmlInput = createSAXReader();
			Document doc = xmlInput.read(stringInput);

			Element root = doc.getRootElement();
			Iterator itemList = root.elementIterator("item");
			int noOfItems = 0;
			while (itemList.hasNext())
			{
				Element item = (Element)itemList.next();
				// Each item executes one insert, so two items give two COGIPF_PARAMETER rows with
				// the same request and step id. An item without a name attribute binds null as its
				// name.
				stmtInsParameter.setString(5, item.attributeValue("name"));
				stmtInsParameter.setString(6, item.getText());
				stmtInsParameter.execute();
				noOfItems++;
			}
		}
		catch (SQLWarning e)
		{
			LogIPFLog.warn("LogJDBCAppender::putParameters() - SQLWarning: ", e);
			// Warnings and parse errors are rethrown to the caller, which logs them. An
			// SQLException instead resets the connection and returns normally.
			throw e;
		}
		catch (SQLException e)
		{
			LogIPFLog.warn("LogJDBCAppender::putParameters() - SQLException: ", e);
			m_conn = m_logConnection.parseException("Failure to insert in COGIPF_PARAMETERS", e);
		}
		catch (Exception e)
		{
			LogIPFLog.warn("LogJDBCAppender::putParameters() - Exception  ", e);
			throw e;
		}
	}


	/**
	 * Given a XML String which stores one ore more <item name="ITEM_NAME">ITEM_VALUE</item>, return the ITEM_VALUE of the given ITEM_NAME
	 * @param XML the xml string
	 * @param key the item_name for search for
	 * @return the corresponding ITEM_VALUE, an empty string if not exist
	 * @throws Exception
	*/
	private String searchXML(String XML, String key) throws Exception
	{
		// Null log data yields the empty string, and empty log data is returned as it is.
		if (null == XML)
		{
			return m_emptyString;
		}
		if (0 == XML.length())
		{
			return XML;
		}

		// The whole XML is parsed again on every call, so a branch that reads several items parses
		// the log data once per item.
		StringReader stringInput = new StringReader (XML);
		try
		{
			SAXReader xmlInput = createSAXReader();
			Document doc = xmlInput.read(stringInput);

			Element root = doc.getRootElement();
			Iterator itemList = root.elementIterator("item");
			while (itemList.hasNext())
			{
				Element item = (Element)itemList.next();
				String name = item.attributeValue("name");

				// Names are compared case-insensitively and the first matching item wins, so the
				// key MODEL finds an item named model. An item without a name attribute makes
				// compareToIgnoreCase throw, which is logged and rethrown.
				if (key.compareToIgnoreCase(name) == 0)
				{
					String value = item.getText();
					return value;
				}
			}
		}
		catch (Exception e)
		{
			LogIPFLog.warn("LogJDBCAppender::searchXML() - Exception: ", e);
			// Parse errors propagate, so the caller's catch skips the whole insert instead of
			// storing an empty value.
			throw e;
		}
		// When no item matches, the empty string is returned.
		return m_emptyString;
	}

	// Creates a reader that does not resolve external entities or load external DTDs.
	private static SAXReader createSAXReader()
	{
		// putParameters and searchXML both get their parser from here, so external general
		// entities, external parameter entities and external DTD loading are turned off wherever
		// log data is parsed.
		SAXReader reader = new SAXReader();
		try
		{
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (Exception e)
		{
			// the parser does not support these features; keep its defaults
		}
		return reader;
	}

	/**
	 * Returns the quoted value of the first '/'-separated token that starts with searchKey,
	 * compared case-insensitively.
	 */
	private String searchURL(String urlStr, String searchKey)
	{
		if (null == urlStr)
		{
			return m_emptyString;
		}
		if (0 == urlStr.length())
		{
			return m_emptyString;
		}

		StringTokenizer st = new StringTokenizer(urlStr, "/");
		String tmpToken;
		int equalPos = -1;

		while (true == st.hasMoreTokens())
		{
			tmpToken = st.nextToken();
			if (tmpToken == null)
			{
				return m_emptyString;
			}

			if (true == searchKey.equalsIgnoreCase(tmpToken.substring(0, searchKey.length())))
			{
				equalPos = tmpToken.indexOf("=");
				if (-1 == equalPos)
				{
					// A matching token without '=' yields the empty string, and no later token is
					// tried.
					return m_emptyString;
				}
				else
				{
					// The value is the text between =' and the closing ']. For example, the token
					// folder[@name='Sales'] with key folder gives Sales.
					return tmpToken.substring(equalPos + 2, tmpToken.length() - 2); // 2 for starting "'" and ending "']"
				}
			}
		}
		return m_emptyString;
	}

	/**
	 * Splits an object path into a path part and a name part, always returning a two-element
	 * array.
	 */
	private String[] crackURL(String objectPath)
	{
		String  [] result = null;

		result = new String[2];

		if (null == objectPath)
		{
			result[0] = m_emptyString;
			result[1] = m_emptyString;
			return result;
		}

	    String nameKeyword = "']/";
		// Example: /content/folder[@name='Sales']/report[@name='Q1'] splits into the path
		// /content/folder[@name='Sales'], which keeps its '] through the +2, and the name
		// report[@name='Q1'].
		int pathNameSplitter = objectPath.lastIndexOf(nameKeyword);
		if (-1 == pathNameSplitter)
		{
			result[0] = m_emptyString;
			// Without a separator the whole input is the name and the path is empty.
			result[1] = objectPath;
			return result;
		}

		// result[0]: path
		result[0] = objectPath.substring(0, pathNameSplitter + 2);

		// result[1]: name
		result[1] = objectPath.substring(pathNameSplitter + nameKeyword.length());

		return result;
	}

	/**
	 *
	 * @param pstmt PreparedStatement
	 * @param ind LogIndication
	 * @throws Exception
	 */
	private void stuffHeader(PreparedStatement pstmt, LogIndication ind) throws Exception
	{
		// Binds the 13 header placeholders in the column order of headerNames in initialize; the
		// other inserts depend on this layout.
		try
		{
			pstmt.setString(1, ind.getIPAddrStr());
			pstmt.setShort(2, ind.getPort());
			pstmt.setInt(3, ind.getProcID());
			pstmt.setTimestamp(4, new Timestamp(ind.getTime()));
			pstmt.setShort(5, (short) (ind.getTimeZoneOffset() / 60));
			pstmt.setString(6, ind.getSessionID());
			// The request id must be non-null here, which getLogStatement ensures by replacing
			// null with the empty string. An empty id is stored as the emptyRequestID text.
			if (0 == ind.getRequestID().length())
			{
				pstmt.setString(7, LogJDBCAppender.emptyRequestID);
			}
			else
			{
				pstmt.setString(7, ind.getRequestID());
			}
			pstmt.setString(8,ind.getStepID());
			pstmt.setString(9,ind.getSubRequestID());
			pstmt.setString(10,ind.getThreadID());
			String tmpStr;
			tmpStr = ind.getComponentID();
			if (tmpStr.length() > 8)
			{
				pstmt.setString(11, tmpStr.substring(0, 8));
			}
			else
			{
				pstmt.setString(11, tmpStr);
			}
			pstmt.setInt(12,ind.getBuildNumber());
			pstmt.setInt(13,ind.toInteger(ind.getLevel()));
		}
		catch (SQLException e)
		{
			LogIPFLog.warn("LogJDBCAppender::searchXML() - SQLException", e);
			// Errors are logged and rethrown so the caller's catch skips the statement.
			throw e;
		}
		catch (Exception e)
		{
			LogIPFLog.warn("LogJDBCAppender::searchXML() - Exception", e);
			throw e;
		}
	}

	/**
	 * Get the database connection.
	 */
     protected Connection getConnection() throws java.sql.SQLException
	{
		// Overrides the base class's connection source: the connection comes from LogDBConnection
		// and is stored in m_conn as well as returned.
		m_conn = m_logConnection.getConnection();
		return m_conn;
	}

	/**
	 * Overriden from the JDBCAppender. Closes the DB connection via our own methods.
	 * @param con Connection
	 */
	protected void closeConnection(Connection con)
	{
		try
		{
			// Closes through LogDBConnection instead of the connection argument, and errors are
			// ignored.
			m_logConnection.closeConnection();
		}
		catch (Exception e)
		{
		}
	}

	/** Set the database type.
		@param dbType A String holding the numeric value of a database type (from logger config).
	*/
	public void setDBType(String dbType)
	{
	    // A non-numeric value throws NumberFormatException out of this setter.
	    databaseType = Integer.parseInt(dbType);
	}

	/** Return the database type.
		@return (String) An indicator to the database type
	*/
	public String getDBType()
	{
	    return String.valueOf(databaseType);
	}

	/** Set the database drivers.
		@param driverClass A String holding the driver class to use
	*/
	public void setDriver(String driverClass)
	{
		// Kept for LogDBConnection and also passed to the log4j base class setter.
		m_databaseDriver = driverClass;
		super.setDriver(driverClass);
	}

	/**
	 * Given a string of data this method will bind the data either as
	 * a Stream (if the string is longer than 5000 characters) or directly
	 * as a VARCHAR. Null or empty data is bound as NULL; for Oracle thin
	 * nothing is bound.
	 *
	 * @param stmt PreparedStatement
	 * @param bindIndex int
	 * @param value String
	 * @throws SQLException
	 */
	private void bindCLOBData(PreparedStatement stmt, int bindIndex, String value) throws SQLException
	{
		if ((value == null) || (value.length() == 0))
		{
			// Null or empty text is bound as SQL NULL of type VARCHAR.
			stmt.setNull(bindIndex, Types.VARCHAR);
			return;
		}

		// For oracle thin, do nothing.
		if (this.databaseURL.startsWith("jdbc:oracle:thin:"))
		{
			// On Oracle thin the text is not bound here. That path inserts EMPTY_CLOB() and writes
			// the text through bindOracleCLOBToResultSet instead.
			return;
		}

		if (value.length() > 5000)
		{
			// Text above 5000 characters, for example 6000, goes as a character stream with its
			// exact length; text of up to 5000 characters is bound as a VARCHAR object.
			stmt.setCharacterStream(bindIndex, new StringReader(value), value.length());
		}
		else
		{
			stmt.setObject(bindIndex, value, Types.VARCHAR);
		}
	}

	// Bind the CLOB content to the result set for Oracle thin only
	private int bindOracleCLOBToResultSet(String value, ResultSet rs, String colName) throws SQLException
	{
		// Returns -1 when no write could be attempted, and 1 otherwise, including when the write
		// itself failed and was only logged.
		if ((rs == null) || (value == null) || (value.length() == 0))
		{
			return -1;
		}
		// if the class can't be loaded or the method can't be found, we cannot continue.
		if (OracleResultSetClass == null ||
		        OracleClobClass == null ||
		        getCLOBMethod == null ||
		        getCharacterOutputStreamMethod == null)
		{
			return -1;
		}

		Writer outStream = null;
		try
		{
			Object clob = null;
			// getCLOB is invoked on the result set with the column name, returning the CLOB of the
			// row the cursor is on.
			clob = getCLOBMethod.invoke(rs, colName);
			if (clob != null)
			{
				outStream = (Writer) getCharacterOutputStreamMethod.invoke(clob, null);
				// Writes in 10240-character chunks, so 25000 characters go out as 10240, 10240 and
				// 4520.
				for (int pos = 0; pos < value.length(); pos += 10240)
				{
					outStream.write(value, pos, Math.min(value.length() - pos, 10240));
				}
			}
			else
			{
				LogIPFLog.warn("LogJDBCAppender::bindOracleCLOBToResultSet() - NULL CLOB");
			}
		}
		catch (Exception ex)
		{
			LogIPFLog.warn("LogJDBCAppender::bindOracleCLOBToResultSet() - Exception:", ex);
		}
		finally
		{
			if (outStream != null)
			{
				try
				{
					// The writer is closed in finally, whether or not a write failed, and a
					// failure to close is only logged.
					outStream.close();
				}
				catch (Exception ex)
				{
					LogIPFLog.warn("LogJDBCAppender::bindOracleCLOBToResultSet() - Exception when close outstream:", ex);
				}
			}
		}
		return 1;
	}

	/**
	 *
	 * @param aResultSet ResultSet
	 * @param auditInd LogAuditAccessIndication
	 * @param stmtUpd PreparedStatement
	 * @throws Exception
	 */
	private void needToUpdateRuntime(ResultSet aResultSet, LogAuditAccessIndication auditInd, PreparedStatement stmtUpd, PreparedStatement stmtUpdMultiple, boolean hasStepID, boolean hasSubReqID) throws Exception {
		// Reads the existing row's timestamp, status and runtime. The runtime is read as a string
		// and parsed, so a null or non-numeric value throws NumberFormatException to the caller's
		// catch.
		Timestamp dbTimestamp = aResultSet.getTimestamp("COGIPF_LOCALTIMESTAMP");
		String dbJobStatus = aResultSet.getString("COGIPF_STATUS");
		long dbJobRuntime = Long.parseLong(aResultSet.getString("COGIPF_RUNTIME"));

		    // The result set is closed here, so callers must not read from it afterwards.
		    aResultSet.close(); aResultSet = null;
		    // dbTime is built from the milliseconds of the row timestamp plus its nanos converted
		    // to milliseconds.
		    long dbTime = dbTimestamp.getTime() + (long)dbTimestamp.getNanos() / 1000000;

		// A row with status Failure or Success only gets a longer runtime.
		// Otherwise the status is overwritten when the indication has one,
		// or only the runtime is updated when the row is older than the indication.

		long runtime = StrictMath.abs(auditInd.getTime() - dbTime);
		// runtime is the absolute gap between the indication time and dbTime, so a row at 1000 ms
		// and an indication at 4500 ms give 3500.
		String action = "";
		if ( (null != dbJobStatus) &&
				((dbJobStatus.compareToIgnoreCase("Failure") == 0) || (dbJobStatus.compareToIgnoreCase("Success") == 0))) {
			// A finished row, with status Failure or Success, only has its runtime raised. A gap
			// of 3500 over a stored 2000 updates the row, while a gap of 1500 leaves it unchanged.
			if (runtime > dbJobRuntime)
			{
				action = "update";
			}
		} else if (auditInd.getStatus().length()>0) {
			// the indication carries a status
			action = "updateMultiple";
		} else {
			// no status in the indication
			if (dbTime < auditInd.getTime()) {
				// When the indication has no status, a row older than the event gets only its
				// runtime updated. Otherwise the update also overwrites timestamp, status and
				// error message.
				action = "update";
			} else {
				action = "updateMultiple";
			}
		}

		if (action.equals("update"))
		{
			// The runtime is narrowed to int with intValue. Placeholders follow
			// genSQLStatementUpdate: request id at 2, then sub-request id at 3 and step id at 4,
			// or the step id at 3 when there is no sub-request id.
			stmtUpd.setInt(1, new Long(runtime).intValue());
			stmtUpd.setString(2, auditInd.getRequestID());
			if (hasSubReqID)
			{
				stmtUpd.setString(3, auditInd.getSubRequestID());
				if (hasStepID)
				{
					stmtUpd.setString(4, auditInd.getStepID());
				}
			}
			else
			{
				if (hasStepID)
				{
					stmtUpd.setString(3, auditInd.getStepID());
				}
			}
			stmtUpd.executeUpdate();
		}
		else if (action.equals("updateMultiple"))
		{
			// The Multiple statement binds runtime, event timestamp, status and error message at 1
			// to 4 and the request id at 5. The sub-request id and step id follow at 6 and 7, or
			// the step id alone at 6.
			stmtUpdMultiple.setInt(1, new Long(runtime).intValue());
			stmtUpdMultiple.setTimestamp(2, new Timestamp(auditInd.getTime()));
			stmtUpdMultiple.setString(3,auditInd.getStatus());	// overwrite status value
			stmtUpdMultiple.setString(4,auditInd.getErrorMessage());	// overwrite error message
			stmtUpdMultiple.setString(5, auditInd.getRequestID());
			if (hasSubReqID)
			{
				stmtUpdMultiple.setString(6, auditInd.getSubRequestID());
				if (hasStepID)
				{
					stmtUpdMultiple.setString(7, auditInd.getStepID());
				}
			}
			else
			{
				if (hasStepID)
				{
					stmtUpdMultiple.setString(6, auditInd.getStepID());
				}
			}
			stmtUpdMultiple.executeUpdate();
		}
	}

	/**
	 * Loads a class by name, converting a ClassNotFoundException to a NoClassDefFoundError.
	 */

	static Class stringClass;

	/**
	 * Used by initialize to resolve java.lang.String once into stringClass; a missing class
	 * surfaces as NoClassDefFoundError instead of a checked exception.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}

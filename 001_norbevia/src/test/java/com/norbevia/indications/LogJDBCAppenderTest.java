/*
 * Gives LogIPFConfigure.serverInit a startup configuration whose IPF value holds one database
 * appender, and checks how that appender is set up. An oracle appender has no driver available, so
 * it leaves the status FAILED with the server and name as the URL. A derby database created
 * beforehand in a temp folder gets SUCCESS: its tables are filled in and one audit action row is
 * written through the appender. Both tests clear the appenders of the server logger afterwards, so
 * the next test starts without them.
 */
package com.norbevia.indications;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.LogManager;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;

class LogJDBCAppenderTest {

	@BeforeAll
	static void pointAtInstallTree() {
		System.setProperty("COG_EXEC_PATH", "../install/bin");
	}

	/**
	 * The startup configuration of the install tree, with an IPF value holding one database
	 * appender of the given type and parameters.
	 */
	private static ICCLConfiguration startupWithDatabase(String type, String parameters) throws Exception {
		// The database parameters go inside the one db instance of the auditdb appender, and type
		// becomes that instance's class.
		final Element ipf = DocumentHelper.parseText(
			"<crn:value xmlns:crn='http://developer.norbevia.com/schemas/crconfig/1/'>"
			+ "<crn:instances name='appender'><crn:instance name='auditdb' class='ipf_database'>"
			+ "<crn:instances name='database'><crn:instance name='db' class='" + type + "'>" + parameters
			+ "</crn:instance></crn:instances></crn:instance></crn:instances></crn:value>").getRootElement();
		// Only the IPF value is replaced. Every other value comes from the base factory, which
		// reads the install tree's startup configuration.
		return new CCLConfigurationFactory() {
			public Element getValueElement(String name, boolean decrypt) throws CCLConfigurationException {
				return "IPF".equals(name) ? ipf : super.getValueElement(name, decrypt);
			}
		};
	}

	@Test
	void databaseTypeWithoutADriverLeavesTheAppenderOut() throws Exception {
		try {
			LogIPFConfigure.serverInit(startupWithDatabase("oracle",
				"<crn:parameter name='server'><crn:value>dbhost:1521</crn:value></crn:parameter>"
				+ "<crn:parameter name='name'><crn:value>audit</crn:value></crn:parameter>"));
			assertTrue(LogIPFConfigure.isDBAppenderDefined());
			// The appender is defined but could not be set up. The URL reports what was tried: the
			// server and the database name, separated by a space.
			assertEquals("FAILED", LogIPFConfigure.getDBInitializationStatus());
			// what was attempted: server and database name
			assertEquals("dbhost:1521 audit", LogIPFConfigure.getDBURL());
		} finally {
			// Clears the server logger's appenders whatever the outcome, so the other test starts
			// without them.
			LogManager.getLogger("server").removeAllAppenders();
		}
	}

	@Test
	void auditRowsReachADerbyDatabaseCreatedFromTheShippedSchema(@TempDir Path dir) throws Exception {
		String folder = dir.toString().replace('\\', '/');
		String url = "jdbc:derby:" + folder + "/audit";
		// derby writes its own log (derby.log) to its home folder
		System.setProperty("derby.system.home", folder);
		// the administrator creates the empty database; the log server fills in its tables
		DriverManager.getConnection(url + ";create=true").close();

		// the startup configuration's IPF value with one derby database appender
		ICCLConfiguration conf = startupWithDatabase("derby",
			"<crn:parameter name='server'><crn:value>" + folder + "</crn:value></crn:parameter>"
			+ "<crn:parameter name='name'><crn:value>audit</crn:value></crn:parameter>"
			// the user also names the schema that holds the tables
			+ "<crn:parameter name='user'><crn:value><credential><username>ipf</username>"
			+ "<password>ipf</password></credential></crn:value></crn:parameter>");

		try {
			LogIPFConfigure.serverInit(conf);
			assertTrue(LogIPFConfigure.isDBAppenderDefined());
			assertEquals("SUCCESS", LogIPFConfigure.getDBInitializationStatus());
			// For derby, the URL is jdbc:derby: followed by the server folder, a slash and the
			// name.
			assertEquals(url, LogIPFConfigure.getDBURL());

			// This logger is named under server, the logger whose appenders the test clears
			// afterwards.
			LogTypedLogger logger = (LogTypedLogger) LogTypedLogger.getInstance("server.Audit.test", LogAuditAccessIndication.class);
			LogAuditAccessIndication ind = new LogAuditAccessIndication("CM", 5);
			// Stored as 3 in COGIPF_LOG_LEVEL, as the query below expects.
			ind.setLevel(LogAuditIndication.LogAuditRequest);
			ind.setRequestID("req-42");
			ind.setOperation(LogAuditIndication.ADD);
			ind.setObjectType(LogAuditAccessIndication.FOLDER);
			ind.setObjectPath("/content/folder[@name='Sales']");
			ind.setStatus(LogAuditIndication.SUCCESS);
			logger.log(ind);
		} finally {
			LogManager.getLogger("server").removeAllAppenders();
		}

		// Connects as ipf, the user named in the appender's credential.
		Connection con = DriverManager.getConnection(url, "ipf", "ipf");
		try {
			ResultSet rs = con.createStatement().executeQuery("SELECT PROPVALUE FROM COGIPF_SYSPROPS");
			assertTrue(rs.next());
			// The system properties table holds a row with the value 0.016.
			assertEquals("0.016", rs.getString(1));
			rs = con.createStatement().executeQuery("SELECT COGIPF_REQUESTID, COGIPF_COMPONENTID, COGIPF_LOG_LEVEL,"
				+ " COGIPF_OPERATION, COGIPF_TARGET_TYPE, COGIPF_TARGET_PATH, COGIPF_STATUS FROM COGIPF_ACTION");
			assertTrue(rs.next());
			assertEquals("req-42", rs.getString(1));
			assertEquals("CM", rs.getString(2));
			assertEquals(3, rs.getInt(3));
			assertEquals("Add", rs.getString(4));
			assertEquals("Folder", rs.getString(5));
			assertEquals("/content/folder[@name='Sales']", rs.getString(6));
			assertEquals("Success", rs.getString(7));
			// There is exactly one action row, matching the one indication that was logged.
			assertFalse(rs.next());
		} finally {
			con.close();
			try {
				// Shutting down releases the database before the temp folder is removed. Derby
				// signals a completed shutdown with an SQLException, which is expected here.
				DriverManager.getConnection(url + ";shutdown=true");
			} catch (SQLException shutdown) {
				// derby reports a shut down database with an exception
			}
		}
	}
}

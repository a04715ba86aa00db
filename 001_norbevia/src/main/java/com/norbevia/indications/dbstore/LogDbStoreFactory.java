package com.norbevia.indications.dbstore;

import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.indications.LogAuditAccessIndication;
import com.norbevia.indications.LogIPFLog;
import com.norbevia.indications.LogTypedLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.StringTokenizer;

/** This class provides methods for connecting to the logging database, creating
 *  a new database, upgrading old versions, or verifying that the
 *  version installed is compatible with the one expected.
 */
public class LogDbStoreFactory {
	private String	m_dbURL = "";

	// Supported DB types
	public static final int LogOracleDB = 1;
	public static final int LogMSSQLDB = 2;
	public static final int LogDb2DB = 3;
	public static final int LogOracleAdvancedDB = 4;
	public static final int LogSybaseDB = 5;
	public static final int LogDerbyDB = 6;
	public static final int LogMSSQLWinAuthDB = 7;
	
	// DB states
	private static final int LogDBStoreCreated  = 1;
	private static final int LogDBStoreUpgraded = 2;
	private static final int LogDBStoreUndefined = 3;
	
	// Folders where the schema files for different db types can be found
	private static final String m_db2SchemaFolder = "../configuration/schemas/logging/db2/";
	private static final String m_mssqlSchemaFolder = "../configuration/schemas/logging/sqlserver/";
	private static final String m_oracleSchemaFolder = "../configuration/schemas/logging/oracle/";
	private static final String m_sybaseSchemaFolder = "../configuration/schemas/logging/sybase/";
	private static final String m_derbySchemaFolder = "../configuration/schemas/logging/derby/";
	
	/**
	 * Key of the COGIPF_SYSPROPS row that upgradeDatabase rewrites with DB_VERSION.
	 */
	private static final String DB_PARM_VERSION = "IPFStoreVersion";
	
	// The version of the db expected by this client
	private static final String DB_VERSION = "0.016";
		 
	// Db user, password, db name
	private int		m_dbType = 0;
	private String	m_dbUser = "";
	private String	m_dbPassword = "";
	private String	m_dbName = "";
	
	// Current db initialization state
	private int		m_dbInitializationState = LogDBStoreUndefined;
	
	// Current db version
	private String	m_dbStoreVersion = "";
	
	private boolean	m_dbInited_ = false;
	
	/** We should have only one connection per LogDbStoreFactory instance */
	protected Connection m_conn = null;


	public LogDbStoreFactory() {
		m_dbInited_ = false;
	}
	
	public void setURL(String newURL) {
		m_dbURL = newURL;
	}
	
	public void setUser(String newUser) {
		m_dbUser = newUser;
	}
	
	public void setPassword(String newPassword) {
		m_dbPassword = newPassword;
	}
	
	public void setDBName(String newDBName) {
		m_dbName = newDBName;
	}

	public void setType(int newDB) {
		m_dbType = newDB;
	}	
	
	
	protected void closeConnection() throws Exception {
		try {
			if (m_conn != null && !(m_conn.isClosed()))
				m_conn.close();
		} catch (SQLException e) {
			LogIPFLog.error("LogDbStoreFactory::closeConnection() - Error closing connection " + e.getMessage(), e);
			// Close failures are logged and then rethrown, so init fails after the schema work is
			// already done.
			throw e;
		}
	}


	protected Connection getConnection() throws SQLException {
		// Fall back to the JDBC-ODBC bridge if no driver is registered
		if ( ! DriverManager.getDrivers().hasMoreElements() ) {
			setDriver("sun.jdbc.odbc.JdbcOdbcDriver");
		}
		
		// The first connection opened is cached and returned on every later call.
		if (m_conn == null) {
			// A blank user selects the URL-only form, which Derby and MSSQL Windows authentication
			// rely on.
			if (m_dbUser != null && m_dbUser.length() > 0) {
				m_conn = DriverManager.getConnection(m_dbURL, m_dbUser, m_dbPassword);
			} else {
				m_conn = DriverManager.getConnection(m_dbURL);
			}
		}

		return m_conn;
	}
	
	
	/**
	 * Synchronized, and the flag is set only after success, so a failed init can be retried by a
	 * later call.
	 */
	public synchronized void init() throws Exception {
		if (m_dbInited_)
			return;
		
		// Validate the properties
		if (m_dbURL.length() == 0) {
			throw new Exception("LogDbStoreFactory::init() - URL not set");
		}

		// For MSSQL Windows authentication and Derby the user can be blank
		if (m_dbUser.length() == 0 && m_dbType != LogMSSQLWinAuthDB && m_dbType != LogDerbyDB) {
			throw new Exception("LogDbStoreFactory::init() - User not set");
		}

		if (m_dbType == 0) {
			throw new Exception("LogDbStoreFactory::init() - Database type not set");
		}
		
		try {
			getConnection();
		} catch (Exception e) {
			LogIPFLog.error("LogDbStoreFactory::init() - Failed to connect to " + m_dbURL, e);
			throw e;
		}
		
		if (m_conn  == null) {
			LogIPFLog.error("LogDbStoreFactory::init() - NULL DB connection");
			// Returns without setting the inited flag, so the next call tries again.
			return;
		}
			
		// If the database is empty we should create the tables from scratch
		if (isDatabaseEmpty()) {
			initDatabase();
		// Else we should upgrade the database
		} else if (databaseRequiresUpgrade()) {
			upgradeDatabase();
		}

		closeConnection();
		m_dbInited_ = true;
    	LogIPFLog.debug("LogDbStoreFactory::init() - succeed.");
	}
	
	private void initDatabase() throws Exception {
		// Retrieve the file with the SQL commands that
		// create the tables and indexes
		executeCreateScript(m_conn, getInitScript());
		m_dbInitializationState = LogDBStoreCreated;
	}
	
	private File getInitScript() throws Exception {
		StringBuffer fileName = new StringBuffer(80);
		if (m_dbType == LogOracleDB || m_dbType == LogOracleAdvancedDB) {
			fileName.append(m_oracleSchemaFolder);
			fileName.append("LS_dbInit_");
			fileName.append("oracle");
		}
		
		if (m_dbType == LogDb2DB) {
			fileName.append(m_db2SchemaFolder);
			fileName.append("LS_dbInit_");
			fileName.append("db2");
		}
		
		if (m_dbType == LogMSSQLDB || m_dbType == LogMSSQLWinAuthDB) {
			fileName.append(m_mssqlSchemaFolder);
			fileName.append("LS_dbInit_");
			fileName.append("mssql");
		}
		
		if (m_dbType == LogSybaseDB) {
			fileName.append(m_sybaseSchemaFolder);
			fileName.append("LS_dbInit_");
			fileName.append("sybase");
		}
		
		if (m_dbType == LogDerbyDB) {
			fileName.append(m_derbySchemaFolder);
			fileName.append("LS_dbInit_");
			fileName.append("derby");
		}
		
		// For a type that matches none of the branches, the name is just ".sql". Example for
		// Oracle: "../configuration/schemas/logging/oracle/LS_dbInit_oracle.sql", before the path
		// is resolved.
		fileName.append(".sql");
		
		String schemaCreateFileName = "";
		
		try {
			// Resolve the path of the configuration file
			ICCLConfiguration tmpConf = 
			    CCLConfigurationFactory.createConfiguration();
			    tmpConf.init();			
			// The relative schema path is resolved through the CCL configuration, not the process
			// working directory.
			schemaCreateFileName = 
				tmpConf.resolveEffectivePath(fileName.toString());			
		} catch (CCLConfigurationException e) {
			LogIPFLog.error("LogDbStoreFactory::getInitScript() - Failed to initialize  ICCLConfiguration", e);
			throw e;
		}		
		
		File scriptFile = new File(schemaCreateFileName);
		// The file was read successfully
		if (scriptFile.exists()) {
			return scriptFile;
		} else {
			throw new Exception("LogDbStoreFactory::getInitScript() - " +
								"Failed to retrieve " + schemaCreateFileName);
		}
	}
	
	/**
	 * Upgrades the previous version database to the current version.
	 * @throws Exception
	 * @throws SQLException
	 */
	private void upgradeDatabase () throws Exception {
    	LogIPFLog.debug("LogDbStoreFactory::upgradeDatabase() - LogServer database requires upgrade" );

		//do the upgrade
		File [] upgradeFiles = getUpgradeFiles();
		// Scripts run in chain order, and the loop ends at the first null slot of the padded
		// array.
		for (int i = 0; i<upgradeFiles.length && upgradeFiles[i]!=null; i++) {
			executeUpdateScript(m_conn, upgradeFiles[i], "com.norbevia.indications.dbstore.LogDbStoreUpgrade");
		}
		
		//Change the version property
		boolean inTransaction = false;
		Statement stmt = null;
		try {
			stmt = m_conn.createStatement();
			m_conn.setAutoCommit(false);
			inTransaction = true;
			stmt.executeUpdate("delete from COGIPF_SYSPROPS where PROPNAME='" +	DB_PARM_VERSION + "'");
			stmt.executeUpdate("insert into COGIPF_SYSPROPS (PROPNAME, PROPVALUE) values ('" +
						DB_PARM_VERSION + "', '" + DB_VERSION + "')");
			m_conn.commit();
			inTransaction = false;
			m_conn.setAutoCommit(true);
		} catch(SQLException ex) {
			LogIPFLog.warn("LogDbStoreFactory::upgradeDatabase() - SQLException", ex );
			try {
				if ( inTransaction )
					m_conn.rollback();
				m_conn.setAutoCommit(true) ;
			} catch(SQLException ex2) {
				LogIPFLog.warn("LogDbStoreFactory::upgradeDatabase() - SQLException", ex2 );
			}
			throw ex;
		} finally {
			LogDbStoreUtil.safeCloseStatement(stmt);
		}
			
		m_dbInitializationState = LogDBStoreUpgraded;
	}
	
	/**
	 * Checks whether the database is older than the expected version and needs an upgrade.
	 * Throws if the database is newer than the expected version.
	 * @throws Exception
	 */
	private boolean databaseRequiresUpgrade() throws Exception {
		// If the current version matches the expected version, do nothing
		if (m_dbStoreVersion.equals(DB_VERSION)) {
			LogIPFLog.debug("LogDbStoreFactory::databaseRequiresUpgrade() - LogServer DB up-to-date [" + DB_VERSION + "]");
			return false;
		}
		// If the current version is newer than the expected version, throw an error
		else if (Float.parseFloat(m_dbStoreVersion) > Float.parseFloat(DB_VERSION)) {
			throw new Exception("LogDbStoreFactory::databaseRequiresUpgrade() - NorbeviaIPF.jar requires upgrade from" +
								" version " + DB_VERSION + " to " + "version " + m_dbStoreVersion + " or newer");
		}
		// The current version is earlier than the expected version and can be upgraded, log the upgrade
		LogTypedLogger serverLogger = (LogTypedLogger) LogTypedLogger.getInstance("Audit", LogAuditAccessIndication.class);

		if (null != serverLogger) {
        	StringBuffer buffer = new StringBuffer(160);
        	buffer.append("<parameters><item name=\"OLD_VERSION\"><![CDATA[");
            buffer.append(m_dbStoreVersion);
            buffer.append("]]></item><item name=\"NEW_VERSION\"><![CDATA[");
            buffer.append(DB_VERSION);
            buffer.append("]]></item></parameters>");
            
            // get logserver build number through reflection
            int buildNum = 0;       
           try {
               //get the class and the method first.
               Class c = Class.forName("com.norbevia.logserver.Version");
               // The method is called with null arguments, so getMajorBuild must be static and
               // take no parameters.
               Method m = c.getDeclaredMethod("getMajorBuild",null);
               buildNum = ((Integer)m.invoke(c,null)).intValue();
            } catch (Exception e){
                LogIPFLog.debug("LogDbStoreFactory::databaseRequiresUpgrade() - Exception when get logerver build number", e);
            }
           
            // prepare the audit indication.
            LogAuditAccessIndication dbStatusIndication = new LogAuditAccessIndication("LOGSV", buildNum); 
            dbStatusIndication.setLevel(50000);
            dbStatusIndication.setOperation("Upgrade");
            dbStatusIndication.setObjectType("Schema");
            dbStatusIndication.setObjectPath(m_dbURL);
            dbStatusIndication.setStatus("Success");
            dbStatusIndication.setLogData(buffer.toString());
            serverLogger.log(dbStatusIndication);
            
        }
        return true;
	}
	
	/** 
	 *  If SQL Exception occured - the tables do not exist, so it
	 * means that we are operating with a new database.
	 */
	private boolean isDatabaseEmpty() throws Exception {
		ResultSet rs = null;
		Statement selIpfObjects = null;
		String tmpPropName = null;
		int numOfRetries = 5;
		
		try {
			// Execute a sql query that tries to retrieve data from a
			// table in the database.
			selIpfObjects = m_conn.createStatement();
		} catch (SQLException ex) {
        	LogIPFLog.warn("LogDbStoreFactory::isDatabaseEmpty() - " +
        				   "SQLException when calling m_conn.createStatement():", ex);
        	throw ex;
        }
		    
		// The query is attempted only once; an SQLException means the table is missing
		while (numOfRetries-- != 0) {
			try {
				rs = selIpfObjects.executeQuery("SELECT PROPVALUE FROM COGIPF_SYSPROPS");
		    	// An existing but empty COGIPF_SYSPROPS is treated as corruption and thrown, not
		    	// as an empty database.
		    	if (!rs.next()) {
		    		LogIPFLog.error("LogDbStoreFactory::isDatabaseEmpty() - Corrupted COGIPF_SYSPROPS table in the logging DB");
		    		throw new Exception("LogDbStoreFactory::isDatabaseEmpty() - Failed to read LogServer Database props");
		    	} 
		    	
		    	LogIPFLog.debug("LogDbStoreFactory::isDatabaseEmpty() - Database exists");
		    	
		    	// The db version should be the first record in the table
		    	m_dbStoreVersion = rs.getString(1);
		    	
		    	LogIPFLog.debug("LogDbStoreFactory::isDatabaseEmpty() - Existing LogServer db version is: "  +
		    	               	m_dbStoreVersion);
		    	return false;
		    } catch (SQLException ex) {
		    	// Any SQLException, not only a missing table, is taken to mean the database is new
		    	// and gets created from scratch.
		    	LogIPFLog.debug("LogDbStoreFactory::isDatabaseEmpty() - No such table: COGIPF_SYSPROPS ", ex);
		    	return true;
		    }
		}
		
		return true;
	}
	
	/**
	 * Executes the sql file provided 
	 */
	private void executeCreateScript(Connection con, File scriptFile) throws Exception {
    	boolean inTransaction = false;
		// Make sure the file exists and throw an exception if it doesn't
		if (!scriptFile.exists()) {
			LogIPFLog.debug("LogDbStoreFactory::executeCreateScript() - missing scripts");
			throw new Exception("LogDbStoreFactory::executeCreateScript() - Missing LogServer database creation scripts");
		}
		
		BufferedReader script;
		Statement stmt = null;
		String currentCommand;
		StringBuffer currentBatch = new StringBuffer(255);
		try {
			// Create a buffered reader so we can build the statements by
			// reading lines of text from the file.
			script = new BufferedReader(new InputStreamReader(new FileInputStream(scriptFile)));

        	stmt = con.createStatement();
            // start the transaction    
         	con.setAutoCommit(false) ;
         	inTransaction = true;
			String currentLine = null;
			while ((currentLine = script.readLine()) != null) {
				// If the line has content, append it to currentCommand
				if (currentLine.trim().length() > 0) {
					currentBatch.append(currentLine);
					currentBatch.append("\n");
				} else  { 
					if (currentBatch.length() > 0) {
						currentCommand = currentBatch.toString();
						// Blank lines separate the commands
						stmt.execute(currentCommand);
						currentBatch.setLength(0);						
					}
				}
			}
			
			// Check whether there are any statements left
			if (currentBatch.length() > 0) {
				currentCommand = currentBatch.toString();
				stmt.execute(currentBatch.toString());
				currentBatch.setLength(0);
			}
			
			con.commit() ;
			inTransaction = false ;
			con.setAutoCommit(true);
		} catch (Exception ex) {
			LogIPFLog.error("LogDbStoreFactory::executeCreateScript() - " +
							" exception executing " + currentBatch.toString(), ex);
			try {
				if ( inTransaction )
					con.rollback() ;
				con.setAutoCommit(true);
			} catch(SQLException ex2) {
				LogIPFLog.error("LogDbStoreFactory::executeCreateScript() - " +
							" exception executing con.rollback() ", ex2);
			}
			throw ex;
		} finally {
			LogDbStoreUtil.safeCloseStatement(stmt);
		}
	}
	
	/**
	 * Unlike executeCreateScript, this opens no transaction. Each statement runs under the
	 * connection's current auto-commit setting, and statements run before a failure are not rolled
	 * back here.
	 */
	private void executeUpdateScript(Connection con, File scriptFile, String codeBase) throws Exception {
		// Make sure the file exists and throw an exception if it doesn't
		if (!scriptFile.exists()) {
			LogIPFLog.debug("LogDbStoreFactory::executeUpdateScript() - " +
							" execption: missing scripts");
			throw new Exception("LogDbStoreFactory::executeUpdateScript() - " +
								" Missing LogServer database creation scripts");
		}
		
		BufferedReader script;
		Statement stmt = null;
		String currentCommand = null;
		StringBuffer currentBatch = new StringBuffer(255);
		try {
			// Create a buffered reader so we can build the statements by
			// reading lines of text from the file.
			script = new BufferedReader(new InputStreamReader(new FileInputStream(scriptFile)));
			
        	stmt = con.createStatement();
         	String currentLine = null;
			while ((currentLine = script.readLine()) != null) {
				// If the line has content, append it to currentCommand
				if (currentLine.trim().length() > 0) {
					currentBatch.append(currentLine);
					currentBatch.append("\n");
				} else { 
					if (currentBatch.length() > 0) {
						currentCommand = currentBatch.toString();
						// Commands starting with '!' name an executor class to run
						if (currentCommand.charAt(0) == '!') {
							executeScriptCommand(con, codeBase, currentCommand.substring(1));
						} else {
							stmt.execute(currentCommand);
						}
						currentBatch.setLength(0);						
					}
				}
			}
			
			// Check whether there are any statements left
			if (currentBatch.length() > 0) {
				currentCommand = currentBatch.toString();
				if (currentCommand.charAt(0) == '!') {
					executeScriptCommand(con, codeBase, currentCommand.substring(1));
				} else {
					stmt.execute(currentBatch.toString());
				}
				currentBatch.setLength(0);
			}
		} catch (Exception ex) {
			LogIPFLog.error("LogDbStoreFactory::executeUpdateScript() - " +
							" exceprion while executing " + currentBatch.toString(), ex);
	    	throw ex ;
		} finally {
			LogDbStoreUtil.safeCloseStatement(stmt);
		}
	}
	
	private void executeScriptCommand(Connection con, String codeBase, String commandLine) throws Exception {
		String executorClassName = null;
		LogDbStoreExecutor exec;
		
		// The first token is the executor class name, the rest are its arguments
		StringTokenizer toker = new StringTokenizer(commandLine);
		ArrayList args = new ArrayList();
		while (toker.hasMoreTokens()) {
			String token = toker.nextToken();
			if (executorClassName == null) {
				executorClassName = token;
			} else {
				args.add(token);
			}
		}
		
		try {
			// The executor must be a nested class of codeBase with a public no-argument
			// constructor, and it must implement LogDbStoreExecutor.
			Class executorClass = Class.forName(codeBase+"$"+executorClassName);
			exec = (LogDbStoreExecutor) executorClass.newInstance();
		} catch (Exception ex) {
			throw ex;
		} 
		exec.execute(con, (String[])args.toArray(new String[args.size()]));
	}

	
	
	/**
	 * A driver that fails to load is only logged. The failure shows up later, when the connection
	 * is opened.
	 */
	public void setDriver(String driverClass) {
		try {
			Class.forName(driverClass);
		} catch (Exception e) {
			LogIPFLog.error("LogDbStoreFactory::setDriver() - " +
							" Failed to load driver" + driverClass, e);
		}		
	}

	
	private File[] getUpgradeFiles() throws Exception {
		String dbTypeName = null;
		StringBuffer dbFilenameDir = new StringBuffer(80);
		
		if (m_dbType == LogOracleDB || m_dbType == LogOracleAdvancedDB) {
			dbFilenameDir.append(m_oracleSchemaFolder);
			dbTypeName = "oracle";
		}
		
		if (m_dbType == LogDb2DB) {
			dbFilenameDir.append(m_db2SchemaFolder);
			dbTypeName = "db2";
		}
		
		if (m_dbType == LogMSSQLDB || m_dbType == LogMSSQLWinAuthDB) {
			dbFilenameDir.append(m_mssqlSchemaFolder);
			dbTypeName = "mssql";
		}
		
		if (m_dbType == LogSybaseDB) {
			dbFilenameDir.append(m_sybaseSchemaFolder);
			dbTypeName = "sybase";
		}
		
		if (m_dbType == LogDerbyDB) {
			dbFilenameDir.append(m_derbySchemaFolder);
			dbTypeName = "derby";
		}
		
		String schemaFilesDirName = null;
		
		try {
			// Resolve the path of the configuration file
			ICCLConfiguration tmpConf = 
			    CCLConfigurationFactory.createConfiguration();
			    tmpConf.init();			
			schemaFilesDirName = 
				tmpConf.resolveEffectivePath(dbFilenameDir.toString());			
		} catch (CCLConfigurationException e) {
			LogIPFLog.error("LogDbStoreFactory::getUpgradeFiles() - Failed to initialize  ICCLConfiguration", e);
			throw e;
		}		
		
		File dbFileDir = new File(schemaFilesDirName);
		File [] allFiles = dbFileDir.listFiles();
		// The array is sized to the directory listing, so unused trailing slots stay null.
		// upgradeDatabase stops at the first null.
		File [] upgradeFiles = new File[allFiles.length];

		int count = 0;

		// Chain the upgrade scripts from the current version up to DB_VERSION
		String prefix = "ls_dbupgrade"+versionToFileNameVersion(m_dbStoreVersion)+"-to-";
		String suffix = "_"+dbTypeName+".sql";
		boolean done = false;
		float version;
		float endVersion = Float.parseFloat(DB_VERSION);
		while (!done) {
			boolean reset = false;
			for (int i =0; !reset && i<allFiles.length; i++) {
				// The length check keeps the target version between prefix and suffix from being
				// empty.
				if (allFiles[i].getName().length() > prefix.length()+suffix.length() &&
				    allFiles[i].getName().toLowerCase().startsWith(prefix) && 
				    allFiles[i].getName().toLowerCase().endsWith(suffix)) {
					// Example: with prefix "ls_dbupgrade0_014-to-" and suffix "_oracle.sql", the
					// file "LS_dbUpgrade0_014-to-0_015_oracle.sql" yields "0_015", then "0.015".
					// Names are compared lowercased, so file name case does not matter.
					String currentVersion = versionFromFileNameVersion(allFiles[i].getName().substring(prefix.length(),allFiles[i].getName().length()-suffix.length()));
					if (currentVersion != null) {
						try {
							version = Float.parseFloat(currentVersion);
						} catch (Exception ex) {
							// A target that does not parse as a float is skipped, and the scan
							// goes on with the next file.
							continue;
						}
						upgradeFiles[count++] = allFiles[i];
						reset = true;
						// Floats are compared, so "0.016" and "0.0160" both end the chain.
						if (version == endVersion) {
							done = true;
						}
						prefix = "ls_dbupgrade"+versionToFileNameVersion(currentVersion)+"-to-";
					}
				}
			}
			if (!reset) {
				//error
				throw new Exception("LogDbStoreFactory::getUpgradeFiles() - "+"No LS DB upgrade scripts");
			}
		}
		return upgradeFiles;
	}
	
	/**
	 * Example: "0.016" becomes "0_016". A version without a dot throws, so stored and expected
	 * versions must contain one.
	 */
	private String versionToFileNameVersion(String version) throws Exception {
		int dotIndex = version.indexOf('.');
		if (dotIndex == -1) {
			throw new Exception("LogDbStoreFactory::versionToFileNameVersion() - " +
							    "Bad LogServer DB version: "+version);
		}
		return version.substring(0,dotIndex)+"_"+version.substring(dotIndex+1);
	}
	
	private String versionFromFileNameVersion(String version) throws Exception {
		// Only the first underscore is turned back into a dot. Null tells the caller to skip the
		// file.
		int dotIndex = version.indexOf('_');
		if (dotIndex == -1) {
			return null;
		}
		return version.substring(0,dotIndex)+"."+version.substring(dotIndex+1);
	}
}

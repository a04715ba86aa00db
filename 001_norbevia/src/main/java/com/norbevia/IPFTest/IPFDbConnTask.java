package com.norbevia.IPFTest;

import com.norbevia.crconfig.ICnfgFeedback;
import com.norbevia.crconfig.ICnfgTask;
import com.norbevia.crconfig.ICnfgTaskPrompt;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.helpers.LogLog;

/**
    This class represents the connection test to the logging database.
    
    It jdbc-connects to the logging db and reports whether the connection
    could be established.
*/
public class IPFDbConnTask implements ICnfgTask 
{

	///  private data members
	private String 			    m_dbUser = "";
	private String 			    m_dbPassword = "";
	private String 			    m_dbName = "";
	private String 			    m_dbDriver = "";
	/**
	 * This stays false when Class.forName fails, so each getConnection retries the load. The
	 * connection attempt still goes ahead, and DriverManager decides whether any driver accepts
	 * the URL.
	 */
	boolean 			        m_driverLoaded = false;
	private int 			    m_dbType = 0;  
	private String 			    m_dbURL = "";	
	private String              m_dbInstanceName = "";
	
	protected Connection        m_dbConn = null;
	
	///  getters
	public String getDBUser ()			{ return m_dbUser; }
	public String getDBPassword ()		{ return m_dbPassword; }
	public String getDBName ()			{ return m_dbName; }
	public String getDBInstanceName()   { return m_dbInstanceName; }
	public String getDBDriver ()		{ return m_dbDriver; }
	public int getDBType ()				{ return m_dbType; }
	public String getDBURL ()			{ return m_dbURL; }
		
	/// setters for the values needed for database JDBC operations
	protected void setDBUser (String value)			{ m_dbUser = value; }
	protected void setDBPassword (String value)		{ m_dbPassword = value; }
	protected void setDBName (String value)			{ m_dbName = value; }
	protected void setDBInstanceName (String value) { m_dbInstanceName = value; }
	protected void setDBDriver (String value)		{ m_dbDriver = value; }
	protected void setDBType (int value)			{ m_dbType = value; }
	protected void setDBURL (String value)			{ m_dbURL = value; }
	
	
	/**
	 * @see com.norbevia.crconfig.ICnfgTask#getLabel()
	 */
	public String getLabel() 
	{ 
		return IPFTest.m_taskLabel;
	}


	/**
	 * @see com.norbevia.crconfig.ICnfgTask#getDescription()
	 */
	public String getDescription(){
	
		/// SQL Server description
		if (((2==m_dbType)||(7==m_dbType)))
		{
		    return IPFTest.m_taskDscr[0];
		
		}
	    /// Oracle description
		else if (((1==m_dbType)||(4==m_dbType)))
		{
		    return IPFTest.m_taskDscr[2];
		
		}
		else if (3==m_dbType)
		{
		    return IPFTest.m_taskDscr[1];
		
		}
		else if (5==m_dbType)
		{
		    return IPFTest.m_taskDscr[3];
		
		}
		else if (6==m_dbType)
		{
		    return IPFTest.m_taskDscr[4];
		
		}
		
		return null;
	}


	/**
	 * @see com.norbevia.crconfig.ICnfgTask#isMandatory()
	 */
	public boolean isMandatory()
	{
		return true;
	}

	/**
	 * @see com.norbevia.crconfig.ICnfgTask#getPrompts()
	 */
	public ICnfgTaskPrompt[] getPrompts() 
	{
		return null;
	}
	
	/**
	 * @see com.norbevia.crconfig.ICnfgTask#run(Object[], ICnfgFeedback)
	 */
	public boolean run (Object[] context, ICnfgFeedback feedback)
	throws Exception 
	{
		if (m_dbURL.length()==0)
		{
			throw new Exception ("IPFDbConnTask: URL not set");
		}

		// allow userid to be blank in the case of Windows authentication
		// and in the case of Derby
		if (((m_dbUser.length()==0)) && (m_dbType!=7) && (m_dbType!=6))
		{ 
			throw new Exception(IPFTest.m_testErrMsgString[6] + m_dbURL);
		}
		
		if (m_dbType==0)
		{
			throw new Exception ("IPFDbConnTask: Database type not set");
		}
		
		// try to acquire a connection to test the parameters
		try {		
			getConnection();
		}
		catch (Exception e)
		{
			feedback.showError (IPFTest.m_testErrMsgString[6] + m_dbURL);
	
			// Only a message equal to "no suitable driver", compared ignoring case, is raised as
			// an exception; that is the DriverManager message when no loaded driver accepts the
			// URL. Every other connection failure returns false after the error has been shown.
			if (e.getMessage().compareToIgnoreCase("no suitable driver") == 0)
			{
				throw new Exception (IPFTest.m_testErrMsgString[2] + m_dbURL);
			}
			else
			{
				return false;
			}
		}

		if (null == m_dbConn)
		{
			// Could not connect to database
			feedback.showError (IPFTest.m_testErrMsgString[6] + m_dbURL);
			return (false);
		} 

		// The connection is only a probe and is never used to run statements here.
		closeConnection();
		
    	return true;
	}

	/**
	 * @see com.norbevia.crconfig.ICnfgTask#cancel(ICnfgFeedback)
	 */
	public void cancel (ICnfgFeedback feedback)
	throws Exception 
	{
	}

	/**
	 * @see com.norbevia.crconfig.ICnfgTask#getStatus()
	 */
	public int getStatus() 
	{
		return 0;
	}

	/**
	 * @see com.norbevia.crconfig.ICnfgTask#setStatus(int)
	 */
	public void setStatus(int arg0)
	{
	}


	/**
	 * Obtain a JDBC connection to the database.
	 */
	private Connection getConnection() throws SQLException 
	{
		// Check if the driver is loaded
		//
		if (!m_driverLoaded) 
		{
			setDriver (m_dbDriver);
		}

		// If not already acquired
		//
		if (null == m_dbConn) 
		{
			 // if username is defined then login with that username and password
			if ((m_dbUser != null) && (m_dbUser.length() > 0))
			{
				// Get the connection
				m_dbConn = DriverManager.getConnection(m_dbURL, m_dbUser, m_dbPassword);
			}
			else   // otherwise get the connection without username and password
			{
				m_dbConn = DriverManager.getConnection(m_dbURL);
			}
		}

		// Handle sybase database name check
		//
		if (null == m_dbConn)
		{
			// Failed to connect
			return m_dbConn;
		}
		
		if (5 == m_dbType)
		{
			// For sybase, check if the database name given as the path
			// Element is the same database name as the default database
			//
			String		catalog = m_dbConn.getCatalog();
	
			// A login whose default catalog differs from m_dbName counts as a failed connection.
			// The comparison is case-sensitive, and run() then reports the URL as unreachable.
			if (catalog.compareTo(m_dbName) != 0)
			{
				/*
				 * The database used by default after login is different from the one
				 * specified by user, so reset the connection.
				 */
				try {
					closeConnection();
				}
				catch (Exception e)
				{
				}
	
				m_dbConn = null;
			}
		}

		return m_dbConn;
	}

	/**
	 * Create a table for testing write permission to a database
	 */
	private void createTestTable()
		throws SQLException
	{
		Statement 		stmt = null;
		
		stmt = m_dbConn.createStatement();
		
		stmt.executeUpdate( "create table COGIPF_TESTTABLE "
			+ "(\tCOGIPF_TESTCOLUMN int NULL)" );
		
		stmt.executeUpdate( "drop table COGIPF_TESTTABLE" );
	}

	/**
	 * set the JDBC driver
	 */
	private void setDriver(String driverClass)
	{
		try 
		{
			Class.forName(driverClass);
			m_driverLoaded = true;
		} 
		catch(Exception e) 
		{
		    LogLog.error("IPFDbConnTask: Failed to load driver " + driverClass, e);
		}
	}

	/**
	 * Close a JDBC connection to the database.
	 */
	private void closeConnection() throws Exception 
	{

		try 
		{
			if (m_dbConn != null) 
			{
				if (!m_dbConn.isClosed())
				{
					m_dbConn.close();
					m_dbConn = null;
				}
			}
		}
		catch (SQLException e)
		{
			/*
			 * Failed to Close the connection
			 */
			LogLog.error("IPFDbConnTask: Error closing connection ", e);	
			throw e;
		}
	}
}

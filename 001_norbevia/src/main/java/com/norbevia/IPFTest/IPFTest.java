package com.norbevia.IPFTest;

import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.crconfig.ICnfgFeedback;
import com.norbevia.crconfig.ICnfgTask;
import com.norbevia.crconfig.ICnfgTest;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.apache.log4j.helpers.LogLog;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
    Implements the tasks to test that IPF is set up and connects
    to the databases
*/
public class IPFTest implements ICnfgTest
{
    /// namespace and tag names
    private final String IPF_TAG            = "IPF";

    protected static boolean     m_useCfgapiEncryption  = true;

    private final String CRN_INSTANCE_TAG    = "instance";
    private final String CRN_INSTANCES_TAG    = "instances";
    private final String CRN_PARAMETER_TAG  = "parameter";
    private final String CRN_VALUE_TAG      = "value";

    protected final Namespace      nsCRN          = new Namespace("crn", "http://developer.norbevia.com/schemas/crconfig/1/");

	protected final QName          qnInstances    = new QName( CRN_INSTANCES_TAG, nsCRN );
    protected final QName          qnInstance     = new QName( CRN_INSTANCE_TAG, nsCRN );
    protected final QName          qnParameter    = new QName( CRN_PARAMETER_TAG, nsCRN );
    protected final QName          qnValue        = new QName( CRN_VALUE_TAG, nsCRN );

    private final String   NAME_ATTR                    = "name";
    private final String   CLASS_ATTR                   = "class";
    private final String   APPENDER_VALUE               = "appender";
    private final String   CRN_DBMS_APPENDER_CLASS      = "ipf_database";

    private String m_dbErrMessage;

    /// strings for error messages
    protected static String[]      m_testErrMsgString;

    /// List of task to do
    private ArrayList   m_taskList = null;

    /// Database driver and connection string properties
    private static Properties m_IPFDBConnProp = null;
    
	/// Task label
    protected static String    m_taskLabel;
    
    /// Task description
    protected static String[] m_taskDscr;

    // This is the wrapped IPFInternal resource bundle for the currently supported databases.
    static
    {
        if (null == m_IPFDBConnProp){

             // create properties
            m_IPFDBConnProp = new Properties();
        }
        
        try 
        {
        	// If the bundle cannot be loaded, the failure is only logged and the properties stay
        	// empty. Every database type then reports a missing driver.
        	ResourceBundle resBund =
        		ResourceBundle.getBundle("com.norbevia.indications.IPFInternal", new Locale("ov", "CA") );
        	Enumeration parmNames = resBund.getKeys();
        	while (parmNames.hasMoreElements())
        	{
        		String parmName  = (String)parmNames.nextElement();
        		String parmValue = resBund.getString(parmName);
	            if ((parmName == null) || (parmName.length() < 1))
	            {
	                continue;
	            }

	            // fill properties to  m_IPFDBConnProp
	            m_IPFDBConnProp.remove(parmName);
	            if (parmValue == null)
	            {
	                m_IPFDBConnProp.setProperty(parmName, ""); // empty rather than crash
	            }
	            else
	            {
	                m_IPFDBConnProp.setProperty(parmName, parmValue);
	            }

        	}

        }
        catch (Exception e){

        	LogLog.warn("LogIPFConfigure - Unknown error during initialization");

        }
    	
    }//static


	///
	/// Interface ICnfgTest
	///

	/**
	 * @see com.norbevia.crconfig.ICnfgTest#initialize(com.norbevia.cclcfgapi.ICCLConfiguration, com.norbevia.crconfig.ICnfgFeedback)
	 *
	 * Initializes the test object from the IPF parameters of the given CCLConfiguration.
	 * If this method fails, the test will not be available to the user interface.
	 *
	 * The Feedback object allows you to provide information. 
	 * 
	 */
    public boolean initialize (ICCLConfiguration cclConfig, ICnfgFeedback feedback)
    {
        List instanceElementList = new LinkedList();
        boolean initStatus = true;

        try 
        {
            // Get the text resources
            initializeResources(cclConfig, feedback);

            // Get the top-level Element for the IPF startup parameters
            // from ICCLConfiguration and find all IPF Appender elements,
            // if any.  Inability to load IPF configuration elements from
            // CFGAPI cause the test not to be available thru the UI.
            initializeIPFParams(cclConfig, instanceElementList, feedback);

        } catch (Exception e) {
            return false;
        }

        /*
         * Get the connection parameters from CFGAPI. If there pb reading
         * the parameters then the warnings are logged and the users are
         * warned of the pb, but the config test remains enabled since the user
         * may possible fix the problems.
         */
        
        initStatus = parseIPFAppenders(instanceElementList, feedback);
        
        return initStatus;
        
    }//initialize

    /**
		@see com.norbevia.crconfig.ICnfgTest#getTasks (String, ICnfgFeedback)
		
		Selects the tasks to be performed for the location the user selected.
		If the location is empty, ends with IPF or lies outside IPF, all tasks are returned.
		Otherwise the database instance name is taken from the location path and
		only the tasks for that instance are returned.
	  
     @param location  an XPath-style location string
     @param feedback  standard feedback for any messages
     @return an array of ICnfgTask objects, or null if there are no tasks
     */

    public ICnfgTask[] getTasks( String location, ICnfgFeedback feedback )
    {
        // get all tasks always assuming locating is IPF null location is always root
        if(m_taskList.isEmpty())
        {
            // An empty list results both when no appender element exists and when no instance
            // produced a usable task.
            feedback.showInformational(m_testErrMsgString[1]);
            return null;
        }

        // if top level is IPF or the location is outside IPF
        if( ( null == location ) || ( 0 == location.length() ) || 
                ( location.endsWith (IPF_TAG) ) || ( -1 == location.indexOf(IPF_TAG) ) )
        {
            // location is root or
            // appender-level so return all tasks
            ICnfgTask[] IPFtasks = new ICnfgTask[m_taskList.size()];
            Iterator it = m_taskList.iterator();
            int i = 0;

            // This just transfers the list contents to an array
            while (it.hasNext())
            {

                ICnfgTask newTask = (ICnfgTask)it.next();

                IPFtasks[i++] = (ICnfgTask) newTask;
            }

            return IPFtasks;

        }// top Level or appender-level

        StringTokenizer st = new StringTokenizer(location, "/");
        
        // string tokenize the location hoping for the structure
        // CFG/IPF/<<DB name>>/<<Instance name>>
        if(st.countTokens() >= 4){
            // With four or more segments, the fourth becomes the instance name: "CFG/IPF/x/y"
            // selects "y". With fewer segments, the first one is used. Leading or doubled slashes
            // create no empty segments.
            for (int ii = 0; ii < 3; ii++){
                st.nextToken();
            }
        }
            
        // find the name of the db we are looking for
        String dbForTesting = st.nextToken();
        Iterator it = m_taskList.iterator();
        ArrayList tmpList = new ArrayList();
        
        // find the db in question and add it to the list
        while(it.hasNext()){
            
            Object aTask = it.next();
            
            // The cast holds because parseJDBCConnProps only ever adds IPFDbConnTask objects.
            if((dbForTesting.compareTo(((IPFDbConnTask)aTask).getDBInstanceName()) == 0))
                tmpList.add(aTask);
            
        }
    
        // setup return array
        int i = 0;
        // If no task matches the instance name, this returns an empty array rather than null.
        ICnfgTask[] IPFtasks = new ICnfgTask[tmpList.size()];
        Iterator it1 = tmpList.iterator();
        
        while(it1.hasNext()){
            
            IPFtasks[i++] = (ICnfgTask)it1.next();
            
         }
        
        // Return the tasks
        return IPFtasks;

    }
    
    /**
		Terminate is called once all tasks are completed. 
		@param feedback	standard feedback for any messages
	*/
	public void terminate(ICnfgFeedback feedback)
    {
        // cleanup task list
        if(m_taskList.size()!=0)
        {
            // After this, getTasks finds the list empty until initialize runs again.
            m_taskList.clear();
        }
        
    }


    private void initializeIPFParams (ICCLConfiguration cclConfig,List instanceElementList, ICnfgFeedback feedback)
    throws CCLConfigurationException
    {
        // First get the top-level Element for the IPF startup parameters from ICCLConfiguration
        Element configElement = null;
        try
        {
             configElement = cclConfig.getValueElement (IPF_TAG, m_useCfgapiEncryption);
        }
        catch (CCLConfigurationException e)
        {
            LogLog.error("Failed to read IPF startup parameters from ICCLConfiguration; error "
                    + e.getMessage());
            feedback.showError(m_testErrMsgString[0]);
            throw e;
        }

        // if no IPF element was found, something is badly wrong
        if (null == configElement)
        {
            LogLog.error("ICCLConfiguration returned no IPF startup parameters");
            feedback.showError(m_testErrMsgString[0]);
            throw new CCLConfigurationException (9);
        }

        // Find any Appenders
        if(instanceElementList != null)
        {
            // Only the first instances element whose name is "appender" is used. If there is none,
            // the list stays empty and no tasks are built.
            List instancesElementList = configElement.elements (qnInstances);

            int length = instancesElementList.size();
            for (int loop = 0; loop < length; loop++)
            {
                Element instancesElement = (Element)instancesElementList.get (loop);
                String nameAttr = instancesElement.attributeValue (NAME_ATTR);
                if ((null != nameAttr) && nameAttr.equals (APPENDER_VALUE) )
                {
                    instanceElementList.addAll (instancesElement.elements (qnInstance));
                    return;
                }
            }
            return;
        }
    }

    /*
	 * get all the IPF parameters from the CFGAPI
	 */
    private boolean parseIPFAppenders (List instanceElementList, ICnfgFeedback feedback )
    {

        if (null == instanceElementList)
        {
            LogLog.warn("Logging DB Connection Test: No appenders defined");
            feedback.showWarning(IPFTest.m_testErrMsgString[1]);
            return false;
        }

        // Loop over all the Element objects, forming connection properties for each
        int length = instanceElementList.size();
        List dbInstanceElementList = new LinkedList();
        // The task list is rebuilt on each call, so tasks from an earlier initialize are
        // discarded.
        m_taskList = new ArrayList();

        boolean jdbcPropsSuccessfullyParsed = false;
        
        for (int loop = 0; loop < length; loop++)
        {
            // Get the appender Element
            Element instanceElement = (Element) instanceElementList.get (loop);


            if (null != instanceElement)
            {
                String classAttr = instanceElement.attribute (CLASS_ATTR).getValue();
                String nameAttr  = instanceElement.attribute (NAME_ATTR).getValue();
                // If this  is  ipf_database  then Database setup  to Process
                if ( (null != classAttr) && (null != nameAttr) &&
                        classAttr.equalsIgnoreCase (this.CRN_DBMS_APPENDER_CLASS ))
                {
                    // Only the first nested database instance of each appender is parsed.
                    Element databaseInstancesElement =  instanceElement.element( this.qnInstances);
                    Element databaseInstanceElement =  databaseInstancesElement.element( this.qnInstance );
                   
                    // A failed parse only drops that appender's task, after a warning. The method
                    // still returns true so the test stays available for the user to correct the
                    // settings.
                    jdbcPropsSuccessfullyParsed =
                        this.parseJDBCConnProps (databaseInstanceElement, m_taskList,feedback,nameAttr );
                }

            }
        }
        return (true);

    }

    /*
	This will parse the available jdbc parameters, build a connection test task
	and add it to the task list. Returns false if the parameters could not be used.
	*/

    private boolean parseJDBCConnProps(    Element dbInstanceElement,
    								ArrayList   taskList,
	                                ICnfgFeedback feedback,
	                                String        dbInstanceName)
    {
    	String databaseType = "";
        String databaseSpecifier = "";
        String dbUser ="";
        String dbPassword ="";
        String dbName = "";
        String dbConnectionString = "";
        String dbDriver = "";
        String serverHost = "";
        String dbConnectionStringUpd;
        int	   dbType = 0;
        
        //Now parse all Parameters and values to extract User, Pwd, Server, Name and Database type
        databaseType = dbInstanceElement.attributeValue (CLASS_ATTR);

        List dbInstanceParameterElementList = dbInstanceElement.elements (qnParameter);

        int length = dbInstanceParameterElementList.size();
        
        IPFDbConnTask connTask = new IPFDbConnTask ();
        
        // The appender's name attribute becomes the instance name that getTasks matches against
        // the location path.
        connTask.setDBInstanceName(dbInstanceName);

        for (int loop = 0; loop < length; loop++)
        {

            Element dbInstanceParameterElement = (Element) dbInstanceParameterElementList.get (loop);
            String nameAttr = dbInstanceParameterElement.attributeValue (NAME_ATTR);
            if (null != nameAttr)
            {

                Element valueElement = dbInstanceParameterElement.element (qnValue);

               // Parameter names are matched ignoring case. "name" and "servicename" both set
               // dbName, so whichever comes later in the element wins.
               if (nameAttr.equalsIgnoreCase ("user"))
                {

                    // The credential's username and password are stored as given. An empty
                    // username is rejected later in run() unless the type is 7 or 6.
                    Element credentialElement=valueElement.element("credential");
                    dbUser= credentialElement.elementText("username");
                    connTask.setDBUser(dbUser);
                    dbPassword= credentialElement.elementText("password");
                    connTask.setDBPassword(dbPassword);

                }
                else if (nameAttr.equalsIgnoreCase ("server"))
                {
                    serverHost = valueElement.getText();
                }
                else if (nameAttr.equalsIgnoreCase ("name"))
                {
                    dbName = valueElement.getText();
                }
                /// catch specifier for Oracle
                else if (nameAttr.equalsIgnoreCase ("specifier"))
                {
                    databaseSpecifier = valueElement.getText();
                }
                /// catch service name for oracle
                else if (nameAttr.equalsIgnoreCase ("servicename"))
                {
                    dbName = valueElement.getText();
                }

            }// if a nameAttr

        }// loop over params

        connTask.setDBName( dbName);

        /// Set the driver based on the DB type
        dbDriver = m_IPFDBConnProp.getProperty ("IPFDbDriver"+ databaseType);
        connTask.setDBDriver (dbDriver);

        if (null != dbDriver)
        {
            LogLog.debug("Setting DB Driver to: " + dbDriver);
        }
        else
        {
            LogLog.warn ("IPFInternal.properties file is missing the " + databaseType + " driver");

            feedback.showWarning(IPFTest.m_testErrMsgString[2] + databaseType);

            return false;
        }
        ///   Now parse the connection string entry for the database type and
        ///   replace its {placeholder} parts with the actual values

        /// Get connecting string
        dbConnectionString =m_IPFDBConnProp.getProperty ("IPFDatabase"+ databaseType);

        // Check that the database is supported
        if (null == dbConnectionString)
        {
            LogLog.warn ("IPFInternal.properties file is missing the " + databaseType + " connection string");

            feedback.showWarning(IPFTest.m_testErrMsgString[3] + databaseType);

            return false;
        }
            	
        // The template is split on braces and the brace characters are dropped. For example,
        // "A{SERVER}B{DATABASE}" gives 4 tokens: A, SERVER, B, DATABASE. The branches below
        // rebuild it as A + server + B + dbName, so the last placeholder token is never read.
        // StringTokenizer skips empty tokens, so a template that starts with "{" or has adjacent
        // placeholders yields fewer tokens.
        StringTokenizer  st= new StringTokenizer (dbConnectionString,"{}",false);
        int	 				 noOfTokens=st.countTokens();

        dbConnectionStringUpd  =  st.nextToken() ;

        st.nextToken();// Skip {SERVER} part
        
        
       // Each type is accepted only with its expected token count. A template with a different
       // shape falls through to the final else and produces no task.
       if ((databaseType.equalsIgnoreCase("microsoft"))&& (noOfTokens==4))

        	{//  SQL Server

        		dbType=2;

        		if (serverHost.length() == 0)
                {
                    LogLog.warn ("LogIPFTest failed to read the database server and port from CFGAPI");
                    feedback.showWarning(IPFTest.m_testErrMsgString[4]);

                    return false;
                }

        		dbConnectionStringUpd =dbConnectionStringUpd + serverHost + st.nextToken() + dbName;

        	}
        	else if ((databaseType.equalsIgnoreCase("microsoftwinauth"))&& (noOfTokens==5))

            {//  SQL Server with Windows Authentication

            	dbType=7;

            	if (serverHost.length() == 0)
                {
                    LogLog.warn ("LogIPFConfigure failed to read the database server and port from CFGAPI");
                    feedback.showWarning(IPFTest.m_testErrMsgString[4]);

                    return false;
                }

        		// With 5 tokens A, SERVER, B, DATABASE, C, the result is A + server + B + dbName +
        		// C. The trailing token is kept after the DATABASE placeholder is skipped.
        		dbConnectionStringUpd =dbConnectionStringUpd + serverHost + st.nextToken() + dbName;

        		st.nextToken();// Skip {DATABASE} part

        		dbConnectionStringUpd = dbConnectionStringUpd + st.nextToken();

             }
        else if ((databaseType.equalsIgnoreCase("oracle"))&& (noOfTokens==4))

        	{//  oracle

        		dbType=1;

        		// Unlike the other server-based types, an empty server is not rejected here and is
        		// appended as an empty string.
        		dbConnectionStringUpd =dbConnectionStringUpd + serverHost + st.nextToken() + dbName;

        	}
        	else if ((databaseType.equalsIgnoreCase("db2"))&& (noOfTokens==2))

        	{	// DB2

        		dbType=3;

        		// With 2 tokens A and X, line 784 has already consumed X, so the URL is A followed
        		// by dbName.
        		dbConnectionStringUpd =dbConnectionStringUpd + dbName;

        	}
        	else if ((databaseType.equalsIgnoreCase("oracleadvanced"))&& (noOfTokens==2))

        	{//  Advanced Oracle

        		dbType=4;

        		// This type is built from the specifier parameter alone; server and name are not
        		// used.
        		dbConnectionStringUpd =dbConnectionStringUpd + databaseSpecifier;

        	}
        	else if ((databaseType.equalsIgnoreCase("sybase"))&& (noOfTokens==4))

        	{//  Sybase

        		dbType=5;

        		if (serverHost.length() == 0)
	            {
	                LogLog.warn ("LogIPFTest failed to read the database server and port from CFGAPI");
	                feedback.showWarning(IPFTest.m_testErrMsgString[4]);

	                return false;
	            }

        		dbConnectionStringUpd =dbConnectionStringUpd + serverHost + st.nextToken() + dbName;

        	}
          	else if ((databaseType.equalsIgnoreCase("derby"))&& (noOfTokens==4))

        	{//  Derby

        		dbType=6;

        		if (serverHost.length() == 0)
	            {
	                LogLog.warn ("LogIPFTest failed to read the database server and port from CFGAPI");
	                feedback.showWarning(IPFTest.m_testErrMsgString[4]);

	                return false;
	            }

        		dbConnectionStringUpd =dbConnectionStringUpd + serverHost + st.nextToken() + dbName;

        	}
        	else
        	{
        		// An unknown class or a token count that does not match is only logged. The user
        		// gets no feedback, and the instance is left out of the task list.
        		LogLog.warn ("IPFInternal.properties file has corrupted entry for "  + databaseType + " connection string");

        		return false;

        	}

        /// Save the settings in the IPFDbConnTask and add it to the task list.
        connTask.setDBType (dbType);

        connTask.setDBURL(dbConnectionStringUpd);

        taskList.add(connTask);
        
        return true;
    }

    /**
		Initialize some resources
     */

	private void initializeResources(ICCLConfiguration cclConfig, ICnfgFeedback feedback) throws Exception
	{    
		// The sizes follow the indices in use. Messages 0 to 6 match the range checked in
		// getErrMsg, and descriptions 0 to 4 are the indices that IPFDbConnTask.getDescription
		// reads.
		m_testErrMsgString = new String[7];
		m_taskDscr = new String[5];

       
		try 
		{
			// Get string values from resources.
			ResourceBundle textvals =
				ResourceBundle.getBundle("logtest", Locale.getDefault());

			m_testErrMsgString[0] = textvals.getString("IPFTEST_00");
			m_testErrMsgString[1] = textvals.getString("IPFTEST_01");
			m_testErrMsgString[2] = textvals.getString("IPFTEST_02");
			m_testErrMsgString[3] = textvals.getString("IPFTEST_03");
			m_testErrMsgString[4] = textvals.getString("IPFTEST_04");
			m_testErrMsgString[5] = textvals.getString("IPFTEST_05");
			m_testErrMsgString[6] = textvals.getString("IPFTEST_06");

			m_taskLabel = textvals.getString("IPFTEST_Label");
			
			m_taskDscr[0] = textvals.getString("IPFTEST_Descr_MSSQL");
			m_taskDscr[1] = textvals.getString("IPFTEST_Descr_DB2");
			m_taskDscr[2] = textvals.getString("IPFTEST_Descr_ORA");
			m_taskDscr[3] = textvals.getString("IPFTEST_Descr_SYB");
			m_taskDscr[4] = textvals.getString("IPFTEST_Descr_DERBY");
			
		}
		catch (Exception e)
		{
			// Any missing key aborts resource loading, and initialize then returns false.
			feedback.showError (e.getMessage());
			throw e;
		}
	}
    
    /*
     * return pre-formatted error messages to the config tool
     */

    public String getErrMsg(int errCode)
    {
    	String retMsg = null;
    	
    	// The accepted range matches the seven entries filled by initializeResources.
    	if (errCode < 0 || errCode > 6)
    	{
    		return null;
    	}
    	retMsg = m_testErrMsgString[errCode];
    	return retMsg;
    }
}

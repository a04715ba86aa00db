package com.norbevia.indications;

import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 *  <code>LogAuditAccessIndication</code> is the subclass of LogAuditIndication
 *  on the server. It adds object type, object path, status and error message
 *  fields to the audit indication.
 */

public class LogAuditAccessIndication extends LogAuditIndication{

	/**
	 * Changing this value stops streams written with the old value from being read back by Java
	 * serialization.
	 */
	private static final long serialVersionUID = -6935344198645601454L;
	/**
	 * Values for the object type field, passed to setObjectType.
	 */
	public static final String URL = "URL";
	public static final String ACCOUNT = "Account";
	public static final String BATCHREPORTSERVICE = "BatchReportService";
	public static final String CAPABILITIES = "Capabilities";
	public static final String CONFIGURATIONFOLDER = "ConfigurationFolder";
	public static final String CONTACT = "Contact";
	public static final String CONTENTMANAGERSERVICE = "ContentManagerService";
	public static final String CREDENTIAL = "Credential";
	public static final String DATASOURCE = "DataSource";
	public static final String DATASOURCECONNECTION = "DataSourceConnection";
	public static final String DATASOURCESIGNON = "DataSourceSignon";
	public static final String DEPLOYMENTRECORD = "DeploymentRecord";
	public static final String DISPATCHER = "Dispatcher";
	public static final String DISTRIBUTIONLIST = "DistributionList";
	public static final String EXPORTDEPLOYMENT = "ExportDeployment";	
    public static final String EXPORTDEPLOYMENTFOLDER = "ExportDeploymentFolder";
	public static final String FOLDER = "Folder";
	public static final String GROUP = "Group";
	public static final String IMPORTDEPLOYMENT = "ImportDeployment";
    public static final String IMPORTDEPLOYMENTFOLDER = "ImportDeploymentFolder";
	public static final String JOBDEFINITION = "JobDefinition";
	public static final String JOBSERVICE = "JobService";
	public static final String JOBSTEPDEFINITION = "JobStepDefinition";
	public static final String LOGSERVICE = "LogService";
	public static final String AUDITDATABASECONNECTION = "AuditDatabaseConnection";
	public static final String NAMESPACEFOLDER = "NameSpaceFolder";
	public static final String NAMESPACE = "NameSpace";
	public static final String OUTPUT = "Output";
	public static final String PACKAGE = "Package";
	public static final String PRESENTATIONSERVICE = "PresentationService";
	public static final String QUERY = "Query";
	public static final String REPORT = "Report";
	public static final String REPORTSERVICE = "ReportService";
	public static final String REPORTVIEW = "ReportView";
	public static final String ROLE = "Role";
	public static final String RUNHISTORY = "RunHistory";
	public static final String SCHEDULE = "Schedule";
	public static final String SECUREDFEATURE = "SecureFeature";
	public static final String SECUREDFUNCTION = "SecureFunction";
	public static final String SESSION = "Session";
	public static final String SHORTCUT = "Shortcut";
	public static final String FUNCTION = "Function";
	public static final String MESSAGE = "Message";

	public static final String SCHEMA = "Schema";
	public static final String MODEL = "Model";
	
	public static final String SCHEDULEANDDELIVERYSERVICE = "ScheduleAndDeliveryService";
	public static final String AGENTSERVICE = "AgentService";
	public static final String AGENTSTUDIO = "AgentStudio";
	public static final String DELIVERYSERVICE = "DeliveryService";
	public static final String EVENTSEVERICE = "EventService";
	public static final String MONITORSERVICE = "MonitorService";
	public static final String AGENTDEFINITION = "AgentDefinition";
	public static final String AGENTDEFINITIONVIEW = "AgentDefinitionView";
	public static final String AGENTOUTPUTHOTLIST = "AgentOutputHotlist";
	public static final String AGENTTASKDEFINITION = "AgentTaskDefinition";
	public static final String MEMO = "Memo";
	public static final String STOREDPROCEDURETASK = "StoredProcedureTask";
	public static final String WEBSERVICETASK = "WebServiceTask";
	public static final String HEADLINETASK = "HeadlineTask";
	
	/*** Server migration indications ***/
    public static final String ANALYSIS = "Analysis";
    public static final String POWERPLAYREPORT = "PowerplayReport";
    public static final String METADATA = "MetaData";
    public static final String QUERYFRAMEWORK = "QueryFramework";
    public static final String DRILLPATH = "DrillPath";
      
    /*** System log messages ***/
    public static final String THRESHOLD_MANAGER	= "Threshold_Manager";
    
    /*** MIS log messages ***/
    public static final String MIS = "MIS";
    
    /*** MIGS7 indications ***/
    public static final String MIGS7 = "MIGS7";
    
	public static final String MIGRATIONTASK = "MigrationTask";

	public static final String DEPLOYMENT = "Deployment";
	
	 /*** Security Mapping indications ***/
	public static final String SECURITYMAPPING = "SecurityMapping";

	public static final String CUBEMAPPING = "CubeMapping";

		
	/**
	 * The public two-argument constructor and the setters keep these fields non-null. The
	 * no-argument constructor leaves them null until readExternal or a setter fills them.
	 */
	protected String m_objectType;
	protected String m_objectPath;
	protected String m_status;
	protected String m_errorMessage;

	/**
	 * Sets Object Type
	 * @param type type of the object
	 */

	public void setObjectType(String type)
	{
		if(null == type)
		{
			type = "";
		}
		m_objectType = type;
	}

	/**
	 * Returns Object Type
	 * @return Object Type
	 */

	public String getObjectType()
	{
		return m_objectType;
	}

	/**
	 * Sets ObjectPath
	 * @param path path of the object
	 */

	public void setObjectPath(String path)
	{
		if(null == path)
		{
			path = "";
		}
		m_objectPath = path;
	}

	/**
	 * Returns Object Path
	 * @return Object Path
	 */

	public String getObjectPath()
	{
		return m_objectPath;
	}

	/**
	 * Sets Status of this indication
	 * @param code status code for log service
	 */

	public void setStatus(String code)
	{
		if(null == code)
		{
			m_status = "";
		}
		else
		{
			// Only the status goes through checkUTFDataFormatException, and its return value is
			// stored instead of code. Object type, path and error message go to writeUTF
			// unchanged.
			m_status = checkUTFDataFormatException(code, "Status");
		}
	}

	/**
	 * Returns the status
	 * @return Status 
	 */

	public String getStatus()
	{
		return m_status;
	}

	/**
	 * Sets the error message
	 * @param msg error message for this indication
	 */

	public void setErrorMessage(String msg)
	{
		if(null == msg)
		{
			msg = "";
		}
		m_errorMessage = msg;
	}

	/**
	 * Returns the error message
	 * @return Error message 
	 */
	public String getErrorMessage()
	{
		return m_errorMessage;
	}


	/**
	 * Constructor
	 * @param componentName name of the component
	 * @param buildNumber       the build number
	 */

	public LogAuditAccessIndication(String componentName, int buildNumber)
	{
		super(componentName, buildNumber);
		m_objectType = "";
		m_objectPath = "";
		m_status = "";
		m_errorMessage = "";
	}
	
	/**
	 * Leaves the four access fields null. Rendering such an object before the fields are set would
	 * throw on length().
	 */
	public LogAuditAccessIndication() {
		super();
	}

	/**
	 * Serialises the indication to the given stream.
	 * @param out the stream to serialize the indication to.
	 *  
	 */

	public void writeExternal(ObjectOutput out)
	{
		// Write order must match readExternal: the four access fields first, then the parent's
		// fields. Any exception is only logged, so the stream may be left partly written.
		try
		{
			// writeUTF rejects strings over 65535 encoded bytes. Unlike log data, these fields are
			// not split into chunks, so an oversized path or message drops the indication with a
			// warning.
			out.writeUTF(m_objectType);
			out.writeUTF(m_objectPath);
			out.writeUTF(m_status);
			out.writeUTF(m_errorMessage);
			super.writeExternal(out);
		}
		catch ( Exception e)
		{
			LogIPFLog.warn("Indication could not be sent to the log server.", e);
		}
    }



	/**
	 * De-Serializes the indication after receiving the indication at the LogServer.
	 * @param in the stream to read the indication from.
	 */

	public void readExternal(ObjectInput in)
	{
    	try
		{
			// Reads in the same order writeExternal wrote, before the parent's fields.
			m_objectType = in.readUTF();
			m_objectPath = in.readUTF();
			m_status = in.readUTF();
			m_errorMessage = in.readUTF();
			super.readExternal( in );
   		}
		catch ( Exception e)
		{
			// Fields read before the failure keep their new values and the rest keep their old
			// ones. The exception itself is not logged here.
			LogIPFLog.warn("Received a corrupted indication.");
   		}
	}

}

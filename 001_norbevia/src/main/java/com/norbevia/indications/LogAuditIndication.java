package com.norbevia.indications;

import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The <code>LogAuditIndication</code> class is a subclass of 
 * <code>LogIndication</code>. The use of this class extends 
 * indications to hold additional information like Operation,LogData.
 * <p>
 * Component Name and Build Number should be set for both 
 * <code>LogAuditIndication</code> and <code>LogAuditAccessIndication</code>.
 * Other fields are optional. <code>RequestId</code> field need to be set if needed.  
 */

public class LogAuditIndication extends LogIndication{

	/**
	 * Changing this value stops streams written with the old value from being read back by Java
	 * serialization.
	 */
	private static final long serialVersionUID = -8979431039231304264L;

	/** Maximum characters per written chunk; at most 3 bytes each keeps each UTF string within 65535 bytes */
	private static final int CHUNK_SIZE = 21845;
	/**
	 * A single space, not an empty string.
	 */
	public static final String defaultRequestID = " ";

	/**
	 * Constants for setting Operation field.
	 */
	public static final String ADD = "Add";
	public static final String QUERY = "Query";
	public static final String UPDATE = "Update";
	public static final String DELETE = "Delete";
	public static final String MOVE = "Move";
	public static final String COPY = "Copy";
	public static final String EXPORT = "Export";
	public static final String IMPORT = "Import";
	public static final String EDIT = "Edit";
	public static final String EXECUTE = "Execute";
	public static final String VIEW = "View";
	public static final String EDITPARAMETERS = "EditParameters";
	public static final String STARTSERVICE = "StartService";
	public static final String STOPSERVICE = "StopService";
	public static final String UPGRADE = "Upgrade";
	public static final String UPGRADEINFO = "UpgradeDetails";
	public static final String LISTARCHIVES = "ListArchives";
	public static final String NOTIFY = "Notify";
	public static final String PING = "Ping";
	public static final String EDITQUERY = "EditQuery";
	public static final String NEWQUERY = "NewQuery";
	public static final String GETMETADATA = "GetMetadata";
	public static final String GETARCHIVEOPTIONS = "GetArchiveOptions";
	public static final String CALL = "Call";
	public static final String CALLSTART = "CallStart";
	public static final String CALLEND = "CallEnd";
	public static final String SUBMITJOB = "Submit";
	public static final String REQUEST = "Request";
	public static final String RESPONSE = "Response";
	public static final String LOGON = "Logon";
	public static final String LOGOFF = "Logoff";
	public static final String LOGONEXPIRED = "LogonExpired";
	public static final String NATIVEQUERY = "NativeQuery";
	public static final String RUN = "Run";
	public static final String RUNAT = "RunAt";
	public static final String CANCEL = "Cancel";
	public static final String WAIT = "Wait";
	public static final String RELEASE = "Release";
	public static final String BACKGROUND = "Background";
	public static final String CREATE = "Create";
	public static final String EDITANALYSIS = "EditAnalysis";
	public static final String COLLECTPARAMETER = "CollectParameter";
	public static final String VALIDATE = "Validate";
	public static final String GETPARAMETER = "GetParameter";
	public static final String REPORTQUERY = "ReportQuery";
	public static final String DRILLTHROUGH = "DrillThrough";
	public static final String FIRSTPAGE = "FirstPage";
	public static final String NEXTPAGE = "NextPage";
	public static final String PREVIOUSPAGE = "PreviousPage";
	public static final String LASTPAGE = "LastPage";
	public static final String CURRENTPAGE = "CurrentPage";
	public static final String SAVE = "Save";
	public static final String SAVEAS = "SaveAs";
	public static final String PRINT = "Print";
	public static final String EMAIL = "Email";
	public static final String REPORTADD = "ReportAdd";
	public static final String REPORTUPDATE = "ReportUpdate";
	public static final String RENDER = "Render";
	public static final String PROMPTFORWARD = "PromptForward";
	public static final String PROMPTBACK = "PromptBack";
	public static final String DRILLUPDOWN = "DrillUpDown";
	public static final String THRESHOLDVIOLATION = "ThresholdViolation";
	public static final String MIGRATIONADD = "MigrationAdd";
	public static final String MIGRATIONCREATE = "MigrationCreate";
	
	// Task operations
	public static final String START = "Start";
	public static final String STOP = "Stop";
	public static final String CONNECT = "Connect";
	public static final String COMPLETE = "Complete";
	
	public static final String DETERMINE = "Determine";
	public static final String VERIFY = "Verify";
	public static final String DECORATE = "Decorate";
	public static final String REMOVE = "Remove";
	public static final String GENERATE = "Generate";
	public static final String FIXUP = "Fixup";
	public static final String TERMINATE = "Terminate";


	/**
	 * Constants for setting Status field.
	 */
	public static final String SUCCESS = "Success";
	public static final String FAILURE = "Failure";
	public static final String WARNING = "Warning";
	public static final String INFO = "Info";


	// Status codes
	public static final String STATUS_SUCCESS = "Success";
	public static final String STATUS_ERR = "Failure";
 
	public static final int LogAuditService = 50000;
	public static final int LogAuditSession = 40000;
	public static final int LogAuditRequest = 30000;
	public static final int LogAuditTrace = 20000;
	public static final int LogAuditDebug = 10000;

	protected String m_operation;
	protected String m_logData;

	/**
	 * Sets the operation.
	 * @param operation operation to be performed
	 */
	public void setOperation(String operation)
	{
		if(null == operation)
		{
			operation = "";
		}
		m_operation = operation;
	}

	/**
	 * Returns the Operation
	 * @return Operation
	 */
	public String getOperation()
	{
		return m_operation;
	}


	/**
	 * Sets the log data. This field is optional.
	 * @param logData all other additional data like security and other business data relating to the indication. This is unstructured text and can be used by other components.
	 */
	public void setLogData(String logData)
	{
		if(null == logData)
		{
			logData = "";
		}
		m_logData = logData;
	}


	/**
	 * Returns the Log Data
	 * @return Log Data
	 */
	public String getLogData()
	{
		return m_logData;
	}


	/**
	 * Initializes a new instance of the <CODE>LogAuditIndication</CODE> class.
	 * @param componentName name of the component
	 * @param buildNumber       the build number
	 */

	public LogAuditIndication(String componentName, int buildNumber)
	{
		super(componentName, buildNumber);
		m_group = 1;
		m_logData = "";
		m_operation = "";
	}
	
	/**
	 * Leaves operation and log data null until readExternal or a setter fills them.
	 */
	public LogAuditIndication() {
		super();
	}


	/**
	 * Serialises the indication to the given stream.
	 * @param out the stream to serialize the indication to.
	 *  
	 */

	public void writeExternal(ObjectOutput out)
	{
		try
		{
			out.writeUTF(m_operation);

			// writeUTF accepts at most 65535 encoded bytes, so larger log data is split into chunks
			int logDataUTF8ByteSize = getUTF8ByteSize(m_logData);
			// The check is on encoded bytes, not characters, because the writeUTF limit counts
			// bytes.
			if(65535 >= logDataUTF8ByteSize) {
				
				//no break, just write one chunk to save some performance
				out.writeInt(1);
				out.writeUTF(m_logData);
				
			} else {
				// Chunks are counted in characters. Each character encodes to at most 3 bytes, so a
				// chunk of 21845 characters stays within 65535 bytes. For example, a length of 50000
				// gives 50000/21845+1 = 3 chunks: [0,21845), [21845,43690) and [43690,50000). A length
				// of exactly 43690 also gives 3, with an empty last chunk.
				int logDataChunks = m_logData.length()/CHUNK_SIZE + 1;
				out.writeInt(logDataChunks);
				int ii;
				for(ii=0; ii<logDataChunks-1; ii++) {
					out.writeUTF(m_logData.substring(ii * CHUNK_SIZE, (ii+1) * CHUNK_SIZE));
				}
				// The last chunk takes the remainder, which is empty when the length is a multiple
				// of 21845.
				out.writeUTF(m_logData.substring(ii * CHUNK_SIZE));
			}
			// The parent's fields are written after this class's fields, and readExternal reads
			// them back in the same order.
			super.writeExternal(out);
		}
		catch ( Exception e)
		{
			// No exception leaves this method; the stream may hold only part of the indication.
			LogIPFLog.warn("LogAuditIndication could not be sent to the log server.", e);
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
			m_operation = in.readUTF();
			int logDataChunks = in.readInt();
			// Any count other than 1 reads that many strings. A count of 0 or less reads none and
			// leaves the log data empty.
			if (1 == logDataChunks) {
				m_logData = in.readUTF();
			} else {
				// The capacity is only an initial size; the buffer grows as chunks are appended.
				StringBuffer tmpLogData = new StringBuffer(65535);
				for (int ii=0; ii<logDataChunks; ii++) {
					tmpLogData.append(in.readUTF());
				}
				m_logData = tmpLogData.toString();
			}
			
			super.readExternal( in );
   		}
		catch ( Exception e)
		{
			// On failure, the fields read so far keep their new values.
			LogIPFLog.warn("Received a corrupted indication.", e);
   		}
	}

}

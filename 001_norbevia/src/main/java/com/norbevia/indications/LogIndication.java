package com.norbevia.indications;

import java.io.Externalizable;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * LogIndication provides a mechanism to encapsulate all the data
 * being logged.  The common data is held here, and each indication class 
 * adds its indication specific information.
 * 
 */
public class LogIndication implements Externalizable {
	/**
	 * With Externalizable, the wire format is the field order in writeExternal and readExternal,
	 * not this number.
	 */
	private static final long serialVersionUID = -1957601317810529490L;
	
	/**
	 * This is the maximum byte length of a UTF modified String.
	 * Used for the exception for overflow check of the length.
	 */
	protected final int MAX_UTF_BUFFER_SIZE = 65535;
	
	protected final int UNICODE_STREAM_MAGIC_NUMBER = 40000;
    
    /**
     * Determines if Performance Logging is enabled or not
     */
    public static final boolean LOG_PERF_ENABLED = true;
     
	//These protected members are shared across all the indications
	//And should be set by the children classes and their use
	//shouldnt be mandatory

	/**
	 * Version number sent back from the indication for protocol backward
	 * compatability between server versions.
	 */
	private byte m_version;
	/**
	 * Byte array for the local network's IP address where the indication
	 * originated.
	 */
	protected byte[] m_ipaddr;
	/**
	 * String that contains the local network's IP address where the
	 * indication originated.
	 */
	protected String m_ipaddrStr;
	/**
	 * Number version of the UTC timezone offset for the local computer in
	 * minutes.
	 */
	protected short m_tzOffset;
	/**
	 * TCP port number sent in the indication to compose unique process ids.
	 */
	protected short m_port;
	/**
	 * Process ID sent in the indication to compose unique process ids.
	 */
	protected int m_procID;
	/**
	 * Time sent in the indication for the time the indication was generated.
	 */
	protected long m_time;

	/**
	 * Getter function.
	 *
	 * @return Byte version number for the indication.
	 */
	public byte getVersion() {
		return m_version;
	}

	/**
	 * Getter function.
	 *
	 * @return Byte Array for the IP address of where the indication originated.
	 */
	public byte[] getIPAddr() {
		return m_ipaddr;
	}

	/**
	 * Getter function.
	 *
	 * @return String formatted in IP address where the indication originated.
	 */
	public String getIPAddrStr() {
		return m_ipaddrStr;
	}
	
	/**
	 * Place the port number.
	 *
	 * @param port Port used for the Java Dispatcher process including the
	 * indication.
	 */
	public void setPort(short port) {
		// Zero and negative ports are stored as 0.
		if(0 >= port)
			port = 0;
		m_port = port;
	}

	/**
	 * Getter function.
	 *
	 * @return Short port number where the indication originated.
	 */
	public short getPort() {
		return m_port;
	}

	/**
	 * Getter function.
	 *
	 * @return Int process id for the Java Dispatcher of where the indication had
	 * originated.
	 */
	public int getProcID() {
		return m_procID;
	}

	/**
	 * Initializes the time in this indication to now.
	 */
	void setTime() {
		// Does not check ipfHasTimeStampControl, so it also overwrites a timestamp set through
		// setTime(long).
		m_time = System.currentTimeMillis();
	}

	/**
	 * Getter function.
	 *
	 * @return Long Time of indication creation.
	 */
	public long getTime() {
		return m_time;
	}

	/**
	 * Cleared once a timestamp has been set explicitly through setTime(long),
	 * so that the timestamp is not reset afterwards.
	 */
	boolean ipfHasTimeStampControl = true;

	/**
	 * Logger name where the log instrumentation occured.
	 */
	protected String m_loggerName;

	/**
	 * ID of the session of the instrumented log.
	 */
	protected String m_session;

	/**
	 * ID of the request of the instrumented log.
	 */
	protected String m_request;

	/**
	 * ID of the step of the instrumented log.
	 */
	protected String m_step;

	/**
	 * ID of the sub-request of the instrumented log.
	 */
	protected String m_subRequest;

	/**
	 * ID of the thread where the instrumented log had occurred.
	 */
	protected String m_thread;

	/**
	 * ID of the component of the instrumented log.
	 */
	protected String m_compid;

	/**
	 * Build number passed from the instrumented log.
	 */
	protected int m_buildnum;

	/**
	 * Value of the group what will identify where the instrumented log came
	 * from.
	 */
	protected byte m_group;
	
	/**
	 * Group ids. The main constructor starts every indication at NONE.
	 */
	public static final byte NONE = 0;
	public static final byte AUDIT = 1;
	public static final byte PERF = 2;
	public static final byte TRACE = 3;

	/**
	 * Contains the value for the integer Level of the particular instrumented
	 * log.
	 */
	protected int m_level;

	/**
	 * 
	 * The log4J value for turning the log off.
	 * This isnt typically used by the ipf logger since it tends to be used when the log level 
	 * of the indication needs to match that of the logger.  And since our indication
	 * type defines what level a call can be made at, you'd never need to use this.
	 */
	public static final int OFF = Integer.MAX_VALUE;
	/**
	 * Value of the level when set to LEVEL1.
	 */
	public static final int LEVEL1 = 50000;
	/**
	 * Value of the level when set to LEVEL2.
	 */
	public static final int LEVEL2 = 40000;
	/**
	 * Value of the level when set to LEVEL3.
	 */
	public static final int LEVEL3 = 30000;
	/**
	 * Value of the level when set to LEVEL4.
	 */
	public static final int LEVEL4 = 20000;
	
	/**
	 * Value of the level when set to LEVEL5.
	 */
	public static final int LEVEL5 = 10000;

	/**
	 * Value of the level when set to ALL.
	 * WARNING: Used for debugging purposes only, this log level isn't typically needed.
	 */
	public static final int ALL = Integer.MIN_VALUE;

	/**
	 * Separator between the fields of a rendered indication.
	 */
	public static final char FieldSeparator = '\t';

	/**
	 * Time stamp to attach to the indication information.
	 * So that we can used it to
	 * override the default timestamp captured by the indication information.
	 * Useful for grouping indications.
	 */
	public void setTime(long t)
	{
		// A zero or negative time is rejected, leaving both the time and the flag unchanged.
		if (t > (long)0)
		{
			ipfHasTimeStampControl = false;
			// we have a hard coded timestamp...
			// don't reset it
			m_time = t;
		}
		else
		{
			LogIPFLog.warn("Attempting to apply zero timestamp to indication");
			LogIPFLog.warn("Time left uninitialized");
		}
	}

	/**
	 * Place the value of the log/loggers name.
	 *
	 * @param String loggername.
	 */
	protected void setLoggerName(String lName) {
		// Null becomes "" so that writeUTF and the renderer's length() calls get a non-null
		// string.
		if (null == lName) {
			lName = "";
		}
		m_loggerName = lName;
	}

	/**
	 * Returns the value of the log/loggers name.
	 *
	 * @return String loggername.
	 */
	public String getLoggerName() {
		return m_loggerName;
	}

	/**
	 * Sets the value of the session id, which is used in the message.
	 *
	 * @param session String representing the session that the indication appeared in.
	 */
	public void setSessionID(String session) {
		// Null and empty ids are both stored as "" and never hashed.
		if (null == session || session.length() == 0) {
			m_session = "";
		} else {
			m_session = processSessionID(session);
		}
	}
	
	/**
	 * This takes an incoming session id and attempts to turn it into an
	 * anonymized version.
	 * 
	 * Session ids starting with 101:, 111:, 110: or 010: are hashed; all
	 * others are returned unchanged.
	 * 
	 * @param String the actual sessionId, userid or context id.
	 * @return String either the hashed version if neccessary, or if not, the call id passed to this method
	 */
	private String processSessionID(String session) {
		String newSessionID = session;
		// Only these four prefixes are hashed. If hashing fails, the raw id is stored and an error
		// is logged.
		if (session.startsWith("101:") || session.startsWith("111:") || session.startsWith("110:") || session.startsWith("010:")){
			try{
				newSessionID = LogIPFControl.generateHash(session);			
			}catch(Exception e){
				LogIPFLog.error("LogIndication::processSessionID -- Cannot generate hash for session id.", e);
				//Error instead of the warn so we know the hashing method failed.
				newSessionID = session;
			}
		}

		return newSessionID;
	}

	/**
	 * Returns the value of the session id.
	 *
	 * @return String SessionID
	 */
	public String getSessionID() {
		return m_session;
	}

	/**
	 * Sets the value of the request id if it is not null.
	 *
	 * @param request String representing the request that the indication appeared in.
	 */
	public void setRequestID(String request) {
		// Null becomes "" so that writeUTF and the renderer always get a string.
		if (null == request) {
			request = "";
		}
		m_request = request;
	}

	/**
	 * Returns the value of the request id.
	 *
	 * @return String RequestID
	 */
	public String getRequestID() {
		return m_request;
	}

	/** Sets the value of the request step id if it is not null.
	 *
	 * @param step String representing the request that the indication appeared in.
	 */
	public void setStepID(String step) {
		if (null == step) {
			step = "";
		}
		m_step = step;
	}

	/**
	 * Returns the value of the step id.
	 *
	 * @return String StepID
	 */
	public String getStepID() {
		return m_step;
	}

	/**
	 * Null becomes "" so that writeUTF and the renderer always get a string.
	 */
	public void setSubRequestID(String srequest) {
		if (null == srequest) {
			srequest = "";
		}
		m_subRequest = srequest;
	}

	/**
	 * Returns the value of the subrequest id.
	 *
	 * @return String SubRequestID
	 */
	public String getSubRequestID() {
		return m_subRequest;
	}

	/**
	 * Returns the value of the thread id that generated the indication.
	 *
	 * @return String ThreadID
	 */
	public String getThreadID() {
		return m_thread;
	}

	/**
	 * Sets the value of the thread id if it is not null.
	 *
	 * @param threadId String containing the thread id.
	 */
	public void setThreadID(String threadId) {
		// Null is ignored and the previous thread id is kept.
		if (null != threadId) {
			m_thread = threadId;
		}
	}

	/**
	 * Returns the value of the component id.
	 *
	 * @return String ComponentID
	 */
	public String getComponentID() {
		return m_compid;
	}

	/**
	 * Returns the value of the build number that generated the indication.
	 *
	 * @return int BuildNumber
	 */
	public int getBuildNumber() {
		return m_buildnum;
	}

	/**
	 * Returns the value of the group id where the indication had originated.
	 *
	 * @return byte containing the id of the group where the indication
	 * originated.
	 */
	public byte getGroup() {
		return m_group;
	}

	/**
	 * Returns the value of the time zone offset.
	 *
	 * @return short containing the offset of the timezone of where the
	 * indication emenated.
	 */
	public short getTimeZoneOffset() {
		return m_tzOffset;
	}

	/**
	 * Accepts any int without a range check. The renderer passes it through toInteger.
	 */
	public void setLevel(int level) {

		m_level = level;

	}

	/**
	 * Returns the value of the level associated with the component id.
	 *
	 * @return int that contains the component id's level.
	 */
	public int getLevel() {
		return m_level;
	}

	/**
	 * Default constructor for indication.  It is used by child classes to init
	 * generic and specific information for the indication.
	 */
	public LogIndication() {
		//needed for unmarshalling
		m_time = 0;
	}

	/**
	 * Main or parent constructor for the indication's fields.
	 *
	 * Set a couple of defaults.
	 *
	 * Connection Dispatcher information and information from the
	 * LogIPFConfigure's methods.
	 *
	 * See the LogIPFConfigure documentation for more details on the defaults in
	 * the initiation parameters that are not in descriptions.
	 *
	 * @param component String that contains the Component ID for the sending
	 * component.
	 * @param buildnum Int that contains the build number of the sending
	 * component.
	 * @see LogIPFConfigure
	 */
	LogIndication(String component,int buildnum) {
		// Written first by writeExternal, so it precedes every other field on the wire.
		m_version = 1;
		m_procID = LogIPFConfigure.DispatcherID;

		m_session = "";
		m_loggerName = "";
		m_request = "";
		m_step = "";
		m_subRequest = "";
		// Records the thread that builds the indication, which may not be the thread that logs it.
		m_thread = Thread.currentThread().getName();

		if (null == component) {
			m_compid = "";
		} else {
			m_compid = component;
		}
		m_buildnum = buildnum;

		m_group = NONE;
		m_level = LEVEL5;
		// Stays 0 until setTime is called.
		m_time = 0;
		// Ports above 32767 wrap to negative values in this cast, and unlike setPort, nothing
		// clamps them here.
		m_port = (short) LogIPFConfigure.getDispatcherPort();
		// The array is shared with LogIPFControl, not copied, and getIPAddr returns that same
		// array.
		m_ipaddr = LogIPFControl.m_ipaddr;
		m_ipaddrStr = LogIPFControl.m_ipaddrStr;
		m_tzOffset = LogIPFControl.m_tzOffset;
	}

	/**
	 *
	* This method is used to map all the levels that other indication systems
	* used before IPF. Try not to use this, its only for backward compatibility.
	 *
	 * @param detail Int that contains the level that we want to base the new
	 * indication after.
	 * @return int that contains the new level of the indication.
	 */
	int toInteger(int detail) {
		// Maps the level constants to 1..5: 50000 gives |5-6| = 1, and 10000 gives |1-6| = 5.
		// Values in between truncate, so 25000 gives |2-6| = 4. ALL gives 214754.
		return Math.abs((detail / 10000) - 6);
	}

	/**
	 *
	 * Used to mashal the data inside an output stream.  This is mainly used by
	 * externalization and unmarshalling methods.
	 *
	 * @param out Serialization Streamwriter.
	 */
	public void writeExternal(ObjectOutput out) {
		// The field order and types must match readExternal exactly. The byte form of the IP
		// address is not sent, only the string. An exception, such as a string over 65535 encoded
		// bytes, is only logged, so the stream may end mid-record.
		try {
			out.writeByte(m_version);
			out.writeUTF(m_ipaddrStr);
			out.writeShort(m_port);
			out.writeInt(m_procID);
			out.writeLong(m_time);
			out.writeUTF(m_session);
			out.writeUTF(m_request);
			out.writeUTF(m_step);
			out.writeUTF(m_subRequest);
			out.writeUTF(m_thread);
			out.writeUTF(m_compid);
			out.writeInt(m_buildnum);
			out.writeByte(m_group);
			out.writeShort(m_tzOffset);
			out.writeInt(m_level);
			out.writeUTF(m_loggerName);

			out.flush();
		} catch (Exception e) {
			LogIPFLog.warn("Indication could not be sent to the log server.", e );
		}
	}

	/**
	 *
	  * Used to unmashal the data inside an input stream.  This is mainly used by
	 * externalization and unmarshalling methods.
	 *
	 * @param in Serialization Streamreader .
	 */
	public void readExternal(ObjectInput in)
	{
			// On failure the fields read so far hold new values and the rest keep their old ones.
			// Nothing is thrown to the caller.
			try {
				m_version = in.readByte();
				m_ipaddrStr = in.readUTF();
				m_port = in.readShort();
				m_procID = in.readInt();
				m_time = in.readLong();
				m_session = in.readUTF();
				m_request = in.readUTF();
				m_step = in.readUTF();
				m_subRequest = in.readUTF();
				m_thread = in.readUTF();
				m_compid = in.readUTF();
				m_buildnum = in.readInt();
				m_group = in.readByte();
				m_tzOffset = in.readShort();
				m_level = in.readInt();
				m_loggerName = in.readUTF();
				
			} catch (Exception e) {
				LogIPFLog.warn("Received a corrupted indication.", e );
			}
	}

    /**
     * Returns the length of a given string in a byte format,
     * required by the modified UTF-8 format to store Strings,
     * as outlined in the javadoc for java.io.DataOutput.writeUTF()
     * 
     * @param inStr Input String
     * @return Byte length of the give string in Unicode transformation format
     */
    protected int getUTF8ByteSize(String inStr)  {
    	
        int byteSize = 0; // byteSize so far
        int strLen = inStr.length(); // source string length
        char aChar; // Extracted character from source
        
        for (int ii = 0; ii < strLen; ii++) {
            aChar = inStr.charAt(ii);
			// Modified UTF-8 encodes char 0 as two bytes. Each surrogate char counts three bytes,
			// so a supplementary character counts six. For example, "aé€" counts 1 + 2 + 3 = 6.
			if (aChar == 0) {
				byteSize += 2;
			} else if (aChar < 0x0080) {
				byteSize++;
			} else if (aChar < 0x0800) {
				byteSize += 2;
			} else {
				byteSize += 3;
			}
        }

        return byteSize;
    }
    
    /**
     * This method searches the input string to see if the length in its UTF
     * modified form is over the limit that Java sets for writeUTF().  If it is,
     * an error message string is returned.  If it isn't then the unchanged
     * input String is returned.
     * 
     * @param inStr Input String
     * @param msgToInsert Some source identifing String
     * @return String either the original input string if it is under the UTF modified length or msgToInsert followed by an error message 
     */
    protected String checkUTFDataFormatException(String inStr, String msgToInsert) {
		int byteSize = this.getUTF8ByteSize(inStr);
		// The limit is inclusive: 65535 bytes passes, and 65536 returns the message instead of the
		// text.
		if (MAX_UTF_BUFFER_SIZE < byteSize) {
			return new StringBuffer().append(msgToInsert)
					.append(
							" given to IPF exceeded the maximum Java modified UTF representation of a String")
					.toString();
		}

		return inStr;
	}
}

package com.norbevia.indications;

import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * This indication corresponds to the TraceLog functionality.
 *
 */
public class LogTraceIndication extends LogIndication
{
	/** The IPF log annotation, text for the trace file */
	protected String m_annotation;
	/** Describes the source of the trace */
	protected String m_object;
	/** Specifies the type of logging action being performed */
	protected byte m_action;

	/** Action code: Unknown/unspecified */
	public static final byte UNDEFINED = 0;
	/** Action code: Marks the beginning of an activity. */
	public static final byte START = 1;
	/** Action code: Marks the end of an activity. */
	public static final byte STOP = 2;
	/** Action code: Marks a method call that is about to start. */
	public static final byte CALL = 3;
	/** Action code: Marks a method call that has returned. */
	public static final byte RETURN = 4;
	/** Action code: Marks the entry into an object, it comes from "start". */
	public static final byte ENTER = 5;
	/** Action code: Marks the exit from an object, it comes from "stop". */
	public static final byte EXIT = 6;
	/** Action code: Marks the action of sending to a remote node. */
	public static final byte SEND = 7;
	/** Action code: Marks the action of receiving from a remote node. */
	public static final byte RECEIVE = 8;
	/** Action code: Used to report version information. */
	public static final byte VERSION = 9;
	/** Action code: Used to report build information. */
	public static final byte BUILDNUM = 10;
	/** Action code: Does not change program logic (e.g. state dump). */
	public static final byte TRACE = 11;

	/**
	 * Changing this breaks reading of indications serialized with the current value, including
	 * those in recovery files.
	 */
	private static final long serialVersionUID = 9132866834182702628L;

	/** Maximum characters per written chunk; keeps each UTF string below 65535 bytes */
	private static final int CHUNK_SIZE = 20000;

	/**
	 * Sets the string annotation (i.e. description of the trace action).
	 *
	 * @param	msg		A string containing a description of the trace action
	 */
	public void setMessage(String msg)
	{
		if(null == msg)
		{
			msg = "";
		}
		m_annotation = msg;
	}
	/**
	 * Returns the string annotation (i.e. description of the trace action).
	 *
	 * @return	A string that describes the trace action.
	 */
	public String getMessage()
	{
		return m_annotation;
	}
	/**
	 * Sets the string annotation (i.e. where this trace indication is from).
	 *
	 * @param	obj		A string containing a description of the trace source
	 */
	public void setObject(String obj)
	{
		if(null == obj )
		{
			obj = "";
		}
		m_object = obj;
	}
	/**
	 * Returns the string annotation (i.e. where this trace indication is from).
	 *
	 * @return	A string that describes the source of this trace..
	 */
	public String getObject()
	{
		return m_object;
	}
	/** List of action codes matched to a string value */
	public static String[] m_actionList;
	/**
	 * The array is sized TRACE + 1. Adding an action code needs a bigger array and new range
	 * checks in setAction and getActionString.
	 */
	static
	{
		m_actionList = new String[12];
		m_actionList[UNDEFINED]	= "UNDEFINED";
		m_actionList[START] = "START";
		m_actionList[STOP] = "STOP";
		m_actionList[CALL] = "CALL";
		m_actionList[RETURN] = "RETURN";
		m_actionList[ENTER] = "ENTER";
		m_actionList[EXIT] = "EXIT";
		m_actionList[SEND] = "SEND";
		m_actionList[RECEIVE] = "RECEIVE";
		m_actionList[VERSION] = "VERSION";
		m_actionList[BUILDNUM]	= "BUILDNUM";
		m_actionList[TRACE] = "TRACE";
	}

	/**
	 *	Sets the action value reported by this indication.
	 *
	 *	@param act the new value
	 */
	public void setAction( byte act )
	{
		// Out-of-range codes are stored as UNDEFINED, so values set here always index
		// m_actionList.
		if ( (act < UNDEFINED) || (act > TRACE) )
		{
			m_action = UNDEFINED;
		}
		else
		{
			m_action = act;
		}
	}
	/**
	 *	Gets the action code.
	 *
	 *	@return value of the current action.
	 */
	public byte getAction()
	{
		return m_action;
	}
	/**
	 *	Gets the action string code.
	 *
	 *	@return String equivalent of the current action.
	 */
	public String getActionString()
	{
		// m_action can also come unchecked from readExternal, so the index is range-checked here.
		if ( (m_action < UNDEFINED) || (m_action > TRACE) )
		{
			return ("");
		}

		return m_actionList[m_action];
	}

	/**
	 * This constructor is used to create a loggable object for submission to the LogService.
	 * It does not guarantee connectivity to the LogService, if the connection is not possible
	 * this will be undetermined until the indication tries to be logged.
	 *
	 * @param	component	The registered name of the component
	 * @param	buildnum		The build number of the component
	 */
	public LogTraceIndication(String component, int buildnum)
	{
		super(component, buildnum);
		m_group = 3;
		m_annotation = "";
		m_object = "";
	}
	/**
	 * This constructor is used to create a blank LogTraceIndication for deserialization
	 */
	public LogTraceIndication()
	{
	}
	/**
	 * Writes the indication.  The serialized data appears as follows:
	 *
	 *	<number of annotation chunks = int>
	 *	<m_annotation = one string per chunk>
	 *	<m_object = string>
	 *	<m_action = byte>
	 *	<LogIndication data>
	 */
	public void writeExternal(ObjectOutput out)
	{
		try
		{
			// Convert our data into a series of UTF8 strings which can be written
			// out to the data stream

			int logDataUTF8ByteSize = this.getUTF8ByteSize(this.m_annotation);
			int ii;

			// writeUTF rejects strings whose modified UTF-8 form exceeds 65535 bytes, so longer
			// annotations are split.
			if(65535 >= logDataUTF8ByteSize)
			{
				// We can package this data in one chunk
				out.writeInt(1);
				out.writeUTF(this.m_annotation);
			}
			else
			{
				// We need multiple chunks to encode this data
				// below we compute how many chunks to use,
				// adding one makes sure we can absorb a fraction.  if we hit a chunk
				// boundary exactly we'll get an extra (empty) chunk but
				// the reader simply appends it.
				int logDataChunks = (this.m_annotation.length()/CHUNK_SIZE) + 1;
				// For example, 30000 characters of 3-byte text make 90000 bytes, giving
				// 30000/20000 + 1 = 2 chunks of 20000 and 10000 characters. 20000 characters are
				// at most 60000 bytes.
				out.writeInt(logDataChunks);

				int startIdx, endIdx;
				for(ii=0; ii<(logDataChunks -1); ii++)
				{
					startIdx = ii*CHUNK_SIZE;
					endIdx = (ii+1)*CHUNK_SIZE;
					out.writeUTF(this.m_annotation.substring(startIdx,endIdx));
				}
				// Now write the last chunk
				out.writeUTF(this.m_annotation.substring(ii*CHUNK_SIZE));
			}

			// Write out the object and action data

			out.writeUTF(this.m_object);
			// The field order here must match readExternal exactly.
			out.writeByte(this.m_action);

			// Now have the LogIndication portion of class save its data

			super.writeExternal(out);
		}
		catch(Exception e)
		{
			// On failure the stream holds a partial record, which the reader will reject as
			// corrupted.
			LogIPFLog.warn("LogTraceIndication could not be sent to the log server.", e);
		}
	}
	/**
	 * Reads the indication in the same order it is written in writeExternal:
	 *
	 *	<number of annotation chunks = int>
	 *	<m_annotation = one string per chunk>
	 *	<m_object = string>
	 *	<m_action = byte>
	 *	<LogIndication data>
	 */
	public void readExternal(ObjectInput in)
	{
		try
		{
			// Get the number of strings used to encode the annotation (trace text).
			// More than one indicates truncation.

			int logDataChunks = in.readInt();
			// Any count other than 1 takes the loop; zero or a negative count gives an empty
			// annotation.
			if(1 == logDataChunks)
			{
				this.m_annotation = in.readUTF();
			}
			else
			{
				// Must be a truncated message, one longer than 64K, so must read and
				// resume each of the segments

				StringBuffer tmpLogData = new StringBuffer(65535);
				for(int ii=0; ii<logDataChunks; ii++)
				{
						tmpLogData.append(in.readUTF());
				}
				this.m_annotation =  tmpLogData.toString();
			}

			// Now get the object and action data

			this.m_object = in.readUTF();
			this.m_action = in.readByte();

			// Now have the LogIndication load its data

			super.readExternal(in);
		}
		catch(Exception e)
		{
			// Exceptions are logged, not thrown, so a bad record leaves fields partly read or at
			// their defaults.
			LogIPFLog.warn("Received a corrupted indication.", e);
		}
	}
}

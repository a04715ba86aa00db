package com.norbevia.logging;

import com.norbevia.indications.LogAuditAccessIndication;

/**
 * Access message class
 * 
 * Extends the <code>LogAuditAccessIndication</code> class and provides easier access to fields 
 * specific to this type of indication.
 * 
 */
public class LogAuditAccessMessage extends LogAuditAccessIndication
{
	public final String LOG_START_TRACE_TAG         = "<trace>";
	public final String LOG_STOP_TRACE_TAG          = "</trace>";

	/**
	 * Constructor. 
	 * Creates a message for a component.
	 * 
	 * @param compName	the component name
	 * @param buildNum	the build number
	 */
	public LogAuditAccessMessage(String compName, int buildNum)
	{
		super( compName, buildNum );
	}

	/**
	 * Constructor. 
	 * Creates a Message that must be created using setters.
	 */
	public LogAuditAccessMessage() {
		super();
	}

	/**
	 * Creates a message from an execution context.
	 * 
	 * @param context	the execution context
	 */
	public LogAuditAccessMessage(LogExecutionContext context)
	{
		// context must not be null, since its fields are read directly.
		super( context.m_compID, context.m_buildNo );
		setExecutionContext( context );
	}
	
	/**
	 * Connect the message with a LogExecutionContext.
	 * @param context the context to look at
	 */
	public void setExecutionContext( LogExecutionContext context )
	{
		setSessionID(context.m_sessionID);
		setRequestID(context.m_requestID);
		setStepID(context.m_stepID);
		setSubRequestID(context.m_subRequestID);
	}

	/**
	 * Fill in the log data field with a stack trace, surround with the correct tags.
	 * @param logData
	 */
	public void setStackTraceLogData( String logData )
	{
		// Null becomes empty, so the result is "<trace></trace>", never "<trace>null</trace>".
		if( null == logData )
			logData = "";
		m_logData = LOG_START_TRACE_TAG + logData + LOG_STOP_TRACE_TAG;
	}

	/**
	 * Fill in the log data field with parameter name:value for an api call, surround with the correct tags.
	 * @param parameters
	 */
	public void setParametersLogData( LogNameValueCollection parameters )
	{
		// buildParameters returns null if reading any element fails, so m_logData can end up null.
		// A null collection throws NullPointerException.
		m_logData = LogAuditMessage.buildParameters(parameters);
	}

	/**
	 * Fill in the error message field with exception message back trace, surround with the correct tags.
	 * @param messages
	 */
	public void setErrorMessage( String[] messages )
	{
		// Null or empty input gives an empty string, not an empty messages element. Example:
		// {"a","b"} gives <messages> holding two <message><messageString> entries, a then b, in
		// array order.
		if( ( null == messages ) || ( messages.length == 0 ) )
			m_errorMessage = "";
		else {
			StringBuffer errBuf = new StringBuffer("<messages>");
			int i;
			for( i = 0; i < messages.length; i++ ) {
				errBuf.append("<message><messageString>");
				errBuf.append(messages[i]);
				errBuf.append("</messageString></message>");
			}
			errBuf.append("</messages>");
			m_errorMessage = errBuf.toString();
		}
	}

	/*
	 * A more generic LogData information fetcher 
	 * returns any input parameter string and completes the XML formating
	 * ready for the caller to dump in
	 */
	public void setTraceLogData( String logData )
	{
		if( null == logData )
			logData = "";
		// The level becomes 10000 only while it still holds the unset marker Integer.MAX_VALUE, so
		// a level set earlier is kept.
		m_logData = LOG_START_TRACE_TAG + logData + LOG_STOP_TRACE_TAG;
		// if Log level hasn't been set already, initialize to TRACE
		if( m_level == Integer.MAX_VALUE )
			m_level = 10000;		
	}
}

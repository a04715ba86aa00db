package com.norbevia.logging;

import com.norbevia.indications.LogAuditIndication;

/**
 * Message class
 * 
 * Extends the <code>LogAuditIndication</code> class and provides easier access to fields 
 * specific to this type of indication.
 * 
 */
public class LogAuditMessage extends LogAuditIndication
{
	public final String LOG_START_REQUEST_TAG		= "<request>";
	public final String LOG_STOP_REQUEST_TAG		= "</request>";
	public final String LOG_START_RESPONSE_TAG		= "<response>";
	public final String LOG_STOP_RESPONSE_TAG 		= "</response>";
	public final String LOG_START_THIRDPARTY_TAG	= "<thirdparty>";
	public final String LOG_STOP_THIRDPARTY_TAG		= "</thirdparty>";
	public final String LOG_START_TRACE_TAG			= "<trace>";
	public final String LOG_STOP_TRACE_TAG			= "</trace>";
	public final String LOG_START_FUNCTION_TAG		= "<function ";
	public final String LOG_STOP_FUNCTION_TAG		= "</function>";
	/**
	 * Only the tags used by the static builders are static; the rest are per-instance fields.
	 */
	public static final String LOG_START_ITEM_TAG	= "<item ";
	public static final String LOG_STOP_ITEM_TAG	= "</item>";
	public final String LOG_START_RETURNVALUE_TAG	= "<returnvalue>";
	public final String LOG_STOP_RETURNVALUE_TAG	= "</returnvalue>";
	public static final String LOG_START_PARAMETERS_TAG	= "<parameters>";
	public static final String LOG_STOP_PARAMETERS_TAG	= "</parameters>";
	public static final String LOG_NAME_ATTR_TAG	= "name=\"";		// there is deliberately no closing " on this

	public static final String LOG_START_CDATA_TAG  = "<![CDATA[";
	public static final String LOG_STOP_CDATA_TAG   = "]]>";
	
	/**
	 * Constructor. 
	 * Creates a message for a component.
	 * 
	 * @param compName	the component name
	 * @param buildNum	the build number
	 */
	public LogAuditMessage(String compName, int buildNum)
	{
		super( compName, buildNum );
	}

	/**
	 * Constructor. 
	 * Creates a Message that must be created using setters.
	 */
	public LogAuditMessage() {
		super();
	}

	/**
	 * Creates a message from an execution context.
	 * 
	 * @param context	the execution context
	 */
	public LogAuditMessage(LogExecutionContext context)
	{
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
	 * Fill in the log data field with incoming business request string, surround with the correct tags.
	 * @param logData
	 */
	public void setBusRequestLogData( String logData )
	{
		if( null == logData )
			logData = "";
		m_logData = LOG_START_REQUEST_TAG + logData + LOG_STOP_REQUEST_TAG;
		// if Log level hasn't been set already, initialize to REQUEST
		if( m_level == Integer.MAX_VALUE )
			m_level = 20000;
		// The operation is filled only when it is null or empty, so a value set earlier wins.
		// Example: setBusRequestLogData(null) gives "<request></request>", with level 20000 and
		// operation "Request" when those were unset.
		if( null == m_operation || m_operation.equals("") )
			m_operation = "Request";			
	}
	
	/**
	 * Fill in the log data field with outgoing business request string, surround with the correct tags.
	 * @param logData
	 */
	public void setBusResponseLogData( String logData )
	{
		if( null == logData )
			logData = "";
		m_logData = LOG_START_RESPONSE_TAG + logData + LOG_STOP_RESPONSE_TAG;
		// if Log level hasn't been set already, initialize to REQUEST
		if( m_level == Integer.MAX_VALUE )
			m_level = 20000;
		// Same rules as the request setter, using response tags and the operation "Response".
		if( null == m_operation || m_operation.equals("") )
			m_operation = "Response";			
	}


	/**
	 * Fill in the log data field with outgoing native query text for 3rdParty data
	 * source, surround with the correct tags.
	 * @param logData
	 */
	public void setThirdPartyLogData( String logData )
	{
		if( null == logData )
			logData = "";
		m_logData = LOG_START_THIRDPARTY_TAG + logData + LOG_STOP_THIRDPARTY_TAG;
		// if Log level hasn't been set already, initialize to the third party level
		if( m_level == Integer.MAX_VALUE )
			m_level = 10000;		
		// Example: setThirdPartyLogData("q") gives "<thirdparty>q</thirdparty>", with level 10000
		// and operation "NativeQuery" when those were unset.
		if( null == m_operation || m_operation.equals("") )
			m_operation = "NativeQuery";			
	}
	
	/*
	 * CDATA encoder for a general string
	 */
	protected static String buildCDATA( String dataStr )
	{
		// A null dataStr is concatenated as the text "null", giving "<![CDATA[null]]>".
		String retStr = LOG_START_CDATA_TAG + dataStr + LOG_STOP_CDATA_TAG;
		return retStr;
	}

	/**
	 * 
	 * name="name"
	 * @param nameStr
	 * @return the name attribute text
	 */
	protected static String buildNameAttr( String nameStr )
	{
		// Example: "p1" gives name="p1", with the closing quote added here. Null gives
		// name="null".
		String retStr = LOG_NAME_ATTR_TAG + nameStr + "\"";
		return retStr;
	}
	

	/*
	 * Name value pair information fetcher 
	 * for pairs of strings - name / value
	 * put each in CDATA tags to protect
	 */
	protected static String buildParameters( LogNameValueCollection parameters )
	{
		// parameters must not be null. Its size is read once, before the loop.
		int colSize = parameters.size();
		LogNameValueElem element;
		StringBuffer retStr = new StringBuffer();

		for( int i = 0; i < colSize; i++ ) {
			try {
				// Any Exception or Error while reading an element abandons the whole result and
				// returns null. Partial output is never returned.
				element = parameters.get(i);
			} catch (java.lang.Exception e) {
				return null;
			} catch (java.lang.Error err) {
				return null;
			}
			retStr.append(LOG_START_ITEM_TAG);
			retStr.append(buildNameAttr(element.m_name));
			retStr.append(">");
			retStr.append(buildCDATA(element.m_value));
			retStr.append(LOG_STOP_ITEM_TAG);
		}

		// Example: one element named a with value 1 gives <parameters><item
		// name="a"><![CDATA[1]]></item></parameters>. An empty collection gives
		// <parameters></parameters>.
		return LOG_START_PARAMETERS_TAG + retStr.toString() + LOG_STOP_PARAMETERS_TAG;
	}
	/*
	 * Format method and its parameter log data;
	 * this has nested CDATA tags
	 * 
	 *   <function name="functionname">
    	 <returnvalue>returnvalue</returnvalue>
    		 <parameters>
        	  <item name="paramname1">paramvalue1</item>
        	  <item name="paramname2">paramvalue2</item>
    		 </parameters>
    	</function>

	 */
	public void setFunctionLogData( String funcName, String funcRetType, LogNameValueCollection parameters )
	{
		// If buildParameters returns null, string concatenation inserts the text "null" between
		// </returnvalue> and </function>. The return value and the parameter values are wrapped in
		// CDATA.
		m_logData =
			LOG_START_FUNCTION_TAG +
				buildNameAttr(funcName) +
				">" +
				LOG_START_RETURNVALUE_TAG +
					buildCDATA(funcRetType) +
				LOG_STOP_RETURNVALUE_TAG +
					buildParameters(parameters) +
			LOG_STOP_FUNCTION_TAG;
		// if Log level hasn't been set already, initialize to TRACE
		if( m_level == Integer.MAX_VALUE )
			m_level = 10000;
	}
}

package com.norbevia.logging;

import com.norbevia.indications.LogTypedLogger;

import org.apache.log4j.Logger;

/**
 * Within NJ log services, LogBusRequest type loggers are used to record
 * incoming and outgoing business request text.
 **/


public class LogBusRequestLogger extends LogTypedLogger implements LogConstants
{
	/** Private singleton LogFactory object **/
	protected static final LogCogLoggerFactory	busFactory	= new LogCogLoggerFactory(5);
	
	/**
	 * Protected Constructor. 
	 * 
	 * @param  name 	  Logger name
	 */
	protected LogBusRequestLogger(String name)
	{
		super(name);
	}

	/**
	 * Retrieves the logger object to be used.
	 *
	 * @param compName Logger's name, typically component's name
	 * @return instance of the AuditLogger(com.norbevia.indications.LogAuditIndication)(Log4j:Logger)
	 * @exception LogException
	 */
	public static LogBusRequestLogger getCogLogger( String compName ) throws LogException
	{
		try {
            // The name is "Audit.RTUsage." + compName + ".Request". In log4j's dot-separated
            // hierarchy it sits below "Audit.RTUsage." + compName and inherits that level unless
            // given its own. The indication class is loaded once and cached.
            final Logger aLog = getInstanceBeWithFactory("Audit.RTUsage." + compName + ".Request", ((logAuditIndicationClass == null) ? (logAuditIndicationClass = classForName("com.norbevia.indications.LogAuditIndication")) : logAuditIndicationClass),  busFactory);
			// When the name already belongs to another logger class, the ClassCastException here
			// is wrapped as LogException.
			final LogBusRequestLogger tLogger = (LogBusRequestLogger) aLog;
			return tLogger; 
		} catch( ClassCastException e ) {
			LogException ex = new LogException();
			ex.init(e, LogRuntimeException.getLogMessage(1));
			throw ex;
		} catch( Exception e) {
			LogException ex = new LogException();
			ex.init(e, LogRuntimeException.getLogMessage(1));
			throw ex;
		}
	}

	/**
	 * Overriden to set the specific level.
	 * 
	 * @return	whether REQUEST is set
	 */
	public boolean isEnabled()
	{
		// This is the same level that logRequest and logResponse check.
		return super.isEnabled(20000);
	}

	/**
	 * Log a message object to the log
	 * 
	 * @param message		the message to log
	 */
	public void log(LogAuditMessage message)
	{
		super.log(message);
	}
	
	
	/**
	 * Log a business request to the log
	 * 
	 * @param context			the LogExecutionContext to check
	 * @param logData			the log data to put in the message
	 */
	public void logRequest(LogExecutionContext context, String logData)
	{
		// Level 20000 is the one setBusRequestLogData assigns. When that level is disabled, the
		// request is dropped without an exception.
		if( super.isEnabled(20000) )
		{
			LogAuditMessage	am = new LogAuditMessage(context);
			am.setBusRequestLogData(logData);
			super.log(am);
		}
	}
	/**
	 * Log a business response to the log
	 * 
	 * @param context			the LogExecutionContext to check
	 * @param logData			the log data to put in the message
	 */
	public void logResponse(LogExecutionContext context, String logData)
	{
		if( super.isEnabled(20000) )
		{
			LogAuditMessage	am = new LogAuditMessage(context);
			am.setBusResponseLogData(logData);
			super.log(am);
		}
	}
	
    /**
     * Loads a class by name, turning a missing class into a NoClassDefFoundError.
     * 
     * @param className
     * @return the loaded class
     */
    static Class	logAuditIndicationClass = null;
    /**
     * A missing class becomes NoClassDefFoundError, which the catch (Exception) blocks in
     * getCogLogger do not wrap.
     */
    static Class classForName( String className )
    {
    	try {
    		return Class.forName(className);
    	} catch( java.lang.ClassNotFoundException e ) {
    		throw new java.lang.NoClassDefFoundError(e.getMessage());
    	} 
    }
}

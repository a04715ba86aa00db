package com.norbevia.logging;

import com.norbevia.indications.LogIPFControl;
import com.norbevia.indications.LogTypedLogger;

import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Allows for the setting of Log information.
 **/
public class LogAuditLogger extends LogTypedLogger implements Observer, LogConstants
{

	/** Private singleton LogFactory object **/
	protected static final LogCogLoggerFactory	auditFactory = new LogCogLoggerFactory(0);
	// Flags to help preParsed value return rapidly
	protected boolean enabled_Service     = true;
	/**
	 * These starting values match the FATAL case of setEnabledProperties.
	 */
	protected boolean enabled_UserSession = false;
	protected boolean enabled_UserAction  = false;
	protected boolean enabled_BusRequest  = false;
	protected boolean enabled_Detail      = false;
	
    /**
     * Protected Constructor. 
     * 
     * @param  name Logger name
     */
    protected LogAuditLogger( String name )
    {
        super(name);
    }
	
	/**
	 * Retrieves the logger object to be used.
	 *
	 * @param loggerCategory Logger's text in category
	 * @param loggerName Logger's text name / component's name
	 * @return instance of the AuditLogger(com.norbevia.indications.LogAuditIndication)(Log4j:Logger)
	 * @exception LogException
	 */
	private static LogAuditLogger getALogger(String loggerCategory, String loggerName ) throws LogException
	{
		try {
            // The full name is the category prefix plus loggerName, e.g. "Audit.Admin." + "comp"
            // gives "Audit.Admin.comp".
            final Logger aLog	= getInstanceBeWithFactory(loggerCategory + loggerName, ((logAuditIndicationClass == null) ? (logAuditIndicationClass = classForName("com.norbevia.indications.LogAuditIndication")) : logAuditIndicationClass),  auditFactory);
            final LogAuditLogger	tLogger = (LogAuditLogger) aLog;
			// The logger is registered on every call to this method, so update() can recompute the
			// flags when the configuration changes.
			LogIPFControl.addConfigObserver( tLogger );
			// getLevel() is null when the logger only inherits its level, and in that case the
			// flags keep their current values.
			Level	myLevel = tLogger.getLevel();
			tLogger.setEnabledProperties(myLevel);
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
	 * Retrieves the logger object to be used.
	 *
	 * @param loggerName Logger's text name / component's name
	 * @return instance of the AuditLogger(com.norbevia.indications.LogAuditIndication)(Log4j:Logger)
	 * @exception LogException
	 */
	public static LogAuditLogger getCogLogger(String loggerName) throws LogException
	{
		return getALogger( "Audit."	, loggerName );
	}

	/**
	 * Retrieves the logger object to be used.
	 *
	 * @param loggerName Logger's text name / component's name
	 * @return instance of the AuditLogger(com.norbevia.indications.LogAuditIndication)(Log4j:Logger)
	 * @exception LogException
	 */
	public static LogAuditLogger getCogUsageLogger(String loggerName) throws LogException
	{
		return getALogger( "Audit.RTUsage." , loggerName );
	}

	/**
	 * Retrieves the logger object to be used.
	 *
	 * @param loggerName Logger's text name / component's name
	 * @return instance of the AuditLogger(com.norbevia.indications.LogAuditIndication)(Log4j:Logger)
	 * @exception LogException
	 */
	public static LogAuditLogger getCogAdminLogger(String loggerName) throws LogException
	{
		return getALogger( "Audit.Admin." , loggerName );
	}

	/**
	 * Retrieves the logger object to be used.
	 *
	 * @param loggerName Logger's text name / component's name
	 * @return instance of the AuditLogger(com.norbevia.indications.LogAuditIndication)(Log4j:Logger)
	 * @exception LogException
	 */
	public static LogAuditLogger getCogOtherLogger(String loggerName) throws LogException
	{
		return getALogger( "Audit.Other." , loggerName );
	}

	/**
	 * Tests the associated level for this name;  passes this thru to Concrete Logger
	 * @param level
	 * @return whether the level is enabled
	 */
	public boolean isEnabled( int level ) {
		return super.isEnabled( level );
	}
		
	/**
	 * Write an audit message to the log file; messages below level 20000 are rejected.
	 * @param message LogAuditMessage object to put in the log file
	 */
	public void log(LogAuditMessage message) throws LogRuntimeException
	{
		// Audit messages must carry level 20000 or above. Lower ones throw LogRuntimeException(2)
		// before anything is written.
		if( message.getLevel() < 20000 ) {
			LogRuntimeException ex = new LogRuntimeException(2);
			throw ex;			
		}
		super.log(message);
	}
	
	/**
	 * Write an access message to the log file; messages above level 30000 are rejected.
	 * @param message LogAuditAccessMessage object to put in the log file
	 */
	public void log(LogAuditAccessMessage message) throws LogRuntimeException
	{
		// Access messages must be at level 30000 or below, the opposite bound to audit messages.
		if( message.getLevel() > 30000 ) {
			LogRuntimeException ex = new LogRuntimeException(2);
			throw ex;			
		}
		super.log(message);
	}
	
	/**
	 * Update this logger, if the ipf has been updated
	 */
	public void update(Observable observable, Object arg)
	{
		// Observer callback. Both arguments are ignored and the flags are rebuilt from the current
		// level.
		setEnabledProperties( getLevel() );
	}	
	
	/**
	 * Setup simple does this level get enabled style flags for different indications
	 * @param someLevel
	 */
	private void setEnabledProperties( Level someLevel )
	{
		// Levels are compared by reference to log4j's constants. Each step down enables one more
		// flag, from Service alone at FATAL to all five at DEBUG. Any other level, and null,
		// returns without touching the flags.
		if( someLevel == Level.FATAL ) {
			enabled_Service = true;
			enabled_UserSession = false;
			enabled_UserAction  = false;
			enabled_BusRequest  = false;
			enabled_Detail      = false;
			return;
		}
		if( someLevel == Level.ERROR ) {
			enabled_Service = true;
			enabled_UserSession = true;
			enabled_UserAction  = false;
			enabled_BusRequest  = false;
			enabled_Detail      = false;
			return;
		}
		if( someLevel == Level.WARN ) {
			enabled_Service = true;
			enabled_UserSession = true;
			enabled_UserAction  = true;
			enabled_BusRequest  = false;
			enabled_Detail      = false;
			return;
		}
		if( someLevel == Level.INFO ) {
			enabled_Service = true;
			enabled_UserSession = true;
			enabled_UserAction  = true;
			enabled_BusRequest  = true;
			enabled_Detail      = false;
			return;
		}
		if( someLevel == Level.DEBUG ) {
			enabled_Service = true;
			enabled_UserSession = true;
			enabled_UserAction  = true;
			enabled_BusRequest  = true;
			enabled_Detail      = true;
			return;
		}		
	}
	
	
	/**
	 * Log an access private log message to the log file.
	 * @param context LogExecutionContext to use in the message
	 * @param level Log level as documented in LogConstants
	 * @param status status of the operation
	 * @param errMsg String of error messages from the call
	 * @param operation Name of access operation in string format
	 * @param objType Type of the object having the operation performed on it
	 * @param objCMPath CM path of object
	 * @param parameters LogNameValueCollection parameter list. 
	 */
	public void log(	LogExecutionContext context,
				    	int level,
				    	String status,
				    	String errMsg[],
				    	String operation,
				    	String objType,
				    	String objCMPath,
				    	LogNameValueCollection parameters ) throws LogRuntimeException
	{
		// A disabled level throws LogRuntimeException here instead of dropping the call, unlike
		// the third-party and request loggers. Callers that may run below the configured level
		// should test isEnabled(level) first. The three overloads below follow the same rule.
		if( super.isEnabled(level) ) {
			LogAuditAccessMessage am = new LogAuditAccessMessage(context);
			// Parameter values go into CDATA inside <parameters>. A null collection throws
			// NullPointerException here, and a failed element read leaves the log data null.
			am.setLogData(LogAuditMessage.buildParameters(parameters));
			am.setLevel(level);
			am.setOperation(operation);
			am.setObjectPath(objCMPath);
			am.setObjectType(objType);
			// A null or empty errMsg array yields an empty error message.
			am.setErrorMessage(errMsg);
			am.setStatus(status);
			super.log(am);	
		} else {
			LogRuntimeException ex = new LogRuntimeException(2);
			throw ex;
		}
	}
	

	/**
	 * Log an access private log message to the log file.
	 * @param context LogExecutionContext to use in the message
	 * @param level Log level as documented in LogConstants
	 * @param status status of the operation
	 * @param errMsg String of error messages from the call
	 * @param operation Name of access operation in string format
	 * @param objType Type of the object having the operation performed on it
	 * @param objCMPath CM path of object
	 * @param logData text log data for the parameters; this is pre-formatted by user code
	 */
	public void log(	LogExecutionContext context,
				    	int level,
				    	String status,
				    	String errMsg[],
				    	String operation,
				    	String objType,
				    	String objCMPath,
				    	String logData ) throws LogRuntimeException
	{
		// A literal null as the last argument matches both this overload and the
		// LogNameValueCollection one and does not compile, so cast it to String or to
		// LogNameValueCollection.
		if( super.isEnabled(level) ) {
			LogAuditAccessMessage am = new LogAuditAccessMessage(context);
			// setTraceLogData sets level 10000 only when the level is unset. The setLevel call
			// right after always replaces it with the caller's level.
			am.setTraceLogData(logData);
			am.setLevel(level);
			am.setOperation(operation);
			am.setObjectPath(objCMPath);
			am.setObjectType(objType);
			am.setErrorMessage(errMsg);
			am.setStatus(status);
			super.log(am);	
		} else {
			LogRuntimeException ex = new LogRuntimeException(2);
			throw ex;
		}
	}
	

	/**
	 * Log a function call trace message to the log file at level 10000.
	 * @param context LogExecutionContext to use in the message
	 * @param operation Name of the call in string format
	 * @param funcName Name of the function
	 * @param funcRetType Return value of the function
	 * @param parameters LogNameValueCollection parameter list
	 */
	public void log(	LogExecutionContext context,
						String operation,
				    	String funcName,
				    	String funcRetType,
				    	LogNameValueCollection parameters ) throws LogRuntimeException
	{
		if( super.isEnabled(10000) ) {
			LogAuditMessage	am = new LogAuditMessage(context);
			// setFunctionLogData fills level 10000 only when the level is unset, so the explicit
			// setLevel below fixes it at 10000 whatever it held.
			am.setFunctionLogData( funcName, funcRetType, parameters );
			am.setLevel(10000);
			am.setOperation(operation);
			super.log(am);	
		} else {
			LogRuntimeException ex = new LogRuntimeException(2);
			throw ex;
		}
	}
	
	
	/**
	 * Log a literal text string out to the log file
	 * @param context LogExecutionContext to use in the message
	 * @param level Log level as documented in LogConstants
	 * @param operation Name of the call in string format
	 * @param logData Trace message data of format << arg=value ... >>
	 */
	public void log(	LogExecutionContext context,
				    	int level,
				    	String operation,
				    	String logData) throws LogRuntimeException
	{
		if( super.isEnabled(level) ) {
			LogAuditMessage am = new LogAuditMessage(context);
			// logData is stored as given, with no tags or CDATA, unlike the other overloads.
			am.setLogData(logData);
			am.setLevel(level);
			am.setOperation(operation);
			super.log(am);	
		} else {
			LogRuntimeException ex = new LogRuntimeException(2);
			throw ex;
		}
	}
	
	/**
	 * Loads a class by name, turning a missing class into a NoClassDefFoundError.
	 * @param className
	 * @return the loaded class
	 */
    static Class	logAuditIndicationClass = null;
    /**
     * ClassNotFoundException becomes NoClassDefFoundError, an Error, so getALogger's catch
     * (Exception) blocks pass it through unwrapped.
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

package com.norbevia.logging;

import com.norbevia.indications.LogTypedLogger;

import org.apache.log4j.Logger;

/**
 * Within NJ log services, Log3rdParty type loggers are used to record native SQL
 * for 3rd party data providers such as OLAP cubes.
 **/


public class Log3rdPartyLogger extends LogTypedLogger implements LogConstants
{
	/** Private singleton LogFactory object **/
	protected static final LogCogLoggerFactory	audit3rdPartyFactory	= new LogCogLoggerFactory(4);
	
	/**
	 * Protected Constructor. 
	 * 
	 * @param  name 	  Logger name
	 */
	protected Log3rdPartyLogger( String name )
	{
		super(name);
	}

	/**
	 * Retrieves the logger object to be used.
	 *
	 * @param compName Logger's name, typically component's name
	 * return instance of the AuditLogger(com.norbevia.indications.LogAuditIndication)(Log4j:Logger)
	 * @exception LogException
	 */
	public static Log3rdPartyLogger getCogLogger(String compName ) throws LogException
	{
		try {
            // Logger name is "Audit.RTUsage." + compName + ".3rdparty", e.g.
            // "Audit.RTUsage.comp.3rdparty". The indication class is loaded on first use and
            // cached in a static field. If that class is missing, classForName throws an Error,
            // which the catch blocks below do not wrap.
            final Logger aLog = getInstanceBeWithFactory("Audit.RTUsage." + compName + ".3rdparty", ((logAuditIndicationClass == null) ? (logAuditIndicationClass = classForName("com.norbevia.indications.LogAuditIndication")) : logAuditIndicationClass),  audit3rdPartyFactory);
			// Throws ClassCastException, wrapped below as LogException, when the name already
			// belongs to a logger of another class.
			final Log3rdPartyLogger tLogger = (Log3rdPartyLogger) aLog;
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
	 * @return	whether the third party audit level is enabled
	 */
	public boolean isEnabled()
	{
	    return super.isEnabled(10000);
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
	 * Log a message object to the log
	 * 
	 * @param context			the LogExecutionContext to check
	 * @param logData			the log data to put in the message
	 */
	public void log(LogExecutionContext context, String logData)
	{
	    // Checks level 10000 before building the message, so a disabled level costs no allocation.
	    // The call is then dropped silently rather than throwing.
	    if( super.isEnabled(10000) )
        {
            LogAuditMessage	am = new LogAuditMessage(context);
            am.setThirdPartyLogData(logData);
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
     * Turns ClassNotFoundException into NoClassDefFoundError, so a missing class fails as an Error
     * rather than a checked exception.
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

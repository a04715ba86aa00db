package com.norbevia.logging;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Allow for the setting of Log information.
 **/


public class LogDebugLogger extends Logger implements LogConstants
{
	/**
	 * Protected Constructor. 
	 * 
	 * @param  name Logger name
	 */
	protected LogDebugLogger(String name)
	{
		super(name);
	}
	
	/** Private singleton LogFactory object **/
	protected static final LogCogLoggerFactory	debugFactory	= new LogCogLoggerFactory(3);

	// flag tracking for configuration of the root level "Norbevia.Debug"
	private boolean debugRootConfigured = false;
	public boolean debugRootLoggerConfigured()
	{
		return debugRootConfigured;
	}
	public void setDebugRootLoggerConfigured( boolean confValue )
	{
		debugRootConfigured = confValue;
	}
	
	// setup for the root configuration of debug loggers
	private static Properties   IPFDebugPropRead = new Properties();

    /**
     * Reads the resource file if it exists and configure the
     * <code>Category</code> root hierarchy.
     *
     */
    public static synchronized void configureDebugRoot()
    {
    	// Get the resource file's properties
	    ResourceBundle resBund = ResourceBundle.getBundle("com.norbevia.logging.IPFDebugLogging",new Locale("ov","CA"));
    	if( null != resBund ) { // There is a resource file.  read it
    		// Parse the resource file and convert to log4j properties
	    	for (Enumeration parmNames = resBund.getKeys(); parmNames.hasMoreElements();) {
	    		// Entries merge into a static Properties object that persists between calls. Keys
	    		// present in the bundle are replaced, and keys no longer in the bundle remain.
	    		final String parmName = (String) parmNames.nextElement();
				final String parmValue = resBund.getString(parmName);

		    	if (parmName != null && parmName.length() >= 1) {	// a parm was found.
                                                                // Remove the old values and update with the new.
			    	IPFDebugPropRead.remove(parmName);
					if (parmValue == null) {
						// a null value is provided; assign the item an empty
						// string value to maintain the format of the file
						IPFDebugPropRead.setProperty(parmName, "");
					}
					else { // a good file entry
						IPFDebugPropRead.setProperty(parmName, parmValue);
					}
				}
			}
		    // re-configure logging

		    PropertyConfigurator.configure(IPFDebugPropRead);
		}
        // This runs whether or not properties were applied. Creating "Norbevia.Debug" is what stops
        // getDebugLogger from configuring again. With additivity off, its events go only to its
        // own appenders, not to the root's.
        Logger rootDebugLogger = LogManager.getLogger("Norbevia.Debug");
        rootDebugLogger.setAdditivity(false);	// turn off upward additivity of debug appenders
    }
    
	/**
	 * Retrieves the logger object to be used.
	 *
	 * @param loggerName Logger's name, typically component's name
	 * @return instance of the DebugLogger(Log4j:Logger)
	 * @exception LogException
	 */
	public static LogDebugLogger getDebugLogger( String loggerName ) throws LogException
	{
        // Configuration runs only while "Norbevia.Debug" does not exist. configureDebugRoot creates
        // it, so later calls skip this step. ResourceBundle.getBundle throws
        // MissingResourceException when the bundle is missing, and because this call is outside
        // the try, that exception reaches the caller unwrapped.
        if( null == LogManager.exists("Norbevia.Debug") )
        	configureDebugRoot(); // setup the root now
		try {
            // log4j uses debugFactory only when the logger does not exist yet. A name created
            // earlier as a plain Logger fails the cast and becomes LogException.
            final Logger aLog = Logger.getLogger("Norbevia.Debug." + loggerName, debugFactory);
            final LogDebugLogger myLogger = (LogDebugLogger) aLog;
			return myLogger;
		} catch( ClassCastException cce) {
			final LogException ex = new LogException();
			ex.init(cce, LogRuntimeException.getLogMessage(1));
			throw ex;			
		} catch( Exception e) {
			LogException ex = new LogException();
			ex.init(e, LogRuntimeException.getLogMessage(1));
			throw ex;
		}
	}

	
    /**
     * Use the <code>DOMConfigurator</code> to configure the <code>Category</code> 
     * hierarchy from a given XML file while watching the configuration file for changes.
     *
     * @param configFile The name of the configuration file where the configuration information
     *						is stored.
     */
    public static void configure( String configFile ) throws Exception
    {
		// configureAndWatch starts a thread that polls the file and reapplies it on change. Each
		// call starts another such thread.
		DOMConfigurator.configureAndWatch( configFile );
    }
	
	/**
	 * Logs the message at DEBUG level.
	 * 
	 * @param logMsg
	 */
	public void debug( Object logMsg )
	{
		super.log( Level.DEBUG, logMsg );
	}

	/**
	 * Logs the message and throwable at DEBUG level.
	 * 
	 * @param logMsg
	 * @param throwable
	 */
	public void debug( Object logMsg, Throwable throwable )
	{
		super.log( Level.DEBUG, logMsg, throwable );
	}

	/**
	 * Logs the message at INFO level.
	 * 
	 * @param logMsg
	 */
	public void info( Object logMsg )
	{
		super.log( Level.INFO, logMsg );
	}

	/**
	 * Logs the message and throwable at INFO level.
	 * 
	 * @param logMsg
	 * @param throwable
	 */
	public void info( Object logMsg, Throwable throwable )
	{
		super.log( Level.INFO, logMsg, throwable );
	}

	/**
	 * Logs the message at WARN level.
	 * 
	 * @param logMsg
	 */
	public void warn( Object logMsg )
	{
		super.log( Level.WARN, logMsg );
	}

	/**
	 * Logs the message and throwable at WARN level.
	 * 
	 * @param logMsg
	 * @param throwable
	 */
	public void warn( Object logMsg, Throwable throwable )
	{
		super.log( Level.WARN, logMsg, throwable );
	}

	/**
	 * Logs the message at ERROR level.
	 * 
	 * @param logMsg
	 */
	public void error( Object logMsg )
	{
		super.log( Level.ERROR, logMsg );
	}

	/**
	 * Logs the message and throwable at ERROR level.
	 * 
	 * @param logMsg
	 * @param throwable
	 */
	public void error( Object logMsg, Throwable throwable )
	{
		super.log( Level.ERROR, logMsg, throwable );
	}

	/**
	 * Set the log level for the logger.
	 *
	 * @param logLev Log level
	 */
	public void setLoggingLevel(int logLev) {
		// Level.toLevel(int) returns DEBUG for a value that matches no log4j level.
		super.setLevel( Level.toLevel(logLev) );
	}
	
	/**
	 * Set the log file.
	 *
	 * @param filename Log file
	 */
	public synchronized void setLogFile( String filename )
	{
		// A null or empty name leaves the existing appenders untouched.
		if( null == filename || filename.length() == 0 )
			return;

		// Close all existing appenders
        Enumeration appList = super.getAllAppenders();
        while (appList.hasMoreElements()) {
            // A failure closing one appender is ignored so that the rest still close.
            try {
            	 final Appender aApp = (Appender)appList.nextElement();
                aApp.close();
            } catch( Exception e) {
            	// do nothing
            }
        }
		
		super.removeAllAppenders();
		// Set the file for the appender in a protected manner
		final RollingFileAppender appender = new RollingFileAppender();
		appender.setFile(filename);
		final PatternLayout aLayout = new PatternLayout();
		aLayout.setConversionPattern("%d log4j:%-5p - %m%n");
		appender.setLayout(aLayout);
		// activateOptions opens the file using the settings above, so it must follow setFile and
		// setLayout; without it no file is opened. The pattern writes the date, "log4j:", the
		// level left-justified in five characters, " - ", the message and a newline, as in
		// "log4j:INFO  - started".
		appender.activateOptions();
		super.addAppender(appender);		
	}
}

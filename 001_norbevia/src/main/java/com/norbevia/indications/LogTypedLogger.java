package com.norbevia.indications;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 *  Typed logger class that extends log4j Logger.  Checks which class
 *  the caller wants to be an instance of.  Does this in the getInstance()
 *  method and is not created until then.
 */
public class LogTypedLogger extends Logger 
{
	
	/** Indication base class accepted by this logger */
	protected Class baseMessageType = null;
	
	/** factory that we'll use instead of the default log4j one */	
	protected static final LogTypedFactory factory = new LogTypedFactory();


	/**
	 * Constructor
	 * @param name Logger name we want to log to.
	 */
    protected LogTypedLogger(String name)
	{
        super(name);
    } 
	
	
	/**
	 * Get a typed logger instance.
	 *
	 * @param name a static string,
	 *        e.g.
	 *        Audit for 3rd party components
	 *        Audit.Admin for third party admin events
	 *        Audit.Admin.MyServiceName for my service Admin events
	 *        Audit.MyServiceName for my request events
	 *        Audit.RTUsage.MyServiceName for my usage events
	 * @param base the Logger class to link to an Indication class. 
	 * @return an instance of the logger if successfull.  If unsuccessful, 
	 *         Will return null if the logger already exists and the 'base'
	 *         does not match the original 'base' or if no class or 
	 *         super class of base is derived from LogIndication.
	 * 
	 * @see LogIndication
	 */
    static public Logger  getInstance(String name, Class base)
	{	
		return getInstanceBe(name, base);
    }

	/**
	 * Getting Logger without having to use getInstance.
	 *
	 * @param name a static string, see getInstance(String name, Class base).
	 */
	static public Logger getLogger(String name)
	{
		return LogTypedLogger.getLoggerBeWithFactory(name,factory);
	}


	/**
	 * Get a typed logger instance using the default factory.
	 *
	 * @param name a static string, see getInstance(String name, Class base).
	 * @param base the Logger class to link to an Indication class. 
	 * @return an instance of the logger if successfull.  If unsuccessful, 
	 *         Will return null
	 * @see LogIndication
	 */
    static public Logger getInstanceBe(String name, Class base)
	{
		return LogTypedLogger.getInstanceBeWithFactory(name,base,factory);
    }

	/**
	 * Get a typed logger instance using the given factory.
	 *
	 * @param name a static string, see getInstance(String name, Class base).
	 * @param base the Logger class to link to an Indication class. 
	 * @param newFactory the factory used to create the logger.
	 * @return an instance of the logger if successfull.  If unsuccessful, 
	 *         Will return null 
	 * @see LogIndication
	 */
    static public Logger getInstanceBeWithFactory(String name, Class base,LoggerFactory newFactory)
	{
		String[] loggerName = new String[2]; 

		// Only the bare "Audit" name and names outside the audit tree are used as given, with an
		// empty service name. Any other name starting with "Audit" is rewritten to include its
		// service name.
		if (name.equals("Audit") || !name.startsWith("Audit"))
		{
			loggerName[0] = name;
			loggerName[1] = "";
		}
		else
		{
			// name starts with Audit and is not the audit base logger
			getLoggerNameWithServiceName(name,loggerName);
		}
		
		// log4j returns an existing logger of this name as it is, so newFactory only takes effect
		// the first time the name is created.
		Logger logger = Logger.getLogger(loggerName[0],newFactory);
		
		LogTypedLogger typedLogger;
    	try 
    	{
        	// This fails when the name was first created as a plain Logger, for example through
        	// Logger.getLogger without this factory.
        	typedLogger = (LogTypedLogger)logger;
			
    	} catch(ClassCastException ex) 
    	{
        	// Logger with the specifed name has been somehow created 
			// already, object is in a bad state
        	return null;
    	}
			
    	// Walk up from base to the class directly derived from LogIndication.
    	Class newBase = base;
    	
    	// This finds the class whose direct superclass is LogIndication. Passing LogIndication
    	// itself, a class outside that hierarchy, or null walks past Object to null.
    	while (newBase != null && newBase.getSuperclass() != LogIndication.class)
    	{
        	newBase = newBase.getSuperclass();    		
    	}
    	if (newBase == null)
    	{
    		return null;
    	}
    		
		// Check if this is the first time that Logger entry is created
    	if (typedLogger.baseMessageType == null) 
    	{
        	typedLogger.baseMessageType = newBase;
    	}
    	else if (newBase != typedLogger.baseMessageType)
    	{
        	return null;
    	}
	
		
		//
		// No ipf.configure file then initialize with default configuration.
		//
		if (LogFileWatchdog.m_ipfConfigFileExists == false)
		{
			// Default levels are applied only while no ipf config file exists, and only to audit
			// loggers that have no level yet, so an existing level is never overwritten.
			if (logger.getLevel() == null && name.startsWith("Audit"))
			{
				// Because the name starts with "Audit", a match can never be at index 0, so > 0
				// means "contains".
				if (name.indexOf("3rdparty") > 0 )
				{
					if (LogIPFConfigure.isNativeQueryEnabled())
					{
						logger.setLevel(Level.DEBUG);
					}
					else
					{
						logger.setLevel(Level.OFF);
					}
				}
				else 
				{
					// This is an empty service name for the bare "Audit" logger.
					String tmpLevel = LogIPFConfigure.getServiceLevel(loggerName[1]);
					// Request loggers are switched off when the service level is trace, instead of
					// taking the converted level.
					if (name.toLowerCase().indexOf("request") > 0)
					{
						if (tmpLevel.equalsIgnoreCase("trace"))
						{
							logger.setLevel(Level.OFF);
						}
						else
						{
							logger.setLevel(LogIPFConfigure.convertIPFBeLevelToLog4jLevel(tmpLevel));
						}
					}
					else
					{
						logger.setLevel(LogIPFConfigure.convertIPFBeLevelToLog4jLevel(tmpLevel));
					}
				}
			}
		}
	
		return logger;      
    }
	
	/**
	 * Get a logger used by external or 3rd party apps when they want to log to audit code.
	 *
	 * @param name A string like
	 *             Audit.Admin, Audit.RTUsage, Audit.<service name>  
	 * @return an instance of the logger, or null if a logger with that
	 *         name exists and is not a LogTypedLogger.
	 * 
	 * @see LogIndication
	 */
    static public Logger  getLoggerBe(String name)
	{	
		return getLoggerBeWithFactory(name,factory);
    }

	/**
	 * Get a logger used by external or 3rd party apps when they want to log to audit code.
	 *
	 * @param name A string like
	 *             Audit.Admin, Audit.RTUsage.<service name>, Audit.<service name>  
	 * @param newFactory the factory used to create the logger.
	 * @return an instance of the logger, or null if a logger with that
	 *         name exists and is not a LogTypedLogger.
	 * 
	 * @see LogIndication
	 */
    static public Logger getLoggerBeWithFactory(String name,LoggerFactory newFactory)
	{	

		String[] loggerName = new String[2]; 
		if (name.equals("Audit") || !name.startsWith("Audit"))
		{
			loggerName[0] = name;
			loggerName[1] = "";
		}
		else
		{
			// name starts with Audit and is not the audit base logger
			getLoggerNameWithServiceName(name,loggerName);
		}
		
		Logger logger = Logger.getLogger(loggerName[0],newFactory);

    	// This path accepts any LogTypedLogger and never sets baseMessageType.
    	if (logger instanceof LogTypedLogger == false)
    	{
        	return null;
    	}
	
		//
		// No ipf.configure file then initialize with default configuration.
		//
		if (LogFileWatchdog.m_ipfConfigFileExists == false)
		{
			if (logger.getLevel() == null && name.startsWith("Audit"))
			{
				if (name.indexOf("3rdparty") > 0 )
				{
					if (LogIPFConfigure.isNativeQueryEnabled())
					{
						logger.setLevel(Level.DEBUG);
					}
					else
					{
						logger.setLevel(Level.OFF);
					}
				}
				else 
				{
					String tmpLevel = LogIPFConfigure.getServiceLevel(loggerName[1]);
					if (name.toLowerCase().indexOf("request") > 0)
					{
						if (tmpLevel.equalsIgnoreCase("trace"))
						{
							logger.setLevel(Level.OFF);
						}
						else
						{
							logger.setLevel(LogIPFConfigure.convertIPFBeLevelToLog4jLevel(tmpLevel));
						}
					}
					else
					{
						logger.setLevel(LogIPFConfigure.convertIPFBeLevelToLog4jLevel(tmpLevel));
					}
				}
			}
		}
	
	
		return logger;      
    }
	
	  /**
	   * Checks if the logger is enabled for logging Messages
	   * with the indications's associated injected level.  
	   * @param obj either a LogIndication or a subclass of a LogIndication. 
	   */
    public boolean  isEnabled(Object obj)
    {
        // Without a baseMessageType from getInstanceBeWithFactory, any LogIndication is accepted.
        if (acceptedType().isInstance(obj))
        {
        	// log4j's Level.toLevel(int) maps an unrecognised value to DEBUG.
        	Level level = Level.toLevel((((LogIndication)obj).getLevel()));
        	return super.isEnabledFor(level);
        }
        else
        {
			return false;
        }
    }
	
	private Class acceptedType()
	{
		return baseMessageType != null ? baseMessageType : LogIndication.class;
	}

	/**
	 *Check if current logger detail level is enough to log messages of the given level
	 *@param detailLevel the detail level of the indication
	 */
	public boolean isEnabled(int detailLevel)
	{
		Level level = Level.toLevel(detailLevel);
		boolean ret = super.isEnabledFor(level);
		return ret;
	}

	
	/**
	 * Log the indication at its own level if it matches this logger's
	 * base indication type; other objects are dropped.
	 * @param obj the object to try to log (needs to typecast to a LogIndication)
	 */
    public void  log(Object obj)
    { 
        if (acceptedType().isInstance(obj))
        {
			LogIndication ind = (LogIndication) obj;
			
			// When the flag is false, the preset time is kept for this one call. The flag is then
			// set so that later calls stamp the current time.
			if (ind.ipfHasTimeStampControl)
			{
				ind.setTime();	
			}
			else
			{
				ind.ipfHasTimeStampControl = true;	// suppress time stamping this time.
			}
        	Level level = Level.toLevel(ind.getLevel());

           	// The logger name is recorded on the indication before appenders see it.
           	ind.setLoggerName(this.name);
           	super.log(level, ind);
        }
    }  
	
	/**
	 * Log a trace indication along with exception information.
	 * @param ind logged at its own level if it matches this logger's
	 * 		base indication type, otherwise dropped.
	 * @param t the throwable to log with the indication
	 */
	public void logTrace(LogTraceIndication ind, Throwable t)
	{
        if (acceptedType().isInstance(ind))
        {
			if (ind.ipfHasTimeStampControl)
			{
				ind.setTime();	
			}
			else
			{
				ind.ipfHasTimeStampControl = true;	// suppress time stamping this time.
			}
			
     		Level level = Level.toLevel((ind.getLevel()));
       	    ind.setLoggerName(this.name);
       	    super.log(level, ind, t);
        }
	}

	/**
	 * Method to handle retrieving the logger name and service name.
	 *
	 * @param name a string that must start with "Audit" like
	 *             Audit.Admin, Audit.RTUsage.MyServiceName, Audit.MyServiceName  
	 * @param loggerName, the real logger name ("Audit.<service name>") and the service name
	 *        are returned to caller.
	 */
	protected static void getLoggerNameWithServiceName(String name, String[] loggerName)
	{ 
		String componentName="";
		String tempLoggerName="";

		String[] stdStr=new String[4];
		stdStr[0]="Audit.RTUsage.";
		stdStr[1]="Audit.Admin.";
		stdStr[2]="Audit.Other.";
		// the generic prefix must be last so the more specific ones match first
		stdStr[3]="Audit.";

		int matchingCat = 0;
		// The first matching prefix wins, and setting index to 4 ends the loop. If nothing
		// matches, tempLoggerName stays empty and matchingCat stays 0.
		for (int index=0; index<4; index++)
		{
			if (name.startsWith(stdStr[index]))
			{
				matchingCat = index;
				tempLoggerName=  name.substring(stdStr[matchingCat].length());
				index = 4;
			}
		}
		
			
		//find the componentName
		int firstDot=tempLoggerName.indexOf(".");
		if (-1 == firstDot)
		{
			// case: is Audit.RTUsage.MyServiceName
			//       or Audit.Admin.MyServiceName
			//       or Audit.3rdparty
			componentName = tempLoggerName;
		}
		else
		{
			// case: is Audit.RTUsage.MyServiceName.MyServiceAudit
			//       or Audit.Admin.MyServiceName.MyServiceAudit
			//       or Audit.MyServiceName.MyServiceAudit
			componentName = tempLoggerName.substring(0, firstDot);
		}
		
		// For example, "Audit.Admin.comp.sub" gives tempLoggerName "comp.sub" and componentName
		// "comp". If the service name is svc, the result is "Audit.Admin.svc.comp.sub".
		loggerName[1] = LogIPFConfigure.getServiceName(componentName);

		// A service name containing ';' is not inserted into the logger name.
		if (-1 == loggerName[1].indexOf(';'))
		{            	
		    // insert the service name into the logger name
			loggerName[0] = stdStr[matchingCat] + loggerName[1] + "." + tempLoggerName;
		}
		else
		{
			// otherwise keep the given name
			loggerName[0] = name;
		}
		return;
	 }		
}

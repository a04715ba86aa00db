/*
 * Trace logger looked up by the name "Trace." plus a component name, through a factory that all
 * trace loggers share. Lookup failures are wrapped the same way as in the performance logger. log
 * accepts only trace indications and forwards them to the inherited typed logger.
 */
package com.norbevia.logging;

import com.norbevia.indications.LogTraceIndication;
import com.norbevia.indications.LogTypedLogger;

import org.apache.log4j.Logger;

public class LogTraceLogger extends LogTypedLogger
    implements LogConstants
{

    protected static final LogCogLoggerFactory traceFactory = new LogCogLoggerFactory(2);

    protected LogTraceLogger(String name)
    {
        super(name);
    }

    /**
     * Example: "Db" looks up "Trace.Db". A cast failure or any other failure becomes a
     * LogException with the bundle text for error code 1.
     */
    public static LogTraceLogger getCogLogger(String compName)
        throws LogException
    {
        try
        {
            Logger aLog = getInstanceBeWithFactory((new StringBuffer()).append("Trace.").append(compName).toString(), LogTraceIndication.class, traceFactory);
            LogTraceLogger tLogger = (LogTraceLogger)aLog;
            return tLogger;
        }
        catch(ClassCastException z)
        {
            LogException ex = new LogException();
            ex.init(z, LogRuntimeException.getLogMessage(1));
            throw ex;
        }
        catch(Exception e)
        {
            LogException ex = new LogException();
            ex.init(e, LogRuntimeException.getLogMessage(1));
            throw ex;
        }
    }

    /**
     * The typed parameter limits this overload to trace indications.
     */
    public void log(LogTraceIndication traceIndication)
    {
        super.log(traceIndication);
    }
}

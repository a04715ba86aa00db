/*
 * Performance logger looked up by the name "Perf." plus a component name, through a factory that
 * all instances share. logStart switches on the message's resource counter set and logStop
 * switches it off, each before passing the message to the inherited log. Both are synchronized on
 * the logger, so starts and stops on one logger do not overlap.
 */
package com.norbevia.logging;

import com.norbevia.indications.LogPerfIndication;
import com.norbevia.indications.LogResourceCounterSet;
import com.norbevia.indications.LogTypedLogger;

import org.apache.log4j.Logger;

public class LogPerfLogger extends LogTypedLogger
    implements LogConstants
{

    /**
     * One factory instance serves every performance logger lookup.
     */
    protected static final LogCogLoggerFactory perfFactory = new LogCogLoggerFactory(1);

    protected LogPerfLogger(String name)
    {
        super(name);
    }

    /**
     * Example: "Db" looks up "Perf.Db". A logger of another class already registered under that
     * name causes a ClassCastException. That and any other failure become a LogException carrying
     * the cause and the bundle text for error code 1.
     */
    public static LogPerfLogger getCogLogger(String compName)
        throws LogException
    {
        try
        {
            Logger aLog = getInstanceBeWithFactory((new StringBuffer()).append("Perf.").append(compName).toString(), LogPerfIndication.class, perfFactory);
            LogPerfLogger tLogger = (LogPerfLogger)aLog;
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

    public void log(LogPerfIndication perfIndication)
    {
        super.log(perfIndication);
    }

    public synchronized void logStart(LogPerfMessage message)
    {
        if(message != null)
        {
            // A message built with the no-argument constructor may have no counter set, hence the
            // null check.
            LogResourceCounterSet rcs = message.getRCS();
            if(rcs != null)
                rcs.enableResourceCounter();
        }
        super.log(message);
    }

    public synchronized void logStop(LogPerfMessage message)
    {
        if(message != null)
        {
            LogResourceCounterSet rcs = message.getRCS();
            if(rcs != null)
                rcs.disableResourceCounter();
        }
        super.log(message);
    }
}

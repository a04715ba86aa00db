/*
 * Writes audit-log records for function calls and failures through typed loggers. Trace messages
 * are wrapped in a small XML trace element and logged through the static logger s_logger, with
 * every ID set to "0". The failure methods (logExit and both fatalException overloads) each look
 * up an access-indication logger on every call. They return early unless that logger is enabled at
 * the record's level, log a "Failure" record whose error text sits in a CDATA section, then pass a
 * stack-trace string to trace. That second entry appears only if s_logger is enabled too.
 */
package com.norbevia.accman.jcam.crypto.misc;

import com.norbevia.accman.jcam.crypto.LoggableObject;
import com.norbevia.indications.LogAuditAccessIndication;
import com.norbevia.indications.LogAuditIndication;
import com.norbevia.indications.LogTypedLogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Instances carry the sessionID, requestID and stepID that logExit copies into its record, while
 * the static methods send "0" for every ID.
 */
public class IPFAuditFunction extends IPFFunction {
     
    //Initialize all static references.
    static {
        try {
            // Runs once at class load, so every static trace and traceSec call shares this one
            // logger and level.
            s_logger = (LogTypedLogger) LogTypedLogger.getInstance("Audit.RTUsage.CAM.CRP.jcam", LogAuditIndication.class);
            //	Set the verbosity
            s_level = 20000;

        } catch (Exception e) {
            // the logger stays unset if it cannot be obtained
        }
    }
    
    public IPFAuditFunction(String functionName, LoggableObject callerObject) {
        super(functionName, callerObject);
        
        if (!isEnabled()) return;
    }
    
     /**
     * Log a single message.
     *
     * @param message message to log.
     */
    public static void trace(String message) {
        if (!isEnabled(s_logger)) // save the stringconcat if not needed
            return;
        _trace(message, 10000);
    }

    /**
     * Log a single message, at the same level as trace.
     *
     * @param message message to log.
     */
    public static void traceSec(String message) {
        if (!isEnabled(s_logger)) // save the stringconcat if not needed
            return;
        _trace(message, 10000);
    }

    /**
     * Callers must check that s_logger is enabled first. For example, "x" becomes
     * "<trace><message><![CDATA[x]]></message></trace>", null becomes
     * "<trace><message>(NULL)</message></trace>" and "" becomes "<trace><message/></trace>".
     */
    private static void _trace(String message, int level) {
        StringBuffer traceEntry = new StringBuffer("<trace>");
        
        //Use CDATA if possible
        traceEntry.append("<message");

        if (message == null) {
            traceEntry.append(">(NULL)");
            traceEntry.append("</message>");
        }
        else if (message.length() == 0) {
            traceEntry.append("/>");
        }
        else {
            // CDATA lets characters such as "<" and "&" in the message pass without breaking the
            // surrounding XML.
            traceEntry.append("><![CDATA[");
            traceEntry.append(message);
            traceEntry.append("]]>");
            traceEntry.append("</message>");
        }
        traceEntry.append("</trace>");

        // A static call has no request context, so every ID is the fixed "0".
        LogAuditIndication ind = new LogAuditIndication("jcam", s_version);
        ind.setLevel(level);
        ind.setSessionID("0");
        ind.setSubRequestID("0");
        ind.setRequestID("0");
        ind.setStepID("0");
        ind.setOperation("Call");
        ind.setLogData(traceEntry.toString());
        s_logger.log(ind);
    }
    
    public void logExit(Exception thrownException) {
        // Unlike trace, this does not use s_logger but fetches a logger typed for access
        // indications, and only level 50000 lets the record through.
        LogTypedLogger ex_logger = (LogTypedLogger) LogTypedLogger.getInstance("Audit.RTUsage.CAM.CRP.jcam", LogAuditAccessIndication.class);
        if (!ex_logger.isEnabled(50000))
            return;
            
        LogAuditAccessIndication ind = new LogAuditAccessIndication("jcam", s_version);
        ind.setLevel(50000);
        ind.setSessionID(this.sessionID);
        ind.setSubRequestID("0");
        ind.setRequestID(this.requestID);
        ind.setStepID(this.stepID);
        // "CallEnd" with status "Failure" marks this record as the failed end of the instance's
        // call.
        ind.setOperation("CallEnd");
        ind.setStatus("Failure");
        
        // For new IllegalStateException("bad"), toString() gives "java.lang.IllegalStateException:
        // bad", which is placed inside the CDATA section.
        String errmsg = "<messages><message><messageString><![CDATA[" +
            thrownException.toString() + "]]></messageString></message></messages>";
        ind.setErrorMessage(errmsg);
        
        ex_logger.log(ind);
        
        // Append the stack trace as a trace entry
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The stack trace is printed into an in-memory buffer; new String decodes it with the
        // platform default charset before trace logs it at level 10000.
        PrintStream ps = new PrintStream(baos);
        thrownException.printStackTrace(ps);
        String stacktrace = new String(baos.toByteArray());
        trace(stacktrace);
        
    }
    
     /**
     * Log a fatal exception  with no request ID and session ID
     *
     * @param message description of the problem.
     * @param exception the exception that caused it.
     */
    public static void fatalException(String message, Exception exception) {
        // Same record shape as logExit, but the operation is "Call" and the IDs are "0", because
        // there is no instance to supply them.
        LogTypedLogger ex_logger = (LogTypedLogger) LogTypedLogger.getInstance("Audit.RTUsage.CAM.CRP.jcam", LogAuditAccessIndication.class);
        if (!ex_logger.isEnabled(50000))
            return;
            
        LogAuditAccessIndication ind = new LogAuditAccessIndication("jcam", s_version);
        ind.setLevel(50000);
        ind.setSessionID("0");
        ind.setSubRequestID("0");
        ind.setRequestID("0");
        ind.setStepID("0");
        ind.setOperation("Call");
        ind.setStatus("Failure");
        
        // String concatenation turns a null message into the text "null", so it never fails here.
        String errmsg = "<messages><message><messageString><![CDATA[ The following problem occurred: " +
            message +
            " due to exception: " +
            exception.toString() + "]]></messageString></message></messages>";
            
        ind.setErrorMessage(errmsg);
        
        ex_logger.log(ind);
        
        // Append the stack trace as a trace entry
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        exception.printStackTrace(ps);
        String stacktrace = new String(baos.toByteArray());
        trace(stacktrace);
    }
    
     /**
     * Log a fatal exception  with no request ID and session ID
     *
     * @param message description of the problem.
     */
    public static void fatalException(String message) {
        LogTypedLogger ex_logger = (LogTypedLogger) LogTypedLogger.getInstance("Audit.RTUsage.CAM.CRP.jcam", LogAuditAccessIndication.class);
        // This overload checks and logs at level 10000 rather than 50000, so it passes whenever
        // the logger accepts that lower level.
        if (!ex_logger.isEnabled(10000))
            return;
            
        LogAuditAccessIndication ind = new LogAuditAccessIndication("jcam", s_version);
        ind.setLevel(10000);
        ind.setSessionID("0");
        ind.setSubRequestID("0");
        ind.setRequestID("0");
        ind.setStepID("0");
        ind.setOperation("Call");
        ind.setStatus("Failure");
        
        String errmsg = "<messages><message><messageString><![CDATA[ The following problem occurred: " +
            message + "]]></messageString></message></messages>";
            
        ind.setErrorMessage(errmsg);
        
        ex_logger.log(ind);
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        String stacktrace = new String(baos.toByteArray());
        trace(stacktrace);
    }

}

package com.norbevia.accman.jcam.crypto.misc;

import com.norbevia.accman.jcam.crypto.LoggableObject;
import com.norbevia.indications.LogTraceIndication;
import com.norbevia.indications.LogTypedLogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Trace-channel logger. Everything goes to the "Trace.CAM.CRP.jcam" category as LogTraceIndication
 * records at level 10000, or 50000 for fatal exceptions.
 */
public class IPFTraceFunction extends IPFFunction {

    //Initialize all static references.
    static {
        try {
            // If the lookup throws, the exception is swallowed and the class still loads, leaving
            // s_logger and s_level unassigned here.
            s_logger = (LogTypedLogger) LogTypedLogger.getInstance("Trace.CAM.CRP.jcam", LogTraceIndication.class);

            //	Set the verbosity
            s_level = 10000;
        } catch (Exception e) {
            // the logger stays unset if it cannot be obtained
        }
    }

    public IPFTraceFunction(String functionName, LoggableObject callerObject) {
        super(functionName, callerObject);

        if (!isEnabled())
            return;
    }


    /**
    * Log a single message.
    *
    * @param message message to log.
    */
    public static void trace(String message) {
        // The check comes before _trace, so the XML string is only built when the logger is
        // enabled.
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
     * Null becomes "(NULL)" and an empty string becomes a self-closing <message/>. Any other text
     * is wrapped in CDATA, e.g. "x" gives <trace><message><![CDATA[x]]></message></trace>.
     */
    private static void _trace(String message, int level) {
        StringBuffer traceEntry = new StringBuffer("<trace>");

        //Use CDATA if possible
        traceEntry.append("<message");

        if (message == null) {
            traceEntry.append(">(NULL)");
            traceEntry.append("</message>");
        } else if (message.length() == 0) {
            traceEntry.append("/>");
        } else {
            traceEntry.append("><![CDATA[");
            traceEntry.append(message);
            traceEntry.append("]]>");
            traceEntry.append("</message>");
        }
        traceEntry.append("</trace>");

        // A static call has no request context, so every ID is "0".
        LogTraceIndication ind = new LogTraceIndication("jcam", s_version);
        ind.setLevel(level);
        ind.setSessionID("0");
        ind.setSubRequestID("0");
        ind.setRequestID("0");
        ind.setStepID("0");
        ind.setMessage(traceEntry.toString());
        s_logger.log(ind);

    }

    public void logEntry() {
        if (!isEnabled())
            return;
        // This closes the parameters and function elements, so logentry must already hold them
        // open. Each further call appends the closing tags again.
        logentry.append("</parameters>");
        logentry.append("</function>");
        LogTraceIndication ind = new LogTraceIndication("jcam", s_version);
        ind.setLevel(10000);
        ind.setSessionID(this.sessionID);
        ind.setSubRequestID("0");
        ind.setRequestID(this.requestID);
        ind.setStepID(this.stepID);
        ind.setAction((byte) 1);
        ind.setMessage(logentry.toString());
        logger.log(ind);
    }

    public void logExit( Exception thrownException ) {
        // Looked up per call and checked before any string is built. The exception text is sent as
        // the record message, since trace records carry no separate error field.
        LogTypedLogger ex_logger = (LogTypedLogger) LogTypedLogger.getInstance("Trace.CAM.CRP.jcam", LogTraceIndication.class);
        if (!ex_logger.isEnabled(10000))
            return;

        LogTraceIndication ind = new LogTraceIndication("jcam", s_version);
        ind.setLevel(10000);
        ind.setSessionID(this.sessionID);
        ind.setSubRequestID("0");
        ind.setRequestID(this.requestID);
        ind.setStepID(this.stepID);

        String errmsg = "<messages><message><messageString><![CDATA[" +
            thrownException.toString() + "]]></messageString></message></messages>";
        ind.setMessage(errmsg);

        // The exception record is logged before its stack trace. The stack trace is then
        // re-checked by trace() at level 10000.
        ex_logger.log(ind);

        // Append the stack trace as a trace entry
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        thrownException.printStackTrace(ps);
        // Both PrintStream and this constructor use the platform default charset, so the text
        // decodes as it was written.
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
        // Same as logExit, but static, so the session, request and step IDs are all "0".
        LogTypedLogger ex_logger = (LogTypedLogger) LogTypedLogger.getInstance("Trace.CAM.CRP.jcam", LogTraceIndication.class);
        if (!ex_logger.isEnabled(50000))
            return;

        LogTraceIndication ind = new LogTraceIndication("jcam", s_version);
        ind.setLevel(50000);
        ind.setSessionID("0");
        ind.setSubRequestID("0");
        ind.setRequestID("0");
        ind.setStepID("0");

        String errmsg = "<messages><message><messageString><![CDATA[ The following problem occurred: " +
            message +
            " due to exception: " +
            exception.toString() + "]]></messageString></message></messages>";

        ind.setMessage(errmsg);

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
        LogTypedLogger ex_logger = (LogTypedLogger) LogTypedLogger.getInstance("Trace.CAM.CRP.jcam", LogTraceIndication.class);
        if (!ex_logger.isEnabled(50000))
            return;

        LogTraceIndication ind = new LogTraceIndication("jcam", s_version);
        ind.setLevel(50000);
        ind.setSessionID("0");
        ind.setSubRequestID("0");
        ind.setRequestID("0");
        ind.setStepID("0");

        String errmsg = "<messages><message><messageString><![CDATA[ The following problem occurred: " +
            message + "]]></messageString></message></messages>";

        ind.setMessage(errmsg);

        ex_logger.log(ind);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        String stacktrace = new String(baos.toByteArray());
        trace(stacktrace);
    }
}

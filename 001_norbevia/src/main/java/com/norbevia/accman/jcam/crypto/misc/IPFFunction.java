/*
 * Builds XML trace records for one library call and sends them to the typed logger as
 * LogTraceIndication objects. The constructor captures the static logger a subclass has set and,
 * only when that logger is enabled at s_level, starts the entry record. The addParameter calls
 * append to that record, logEntry closes and sends it, and logExit sends a separate result record.
 * Every public method checks isEnabled again, so with no logger or a disabled level nothing is
 * built or sent. The session, request and step ids default to "0" and are copied into each record.
 */
package com.norbevia.accman.jcam.crypto.misc;

import com.norbevia.accman.jcam.crypto.LoggableObject;
import com.norbevia.indications.LogTraceIndication;
import com.norbevia.indications.LogTypedLogger;

/**
 * Base of the IPF trace and audit functions. An instance describes one call of a library
 * function: the entry record lists the function, its caller and its parameters; the exit record
 * its result. Nothing is built when the logger is not enabled at the function's level.
 */
public abstract class IPFFunction {

    /** The logger of the last loaded function type, set by the subclasses. */
    protected static LogTypedLogger s_logger = null;
    /** The level the records are written at. */
    protected static int s_level = 10000;
    /** The version of the records. */
    protected static int s_version = 1;

    protected StringBuffer logentry = null;
    protected LogTypedLogger logger;
    protected String functionName;
    protected String sessionID = "0";
    protected String requestID = "0";
    protected String stepID = "0";

    public IPFFunction(String functionName, LoggableObject callerObject) {
        this.functionName = functionName;
        // The logger is copied once here, so a later change to s_logger by another subclass does
        // not redirect the records of this instance.
        this.logger = s_logger;
        // When disabled, logentry stays null; the isEnabled checks in the other methods are what
        // keep them from touching it.
        if (!isEnabled()) {
            return;
        }
        logentry = new StringBuffer("<function name=\"");
        logentry.append(functionName);
        logentry.append("\" class=\"");
        // A null caller gives an empty class attribute rather than failing.
        logentry.append((callerObject == null) ? "" : callerObject.getClass().getName());
        logentry.append("\"><parameters>");
    }

    public boolean isEnabled() {
        return isEnabled(logger);
    }

    public static boolean isEnabled(LogTypedLogger logger) {
        return (logger != null) && logger.isEnabled(s_level);
    }

    public void addParameter(String name, String value) {
        if (!isEnabled()) {
            return;
        }
        logentry.append("<parameter name=\"").append(name).append("\">");
        // A null value is written as the bare marker (NULL), while a value that is the text (NULL)
        // is wrapped in CDATA, so the two can be told apart.
        if (value == null) {
            logentry.append("(NULL)");
        } else {
            logentry.append("<![CDATA[").append(value).append("]]>");
        }
        logentry.append("</parameter>");
    }

    /**
     * Binary values are written in Base64.
     */
    public void addParameter(String name, byte[] value) {
        if (!isEnabled()) {
            return;
        }
        // Converts the bytes to Base64 text and reuses the string overload, so a null array gives
        // the same (NULL) marker.
        addParameter(name, (value == null) ? null : new String(CryptoWrapper.encodeBase64(value)));
    }

    public void logEntry() {
        if (!isEnabled()) {
            return;
        }
        // Must come after all addParameter calls, since it closes the elements the constructor
        // opened; action 1 marks an entry record.
        logentry.append("</parameters></function>");
        log((byte) 1, logentry.toString());
    }

    public void logExit() {
        if (!isEnabled()) {
            return;
        }
        // Action 2 marks an exit record; this form carries no result element.
        log((byte) 2, "<function name=\"" + functionName + "\"/>");
    }

    /**
     * Binary results are written in Base64.
     */
    public void logExit(Object result) {
        if (!isEnabled()) {
            return;
        }
        String text;
        if (result == null) {
            text = "(NULL)";
        } else if (result instanceof byte[]) {
            text = new String(CryptoWrapper.encodeBase64((byte[]) result));
        } else {
            text = result.toString();
        }
        log((byte) 2, "<function name=\"" + functionName + "\"><result><![CDATA[" + text + "]]></result></function>");
    }

    private void log(byte action, String message) {
        // Each record is a fresh indication tagged jcam with the shared version and level; the sub
        // request id is always "0".
        LogTraceIndication ind = new LogTraceIndication("jcam", s_version);
        ind.setLevel(s_level);
        ind.setSessionID(sessionID);
        ind.setSubRequestID("0");
        ind.setRequestID(requestID);
        ind.setStepID(stepID);
        ind.setAction(action);
        ind.setMessage(message);
        logger.log(ind);
    }
}

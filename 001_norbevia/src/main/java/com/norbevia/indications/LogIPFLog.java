package com.norbevia.indications;

import org.apache.log4j.helpers.LogLog;

/**
 * The framework's own diagnostics: log4j's internal log (debug output only when log4j's
 * internal debugging is switched on, warnings and errors always, on standard error).
 */
public class LogIPFLog extends LogLog
{
}

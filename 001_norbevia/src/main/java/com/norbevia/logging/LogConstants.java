package com.norbevia.logging;

/**
 * Marker the loggers of this package implement; the tag constants of the messages live in
 * LogAuditMessage and the log levels are log4j's.
 */
public interface LogConstants
{
}

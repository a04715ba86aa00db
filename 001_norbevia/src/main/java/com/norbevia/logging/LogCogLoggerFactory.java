/*
 * Supplies log4j with the loggers of this package. The type fixed at construction picks the
 * subclass that makeNewLoggerInstance creates for every name log4j asks for.
 */
package com.norbevia.logging;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * Makes the loggers of this package; the type picks the class:
 * 0 audit, 1 performance, 2 trace, 3 debug, 4 third party, 5 bus request.
 */
public class LogCogLoggerFactory implements LoggerFactory
{
	private int	m_loggerType;

	public LogCogLoggerFactory( int loggerType )
	{
		m_loggerType = loggerType;
	}

	/**
	 * log4j calls this only when no logger with this name exists yet.
	 * @param name logger name
	 */
	public Logger makeNewLoggerInstance( String name )
	{
		switch( m_loggerType ) {
			case 0:
				return new LogAuditLogger( name );
			case 1:
				return new LogPerfLogger( name );
			case 2:
				return new LogTraceLogger( name );
			case 3:
				return new LogDebugLogger( name );
			case 4:
				return new Log3rdPartyLogger( name );
			case 5:
				return new LogBusRequestLogger( name );
			default:
				// Any other type, such as 7 or -1, gets a plain Logger. The empty anonymous
				// subclass is needed because log4j's Logger constructor is protected.
				return new Logger( name ) {};
		}
	}
}

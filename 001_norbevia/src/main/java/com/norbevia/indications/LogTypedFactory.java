package com.norbevia.indications;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * Factory that creates LogTypedLogger instances.
 */

public class LogTypedFactory implements LoggerFactory
{
	/** makeNewLoggerInstance creates a new LogTypedLogger
	 * @param name this String is logger name
	*/
	public Logger makeNewLoggerInstance(String name)
	{
		// log4j calls this only when no logger with this name exists yet.
		LogTypedLogger baseTLogger = new LogTypedLogger(name);
		// the default is null, an invalid message
		baseTLogger.baseMessageType = null;
		return baseTLogger;
	}
}

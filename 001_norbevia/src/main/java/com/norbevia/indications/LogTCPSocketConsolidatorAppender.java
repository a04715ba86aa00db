package com.norbevia.indications;

import java.net.InetAddress;

import org.apache.log4j.spi.LoggingEvent;

/**
 * This class extends LogTCPSocketAppender so that indications are always sent
 * over the socket, never appended directly to an in-process LogService.
 */
public class LogTCPSocketConsolidatorAppender extends LogTCPSocketAppender
{
	/**
	 * LogTCPSocketConsolidatorAppender constructor
	 */
	public LogTCPSocketConsolidatorAppender()
	{
	}

	/**
	 * LogTCPSocketConsolidatorAppender constructor which takes an InetAddress and an int as arguments
	 *
	 * @param 	address	The InetAddress of the remote host
	 * @param 	port		The port to be used on the remote host
	 */
	public LogTCPSocketConsolidatorAppender(InetAddress address, int port)
	{
		super(address, port);
	}

	/**
	 * LogTCPSocketConsolidatorAppender constructor which takes a String and an int as arguments
	 *
	 * @param 	host	The name of the remote host
	 * @param 	port		The port to be used on the remote host
	 */
	public LogTCPSocketConsolidatorAppender(String host, int port)
	{
		super(host, port);
	}

	/**
	 * This method is used to append a single indication to a LogService.  The
	 * indication is always sent over the socket connection.
	 *
	 * @param 	event	A logging event
	 */
	public void append(LoggingEvent event)
	{
		if(null != event)
		{
			if(m_locationInfo)
			{
				event.getLocationInformation();
			}

			// Always uses the socket path, even when activateOptions() found an in-process log
			// method.
			super.socketAppend(event.getLoggerName(), (LogIndication)event.getMessage());
		}
	}
}

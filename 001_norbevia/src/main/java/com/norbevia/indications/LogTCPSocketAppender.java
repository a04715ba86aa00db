package com.norbevia.indications;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.net.SocketAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * This class extends the Apache SocketAppender class to send a log indication
 * to a LogServer, either directly to an in-process LogServer or over a socket
 * to a remote one.<br>
 *
 * The default port for a LogServer is 9362.<br>
 * If the connection fails, indications are written to recovery files and a
 * connector thread periodically tries to reconnect; once connected, the
 * recovery files are sent and deleted.
 */
public class LogTCPSocketAppender extends SocketAppender
{
	/** The default port for a LogServer is 9362 */
	protected static final int DEFAULT_PORT = 9362;
	/** The default reconnection delay is 30 seconds */
	protected static final int DEFAULT_RECONNECTION_DELAY = 30000;
	/** The maximum number of reconnection attempts that should be made on a dead connection */
	protected static final int MAX_RECONNECTION = 5;
	/** Approximate maximum size of a recovery file, in bytes */
	protected static final int RECOVERY_FILE_MAX_SIZE = 1048576;
	
	/** The remote host name of the LogServer */
	protected String m_remoteHost;
	/** The target port of the LogServer */
	protected int m_port = DEFAULT_PORT;
	/** Amount of time to wait between attempts to reconnect to the LogServer */
	protected int m_reconnectionDelay = DEFAULT_RECONNECTION_DELAY;
	/** If this parameter is set then the location information is computed for every LoggingEvent */
	protected boolean m_locationInfo;
	/** Whether the connection to the LogServer is secure */
	private boolean m_secure;
	/** An ObjectOutputStream used while appending indications. */
	protected ObjectOutputStream m_appendStream;
	/**
	 * A ByteArrayOutputStream which will receive the bytes written to
	 * m_appendStream to convert them to a byte array on close
	 */
	protected ByteArrayOutputStream m_baos = new ByteArrayOutputStream(65536);
	/** An ObjectOutputStream used to write to recovery files. */
	protected ObjectOutputStream m_recoveryObjectStream;
	/** The recovery file */
	protected File m_recoveryFile;
	/** This is the string name of the recovery directory being used */
	protected String m_recoveryDirectory;
	/** Closed status */
	protected volatile boolean m_closed;
	/** Connector thread */
	private Connector m_connector;
	/** In-process server */
	private Object m_inProcessServer;
	/** Server log method */
	private Method m_inProcessServerLogMethod;
	/** Initialized status */
	private boolean m_inProcessServerInitialized;
	/** Socket creator */
	private static CAMFactory m_cf;
	/** Class cache */
	static Class byteArrayClass;
	
	/**
	 * A failed initialization leaves m_cf null, and then connect() always returns false without
	 * starting the connector, so socket output goes only to recovery files.
	 */
	static
	{
		m_cf = new CAMFactory();
 		byte[] initDocument = (
			"<initializeDocument>" +
			"<serviceID>IPF</serviceID>" +
			"</initializeDocument>"
		).getBytes();
		try
		{
			m_cf.initialize(initDocument);
		}
		catch(Exception e)
		{
			LogIPFLog.error("LogTCPSocketAppender -- Cannot initialize CAMFactory.", e);
			m_cf = null;
		}
		initDocument = null;		
	}
	
	/**
	 * LogTCPSocketAppender constructor
	 */
	public LogTCPSocketAppender()
	{
	}

	/**
	 * LogTCPSocketAppender constructor which takes an InetAddress and an int as arguments
	 *
	 * @param 	address	The InetAddress of the remote host
	 * @param 	port		The port to be used on the remote host
	 */
	public LogTCPSocketAppender(InetAddress address, int port)
	{
		// getHostName() may do a reverse DNS lookup; a null address throws NullPointerException
		// here.
		this(address.getHostName(), port);
	}

	/**
	 * LogTCPSocketAppender constructor which takes a String and an int as arguments
	 *
	 * @param 	host	The name of the remote host
	 * @param 	port		The port to be used on the remote host
	 */
	public LogTCPSocketAppender(String host, int port)
	{
		m_remoteHost = host;
		m_port = port;
	}

	/**
	 * Configures the Log Server object for direct append.	If the Log Server is
	 * not running in-process or if there is no such method defined by the
	 * correct signature, 'm_inProcessServerLogMethod' will be null.
	 */
	private void initDirectAppend()
	{
		// With no in-process server, m_inProcessServerLogMethod stays null and append() uses the
		// socket path.
		m_inProcessServer = LogIPFControl.getInProcessServer();
		if(null != m_inProcessServer)
		{
			Class inProcessServerClass = m_inProcessServer.getClass();
			if(null != inProcessServerClass)
			{
				try
				{
        			// "[B" is the JVM class name for byte[], so this finds log(byte[]). The Class
        			// object is cached in the static field after the first lookup.
        			m_inProcessServerLogMethod =
        				inProcessServerClass.getMethod(
        					// "public void LogServer.log(byte[] log4j_ind)"
        					"log",
        					( byteArrayClass == null
        						? (byteArrayClass = classForName("[B"))
        						: byteArrayClass
							)
        				);
				}
				catch(NoSuchMethodException nsme)
				{
					LogIPFLog.warn(
						"LogTCPSocketAppender:initDirectAppend() -- Could not find the log method in the Log Service.  " +
						"The appender will use a TCP/IP socket to send indications.",
						nsme
					);
					m_inProcessServerLogMethod = null;
				}
			}
		}
	}

	/**
	 * The setRemoteHost method allows a remote host
	 * to be configured after the instance of LogTCPSocketAppender
	 * is instantiated.
	 *
	 * @param 	host	A remote host name.
	 */
	public void setRemoteHost(String host)
	{
		m_remoteHost = host;
	}

	/**
	 * The getRemoteHost method returns the remote host setting
	 *
	 * @return String
	 */
	public String getRemoteHost()
	{
		return m_remoteHost;
	}

	/**
	 * The setPort method allows a port to be configured after
	 * the instance of LogTCPSocketAppender is instantiated.
	 *
	 * @param	port A port setting
	 */
	public void setPort(int port)
	{
		m_port = port;
	}

	/**
	 * The getPort method returns the configured port.
	 *
	 * @return int
	 */
	public int getPort()
	{
		return m_port;
	}

	/**
	 * Returns whether data transmission is secure or non-secure.
	 * @return -- boolean value which indicates TRUE if data transmission is secure or FALSE if data transmission is non-secure
	 */
	public boolean getSecure()
	{
		return m_secure;
	}

	/**
	 * Sets whether data transmission is secure or non-secure.
	 */
	public void setSecure(boolean val)
	{
		m_secure = val;
	}

	/**
	 * The setReconnectionDelay method allows for a configurable
	 * reconnection delay to be set after the instance of LogTCPSocketAppender
	 * has been instantiated.
	 *
	 * @param 	delay	A reconnection delay.
	 */
	public void setReconnectionDelay(int delay)
	{
		m_reconnectionDelay = delay;
	}

	/**
	 * The getReconnectionDelay method returns the reconnection delay setting
	 *
	 * @return int
	 */
	public int getReconnectionDelay()
	{
		return m_reconnectionDelay;
	}

	/**
	 * If set, this property causes the Thread name, method name, and line
	 * of the caller to be read and used.
	 *
	 * @param	locationInfo The location information property (true or false).
	 */
	public void setLocationInfo(boolean locationInfo)
	{
		m_locationInfo = locationInfo;
	}

	/**
	 * If true, this property indicates that the Thread name, method name,
	 * and line of the caller should be read and used.  Default is false.
	 *
	 * @return boolean
	 */
	public boolean getLocationInfo()
	{
		return m_locationInfo;
	}

	/**
	 * This version of SocketAppender does not use layouts.
	 *
	 * @return	Always returns false.
	 */
	public boolean requiresLayout()
	{
		return false;
	}

	/**
	 * Called once custom properties have been set.	This will look up an
	 * in-process Log Server and, if there is none, connect to the
	 * configured remote Log Server.
	 */
	public void activateOptions()
	{
		if(!m_closed)
		{
			if(!m_inProcessServerInitialized)
			{
				initDirectAppend();
			}

			// Connects only when there is no direct-append method, no open stream and no running
			// connector. m_remoteHost must be non-null; an empty host skips connecting, so socket
			// appends go to recovery files.
			if(
				(null == m_inProcessServerLogMethod) &&
				(null == m_appendStream) &&
				(null == m_connector) &&
				(0 < m_remoteHost.length())
			)
			{
				connect();
			}
		}
	}

	/**
	 * This method is responsible for establishing a connection to a Log Server
	 * and sending any recovered indications.  On failure it starts the
	 * connector thread.
	 *
	 * @return	Indication if the connection to a Log Server was successful
	 */
	protected boolean connect()
	{
		if(null != m_cf)
		{
			try
			{
				// A null m_cf skips this block and returns false without scheduling a retry.
				Socket socket = m_cf.createSocket(m_remoteHost, m_port, m_secure);
				// Linger makes close() wait for unsent indications to be transmitted, up to the
				// timeout, instead of discarding them.
				socket.setSoLinger(true, 65700);
				// The stream must be set before recoverFiles(), because replay goes through
				// writeIndication(). Otherwise the replayed indications would go straight back
				// into a recovery file.
				m_appendStream = new ObjectOutputStream(socket.getOutputStream());
				recoverFiles();
			}
			catch(Exception e)
			{
				LogIPFLog.error("LogTCPSocketAppender:connect() -- Could not connect to Log Service ["
						+ m_remoteHost + ":" + m_port + "].  ", e);
				m_appendStream = null;
				// This does nothing when a connector already exists, including when connect() is
				// called from the connector thread itself.
				_fireConnector();
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Closes this appender.
	 */
	public void close()
	{
		// close() is idempotent; m_closed is volatile so the connector and appending threads see
		// it.
		if(!m_closed)
		{
			m_closed = true;
			cleanUp();
		}
	}

	/**
	 * Closes the stream to the target host and stops the connector thread.
	 */
	public void cleanUp()
	{
		// cleanUp() does not set m_closed, so a later activateOptions() can connect again.
		if(null != m_appendStream)
		{
			try
			{
				m_appendStream.close();
			}
			catch (IOException e)
			{
				LogIPFLog.error("LogTCPSocketAppender:cleanUp() -- Error closing the stream to the target host.  ", e);
			}
			m_appendStream = null;
		}

		if(null != m_connector)
		{
			m_connector.interrupt();
			try
			{
				// join() waits for the connector to leave run(); the interrupt ends its sleep.
				m_connector.join();
			}
			catch(InterruptedException ie)
			{
			}
			m_connector = null;
		}
	}

	/**
	 * This method is used to append a single indication to a LogService.  If
	 * an in-process Log Service is available the indication is passed to it
	 * directly, otherwise it is sent over the socket.
	 *
	 * @param 	event	A logging event
	 */
	public void append(LoggingEvent event)
	{
		if(null != event)
		{
			if(m_locationInfo)
			{
				// Forces the event to compute and cache its location information.
				event.getLocationInformation();
			}

			String loggerName = event.getLoggerName();
			// The message must be a LogIndication, or a ClassCastException is thrown.
			LogIndication ind = (LogIndication)event.getMessage();

			if(null != m_inProcessServerLogMethod)
			{
				directAppend(loggerName, ind);
			}
			else
			{
				socketAppend(loggerName, ind);
			}
		}
	}

	/**
	 * Appends a logger and a LogIndication to a local Log Service using
	 * reflection.
	 *
	 * @param	loggerName The name of the logger.
	 * @param	ind	The LogIndication
	 */
	private void directAppend(String loggerName, LogIndication ind)
	{
		if(!m_closed)
		{
			try
			{
				{
					// A fresh ObjectOutputStream per indication makes each buffer a complete
					// stream with its own header, which the server can read on its own.
					m_appendStream = new ObjectOutputStream(m_baos);
					m_appendStream.writeUTF(loggerName);
					m_appendStream.writeObject(ind);
					m_appendStream.close();
					m_appendStream = null;
					byte[] buffer = m_baos.toByteArray();
					// Reset so the next indication's buffer does not contain this one's bytes.
					m_baos.reset();

					Object[] logMethodArgs = new Object[1];
					logMethodArgs[0] = buffer;
					m_inProcessServerLogMethod.invoke(
						m_inProcessServer,
						logMethodArgs
					);
				}
			}
			catch(Exception e)
			{
				// On any failure the indication is logged and dropped; direct append never falls
				// back to a recovery file.
				LogIPFLog.warn("LogTCPSocketAppender:directAppend() -- IOException while appending indication.  ", e);
			}
		}
	}

	/**
	 * Sends an indication over the socket connection.  If there is no
	 * working connection, the indication is written to a recovery file.
	 *
	 * @param	loggerName The name of the logger.
	 * @param	ind	The LogIndication to append.
	 */
	protected void socketAppend(String loggerName, LogIndication ind)
	{
		if(!m_closed)
		{
			writeIndication(loggerName, ind);
		}
		else
		{
			LogIPFLog.debug("LogTCPSocketAppender:socketAppend() -- Cannot send indication because the appender has been closed.");
		}
	}

	private void writeIndication(String loggerName, LogIndication ind)
	{
		// A null logger name or indication is dropped silently.
		if(null != loggerName && null != ind)
		{
			synchronized(this)
			{
				if(null != m_appendStream)
				{
					// If it's a good stream, write the logger name and indication to it.	If
					// it's not, go look for a new connection and
					// dump the indication to the recovery file.
					try
					{
						m_appendStream.writeUTF(loggerName);
						m_appendStream.writeObject(ind);
						// reset() clears the stream's back-reference table, so every indication is
						// sent in full and sent objects are not kept reachable.
						m_appendStream.reset();
					}
					catch(IOException ioe)
					{
						LogIPFLog.warn("LogTCPSocketAppender:writeIndication() -- Error occured while sending indication to target host.  Launching failover mechanism.  ", ioe);

						// Drop the broken stream so later writes go to the recovery file until the
						// connector reconnects.
						m_appendStream = null;
						_fireConnector();
						writeIndicationToRecoveryFile(loggerName, ind);
					}
				}
				else
				{
					writeIndicationToRecoveryFile(loggerName, ind);
				}
			}
		}
	}

	/** Write the indication to the recovery file. */
	private synchronized void writeIndicationToRecoveryFile(String loggerName, LogIndication ind)
	{
		// The size is checked before writing, so a file can grow past 1048576 bytes (1 MiB) by one
		// indication.
		if(
			(null != m_recoveryObjectStream) &&
		    (m_recoveryFile.length() > RECOVERY_FILE_MAX_SIZE)
		)
		{
			// The recovery file is full, so close it.
			try
			{
				m_recoveryObjectStream.close();
				m_recoveryObjectStream = null;
			}
			catch(IOException ioe){}
		}

		if(null == m_recoveryObjectStream)
		{
			// If there is no open recovery file, create a new one.
			generateRecoveryStream();
		}

		// If no file could be created, the indication is dropped after the failure is logged.
		if(null != m_recoveryObjectStream)
		{
			try
			{
				m_recoveryObjectStream.writeUTF(loggerName);
				m_recoveryObjectStream.writeObject(ind);
				// the problem with the ObjectOutputstream is that
				// it caches the output written to it.	We need to flush
				// now because we may not have another opportunity
				// to do so
				m_recoveryObjectStream.reset();
				// The flush also keeps m_recoveryFile.length() current for the size check above.
				m_recoveryObjectStream.flush();
			}
			catch(IOException ioe)
			{
				LogIPFLog.error("LogTCPSocketAppender.writeIndicationToRecoveryFile() -- Error occured while writing indication to recovery file.  ", ioe);
			}
		}
	}

	/**
	 * This method will generate a new recovery file stream for the instance of LogTCPSocketAppender
	 * (one per SocketAppender).
	 */
	private void generateRecoveryStream()
	{
		// The name has one-second resolution and unpadded fields, and Calendar.MONTH is
		// zero-based. If the file already exists, createNewFile() returns false and no stream is
		// opened.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());

		StringBuffer filename = new StringBuffer();
		filename.append(cal.get(Calendar.YEAR));
		filename.append(cal.get(Calendar.MONTH));
		filename.append(cal.get(Calendar.DATE));
		filename.append(cal.get(Calendar.HOUR_OF_DAY));
		filename.append(cal.get(Calendar.MINUTE));
		filename.append(cal.get(Calendar.SECOND));

		if(null == m_recoveryDirectory)
		{
			// If we haven't resolved the effective path for the recovery directory yet, do it now.
			ICCLConfiguration config = CCLConfigurationFactory.getInstance();
			try
			{
				config.init();
				// recoverFiles() resolves the same path; both must name the directory that is
				// replayed.
				m_recoveryDirectory = config.resolveEffectivePath("../logs/recovery/remote");

				LogIPFLog.debug("LogTCPSocketAppender::generateRecoveryStream() - Setting recovery directory to: " + m_recoveryDirectory);

				File dir = new File(m_recoveryDirectory);
				if(!dir.exists())
				{
					LogIPFLog.debug("LogTCPSocketAppender::generateRecoveryStream() - Recovery directory does not exist.  Creating it.");

					dir.mkdirs();
				}
			}
			catch(Exception e)
			{
				LogIPFLog.error("LogTCPSocketAppender:generateRecoveryStream() -- Error occurred while trying to resolve the effective path of the recovery directory.", e);
			}
    	}

		// Create a file to store indications in.
		File f = new File(m_recoveryDirectory + "/" + filename.toString());
		try
		{
			// Only a newly created file is opened, so an existing file is never overwritten.
			if(f.createNewFile())
			{
				m_recoveryObjectStream = new ObjectOutputStream(new FileOutputStream(f));
				m_recoveryFile = f;
			}
		}
		catch(IOException ioe)
		{
			LogIPFLog.error("LogTCPSocketAppender:generateRecoveryStream() -- Error while creating the recovery stream.  ", ioe);
			m_recoveryObjectStream = null;
		}
	}

	/**
	 * This method is called each time a new connection to a Log Server is
	 * established.	It will cause any previously logged indications in the
	 * recovery files to be sent to the Log Server and the files deleted.
	 */
	private synchronized void recoverFiles()
	{
		// Resolve the recovery file directory if it isn't already.
		if(null == m_recoveryDirectory)
		{
			ICCLConfiguration config = CCLConfigurationFactory.getInstance();
			try
			{
				config.init();
				m_recoveryDirectory = config.resolveEffectivePath("../logs/recovery/remote");
				// create it if it doesn't exist
				File dir = new File(m_recoveryDirectory);
				if(!dir.exists())
				{
					dir.mkdirs();
				}
			}
			catch(CCLConfigurationException ccle)
			{
				LogIPFLog.warn("LogTCPSocketAppender:recoverFiles() -- CCLConfigurationException when resolve file path '../logs/recovery/remote'.", ccle);
			}
		}

		// Close the recovery stream so a new one is opened if needed.
		if(m_recoveryObjectStream != null)
		{
			try
			{
				// Closing completes the current file so it is replayed and deleted below. The next
				// failure opens a new file.
				m_recoveryObjectStream.close();
			}
			catch(IOException ioe)
			{
				LogIPFLog.debug("LogTCPSocketAppender:recoverFiles() -- Caught IOException while trying to close the recovery stream.", ioe);
			}
			m_recoveryObjectStream = null;
		}

		File dir = new File(m_recoveryDirectory);
		if(dir.exists() && dir.canRead() && dir.isDirectory())
		{
			// Every file in the directory is replayed and deleted, whichever appender wrote it.
			File[] recoveryFiles = dir.listFiles();

			for(int i = 0; i < recoveryFiles.length; i++)
			{
				File f = recoveryFiles[i];
				recoverFile(f);
				// No matter what happened in the recovery, the file should be deleted.
				try
				{
					// The file is deleted even if replay stopped partway, so unread records are
					// lost.
					f.delete();
				}
				catch(Exception e){
					LogIPFLog.debug("Exception caught while trying to delete recovery file.\n\t", e);
				}
			}
		}
	}

	/** Sends the indications stored in a recovery file */
	private void recoverFile(File file)
	{
		try
		{
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
			ObjectInputStream ois = new ObjectInputStream(bis);
			// Reads logger-name/indication pairs in the order they were written. A truncated final
			// record ends the loop with an IOException; records read before it have already been
			// sent.
			while(0 < ois.available())
			{
				String loggerName = ois.readUTF();
				LogIndication ind = (LogIndication)ois.readObject();
				writeIndication(loggerName, ind);
			}
			ois.close();
		}
		catch(IOException e)
		{
			LogIPFLog.warn("LogTCPSocketAppender:recoverFile() -- Error occured while recovering the recovery file.", e);
		}
		catch(ClassNotFoundException cnfe)
		{
			LogIPFLog.warn("LogTCPSocketAppender:recoverFile() -- Class for indication missing.  Check the classpath.  ", cnfe);
		}
	}

	/** Fires the connector thread */
	protected void _fireConnector()
	{
		// At most one connector runs at a time. m_connector is cleared by the thread when it
		// exits.
		if(m_connector == null)
		{
			LogIPFLog.debug("LogTCPSocketAppender:_fireConnector() -- Starting a new connector thread.");
			m_connector = new Connector(this);
			// Daemon status keeps the retry loop from holding the JVM open.
			m_connector.setDaemon(true);
			m_connector.setPriority(Thread.MIN_PRIORITY);
			m_connector.start();
		}
	}

	/** Convenience method */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
			// This turns the checked exception into an Error, so callers need no throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Connector Thread which is responsible for reconnecting
	 * to a remote Log Server
	 */
	static class Connector extends Thread
	{
		/** LogTCPSocketAppender reference */
		private final LogTCPSocketAppender appender;

		Connector(LogTCPSocketAppender appender)
		{
			this.appender = appender;
		}

		/**
		 * Connector Daemon thread runnable method
		 */
		public void run()
		{
			// The loop checks for an interrupt between attempts. An interrupt during sleep is
			// caught below.
			while(!isInterrupted())
			{
				try
				{
					// It sleeps before every attempt, so the first retry comes m_reconnectionDelay
					// ms after the failure (default 30000 = 30 s).
					sleep(appender.m_reconnectionDelay);
			 		LogIPFLog.debug("LogTCPSocketAppender.Connector::run() - Attempting connection to "
			 			+ appender.m_remoteHost
			 			+ ":"
			 			+ appender.m_port
					);

		 			// A failed connect() calls _fireConnector(), which does nothing here because
		 			// m_connector still refers to this thread.
		 			if(appender.connect())
		 			{
						synchronized(appender)
						{
							if(null != appender.m_appendStream)
							{
								// Cleared so that a later socket failure can start a new connector.
								appender.m_connector = null;
								LogIPFLog.debug("LogTCPSocketAppender.Connection:run() -- Connection established.  Exiting connector thread.");
								break;
							}
						}
		 			}
				}
				catch(InterruptedException e)
				{
					appender.m_connector = null;
					break;
				}
			}
		}
	}
}

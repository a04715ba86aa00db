package com.norbevia.indications;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * LogLocalUDPAppender is an example of an output appender that is
 * meant to log to a UDP port -- this is a wrapper of basic Java UDP services
 *
 */
public class LogLocalUDPAppender extends AppenderSkeleton
{
  /** The default port number of the log server where events are routed TO. */
  static final int DEFAULT_PORT = LogIPFConfigure.getServerPort();
  /**
   * Upper bound in bytes on the serialized event that socketAppend sends as one datagram. Above
   * it, the indication's text is shortened and the event is serialized again.
   */
  private static final int IPF_MAX_UDP_BUFFER = 65507;

  /** 
   * Port is the destination UDP port number for incoming log events. 
   * <p>Note: Setting the destination port is optional. Without setting a UDP port, 
   * events are logged to the default port. 
   */
  public static final String PORT_OPTION = "Port";

  /**
   * This flag is used to set the default setup option values.
   * This flag will be set to true when the default constructor is invoked.
   * This flag will be set to false after the default setup options are set.
   */
  private boolean m_firstTimeAppend = true;
  
  /**
   * This flag allows direct calls to a log server found in the same process.
   * It is reset to "FALSE" for the appender named "FeedbackAppender",
   * which always logs through the UDP socket.
   */
  private boolean m_useInProcessCalls = true;

  /** This is the IP address of the local log server */
  InetAddress address;
  /** The datagram socket used to communicate with the server */
  DatagramSocket ds;
  /** the datagram packet used to send data to a server */
  DatagramPacket dp;
  /** This is the UDP port number of Log server that an appender is to which
   * it will forward incoming logging events.
   * @see LogLocalUDPAppender for default port.
   */
  int port = DEFAULT_PORT;
  /** This is the output stream used to build a byte[] to send information */
  ByteArrayOutputStream bos = new ByteArrayOutputStream(64000);

  /**
   * A bogus member just for debugging purposes
   */
  int counter = 0;

  /**
   * The in-process server and its log(byte[]) method are looked up on the first append that may
   * use in-process calls. inProcessServerSet records that the lookup happened, so a failed lookup
   * is not retried.
   */
  private Object  inProcessServer          = null;
  private Method  inProcessServerLogMethod = null;
  private boolean inProcessServerSet       = false;

  /**
  *  This method sends an indication directly to the log server if found in the local process.
  * @param event the indication that needs to be logged
  */
  private void directAppend( LoggingEvent event )
  {
    try
    {
      // The same buffer is reused for every event, so it must be emptied before a new event is
      // encoded.
      bos.reset( );
      ObjectOutputStream oos = new ObjectOutputStream( bos );
      // Payload layout is the logger name as a UTF string, then the message object. The receiving
      // log server reads them in this order.
      oos.writeUTF( event.getLoggerName( ) );
      oos.writeObject( event.getMessage( ) );
      inProcessServerLogMethod.invoke(inProcessServer,new Object[]{bos.toByteArray()});
      oos.close( );
    }
    catch (Exception e)
    {
      // A failed in-process call is only logged. The event is not retried over the socket.
      LogIPFLog.warn("Detected problem with connection: ", e);
    }
  }

  /**
   * This method sends an indication through a socket.
   * A large indication is truncated so that it fits into a single UDP packet.
   * @param event the indication that needs to be logged
   */
  private void socketAppend( LoggingEvent event )
  {
    ByteArrayOutputStream bos1 = null;
    // address is null when the constructor could not resolve the local host or open the socket, so
    // nothing can be sent.
    if( address == null ) 
    {
      LogIPFLog.error( "LogLocalUDPAppender::socketAppend() - No host is set for LogLocalUDPAppender -- cannot log");
      return;
    }

    try
    {
      bos1 = bos;
      bos1.reset( );
      ObjectOutputStream oos = new ObjectOutputStream( bos1 );
      oos.writeUTF( event.getLoggerName( ) );
      // Only LogIndication messages can be sent this way. Any other message type throws
      // ClassCastException, which is caught below, and the event is dropped with a warning.
      LogIndication ind = (LogIndication) event.getMessage();
      oos.writeObject( ind);
      oos.reset();
      // Only audit, performance and trace indications get their text shortened. Other
      // LogIndication subclasses are sent at their full size.
      if(bos1.size()>IPF_MAX_UDP_BUFFER)
      {
        LogIPFLog.debug("LogLocalUDPAppender::socketAppend() - Stream buffer size exceeds the size:"+bos1.size()+". Maximum allowed is: "+IPF_MAX_UDP_BUFFER+". The data will be truncated.");
        if(ind instanceof LogAuditIndication)
        {
          LogAuditIndication indAudit = (LogAuditIndication) ind;
          // The shortened text is sized from the current total payload size, not from the text's
          // own length.
          indAudit.setLogData(truncateLongLogMessage(bos1.size(), indAudit.getLogData()));
        }
        else if(ind instanceof LogPerfIndication)
        {
          LogPerfIndication indPerf = (LogPerfIndication) ind; 
          indPerf.setLogData(truncateLongLogMessage(bos1.size(), indPerf.getLogData()));
        }
        else if(ind instanceof LogTraceIndication)
        {
          LogTraceIndication indTrace = (LogTraceIndication) ind;
          indTrace.setMessage(truncateLongLogMessage(bos1.size(), indTrace.getMessage()));
        }
        // The payload is rebuilt from scratch so the datagram carries the shortened indication
        // rather than the oversized bytes already in the buffer.
        oos.close();
        bos1.reset();
        oos = new ObjectOutputStream( bos1 );
        oos.writeUTF( event.getLoggerName( ) );
        oos.writeObject( ind);
        oos.reset();                      
      }
      // The packet covers the whole buffer, that is, the logger name followed by the serialized
      // indication.
      dp = new DatagramPacket(bos1.toByteArray( ), bos1.size(), address,port );
      ds.send(dp);
      oos.close( );
    }
    catch (Exception e)
    {
      LogIPFLog.warn("LogLocalUDPAppender::socketAppend() - Detected problem with connection: ", e);
    }
  }

  /**
   * Removes from the end of longStr as many characters as targetSize is over the limit, plus 8,
   * and appends "...". For example, targetSize 70000 removes 70000 - 65507 + 8 = 4501 characters.
   * If that count reaches the string's length, the result is just "...". If the count is zero or
   * less, the result is the empty string.
   */
  private String truncateLongLogMessage(int targetSize, String longStr)
  {
    String resultStr = "";
    //Determine the number of bytes to be removed from the LogData string 
    int exceedingBytes = targetSize-IPF_MAX_UDP_BUFFER+8;
    if (exceedingBytes >= longStr.length())
    {
      resultStr = "...";
    }
    else if(exceedingBytes > 0)
    {
      LogIPFLog.debug("LogLocalUDPAppender::truncateLongLogMessage() - Number of characters to be removed from LogData is: "+exceedingBytes);
      StringBuffer str = new StringBuffer(longStr.substring(0, longStr.length()-exceedingBytes));
      str.append("...");
      resultStr = str.toString();
    }
    return resultStr ;
  }

  /**
   * Instantiate a default LogLocalUDPAppender that will append to the port number
   * given by the DEFAULT_PORT class variable.
   * 
   * @see DEFAULT_PORT
   */
  public LogLocalUDPAppender()
  {
    // If either the lookup or the socket creation fails, address is left null and socketAppend
    // refuses every event.
    try
    {
      address = InetAddress.getByName("LocalHost");
      ds = new DatagramSocket();
    }
    catch(Exception e)
    {
      LogIPFLog.warn("LogLocalUDPAppender::LogLocalUDPAppender() - Exception when get ipaddress of localhost: ",e); 
      address = null;
    }
    this.port = DEFAULT_PORT;
    // Options are applied on the first activateOptions call, and in-process calls stay enabled
    // unless that call turns them off.
    m_firstTimeAppend = true;
    m_useInProcessCalls = true;
  }

  /**
   * Instantiate a LogLocalUDPAppender that will append to the UDP given by the port argument.
   * 
   * @param port destination UDP port of the local log server.
   */
  public LogLocalUDPAppender(int port)
  {
    try
    {
      address = InetAddress.getByName("LocalHost");
      ds = new DatagramSocket();
    }
    catch(Exception e)
    {
      LogIPFLog.warn("LogLocalUDPAppender::LogLocalUDPAppender(port) - Exception when get ipaddress of localhost: ",e); 
      address = null;
    }
    this.port = port;
    m_firstTimeAppend = true;
    m_useInProcessCalls = true;
  }

  /**
   * Activates the appender options: reopens a closed appender and,
   * on the first call, selects socket logging for the feedback appender.
   */
  public void activateOptions()
  { 
     // closed is the AppenderSkeleton flag that makes doAppend drop events. Clearing it lets a
     // reconfigured appender accept events again.
     if(closed)
     {
       // In IPF if a reset of the logging configuration is needed
       // then the closed flag needs to be reset.
       closed = false;
     }
     // This block runs once per instance. The name comparison ignores case.
     if (m_firstTimeAppend)
     {
       // For Feedback logging use UDP network level socket.
       // For all other IPF logging use in process mechanism if the in process server is found.
       if(getName().compareToIgnoreCase("FeedbackAppender") == 0)
       {
         m_useInProcessCalls = false;
       }
       m_firstTimeAppend = false;
     }
  }

  /**
   * Close this UDP Appender.
   */
  public synchronized void close()
  {
    // Only the flag is set; the datagram socket stays open. That is what lets activateOptions
    // reopen the appender without recreating the socket.
    if(closed)
    {
      return ;
    }
    closed = true;
  }

  /**
   * This method called by AppenderSkeleton#doAppend method to append logging events to the specified log server system.
   * @param event the logging events that will be sent to the specified log server.
   * @see LogIndication
   */
  public void append( LoggingEvent event )
  {
    // A null event is ignored.
    if(event == null)
    {
      return;
    }
    // The feedback appender always goes through the socket and never triggers the in-process
    // lookup.
    if(!m_useInProcessCalls)
    {
      socketAppend( event );
      return;
    }
    if(!inProcessServerSet)
    {
      // The flag is set before the lookup, so a lookup that fails or throws is never repeated for
      // this appender.
      inProcessServerSet = true;
      inProcessServer = LogIPFControl.getInProcessServer();
      if (inProcessServer != null)
      {
        try
        {
          // Any failure to find the LogService class or its log(byte[]) method clears
          // inProcessServer, and every later event then goes through the socket.
          Class inProcessServerClass = Class.forName("com.norbevia.logserver.LogService");
          if(inProcessServerClass != null)
          {
            // byteArrayClass caches the Class for byte[] ("[B") across all instances.
            inProcessServerLogMethod = inProcessServerClass != null ?
              inProcessServerClass.getMethod("log",
                                             byteArrayClass == null ?
                                             (byteArrayClass = classForName("[B")) :
                                             byteArrayClass) : null;
          }
          else
          {
            inProcessServer = null;
          }
        }
        catch(Exception e)
        {
          inProcessServer = null;
        }
      }
    }
    // Events go in-process only when both the server and its log method were found. Otherwise they
    // go through the UDP socket.
    if(inProcessServer != null)
    {
      directAppend( event );
    }
    else
    {
      socketAppend( event );
    }
  }

  /**
   * <code>LogLocalUDPAppender</code> does NOT require a layout.
   * This overwrites the base class implementation of requiresLayout().
   * @see org.apache.log4j.AppenderSkeleton#requiresLayout
   */
  public boolean requiresLayout( )
  {
    return false;
  }

  /**
   * Set the value of the <code>LogLocalUDPAppender</code> option <b>port</b>. 
   * The destination of the incoming log events is set here
   * @param port destination UDP port number.
   */
  public void setPort(int port)
  {
    this.port = port;
  }

  /** Returns value of the <b>port</b> option . 
   *
   * @return int value of option <b>port</b>.
   */
  public int getPort()
  {
    return port;
  }

  /**
   * Class.forName's checked exception is turned into NoClassDefFoundError, so callers need no try
   * block.
   */
  static Class byteArrayClass;
  static Class classForName(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch(ClassNotFoundException eTrace)
    {
      throw new NoClassDefFoundError(eTrace.getMessage());
    }
  }

} // LogLocalUDPAppender

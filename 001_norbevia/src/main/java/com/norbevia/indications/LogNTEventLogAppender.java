/*
 * Passes log4j events to the Windows NT event log appender, rebuilding each event that has a
 * message under the "server" logger at INFO or WARN. Constructors fill any server, source or
 * layout they don't take with null for the superclass.
 */
package com.norbevia.indications;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.nt.NTEventLogAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * @see org.apache.log4j.nt.NTEventLogAppender
 */
public class LogNTEventLogAppender extends NTEventLogAppender
{
  public LogNTEventLogAppender()
  {
    super(null, null, null);
  }

  public LogNTEventLogAppender(String source)
  {
    super(null, source, null);
  }

  public LogNTEventLogAppender(String server, String source)
  {
    super(server, source, null);
  }

  public LogNTEventLogAppender(Layout layout)
  {
    super(null, null, layout);
  }

  public LogNTEventLogAppender(String source, Layout layout)
  {
    super(null, source, layout);
  }

  public LogNTEventLogAppender(String server, String source, Layout layout)
  {
    super(server, source, layout);
  }

  /**
   * Appends the event at INFO level, or at WARN level for access audits
   * whose status is not "success".
   */
  public void append(LoggingEvent event)
  {
    event.getLevel().toInt();
    Object tmpMsg = event.getMessage();
    // A null message skips the level rewrite, and the original event is appended unchanged.
    if (tmpMsg == null)
    {
      super.append(event);
      return;
    }

    Level newLevel = Level.INFO;
    if(tmpMsg instanceof LogAuditAccessIndication)
    {
      String status = ((LogAuditAccessIndication)tmpMsg).getStatus();
      // Only a non-empty status other than "success" (case ignored) raises the level: "FAILED"
      // gives WARN, while "SUCCESS", "" or null stay INFO.
      if(null != status && !"".equals(status) && status.compareToIgnoreCase("success") != 0)
      {
        newLevel = Level.WARN;
      }
    }
    // The new event keeps the original class name, timestamp and message, but takes the "server"
    // logger, the chosen level and no throwable.
    LoggingEvent newEvent = new LoggingEvent(event.fqnOfCategoryClass,
                                             LogTypedLogger.getLogger("server"),
                                             event.timeStamp,
                                             newLevel,
                                             event.getMessage(),
                                             null);
    super.append(newEvent);
  }// append

}// LogNTEventLogAppender

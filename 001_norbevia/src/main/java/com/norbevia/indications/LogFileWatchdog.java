/*
 * Polls a log4j XML configuration file on a background thread and reconfigures log4j when the
 * file's modification time grows. The constructor runs a first check at once; run then sleeps
 * delay milliseconds between checks until stopped. A first load or a deletion first shuts down the
 * Audit, Perf and Trace loggers. A deletion falls back to runtime parameters, and each
 * reconfiguration notifies configuration observers.
 */
package com.norbevia.indications;

import java.io.File;
import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.AppenderAttachable;
import org.apache.log4j.xml.DOMConfigurator;

class LogFileWatchdog extends Thread {

	public static final long DEFAULT_DELAY = 60000;
	
	protected String filename;
	protected long delay = DEFAULT_DELAY;
	File file;
	/**
	 * Zero means no file has been loaded yet; checkAndConfigure uses this to tell a first load
	 * from a later change, and to detect a deletion.
	 */
	protected long m_lastModif = 0;
	/**
	 * Static, so every watchdog instance shares the last existence result.
	 */
	protected static boolean m_ipfConfigFileExists = false;
	/**
	 * run reads this flag after each sleep; setting it true ends the loop once the current sleep
	 * finishes, with no further check.
	 */
	protected boolean m_interrupted = false;


	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setInterrupted(boolean b) {
		m_interrupted = b;
	}

	LogFileWatchdog(String filename) {
		this.filename = filename;
		file = new File(filename);
		checkAndConfigure();
	}

	public void doOnChange() {
		LogIPFLog.debug(new StringBuffer().append("LogFileWatchdog::doOnChange() - calling DOMConfigurator.configure('").append(this.filename).append("') to reconfigure IPF.").toString());
		DOMConfigurator.configure(this.filename);

		Logger tmpLog;
		
		// Turning off additivity keeps these loggers' events out of the appenders of their
		// ancestors, such as the root logger.
		if (null != (tmpLog = LogManager.exists("Audit"))) {
			tmpLog.setAdditivity(false);
		}
		
		if (null != (tmpLog = LogManager.exists("Perf"))) {
			tmpLog.setAdditivity(false);
		}
		
		if (null != (tmpLog = LogManager.exists("Trace"))) {
			tmpLog.setAdditivity(false);
		}
		
	}

	protected void checkAndConfigure() {

		try {
			// If the existence check is refused, the thread's loop is stopped rather than retried.
			m_ipfConfigFileExists = file.exists();
		} catch (SecurityException e) {
			LogIPFLog.warn(new StringBuffer().
					append("LogFileWatchdog::checkAndConfigure() - ").
					append("Was not allowed to read check file existance, file:[").
					append(filename).append("].").toString(),
					e);
			m_interrupted = true;
			return;
		}

		if (m_ipfConfigFileExists) {
			long lastModified = file.lastModified();
			// Example: stored time 0 and file stamped 1000 gives a first load, so the hierarchy is
			// shut down and then configured; the next poll sees 1000 again and reports no change.
			if (lastModified > m_lastModif) {
				LogIPFLog.debug("LogFileWatchdog::checkAndConfigure() - IPF configure file changed, reconfigure IPF");
				if (0 == m_lastModif) {
					LogIPFLog.debug("LogFileWatchdog::checkAndConfigure() -- first time configure from ipfclientconfig.xml file.");
					// first configuration from the file: shut down the existing hierarchy
					this.shutDownHierarchy();
					
				}
				m_lastModif = lastModified;
				doOnChange();
				LogIPFControl.notifyConfigObservers();
			} else {
				LogIPFLog.debug("LogFileWatchdog::checkAndConfigure() - no changes to IPF configure file since last check");
			}
		} else {
			// A non-zero stored time with no file means the file was deleted; resetting to 0 makes
			// a re-created file count as a first load again.
			if (0 != m_lastModif) {
				LogIPFLog.debug("LogFileWatchdog::checkAndConfigure() - IPF configure file deleted, re-configure IPF with runtime parameters");		
				m_lastModif = 0;
				this.shutDownHierarchy();
				try {
					LogIPFConfigure.resumeRNConfig();
					LogIPFControl.notifyConfigObservers();
				} catch (Exception meEx) {
					LogIPFLog.warn("LogFileWatchdog::checkAndConfigure() - Exception while resuming to IPF runtime parameters ", meEx);
				}
			}

		}
	}

	public void run() {
		LogIPFLog.debug("LogFileWatchdog::run() - watch dog thread started.");
		while (!m_interrupted) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				// An interrupt during sleep ends the loop without a final check.
				m_interrupted = true;
			}
			if (!m_interrupted) {
				checkAndConfigure();
			}
		}
		LogIPFLog.debug("LogFileWatchdog::run() - watch dog thread stopped.");
	}

	
	private synchronized void shutDownHierarchy() {
		Enumeration loggers = LogManager.getCurrentLoggers();
		Logger tmpLog;
		String logName;
		LogIPFLog.debug("LogFileWatchdog::shutDownHierarchy()");
		while ( loggers.hasMoreElements() ) {
		  tmpLog = (Logger) loggers.nextElement();
		  logName = tmpLog.getName();
		  // Prefix matching also covers child loggers whose names start with these words.
		  if (logName.startsWith("Audit") || 
				  logName.startsWith("Perf") || 
				  logName.startsWith("Trace")) {
			  LogIPFLog.debug(new StringBuffer().
					  			append("LogFileWatchdog::shutDownHierarchy() - shutting down logger ").
					  			append(logName).toString());
			  closeNestedAppenders(tmpLog);
			  tmpLog.removeAllAppenders();
			  // A null level makes the logger inherit its parent's level.
			  tmpLog.setLevel(null);			  
		  }
		}
		
	}
	
	  private void closeNestedAppenders(Logger tmpLog) {
		    Enumeration appList = tmpLog.getAllAppenders();
		    if (appList != null) {
		      while (appList.hasMoreElements()) {
		        Appender appender = (Appender)appList.nextElement();
		        // Only appenders that themselves hold appenders are closed here; the caller then
		        // detaches the logger's appenders with removeAllAppenders.
		        if (appender instanceof AppenderAttachable)
						appender.close();
		      }
		    }
		  }

}

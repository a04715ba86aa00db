package com.norbevia.indications;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.SigningSession;
import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;

import java.io.File;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.AppenderAttachable;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Controls initialization, configuration and shutdown of IPF logging.
 */
 
public class LogIPFControl
{
  ///////////////////////////////////////////////////////////////////////
  //
  // -- Public methods
  //
  ///////////////////////////////////////////////////////////////////////

  /**
   * Default constructor.
   * <b> Public.</b>
   */
  public LogIPFControl()
  {
  }

  /**
   * Initialization.
   * <b> Public.</b>
   *
   * @param configFilename Config File name.
   * @return A boolean which is true if configuration can success, otherwise false.
   */
  public static synchronized boolean initialize(final String configFilename)
  {
    // Calls after the first successful setup only raise counterRef and return true. Each raise
    // must be matched by one stop() or terminate().
    LogIPFLog.debug("LogIPFControl::initialize(configFilename) - begin. config file name: "
                    + configFilename);
    boolean result = true;
    if( counterRef > 0 )
    {
      LogIPFLog.debug("LogIPFControl::initialize(configFilename) - counterRef > 0, IPF has been initialized, return true.");
      counterRef++;
      return result;
    }
    // -- CAM related initialization.
    if( initCAMCrypto() == false )
    {
      LogIPFLog.warn("LogIPFControl::initialize() - initCAMCrypto() failed, return false.");
      return false;
    }
    try
    {
      String fileName = null;
      // -- Using default ICCLConfiguration to resolve the full path of the config file.
      ICCLConfiguration myConf = CCLConfigurationFactory.createConfiguration();
      try
      {
        myConf.init();
        // -- Resolve full path of the file name, unless the absolute path is already passed.
        fileName = myConf.resolveEffectivePath(configFilename);
      }
      catch( CCLConfigurationException e )
      {
        LogIPFLog.warn("LogIPFControl::initialize(configFilename) - ICCLConfiguration.init() call failed with ", e);
        // -- Since the init() of ICCLConfiguration failed, use the plain name of the file
        fileName = configFilename;
      }
      LogIPFLog.debug("LogIPFControl::initialize(configFilename) - resolved file name: "+ fileName);
      // -- Check whether the file name exists.
      File file = new File(fileName);
      // A missing file makes the call return false without raising counterRef, so a later call can
      // still do the full setup.
      if( file.exists() == true)
      {
        DOMConfigurator.configure(fileName);
        counterRef++;
        Logger tmpLog;
        // -- Turn additivity off, so these loggers do not propagate to the root logger.
        if( null != (tmpLog = LogManager.exists("Audit")) )
        {
          tmpLog.setAdditivity(false);
        }
        if( null != (tmpLog = LogManager.exists("Perf")) )
        {
          tmpLog.setAdditivity(false);
        }
        if( null != (tmpLog = LogManager.exists("Trace")) )
        {
          tmpLog.setAdditivity(false);
        }
        // -- Read the resource file
        getStrings();
      }
      else
      {
        result = false;
      }
    }
    catch( Exception e )
    {
      LogIPFLog.warn("LogIPFControl::initialize(configFilename) - Exception ", e);
      result = false;
    }

    LogIPFLog.debug("LogIPFControl::initialize(configFilename) - end");
    return result;
  }


  /**
   * Server initialization.
   * <b> Public.</b>
   * @return A boolean which is true if configuration can success, otherwise false.
   */
  public static boolean start()
  {
    LogIPFLog.debug("LogIPFControl::start() - calling LogIPFControl.initialize().");
    // This shares the reference count of initialize().
    return initialize();
  }

  /**
   * Client Initialization.
   * <b> Public.</b>
   *
   * @return A boolean which is true if configuration can success, otherwise false.
   */
  public static synchronized boolean initialize()
  {
    // This is the client path. Unlike initialize(String), it creates the config observable and
    // starts the watchdog. It falls back to clientIniBering(null) when ipfclientconfig.xml is
    // absent or the lookup throws.
    LogIPFLog.debug("LogIPFControl::initialize() - begin.");
    boolean result = true;
    if( counterRef > 0 )
    {
      LogIPFLog.debug("LogIPFControl::initialize() - counterRef > 0, IPF has been initialized, return true.");
      counterRef++;
      return result;
    }

    // This runs before the CAM check, so error texts are loaded even when the call returns false.
    getStrings();
    // -- CAM related initialization.
    if( initCAMCrypto() == false )
    {
      LogIPFLog.warn("LogIPFControl::initialize() - initCAMCrypto() failed, return false.");
      return false;
    }
    try
    {
      // A new observable is made on each first-time setup, so observers added before a
      // stop/initialize cycle are dropped.
      m_configObservable = new LogConfigurationObservable();
      // -- Using default ICCLConfiguration.
      ICCLConfiguration aConf = CCLConfigurationFactory.createConfiguration();
      aConf.init();
      String ipfclientconfigfileName = aConf.resolveEffectivePath("../configuration/ipfclientconfig.xml");

      // The watchdog is started whether or not the file exists yet.
      m_clientdogThread = new LogFileWatchdog(ipfclientconfigfileName);
      // As a daemon thread, the watchdog never keeps the JVM alive. stop() interrupts and joins
      // it.
      m_clientdogThread.setDaemon(true);
      m_clientdogThread.start();

      File ipfclientconfigfile = new File(ipfclientconfigfileName);
      // When the file exists, clientIniBering is skipped and the call succeeds.
      if( ipfclientconfigfile.exists() == true )
      {
        LogIPFLog.debug("LogIPFControl::initialize() - ipfclientconfigfile exist, return true.");
        counterRef++;
        return result;
      }
    }
    catch( Exception e )
    {
      LogIPFLog.warn("LogIPFControl::initialize() - Unknown error during initialize:", e);
      // The error is swallowed so the default configuration below still runs.
      ; // -- swallow the error
    }
    try
    {
      // This is reached when the client config file is missing or the lookup above threw.
      LogIPFConfigure.clientIniBering(null);
      counterRef++;
    }
    catch( Exception e )
    {
      LogIPFLog.warn("LogIPFControl::initialize() -  exception while calling LogIPFConfigure.clientIniBering(null)", e);
      result = false;
    }
    LogIPFLog.debug("LogIPFControl::initialize() - end.");
    return result;
  }

  /**
   * Access the in process server.
   * <b> Public.</b>
   *
   * @return Object - for now.
   */
  public static Object getInProcessServer()
  {
    return logService;
  }

  /**
   * For running in process.
   * <b> Public.</b>
   *
   * @param server Object - for now.
   */
  public static synchronized void setInProcessServer(final Object server)
  {
    logService = server;
  }

  /**
   * For configuring from outside.
   * <b> Public.</b>
   *
   * @param cclConfig An instance of ICCLConfiguration.
   * @return A boolean which is true if configuration can success, otherwise false.
   */
  public static synchronized boolean configure(final ICCLConfiguration cclConfig)
  {
    LogIPFLog.debug("LogIPFControl::configure(cclConfig) - begin.");

    boolean result = true;
    // This is checked before counterRef, so the call returns true even when IPF was never
    // initialized.
    if( LogFileWatchdog.m_ipfConfigFileExists == true )
    {
        //--do nothing, since IPF is going to do a complete configuration from the ipfconfig.xml file
        LogIPFLog.debug("LogIPFControl::configure(cclConfig) - ipfConfigFileExists, return true.");
        return result;
    }
    if( counterRef == 0 )
    {
        LogIPFLog.warn("LogIPFControl::configure(cclConfig) - not initialized yet, call LogIPFControl.initialize first. return false");
        return false;
    }
    // -- Check if the cclConfig is null
    if( cclConfig == null )
    {
        LogIPFLog.debug("LogIPFControl::configure(cclConfig) - ICCLConfiguration is null, return false");
        return false;
    }

    // Only the first configure after each initialize cycle detaches the Audit, Perf and Trace
    // appenders, and stop() resets the flag. The class arguments are cached on first use, and
    // classForName turns a missing class into a NoClassDefFoundError that nothing here catches.
    if ( m_isConfigurationDone == false )
    {
      // -- Shut down the Audit, Perf, and Trace loggers before the first configuration.
      shutdownLogger( "Audit", auditIndicationClass == null ? auditIndicationClass = classForName("com.norbevia.indications.LogAuditIndication") : auditIndicationClass );
      shutdownLogger( "Perf", perfIndicationClass == null ? perfIndicationClass = classForName("com.norbevia.indications.LogPerfIndication") : perfIndicationClass );
      shutdownLogger( "Trace", traceIndicationClass == null ? traceIndicationClass = classForName("com.norbevia.indications.LogTraceIndication") : traceIndicationClass );
      m_isConfigurationDone = true;
    }
    try
    {
      // This runs on every configure call, not only the first.
      LogIPFConfigure.clientIniBering(cclConfig);
    }
    catch( Exception e )
    {
      LogIPFLog.warn("LogIPFControl::configure(cclConfig) - exception while calling LogIPFConfigure.clientIniBering(cclConfig):", e);
      result = false;
    }
    LogIPFLog.debug("LogIPFControl::configure(cclConfig) - end.");
    return result;
  }


  /**
   * Terminate this class.
   * <b> Public.</b>
   */
  public static void terminate()
  {
      LogIPFLog.debug("LogIPFControl::terminate() - calling LogIPFControl.stop().");
      stop();
  }

  /**
   * Terminate this class.
   * <b> Public.</b>
   */
  public static synchronized void stop()
  {
    // Only the call that brings counterRef to zero tears anything down. Calls made at zero do
    // nothing, so extra stops never drive the count negative.
    LogIPFLog.debug("LogIPFControl::stop() - begin.");
    if( counterRef >  0 )
    {
      if( --counterRef == 0 )
      {
        LogIPFLog.debug("LogIPFControl::stop() - (--counterRef == 0), stop watch dog thread and shutdown loggers.");
        if( null != m_clientdogThread )
        {
          // The interrupt comes before the join, and join waits with no timeout for the watchdog
          // to exit while this thread holds the class lock.
          m_clientdogThread.interrupt();
          try
          {
            m_clientdogThread.join();
          }
          catch(InterruptedException e)
          {
            LogIPFLog.debug("LogIPFControl::stop() - LogFileWatchdog thread interrupted during join.", e);
            ; // -- nothing to do here anyway.
          }
        }
        // Levels are switched off before shutdownLogger runs, so these loggers reject events
        // before their appenders are closed.
        Enumeration loggerBag = LogManager.getCurrentLoggers();
        //
        // -- for Audit, Perf, Trace; set the level to OFF
        // -- for Operational (named logger) leave the level set.
        if( loggerBag != null )
        {
          while( loggerBag.hasMoreElements() )
          {
            Object o = loggerBag.nextElement();
            if( o instanceof LogTypedLogger )
            {
              LogTypedLogger aLogger = (LogTypedLogger)o;
              String loggerName = aLogger.getName();
              // This is a prefix match, so any logger whose name starts with these, e.g.
              // "Audit.sub", is switched off too. Only LogTypedLogger instances are affected, and
              // operational loggers keep their level.
              if( loggerName.startsWith("Audit") || loggerName.startsWith("Perf") || loggerName.startsWith("Trace") )
              {
                aLogger.setLevel(Level.OFF);
              }
            }
          }
        }
        shutdownLogger( "Audit", auditIndicationClass == null ? auditIndicationClass = classForName("com.norbevia.indications.LogAuditIndication") : auditIndicationClass );
        shutdownLogger( "Perf", perfIndicationClass == null ? perfIndicationClass = classForName("com.norbevia.indications.LogPerfIndication") : perfIndicationClass );
        shutdownLogger( "Trace", traceIndicationClass == null ? traceIndicationClass = classForName("com.norbevia.indications.LogTraceIndication") : traceIndicationClass );
        // Resetting the flag lets the next configure after a fresh initialize detach the appenders
        // again.
        m_isConfigurationDone = false;
      }
    }
    LogIPFLog.debug("LogIPFControl::stop() - end.");
  }

   // -- Error indications.
   public static final short ERR_LOG_INIT = 0;

   /**
    * These codes, with ERR_LOG_INIT, index m_errMsgString. A new code needs a larger array, a new
    * errN key and a new upper bound in getErrMsg.
    */
   public static final short ERR_LOGSERVER_CRYPTO = 1;

   public static final short ERR_LOGSERVER_SOCKET = 2;

   public static final short ERR_LOGSERVER_INIT = 3;

   public static final short ERR_LOGSERVER_CONFIGURE = 4;

   public static final short ERR_LOGSERVER_GENERIC = 5;

   public static final short ERR_LOGSERVER_DB_CREATION = 6;

  /**
   *
   * Retrieve the locale info from the saved Strings
   */
  public static void getStrings()
  {
    // A serverLocale of "en_US" or "en-US" gives Locale("en","US"), and "fr" gives
    // Locale("fr",""). Tokens after the second are ignored. An empty value or a failed lookup uses
    // the JVM default locale.
    Locale here;

    // -- Try to load a locale from the config file
    ICCLConfiguration myConf = CCLConfigurationFactory.createConfiguration();
    try
    {
      myConf.init();
      String localeString = myConf.getValue("serverLocale",  false);
      if( localeString.length() != 0 )
      {
        StringTokenizer st = new StringTokenizer(localeString, "_-", false);
        String languageLoc = st.nextToken();
        if( st.hasMoreTokens() )
        {
          String countryLoc = st.nextToken();
          here = new Locale( languageLoc, countryLoc );
        }
        else
        {
          here = new Locale( languageLoc, "" );
        }
      }
      else
      {
        here = Locale.getDefault ();
      }
    }
    catch( CCLConfigurationException e )
    {
      // -- Just use the default if the config lookup fails
      here = Locale.getDefault ();
    }
    // getBundle and getString throw MissingResourceException when bundle "Log" or one of
    // err0..err6 is missing. Nothing in this method catches it.
    ResourceBundle textvals = ResourceBundle.getBundle("Log", here );

    // Slot i holds key "err"+i, matching the ERR_ code of the same value.
    m_errMsgString[0] = textvals.getString("err0");
    m_errMsgString[1] = textvals.getString("err1");
    m_errMsgString[2] = textvals.getString("err2");
    m_errMsgString[3] = textvals.getString("err3");
    m_errMsgString[4] = textvals.getString("err4");
    m_errMsgString[5] = textvals.getString("err5");
    m_errMsgString[6] = textvals.getString("err6");
  }


  /**
   * This function shutdown a Logger.
   * <b> Private.</b>
   *
   * @param loggerName A String specifying the name of a logger.
   */
  private static void shutdownLogger(final String loggerName, final Class base)
  {
    // Appenders that are AppenderAttachable are closed, then all appenders are detached. The
    // logger and its level remain, and an absent logger is a no-op.
    LogIPFLog.debug("LogIPFControl::shutdownLogger() - Logger name: "+loggerName);
    Logger aLogger = LogManager.exists(loggerName);
    if( null == aLogger ) {
      LogIPFLog.debug("LogIPFControl::shutdownLogger() - Logger (" + loggerName + ") does not exist");
      return;
    }
    Enumeration appenders = aLogger.getAllAppenders();
    if( appenders != null ) {
      while( appenders.hasMoreElements() )
      {
        Appender a = (Appender)appenders.nextElement();
        if( a instanceof AppenderAttachable )
          a.close();
      }
    }
    aLogger.removeAllAppenders();
  }

  /**
   * Retrieve the error message string from the specified error code.
   *
   * @param errCode The unique error code parameter.
   * @return String that represents matching error text from the saved Strings.
   */
  public static String getErrMsg(final short errCode)
  {
    // This returns null for codes outside 0..6, and also for valid codes before getStrings() has
    // run.
    return ((errCode >= 0 && errCode <= 6) ? m_errMsgString[errCode] : null);
  }

  /**
   * Add a config observer, which will be called when the config is updated.
   *
   * @param o Object class that acts as an observer for the logging component.
   */
  public static void addConfigObserver(final Observer o)
  {
    // Until the client initialize() creates the observable, observers are silently dropped.
    // initialize(String) never creates it.
    if( m_configObservable != null )
      m_configObservable.addObserver(o);
  }

  /**
   * Notify the config observer that the configuration setting has been updated/changed.
   */
  protected static void notifyConfigObservers()
  {
    if( m_configObservable != null ) {
      // Observable.notifyObservers does nothing unless the changed flag is set, and it clears the
      // flag afterwards.
      m_configObservable.setChanged();
      m_configObservable.notifyObservers();
    }
  }

  /**
   * Open the IPF feedback loop by adding an extra appender in the configurator.
   */
  public static void openFeedbackLoop()
  {
    // Each call adds another appender. Nothing checks for an existing FeedbackAppender.
    Logger aLogger = LogManager.exists("server");
    if (null == aLogger)
    {
      LogIPFLog.warn( "LogIPFControl::openFeedbackLoop() - Logger 'server'  doesn't exist, return");
      return;
    }
    LogLocalUDPAppender newApp = new LogLocalUDPAppender();
    // closeFeedbackLoop finds the appender by this name, compared case-insensitively.
    newApp.setName("FeedbackAppender");
    newApp.setPort(LogIPFConfigure.getFeedbackPort());
    // With a FATAL threshold, only FATAL events reach the feedback appender.
    newApp.setThreshold(Level.FATAL);
    aLogger.addAppender(newApp);
    newApp.activateOptions();
    LogIPFLog.debug( "LogIPFControl::openFeedbackLoop() - succeed");
  }

  /**
   * Close the IPF feedback loop by deleting the corresponding appender in the configurator.
   */
  public static void closeFeedbackLoop()
  {
    Logger aLogger = LogManager.exists("server");
    if (null == aLogger) {
      LogIPFLog.warn("LogIPFControl::closeFeedbackLoop() - failed to find the 'server' logger, return");
      return;
    }
    Appender feedbackAppender = null;
    Enumeration appenders = aLogger.getAllAppenders();
    if( appenders != null ) {
      while( appenders.hasMoreElements() )
      {
        Appender a = (Appender)appenders.nextElement();
        // If several appenders match, the last one wins and the others stay attached.
        if (a.getName().compareToIgnoreCase("FeedbackAppender") == 0)
          feedbackAppender = a;
      }
    }

    if (null != feedbackAppender) {
      try {
        // The caller is blocked for 30 seconds while the appender is still attached, before it is
        // closed. An interrupt only cuts the wait short.
        Thread.sleep(30000);
      } catch (Exception e)
      {} // -- nothing to do here...
      feedbackAppender.close();
      aLogger.removeAppender(feedbackAppender);
    }
    LogIPFLog.debug( "LogIPFControl::closeFeedbackLoop() - succeed.");
  }

  /////////////////////////////////////////////////
  //
  //
  // Private methods
  //
  //
  /////////////////////////////////////////////////

  /**
   *  CAM initialization.
   * <b> Private.</b>
   *
   * @return A boolean value that returns true if the CAM component is initialized successfully.
   */
  private static synchronized boolean initCAMCrypto()
  {
    LogIPFLog.debug("LogIPFControl::initCAMCrypto() - begin.");
    // The session is cached. After a success, later calls return true at once. After a failure it
    // stays null, so the next call tries again.
    if( m_CAMSigningSession == null )
    {
      LoggerRepository repository = LogManager.getLoggerRepository();
      if( repository == null )
      {
        LogIPFLog.error("LogIPFControl::initCAMCrypto() -- LoggerRepository is null, couldn't init CAMCrypto.");
        return false;
      }
      Level curRepLevel = repository.getThreshold();
      boolean result = false;
      try
      {
        // -- Turn off the log4j logging to hide the CAM log message
        repository.setThreshold(Level.OFF);
        CAMFactory cf = new CAMFactory();
        cf.initialize("<initializeDocument><serviceID>IPF</serviceID></initializeDocument>".getBytes());
        m_CAMSigningSession = cf.createSigningSession();
        // -- Turn it back to normal afterwards.
        repository.setThreshold(curRepLevel);

        if (m_CAMSigningSession == null)
        {
          LogIPFLog.error("LogIPFControl::initCAMCrypto() - Cannot create CAM signing session, m_CAMSigningSession is null.");
          result = false;
        }
        else {
          LogIPFLog.debug("LogIPFControl::initCAMCrypto() - succeed.");
          result = true;
        }
      }
      catch( Exception e )
      {
        repository.setThreshold(curRepLevel);
        LogIPFLog.error("LogIPFControl::initCAMCrypto() - Cannot create CAM signing session.", e );
        m_CAMSigningSession = null;
        result = false;
      }
      return result;
    }
    else {
      return true;
    }
  }

  /**
   * Method that hashes the parameter value.
   * <b> Protected.</b>
   *
   * @param session A String that needs to be hashed.
   * @return A hash String value representation.
   */
  protected synchronized static String generateHash(final String session) throws Exception
  {
    // The result is uppercase hex of the hash, two characters per byte. The input comes back
    // unchanged when there is no session, when hash returns null, or when hashing throws, so a
    // null input returns null.
    if( m_CAMSigningSession != null )
    {
      try
      {
       	// UTF-8 bytes keep the hash independent of the platform default charset.
       	byte[] hashObj = m_CAMSigningSession.hash(session.getBytes("UTF-8"));
        if( hashObj != null )
        {
          return hexify(hashObj );
        }
      }
      catch( Exception e )
      {
        LogIPFLog.warn("LogIPFControl::CAMHash -- Could not hash the session id, return original value", e);
      }
    }
    LogIPFLog.debug("LogIPFControl::CAMHash -- the CAM signing session is null, , return original value.");
    return session;
  }

  /*
   * Loads a class by name for the cached class fields.
   */
  static Class classForName(String className) {
    try {
      // The checked ClassNotFoundException is rethrown as an Error, so the ternary expressions
      // that call this need no try block.
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError( e.getMessage( ) );
    }
  }

  /**
   * A helper method that converts bytes to a hexadecimal representation string.
   * <b> Private.</b>
   *
   * @param bytes A byte array that represents the object value.
   * @return A String value that represents the hex string value of the byte array.
   */
  private static String hexify(byte[] bytes)
  {
        // The capacity is exact: two characters per byte.
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for(int i = 0; i < bytes.length; i++)
        {
            byte b = bytes[i];
            // Masking keeps both indexes in 0..15 even for negative bytes.
            sb.append(hex_chars[b & 0xf]).append(hex_chars[(b & 0xf0) >> 4]);
        }

        return sb.toString();
  }

  ///////////////////////////////////////////////////////////////////////////////////////
  //
  //
  // Protected and Private variable members
  //
  //
  //////////////////////////////////////////////////////////////////////////////////////

  /**
   * Local IP address bytes.
   */
  protected static byte[] m_ipaddr;

  /**
   * Local IP address in dotted form.
   */
  protected static String m_ipaddrStr;

  /**
   * Local time zone offset in minutes.
   */
  protected static short m_tzOffset;

  static
  {
    StringBuffer ipaddrStr = new StringBuffer(15);
    try
    {
      m_ipaddr = InetAddress.getLocalHost().getAddress();
      // Adding 256 and taking the remainder maps a signed byte to 0..255, e.g. -64 becomes 192.
      ipaddrStr.append("").append((m_ipaddr[0] + 256) % 256);
      ipaddrStr.append(".").append((m_ipaddr[1] + 256) % 256);
      ipaddrStr.append(".").append((m_ipaddr[2] + 256) % 256);
      ipaddrStr.append(".").append((m_ipaddr[3] + 256) % 256);
    }
    catch( Exception e )
    {
      // -- Fall back to the loopback address
      m_ipaddr = new byte[4];
      ipaddrStr.append("127.0.0.1");
    }
    m_ipaddrStr = ipaddrStr.toString();
    Calendar cal = Calendar.getInstance();
    // ZONE_OFFSET is the raw offset in milliseconds, without daylight saving. Dividing by 60000
    // gives minutes, e.g. -18000000 becomes -300. The value is computed once, at class load.
    m_tzOffset = (short)(cal.get(Calendar.ZONE_OFFSET) / 60000);
  }

  /**
   * CAM object instance for the Signing Session.
   */
  private static SigningSession m_CAMSigningSession = null;

  /**
   * Hexadecimal character vector.
   */
  private static final char[] hex_chars =
  {
     '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
  };

  /**
   * Array that holds all the error message strings.
   */
  static String[] m_errMsgString = new String[7];

  /**
   * Count of the total number of times Control has been initialized;
   * initialize and terminate will call.
   */
  protected static long counterRef = 0;

  /**
   * A boolean value used to guarantee that the configuration is done only once.
   */
  protected static boolean m_isConfigurationDone = false;

  /**
   * The client-side service.
   */
  protected static Object logService = null;

  /**
   * Watchdog thread that watches the IPF client config file for changes.
   */
  protected static LogFileWatchdog m_clientdogThread = null;

  /**
   * Observable object to notify for configuration updates.
   */
  protected static LogConfigurationObservable m_configObservable = null;

  /**
   * cached class objects
   */
  static Class auditIndicationClass;
  static Class perfIndicationClass;
  static Class traceIndicationClass;

}

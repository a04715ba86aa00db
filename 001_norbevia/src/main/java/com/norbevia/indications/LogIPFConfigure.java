/*
 * Builds log4j configurations as dom4j documents from values read through ICCLConfiguration,
 * converts each one to a W3C DOM and applies it with DOMConfigurator. serverInit turns the
 * appender instances of the IPF element into file, database, syslog, event-log and consolidator
 * appenders on the "server" logger, and adds a feedback appender. The client entry points build
 * one remote appender for Audit on their first run, and afterwards only retune the levels of
 * loggers that already exist. All state is static: ports and flags from the bootstrap parameters,
 * the database status, and the component-to-service and service-to-level maps that the static
 * initializer fills from the startup file.
 */
package com.norbevia.indications;

import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.indications.dbstore.LogDbStoreFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.AppenderAttachable;
import org.apache.log4j.xml.DOMConfigurator;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.InputSource;

/**
 * Internal implementation class of the IPF subsystem.
 */
public class LogIPFConfigure {
	/**
	 * appender-ref is an element contained within a category and
	 * specifies which appenders map to the category...
	 * but the list of appenders must be defined.
	 */
	private final static String APPENDER_REF_TAG="appender-ref";

	/**
	 * appender is an element contained within a configuration element
	 * and contains information to define an appender.
	 */
	private final static String APPENDER_TAG="appender";
	private final static String APPENDER_VALUE="appender";
	private final static String LOGGER_VALUE="logger";

	/**
	 * auditLevel is a general config field name for representing
	 * the transaction audit logging level.
	 */
	private final static String AUDITLEVEL = "logLevel";
	private final static String CLASS_ATTR="class";
	private final static String CONFIGURATION_TAG="log4j:configuration";
	/**
	 * param, or parameter tagged elements
	 */
	private final static String PARAMETER_TAG="parameter";
	/**
	 * essential value BASE for indications initialization
	 */
	private final static String IPF_TAG="IPF";
	private final static String LABEL_ATTR="label";
	private final static String LEVEL_TAG="level";
	private final static String LAYOUT_TAG="layout";
	private final static String LOGGER_TAG="logger";
	private final static String CATEGORY_TAG="category";
	private final static String LOGSERVERPORT = "logServerPort";
	private final static String NAME_ATTR="name";
	private final static String PARAM_TAG="param";
	private final static String FILTER_TAG="filter";
	private final static String REF_ATTR="ref";
	private final static String RENDERED_CLASS_ATTR="renderedClass";
	private final static String RENDERER_TAG="renderer";
	private final static String RENDERING_CLASS_ATTR="renderingClass";
	private final static String VALUE_ATTR="value";
	private final static String VALUE_TAG="value";
	private final static String UTF8ENCODING_VALUE="useUTF8Encoding";
	private final static String ENABLE_TCP_VALUE="enableTCPConnection";
	private final static String ENABLE_SSL_VALUE="enableServerSSL";
	private final static String WORKER_THREADS_VALUE="workerThreads";
	private final static String ENABLE_VALUE="enable";
	/**
	 * Instance class names from the IPF configuration. generateServerDOM compares them
	 * case-insensitively to pick the appender builder, and it skips an instance whose class
	 * matches none of them.
	 */
	private final static String CRN_DBMS_APPENDER_CLASS="ipf_database";
	private final static String CRN_FILE_APPENDER_CLASS="file";
	private final static String CRN_NTEVENT_APPENDER_CLASS="eventLog";
	private final static String CRN_REMOTE_APPENDER_CLASS="consolidator";
	private final static String CRN_SYSLOG_APPENDER_CLASS="sysLog";

	/**
	 * Local names that are joined with nsCRN into the qualified names below. Every lookup of
	 * instances, instance, parameter and value elements in the IPF configuration goes through
	 * those QNames, so it matches both the namespace and the local name.
	 */
	private final static String CRN_INSTANCE_TAG="instance";
	private final static String CRN_INSTANCES_TAG="instances";
	private final static String CRN_PARAMETER_TAG="parameter";
	private final static String CRN_VALUE_TAG="value";

	/**
	 * Name under which both the server document and the default client document define the
	 * feedback appender and reference it from their categories.
	 */
	protected static final String FEEDBACK_APPENDER = "FeedbackAppender";

	protected static final Namespace nsCRN = new Namespace( "crn", "http://developer.norbevia.com/schemas/crconfig/1/" );
		// Create a fully qualified Element name
	protected static final QName qnParameter = new QName( CRN_PARAMETER_TAG, nsCRN );
	protected static final QName qnInstances = new QName( CRN_INSTANCES_TAG, nsCRN );
	protected static final QName qnInstance = new QName( CRN_INSTANCE_TAG, nsCRN );
	protected static final QName qnValue = new QName( CRN_VALUE_TAG, nsCRN );

	/**
	 * Port of the log server. initializeIPFBootstrapParams overwrites it from the logServerPort
	 * parameter, and the client documents use it as the target of the clientRemote appender.
	 */
	private static int m_logServerPort = 9362 ; // the default

        /**
         * Both the static initializer and initializeIPFBootstrapParams replace it with the
         * feedbackPort value when that value is non-empty. It becomes the Port of the feedback
         * appender.
         */
        private static int m_logFeedbackPort = 9363; // the default
	/**
	 * The static initializer sets it from the port of the internalDispatcher URL. It becomes 0
	 * when that URL names no port, and 9300 again when the URL cannot be parsed.
	 */
	protected static int m_dispatcherPort = 9300;
	/**
	 * Overwritten by the workerThreads parameter of the IPF element and exposed by
	 * getServerWorkerThreads.
	 */
	private static int m_serverWorkerThreads = 10;
	/**
	 * Passed as the second argument of getValueElement when the IPF element is read.
	 */
	protected static boolean useEncryption = true;
	/**
	 * Levels held as the digit strings that createLoggerInstance maps, for Audit and its RTUsage,
	 * Admin and Other children. initWithRuntime replaces them and generateClientDOM writes them
	 * into the document. An empty string means the logger keeps no level of its own.
	 */
	private static String auditLevel = "5";
	private static String auditRTUsageLevel = "";
	private static String auditAdminLevel = "";
	private static String auditOtherLevel = "";
  private static boolean m_useUTF8Encoding = false;
  private static boolean m_useTCPProtocol = false;
  private static boolean m_useSSL = false;
  /**
   * Driven by lsAuditNativeQuery. update3rdpartyLoggers sets the matching 3rdparty loggers to
   * DEBUG when it is true and to OFF when it is false.
   */
  private static boolean m_nativeQuery = false;
  /**
   * There are two separate first-run flags: firstRuntimeInit belongs to the clientInit path, and
   * m_firstRuntimeInit to the clientIniBering and resumeRNConfig paths. While a flag is true, the
   * matching runtime reader returns true so that the caller builds and applies a full document.
   * After that, the reader only retunes existing loggers.
   */
  private static boolean firstRuntimeInit = true;
  private static boolean m_firstRuntimeInit = true;
  /**
   * Copy of the IPFInternal resource bundle made by the static initializer. createJDBCAppender
   * looks up the driver and the connection template in it, so it stays empty if initialization
   * stops before the copy.
   */
  private static Properties IPFPropRead = new Properties();
  /**
   * Process id returned by the native getDispatcherPID during static initialization, or set later
   * through setProcessID. It stays 0 if the native library cannot be loaded.
   */
  protected static int DispatcherID = 0;
  /**
   * Outcome of the last database appender attempt. createJDBCAppender sets the status to FAILED on
   * entry and to SUCCESS only on a successful return. It stores the connection URL, or the host
   * and name joined by a space on failure, and keeps the message of a failed factory init.
   */
  private static String m_dbInitializationStatus = "";
  private static String m_dbURL = "";
  private static String m_dbErrMessage = "";
  /**
   * Flags and a count of the server appenders that generateServerDOM created successfully.
   * m_serverDBAppenderDefined is set as soon as a database instance is seen, even if creating its
   * appender then fails. These fields are only ever set, never cleared.
   */
  private static boolean m_serverFileAppenderExists = false;
  private static boolean m_serverDBAppenderExists = false;
  private static boolean m_serverDBAppenderDefined = false;
  private static boolean m_serverRemoteAppenderExists = false;
  private static boolean m_serverNTAppenderExists = false;
  private static boolean m_serverSyslogAppenderExists = false;
  private static int m_numberOfServerAppenders = 0;
  /**
   * Maps a component name to the service that owns it, or to several services joined by ';' when
   * the component is shared. For example, JSM maps to as;ds;js;ms;ems in the default mapping.
   * parseIPFStartup fills it.
   */
  private static Map m_compServiceMap = Collections.synchronizedMap(new HashMap());
  /**
   * Maps each service name to a level name that convertIPFBeLevelToLog4jLevel understands, such as
   * Minimal or Request. parseIPFStartup seeds the services with Minimal, and iniRuntimeBering
   * replaces entries with non-empty runtime values. Its key set also decides which services
   * iniRuntimeBering queries and updateServiceLoggers updates.
   */
  private static Map m_serviceLevelMap = Collections.synchronizedMap(new HashMap());

	/**
	 * Implemented in the native LogIPFConfigure library, which the static initializer loads before
	 * calling this method.
	 */
	protected static native int getDispatcherPID();

 /**
  * Replace pattern with replacement within source<br>
  * @param source the source<br>
  * @param pattern the pattern<br>
  * @param replacement the replacement<br>
  */
  private static String replace(String source, String pattern, String replacement) {
		// Copies the text before each match into result, appends the replacement, and resumes just
		// after the match. For example, replace("a-b-c", "-", "--") gives "a--b--c". The pattern
		// must be non-empty, because start advances by the pattern's length after each match.
		int start = 0;
    int index = 0;
    StringBuffer result = new StringBuffer();

    while ((index = source.indexOf(pattern, start)) >= 0) {
			result.append(source.substring(start, index));
			result.append(replacement);
			start = index + pattern.length();
		}

    // Appends the tail after the last match, or the whole source when nothing matched.
    result.append(source.substring(start));

    return result.toString();
	}


	/**
	 * Accessors for the bootstrap values. They return the defaults declared above until
	 * initializeIPFBootstrapParams or the static initializer replaces them.
	 */
	public static boolean useUTF8encoding() {
		return m_useUTF8Encoding;
	}

public static boolean isNativeQueryEnabled() {
		return m_nativeQuery;
	}

public static boolean enableTCP() {
		return m_useTCPProtocol;
	}

public static boolean enableSSL() {
		return m_useSSL;
	}

  public static int getServerPort() {
		return m_logServerPort;
	}

	//add a method to get dispatcher port value
	protected static int getDispatcherPort() {
		return m_dispatcherPort;
	}


	protected static int getFeedbackPort() {
		return m_logFeedbackPort;
	}

  public static int getServerWorkerThreads() {
		return m_serverWorkerThreads;
	}

	/**
	 * Overwrites the PID that the static initializer obtained through the native call.
	 */
	public static void setProcessID(int procID) {
		DispatcherID = procID;
	}

  /**
   * Reads the five runtime audit values, refreshes the bootstrap parameters and stores the new
   * levels. It returns true only while firstRuntimeInit is true, which tells clientInit to build a
   * full client document. On later calls it sets the levels of the existing Audit loggers directly
   * and returns false, so no document is rebuilt. A CCLConfigurationException from either read is
   * rethrown to the caller.
   */
  private static boolean initWithRuntime(ICCLConfiguration cclConfig)
  	throws CCLConfigurationException
  {
    String auditLevelTmp = null;
    String auditRTUsageLevelTmp = null;
    String auditAdminLevelTmp = null;
    String auditOtherLevelTmp = null;
    String auditNativeQueryTmp = null;

    try {
    	auditLevelTmp = cclConfig.getValue("lsAuditLevel", true);
    	auditRTUsageLevelTmp = cclConfig.getValue("lsAuditUsageLevel", true);
    	auditAdminLevelTmp = cclConfig.getValue("lsAuditAdminLevel", true);
    	auditOtherLevelTmp = cclConfig.getValue("lsAuditOtherLevel", true);
    	auditNativeQueryTmp = cclConfig.getValue("lsAuditNativeQuery", true);
    }
    catch (CCLConfigurationException e) {
			LogIPFLog.warn("Failed to get AUDIT LEVEL(S) from ICCLConfiguration; error ", e);
      throw e;
		}

    LogIPFLog.debug(new StringBuffer().append("New AUDIT level set to ").append(auditLevelTmp).toString());
    LogIPFLog.debug(new StringBuffer().append("New AUDIT USAGE level set to ").append(auditRTUsageLevelTmp).toString());
    LogIPFLog.debug(new StringBuffer().append("New AUDIT ADMIN level set to ").append(auditAdminLevelTmp).toString());
    LogIPFLog.debug(new StringBuffer().append("New AUDIT OTHER level set to ").append(auditOtherLevelTmp).toString());

    try {
    	// Passing null skips the collection of appender instances, so only the ports, the flags
    	// and the SSL setting are refreshed here.
    	initializeIPFBootstrapParams(cclConfig, null);
    }
    catch (CCLConfigurationException e) {
		  throw e;
		}

    if (false == firstRuntimeInit &&
        auditLevel.equals(auditLevelTmp) &&
        auditRTUsageLevel.equals(auditRTUsageLevelTmp) &&
        auditAdminLevel.equals(auditAdminLevelTmp) &&
        auditOtherLevel.equals(auditOtherLevelTmp) &&
        auditNativeQueryTmp.equalsIgnoreCase("false") && false == m_nativeQuery &&
        auditNativeQueryTmp.equalsIgnoreCase("true") && true == m_nativeQuery) {
        LogIPFLog.debug("No change in runtime parameters");
		  return false;
    }

    // An empty audit level keeps the previous one
    if (auditLevelTmp.length() != 0) {
		  auditLevel = auditLevelTmp;
		}
    // The other three levels are copied even when empty. An empty one later clears that logger's
    // own level, so the logger inherits the level of its Audit parent.
    auditRTUsageLevel = auditRTUsageLevelTmp;
		auditAdminLevel = auditAdminLevelTmp;
		auditOtherLevel = auditOtherLevelTmp;
		// Any value other than true, in any letter case, turns native query logging off.
		if (auditNativeQueryTmp.equalsIgnoreCase("true")) {
		  m_nativeQuery = true;
		}
		else {
		  m_nativeQuery = false;
		}

    // On later runs the loggers already exist from the first document, so their levels are set on
    // them directly rather than through DOMConfigurator.
    if (false == firstRuntimeInit) {
      LogTypedLogger tmpAuditLog = (LogTypedLogger)Logger.getLogger("Audit", LogTypedLogger.factory);
			if (auditLevel.length() == 0) {
			  tmpAuditLog.setLevel(null);
			}
			else {
        // An unrecognised digit leaves the logger's previous level in place, because
        // convertIPFLevelToLog4jLevel handles only 1 to 5.
        convertIPFLevelToLog4jLevel(tmpAuditLog, auditLevel);
			}

		  LogTypedLogger tmpAuditRTLog = (LogTypedLogger)Logger.getLogger("Audit.RTUsage", LogTypedLogger.factory);
      if (auditRTUsageLevel.length() == 0) {
			  tmpAuditRTLog.setLevel(null);
			}
			else {
        convertIPFLevelToLog4jLevel(tmpAuditRTLog, auditRTUsageLevel);
			}

		  LogTypedLogger tmpAuditAdmLog = (LogTypedLogger)Logger.getLogger("Audit.Admin", LogTypedLogger.factory);
      if (auditAdminLevel.length() == 0) {
			  tmpAuditAdmLog.setLevel(null);
			}
      else {
        convertIPFLevelToLog4jLevel(tmpAuditAdmLog, auditAdminLevel);
			}

		  LogTypedLogger tmpAuditOtLog = (LogTypedLogger)Logger.getLogger("Audit.Other", LogTypedLogger.factory);
			if (auditOtherLevel.length() == 0) {
			  tmpAuditOtLog.setLevel(null);
			}
			else {
        convertIPFLevelToLog4jLevel(tmpAuditOtLog, auditOtherLevel);
			}

			// Re-applies m_nativeQuery, which may have just changed, to the 3rdparty loggers.
			update3rdpartyLoggers();
			return false;
		}

		return true;
	}
	
    /**
     * Per-service counterpart of initWithRuntime. On the first run it refreshes the bootstrap
     * parameters. Then, for every service in m_serviceLevelMap, it reads the runtime level and
     * stores the non-empty ones. On the first run it returns true so the caller builds a document.
     * Otherwise it pushes the new levels onto existing loggers, notifies the config observers and
     * returns false.
     */
    private static boolean iniRuntimeBering(ICCLConfiguration cclConfig)
  	throws CCLConfigurationException
  {
    LogIPFLog.debug("LogIPFConfiguration::iniRuntimeBering(cclConfig) - begin.");
        
    if (true == m_firstRuntimeInit) {
        try {
    	    initializeIPFBootstrapParams(cclConfig, null);
        }
        catch (CCLConfigurationException e) {
            LogIPFLog.warn("LogIPFConfiguration::iniRuntimeBering(cclConfig) - Failed to get AUDIT LEVEL(S) from ICCLConfiguration; error ", e);
	    throw e;
	}
    }
    
    // Get all the known services from the service level map and try to look up the levels for the services from the ICCL
    // Note - the set of services is read from the startup file by the static initializer for this class.
    Collection services = m_serviceLevelMap.keySet();
    Iterator servIter = services.iterator(); 
    String servName = "";
    // This local variable shadows the static auditLevel field, so the Audit level that
    // initWithRuntime uses is not touched here.
    String auditLevel = "";
    
    while (servIter.hasNext()) {
    	// For each service, get the corresponding runtime AuditLevel
        try {
            servName = (String)servIter.next();
    	    // For the service ds the key read is dsAuditLevel. A null or empty answer keeps the
    	    // level already in the map.
    	    auditLevel = cclConfig.getValue(servName+"AuditLevel", true);
	    LogIPFLog.debug("LogIPFConfiguration::iniRuntimeBering(cclConfig) - For service " + "[" + servName + "]" + " level is " +
	                                                                      "[" + auditLevel +"]");
            if (null != auditLevel && auditLevel.length() != 0) {
	    m_serviceLevelMap.put(servName, auditLevel);//Inject the new stringValue
		}
        }
        catch (CCLConfigurationException e) {
            LogIPFLog.error("LogIPFConfiguration::iniRuntimeBering(cclConfig) - Failed to get AUDIT LEVEL(S) from ICCLConfiguration; error ", e);
	    throw e;
	}
    }
    
    if (false == m_firstRuntimeInit) {
        // Update the loggers with the new audit levels retrieved from the ICCL. 
        LogIPFLog.debug("LogIPFConfiguration::iniRuntimeBering(cclConfig) - NOT firstRuntimeInit, update loggers and return false.");
    	// Levels are applied to the loggers before the observers are notified, so the observers
    	// see the updated levels.
    	updateServiceLoggers();
		update3rdpartyLoggers();
        // NOTE: update all observers the audit level has changed 
        LogIPFControl.notifyConfigObservers();
		return false;        
    }
    LogIPFLog.debug("LogIPFConfiguration::iniRuntimeBering(cclConfig) - end.");
    return true;
    }

  /**
   * Configures the log server side. A null configuration does nothing. Otherwise the bootstrap
   * parameters are read together with the appender instances, turned into a document by
   * generateServerDOM and applied. The method is synchronized on the class, which serializes it
   * with resumeRNConfig.
   */
  public static synchronized void serverInit(ICCLConfiguration cclConfig)
  throws CCLConfigurationException {
  	LogIPFLog.debug("LogIPFConfiguration::serverInit(cclConfig) - begin");
  	if (cclConfig == null) {
    	LogIPFLog.debug("LogIPFConfiguration::serverInit(cclConfig) - called with a NULL ICCLConfiguration, return");
      return;
  	}
  	
		// Filled by initializeIPFBootstrapParams with the instance elements of the instances block
		// named appender.
		LinkedList instanceElementList = new LinkedList();
	  try {
    	initializeIPFBootstrapParams(cclConfig, instanceElementList); // may throw CCLConfigurationException
    }
    catch (CCLConfigurationException e) {
			LogIPFLog.error("LogIPFConfiguration::serverInit(cclConfig) - exception while calling initializeIPFBootstrapParams(): ", e);
      throw e;
		}

    Document doc = DocumentHelper.createDocument();
    generateServerDOM(doc, instanceElementList);
    // DOMConfigurator takes a W3C element, so the dom4j document is serialized and reparsed first.
    DOMConfigurator.configure(getDocAsW3C(doc).getDocumentElement());

		// Keep the server logger from also writing to the appenders of its ancestors
		LogManager.getLogger("server").setAdditivity(false);
    LogIPFLog.debug("LogIPFConfiguration::serverInit(cclConfig) - end.");
  }

  /**
   * Configures a client process. Nothing happens while LogFileWatchdog.m_ipfConfigFileExists is
   * set. With a configuration object, the first successful call builds the remote client document,
   * and later calls only retune levels inside initWithRuntime and then return early. With null,
   * the default file-based document is built on every call.
   */
  protected static void clientInit(ICCLConfiguration cclConfig)
  	throws CCLConfigurationException
  {
    LogIPFLog.debug("LogIPFConfiguration::clientInit(cclConfig) - begin.");
    //Return EARLY if we are using configuration file to initialize logging
    if (LogFileWatchdog.m_ipfConfigFileExists) {
        LogIPFLog.debug("LogIPFConfiguration::clientInit(cclConfig) - ipfConfigFileExists, return.");
	    return;
	}

        Document doc = DocumentHelper.createDocument();
        if (cclConfig != null) {
            try {
        	    boolean initStat = initWithRuntime(cclConfig);
                if (false == initStat) {
        		LogIPFLog.debug("LogIPFConfiguration::clientInit(cclConfig) - calling initWithRuntime(cclConfig) and return false, return ");
	    	    return;
		}
                // Cleared only after initWithRuntime succeeds, so a failed first attempt is
                // retried as a first run.
                if (true == firstRuntimeInit) {
		    firstRuntimeInit = false;
		}
                generateClientDOM(doc);
	    }
            catch (CCLConfigurationException e) {
        	    LogIPFLog.error("LogIPFConfiguration::clientInit(cclConfig) - exception: ", e);
                throw e;
		}
        }
        else {
            LogIPFLog.debug("LogIPFConfiguration::clientInit(cclConfig) - Initializing IPF client with default configuration ");
    generateDefaultClientDOM(doc);
        }

    // Applied only once the document is complete.
    DOMConfigurator.configure(getDocAsW3C(doc).getDocumentElement());

	    Logger tmpLog;
    // Audit writes only to its own appenders, and Perf and Trace are silenced if they exist.
    // LogManager.exists returns null for a missing logger instead of creating it.
    if (null != (tmpLog = LogManager.exists("Audit"))) {
      tmpLog.setAdditivity(false);
    }

    if (null != (tmpLog = LogManager.exists("Perf"))) {
      tmpLog.setLevel(Level.OFF);
      tmpLog.setAdditivity(false);
    }

    if (null != (tmpLog = LogManager.exists("Trace"))) {
      tmpLog.setLevel(Level.OFF);
      tmpLog.setAdditivity(false);
    }

    update3rdpartyLoggers();
    LogIPFLog.debug("LogIPFConfiguration::clientInit(cclConfig) - end.");
	}


	/**
	 * Per-service counterpart of clientInit, driven by iniRuntimeBering and m_firstRuntimeInit.
	 * Its first run builds a document with Audit at fatal through generateClientDOMBe. Later runs
	 * return as soon as iniRuntimeBering has updated the loggers and notified the observers. When
	 * a document built from a configuration object is applied, the service levels are pushed to
	 * the loggers and the observers are notified at the end.
	 */
	protected static void clientIniBering(ICCLConfiguration cclConfig)
  	throws CCLConfigurationException
  {
    LogIPFLog.debug("LogIPFConfiguration::clientIniBering(cclConfig) - begin.");
    //Return early if we are using configuration file to initialize logging
	if (LogFileWatchdog.m_ipfConfigFileExists) {
        LogIPFLog.debug("LogIPFConfiguration::clientIniBering(cclConfig) - ipfConfigFileExists, return.");
	    return;
	}

        Document doc = DocumentHelper.createDocument();
        if (cclConfig != null) {
            try {
		    boolean initStat = iniRuntimeBering(cclConfig);
                if (false == initStat) {
        		LogIPFLog.debug("LogIPFConfiguration::clientIniBering(cclConfig) - calling iniRuntimeBering(cclConfig) and return false, return ");
	    	    return;
		}
                // Cleared only after iniRuntimeBering succeeds, so a failed first attempt is
                // retried as a first run.
                if (true == m_firstRuntimeInit) {
		    m_firstRuntimeInit = false;
		}
                generateClientDOMBe(doc);
	    }
            catch (CCLConfigurationException e) {
        	    LogIPFLog.error("LogIPFConfiguration::clientIniBering(cclConfig) - exception: ", e);
                throw e;
		}
        }
        else {
            LogIPFLog.debug("LogIPFConfiguration::clientIniBering(cclConfig) - Initializing IPF client with default configuration ");
    generateDefaultClientDOM(doc);
        }

    DOMConfigurator.configure(getDocAsW3C(doc).getDocumentElement());

	    Logger tmpLog;
    if (null != (tmpLog = LogManager.exists("Audit"))) {
      tmpLog.setAdditivity(false);
    }

    if (null != (tmpLog = LogManager.exists("Perf"))) {
      tmpLog.setLevel(Level.OFF);
      tmpLog.setAdditivity(false);
    }

    if (null != (tmpLog = LogManager.exists("Trace"))) {
      tmpLog.setLevel(Level.OFF);
      tmpLog.setAdditivity(false);
    }
    	// With an active CCL config object, update the loggers and notify observers here.
    	if (cclConfig != null) {
    		updateServiceLoggers();
        	update3rdpartyLoggers();
            // NOTE: update all observers the audit level has changed
    		// do notification after update loggers and appenders, so re-used components can send correct messages
    		LogIPFControl.notifyConfigObservers();
    	}
    	
    LogIPFLog.debug("LogIPFConfiguration::clientIniBering(cclConfig) - end.");
	}
	
	/**
	 * Rebuilds the per-service client configuration from the CCLConfigurationFactory instance.
	 * Forcing m_firstRuntimeInit to true makes iniRuntimeBering re-read the bootstrap parameters
	 * and return true, so a full document is built and applied again. Unlike clientIniBering, it
	 * does not check LogFileWatchdog and does not notify the observers.
	 */
	protected static synchronized void resumeRNConfig()
            throws CCLConfigurationException {
        LogIPFLog.debug("LogIPFConfiguration::resumeRNConfig() - begin.");

        Document doc = DocumentHelper.createDocument();
        ICCLConfiguration myConf = CCLConfigurationFactory.getInstance();

        m_firstRuntimeInit = true;   // Internally reset the need to read/initialize missing parameters for auditLevel etc.
        try {
            boolean initStat = iniRuntimeBering(myConf);
            if (false == initStat) {
                LogIPFLog.debug("LogIPFConfiguration::resumeRNConfig() - calling initWithRuntime(cclconfig) return false, return.");
                return;
            }
            m_firstRuntimeInit = false;
            generateClientDOMBe(doc);

        } catch (CCLConfigurationException e) {
            LogIPFLog.error("LogIPFConfiguration::resumeRNConfig() - exception: ", e);
            throw e;
        }

        DOMConfigurator.configure(getDocAsW3C(doc).getDocumentElement());

        Logger tmpLog;
        if (null != (tmpLog = LogManager.exists("Audit"))) {
            tmpLog.setAdditivity(false);
        }
        if (null != (tmpLog = LogManager.exists("Perf"))) {
            tmpLog.setLevel(Level.OFF);
            tmpLog.setAdditivity(false);
        }
        if (null != (tmpLog = LogManager.exists("Trace"))) {
            tmpLog.setLevel(Level.OFF);
            tmpLog.setAdditivity(false);
        }

        // Here the 3rdparty loggers are updated before the service loggers. Both updates follow
        // the configure call, so they act on the loggers the document created.
        update3rdpartyLoggers();
        updateServiceLoggers();
        LogIPFLog.debug("LogIPFConfiguration::resumeRNConfig() - end.");
    }

  /**
   * Serializes the dom4j document into a string writer with an initial capacity of 8192
   * characters, which grows as needed, and parses the text back with a JAXP DocumentBuilder. Any
   * exception is logged at debug level, and the method then returns null.
   */
  protected static org.w3c.dom.Document getDocAsW3C(Document doc) {
		int XML_DOC_SIZE = 8192;
    org.w3c.dom.Document w3cDoc = null;
    try {
      StringWriter sw = new StringWriter(XML_DOC_SIZE);
      XMLWriter writer = new XMLWriter(sw);
      writer.write(doc);
      writer.close();
      String sResultXML = sw.toString();
      StringReader read = new StringReader(sResultXML);
      DocumentBuilderFactory build = DocumentBuilderFactory.newInstance();
      DocumentBuilder docbuilder = build.newDocumentBuilder();
      InputSource input = new InputSource(read);
      w3cDoc = docbuilder.parse(input);
  	} catch(Exception e) {
			LogIPFLog.debug("LogIPFConfiguration::getDocAsW3C - Exception encountered while trying to convert configuration document into W3C Document: ", e);
		}
  	return w3cDoc;
	}

  /**
   * Builds the server document: the root, the renderers, one appender per usable instance, the
   * feedback appender, and a server category that references every successfully created appender
   * plus the feedback appender. With a null list, only the root and the renderers are written and
   * no server category is added.
   */
  private static void generateServerDOM(Document doc, List instanceElementList) {
    LogIPFLog.debug("LogIPFConfiguration::generateServerDOM() - begin.");
    int length;
    Element instanceElement;

    createRootElement(doc);
    createAllRenderers(doc);
    if (null == instanceElementList) {
      LogIPFLog.warn("LogIPFConfiguration::generateServerDOM() - Logserver initialization: No appenders added");
      return;
    }

    length = instanceElementList.size();
		// Holds the names of the appenders that were created successfully. Only these names are
		// referenced from the server category.
		LinkedList appenderNameList = new LinkedList();
    for (int loop=0; loop<length; loop++) {
      instanceElement = (Element)instanceElementList.get(loop);
      if (null == instanceElement) continue;

      String classAttr = instanceElement.attribute(CLASS_ATTR).getValue();
      String nameAttr = instanceElement.attribute(NAME_ATTR).getValue();
      if (null == classAttr || null == nameAttr) continue;

      boolean appenderSuccessfullyCreated = false;

      // A database instance carries its settings one level deeper, in the first instance element
      // of its nested instances block. It is therefore handled apart from the other classes, which
      // read their parameter children directly.
      if (classAttr.equalsIgnoreCase(CRN_DBMS_APPENDER_CLASS)) {
        Element databaseInstancesElement = instanceElement.element(qnInstances);
        Element databaseInstanceElement = databaseInstancesElement.element(qnInstance);
        m_serverDBAppenderDefined = true;
        // createJDBCAppender adds its appender element to the document before validating. After a
        // failure the element stays in the document, but no category refers to it.
        appenderSuccessfullyCreated = createJDBCAppender(doc, nameAttr, databaseInstanceElement);
        if (appenderSuccessfullyCreated) {
          appenderNameList.add(nameAttr);
          ++m_numberOfServerAppenders;
          m_serverDBAppenderExists = true;
        }
      }
      else {
        List instanceParameterElementList = instanceElement.elements(qnParameter);

      if (classAttr.equalsIgnoreCase(CRN_FILE_APPENDER_CLASS)) {
        appenderSuccessfullyCreated = createFileAppender(doc, nameAttr, instanceParameterElementList);
        if (appenderSuccessfullyCreated) {
          appenderNameList.add( nameAttr);
          ++m_numberOfServerAppenders;
          m_serverFileAppenderExists = true;
        }
      }
      else if (classAttr.equalsIgnoreCase(CRN_NTEVENT_APPENDER_CLASS)) {
        appenderSuccessfullyCreated = createNTEventLogAppender(doc, nameAttr, instanceParameterElementList);
        if (appenderSuccessfullyCreated) {
          appenderNameList.add(nameAttr);
          ++m_numberOfServerAppenders;
          m_serverNTAppenderExists = true;
        }
      }
      else if (classAttr.equalsIgnoreCase(CRN_SYSLOG_APPENDER_CLASS)) {
        appenderSuccessfullyCreated = createSyslogAppender(doc, nameAttr, instanceParameterElementList);
				if (appenderSuccessfullyCreated) {
					appenderNameList.add(nameAttr);
          ++m_numberOfServerAppenders;
          m_serverSyslogAppenderExists = true;
        }
      }
      else if (classAttr.equalsIgnoreCase(CRN_REMOTE_APPENDER_CLASS)) {
        appenderSuccessfullyCreated = createTcpAppender(doc, nameAttr, instanceParameterElementList);
        if (appenderSuccessfullyCreated) {
          appenderNameList.add(nameAttr);
          ++m_numberOfServerAppenders;
          m_serverRemoteAppenderExists = true;
        }
      }
      }
    }

    // Feedback appender on the local feedback port, fatal messages only
    Element cnfgAppenderElement = DocumentHelper.createElement(APPENDER_TAG);
    // The same LogLocalUDPAppender class is pointed at m_logFeedbackPort here, while the client
    // documents point it at m_logServerPort.
    createAppenderElement(FEEDBACK_APPENDER, "com.norbevia.indications.LogLocalUDPAppender", cnfgAppenderElement);
    addParameterNameStringValue("Port", String.valueOf(m_logFeedbackPort), cnfgAppenderElement);
    addParameterNameStringValue("Threshold", "fatal", cnfgAppenderElement);
    // Messages containing UpgradeDetails are not sent to the feedback appender.
    addFilterParamsNameValue(cnfgAppenderElement, "org.apache.log4j.varia.StringMatchFilter", "StringToMatch", "UpgradeDetails", "AcceptOnMatch", "false");
    doc.getRootElement().add(cnfgAppenderElement);
    appenderNameList.add(FEEDBACK_APPENDER);
    if (0 == m_numberOfServerAppenders) {}
    // The level "5" falls into the debug branch of createLoggerInstance.
    createLoggerInstance(doc, "server", "5", appenderNameList);
		appenderNameList.clear();
    appenderNameList = null;
    LogIPFLog.debug("LogIPFConfiguration::generateServerDOM() - end.");
  }

  /**
   * Builds the client document for clientInit. It defines one appender named clientRemote that
   * sends to the log server port, over local UDP by default or over TCP when enableTCPConnection
   * is true. Any exception is logged and leaves the document partly built.
   */
  private static void generateClientDOM(Document doc) {
    LogIPFLog.debug("LogIPFConfiguration::generateClientDOM() - begin.");

    try {
      createRootElement(doc);
      createAllRenderers(doc);
      Element appenderElement = DocumentHelper.createElement(APPENDER_TAG);
    if (!m_useTCPProtocol) {
      createAppenderElement("clientRemote", "com.norbevia.indications.LogLocalUDPAppender", appenderElement);
	    addParameterNameStringValue("Port", String.valueOf(m_logServerPort), appenderElement);
    }
    else {
      createAppenderElement("clientRemote", "com.norbevia.indications.LogTCPSocketAppender", appenderElement);

	    // The TCP target is this host's own address. If the lookup throws, the four-byte array
	    // allocated here is used unchanged.
	    byte[] ipaddr = new byte[4];
	    try {
	      ipaddr = InetAddress.getLocalHost().getAddress();
	    } catch (Exception ex) {}
	    StringBuffer ipaddrStr = new StringBuffer(15);
	    // Adding 256 and taking the remainder turns a signed byte into the range 0 to 255: the
	    // byte -64 becomes (-64+256)%256 = 192, and the byte 10 stays 10. Only the first four
	    // bytes are formatted.
	    ipaddrStr.append("").append((ipaddr[0]+256)%256);
	    ipaddrStr.append(".").append((ipaddr[1]+256)%256);
	    ipaddrStr.append(".").append((ipaddr[2]+256)%256);
	    ipaddrStr.append(".").append((ipaddr[3]+256)%256);

	    addParameterNameStringValue("remoteHost", ipaddrStr.toString(), appenderElement);
	    addParameterNameStringValue("Port", String.valueOf(m_logServerPort), appenderElement);
      if(m_useSSL) {
        addParameterNameStringValue("Secure", "true", appenderElement);
      } else {
        addParameterNameStringValue("Secure", "false", appenderElement);
      }
    }

      doc.getRootElement().add(appenderElement);
      appenderElement = null;

	    // Only Audit references clientRemote. The three Audit children get only levels and reach
	    // clientRemote through Audit, because log4j child loggers are additive by default. Audit's
	    // own additivity is turned off after configuration.
	    LinkedList clientAppenderList =  new LinkedList();
      clientAppenderList.add("clientRemote");
      createLoggerInstance(doc, "Audit", auditLevel, clientAppenderList);
      // Passing null appenders writes a category with only a level. An empty level instead resets
      // the logger and writes no category.
      createLoggerInstance(doc, "Audit.RTUsage", auditRTUsageLevel, null);
      createLoggerInstance(doc, "Audit.Admin", auditAdminLevel, null);
      createLoggerInstance(doc, "Audit.Other", auditOtherLevel, null);
      clientAppenderList = null;

    }
    catch (Exception ex) {
			LogIPFLog.error("LogIPFConfiguration::generateClientDOM() - exception while generate client dom: ", ex);
    }
    LogIPFLog.debug("LogIPFConfiguration::generateClientDOM() - end.");

  }

  /**
   * Builds the same remote appender as generateClientDOM. The only category is Audit at level 1,
   * which is fatal. updateServiceLoggers applies the per-service levels to individual loggers
   * afterwards.
   */
  private static void generateClientDOMBe(Document doc) {
    LogIPFLog.debug("LogIPFConfiguration::generateClientDOMBe() - begin.");

    try {
      createRootElement(doc);
      createAllRenderers(doc);
      Element appenderElement = DocumentHelper.createElement(APPENDER_TAG);
    if (!m_useTCPProtocol) {
      createAppenderElement("clientRemote", "com.norbevia.indications.LogLocalUDPAppender", appenderElement);
	    addParameterNameStringValue("Port", String.valueOf(m_logServerPort), appenderElement);
    }
    else {
      createAppenderElement("clientRemote", "com.norbevia.indications.LogTCPSocketAppender", appenderElement);

	    byte[] ipaddr = new byte[4];
	    try {
	      ipaddr = InetAddress.getLocalHost().getAddress();
	    } catch (Exception ex) {
	        LogIPFLog.warn("LogIPFConfiguration::generateClientDOMBe() - exception while get IP address: ", ex);
            }

	    StringBuffer ipaddrStr = new StringBuffer(15);
	    ipaddrStr.append("").append((ipaddr[0]+256)%256);
	    ipaddrStr.append(".").append((ipaddr[1]+256)%256);
	    ipaddrStr.append(".").append((ipaddr[2]+256)%256);
	    ipaddrStr.append(".").append((ipaddr[3]+256)%256);

	    addParameterNameStringValue("remoteHost", ipaddrStr.toString(), appenderElement);
	    addParameterNameStringValue("Port", String.valueOf(m_logServerPort), appenderElement);
        if(m_useSSL) {
          addParameterNameStringValue("Secure", "true", appenderElement);
        } else {
          addParameterNameStringValue("Secure", "false", appenderElement);
        }
    }

      doc.getRootElement().add(appenderElement); // Appends the appanderElement to the root element of the Doc
      appenderElement = null;

	    LinkedList clientAppenderList =  new LinkedList();
      clientAppenderList.add("clientRemote");
      createLoggerInstance(doc, "Audit", "1", clientAppenderList);
      clientAppenderList = null;
    }
    catch (Exception ex) {
			LogIPFLog.error("LogIPFConfiguration::generateClientDOMBe() - exception while generate client dom: ", ex);
    }
    LogIPFLog.debug("LogIPFConfiguration::generateClientDOMBe() - end.");

  }

  /**
   * Fallback document used when no configuration object is given. It defines a rolling file
   * appender plus the feedback appender, and references both from Audit at fatal and from Perf and
   * Trace at off.
   */
  private static void generateDefaultClientDOM(Document doc) {
    LogIPFLog.debug("LogIPFConfiguration::generateDefaultClientDOM() - begin.");

    try {
      createRootElement(doc);
      createAllRenderers(doc);

      /* put default client local file appender into xml doc */
      Element fileAppenderElement = DocumentHelper.createElement(APPENDER_TAG);
      createAppenderElement("clientFile", "org.apache.log4j.RollingFileAppender", fileAppenderElement);

			// A fresh configuration object is created and initialised only to resolve the relative
			// log path. If init fails, the relative path is written unchanged.
			ICCLConfiguration myConf = CCLConfigurationFactory.createConfiguration();
      String appenderFilename;
      try {
				myConf.init();
        appenderFilename = myConf.resolveEffectivePath("../logs/cogserver.log");
			}
      catch (CCLConfigurationException e) {
				LogIPFLog.error("LogIPFConfiguration::generateDefaultClientDOM() - ICCLConfiguration.init() call failed - cogserver.log has a relative path", e);
        appenderFilename = "../logs/cogserver.log";
			}

      addParameterNameStringValue("File", convertToUnixStyleSep(appenderFilename), fileAppenderElement);
      // 10485760 bytes is 10 × 1048576, that is 10 megabytes, and one backup file is kept on
      // rollover.
      addParameterNameStringValue("MaximumFileSize", "10485760", fileAppenderElement);
      addParameterNameStringValue("MaxBackupIndex", "1", fileAppenderElement);
      addLayoutTag("%m%n", fileAppenderElement);

      doc.getRootElement().add(fileAppenderElement);

      // Feedback appender on the local feedback port, fatal messages only
      Element cnfgAppenderElement = DocumentHelper.createElement(APPENDER_TAG);
      createAppenderElement(FEEDBACK_APPENDER, "com.norbevia.indications.LogLocalUDPAppender", cnfgAppenderElement);
      addParameterNameStringValue("Port", String.valueOf(m_logFeedbackPort), cnfgAppenderElement);
      addParameterNameStringValue("Threshold", "fatal", cnfgAppenderElement);
      doc.getRootElement().add(cnfgAppenderElement);

	    LinkedList clientAppenderList =  new LinkedList();
      clientAppenderList.add("clientFile");
      clientAppenderList.add(FEEDBACK_APPENDER);
      createLoggerInstance(doc, "Audit", "1", clientAppenderList);
      createLoggerInstance(doc, "Perf", "0", clientAppenderList);
      createLoggerInstance(doc, "Trace", "0", clientAppenderList);
      clientAppenderList = null;

  }
    catch (Exception ex) {
			LogIPFLog.error("LogIPFConfiguration::generateDefaultClientDOM() - exception while generate default client dom: ", ex);
    }
    LogIPFLog.debug("LogIPFConfiguration::generateDefaultClientDOM() - end.");
  }

  /**
   * Adds a database appender built from a database instance. It collects the user, password,
   * server, name, specifier and service name, looks up the driver and the connection template for
   * the database class, fills the template, and initialises a LogDbStoreFactory with the same
   * values. It returns false when the driver or the template is missing, the template has an
   * unexpected token count, a required host is empty, or the factory init fails.
   */
  private static boolean createJDBCAppender(Document doc, String appenderName, Element dbInstanceElement) {

    int length;
    LogIPFLog.debug("LogIPFConfiguration::createJDBCAppender() - begin.");

    Element appenderElement = doc.getRootElement().addElement(APPENDER_TAG);
    createAppenderElement(appenderName, "com.norbevia.indications.LogJDBCAppender", appenderElement);

    // The class attribute of the database instance selects the property keys below and the
    // template branch.
    String databaseType    = dbInstanceElement.attributeValue(CLASS_ATTR);
    List dbInstanceParameterElementList   = dbInstanceElement.elements(qnParameter);
    length                        = dbInstanceParameterElementList.size();

    String serverHost      = "";
    String databaseName    = "";
    String databaseSpecifier = "";
    String dbUser          = "";
    String dbPassword      = "";

    Element dbInstanceParameterElement, valueElement;
    LogDbStoreFactory newFactory = new LogDbStoreFactory();
    // Marked FAILED up front so that every early return leaves FAILED behind; only the final step
    // sets SUCCESS.
    m_dbInitializationStatus = "FAILED";
    for (int loop = 0; loop < length; loop++) {
      dbInstanceParameterElement = (Element)dbInstanceParameterElementList.get(loop);
      String nameAttr = dbInstanceParameterElement.attributeValue(NAME_ATTR);
      if (null == nameAttr) continue;

      valueElement = dbInstanceParameterElement.element(qnValue);
      // Parameter names are matched case-insensitively. The name and servicename parameters both
      // fill databaseName, so whichever comes later in the list wins.
      if      (nameAttr.equalsIgnoreCase("user")) {
        // The user parameter holds a credential element. Its username and password texts go both
        // into the appender params and into the factory.
        Element credentialElement = valueElement.element("credential");
        dbUser = credentialElement.elementText("username");
        addParameterNameStringValue("User", dbUser, appenderElement);
        newFactory.setUser(dbUser);

        dbPassword = credentialElement.elementText("password");
        addParameterNameStringValue("Password", dbPassword, appenderElement);
        newFactory.setPassword(dbPassword);
        	}
      else if (nameAttr.equalsIgnoreCase("server")) {
        serverHost = valueElement.getText();
		      }
      else if (nameAttr.equalsIgnoreCase("name")) {
        databaseName = valueElement.getText();
		      }
      else if (nameAttr.equalsIgnoreCase("specifier")) {
        databaseSpecifier = valueElement.getText();
	    }
      else if (nameAttr.equalsIgnoreCase("servicename")) {
        databaseName = valueElement.getText();
      }
    }

	  // The database name reaches the factory even if the driver lookup below then fails.
	  newFactory.setDBName(databaseName);

    // For a class value t the keys read are IPFDbDrivert and IPFDatabaset. These Properties
    // lookups are case-sensitive, while the template branches below compare the class
    // case-insensitively.
    String driverString = IPFPropRead.getProperty("IPFDbDriver" + databaseType);
    if (null != driverString) {
	    addParameterNameStringValue("Driver", driverString, appenderElement);
	    newFactory.setDriver(driverString);
    	LogIPFLog.debug("LogIPFConfiguration::createJDBCAppender() - Setting DB Driver to: " + driverString);
    }
    else {
    	LogIPFLog.warn("LogIPFConfiguration::createJDBCAppender() - IPFInternal.properties file is missing the " + databaseType + " driver");
    	LogIPFLog.debug("LogIPFConfiguration::createJDBCAppender() - Available properties are:");
      Enumeration e = IPFPropRead.propertyNames();
      while (e.hasMoreElements()) {
		    LogIPFLog.debug(e.nextElement().toString());
      }
      // On each failure path, m_dbURL records the host and the database name separated by a space,
      // for getDBURL.
      m_dbURL = new StringBuffer().append(serverHost).append(" ").append(databaseName).toString();
      LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::createJDBCAppender() - set m_dbURL to '").append(m_dbURL).append("', return false").toString());
      return false;
    }

    String dbConnectionString = IPFPropRead.getProperty("IPFDatabase" + databaseType);
    if (null != dbConnectionString) {
      // The template is split on braces, with the braces dropped, and countTokens is taken before
      // any token is consumed. For a template shaped A{x}B{y}, the tokens are A, x, B and y. The
      // placeholder names are skipped and the URL becomes A, host, B and database name, so host h1
      // and name n1 give Ah1Bn1.
      StringTokenizer st = new StringTokenizer(dbConnectionString, "{}", false);
      int noOfTokens = st.countTokens();
      String dbConnectionStringUpd = st.nextToken();
      // Skips the first placeholder name.
      st.nextToken(); //just ignore this token
      // Each accepted branch sets a value from 1 to 7. The unmatched case returns before 0 could
      // be written to DBType or passed to the factory.
      int dbType = 0;
      if (databaseType.equalsIgnoreCase("microsoft") && (noOfTokens == 4))
      {
        dbType = 2; // SQL Server
        if (serverHost.length() == 0)
        {
          LogIPFLog.warn("LogIPFConfiguration::createJDBCAppender() - failed to read the MSSQLDB database server and port from CFGAPI");
          m_dbURL = new StringBuffer().append(serverHost).append(" ").append(databaseName).toString();
          LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::createJDBCAppender() - set m_dbURL to '").append(m_dbURL).append("', return false").toString());
          return false;
      }
        dbConnectionStringUpd = new StringBuffer().append(dbConnectionStringUpd).append(serverHost).append(st.nextToken()).append(databaseName).toString();
      }
      else if (databaseType.equalsIgnoreCase("microsoftwinauth") && (noOfTokens == 5))
      {
        dbType = 7; // SQL Server with Windows authentication
        if (serverHost.length() == 0)
        {
          LogIPFLog.warn("LogIPFConfiguration::createJDBCAppender() - failed to read the SSQLWinAuthDB database server and port from CFGAPI");
          m_dbURL = new StringBuffer().append(serverHost).append(" ").append(databaseName).toString();
          LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::createJDBCAppender() - set m_dbURL to '").append(m_dbURL).append("', return false").toString());
          return false;
      }
        dbConnectionStringUpd = new StringBuffer().append(dbConnectionStringUpd).append(serverHost).append(st.nextToken()).append(databaseName).toString();
        st.nextToken(); // Ignore Authentication info option
        dbConnectionStringUpd = new StringBuffer().append(dbConnectionStringUpd).append(st.nextToken()).toString();
    }
      else if (databaseType.equalsIgnoreCase("oracle") && (noOfTokens == 4))
      {
        dbType = 1; // Oracle
        dbConnectionStringUpd = new StringBuffer().append(dbConnectionStringUpd).append(serverHost).append(st.nextToken()).append(databaseName).toString();
      }
      else if (databaseType.equalsIgnoreCase("db2") && (noOfTokens == 2))
      {
        dbType = 3; // DB2
        dbConnectionStringUpd = new StringBuffer().append(dbConnectionStringUpd).append(databaseName).toString();
      }
      else if (databaseType.equalsIgnoreCase("oracleadvanced") && (noOfTokens == 2))
      {
        dbType = 4; // Oracle with connection specifier
        dbConnectionStringUpd = new StringBuffer().append(dbConnectionStringUpd).append(databaseSpecifier).toString();
      }
      else if (databaseType.equalsIgnoreCase("sybase") && (noOfTokens == 4))
      {
        dbType = 5; // Sybase
        if (serverHost.length() == 0)
        {
          LogIPFLog.warn("LogIPFConfiguration::createJDBCAppender() - failed to read the SybaseDB database server and port from CFGAPI");
          m_dbURL = new StringBuffer().append(serverHost).append(" ").append(databaseName).toString();
          LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::createJDBCAppender() - set m_dbURL to '").append(m_dbURL).append("', return false").toString());
          return false;
    }
        dbConnectionStringUpd = new StringBuffer().append(dbConnectionStringUpd).append(serverHost).append(st.nextToken()).append(databaseName).toString();
      }
      else if (databaseType.equalsIgnoreCase("derby") && (noOfTokens == 4))
      {
        dbType = 6; // Derby
        if (serverHost.length() == 0)
        {
          LogIPFLog.warn("LogIPFConfiguration::createJDBCAppender() - failed to read the DerbyDB database server and port from CFGAPI");
          m_dbURL = new StringBuffer().append(serverHost).append(" ").append(databaseName).toString();
          LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::createJDBCAppender() - set m_dbURL to '").append(m_dbURL).append("', return false").toString());
          return false;
    }
        dbConnectionStringUpd = new StringBuffer().append(dbConnectionStringUpd).append(serverHost).append(st.nextToken()).append(databaseName).toString();
      }
      else
      {
        LogIPFLog.warn("LogIPFConfiguration::createJDBCAppender() - IPFInternal.properties file has corrupted entry for " + databaseType + " connection string");
        m_dbURL = new StringBuffer().append(serverHost).append(" ").append(databaseName).toString();
        LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::createJDBCAppender() - set m_dbURL to '").append(m_dbURL).append("', return false").toString());
        return false;
              }
      LogIPFLog.debug("LogIPFConfiguration::createJDBCAppender() - Setting DB Connection to: " + dbConnectionStringUpd);

	    // Need to convert embedded \ to \\ in dbConnectionStringUpd
	    if (dbConnectionStringUpd.indexOf('\\') != 0) {
	      String from = new String("\\");
              String to = new String("\\\\");
              String tDbString = replace(dbConnectionStringUpd, from, to);
	      LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::createJDBCAppender() - Replaced DB string [").append(dbConnectionStringUpd).append("] with [").append(tDbString).append("]").toString());
              addParameterNameStringValue("URL", tDbString, appenderElement);
	 }
	    else
              addParameterNameStringValue("URL", dbConnectionStringUpd, appenderElement);

      // The factory and m_dbURL get the filled template with single backslashes. Only the URL
      // param written into the log4j document gets the doubled form.
      newFactory.setURL(dbConnectionStringUpd);
      m_dbURL = dbConnectionStringUpd;

	    addParameterNameStringValue("DBType", Integer.toString(dbType), appenderElement);

			newFactory.setType(dbType);

      // A failed factory init keeps its message for getDBErrorMessage, and the status stays
      // FAILED.
      try {
        newFactory.init();
			}
      catch (Exception e) {
        m_dbErrMessage = e.getMessage();
				LogIPFLog.error("LogIPFConfiguration::createJDBCAppender() - Call to LogDBStoreFactory.init() failed for database: " + databaseName, e);
	    return false;
	  }
    }
    else
    {
			LogIPFLog.warn("LogIPFConfiguration::createJDBCAppender() - IPFInternal.properties file is missing the " + databaseType + " connection string");
		  m_dbURL = new StringBuffer().append(serverHost).append(" ").append(databaseName).toString();
			LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::createJDBCAppender() - set m_dbURL to '").append(m_dbURL).append("', return false").toString());
		  return false;
		}

    // The first filter drops events of exactly INFO level, and the second drops messages
    // containing server.Audit.IPF. Events that neither filter rejects are written.
    addFilterParamsNameValue(appenderElement, "org.apache.log4j.varia.LevelMatchFilter", "LevelToMatch", "info", "AcceptOnMatch", "false");
    addFilterParamsNameValue(appenderElement, "org.apache.log4j.varia.StringMatchFilter", "StringToMatch", "server.Audit.IPF", "AcceptOnMatch", "false");
    m_dbInitializationStatus = "SUCCESS";  // This should be updated only when returning true in this method
    LogIPFLog.debug("LogIPFConfiguration::createJDBCAppender() - end.");

	return true;
	}

	/**
	 * Creates any missing parent directories of the log file before log4j opens it. The path must
	 * have a parent component, because getParentFile returns null otherwise.
	 */
	private static void verifyPath(String pathStr) {
    File parentPath = (new File(pathStr)).getParentFile();
    if ( ! parentPath.exists()) parentPath.mkdirs();
  }

	/**
	 * Adds a rolling file appender. It reads the file path from appenderName, the size in
	 * megabytes from appenderMaxSize and the backup count from appenderRollOver, and ignores
	 * parameters with other names. It also adds UTF-8 encoding when that is enabled, plus a %m%n
	 * layout. It always returns true.
	 */
	private static boolean createFileAppender(Document doc, String appenderName, List parameterElementList) {

		int length, loop, fileSize;
		String parameterValue, nameAttr;
		LogIPFLog.debug("LogIPFConfiguration::createFileAppender() - begin.");

		Element appenderElement = doc.getRootElement().addElement(APPENDER_TAG);
		createAppenderElement(appenderName, "org.apache.log4j.RollingFileAppender", appenderElement);

		length = parameterElementList.size();
		Element parameterElement;

		for (loop =0 ; loop < length; loop++) {
			parameterElement = (Element)parameterElementList.get(loop);
			nameAttr = parameterElement.attributeValue(NAME_ATTR);
			if (null == nameAttr) continue;

			parameterValue = parameterElement.elementText(qnValue);
			if      (nameAttr.equalsIgnoreCase("appenderName")) {
        	LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::createFileAppender() - Relative file path set to: ").append(parameterValue).toString());
          // Resolving the relative path needs an initialised configuration object. If that init
          // fails, the value is used as given.
          ICCLConfiguration myConf = CCLConfigurationFactory.createConfiguration();
          String appenderFilename = "";
	      try {
          myConf.init();
          appenderFilename = myConf.resolveEffectivePath(parameterValue);
		    } catch (CCLConfigurationException e) {
        	LogIPFLog.warn("LogIPFConfiguration::createFileAppender() - ICCLConfiguration.init() call failed: ", e);
          appenderFilename = parameterValue;
			    }
          verifyPath(appenderFilename);
          addParameterNameStringValue("File", convertToUnixStyleSep(appenderFilename), appenderElement);
          LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::createFileAppender() - Resolved file path : ").append(convertToUnixStyleSep(appenderFilename)).toString());
				}
      else if (nameAttr.equalsIgnoreCase("appenderMaxSize")) {
        // A non-numeric size falls back to 10, which gives 10 × 1048576 = 10485760 bytes. Because
        // the product is an int, sizes up to 2047 megabytes fit.
        fileSize = 10;
        try {
            fileSize = Integer.parseInt(parameterValue);
          } catch (NumberFormatException ne) { } // Use default value
        fileSize*=1048576; // megabytes to bytes
        addParameterNameStringValue("MaximumFileSize", String.valueOf(fileSize), appenderElement);
	}
      else if (nameAttr.equalsIgnoreCase("appenderRollOver")) {
        addParameterNameStringValue("MaxBackupIndex", parameterValue,	appenderElement);
			}
		}

    // The encoding is added after the loop, so it does not depend on parameter order.
    if (m_useUTF8Encoding) {
      addParameterNameStringValue("Encoding", "UTF-8", appenderElement);
  	}

    addLayoutTag("%m%n", appenderElement);
    LogIPFLog.debug("LogIPFConfiguration::createFileAppender() - end.");
  return true;
	}


  /**
   * Adds a log4j SyslogAppender. The host, facility and facilityPrinting parameters, matched
   * case-insensitively, become SyslogHost, Facility and FacilityPrinting. It always returns true.
   */
  private static boolean createSyslogAppender(Document doc, String appenderName, List parameterElementList) {

    int length, loop;
    String parameterValue, nameAttr;
    LogIPFLog.debug("LogIPFConfiguration::createSyslogAppender() - begin.");

    Element appenderElement = doc.getRootElement().addElement(APPENDER_TAG);
    createAppenderElement(appenderName, "org.apache.log4j.net.SyslogAppender", appenderElement);

    length = parameterElementList.size();
    Element parameterElement;

    for (loop =0 ; loop < length; loop++) {
      parameterElement = (Element)parameterElementList.get(loop);
      nameAttr = parameterElement.attributeValue(NAME_ATTR);
      if (null == nameAttr) continue;

	    parameterValue = parameterElement.elementText(qnValue);
    	if      (nameAttr.equalsIgnoreCase("host")) {
        addParameterNameStringValue("SyslogHost", parameterValue, appenderElement);
      }
      else if (nameAttr.equalsIgnoreCase("facility")) {
        addParameterNameStringValue("Facility", parameterValue, appenderElement);
      }
	  	else if (nameAttr.equalsIgnoreCase("facilityPrinting")) {
        addParameterNameStringValue("FacilityPrinting", parameterValue, appenderElement);

    }
	}

    addLayoutTag("%m%n", appenderElement);
    LogIPFLog.debug("LogIPFConfiguration::createSyslogAppender() - end.");
  return true;
	}


	/**
	 * Adds the event-log appender, with the logSource parameter as its Source. Unlike the other
	 * builders, it matches the name logSource case-sensitively. It always returns true.
	 */
	private static boolean createNTEventLogAppender(Document doc, String appenderName, List parameterElementList) {

		int length;
		String parameterValue, nameAttr;
		LogIPFLog.debug("LogIPFConfiguration::createNTEventLogAppender() - begin.");

	  Element appenderElement = doc.getRootElement().addElement(APPENDER_TAG);
		createAppenderElement(appenderName, "com.norbevia.indications.LogNTEventLogAppender", appenderElement);
		length = parameterElementList.size();
    for (int loop = 0 ; loop < length; loop++) {
      Element parameterElement = (Element)parameterElementList.get(loop);
      nameAttr = parameterElement.attributeValue(NAME_ATTR);
      if (null == nameAttr)
		    continue;
    	if (nameAttr.equals("logSource")) {
        parameterValue = parameterElement.elementText(qnValue);
        addParameterNameStringValue("Source", parameterValue, appenderElement);
      }
    }

    addLayoutTag("%m%n", appenderElement);

		LogIPFLog.debug("LogIPFConfiguration::createNTEventLogAppender() - end.");

  return true;
	}



	/**
	 * Adds the consolidator appender. consolidatorConnection gives RemoteHost and Port,
	 * consolidatorReconnectionDelay gives ReconnectionDelay, and enableConsolidatorSSL is passed
	 * through as Secure. No layout element is added, and the method always returns true.
	 */
	private static boolean createTcpAppender(Document doc, String appenderName, List parameterElementList) {

		int length;
		String parameterValue, nameAttr;
		LogIPFLog.debug("LogIPFConfiguration::createTcpAppender() - begin.");

		Element appenderElement = doc.getRootElement().addElement(APPENDER_TAG);
		createAppenderElement(appenderName, "com.norbevia.indications.LogTCPSocketConsolidatorAppender", appenderElement);

		length = parameterElementList.size();
		for (int loop =0 ; loop < length; loop++) {
			Element parameterElement = (Element)parameterElementList.get(loop);
			if (null == (nameAttr = parameterElement.attributeValue(NAME_ATTR))) {
				continue;
			}
			parameterValue = parameterElement.elementText(qnValue);
    	if (nameAttr.equalsIgnoreCase("consolidatorConnection")) {
        // value has the form host:port
        int delPos = parameterValue.indexOf(":");
        // The value is split at its first colon, so h1:4567 gives the host h1 and the port 4567.
        // The value must contain a colon, because substring(0, -1) throws otherwise.
        String hostStr = parameterValue.substring(0, delPos);
        addParameterNameStringValue("RemoteHost", hostStr, appenderElement);
        String portStr = parameterValue.substring(delPos+1);
        addParameterNameStringValue("Port", portStr, appenderElement);
      }
      else if (nameAttr.equalsIgnoreCase("consolidatorReconnectionDelay")) {
        // Converts seconds to milliseconds. The default of 30, which is also used when the value
        // is not a number, becomes 30000.
        int reconnDelay = 30;
        try {
            reconnDelay = Integer.parseInt(parameterValue);
          } catch (NumberFormatException ne) { } // Use default value
        reconnDelay *= 1000;
        addParameterNameStringValue("ReconnectionDelay", String.valueOf(reconnDelay), appenderElement);
		  }
      else if (nameAttr.equalsIgnoreCase("enableConsolidatorSSL")) {
        addParameterNameStringValue("Secure", parameterValue, appenderElement);
		  }
	}

	LogIPFLog.debug("LogIPFConfiguration::createTcpAppender() - end.");
  return true;
	}

/**
 * Writes a param element with name and value attributes, the form that DOMConfigurator reads for
 * appender and filter properties.
 */
private static void addParameterNameStringValue(String paramName, String paramValue, Element parent) {
    Element paramElement = DocumentHelper.createElement(PARAM_TAG);
	paramElement.addAttribute(NAME_ATTR, paramName);
  paramElement.addAttribute(VALUE_ATTR, paramValue);
  parent.add(paramElement);
}

  /**
   * Adds a filter element of the given class with exactly two param children.
   */
  private static void addFilterParamsNameValue(Element parent, String filterName,
			String param1Name, String param1Value, String param2Name, String param2Value) {
    Element filterElement = DocumentHelper.createElement(FILTER_TAG);
    filterElement.addAttribute(CLASS_ATTR, filterName);
    addParameterNameStringValue(param1Name, param1Value, filterElement);
    addParameterNameStringValue(param2Name, param2Value, filterElement);
    parent.add(filterElement);
	}

	/**
	 * Attaches a PatternLayout whose ConversionPattern is the given pattern. Every caller passes
	 * %m%n, which writes the rendered message followed by a line separator.
	 */
	private static void addLayoutTag(String strPattern, Element parent) {
		Element layoutElement = DocumentHelper.createElement(LAYOUT_TAG);
        Attribute attrib = DocumentHelper.createAttribute(layoutElement, CLASS_ATTR, "org.apache.log4j.PatternLayout");
		layoutElement.add(attrib);

        Element paramElement = DocumentHelper.createElement(PARAM_TAG);
        attrib = DocumentHelper.createAttribute(paramElement, NAME_ATTR, "ConversionPattern");
        paramElement.add(attrib);

        attrib = DocumentHelper.createAttribute(paramElement, VALUE_ATTR, strPattern);
        paramElement.add(attrib);
		layoutElement.add(paramElement);
		parent.add(layoutElement);
	}




	/**
	 * Sets only the name and class attributes; attaching the element to the document is left to
	 * the caller.
	 */
	private static void createAppenderElement(String appName, String appClass, Element appenderElement) {
		appenderElement.addAttribute(NAME_ATTR, appName);
		appenderElement.addAttribute(CLASS_ATTR, appClass);
	}

	/**
	 * Registers a renderer so that log4j formats objects of indicationName with rendererName.
	 */
	private static void createRendererElement(Document doc, String indicationName, String rendererName) {

		Element rendererElement = DocumentHelper.createElement(RENDERER_TAG);
		rendererElement.addAttribute(RENDERED_CLASS_ATTR, indicationName);
		rendererElement.addAttribute(RENDERING_CLASS_ATTR, rendererName);
		doc.getRootElement().add(rendererElement);
	}

	/**
	 * Creates the log4j:configuration root with the log4j namespace declaration. Every generate
	 * method calls this first, on a fresh document, because all the other builders append to the
	 * root element.
	 */
	private static void createRootElement(Document doc) {
		Element root = doc.addElement(CONFIGURATION_TAG);
    root.addAttribute("xmlns:log4j","http://jakarta.apache.org/log4j/");
	}

	/**
	 * Registers the same six renderer pairs in every generated document.
	 */
	private static void createAllRenderers(Document doc) {
		createRendererElement(doc, "com.norbevia.indications.LogAuditIndication",
                        "com.norbevia.indications.LogAuditRenderer");
		createRendererElement(doc, "com.norbevia.indications.LogAuditAccessIndication",
                        "com.norbevia.indications.LogAuditAccessRenderer");
		createRendererElement(doc, "com.norbevia.indications.LogIndication",
                        "com.norbevia.indications.LogIndicationRenderer");
		createRendererElement(doc, "com.norbevia.indications.LogPerfIndication",
                        "com.norbevia.indications.LogPerfRenderer");
		createRendererElement(doc, "com.norbevia.indications.LogTraceIndication",
                        "com.norbevia.indications.LogTraceRenderer");
		createRendererElement(doc, "com.norbevia.indications.LogValueTraceIndication",
                        "com.norbevia.indications.LogValueTraceRenderer");
	}

	/**
	 * Reads the bootstrap settings shared by the server and client paths. These are the feedback
	 * port, then the IPF element, whose parameter children set the log server port, UTF-8
	 * encoding, TCP use and worker thread count, and finally the internal SSL flag. A missing IPF
	 * element raises CCLConfigurationException, and a non-numeric port or thread count raises
	 * NumberFormatException from parseInt.
	 */
	private static void initializeIPFBootstrapParams(ICCLConfiguration cclConfig,
			List instanceElementList) throws CCLConfigurationException
  {
    LogIPFLog.debug("LogIPFConfiguration::initializeIPFBootstrapParams() - begin.");
    String feedbackPortStr = null;

    try {
			feedbackPortStr = cclConfig.getValue("feedbackPort", false);
      // An empty or missing feedbackPort keeps the current value.
      if (null != feedbackPortStr && feedbackPortStr.length() != 0) {
        m_logFeedbackPort = Integer.parseInt(feedbackPortStr);
      }
    }
    catch (CCLConfigurationException e) {
			LogIPFLog.error("LogIPFConfiguration::initializeIPFBootstrapParams() - Failed to read feedbackPort from ICCLConfiguration; error ", e);
      throw e;
		}

		Element configElement;
    try {
			configElement = cclConfig.getValueElement(IPF_TAG, useEncryption);
		}
    catch (CCLConfigurationException e) {
			LogIPFLog.error("LogIPFConfiguration::initializeIPFBootstrapParams() - Failed to read IPF startup parameters from ICCLConfiguration; error ", e);
      throw e;
		}
		if (null == configElement) {
			LogIPFLog.error("LogIPFConfiguration::initializeIPFBootstrapParams() - ICCLConfiguration returned no IPF startup parameters");
			throw new CCLConfigurationException(9);
		}

		if (null != instanceElementList) {
			List instancesElementList = configElement.elements(qnInstances);
			int length = instancesElementList.size();
			for ( int loop = 0; loop < length; loop++ ) {
        Element instancesElement = (Element)instancesElementList.get(loop);
        String nameAttr = instancesElement.attributeValue(NAME_ATTR);
        // Only the first instances block named appender is collected; the break stops at it.
        if ( null != nameAttr && nameAttr.equals("appender") ) {
          instanceElementList.addAll(instancesElement.elements(qnInstance));
        	break;
	      }
      }
		}

    List parameterElementList = configElement.elements(qnParameter);
    int length = parameterElementList.size();
	    for (int loop = 0; loop < length; loop++) {
      Element parameterElement = (Element)parameterElementList.get(loop);
      String nameAttr = parameterElement.attributeValue(NAME_ATTR);
      if (null == nameAttr)
		    continue;
      // Parameter names are matched case-sensitively here, unlike most appender parameters.
      if (nameAttr.equals(LOGSERVERPORT)) {
        String logServerPortString = parameterElement.elementText(qnValue);
        m_logServerPort = Integer.parseInt(logServerPortString);
               	LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::initializeIPFBootstrapParams() - Log Server Port is: ").append(logServerPortString).toString());
               }
      else if (nameAttr.equals(UTF8ENCODING_VALUE)) {
        String useUTF8 = parameterElement.elementText(qnValue);
        m_useUTF8Encoding = useUTF8.equalsIgnoreCase("true");
               	LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::initializeIPFBootstrapParams() - UTF8 encoding set to: ").append(m_useUTF8Encoding).toString());
               }
      else if (nameAttr.equals(ENABLE_TCP_VALUE)) {
        String useTCPS = parameterElement.elementText(qnValue);
        m_useTCPProtocol = useTCPS.equalsIgnoreCase("true");
               	LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::initializeIPFBootstrapParams() - Using TCP protocol: ").append(m_useTCPProtocol).toString());
               }
      else if (nameAttr.equals(WORKER_THREADS_VALUE)) {
        String workerThreadsString = parameterElement.elementText(qnValue);
        m_serverWorkerThreads = Integer.parseInt(workerThreadsString);
        LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::initializeIPFBootstrapParams() - Number of Server Worker Threads is: ").append(workerThreadsString).toString());
        }
        }

    // Read on every call, so the SSL setting follows the current configuration even when no IPF
    // parameter changes.
    m_useSSL = cclConfig.isInternalSSL();
    LogIPFLog.debug("LogIPFConfiguration::initializeIPFBootstrapParams() - end.");
}

	/**
	 * Adds a category element for the logger; an empty level only resets the logger's level.
	 */
	private static void createLoggerInstance(Document doc, String loggerName,
			String auditLevel, List appenderList) {

    // The lookup creates the logger through LogTypedLogger.factory if it does not exist yet. The
    // cast relies on any existing logger of that name being a LogTypedLogger.
    LogTypedLogger tmpLog = (LogTypedLogger)Logger.getLogger(loggerName, LogTypedLogger.factory);
    if (auditLevel.length() == 0) {
			tmpLog.setLevel(null);
			return;
		}

		Element categoryElement = DocumentHelper.createElement(CATEGORY_TAG);
    categoryElement.addAttribute(NAME_ATTR, loggerName);
		categoryElement.addAttribute(CLASS_ATTR, "com.norbevia.indications.LogTypedLogger");
		Element levelElement = categoryElement.addElement(LEVEL_TAG);
    // Digit levels map as 0 to off, 1 to fatal, 2 to error, 3 to warn and 4 to info. Any other
    // non-empty string, 5 included, becomes debug.
    if (auditLevel.equals("0")) {
      levelElement.addAttribute(VALUE_ATTR,"off");
    }
    else if (auditLevel.equals("1")) {
      levelElement.addAttribute(VALUE_ATTR,"fatal");
    }
    else if (auditLevel.equals("2")) {
      levelElement.addAttribute(VALUE_ATTR,"error");
    }
    else if (auditLevel.equals("3")) {
      levelElement.addAttribute(VALUE_ATTR,"warn");
    }
    else if (auditLevel.equals("4")) {
      levelElement.addAttribute(VALUE_ATTR,"info");
    }
    else {
      levelElement.addAttribute(VALUE_ATTR,"debug");
	}

		levelElement = null;
		if (null != appenderList) {
			int length = appenderList.size();
			for (int loop = 0; loop < length; loop++) {
        // Adds one appender-ref per list entry, in list order. toString is applied, so the entries
        // need not be strings.
        Element appenderRefElement = categoryElement.addElement(APPENDER_REF_TAG);
        appenderRefElement.addAttribute(REF_ATTR, appenderList.get(loop).toString());
        }
      }
    doc.getRootElement().add(categoryElement);
      }


/**
 * Prints the whole document as XML to standard output. An exception is printed as a stack trace on
 * standard error.
 */
public static void showDoc(Document doc) {
if (doc != null) {
try {
System.out.println(doc.asXML());
} catch(Exception ex) {
ex.printStackTrace();
}
}
}

/**
	 * This method can be used to dump the supplied DOM element as a XML
	 * formatted string. An IOException while writing yields an empty string.
	 * @param theElement The DOM element
	 */
  private static String dumpAsXML(Element theElement) {
    // Pretty-prints the element and keeps the XML declaration.
    String sResultXML = "";
    int XML_DOC_SIZE = 8192;
    StringWriter sw = new StringWriter(XML_DOC_SIZE);

    OutputFormat prettyformat = OutputFormat.createPrettyPrint();
    prettyformat.setSuppressDeclaration(false);
    XMLWriter writer = new XMLWriter(sw, prettyformat);
    boolean bSuccess = true;
    try {
      writer.write(theElement);
      writer.close();
    }
    catch (IOException ex) {
      bSuccess = false;
    }
    if(bSuccess) {
      sResultXML = sw.toString();
    }
    return sResultXML;
  }

  /**
   * Rebuilds the path with forward slashes by splitting on backslashes, so C:\logs\a.log becomes
   * C:/logs/a.log. The tokenizer drops empty segments, so repeated or leading backslashes collapse
   * and \\h1\s1 becomes h1/s1. A string with no character other than a backslash makes nextToken
   * throw.
   */
  private static String convertToUnixStyleSep(String winStyleStr)
  {
    StringTokenizer st = new StringTokenizer(winStyleStr,"\\", false);
    int noOfTokens=st.countTokens();
    String unixStyleStr = st.nextToken();
    for (int index=0; index<(noOfTokens-1); index++){
      unixStyleStr = new StringBuffer().append(unixStyleStr).append("/").append(st.nextToken()).toString();
    }
    return unixStyleStr;
  }

  /**
   * Maps the digit levels 1 to 5 onto FATAL, ERROR, WARN, INFO and DEBUG. Any other value,
   * including 0, leaves the logger's level unchanged, whereas createLoggerInstance turns 0 into
   * off.
   */
  private static void convertIPFLevelToLog4jLevel(	LogTypedLogger ipfLogger,
																									String ipfLevel) {
    if (ipfLevel.equals("1")) {
      ipfLogger.setLevel(Level.FATAL);
    }
    if (ipfLevel.equals("2")) {
      ipfLogger.setLevel(Level.ERROR);
    }
    if (ipfLevel.equals("3")) {
      ipfLogger.setLevel(Level.WARN);
    }
    if (ipfLevel.equals("4")) {
      ipfLogger.setLevel(Level.INFO);
    }
    if (ipfLevel.equals("5")) {
      ipfLogger.setLevel(Level.DEBUG);
    }

	}
  /**
   * Maps level names case-insensitively: minimal to FATAL, basic to WARN, request to INFO, and
   * both trace and full to DEBUG. Any other name falls back to FATAL.
   */
  protected static Level convertIPFBeLevelToLog4jLevel(String ipfLevel)
  {
    if(ipfLevel.equalsIgnoreCase("minimal")) {
      return Level.FATAL;
    }
    else if(ipfLevel.equalsIgnoreCase("basic")) {
      return Level.WARN;
    }
    else if(ipfLevel.equalsIgnoreCase("request")) {
      return Level.INFO;
    }
    else if(ipfLevel.equalsIgnoreCase("trace")) {
      return Level.DEBUG;
    }
    else if(ipfLevel.equalsIgnoreCase("full")) {
      return Level.DEBUG;
    }
    else
      {
        return Level.FATAL;
      }
  }

  /**
   * Applies a named level such as Request to any log4j logger.
   */
  protected static void setIPFLevel(Logger ipfLogger, String ipfLevel)	{
    ipfLogger.setLevel(convertIPFBeLevelToLog4jLevel(ipfLevel));
  	}

	/**
	 * Closes those appenders of an existing logger that also implement AppenderAttachable, then
	 * detaches all of its appenders. A logger that does not exist is left alone, and
	 * LogManager.exists avoids creating it.
	 */
	private static void shutdownLogger(String loggerName, Class base) {
		Enumeration appenders;
		LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::shutdownLogger() - Logger name: ").append(loggerName).toString());
    Logger aLogger = LogManager.exists(loggerName);
    if (null == aLogger) {
			LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::shutdownLogger() - Logger (").append(loggerName).append(") does not exist").toString());
      return;
		}

    appenders = aLogger.getAllAppenders();
		if (appenders != null) {
    while(appenders.hasMoreElements()) {
			Appender appender = (Appender)appenders.nextElement();
			if(appender instanceof AppenderAttachable)
				appender.close();
		}
	}

    aLogger.removeAllAppenders();
	}

	/**
	 * Accessors for the database outcome recorded by the last createJDBCAppender call, and for
	 * whether a database instance was configured at all.
	 */
	public static String getDBURL(){
    return m_dbURL;
	}

  public static String getDBInitializationStatus(){
		return m_dbInitializationStatus;
	}

  public static String getDBErrorMessage(){
    return m_dbErrMessage;
  	}

  public static boolean isDBAppenderDefined(){
    return m_serverDBAppenderDefined;
	}

  /**
   * Applies m_nativeQuery to every LogTypedLogger whose name contains 3rdparty after its first
   * character: Audit.3rdparty.x matches, but a name beginning with 3rdparty does not. Loggers
   * created after this call keep their inherited level until it runs again.
   */
  private static void update3rdpartyLoggers() {
    Enumeration allLoggers = LogManager.getCurrentLoggers();
    if (allLoggers != null) {
    while (allLoggers.hasMoreElements()) {
      Object o = allLoggers.nextElement();
      if (o instanceof LogTypedLogger) {
      	LogTypedLogger aLogger = (LogTypedLogger) o;
        if (aLogger.getName().indexOf("3rdparty") > 0) {
          if (m_nativeQuery) {
            LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::update3rdpartyLoggers() - Set level DEBUG for Logger ").append(aLogger.getName()).toString());
            aLogger.setLevel(Level.DEBUG);
          }
          else {
            LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::update3rdpartyLoggers() - Set level OFF for Logger ").append(aLogger.getName()).toString());
            aLogger.setLevel(Level.OFF);
          }
	  }
	}
  }
    }
    }
    
    /**
     * Sets someLevel on every Audit logger whose name has compStr as an inner or final
     * dot-separated segment. For compStr ds, Audit.ds.request and Audit.RTUsage.ds match, while
     * Audit.dsx does not. The matching is case-sensitive.
     */
    private static void updateLoggers (String compStr, Level someLevel) {
        Enumeration allLoggers = LogManager.getCurrentLoggers();
	if (allLoggers != null) {
	    while (allLoggers.hasMoreElements()) {
		Object o = allLoggers.nextElement();
		if (o instanceof LogTypedLogger) {
		    LogTypedLogger aLogger = (LogTypedLogger) o;
		    String loggerName = aLogger.getName();
		    if (loggerName.indexOf("." + compStr + ".") > 0 || loggerName.endsWith("." + compStr)) {
		    		if (loggerName.startsWith("Audit")) {
			    LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::updateLoggers() - Set level to ").append(someLevel.toString()).append(" for Logger ").append(aLogger.getName()).toString());
			    aLogger.setLevel(someLevel);
			}
		    }
		}
	    }
	}
    }
    
    /**
     * Handles the request loggers of one service: each LogTypedLogger whose lower-cased name
     * contains request after its first character and begins with Audit., Audit.RTUsage.,
     * Audit.Admin. or Audit.Other. followed by the service. Their level comes from
     * getServiceLevel, except that trace is applied as FATAL.
     */
    private static void updateRequestLoggers (String serviceLogger) {
	Enumeration tmpLoggers = LogManager.getCurrentLoggers();
	if (tmpLoggers != null) {
	    while (tmpLoggers.hasMoreElements()) {
		Object o = tmpLoggers.nextElement();
		if (o instanceof LogTypedLogger) {
		    LogTypedLogger aLogger = (LogTypedLogger) o;
		    if (aLogger.getName().toLowerCase().indexOf("request") > 0) {
		    	if ( aLogger.getName().startsWith("Audit." + serviceLogger)
		    	    || aLogger.getName().startsWith("Audit.RTUsage." + serviceLogger)
		    	    || aLogger.getName().startsWith("Audit.Admin." + serviceLogger)
		    	    || aLogger.getName().startsWith("Audit.Other." + serviceLogger)) {
		    	    String tmpLev = getServiceLevel(serviceLogger).toLowerCase();
		    	    if (tmpLev.compareTo("trace") == 0) {
              LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::updateRequestLoggers() - Set level to ").append("FATAL").append(" for Logger ").append(aLogger.getName()).toString());
              aLogger.setLevel(Level.FATAL);
			}
		    	    else {
              LogIPFLog.debug(new StringBuffer().append("LogIPFConfiguration::updateRequestLoggers() - Set level to ").append(tmpLev).append(" for Logger ").append(aLogger.getName()).toString());
              aLogger.setLevel(convertIPFBeLevelToLog4jLevel(tmpLev));
	      }
	  }
		    }
		}
	    }
	}
    }
	
	/**
	 * Looks up the component name in upper case and returns an empty string for an unknown
	 * component.
	 */
	protected static String getServiceName (String componentName) {
	    String servName = (String)m_compServiceMap.get(componentName.toUpperCase());
	    if (null == servName) {
		return "";
	    }

	    return servName;
	}
	
	/**
	 * Returns the level name for one service, or for a ;-separated list the name whose log4j level
	 * is the most verbose. For as;ds with as at Minimal and ds at Request, FATAL is taken first
	 * because OFF ranks above it. INFO then replaces it because FATAL ranks above INFO, so the
	 * result is Request. On equal levels the later service wins. Empty or null input gives an
	 * empty string, and a single unknown service gives null.
	 */
	protected static String getServiceLevel (String serviceName) {
	    String levelStrTmp = "";
	    if (null == serviceName || serviceName.length() == 0) {
		return levelStrTmp;
	    }
	    else {
		String levelStr = "Minimal";
		int indexOfServSep = serviceName.indexOf(';');
		if (-1 == indexOfServSep) {
		    levelStr = (String)m_serviceLevelMap.get(serviceName);
		}
		else {
		    StringBuffer serviceBuf = new StringBuffer(serviceName);
		    Level log4jLevel = Level.OFF;
		    
		    while (-1 != indexOfServSep) {
			levelStrTmp = (String)m_serviceLevelMap.get(serviceBuf.substring(0, indexOfServSep));
			Level curLog4jLevel = convertIPFBeLevelToLog4jLevel(levelStrTmp);
			if (log4jLevel.isGreaterOrEqual(curLog4jLevel)) {
			    log4jLevel = curLog4jLevel;
			    levelStr = levelStrTmp;
			}
			// Drops the processed service and its separator before searching for the next one. The
			// service after the last separator is handled after the loop.
			serviceBuf = serviceBuf.delete(0, indexOfServSep+1);
			indexOfServSep = serviceBuf.toString().indexOf(';');
		    }
		    levelStrTmp = (String)m_serviceLevelMap.get(serviceBuf.toString());
		    Level curLog4jLevel = convertIPFBeLevelToLog4jLevel(levelStrTmp);
		    if (log4jLevel.isGreaterOrEqual(curLog4jLevel)) {
			log4jLevel = curLog4jLevel;
			levelStr = levelStrTmp;
		    }
		}
		
		return levelStr;
	    }
	}

    
    /**
     * Pushes m_serviceLevelMap onto the loggers. For each service, the loggers with the service as
     * a segment get its mapped level, and then updateRequestLoggers overrides its request loggers.
     * Next, each component shared by several services gets the most verbose of their levels on the
     * loggers with the component as a segment. A component with a single service is not updated
     * here.
     */
    private static void updateServiceLoggers() {
	Collection services = m_serviceLevelMap.keySet();
	Iterator servIter = services.iterator(); 
	Logger tmpAuditLog = null;
	String serviceLogger = "";

	while (servIter.hasNext()) {
	    serviceLogger = (String)servIter.next();
	    updateLoggers(serviceLogger, convertIPFBeLevelToLog4jLevel((String)m_serviceLevelMap.get(serviceLogger)));
	    updateRequestLoggers(serviceLogger);
	}

	Collection components = m_compServiceMap.keySet();
	Iterator compIter = components.iterator();
	StringBuffer sharedComp = new StringBuffer(16);

	while (compIter.hasNext()) {
	    String compStr = (String)compIter.next();
	    sharedComp.delete(0, sharedComp.length());
	    sharedComp.append(m_compServiceMap.get(compStr));
	    int aIndex;

	    // Components shared by several services get the most verbose of their levels
	    if (-1 != sharedComp.toString().indexOf(';')) {
		Level aLev = Level.OFF;

		// When no separator remains, aIndex is the length, and delete(0, aIndex+1) clamps to the
		// end, which empties the buffer and ends the loop. For JSM with as;ds;js;ms;ems the loop
		// runs five times.
		while (sharedComp.length() > 0) {
		    // The last service has no separator after it and runs to the end.
		    aIndex = sharedComp.toString().indexOf(';');
		    if (-1 == aIndex) {
			aIndex = sharedComp.length();
		    }
		    String aStrLev = (String)m_serviceLevelMap.get(sharedComp.substring(0, aIndex));
		    if (aLev.isGreaterOrEqual(convertIPFBeLevelToLog4jLevel(aStrLev))) {
			aLev = convertIPFBeLevelToLog4jLevel(aStrLev);
		    }
		    sharedComp.delete(0, aIndex+1);
		}
		// For JSM, if only ds is at Request and the others are at Minimal, INFO is applied to the
		// Audit loggers with a JSM segment.
		updateLoggers(compStr, aLev);
	    }
	}
    }

    /* Reads ipfstartup.xml to map component names to service names,
       so that loggers can be updated dynamically.
    */
    private static void doStartup( String filename ) throws Exception {
	FileInputStream fis = null;
	try {
	    // Parses the startup file with SAXReader, detaches the root element from its document and
	    // passes it to parseIPFStartup. Every exception is logged and rethrown, and the static
	    // initializer then catches it.
	    SAXReader reader = new SAXReader();
	    Document doc = reader.read( filename );
	    
	    Element rootElement = doc.getRootElement();
	    if ( rootElement != null ) {
		List parameterElementList = rootElement.elements(qnParameter);
		Iterator parameterElementListIt = parameterElementList.iterator();
		while ( parameterElementListIt.hasNext() ) {
		    Element parameterElement = (Element)parameterElementListIt.next();
		}
		rootElement.detach();
		parseIPFStartup(rootElement);	
	    }
	} catch ( IOException e ) {
	    LogIPFLog.error("LogIPFConfiguration::doStartup() - Could not open [" + filename + "].", e);
	    throw e;
	} catch ( Exception e ) {
	    LogIPFLog.error("LogIPFConfiguration::doStartup() - exception: ", e);
	    throw e;
	} finally {
	    if ( fis != null ) {
		try {
		    fis.close();
		} catch (IOException ioe) {
			LogIPFLog.error("LogIPFConfiguration::doStartup() - Could not close [" + filename + "].", ioe);
		    throw ioe;
		}
	    }
	}
    }

    /**
     * Fills both maps from the startup XML. The first process element whose id is java, in any
     * letter case, lists service elements, and each service is entered at Minimal. Their component
     * children map to the service, or, when a component appears under several services, to those
     * service names joined by ';'. Without such a process element, a built-in mapping is used
     * instead.
     */
    private static void parseIPFStartup(Element domElement) throws Exception {
		List javaProc = domElement.elements("process");
		int length = javaProc.size();
		int loop = 0;
		Element javaNode = null;
	
		for (loop=0; loop < length; loop++) {
	    	javaNode =(Element)javaProc.get(loop);
	    	if (javaNode != null) {
				// A match sets loop to length+1, and the for statement's increment then makes it
				// length+2, which ends the loop and marks success. With three process elements and
				// a match at index 1, loop becomes 4 and then 5, which equals 3+2. Without a match
				// the loop ends at 3 and the default mapping is used.
				if (javaNode.attribute("id").getStringValue().compareToIgnoreCase("java") == 0) {
		    		loop = length+1;
		 		}
	    	}
		}
		if (loop == (length+2)) { // javanode is valid
			List services = javaNode.elements("service");
			length = services.size();
			for ( loop=0; loop < length; loop++) {
				Element serviceNode = (Element)services.get(loop);
			
				if ( serviceNode != null ) {
					String serviceName = serviceNode.attribute("id").getStringValue();
					// Each listed service starts at Minimal until iniRuntimeBering reads its
					// runtime level.
					m_serviceLevelMap.put(serviceName, "Minimal");
					List compList = serviceNode.elements("component");
					int noOfComp = compList.size();
			
					for( int loop1=0; loop1 < noOfComp; loop1++ ) {
						Element compNode = (Element)compList.get(loop1);
				
						if ( compNode != null ) {
							String compName = compNode.attribute("id").getStringValue();
							// A component listed under as and then under ds ends up as as;ds, the
							// shape that getServiceLevel and updateServiceLoggers split on ';'.
							if ( true == m_compServiceMap.containsKey(compName)) {
								String oldValue = (String)m_compServiceMap.get(compName);
								m_compServiceMap.remove(compName);
								m_compServiceMap.put(compName, new StringBuffer().append(oldValue).append(";").append(serviceName).toString());
							}
							else {
								m_compServiceMap.put(compName, serviceName);
							}
						}
					}
				}
			}
		}
		else { // default mapping
			// Most keys here are upper case, which matches getServiceName's upper-cased lookup.
			m_compServiceMap.put("ASV", "as");
			m_compServiceMap.put("JSM", "as;ds;js;ms;ems");
			m_compServiceMap.put("DLS", "ds");
			m_compServiceMap.put("JS", "js");
			m_compServiceMap.put("MS", "ms");
			m_compServiceMap.put("EMS", "ems");
			m_compServiceMap.put("XTS", "ps");
			m_compServiceMap.put("VIEWER", "ps");
			m_compServiceMap.put("VALIDATOR", "ps");

			m_compServiceMap.put("LOGSV", "ls");
			m_compServiceMap.put("CM", "cms");
			m_compServiceMap.put("JCAM", "cms");
			m_compServiceMap.put("CAM", "cms");
			m_compServiceMap.put("JCAMCRYPTO", "cms");
			m_compServiceMap.put("AAA", "cms");
            m_compServiceMap.put("RSPECUPGRADE", "cms");
			m_compServiceMap.put("DISP", "dispatcher");
			m_compServiceMap.put("dispatcher", "dispatcher");
			m_compServiceMap.put("CAF", "dispatcher");
			m_compServiceMap.put("MTE", "mms");
			m_compServiceMap.put("CMM", "mms");
			m_compServiceMap.put("MMPDFS", "mms");
			m_compServiceMap.put("DIS", "dis");
			m_compServiceMap.put("CCS", "rds");
			m_compServiceMap.put("IDS", "ids");
			m_compServiceMap.put("CSN", "ids;ius;iss");
			m_compServiceMap.put("IUS", "ius");
			m_compServiceMap.put("ISS", "iss");
			m_compServiceMap.put("MOB", "mbs");
			m_compServiceMap.put("DMS", "dms");

			m_compServiceMap.put("MIS", "mis");
			m_compServiceMap.put("MIGDEPLOY", "mis");
			m_compServiceMap.put("MIGRSVP", "mis");
			// Services seeded at Minimal. iniRuntimeBering queries and updateServiceLoggers
			// updates only the services present in this map.
			m_serviceLevelMap.put("as", "Minimal");
			m_serviceLevelMap.put("cms", "Minimal");
			m_serviceLevelMap.put("dispatcher", "Minimal");
			m_serviceLevelMap.put("ds", "Minimal");
			m_serviceLevelMap.put("ems", "Minimal");
			m_serviceLevelMap.put("js", "Minimal");
			m_serviceLevelMap.put("ms", "Minimal");
			m_serviceLevelMap.put("mms", "Minimal");
			m_serviceLevelMap.put("dis", "Minimal");
			m_serviceLevelMap.put("ps", "Minimal");
			m_serviceLevelMap.put("rds", "Minimal");
			m_serviceLevelMap.put("ids", "Minimal");
			m_serviceLevelMap.put("ius", "Minimal");
			m_serviceLevelMap.put("iss", "Minimal");
			m_serviceLevelMap.put("mbs", "Minimal");
			m_serviceLevelMap.put("dms", "Minimal");
			m_serviceLevelMap.put("mis", "Minimal");
	    }
    }

    static {
	// Runs once when the class loads, in this order: the dispatcher and feedback ports, the native
	// library and dispatcher PID, the IPFInternal properties, and then the startup file. An
	// exception that escapes the inner try ends the block there. For example, a failure to load
	// the native library leaves IPFPropRead and both service maps empty and DispatcherID at 0.
	try {
	    ICCLConfiguration myConf = CCLConfigurationFactory.createConfiguration();
	    myConf.init();
	    // Resolve the dispatcher port and the feedback port
	    String dispURLStr = null;
	    String feedbackPortStr = null;
	    try {
		dispURLStr = myConf.getValue("internalDispatcher",false);
		URL dispURL = new URL(dispURLStr);
		// URL.getPort returns -1 when the URL names no port, and that is stored here as 0. A URL
		// with :4567 gives 4567.
		m_dispatcherPort = dispURL.getPort();
		if (m_dispatcherPort == -1)
		    m_dispatcherPort = 0;
		
		// Now resolve the feedbackPort
		feedbackPortStr = myConf.getValue("feedbackPort",false);
		if (null != feedbackPortStr && feedbackPortStr.length() != 0) {
		    m_logFeedbackPort = Integer.parseInt(feedbackPortStr);
		}
	    }
	    catch(CCLConfigurationException e) {
		// A configuration error here keeps the defaults, and the later steps still run. A
		// malformed URL also skips reading feedbackPort, because that read comes after the parse.
		LogIPFLog.error("Failed to read Dispatcher URL ", e);
	    }
	    catch (MalformedURLException e) {
		// Use default values
		m_dispatcherPort=9300;
	    }
 	    // Loaded before getDispatcherPID, which is native. A SecurityException or
 	    // UnsatisfiedLinkError from this step is caught below and leaves DispatcherID at 0.
 	    System.loadLibrary("LogIPFConfigure");
 	    DispatcherID = getDispatcherPID();

		// Copy the internal IPF properties into IPFPropRead
		ResourceBundle resBund = ResourceBundle.getBundle("com.norbevia.indications.IPFInternal", new Locale("ov", "CA"));
		Enumeration parmNames = resBund.getKeys();
		String parmName;
		String parmValue;
		
		// Read parameters 
		while (parmNames.hasMoreElements()) {
		    parmName = (String) parmNames.nextElement();
		    parmValue = resBund.getString(parmName);
		    if (parmName == null || parmName.length() < 1) 
			continue;
			
		    // Copies every non-empty key of the bundle, including keys inherited from parent
		    // bundles, into IPFPropRead.
		    IPFPropRead.remove(parmName);
		    if (parmValue == null) {
			IPFPropRead.setProperty(parmName, "");
		    }
		    else {
			IPFPropRead.setProperty(parmName, parmValue);
		    }
		}
			
	    // Runs last, after the properties are copied. It fills m_compServiceMap and
	    // m_serviceLevelMap, which iniRuntimeBering and updateServiceLoggers rely on.
	    doStartup(myConf.resolveEffectivePath("../configuration/ipfstartup.xml"));
	}
	catch(SecurityException e) {
		LogIPFLog.warn("LogIPFConfigure - SecurityException when loading library - Java PID left 0", e);
	}
	catch(UnsatisfiedLinkError e) {
		LogIPFLog.error(new StringBuffer().append("LogIPFConfigure - UnsatisfiedLinkError (").append(e.getMessage()).append(") Java PID left 0").toString());
	}
	catch (CCLConfigurationException e) {
		LogIPFLog.error("ICCLConfiguration.init() call failed", e);
	}
 	catch(Exception e) {
		LogIPFLog.warn("LogIPFConfigure - Unknown error during initialization", e);
  	}
  }
}

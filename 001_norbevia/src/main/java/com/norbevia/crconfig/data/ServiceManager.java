package com.norbevia.crconfig.data;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgPreferences;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.CnfgUtils;
import com.norbevia.crconfig.ResourceIdentifiers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Controls the bootstrap service (start, stop, install, uninstall, status checks)
 * by running an external process.
 */
public class ServiceManager {
  
  private static String       m_name;
  /**
   * null means not yet known. resetIsRunning clears it so the next isRunning() asks the CBS folder
   * again.
   */
  private static Boolean      m_isRunning;
  static private CheckStatusThread m_runThread;
  private static ArrayList m_smListeners = new ArrayList();
  private static boolean      m_windows;
  
  //the list of services that needs to restart after apply
  private static ArrayList      m_lRestartServices = new ArrayList();
  
  private final static String REPORTNET_REG_FILE   = "../configuration/cogconfig_reg.txt";  // small file holding the registered service name
  /**
   * Output of the most recent external process. Every run clears and refills them.
   */
  private static StringBuffer m_inputMsg = new StringBuffer();
  private static StringBuffer m_errorMsg = new StringBuffer();
  private final static Hashtable m_DefaultArgumentsTable;  
  private static Integer m_maxTries;
  private static Integer m_waitInterval;
  private static Integer m_testCBSMaxTries;
  /**
   * Seconds derived from m_waitInterval * m_maxTries / 1000. It is used when no explicit timeout
   * is passed.
   */
  private static int     m_lTimeOut;
  private static String  m_processName;
  private static String  m_sBinDir;
  private static String  m_sOpSuffix;
  
  /**
   * null until first computed. After that, nothing here resets the cached result.
   */
  private static Boolean m_hasOtherServicesInstalled; 
  
  public static final int    DEFAULT_PORT      = 9300;
  /**
   * CBS_FAILED is the local value used when no exit code was obtained. The others are exit codes
   * compared against the process result.
   */
  private static final int CBS_FAILED = -1;
  private static final int CBS_SUCCESS = 0;
  private static final int CBS_AUTOMATIC = 2;    //service is auto start
  private static final int CBS_MANUAL = 3;    //service is on demand
  private static final int CBS_DISABLED = 4;  //service exists but is disabled
  
  private static final String OP_START       = "start";
  private static final String OP_STOP        = "stop";
  private static final String OP_ISRUNNING   = "isrunning";
  private static final String OP_INSTALL     = "install";
  private static final String OP_UNINSTALL   = "uninstall";
  private static final String OP_ISREGISTERED= "isregistered";
  private static final String OP_CBS_CNFGTEST= "cbs_cnfgtest";

  
  /**
   * Sent as text in place of a timeout or poll count that works out to 0.
   */
  private static final String DEFAULT_WAIT_INTERVAL = "120";
  private static final String SERVICE_NAME        = "%SERVICE_NAME%";
  private static final String SERVICE_DESCRIPTION = "%SERVICE_DESCRIPTION%";
  private static final String SERVICE_TYPE        = "%SERVICE_TYPE%";
  private static final String INSTALL_ROOT        = "%INSTALL_ROOT%";
  private static final String TIME_OUT            = "%TIME_OUT%";
  private static final String POLLING_NUMBER      = "%POLLING_NUMBER%";
  private static final String POLLING_INTERVAL    = "%POLLING_INTERVAL%";
  private static final String TEST_CONFIG_FILE          = "%TEST_CONFIG_FILE%";
  private static final String TEST_LOGCONFIG_FILE       = "%TEST_LOGCONFIG_FILE%";

  private static String m_serviceJavaHome;
  /** Static Service Manager Error message mapping */
  static final String[][] m_errCmd;
  
  static
  {
    // The suffix decides which template set is used for every later operation.
    if (CnfgUtils.isWindowsPlatform())
    {
      m_windows = true;
      m_sOpSuffix = "_win";
    }
    else
    {
      m_windows = false;
      m_sOpSuffix = "_unix";
    }
    
   
    // Initialize the default arguments for 
    // Service start, stop, install, uninstall, isRunning, and isRegistered.
    m_DefaultArgumentsTable = new Hashtable();
    
    String [] argsTemps = null;
    
    argsTemps = new String[]{
                "-start",
                "-name=" + SERVICE_NAME,
                "-timeLimitSec=" + TIME_OUT
               };
    // Keys follow "Service_" + operation + m_sOpSuffix. resolveArguments first looks up a
    // preference with the same key, and a non-null value replaces the template. The suffix is set
    // above, before any key is built.
    m_DefaultArgumentsTable.put("Service_" + OP_START + "_win", argsTemps);
    
    argsTemps = new String[]{
        "-stop",
        "-name=" + SERVICE_NAME,
        "-timeLimitSec=" + TIME_OUT
      };
    m_DefaultArgumentsTable.put("Service_" + OP_STOP + "_win", argsTemps);
    
    argsTemps = new String[]{
        "-i" + SERVICE_TYPE,
        "-name=" + SERVICE_NAME,
        "-description=" + SERVICE_DESCRIPTION
         };
   m_DefaultArgumentsTable.put("Service_" + OP_INSTALL + "_win", argsTemps);
   
   argsTemps = new String[]{
       "-u",
       "-name=" + SERVICE_NAME  };
  m_DefaultArgumentsTable.put("Service_" + OP_UNINSTALL + "_win", argsTemps);
  
  argsTemps = new String[]{
      "-isrunning",
      "-name=" + SERVICE_NAME    };
  m_DefaultArgumentsTable.put("Service_" + OP_ISRUNNING + "_win", argsTemps);
  
  argsTemps = new String[]{
      "-isregistered",
      "-name=" + SERVICE_NAME };
  m_DefaultArgumentsTable.put("Service_" + OP_ISREGISTERED + "_win", argsTemps);
  
  argsTemps = new String[]{
      "-d",
      "-config=" + TEST_CONFIG_FILE,
      "-logconfig=" + TEST_LOGCONFIG_FILE,
      "-name=cbs_cnfgtest",
      "-timeLimitSec=" + TIME_OUT};
  m_DefaultArgumentsTable.put("Service_" + OP_CBS_CNFGTEST + "_win", argsTemps);
  
  // There are no Unix templates for install, uninstall or isregistered. Those operations only run
  // external processes when m_windows is true.
  argsTemps = new String[]{
      "-start",
      "-install_root=" + INSTALL_ROOT,
      "-testReadyTries=" + POLLING_NUMBER,
      "-testReadyInterval=" + POLLING_INTERVAL
     };
    m_DefaultArgumentsTable.put("Service_" + OP_START + "_unix", argsTemps);
    
    argsTemps = new String[]{
        "-stop",
        "-install_root=" + INSTALL_ROOT,
        "-testDeadTries=" + POLLING_NUMBER,
        "-testDeadInterval=" + POLLING_INTERVAL
      };
    m_DefaultArgumentsTable.put("Service_" + OP_STOP + "_unix", argsTemps);
   
    argsTemps = new String[]{
        "-isrunning",
        "-install_root=" + INSTALL_ROOT  };
      m_DefaultArgumentsTable.put("Service_" + OP_ISRUNNING + "_unix", argsTemps);
      
    argsTemps = new String[]{
        "-d",
        "-config=" + TEST_CONFIG_FILE,
        "-logconfig=" + TEST_LOGCONFIG_FILE,
        "-install_root=" + INSTALL_ROOT,
        "-testReadyTries=" + POLLING_NUMBER,
        "-testReadyInterval=" + POLLING_INTERVAL};
    m_DefaultArgumentsTable.put("Service_" + OP_CBS_CNFGTEST + "_unix", argsTemps);
      
      
   // Initialize the wait interval between polls
   m_waitInterval = (Integer)CnfgPreferences.getInstance().getProperty("ServiceWaitInterval", "500", ServiceManager.integerClass == null? ServiceManager.integerClass = classForName("java.lang.Integer") : ServiceManager.integerClass);
   
   // Initialize the maximum # tries when polling the service status
   m_maxTries     = (Integer)CnfgPreferences.getInstance().getProperty("ServiceMaxTries", "600",ServiceManager.integerClass == null? ServiceManager.integerClass = classForName("java.lang.Integer") : ServiceManager.integerClass);
   
   // This must follow the two preference reads. Defaults: 500 ms * 600 tries / 1000 = 300 seconds.
   m_lTimeOut = m_waitInterval.intValue() * m_maxTries.intValue() /1000;
   
   // Initialize Service Name
   m_processName = CCLConfigurationFactory.getInstance().resolveEffectivePath((String)CnfgPreferences.getInstance().getProperty("ServiceName", "./cogbootstrapservice", ServiceManager.stringClass == null? ServiceManager.stringClass = classForName("java.lang.String") : ServiceManager.stringClass));
   
   // Initialize # Tries for Testing CBS
   m_testCBSMaxTries  = (Integer)CnfgPreferences.getInstance().getProperty("TestCBSMaxTries", "50", ServiceManager.integerClass == null? ServiceManager.integerClass = classForName("java.lang.Integer") : ServiceManager.integerClass);
   
   // Initialize the Error Message Mappings
   m_errCmd = new String[][]{
      {OP_START , "CFG_ERR_START_FAILED"},
      {OP_STOP,  "CFG_ERR_STOP_FAILED"},
      {OP_INSTALL, "CFG_ERR_INSTALL_FAILED"},
      {OP_UNINSTALL, "CFG_ERR_UNINSTALL_FAILED"},
      {OP_ISRUNNING, "CFG_ERR_ISRUNNING_FAILED"},
      {OP_CBS_CNFGTEST, "CFG_ERR_CBS_CNFGTEST_FAILED"}
   };   
 }
  /**
   * Returns the service name, or null if the service name isn't valid
   * 
   * @return String - Service name
   */
  public static String getName() {
    return m_name;
  }
  
  /**
   * Sets the name of the service, or uses the name of the service that
   * was originally used to create the Windows service.
   * 
   * @param name String representing the name of the service
   */
  public static void setName( String name) {
    // With null, the name comes from the first line of the registration file written by install().
    // A missing file leaves the name null, and an empty file also gives null because readLine()
    // returns null.
    if (null == name)
    {
      m_name = null;
      try
      {
        File serviceName = DataManager.getInstance().resolveEffectiveFilePath(REPORTNET_REG_FILE);
        if (serviceName.exists())
        {
          BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(serviceName), "UTF-8"));
          // Only the first line is used. Text after a newline is ignored.
          m_name = reader.readLine();
          reader.close();
        }
      }
      catch (DataManagerException e)
      {
        CnfgLog.error(e);
      }
      catch (FileNotFoundException e)
      {
        CnfgLog.error(e);  
      }
      catch (IOException e)
      {
        CnfgLog.error(e);
      }
    }
    else
    {
      m_name = name;
    }
  }
  
  /**
   * @return true if some services need to be restarted
   */
  public static boolean isDirty()
  {
    return (m_lRestartServices!=null && m_lRestartServices.size()>0);
  }
  
  /**
   * @param lRestartServices the list of services that need to be restarted
   */
  public static void setDirty(ArrayList lRestartServices)
  {
    m_lRestartServices = lRestartServices;
  }
  
  /**
   * @return the list of services that need to be restarted
   */
  public static ArrayList getRestartServices()
  {
    return m_lRestartServices;
  }
  
  /**
   * @param sName
   */
  public static void removeFromRestartServicesList(String sName)
  {
    if (m_lRestartServices!=null && m_lRestartServices.size()>0)
    {
      m_lRestartServices.remove(sName);
    }
  }

  /**
   * Also clears the CBS folder's own cached status, so both are queried again.
   */
  public static void resetIsRunning()
  {
    m_isRunning = null;
    ServiceFolder cbsFolder = (ServiceFolder)DataManager.getInstance().getCBS();
    if (cbsFolder!= null)
      cbsFolder.resetIsRunning();
    
  }

  /**
   * Returns the arguments required for invoking the service. The arguments to be
   * used as parameters on the command line are made up of three parts
   * 
   * (1) The operation (e.g., start, stop, install, uninstall, ...)
   * (2) The arguments that can override the default arguments
   * (3) Special handling for resolving %SERVICE_NAME% when the service name is explicitly
   *     named (e.g., when a service is uninstalled, which doesn't need to necessarily
   *     be the service name designated during install time).
   * 
   * The resolveArguments() method has the following responsibilities:
   * 
   * (A) Override the default arguments with those provided by the user.
   * (B) Resolve %SERVICE_NAME% when it is used (all operations).
   * (C) Resolve %SERVICE_TYPE% (during "install" operation only)  
   * 
   * 
   * @param sOperation the operation name
   * 
   * @param sServiceName service name used for resolving %SERVICE_NAME% for the command
   * @param bIsAutoStart indicates if the service is set to start automatically
   * 
   * @return String[] containing the command appropriately formatted for the operation
   * and resolved service.
   * 
   * @throws ServiceManagerException if no argument is provided for the operation.
   */
  private static String[] resolveArguments ( String sOperation, String sServiceName, boolean bIsAutoStart, Integer iTimeOut)throws ServiceManagerException
  {
    return resolveArguments( sOperation,  sServiceName, bIsAutoStart, iTimeOut, null );
  }
  /**
   * Returns the arguments required for invoking the service. The arguments to be
   * used as parameters on the command line are made up of three parts
   * 
   * (1) The operation (e.g., start, stop, install, uninstall, ...)
   * (2) The arguments that can override the default arguments
   * (3) Special handling for resolving %SERVICE_NAME% when the service name is explicitly
   *     named (e.g., when a service is uninstalled, which doesn't need to necessarily
   *     be the service name designated during install time).
   * 
   * The resolveArguments() method has the following responsibilities:
   * 
   * (A) Override the default arguments with those provided by the user.
   * (B) Resolve %SERVICE_NAME% when it is used (all operations).
   * (C) Resolve %SERVICE_TYPE% (during "install" operation only)  
   * 
   * 
   * @param sOperation the operation name
   * 
   * @param sServiceName service name used for resolving %SERVICE_NAME% for the command
   * @param bIsAutoStart indicates if the service is set to start automatically
   * @param additionArgList extra arguments appended after the default arguments
   * 
   * @return String[] containing the command appropriately formatted for the operation
   * and resolved service.
   * 
   * @throws ServiceManagerException if no argument is provided for the operation.
   */
  private static String[] resolveArguments( String sOperation, String sServiceName, boolean bIsAutoStart, Integer iTimeOut, ArrayList additionArgList )throws ServiceManagerException
  {
    String[] args = null;
    String sArgsPropertyName = (new StringBuffer()).append("Service_").append(sOperation).append(m_sOpSuffix).toString();
    String overrideArgs = (String)CnfgPreferences.getInstance().getProperty(sArgsPropertyName, stringClass == null? stringClass = classForName("java.lang.String") : stringClass);
    if(null != overrideArgs)
    {
      // User has specified his own arguments. Fish them out, assume
      // they're all correct. Copies them into a String[] in preparation
      // for re-targeting the service name.
      StringTokenizer tokens = new StringTokenizer(overrideArgs);
      int numTokens = tokens.countTokens();
      //Update the number of tokens (the program name now is part of argument list)
      numTokens++;
      args = new String[numTokens + 1];
      for(int iTokens = 1; iTokens < numTokens; iTokens++)
        args[iTokens] = tokens.nextToken();
    }
    else
    {
      //default arguments of each installation operations including uninstall
      String [] argsTemps = (String[])m_DefaultArgumentsTable.get(sArgsPropertyName);
      // Default layout: slot 0 is left empty for executeExternalProcess to fill with the program
      // name, then the template, then any extra args, and the final slot is reserved for
      // -java_home. Example: the Windows start template has 3 entries, so the array has 5 slots:
      // [program, -start, -name=..., -timeLimitSec=..., -java_home=...].
      if( additionArgList == null )
      {
      	//Create a bigger size to ensure that all the space and command name are included
      	args = new String[argsTemps.length + 2];
        //copy arguments into args begin at 1
        System.arraycopy( argsTemps, 0, args, 1, argsTemps.length);
      }
      else
      {
      	//Add size of addition args size
      	args = new String[argsTemps.length + additionArgList.size() + 2];
        //copy arguments into args begin at 1
        System.arraycopy( argsTemps, 0, args, 1, argsTemps.length);
        System.arraycopy( additionArgList.toArray(), 0, args, argsTemps.length + 1, additionArgList.size());
      }
    }
    
    // The loop stops before the last slot because that slot is always overwritten with -java_home
    // afterwards.
    if(null != args && 0 != args.length)
    {
      // Slot 0 holds the program name and the last slot the java home,
      // so only the arguments in between are resolved.
      for(int i = 1; i < args.length -1; i++)
      {
        // Prepare a string buffer for re-assembling the argument
        // and replacing the placeholders with their values.
        StringBuffer sbArgBuffer = new StringBuffer(args[i]);
        
        // Set the name of the service.
        int index = args[i].indexOf(SERVICE_NAME);
        if(-1 != index)
          sbArgBuffer.replace(index,index+SERVICE_NAME.length(),sServiceName);
        
        // Set the description for the service.
        index = args[i].indexOf(SERVICE_DESCRIPTION);
        if(-1 != index)
          sbArgBuffer.replace(index,index+SERVICE_DESCRIPTION.length(),CnfgResource.getMessage("Message.service.description",CnfgResource.getJVMInitialLocale()));
        
        // Set the type of service. The service type indicates
        // if the service is an auto-start or manual-dispatch
        // service.
        index = args[i].indexOf(SERVICE_TYPE);
        // The placeholder sits right after "-i", so install becomes "-ia" for auto start or "-im"
        // for manual.
        if(-1 != index)
          sbArgBuffer.replace(index,index+SERVICE_TYPE.length(),bIsAutoStart ? "a" : "m");
        
        // Set the bin directory for the service.
        index = args[i].indexOf(INSTALL_ROOT);
        if(-1 != index)
          sbArgBuffer.replace(index,index+INSTALL_ROOT.length(), getBinDirectory());
        
        // Set the value for the max number of seconds allow for the service status change. 
        // Use iTimeOut if it's provided, otherwise m_lTimeOut; a value of 0 uses the default.
        index = args[i].indexOf(TIME_OUT);
        if(-1 != index)
        {
          // With the defaults, m_lTimeOut is 300, so -timeLimitSec=300. Any computed 0, such as
          // integer division in the static block rounding down, is sent as "120".
          int timeOut = ( iTimeOut != null ? iTimeOut.intValue() : m_lTimeOut);
          sbArgBuffer.replace(index,index+TIME_OUT.length(), 0 == timeOut ? DEFAULT_WAIT_INTERVAL : String.valueOf(timeOut));
        }
        
        // Set the value for the max polling tries to determine the service status
        // Use iTimeOut if it's provided, otherwise m_lTimeOut; a value of 0 uses the default.
        index = args[i].indexOf(POLLING_NUMBER);
        if(-1 != index)
        {
          // The poll count reuses the timeout value and the interval is fixed at "1" below, so N
          // tries at 1 second each span about N seconds.
          int iTries = ( iTimeOut != null ? iTimeOut.intValue() : m_lTimeOut);
          sbArgBuffer.replace(index,index+POLLING_NUMBER.length(), 0 == iTries ? DEFAULT_WAIT_INTERVAL : String.valueOf(iTries));
        }
        
        // Set the time interval in seconds between two polls of the service status 
        index = args[i].indexOf(POLLING_INTERVAL);
        if(-1 != index)
          sbArgBuffer.replace(index,index+POLLING_INTERVAL.length(),"1");
        
        // Set the test config file path
        index = args[i].indexOf(TEST_CONFIG_FILE);
        if(-1 != index)
          sbArgBuffer.replace(index,index+TEST_CONFIG_FILE.length(),getTestConfigFile());
        
        // Set the test log config file path
        index = args[i].indexOf(TEST_LOGCONFIG_FILE);
        if(-1 != index)
          sbArgBuffer.replace(index,index+TEST_LOGCONFIG_FILE.length(),getTestLogConfigFile());
        
        // Replace the current string in the args for
        // the properly formatted one.
        args[i] = sbArgBuffer.toString();
      }
      
      String sBuffer = (new StringBuffer()).append("-java_home=").append(getServiceJavaHome()).toString();
      args[args.length - 1] = sBuffer;
    }
    else
    {
      // No command-line arguments provided.
      throw new ServiceManagerException( (new StringBuffer()).append("Couldn't find argument template for service operation: ").append(sOperation).toString());
    }

    return args;
  }
  
  /**
   * Determines the Java home passed to the service. If the parent of the
   * current java.home contains a "jre" folder, "bin/java" ("bin/java.exe" on Windows)
   * and a "lib" folder, the canonical path of that parent is used; otherwise
   * java.home itself is used.
   */
  private static String getServiceJavaHome()
  {
    // The result is cached after the first call and reused for every command line.
    if(null == m_serviceJavaHome)
    {
      // Get Java Home directory
      String curJavaHome = System.getProperty("java.home");
      if (CnfgLog.isDebugEnabled())
      {
        CnfgLog.debug((new StringBuffer()).append("ServiceManager::getServiceJavaHome() - System.getProperty('java.home') = ").append(curJavaHome).toString());
      }
      
      // Get the parent of the Java home directory: <Java Home> + File.separator + ".."
      String adjustedJavaHome = (new StringBuffer()).append(curJavaHome).append(File.separator).append("..").toString();

      // <Java Home> + File.separator + ".." + File.separator + "jre"
      File jreDir = new File((new StringBuffer()).append(adjustedJavaHome).append(File.separator).append("jre").toString());

      // The java executable in the bin folder of the parent
      File jdkexeFile;
      if(CnfgUtils.isWindowsPlatform())
        jdkexeFile = new File((new StringBuffer()).append(adjustedJavaHome).append(File.separator).append("bin").append(File.separator).append("java.exe").toString());
      else
        jdkexeFile = new File((new StringBuffer()).append(adjustedJavaHome).append(File.separator).append("bin").append(File.separator).append("java").toString());

      // The lib folder of the parent
      File libDir = new File((new StringBuffer()).append(adjustedJavaHome).append(File.separator).append("lib").toString());

      // All found: use <Java Home> + File.separator + ".."
      if(jreDir.exists() && jreDir.isDirectory() && jdkexeFile.exists() && libDir.exists() && libDir.isDirectory()) 
      {
        // Chosen when java.home is the jre folder inside a JDK: the parent has jre, bin/java(.exe)
        // and lib, so the parent is passed instead.
        File file = new File(adjustedJavaHome);
        try {
          // The canonical form removes the trailing "..". If that fails, the path with ".." is
          // kept.
          adjustedJavaHome = file.getCanonicalPath();
        } catch (IOException e) {
          // keep the non-canonical path
        }      
        m_serviceJavaHome = adjustedJavaHome;
        
        if (CnfgLog.isDebugEnabled())
          CnfgLog.debug((new StringBuffer()).append("ServiceManager::getServiceJavaHome() - JDK folder was found, java home = ").append(adjustedJavaHome).toString());
      }

      // Otherwise use Java Home.
      else 
      {
        m_serviceJavaHome = curJavaHome;
        
        if (CnfgLog.isDebugEnabled())
        {
          CnfgLog.debug((new StringBuffer()).append("ServiceManager::getServiceJavaHome() - JDK folder was not found , java home = ").append(curJavaHome).toString());
        }
      }
    }
    return m_serviceJavaHome;
  }
  
  /**
   * Obtain a word whose value represents the location of the bin directory.
   * 
   * @return a String indicating the location of the bin directory.
   */
  private static String getBinDirectory()
  {
    // Checks outside the lock, then again inside it, so the path is resolved once even when two
    // threads arrive together.
    if(null == m_sBinDir)
    {
      synchronized(serviceManagerClass == null? serviceManagerClass = classForName("com.norbevia.crconfig.data.ServiceManager") : serviceManagerClass)
      {
        if(null == m_sBinDir)
        {
          m_sBinDir = CCLConfigurationFactory.getInstance().resolveEffectivePath(".");
        }
      }
    }
    return m_sBinDir;
  }
  
  /**
   * Obtain a word whose value represents the test config file path.
   * 
   * @return a String indicating the test config file path.
   */
  private static String getTestConfigFile()
  {
    return CCLConfigurationFactory.getInstance().resolveEffectivePath("./cbs_cnfgtest_${platform}.xml");
  }
  
  /**
   * Obtain a word whose value represents the test log config file path.
   * 
   * @return a String indicating the test log config file path.
   */
  private static String getTestLogConfigFile()
  {
    return CCLConfigurationFactory.getInstance().resolveEffectivePath("./cbs_cnfgtest_logconfig.xml");
  }
  
  /**
   * Starts the CBS in the current service manager.
   * 
   * @throws ServiceManagerException if the service could not be started
   */
  public static void start() throws ServiceManagerException
  {
    try
    {
      // m_maxTries (600 by default) serves both as the %TIME_OUT% seconds and as the local
      // silent-poll limit. Below, the CBS entry leaves the restart list on success or
      // interruption, but not when start fails.
      start( m_name, m_maxTries );

      Folder cbsFolder = DataManager.getInstance().getCBS();
      if (cbsFolder!= null)
      {
        ((ServiceFolder)cbsFolder).checkServiceStatus();
      }
    }
    catch (InterruptedException e)
    {
      //ignore
      if (CnfgLog.isDebugEnabled())
      {
        CnfgLog.debug(e);
      }
    }
    catch (ServiceManagerException e)
    {
       // Rethrown so the caller sees the failure. The restart-list removal after this block is
       // skipped.
       throw e;
    }
    //remove CBS from the list of services that needed to restart
    removeFromRestartServicesList("CBS");
  }

  /**
   * Starts the CBS in the current service manager.
   * 
   * @param iTimeOut
   * @throws ServiceManagerException if the service could not be started
   */
  public static void start(Integer iTimeOut) throws ServiceManagerException
  {
    try
    {
      start( m_name, iTimeOut );

      Folder cbsFolder = DataManager.getInstance().getCBS();
      if (cbsFolder!= null)
      {
        ((ServiceFolder)cbsFolder).checkServiceStatus();
      }
    }
    catch (InterruptedException e)
    {
      //ignore
      if (CnfgLog.isDebugEnabled())
      {
        CnfgLog.debug(e);
      }
    }
    catch (ServiceManagerException e)
    {
       throw e;
    }
    //remove CBS from the list of services that needed to restart
    removeFromRestartServicesList("CBS");
  }

  /**
   * Starts a service with the sServiceName as service name.
   * 
   * @param sServiceName The name of the service to be started.
   * @param iTimeOut
   * @throws ServiceManagerException if the service could not be started
   */
  public static void start( String sServiceName, Integer iTimeOut ) throws ServiceManagerException
  {
    // Pause polling before to start service
    pauseCheckServiceStatus();
    try
    {
      // Run the service process with the provided
      // set of arguments specifying the operation, and capture
      // any messaging.
        int retVal = executeExternalProcess(OP_START, resolveArguments(OP_START, sServiceName, false, iTimeOut), iTimeOut);
        // Any nonzero exit code is a failure. The message includes the code and any stderr text.
        if(retVal != CBS_SUCCESS)
          throw createError(OP_START,retVal);
    }
    catch (InterruptedException e)
    {
      //ignore
      if (CnfgLog.isDebugEnabled())
      {
        CnfgLog.debug(e);
      }
    }
    catch (ServiceManagerException e)
    {
      resumeCheckServiceStatus();
      throw e;
    }
    resumeCheckServiceStatus();
  }
  
  /**
   * Tests the CBS to make sure it can be started. 
   * 
   * @param additionArgList extra arguments for the test process
   * @throws ServiceManagerException if the test fails
   */
  public static void testCBS(ArrayList additionArgList) throws ServiceManagerException
  {
    //disable service status polling
    pauseCheckServiceStatus();
    
    try
    {
      // The %TIME_OUT% value is m_maxTries, but the local poll limit is m_testCBSMaxTries (50 by
      // default, about 25 s of silence at 500 ms). With bKillAfterTimeout the test process is
      // destroyed when that limit is reached rather than failing, and retVal stays 0 if it never
      // exited.
      int retValTest  = executeExternalProcess(OP_CBS_CNFGTEST, resolveArguments(OP_CBS_CNFGTEST, m_name, false, m_maxTries, additionArgList), m_testCBSMaxTries, true);
      if(retValTest != CBS_SUCCESS)
      {
        throw createError(OP_CBS_CNFGTEST,retValTest);
      }
      
      //Error occurred while running CBS test
      if (m_errorMsg.length() > 0 || m_inputMsg.length() > 0)
      {
        // Build a string buffer containing the error details to append in the
        // detailed error message. This will be the remainder of the detailed error.
        
        Object[] details = {(m_errorMsg.length() > 0) ? m_errorMsg.toString() : m_inputMsg.toString()};
        // Any stdout or stderr text from the test counts as failure, even with a zero exit code.
        // stderr is preferred for the message when both are present.
        String sMsg = CnfgResource.getMessage("Message.testcbs.fail", details);
        CnfgLog.error(sMsg);
        throw new ServiceManagerException(sMsg);
      }
    }
    catch (InterruptedException e)
    {
      //ignore
      if (CnfgLog.isDebugEnabled())
      {
        CnfgLog.debug(e);
      }
    }
    catch (ServiceManagerException e)
    {
      resumeCheckServiceStatus();
      throw e;
    }
    resumeCheckServiceStatus();
  }

  /**
   * Stops the service with the given name.
   * 
   * @param sServiceName The name of the service to be stopped.
   * @throws ServiceManagerException if the service could not be stopped
   */
  public static void stop(String sServiceName) throws ServiceManagerException
  {
    // Pause polling before to stop service
    pauseCheckServiceStatus();
    try
    {
      int retVal = executeExternalProcess(OP_STOP, resolveArguments(OP_STOP, sServiceName, false, null), m_maxTries);
      if(retVal != CBS_SUCCESS)
      {
        throw createError(OP_STOP,retVal);
      }
    }
    catch (InterruptedException e)
    {
      //ignore
      if (CnfgLog.isDebugEnabled())
      {
        CnfgLog.debug(e);
      }
    }
    catch (ServiceManagerException e)
    {
      resumeCheckServiceStatus();
      throw e;
    }
    resumeCheckServiceStatus();  

  }
  
  /**
   * Stops the CBS in the specified service manager.
   * 
   * @throws ServiceManagerException if the service could not be stopped
   */
  public static void stop() throws ServiceManagerException 
  {
    try
    {
      stop(m_name);

      Folder cbsFolder = DataManager.getInstance().getCBS();
      if (cbsFolder!= null)
      {
        ((ServiceFolder)cbsFolder).checkServiceStatus();
      }
    }
    catch (InterruptedException e)
    {
      //ignore
      if (CnfgLog.isDebugEnabled())
      {
        CnfgLog.debug(e);
      }
    }
    catch (ServiceManagerException e)
    {
       throw e;
    }
  }
  

  /**
   * Determines whether the CBS in the specified service manager up and running.
   * 
   * @return boolean
   */
  public static boolean isRunning()
  {
    if (null == m_isRunning)
    {
      ServiceFolder cbsFolder = (ServiceFolder)DataManager.getInstance().getCBS();
      if (cbsFolder!= null)
        m_isRunning = new Boolean(cbsFolder.isRunning());
    }
    // With no CBS folder the status stays unknown and false is returned without being cached.
    if (null != m_isRunning )
    {
      synchronized(m_isRunning)
      {
        return m_isRunning.booleanValue();
      }
    }
    return false;
  }
  
  /**
   * The first call stores the value. Later calls replace the cached Boolean.
   */
  public static void updateRunningStatus (boolean bIsRunning)
  {
    if (null == m_isRunning)
    {
      m_isRunning = new Boolean(bIsRunning);
    }
    else
    {
      synchronized(m_isRunning)
      {
        m_isRunning = bIsRunning?Boolean.TRUE:Boolean.FALSE;
      }
    }
    

  }

  /**
   * Determines whether the service is auto start
   * 
   * @return boolean
   */
  public static boolean isAutoStart() {
    if( m_windows && m_name != null ){
        int retVal = CBS_FAILED;
        	pauseCheckServiceStatus();
        	try {
	          retVal = executeExternalProcess(OP_ISREGISTERED, resolveArguments(OP_ISREGISTERED, m_name, false, null), m_maxTries);
	        } catch (InterruptedException e) {
	          // ignore
	          if(CnfgLog.isDebugEnabled()){
	            CnfgLog.debug(e);
	          }
	        } catch (ServiceManagerException e) {
	          // ignore
	          if(CnfgLog.isDebugEnabled()){
	              CnfgLog.debug(e);
	            }
	        }
	        resumeCheckServiceStatus();
        // Only exit code 2 (CBS_AUTOMATIC) means auto start. Manual, disabled, failure and
        // interruption all give false.
        return (retVal == CBS_AUTOMATIC);
    }
    else{
  		// Off Windows, or with no service name, the service is always reported as auto start.
  		return true;
  	}
  }
  
  /**
   * Installs the service in the specified service manager.
   * 
   * @param autostart boolean indicating whether it should be a manual or auto start service.
   * @throws ServiceManagerException if the service could not be installed
   */
  public static void install(boolean autostart) throws ServiceManagerException 
  {
  	// Off Windows no service is registered. Only the registration file is written.
  	if(m_windows){
	    // Pause polling before to install
	    pauseCheckServiceStatus();
	    try
	    {
	      int retVal = executeExternalProcess(OP_INSTALL, resolveArguments(OP_INSTALL, m_name, autostart, null), m_maxTries);
	      if(0 != retVal)
	      {
	        throw createError(OP_INSTALL,retVal);
	      }
	    }
	    catch (InterruptedException e)
	    {
	      //ignore
	      if (CnfgLog.isDebugEnabled())
	      {
	        CnfgLog.debug(e);
	      }
	    }
	    catch (ServiceManagerException e)
	    {
	      resumeCheckServiceStatus();
	      throw e;
	    }
	    resumeCheckServiceStatus();
  	}
    //Save the service name in the cogconfig_reg.txt on disk
    try
    {
      File serviceName = DataManager.getInstance().resolveEffectiveFilePath(REPORTNET_REG_FILE);
      // The file is overwritten (append is false) with exactly m_name in UTF-8, matching the UTF-8
      // read in setName(null).
      OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(serviceName.getAbsolutePath(), false), "UTF-8");
      osw.write(m_name);
      osw.close();
    } catch (IOException e) {
      throw new ServiceManagerException(e.getLocalizedMessage());
    } catch (DataManagerException e) {
      CnfgLog.error(e);
      throw new ServiceManagerException(e.getMessage());
    }
  }

  /**
   * Uninstalls the service in the specified service manager.
   * 
   * @throws ServiceManagerException if the service could not be uninstalled
   */
  public static void uninstall() throws ServiceManagerException
  {
    // Off Windows only the registration file is removed.
    if(m_windows){
	    // Pause polling before to uninstall
	    pauseCheckServiceStatus();
	    
	    try
	    {
	      int retVal = executeExternalProcess(OP_UNINSTALL, resolveArguments(OP_UNINSTALL, m_name, false, null), m_maxTries);
	      if (0 != retVal)
	      {
	        throw createError(OP_UNINSTALL,retVal);
	      }
	    }
	    catch (InterruptedException e)
	    {
	      //ignore
	      if (CnfgLog.isDebugEnabled())
	      {
	        CnfgLog.debug(e);
	      }
	    }
	    catch (ServiceManagerException e)
	    {
	      resumeCheckServiceStatus();
	      throw e;
	    }
	    resumeCheckServiceStatus();
    }
    //Delete existing cogconfig_reg.txt
    try
    {
      File serviceName = DataManager.getInstance().resolveEffectiveFilePath(REPORTNET_REG_FILE);
      // The boolean result of delete() is ignored, so a file that was absent or could not be
      // deleted raises no error.
      serviceName.delete();
    }
    catch (DataManagerException e)
    {
      CnfgLog.error(e);
      throw new ServiceManagerException(e.getMessage()); 
    }
  } 
  
  /**
   * Checks whether the same service name is used from different installation
   * @param newServName 
   * @throws ServiceManagerException
   */
  public static void isDuplicateService( String newServName ) throws ServiceManagerException {
    if(m_windows && (newServName != null) && isRegistered(newServName))    {
      //new service name is duplicate
      Object[] args = { newServName };
      StringBuffer sMessage = new StringBuffer(CnfgResource.getMessage("Message.errorExistingServiceName.notification", args));
      sMessage.append("\n").append(CnfgResource.getMessage("Message.errorExistingServiceName.resolution"));
      // m_errorMsg still holds stderr from the isregistered run inside isRegistered().
      if(m_errorMsg.length() != 0){
        // There is something in the detailed error message. Append it to the main error
        sMessage.append("\n").append(m_errorMsg);
      }
      throw new ServiceManagerException(sMessage.toString());              
    }
  }
  
  /**
   * @return true if the current service is registered
   */
  public static boolean isRegistered()
  {
    return isRegistered(m_name);
  }
  
  /**
   * @return true if the service with the given name is registered
   */
  public static boolean isRegistered(String name)
  {
  	if ( m_windows && (null != name)){
        int retVal = CBS_FAILED;
        pauseCheckServiceStatus();
        try {
          retVal =  executeExternalProcess(OP_ISREGISTERED, resolveArguments(OP_ISREGISTERED, name, false, null), m_maxTries);
        } catch (InterruptedException e) {
          // ignore
          if(CnfgLog.isDebugEnabled()){
            CnfgLog.debug(e);
          }
        } catch (ServiceManagerException e) {
          if(CnfgLog.isDebugEnabled()){
               CnfgLog.debug(e);
          }
        }
        resumeCheckServiceStatus();  
        // An exit code of 0 from -isregistered is read as not registered. Any other value counts
        // as registered, including CBS_FAILED left here when the process could not run, timed out
        // or was interrupted.
        return retVal != CBS_SUCCESS;
	  }
	  else
	  {
	  	if (m_name != null)
	  	{
	  		// Off Windows no process runs. A name counts as registered only if it equals the
	  		// current service name exactly (case-sensitive).
	  		return m_name.equals(name);
	  	}
	  	else
	  	{
	  		return false;
	  	}
	  }
  }
  
  /**
   * @return true if any enabled, visible service outside the CBS is installed
   */
  public static boolean hasOtherServicesInstalled()
  {
    // The first result is kept for later calls. Folders whose parent is named "CBS", disabled
    // folders and invisible folders do not count.
    if (m_hasOtherServicesInstalled == null)
    {
      m_hasOtherServicesInstalled = Boolean.FALSE;
      ArrayList lServiceFolders = (ArrayList)DataManager.getInstance().getServiceFolders(true);
      for (int i=0;i<lServiceFolders.size();i++)
      {
        ServiceFolder f = (ServiceFolder)lServiceFolders.get(i);
        if ((f.getParent()==null || !f.getParent().getName().equals("CBS")) && !f.getDisabled() && f.getVisibility())
        {
          m_hasOtherServicesInstalled = Boolean.TRUE;
          break;
        }
      }
    }
    return m_hasOtherServicesInstalled;
  }
  
  /**
   * Start service status polling thread if it is not started
   */
  public static void startCheckServiceStatus() {
    if ( null == m_runThread )
    {
      // The polling thread exists only when BTSV is installed or other services are present.
      // Otherwise repeated calls do nothing.
      if (DataManager.getInstance().isBTSVInstalled() || ServiceManager.hasOtherServicesInstalled())
      {
        m_runThread = new CheckStatusThread();
        // The thread starts paused. Polling begins only if there is a service name or another
        // service to report.
        m_runThread.start();
        //start polling only if it is needed
        if ((null!= m_name) || ServiceManager.hasOtherServicesInstalled())
          m_runThread.resumePolling();
      }
    }
  }
  
  /**
   * Kill service status polling thread
   */
  public static void stopCheckServiceStatus() {
    if ( null != m_runThread )
    {
      // Clearing the flag and interrupting is needed because the thread may be asleep for up to 10
      // s. join() waits until it has exited before the reference is dropped.
      m_runThread.stopPolling();
      m_runThread.interrupt();
      try {
        m_runThread.join();
      } catch (InterruptedException e) {
        if (CnfgLog.isDebugEnabled())
        {
        CnfgLog.debug(e); //add to log file
        }
      }
      m_runThread = null;
    }
  }

  /**
   * Pause the service status polling thread
   */
  public static void pauseCheckServiceStatus() {
    if ( null != m_runThread )
    {
      m_runThread.pausePolling();
    }
  }
  
  /**
   * Resume the service status polling thread
   */
  public static void resumeCheckServiceStatus() {
    if ( null != m_runThread )
    {
      m_runThread.resumePolling();
    }
  }
  
  /**
   * Listener notified about service status checking
   *
   */
  public interface ServiceManagerListener
  {
    /**
     * Called once service status check begins and ends
     *
     */
    public void serviceStatusChecking(String msg) throws InterruptedException;
  }
  
  /**
   * Thread that periodically notifies the listeners about service status checking
   */
  static class CheckStatusThread extends Thread
  {
    /**
     * Starts true so a new thread stays idle until resumePolling(). The flags are volatile because
     * other threads change them.
     */
    volatile boolean m_bPaused = true;
    volatile boolean m_bKeepRunning = true;
    public void run() {
      while(true)
      {
        yield();
        // Either an interrupt or stopPolling() ends the loop on the next pass.
        if (isInterrupted())
          return;
        
        if (!m_bKeepRunning)
          return;
        
        try
        {
          // The check is repeated every cycle, so a name set later starts the reports without
          // restarting the thread.
          if (!m_bPaused && ((null!= m_name) || ServiceManager.hasOtherServicesInstalled()))
          {
            if (ServiceManager.hasOtherServicesInstalled())
            {
              fireServiceStatusChecking(CnfgResource.getMessage("Message.silent.isrunning2"));
            }
            else
            {
              if (null!=m_name)
              {
                Object[] args = { m_name };
                fireServiceStatusChecking(CnfgResource.getMessage("Message.silent.isrunning",args));
              }
            }
            // The message is shown for 5 s and then cleared with an empty string. An active cycle
            // takes about 15 s in total, an idle one 10 s.
            sleep(5000);
            fireServiceStatusChecking("");
          }
          // A listener throwing InterruptedException, or an interrupt during either sleep, ends
          // the thread.
          sleep(10000);
        }
        catch (InterruptedException e)
        {
          //exit thread
          return;
        }
      }
    }
    
    public void pausePolling() {
      m_bPaused = true;
      try
      {
        // Clears any status message right away so it is not left showing while an operation runs.
        fireServiceStatusChecking("");
      }
      catch (InterruptedException e)
      {
        if (CnfgLog.isDebugEnabled())
        {
          CnfgLog.debug(e);
        }   
      }
    }
    
    public void resumePolling() {
      m_bPaused = false;
    }
    
    public void stopPolling() {
      m_bKeepRunning = false;
    }
    
  }
  
  public static void addListener(ServiceManagerListener sml) {
    m_smListeners.add(sml);
  }
  
  public static void removeListeners() {
    for (int i=0;i<m_smListeners.size();i++)
    {
     ServiceManagerListener curSml = (ServiceManagerListener)m_smListeners.get(i);

     // Only listeners whose class is exactly Folder are removed, not subclasses.
     if (curSml.getClass() == (folderClass == null? folderClass = classForName("com.norbevia.crconfig.data.Folder") : folderClass))
     {
      m_smListeners.remove(curSml);
      // Steps back so the element that shifted into slot i is not skipped.
      i--;
     }
    }
 
  }
  
  public static void removeListener(Object sml) {
    
    // Acts only when sml's class is exactly ServiceFolder. Only the first entry with the same
    // reference is removed.
    if (sml!= null && sml.getClass() == (serviceFolderClass == null? serviceFolderClass = classForName("com.norbevia.crconfig.data.ServiceFolder") : serviceFolderClass))
    {
      for (int i=0;i<m_smListeners.size();i++)
      {
       ServiceManagerListener curSml = (ServiceManagerListener)m_smListeners.get(i);

       if (curSml == sml)
       {
        m_smListeners.remove(curSml);
        break;
       }
      }
    }
 
  }
  
  /**
   * Executes the appropriate command to execute the desired behavior.
   * 
   * @param sOperation operation used to look up the error message if the
   * process could not be run.
   * @param sArgs String[] containing all of the arguments, including the command.
   * 
   * @return int representing the exit value of the process
   * @throws InterruptedException
   */
  private static int executeExternalProcess( String sOperation,
                                             String[] sArgs,
                                             Integer iMaxTries ) throws ServiceManagerException, InterruptedException
  {
    return executeExternalProcess( sOperation,
                                   sArgs,
                                   iMaxTries,
                                   false );
  }
  
  /**
   * Executes the appropriate command to execute the desired behavior.
   * 
   * @param sOperation operation used to look up the error message if the
   * process could not be run.
   * @param sArgs String[] containing all of the arguments, including the command.
   * @param bKillAfterTimeout destroys the process instead of failing when the tries run out
   * 
   * @return int representing the exit value of the process
   * @throws InterruptedException
   */
  private static int executeExternalProcess( String sOperation,
                                             String[] sArgs,
                                             Integer iMaxTries,
                                             boolean bKillAfterTimeout ) throws ServiceManagerException, InterruptedException
  {
    Process process = null;
    int retVal = 0;
    // Slot 0 of sArgs is overwritten with the configured program path, so callers must leave that
    // slot free, as resolveArguments does.
    try
    {
      // Insert the process name into the sArgs first element,
      // leaving the rest of the arguments untouched.
      // Activate the process with the provided input arguments.
      sArgs[0] = m_processName;
      // Arguments containing a space are quoted only in this log line. exec() receives the array
      // unchanged.
      if (CnfgLog.isDebugEnabled())
      {
        StringBuffer debugCmdLine = new StringBuffer(1024);
        for (int j = 0; j < sArgs.length; j++) {
            if (-1 != sArgs[j].indexOf(' ')) {
                debugCmdLine.append('"').append(sArgs[j]).append('"');
            } else {
                debugCmdLine.append(sArgs[j]);
            }
            if (j < sArgs.length - 1) {
                debugCmdLine.append(" ");
            }
        }
        CnfgLog.debug((new StringBuffer()).append("Command line: ").append(debugCmdLine.toString()).toString());
      }
      process = Runtime.getRuntime().exec(sArgs);
      // Create local references for the data streams.
      InputStream input = process.getInputStream();
      // The shared buffers are cleared per run, so after any call they hold only the latest
      // process's output. createError, testCBS and isDuplicateService read them after the run.
      m_inputMsg.setLength(0);
      InputStream error = process.getErrorStream();
      m_errorMsg.setLength(0);
      
      // Continue polling the process to determine if it has finished
      // execution.
      boolean alive = true;
      int tries = 0;
      // Polls the child process every m_waitInterval ms. Because tries goes back to 0 whenever
      // captureOutput reads anything, the limit counts consecutive silent polls, not total polls.
      // With the defaults (600 tries, 500 ms) a process must stay silent for 300 s to hit the
      // limit; any output restarts that window.
      while (alive && tries < iMaxTries.intValue() ) {
        // Test if the process existed
        try
        {
          // If this line is executed, the process has completed
          retVal = process.exitValue();
          // The exit value may or may not indicate a successful operation
          // Either way, the command is finished and we should stop polling
          alive = false;
        } catch(IllegalThreadStateException e)
        {
          if (CnfgLog.isDebugEnabled())
          {
            CnfgLog.debug((new StringBuffer()).append("No response from the process (").append(process.toString()).append(") , so keep polling. This is attempt # ").append(tries).append(" out of ").append(iMaxTries).toString());
          }
        }
        
        // Reset the number of tries if there is an output
          tries = captureOutput(input, error) ? 0 : ++tries;
        
        if(alive)
        {
          // Either the process hasn't been fully created or the process is
          // still executing. Suspend operation of this thread for the time
          // interval specified in the class, and then re-test.
          Thread.sleep(m_waitInterval.longValue());
        }
        else
        {
          if (CnfgLog.isDebugEnabled())
          {
            CnfgLog.debug((new StringBuffer()).append("Process (").append(process.toString()).append(") is done, retval = ").append(retVal).append(", number of tries = ").append(tries).toString());
          }
        }
      }

      // Build a StringBuffer containing both the title (which is used to identify
      // the error and provide almost no details other than the title of the error).
      // Obtain the error message, which is based on the error number, and append this
      // to the main error message.
      if(( tries >= iMaxTries.intValue() ) && !bKillAfterTimeout)
      {
        // Without kill-after-timeout, running out of silent polls is an error even though the
        // process may still be running. The process is not destroyed here.
        StringBuffer sMessage = new StringBuffer(CnfgResource.getMessage("CFG_ERR_TIMEOUT"));
        sMessage.append("\n").append(CnfgResource.getMessage("Message.service.failed.resolution"));
        CnfgLog.error(sMessage.toString());
        throw new ServiceManagerException(sMessage.toString());
      }
      // The last output is captured before destroy() so it still reaches m_inputMsg/m_errorMsg.
      // destroy() is also reached when the process has already exited.
      if (bKillAfterTimeout && (process!= null))
      {
        captureOutput(input, error);
        process.destroy();
      }
      return retVal;
    } catch (InterruptedException ie) {
      if (CnfgLog.isDebugEnabled())
      {
        CnfgLog.debug(ie); //add to log file
      }
      //kill process
      if (process!= null)
      {
        try
        {
          // On interruption, any pending output is captured and the process is destroyed before
          // the InterruptedException is rethrown to the caller.
          captureOutput(process.getInputStream(), process.getErrorStream());
        }
        catch (IOException e)
        {
          if (CnfgLog.isDebugEnabled())
          {
            CnfgLog.debug((new StringBuffer()).append("Tried to capture remaining stdout/stderr and an exception occurred, e is ").append(e.getMessage()).toString());
          }
        }
        process.destroy();
      }
      throw ie;
    } catch (IOException e) {

     // Reached when exec() itself fails or a stream read fails. m_errCmd has entries only for
     // start, stop, install, uninstall and isrunning.
     CnfgLog.error(e); //add to log file
     
     // Build a StringBuffer containing both the title (which is used to identify
     // the error and provide almost no details other than the title of the error).
     StringBuffer sMessage = new StringBuffer(CnfgResource.getMessage(ResourceIdentifiers.findID(m_errCmd,sOperation)));
     sMessage.append("\n").append(e.getLocalizedMessage()).append("\n").append(CnfgResource.getMessage("Message.service.failed.resolution"));
     throw new ServiceManagerException(sMessage.toString(), e);
    } finally
    {
      // Close all process streams.
      if (null != process)
      {
        try
        {
          // All three process streams are closed on every path so the process's pipes are
          // released.
          process.getOutputStream().close();
        } catch(IOException e)
        {
          if (CnfgLog.isDebugEnabled())
          {
            CnfgLog.debug((new StringBuffer()).append("Exception occurred while closing input stream for Process (").append(process.toString()).append(").").toString());
          }
        }
        try
        {
          process.getInputStream().close();
        } catch(IOException e)
        {
          if (CnfgLog.isDebugEnabled())
          {
            CnfgLog.debug((new StringBuffer()).append("Exception occurred while closing output stream for Process (").append(process.toString()).append(").").toString());
          }
        }
        try
        {
          process.getErrorStream().close();
        } catch(IOException e)
        {
          if (CnfgLog.isDebugEnabled())
          {
            CnfgLog.debug((new StringBuffer()).append("Exception occurred while closing error stream for Process (").append(process.toString()).append(").").toString());
          }
        }
      }
    }
  }
  
  /**
   * Test to see if the streams have any data and read them
   * into the stream attachments.
   */
  private static boolean captureOutput( InputStream input, InputStream error ) throws IOException
  {
    boolean bHasOutput = false;
    byte[] b = new byte[512];
    
    // Reads only what available() reports, at most 512 bytes per stream per call, so it never
    // blocks the polling loop. Longer output is collected over later polls.
    if( input.available() > 0 )
    {
      int r = input.read(b);
      if( r > 0 )
      {
        // Each chunk is decoded on its own with the platform default charset.
        String str = new String(b, 0, r);
        m_inputMsg.append(str);
        bHasOutput = true;
      }
    }
    if( error.available() > 0 )
    {
      int r = error.read(b);
      if( r > 0)
      {
        String str = new String(b, 0, r);
        m_errorMsg.append(str);
        bHasOutput = true;
      }
    }
    return bHasOutput;
  }
  
  /**
   * Creates a ServiceManagerException based on the given retval and command.
   * @param operation
   * @param retval
   * @return the exception describing the failure
   */
  private static ServiceManagerException createError( String operation, int retval )
  {
    Object[] args = { new Integer(retval) };
    StringBuffer sMessage = new StringBuffer(CnfgResource.getMessage(ResourceIdentifiers.findID(m_errCmd, operation)));
    sMessage.append("\n").append(CnfgResource.getMessage("Message.service.failed.explanation", args));
    // stderr from the last process run is appended to give the user the tool's own explanation.
    if(m_errorMsg.length() != 0)
    {
      // There is something in the detailed error message. Append it to the main error
      sMessage.append("\n").append(m_errorMsg);
    }
    return new ServiceManagerException(sMessage.toString());
  }
  
  /**
   * @return true if the service is running
   * @throws InterruptedException
   */
  public static boolean checkServiceStatus() throws InterruptedException {
    // The service is treated as running only when isrunning exits 0. No name, failure or timeout
    // all give false. InterruptedException still reaches the caller.
    int retVal = CBS_FAILED;
    
    try{
      if ( m_name != null ){
        retVal = executeExternalProcess(OP_ISRUNNING, resolveArguments(OP_ISRUNNING, m_name, false, null), m_maxTries);
      }
    } catch (ServiceManagerException e){
      retVal = CBS_FAILED;    
    } 
    
    boolean bRunning = (retVal == CBS_SUCCESS);
    return bRunning;
  }
  
  public static void fireServiceStatusChanged() {
    
    Folder cbsFolder = DataManager.getInstance().getCBS();
    if (cbsFolder!= null)
    {
      ((ServiceFolder)cbsFolder).serviceFolderStatusChanged();
    } 
  }
  
  /**
   * @param msg
   * @throws InterruptedException
   */
  protected static void fireServiceStatusChecking(String msg) throws InterruptedException {
    for (int i=0;i<m_smListeners.size();i++)
    {
     ServiceManagerListener sml = (ServiceManagerListener)m_smListeners.get(i);
     sml.serviceStatusChecking(msg);
    }

  }
  
  public static void checkAllServicesStatus()
  {
    try
    {
      if (hasOtherServicesInstalled())
      {
        fireServiceStatusChecking(CnfgResource.getMessage("Message.silent.isrunning2"));
      }
      else
      {    
        if (null!=getName())
        {
         Object[] args = { getName() };
         fireServiceStatusChecking(CnfgResource.getMessage("Message.silent.isrunning",args));
        }
      }
      // Same messages as one polling cycle but without the 5 s pause before the clearing message.
      fireServiceStatusChecking("");
    }
    catch(InterruptedException e)
    {
      if (CnfgLog.isDebugEnabled())
      {
        CnfgLog.debug("checking all services status is interrupted.");
      }      
    }

  }
  
  /**
   * A missing class is rethrown as an unchecked NoClassDefFoundError, so the lookup can be used
   * inside the static block and in field initialisers.
   */
  static Class classForName(String className)
  {
    try {
        return Class.forName(className);
    } catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  // Class objects looked up on demand by classForName(); not synchronized.
  static Class integerClass;

  static Class stringClass;

  static Class serviceManagerClass;

  static Class folderClass;

  static Class serviceFolderClass;
}

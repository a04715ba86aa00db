package com.norbevia.logcon.sl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/* Utility class to perform Service operations (start, stop) and interrogate
 * about status (isRegistered), on either Windows or Unix, by executing the
 * cogbootstrapservice external process, passing the appropriate arguments,
 * and collecting its output and error messages.
 */
public class ServiceManager {

	private static String m_name = null;
	private static boolean m_windows = ResourceUtil.isWindowsOS();
	private static StringBuffer m_inputMsg = new StringBuffer();
	private static StringBuffer m_errorMsg = new StringBuffer();
	/**
	 * Selects which template set resolveArguments looks up, so the operation key and this suffix
	 * together must match a key put into m_DefaultArgumentsTable.
	 */
	private static String m_sOpSuffix = m_windows ? "_win" : "_unix";
	private static final Hashtable m_DefaultArgumentsTable = new Hashtable(); 
	private static final Hashtable m_errCmdTable;
	private static int m_maxTries;
	private static long m_waitInterval; 
	private static long m_lTimeOut;
	private static String m_processName;
	private static String m_sBinDir;
	private static final String REPORTNET_REG_FILE = "../configuration/reportnet_reg.txt";
	private static final String NORBEVIA8_REG_FILE = "../configuration/cogconfig_reg.txt";
	
	// Return codes from external process call
	private static final int CBS_FAILED = -1;
	private static final int CBS_SUCCESS = 0;
    
	// Argument formats to be passed to external process
	private static final String OP_START = "start";
	private static final String OP_STOP = "stop";
	private static final String OP_ISREGISTERED = "isregistered"; 
	
	private static final String DEFAULT_WAIT_INTERVAL = "120";  
	private static final String SERVICE_NAME     = "%SERVICE_NAME%";
	private static final String INSTALL_ROOT     = "%INSTALL_ROOT%";
	private static final String TIME_OUT         = "%TIME_OUT%";
    private static final String POLLING_NUMBER   = "%POLLING_NUMBER%";
	private static final String POLLING_INTERVAL = "%POLLING_INTERVAL%";
	private static String m_serviceJavaHome;
    
	// Try to read previous registrations on startup.
	static {
		setName(null);

		m_DefaultArgumentsTable.put("Service_" + OP_START + "_win",
			new String[] { "-" + OP_START, "-name=" + SERVICE_NAME, "-timeLimitSec=" + TIME_OUT });
		m_DefaultArgumentsTable.put("Service_" + OP_STOP + "_win",
			new String[] { "-" + OP_STOP, "-name=" + SERVICE_NAME, "-timeLimitSec=" + TIME_OUT });
        m_DefaultArgumentsTable.put("Service_" + OP_ISREGISTERED + "_win", 
			new String[] {"-" + OP_ISREGISTERED, "-name=" + SERVICE_NAME });
		m_DefaultArgumentsTable.put("Service_" + OP_START + "_unix",
			new String[] { "-" + OP_START, "-install_root=" + INSTALL_ROOT, "-testReadyTries=" + POLLING_NUMBER,
			"-testReadyInterval=" + POLLING_INTERVAL });
		m_DefaultArgumentsTable.put("Service_" + OP_STOP + "_unix",
			new String[] { "-" + OP_STOP, "-install_root=" + INSTALL_ROOT, "-testDeadTries=" + POLLING_NUMBER,
			"-testDeadInterval=" + POLLING_INTERVAL });

        // Timing budget: 500 ms × 600 tries gives m_lTimeOut = 300 seconds, which becomes both the
        // Windows time limit and the Unix polling count.
        m_waitInterval = 500;   //Have the process run checks every half second
        m_maxTries     = 600;    //Timeout after five minutes.
		m_lTimeOut = m_waitInterval * m_maxTries / 1000;
		
		File oFile = new File("cogbootstrapservice");
		// Made absolute here so a later change of working directory does not affect which
		// executable is launched.
		m_processName = oFile.getAbsolutePath();
        
		m_errCmdTable = new Hashtable();
		m_errCmdTable.put(OP_START, "Service.startFailure");
		m_errCmdTable.put(OP_STOP,  "Service.stopFailure");
	}

	/**
	 * @return The name with which the Server will register with the OS Service Manager.
	 */
	public static String getName() {
		return m_name;
	}

	public static void setServiceName(String sName) {
		m_name = sName;
	}
	
	/**
	 * Sets the name with which the Server will register with the OS Service Manager.
	 * Use null to restore to defaults.
	 * 
	 * @param name Use null to restore to defaults
	 */
	public static void setName(String name) {
		if (null == name) {
			// Restore defaults
			m_name = null;
			
			// Try to read previous registration
			try {
				boolean bNorbevia8 = ResourceUtil.isNorbevia8();
				File serviceName = new File(bNorbevia8?NORBEVIA8_REG_FILE:REPORTNET_REG_FILE);
				
				if (serviceName.exists()) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(serviceName),"UTF-8"));
					m_name = reader.readLine();
					reader.close();            
				}
			}
			catch (FileNotFoundException e) {}
			catch (IOException e) {}
			
		}
		else {
			m_name = new String(name);
		}
	}

	/**
	 * Sets up the service arguments, replacing the corresponding place holders in the list
	 * of default arguments by their values.
	 * 
	 * @param sServiceName 
	 * @param sOperation 
	 * @return resolved arguments as a list of strings, ordered in the way expected by the
	 * executable that will be later invoked.
	 * @throws ServiceManagerException if the service has no name set. 
	 */
	private static String[] resolveArguments(String sOperation, String sServiceName) throws ServiceManagerException {
		if (sServiceName == null) {
			throw new ServiceManagerException("Service is not registered");
		}
		String[] args = null;

		// Builds keys such as "Service_start_win". Unix has no isregistered template; the Unix
		// path of isRegistered never calls this.
		String sArgsPropertyName = new StringBuffer().append("Service_").append(sOperation).append(m_sOpSuffix).toString();
		String[] argsTemps = (String[])m_DefaultArgumentsTable.get(sArgsPropertyName);

		// The resolved arguments follow the template for the operation, with one extra
		// slot at the end for the java home argument.
		args = new String[argsTemps.length+1];
		System.arraycopy(argsTemps,0,args,0,argsTemps.length);
		if ((null == args) || (0 == args.length)) {
			throw new ServiceManagerException(new StringBuffer().append("Couldn't find argument template for service operation: ").append(sOperation).toString());
		}
		// Offsets come from the original args[i], not from the buffer. This stays valid only while
		// each template entry holds at most one placeholder.
		for (int i=0; i<args.length-1; i++) {
			StringBuffer sbArgBuffer = new StringBuffer(args[i]);
			int index = args[i].indexOf(SERVICE_NAME);
			if (-1 != index) {
				sbArgBuffer.replace(index, index + SERVICE_NAME.length(), sServiceName);
			}
			index = args[i].indexOf(INSTALL_ROOT);
			if (-1 != index) {
				sbArgBuffer.replace(index, index + INSTALL_ROOT.length(), getBinDirectory());
			}
			index = args[i].indexOf(TIME_OUT);
			if (-1 != index) {
				// A zero m_lTimeOut falls back to 120 seconds; with the defaults it is "300".
				sbArgBuffer.replace(index, index + TIME_OUT.length(), 0 == m_lTimeOut ? DEFAULT_WAIT_INTERVAL : String.valueOf(m_lTimeOut));
			}
			index = args[i].indexOf(POLLING_NUMBER);
			if (-1 != index) {
			  // With interval "1", this gives about m_lTimeOut one-second readiness checks, e.g.
			  // 300 × 1 s.
			  long lTries = 0 == m_lTimeOut ? 120 : m_lTimeOut;
			  sbArgBuffer.replace(index, index + POLLING_NUMBER.length(), String.valueOf(lTries));
			}
			index = args[i].indexOf(POLLING_INTERVAL);
			if (-1 != index) {
			  sbArgBuffer.replace(index, index + POLLING_INTERVAL.length(), "1");
			}
			args[i] = sbArgBuffer.toString();
		}
		// The last slot is always the java home, after every template argument.
		args[args.length-1] = new StringBuffer().append("-java_home=").append(getServiceJavaHome()).toString();
		return args;
	}

	/**
	 * Computed once and cached. If java.home's parent has a jre folder, as in /opt/jdk/jre, the
	 * parent (/opt/jdk) is used. Otherwise java.home is used unchanged.
	 */
	private static String getServiceJavaHome() {
		if (null == m_serviceJavaHome) {
			String curJavaHome = System.getProperty("java.home");
			String adjustedJavaHome = new StringBuffer().append( curJavaHome ).append( File.separator ).append( ".." ).toString();
			File file =
			  new File( new StringBuffer( adjustedJavaHome ).append( File.separator )
			            .append( "jre" )
			            .toString() );
			if (file.exists() && file.isDirectory()) {
				file = new File( adjustedJavaHome );
				try {
					// If canonicalisation fails, the path keeps its literal ".." segment.
					adjustedJavaHome = file.getCanonicalPath();
				}
				catch (IOException oException) {}
				m_serviceJavaHome = adjustedJavaHome;
			}
			else {
				m_serviceJavaHome = curJavaHome;
			}
		}
		return m_serviceJavaHome;
	}
	
	private static String getBinDirectory() {
		// Double-checked so only one thread resolves the path. On IOException it stays null and
		// the next call tries again.
		if (null == m_sBinDir) {
            synchronized(ServiceManager.class) {
            	if (null == m_sBinDir) {
            		File oDirFile;
            		try {
            			oDirFile = new File("../bin");
            			m_sBinDir = oDirFile.getCanonicalPath();
            		}
            		catch (IOException oException) {}
            	}
            }
        }
		return m_sBinDir;
	}

	/**
	 * Perform start service operation.
	 * 
	 * @throws ServiceManagerException if the operation fails.
	 */
	public static void start()
		throws ServiceManagerException {
		// An interrupted wait returns without throwing; executeExternalProcess has already
		// destroyed the child process.
		try {
			int retVal = executeExternalProcess(OP_START, resolveArguments(OP_START, m_name));
			if (retVal != CBS_SUCCESS) {
				throw createError(OP_START, retVal);
			}
		}
		catch (InterruptedException oException) {}
		catch (ServiceManagerException oException) { throw oException; }
	}

	/**
	 * Perform stop service operation.
	 * 
	 * @throws ServiceManagerException if the operation fails.
	 */
	public static void stop()
		throws ServiceManagerException {
		try {
			int retVal = executeExternalProcess(OP_STOP, resolveArguments(OP_STOP, m_name));
			if (retVal != CBS_SUCCESS) {
				throw createError(OP_STOP, retVal);
			}
		}
		catch (InterruptedException oException) {}
		catch (ServiceManagerException oException) { throw oException; }
	}

	/**
	 * @return True if the server is registered with the OS Service Manager, otherwise false.
	 */
	public static boolean isRegistered() {
		return isRegistered(m_name);
	}

	/**
	 * @return True if the server is registered with the OS Service Manager, otherwise false.
	 */
	public static boolean isRegistered(String name) {
		// Only on Windows with a non-null name is the external check run; otherwise the answer is
		// a comparison with the stored name.
		if (!m_windows || (null == name)) {
			if (m_name != null) {
				return m_name.equals(name);
			}
			else {
				return false;
			}
		}
		// Launch failures, template errors and interruption all leave retVal at -1.
		int retVal = -1;
		try {
			retVal = executeExternalProcess(OP_ISREGISTERED, resolveArguments(OP_ISREGISTERED, name));
		}
		catch (InterruptedException oException) {}
		catch (ServiceManagerException oException) {}
		return retVal != CBS_SUCCESS;
	}
    
	/**
	 * @param sOperation operation to be executed.
	 * @param sArgs arguments to be sent to the executable.
	 * @return return value from the executable
	 * @throws ServiceManagerException 
	 * @throws InterruptedException 
	 */
    private static int executeExternalProcess(String sOperation, String []sArgs)
    	throws ServiceManagerException, InterruptedException {

        Process  process = null;
        try {
			// The command line is the executable path followed by the resolved arguments, in
			// template order.
			String[] completeArgs = new String[sArgs.length + 1];
			completeArgs[0] = m_processName;
			for (int i = 0; i < sArgs.length; i++) {
				completeArgs[i+1] = sArgs[i]; 
			}
			process = Runtime.getRuntime().exec(completeArgs);
        
            InputStream input = process.getInputStream();
            // These buffers are shared static state and are cleared per run. createError reads
            // m_errorMsg, so no other run may happen between the failure and that call.
            m_inputMsg.setLength(0);
            InputStream error = process.getErrorStream();
            m_errorMsg.setLength(0);	            
            byte[] b = new byte[512];

            boolean alive = true;
            boolean incrementTries = false;
            int tries = 0;
            int retVal = 0;
            // tries counts idle passes. Any bytes read from either stream reset it to 0, so the
            // limit is about 600 × 500 ms = 300 s of silence, not total run time.
            while (alive && tries < m_maxTries)
            {
                try
                {
                    // exitValue throws IllegalThreadStateException while the process is still
                    // running.
                    retVal = process.exitValue();
                    alive = false;
                }
                catch (IllegalThreadStateException e) {}
				
                incrementTries = false;
                
                if (input.available() > 0) {
                    // At most 512 bytes per stream per pass, decoded with the platform default
                    // charset.
                    int r = input.read(b);
                    if (r > 0) {
                        String str = new String(b,0,r);
                        m_inputMsg.append(str);
                        tries = 0;
                    }
                }
                else {
                    incrementTries = true;
                }
                
                if (error.available() > 0) {
                    int r = error.read(b);
                    if (r > 0) {
                        String str = new String(b,0,r);
                        m_errorMsg.append(str);
                        tries = 0;
                    }
                }
                else {
                    incrementTries = true;
                }
                
                // One increment per pass, even when both streams are empty.
                if (incrementTries) {
                    tries++;
                }
                
                // The exit check happens before the reads, so output produced just before exit is
                // still read once.
                if (!alive) {
                    break;
                }
                // An interrupt during this sleep destroys the child process and is rethrown.
                Thread.sleep(m_waitInterval);
            }
		
            // If tries exceed max, that's bad... give up
            if (tries >= m_maxTries)
            {
				StringBuffer sMessage = new StringBuffer(ResourceUtil.getI18NString("Service.errorTimeout"));
                sMessage.append("\n").append(ResourceUtil.getI18NString("Service.failureResolution"));
                throw new ServiceManagerException(sMessage.toString());
            }
            return retVal;
        }
        catch (InterruptedException ie) {
            if (process != null) 
                process.destroy();
            throw ie;
        }
        catch (IOException e) {
    	    String oErrCmdString = (String)m_errCmdTable.get(sOperation);
    	    // Only start and stop have message keys; other operations get an empty prefix.
    	    StringBuffer sMessage = new StringBuffer(oErrCmdString == null ? "" : ResourceUtil.getI18NString(oErrCmdString));
            sMessage.append("\n").append(e.getLocalizedMessage()).append("\n").append(ResourceUtil.getI18NString("Service.failureResolution"));
            throw new ServiceManagerException(sMessage.toString(), e);
        }
    }
    
	private static ServiceManagerException createError(String operation, int retval)
	{
		String oErrCmdString = (String)m_errCmdTable.get(operation);
		StringBuffer sMessage = new StringBuffer(oErrCmdString == null ? "" : ResourceUtil.getI18NString(oErrCmdString));
        sMessage.append("\n").append(ResourceUtil.getI18NString("Service.failureResolution"));
        // Adds the child's stderr from the last run when there was any.
        if (m_errorMsg.length() != 0)
            sMessage.append("\n").append(m_errorMsg);
		return new ServiceManagerException(sMessage.toString());
	}
}

/*
 * Runs the configuration tool without a user interface. begin loads the configuration under a
 * lock, upgrading it first when needed, and then runs the tests, an export or the full start
 * sequence. stopService loads the configuration and stops the background service and each visible,
 * enabled service. Both entry points open the same response file, write one quoted CSV line per
 * status step, build task lists and hand them to a CnfgActionEngine with a CnfgConsoleClient built
 * on that writer. Both finish in silentExit, which closes the writer, shuts down IPF logging if it
 * was started and exits the JVM with m_errCode. The writer, the error code and the IPF flag are
 * instance state shared by every method here, and error reaches the same exit path when a
 * collector failure is reported.
 */
package com.norbevia.crconfig;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.crconfig.data.CnfgAction;
import com.norbevia.crconfig.data.CnfgActionEngine;
import com.norbevia.crconfig.data.CnfgActionOld;
import com.norbevia.crconfig.data.ConfigFileNotFoundException;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.DataManagerException;
import com.norbevia.crconfig.data.ServiceFolder;
import com.norbevia.crconfig.data.ServiceManager;
import com.norbevia.crconfig.data.StartupFileException;
import com.norbevia.i18n.ToolkitResources;
import com.norbevia.indications.LogIPFControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements DataManager.ITaskCollector so the instance can be passed as the collector to
 * DataManager.getTestTasks and to getConsoleStartTasks.
 */
public class CRConfigConsole implements DataManager.ITaskCollector
{
    
	/**
	 * Relative path of the response file, resolved through DataManager before opening;
	 * FileOutputStream is opened without append, so each run overwrites the file.
	 */
	protected static final String RESPONSE_FILEPATH = "../logs/cogconfig_response.csv";
	/**
	 * Writer for the response file, opened by begin or stopService; it stays null if opening
	 * fails, which is why silentExit checks it before closing.
	 */
	private OutputStreamWriter m_sw;
	/**
	 * Process exit code, 0 until a step fails: 1 DataManagerException, 2 failed export, start or
	 * stop action, 3 startup or configuration file problem, 4 IOException, 5 SecurityException, 6
	 * any other exception, 7 lock not obtained, 8 Java validation error, 9 failed tests, or the
	 * code carried by a TaskCollectorException. It is never reset, so a later failure overwrites
	 * an earlier code.
	 */
	private int m_errCode;
	/**
	 * Records whether LogIPFControl.initialize succeeded, so that silentExit terminates IPF only
	 * when it was started.
	 */
	private boolean m_bIPFInitialized;
	//----------------------------------------------------------------
	private static final String 	sMain			= "\"[main]\"";
	private static final String 	sSep1			= ", \"";
	private static final String 	sSep2			= "\"\n";

    /**
     * Loads the configuration and runs the console action: tests, export or start,
     * writing the progress to the response file, then exits with the resulting error code.
     */
	public void begin(String exportFile, boolean defaultEncoding, boolean bSkipLockCheck, boolean bRunTest) 
    {
        // Exceptions not handled by the inner try reach the outer catches, which map their type to
        // an exit code; every path ends in silentExit.
        try
        {
        	// Open Error Response File
        	DataManager dm = DataManager.getInstance();
        	// The response file is opened before anything else so that later failures can be
        	// reported in it; if opening throws, the IOException catch sets code 4 and m_sw stays
        	// null.
        	File resp_dir = dm.resolveEffectiveFilePath(RESPONSE_FILEPATH);
        	String encoding = ToolkitResources.getDefaultEncoding();
        	m_sw = new OutputStreamWriter(new FileOutputStream(resp_dir),encoding);
        	//----------------------------------------------------------------
            // IPF
            String sIPFConfigFileName = (String) CnfgPreferences.getInstance().getProperty(
                "IPFConfigFileName",
                "../configuration/cogconfigipf.xml",
                String.class);
            // The IPF file name comes from preferences, falling back to
            // ../configuration/cogconfigipf.xml, and is resolved through CCLConfigurationFactory.
            m_bIPFInitialized = LogIPFControl.initialize(
                CCLConfigurationFactory.getInstance().resolveEffectivePath(
                    sIPFConfigFileName));
        	//----------------------------------------------------------------
            // Opening Statement
        	m_sw.write("INFO, " + sMain + sSep1 	+ 
        			CnfgResource.getMessage("Message.silent.begin") + sSep2);
        	m_sw.write("EXEC, " + sMain + sSep1 	+ 
        			CnfgResource.getMessage("Message.silent.load") + sSep2);
        	
        	try 
            {
	        	// Obtain the lock on the config lock file before config load
	            boolean bGotIt = CnfgLock.getLock( bSkipLockCheck );
	            
	            // Without the lock nothing is loaded or run: code 7 is set, and control falls
	            // through to closing the writer and exiting.
	            if (!bGotIt) 
	            {
	            	// Haven't Gotten the lock
	                m_sw.write("ERROR, " + sMain + sSep1 
	                	+ CnfgResource.getMessage("Message.silent.getlock.failed.notification") + sSep2);
	                // Deal with specific error
	                m_errCode = 7;
	            }
	            else 
	            {
	            	// Delete the lock file when we exit
	            	CnfgLock.deleteOnExit( bSkipLockCheck );
	            	//----------------------------------------------------------------
		            // Check for the existence of Config File
		            if (dm.checkConfigurationFiles() )
		            {
		                // A true result from checkConfigurationFiles is reported only as
		                // information (load failed, default configuration created); loading still
		                // continues below.
		                String dMessage = CnfgResource.getMessage("Message.loadConfig.failed.notification")
		                + "\n" + CnfgResource.getMessage("Message.loadConfig.failed.explanation")
		                + "\n" + CnfgResource.getMessage("Message.defaultConfig.create.notification");
		                
		                // Add message to response file
		                m_sw.write("INFO, " + sMain + sSep1 
		                    	+ dMessage + sSep2);
		                // Debug log
	        			if (CnfgLog.isDebugEnabled())
	        			{
	        				CnfgLog.debug(dMessage);
	        			}
		            }
		            //------------------------------------------------------------------
		            // Upgrading needed->upgrade
		            boolean bIsUpgraded = false;
		            // The upgrade runs before getConfig so that the loaded configuration is the
		            // upgraded one; bIsUpgraded stays false when no upgrade is needed or
		            // upgradeConfigFile returns false.
		            if (dm.checkUpgrade())
		            {
		                try 
		                {
		                    bIsUpgraded = dm.upgradeConfigFile();
		                    
		                    if (bIsUpgraded)
		                    {
		                    	String sMessage = CnfgResource
		                    			.getMessage("Message.upgradeConfig.notification") + "\n"
		                    			+ CnfgResource
		                    			.getMessage("Message.upgradeConfig.success.notification");
			                    // Add message to response file
			                    m_sw.write("INFO, " + sMain + sSep1 
		                    			+ sMessage + sSep2);
		                        // Debug log
			        			if (CnfgLog.isDebugEnabled())
			        			{
			        				CnfgLog.debug(sMessage);
			        			}	                        
		                    }
		                } 
		                catch (DataManagerException e)
		                {
		                	String sMessage = CnfgResource.getMessage("Message.upgradeConfig.notification") + "\n"
                        	+ CnfgResource.getMessage("Message.upgradeConfig.failed.notification") + "\n";                        
		                    // The failure is rethrown with the upgrade headings placed before the
		                    // original message, so the outer DataManagerException handler writes
		                    // it as one ERROR entry and sets code 1.
		                    throw new DataManagerException(sMessage + e.getMessage());
		                }
		            }
		            //------------------------------------------------------------------
		            // Get the Config File
		            dm.getConfig(); 
		            // Merge the service list from the upgraded configuration
		            if (bIsUpgraded)
		            {
		                // Runs only after an upgrade, merging the services returned by
		                // getAllServices from the freshly loaded configuration into the service
		                // list.
		                dm.mergeServicesList(dm.getAllServices());
		            }
			        //------------------------------------------------------------------
		            // Success
		            m_sw.write("SUCCESS, " + sMain + sSep1 
		            		+ CnfgResource.getMessage("Message.silent.status.success") + sSep2);
		            	            
		            //------------------------------------------------------------------
		            // Check if JCAM validation is enabled
					String sError = checkJava();
					// A Java validation error skips every action and the closing statement; code 8
					// is set, so Java and machine info is not saved either.
					if( sError != null )
					{
						m_sw.write("ERROR, " + sMain + sSep1 + sError + sSep2);
						// Finish writing
						m_sw.close();
						m_errCode = 8;
					}
					else
					{
						CnfgConsoleClient actionClient = new CnfgConsoleClient(m_sw);
			            CnfgActionEngine engine = new CnfgActionEngine();
			            
		//------------------------------------------------------------------
		// Running tests
			            if (bRunTest) 
			            {
			                // Declared final so the anonymous action can read it; getTestTasks
			                // fills it before engine.run, and getTasks copies its contents into an
			                // array when the engine asks for them.
			                final ArrayList tasklist = new ArrayList();
			                Map initializedClasses = DataManager.getTestTasks(this,
			                		dm.getRootFolder(), tasklist, false, true,
			                		false, actionClient.getFeedback());
			                
			                // A false result from engine.run marks the test run as failed with
			                // code 9; the action reports its name as "test".
			                if (engine.run(new CnfgAction() 
			                {
			                    public ICnfgTask[] getTasks() 
			                    {
			                        ICnfgTask[] tasks = new ICnfgTask[tasklist.size()];
			                        return (ICnfgTask[]) tasklist.toArray(tasks);
			                    }
	
			                    public java.lang.String getName() 
			                    {
			                        return "test";
			                    }
			                }, actionClient) == false)
			                {
				            	// Failed
			                    m_errCode = 9;
			                }
			                // Providers initialized by getTestTasks are terminated after the run
			                // whether it succeeded or not; a null map means there is nothing to
			                // terminate.
			                if (initializedClasses != null) 
			                {
			                    DataManager.terminateTestProviders(initializedClasses, actionClient.getFeedback());
			                }
			            }
			//------------------------------------------------------------------------------
		//	run an action on the DataManager
			            else 
			            {
			                // export if a file is given, otherwise start all
			                dm.useDefaultEncoding(defaultEncoding);
			                
			                //------------------------------------------------------------------------------
			                if (exportFile != null) 
			                {
			                	// Export the configuration file
			                    final File file = new File(exportFile);
			                    // Export tasks write the configuration to the given file; the
			                    // encoding choice set just above applies to both export and start,
			                    // but not to tests.
			                    final ICnfgTask[] tasks = dm.getExportTasks(file);
			                    if (engine.run(new CnfgAction() 
			                    {
			                        public ICnfgTask[] getTasks() 
			                        {
			                            return tasks;
			                        }
			                    }, actionClient) == false)
			                    {
			                    	// Failed
			                        m_errCode = 2;
			                    }
			                } 
			                //------------------------------------------------------------------------------
			                else 
			                {
			                	// Main Action - start
			                    startTaskCollecting();
			                    final ArrayList tasklist = new ArrayList();
			                    // The startTaskCollecting and endTaskCollecting calls around this
			                    // do nothing in this class, and getConsoleStartTasks calls the
			                    // same pair again on the collector it receives.
			                    Map initializedClasses = getConsoleStartTasks(this, tasklist, actionClient);
			                    endTaskCollecting();
			                    if (engine.run(new CnfgAction() {
			                        public ICnfgTask[] getTasks() 
			                        {
			                            ICnfgTask[] tasks = new ICnfgTask[tasklist.size()];
			                            return (ICnfgTask[]) tasklist.toArray(tasks);
			                        }
			                    }, actionClient) == false)
			                    {
			                    	// Failed
			                        m_errCode = 2;
			                    }
			                    // Providers started by the test tasks inside the start sequence
			                    // are terminated once the engine has finished.
			                    if (initializedClasses != null) 
			                    {
			                        DataManager.terminateTestProviders(initializedClasses, actionClient.getFeedback());
			                    }
			                }
			                //------------------------------------------------------------------------------
			            }
		            
			            //------------------------------------------------------------------
			            // Closing Statement
			            m_sw.write("INFO, " + sMain + sSep1 
			        			+ CnfgResource.getMessage("Message.silent.end") + sSep2);
	        	    	//------------------------------------------------------------------
			            // Save Java Path
			            if( m_errCode == 0 )
			            {
			            	// Java and machine information is saved only when no step has set an
			            	// error code, so a failed export or start leaves it untouched.
			            	CnfgUtils.saveJavaAndMachineInfo();
			            }
					}
	            }
	            //------------------------------------------------------------------
	        }
	        catch (StartupFileException e)
			{
	        	// A startup file problem is logged and reported as two ERROR lines, the generic
	        	// load failure and the exception text, with code 3; the writer is then closed
	        	// below.
	        	CnfgLog.error(e);
	        	m_sw.write("ERROR, " + sMain + sSep1 
		                + CnfgResource.getMessage("Message.loadConfig.failed.notification") + sSep2);
				m_sw.write("ERROR, " + sMain + sSep1 
		                + e.getMessage() + sSep2);	
				// Failed
				m_errCode = 3;
			}
	        catch (ConfigFileNotFoundException e)
			{
	        	// Handled the same way as StartupFileException: the same two ERROR lines and code
	        	// 3.
	        	CnfgLog.error(e);
	        	m_sw.write("ERROR, " + sMain + sSep1 
		                + CnfgResource.getMessage("Message.loadConfig.failed.notification") + sSep2);
				m_sw.write("ERROR, " + sMain + sSep1 
		                + e.getMessage() + sSep2);	
				// Failed
				m_errCode = 3;
			}
	        // Finish writing
	        m_sw.close();
		} 
        catch (DataManagerException e) 
        {
        	// Write out the error
        	try
            {
	        	// Writing the message can itself fail; that IOException is only logged, and the
	        	// exit code is still set to 1.
	        	m_sw.write("ERROR, " + sMain + sSep1 + e.getMessage() + sSep2);
	        	m_sw.close();
            } 
        	catch (IOException ioe) {
				CnfgLog.error(ioe);
			}
        	// Log the error
        	CnfgLog.error(e);
        	m_errCode = 1;
		}
        catch (IOException e) 
        {
        	// Log the error
        	CnfgLog.error(e);
        	// Reached when the response file cannot be opened or written, so the error goes only
        	// to the log.
        	m_errCode = 4;
		}
        catch (SecurityException e) 
        {
        	// Log the error
        	CnfgLog.error(e);
        	m_errCode = 5;
		}
        catch (Exception e) 
		{
			CnfgLog.error(e);
			m_errCode = 6;
		}
        // Reached on every path because all exception types are caught above; silentExit ends the
        // JVM, so this method never returns normally.
        silentExit(m_errCode);
	}
	//----------------------------------------------------------------
    /**
     * stops all services
     * 
     */
	public void stopService() 
    {
        // Uses the same opening, IPF setup and exit-code mapping as begin, but takes no lock and
        // performs no upgrade before loading the configuration.
        try
        {
        	DataManager dm = DataManager.getInstance();
        	File resp_dir = dm.resolveEffectiveFilePath(RESPONSE_FILEPATH);
        	String encoding = ToolkitResources.getDefaultEncoding();
        	m_sw = new OutputStreamWriter(new FileOutputStream(resp_dir),encoding);
            
            //------------------------------------------------------------------
            // Initialize IPF
            String sIPFConfigFileName = (String) CnfgPreferences.getInstance().getProperty(
                "IPFConfigFileName",
                "../configuration/cogconfigipf.xml",
                String.class);
            m_bIPFInitialized = LogIPFControl.initialize(
                CCLConfigurationFactory.getInstance().resolveEffectivePath(
                    sIPFConfigFileName));
            //------------------------------------------------------------------
            // Opening Statement
            m_sw.write("INFO, " + sMain + sSep1 
        			+ CnfgResource.getMessage("Message.silent.begin") + sSep2);
        	m_sw.write("EXEC, " + sMain + sSep1 
                	+ CnfgResource.getMessage("Message.silent.load") + sSep2);
        	
        	try 
            {
	                // Get the Config file
	                dm.getConfig();
		            //------------------------------------------------------------------
		            // Success
		            m_sw.write("SUCCESS, " + sMain + sSep1 
		            		+ CnfgResource.getMessage("Message.silent.status.success")
		            		+ sSep2);
		            
		            //------------------------------------------------------------------
		            // Check if JCAM validation is enabled
					String sError = checkJava();
					// Same Java check as in begin: an error stops the method before any stop task
					// is built.
					if( sError != null )
					{
						m_sw.write("ERROR, " + sMain + sSep1 + sError + sSep2);
						// Finish writing
						m_sw.close();
						m_errCode = 8;
					}
					else
					{
		                final CnfgConsoleClient actionClient = new CnfgConsoleClient(m_sw);
			            final CnfgActionEngine engine = new CnfgActionEngine();
			            //------------------------------------------------------------------
		//	run an action on the DataManager
			            final ArrayList list = new ArrayList();
			            
		            	//------------------------------------------------------------------
			            // for BTSV: 
	            		boolean bIsAvailable = ServiceManager.getName() != null;
	            		// bIsAvailable means the service manager reports a name; bIsRunning is
	            		// queried even when BTSV is not installed, but it is used only inside the
	            		// installed branch.
	            		boolean bBTSVIsInstalled = false;
	                	boolean bIsRunning = false;
            			bBTSVIsInstalled = dm.isBTSVInstalled();
            			bIsRunning = ServiceManager.isRunning();
            			// Stop tasks are built only when BTSV is installed, including the
            			// per-service ones in the loop below; otherwise a single not-available
            			// line is written and the engine runs an empty task list.
            			if (bBTSVIsInstalled)
            			{
			            	// Installed, named and running adds the BTSV stop task. Installed and
			            	// named but stopped writes the not-running line with the service name.
			            	// Installed with no name writes the not-available line.
			            	if (bIsAvailable && bIsRunning)
		                	{
		            			// Stop BTSV
		                		dm.createStopTask(list);
		                	}
		                	else
		                	{
				                if (!bIsAvailable && bBTSVIsInstalled)
				                {
		      	                	  	m_sw.write("INFO, " + sMain + sSep1 
		      	                	  			+ CnfgResource
		      	                	  			.getMessage("Message.service.status.notavailable")
			                  					+ sSep2);
				                }
		                		//report that server is not running
				                else if (!bIsRunning)
				                {
			  	                	Object args[] = {ServiceManager.getName()};
				  	                m_sw.write("INFO, " + sMain + sSep1 
		                  					+ CnfgResource
		                  					.getMessage("Message.service.status.notrunning", args)
		                  					+ sSep2);
				                }
							}
		            	//------------------------------------------------------------------
			            // for all installed services, execute stop
			            final List lServices = dm.getServiceFolders( true );
			            // Each visible, enabled folder other than the CBS folder is examined. A
			            // running folder with a stop action contributes its stop tasks, a stopped
			            // folder produces a not-running line with its label, and a running folder
			            // without a stop action is passed over.
			            for (int i = 0; i < lServices.size(); i++) 
				        {
				        	final ServiceFolder fSFolder = (ServiceFolder)lServices.get(i);
				        	if (fSFolder != null && fSFolder != dm.getCBS() && 
				        			!fSFolder.getDisabled() && 
				        			fSFolder.getVisibility()		           )
				        	{
				        		final CnfgActionOld actionStop = fSFolder.findAction("stop");
				        		//report that server is running 
				        		if (fSFolder.isRunning())
		                		{
                					if (actionStop != null)
                					{
	                					final ICnfgTask[] lStop = fSFolder.createStopTasks( actionStop );
	                					if (lStop != null)
	                					{
	                						for (int j = 0; j < lStop.length; j++)
	                						{
	                							list.add(lStop[j]);
	                						}
	                					}
                					}
		                		}
		                		//report that server is not running
		                		else
		                		{
	                  	                Object args[] = {fSFolder.getLabel()}; 
		  	                m_sw.write("INFO, " + sMain + sSep1 
	                					+ CnfgResource
	                					.getMessage("Message.service.status.notrunning",args)
	                					+ sSep2);
		                		}
				        	}
			            }
						}
						else
						{
							m_sw.write("INFO, " + sMain + sSep1 
									+ CnfgResource
									.getMessage("Message.service.status.notavailable")
									+ sSep2);
						}
			            // The raw list is copied into a typed array held in a final local so the
			            // anonymous action can return it; a failed run sets code 2.
			            ICnfgTask[] tasks = new ICnfgTask[list.size()];
			            for(int i = 0; i < list.size(); i ++)
			            {
			            	tasks[i] = (ICnfgTask)list.get(i);
			            }
			            final ICnfgTask[] taskList = tasks;
			            if (engine.run(new CnfgAction() {
	                        public ICnfgTask[] getTasks() 
	                        {
	                            return taskList;
	                        }
	                    }, actionClient) == false)
	                    {
	                    	// Failed
	                        m_errCode = 2;
	                    }
			            
			            //------------------------------------------------------------------
			            // Closing Statement
			            m_sw.write("INFO, " + sMain + sSep1 
			        			+ CnfgResource.getMessage("Message.silent.end") + sSep2);
	        	    	//------------------------------------------------------------------
					}
            } 
	        catch (StartupFileException e)
			{
	        	CnfgLog.error(e);
	        	m_sw.write("ERROR, " + sMain + sSep1 
		                + CnfgResource.getMessage("Message.loadConfig.failed.notification") + sSep2);
				m_sw.write("ERROR, " + sMain + sSep1 
		                + e.getMessage() + sSep2);	
				// Failed
				m_errCode = 3;
			}
	        // Finish writing
	        m_sw.close();
		} 
        catch (DataManagerException e) 
        {
        	// Write out the error
        	try
            {
	        	m_sw.write("ERROR, " + sMain + sSep1 + e.getMessage() + sSep2);
	        	m_sw.close();
            } 
        	catch (IOException ioe) {
				CnfgLog.error(ioe);
			}
        	// Log the error
        	CnfgLog.error(e);
        	m_errCode = 1;
		}
        catch (IOException e) 
        {
        	// Log the error
        	CnfgLog.error(e);
        	m_errCode = 4;
		}
        catch (SecurityException e) 
        {
        	// Log the error
        	CnfgLog.error(e);
        	m_errCode = 5;
		}
        catch (Exception e) 
		{
			CnfgLog.error(e);
			m_errCode = 6;
		}
        silentExit(m_errCode);
	}
	//----------------------------------------------------------------
	/**
	 * silentExit
	 * @param exitCode
	 */
	private void silentExit( int exitCode )
	{
		// Response lines still buffered are written before the exit
		if( m_sw != null )
		{
			// A failure while closing is only logged, so the IPF cleanup and the exit still
			// happen.
			try { m_sw.close(); } catch( IOException ioe ) { CnfgLog.error( ioe ); }
		}
		// Cleanup IPF
		if( m_bIPFInitialized )
		{
			LogIPFControl.terminate();
		}
		// Exit
		System.exit( exitCode );
	}	
	//--------------------------------------------------------------------------------
	//----------------------------------------------------------------
	/**
	 * checkJava - Determine if stored Java is valid
	 * @return null if valid, otherwise the error message
	 */
	public String checkJava()
	{
		// Validation runs only when JCAM use is enabled; otherwise null is returned, meaning the
		// stored Java is treated as valid.
		if( DataManager.getInstance().useJCAM() )
		{
			int status = 0;
			// A light validation status of 0 means the stored Java is valid and nothing more runs;
			// any other status is passed to the heavy validation.
			if( ( status = DataManager.getInstance().lightCurrentJavaValidation() ) == 0 )
			{
				return null;
			}
			ArrayList lErrors = new ArrayList();
			int ret = DataManager.getInstance().heavyCurrentJavaValidation( status, lErrors );
			// A heavy result of 0 means the Java passed after all, and the Java property file is
			// updated before null is returned.
			if( ret == 0 )
			{
				DataManager.getInstance().updateJavaPropFile();
				return null;
			}
			// The message starts with the text for the heavy result code, followed by one line per
			// collected error prefixed with the bracketed validate label; with two errors, that is
			// the header line plus two error lines, each ending in a newline.
			String str = DataManager.getJavaErrorMessage( ret );
			StringBuffer buf = new StringBuffer( str );
			buf.append( "\n" );
			for( int i = 0; i < lErrors.size(); i++ )
			{
				buf.append( "[" + CnfgResource.getMessage(
						"Message.task.validate") + "] " 
						+ ( (String)lErrors.get( i ) ).concat( "\n" ) );
			}
			// Add extra information
			return buf.toString();
		}
		return null;
	}
    
	//create the default start tasks for DataManager
    public Map getConsoleStartTasks( DataManager.ITaskCollector taskCollector, ArrayList list, CnfgActionClient actionClient )
    {
    	// Tasks are appended to list in the order the engine will run them, so the order of these
    	// calls is the execution order.
    	taskCollector.startTaskCollecting();
        DataManager dm = DataManager.getInstance();
        
        //start with validation, crypto, encryption and backup tasks
        dm.createValidationTask(list);
        dm.createCryptoTask(list);
        dm.createCheckEncryptedDataTask(list);
        dm.createBackupTask(list);
        
        //test stopping BTSV at the very beginning of start sequence
        boolean bIsAvailable = ServiceManager.getName() != null;
        // BTSV is stopped first only when it is installed, named, registered and running;
        // isRunning is queried only after the other checks pass.
        boolean bIsRegistered = ServiceManager.isRegistered();
        if ((dm.isBTSVInstalled()) && bIsAvailable && bIsRegistered)
        {
        	boolean bIsRunning = ServiceManager.isRunning();
        	if (bIsRunning)
        	{
        		dm.createStopTask(list);
        	}
        }
        
        //start with the save tasks
        dm.createSaveConfigTask(list);
        dm.createSaveLocaleTask(list);
        dm.createSaveTomcatTask(list);
		// The CM upgrade task in save mode is added only when CM is installed, after the other
		// save tasks.
		if (dm.isInstalled("CM"))
		{
			dm.createCMUpgradeTask(list, "save");
		}
        // Test tasks follow the saves; a non-null map of initialized providers also adds a pause
        // task, and the caller must terminate those providers using the returned map.
        Map initializedClasses = dm.getTestTasks(taskCollector, dm.getRootFolder(), list, false, true,
                true, actionClient.getFeedback());
        if (initializedClasses != null)
        {
            list.add(new DataManager.TestActionPauseTask(actionClient));
        }
        
	  	//use the start and stop actions of each service folder to create its stop and start tasks
        List lServices = dm.getRootFolder().getServiceFolders( true );
        for (int i = 0; i < lServices.size(); i++) 
        {
        	ServiceFolder fSFolder = (ServiceFolder)lServices.get(i);
        	// Same folder filter as in stopService: null, the CBS folder, disabled folders and
        	// invisible folders are skipped.
        	if ((fSFolder != null) && (fSFolder != dm.getCBS()) && !fSFolder.getDisabled() && 
        			(fSFolder.getVisibility()  ))
        	{
        		CnfgActionOld actionStart = fSFolder.findAction("start");
        		CnfgActionOld actionStop = fSFolder.findAction("stop");

        		
        		// A running folder gets its stop tasks before its start tasks, so it is restarted;
        		// a stopped folder gets only start tasks, and a missing action or a null task
        		// array adds nothing.
        		if (fSFolder.isRunning())
        		{
					if (actionStop != null)
					{
     					ICnfgTask[] lStop = fSFolder.createStopTasks( actionStop );
     					if (lStop != null)
     					{
     						for (int j = 0; j < lStop.length; j++)
     						{
     							list.add(lStop[j]);
     						}
     					}
					}
        		}

        		if (actionStart != null)
        		{
        			ICnfgTask[] lStart = fSFolder.createStartTasks( actionStart );
        			if (lStart != null)
        			{
        				for (int j = 0; j < lStart.length; j++)
        				{
        					list.add(lStart[j]);
        				}
        			}
        		}	
        	}
        }
        
        
		//start BTSV after the services have been started
        if (dm.isBTSVInstalled())
        {
        	// BTSV is started last, after every service start task, whenever it is installed, even
        	// if no stop task was added for it at the top.
        	dm.createStartTask(list, true);
        }
        taskCollector.endTaskCollecting();
        // Returns the map of test providers, possibly null, so the caller can terminate them after
        // the run.
        return initializedClasses;
    }
    
	//----------------------------------------------------------
    public void startTaskCollecting() 
	{}
	/**
	 * Both collecting callbacks are empty here, so the paired calls in begin and
	 * getConsoleStartTasks have no effect on this class.
	 */
	public void endTaskCollecting()
	{}
	/**
	 * Reports a collector failure: writes the cause's message as an ERROR line, closes the writer,
	 * logs the cause and exits at once with the code carried by the exception, so m_sw must
	 * already have been opened by begin or stopService.
	 */
	public void error(TaskCollectorException e)
	{
	// Write out the error
    	try
        {
        	m_sw.write("ERROR, " + sMain + sSep1 + e.getCause().getMessage() + sSep2);
        	m_sw.close();
        } 
    	catch (IOException ioe) {
			CnfgLog.error(ioe);
		}
    	// Log the error
    	CnfgLog.error(e.getCause());
    	m_errCode = e.getErrorCode();
    	silentExit( m_errCode );
	}
}

/*
 * Runs configuration work without a user interface. It records progress as lines of the form TYPE,
 * "[main]", "text" in a response file, then ends the JVM with a numeric exit code. begin loads
 * (and if needed upgrades) the configuration under a lock, then either runs tests, exports the
 * configuration, or runs the full start sequence built by getConsoleStartTasks. stopService loads
 * the configuration and stops the main service and running service folders. Both share m_sw,
 * m_errCode and m_bIPFInitialized and finish in silentExit, which calls System.exit, so the mode
 * setters must be called before them.
 */
package com.norbevia.crconfig;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.crconfig.data.CnfgAction;
import com.norbevia.crconfig.data.CnfgActionEngine;
import com.norbevia.crconfig.data.CnfgActionOld;
import com.norbevia.crconfig.data.CnfgTask;
import com.norbevia.crconfig.data.ConfigFileNotFoundException;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.DataManagerException;
import com.norbevia.crconfig.data.Folder;
import com.norbevia.crconfig.data.StartupFileException;
import com.norbevia.crconfig.data.service.CnfgServiceUtils;
import com.norbevia.crconfig.data.service.ServiceFolder;
import com.norbevia.crconfig.data.service.ServiceManager;
import com.norbevia.crconfig.test.TestTaskManager;
import com.norbevia.i18n.ToolkitResources;
import com.norbevia.indications.LogIPFControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as its own DataManager.ITaskCollector: collection start and end do nothing, and a collector
 * error is written to the response file and ends the process with the error's code.
 */
public class CRConfigConsole implements DataManager.ITaskCollector
{
  protected static final String RESPONSE_FILEPATH = "../logs/cogconfig_response.csv";
  /**
   * Response writer opened by begin or stopService and handed to CnfgConsoleClient, so engine
   * feedback lands in the same file; error() also writes to it.
   */
  private OutputStreamWriter m_sw;
  /**
   * Exit code passed to System.exit. It stays 0 unless a failure path sets it: 1 data manager
   * error, 2 task run failed, 3 configuration could not be loaded, 4 I/O, 5 security, 6 any other
   * exception, 7 lock not obtained, 8 Java check failed, 9 test run failed.
   */
  private int m_errCode;
  /**
   * True only when LogIPFControl.initialize reported success; silentExit terminates IPF logging
   * only in that case.
   */
  private boolean m_bIPFInitialized;
  /**
   * Pieces of one response line; the writes below spell the same text out inline.
   */
  private static final String sMain = "\"[main]\"";
  private static final String sSep1 = ", \"";
  private static final String sSep2 = "\"\n";
  /**
   * When true, getConsoleStartTasks queues only crypto and save tasks and returns null.
   */
  private boolean bConfigOnly = false;
  /**
   * Read only in config-only mode, where it marks the configuration dirty and forces a save even
   * without changes.
   */
  private boolean bForceSave = false;
  /**
   * When true, the start sequence has no test tasks and no pause task.
   */
  private boolean bStartWithNoTest = false;
  /**
   * Inverted and passed to createStartTask, so the default false means ports are verified when the
   * main service starts.
   */
  private boolean bStartWithNoVerifyPorts = false;

  public void setConfigOnlyMode(boolean value)
  {
    this.bConfigOnly = value;
  }

  public void setForceSaveMode(boolean bValue)
  {
    this.bForceSave = bValue;
  }
  public void setStartWithNoTestMode(boolean value) {
    this.bStartWithNoTest = value;
  }
  public void setStartWithNoVerifyPorts(boolean value) {
    this.bStartWithNoVerifyPorts = value;
  }

  /**
   * One silent session that never returns normally. bRunTest takes precedence over exportFile. A
   * non-null exportFile selects export, and otherwise the start sequence runs. A blank or
   * unmatched sTestFolderName falls back to the root folder.
   */
  public void begin(String exportFile, boolean defaultEncoding, boolean bSkipLockCheck, boolean bRunTest, String sTestFolderName)
  {
    try
    {
      DataManager dm = DataManager.getInstance();
      // The previous response file is moved aside first, because the FileOutputStream below would
      // truncate it.
      File resp_dir = dm.resolveEffectiveFilePath("../logs/cogconfig_response.csv");
      backUpResponseFile(resp_dir);

      String encoding = ToolkitResources.getDefaultEncoding();
      m_sw = new OutputStreamWriter(new FileOutputStream(resp_dir), encoding);

      m_sw.write("INFO" + ", " + "\"[main]\"" + ", \"" + CnfgResource.getMessage("Message.silent.begin") + "\"\n");

      m_sw.write("EXEC" + ", " + "\"[main]\"" + ", \"" + CnfgResource.getMessage("Message.silent.load") + "\"\n");
      try
      {
        // Without the lock nothing is loaded: only the error line is written and the exit code
        // becomes 7.
        boolean bGotIt = CnfgLock.getLock(bSkipLockCheck);
        if (!bGotIt)
        {
          m_sw.write("ERROR" + ", " + "\"[main]\"" + ", \"" + CnfgResource.getMessage("Message.silent.getlock.failed.notification") + "\"\n");
          m_errCode = 7;
        }
        else
        {
          CnfgLock.deleteOnExit(bSkipLockCheck);

          // A true result means the configuration files were not usable. The combined notice is
          // only logged as INFO, and loading continues.
          if (DataManager.getInstance().checkConfigurationFiles())
          {
            String dMessage = new StringBuffer(CnfgResource.getMessage("Message.loadConfig.failed.notification")).append("\n").append(CnfgResource.getMessage("Message.loadConfig.failed.explanation")).append("\n").append(CnfgResource.getMessage("Message.defaultConfig.create.notification")).toString();

            m_sw.write("INFO" + ", " + "\"[main]\"" + ", \"" + dMessage + "\"\n");

            if (CnfgLog.isDebugEnabled()) {
              CnfgLog.debug(dMessage);
            }

          }

          boolean bIsUpgraded = false;
          // An upgrade failure is rethrown with the upgrade notice prefixed to the original
          // message. It bypasses the inner catches and reaches the outer DataManagerException
          // handler, giving exit code 1.
          if (dm.checkUpgrade())
          {
            try
            {
              bIsUpgraded = dm.upgradeConfigFile();
              if (bIsUpgraded)
              {
                String sMessage = new StringBuffer(CnfgResource.getMessage("Message.upgradeConfig.notification")).append("\n").append(CnfgResource.getMessage("Message.upgradeConfig.success.notification")).toString();

                m_sw.write("INFO" + ", " + "\"[main]\"" + ", \"" + sMessage + "\"\n");

                if (CnfgLog.isDebugEnabled()) {
                  CnfgLog.debug(sMessage);
                }

              }

            }
            catch (DataManagerException e)
            {
              String sMessage = new StringBuffer(CnfgResource.getMessage("Message.upgradeConfig.notification")).append("\n").append(CnfgResource.getMessage("Message.upgradeConfig.failed.notification")).append("\n").toString();

              DataManagerException upgradeException = new DataManagerException(sMessage + e.getMessage());
              throw upgradeException;
            }
          }

          // IPF logging is initialized from the preferences path, defaulting to the shipped
          // cogconfigipf.xml; the outcome is remembered for silentExit.
          String sIPFConfigFileName = (String)CnfgPreferences.getInstance().getProperty("IPFConfigFileName", "../configuration/cogconfigipf.xml", String.class);

          m_bIPFInitialized = LogIPFControl.initialize(CCLConfigurationFactory.getInstance().resolveEffectivePath(sIPFConfigFileName));

          // A StartupFileException or ConfigFileNotFoundException here ends in exit code 3 without
          // running any tasks.
          dm.getConfig();

          // The service list is merged and the customized upgrade applied only after getConfig,
          // since both work on the loaded configuration.
          if (bIsUpgraded)
          {
            dm.mergeServicesList(dm.getAllServices());

            DataManager.getInstance().customizedUpgrade();
          }

          m_sw.write("SUCCESS" + ", " + "\"[main]\"" + ", \"" + CnfgResource.getMessage("Message.silent.status.success") + "\"\n");

          // checkJava returns error text or null; on error no tasks run and the exit code is 8.
          String sError = CnfgUtils.checkJava();
          if (sError != null)
          {
            m_sw.write("ERROR" + ", " + "\"[main]\"" + ", \"" + sError + "\"\n");
            m_sw.close();
            m_errCode = 8;
          }
          else
          {
            CnfgConsoleClient actionClient = new CnfgConsoleClient(m_sw);
            CnfgActionEngine engine = new CnfgActionEngine();
            if (bRunTest) {
              // Declared final so the anonymous action can hand it to the engine; getTestTasks
              // fills it before run is called.
              final ArrayList<ICnfgTask> tasklist = new ArrayList();

              Folder testedFolder = null;
              CnfgLog.debug("test foldername: " + sTestFolderName);
              if (!StringUtils.isBlank(sTestFolderName)) {
                testedFolder = DataManager.getInstance().findFolder(sTestFolderName, true);
                CnfgLog.debug("found tested folder: " + (testedFolder != null ? "yes" : "no"));
              }
              if (testedFolder == null) testedFolder = dm.getRootFolder();

              // Set before building test tasks; the export and start paths leave it untouched.
              TestTaskManager.setIgnoreCheckingSaveConfig(true);
              Map initializedClasses = TestTaskManager.getTestTasks(this, testedFolder, tasklist, false, true, false, actionClient.getFeedback());

              // run returning false marks the test run as failed (code 9), but the providers below
              // are still terminated.
              if (!engine.run(new CnfgAction()
              {
                public ICnfgTask[] getTasks() {
                  return CnfgTask.createTaskArray(tasklist);
                }

                public String getName() {
                  return "test";
                } } , actionClient))
              {
                m_errCode = 9;
              }
              if (initializedClasses != null)
                TestTaskManager.terminateTestProviders(initializedClasses, actionClient.getFeedback());
            }
            else
            {
              // The encoding choice is applied for both export and start, but not for tests.
              dm.useDefaultEncoding(defaultEncoding);
              if (exportFile != null) {
                final File file = new File(exportFile);
                final ICnfgTask[] tasks = dm.getExportTasks(file);
                if (!engine.run(new CnfgAction()
                {
                  @Override
                  public ICnfgTask[] getTasks() {
                    return tasks;
                  }
                }
                , actionClient)) {
                  m_errCode = 2;
                }
              } else {
                // getConsoleStartTasks also calls start and end collecting on this object. Both
                // are no-ops here, so the double call has no effect.
                startTaskCollecting();
                final ArrayList<ICnfgTask> tasklist = new ArrayList();
                Map initializedClasses = getConsoleStartTasks(this, tasklist, actionClient);
                endTaskCollecting();

                if (!engine.run(new CnfgAction()
                {
                  @Override
                  public ICnfgTask[] getTasks() {
                    return CnfgTask.createTaskArray(tasklist);
                  }
                }
                , actionClient))
                {
                  m_errCode = 2;
                }
                if (initializedClasses != null) {
                  TestTaskManager.terminateTestProviders(initializedClasses, actionClient.getFeedback());
                }
              }
            }
            m_sw.write("INFO" + ", " + "\"[main]\"" + ", \"" + CnfgResource.getMessage("Message.silent.end") + "\"\n");
            // Java and machine information is saved only after a run with no error code.
            if (m_errCode == 0) {
              CnfgUtils.saveJavaAndMachineInfo();
            }
          }
        }
      }
      catch (StartupFileException e)
      {
        CnfgLog.error(e);

        m_sw.write("ERROR" + ", " + "\"[main]\"" + ", \"" + CnfgResource.getMessage("Message.loadConfig.failed.notification") + "\"\n");

        m_sw.write("ERROR" + ", " + "\"[main]\"" + ", \"" + e.getMessage() + "\"\n");

        m_errCode = 3;
      }
      catch (ConfigFileNotFoundException e)
      {
        CnfgLog.error(e);

        m_sw.write("ERROR" + ", " + "\"[main]\"" + ", \"" + CnfgResource.getMessage("Message.loadConfig.failed.notification") + "\"\n");

        m_sw.write("ERROR" + ", " + "\"[main]\"" + ", \"" + e.getMessage() + "\"\n");

        m_errCode = 3;
      }

      // Closed here on normal completion. closeResponseWriter closes it again later, which has no
      // effect on an already closed OutputStreamWriter.
      m_sw.close();
    }
    catch (DataManagerException e) {
      try {
        m_sw.write("ERROR" + ", " + "\"[main]\"" + ", \"" + e.getMessage() + "\"\n");

        m_sw.close();
      } catch (IOException ioe) {
        CnfgLog.error(ioe);
      }
      CnfgLog.error(e);
      m_errCode = 1;
    }
    catch (IOException e)
    {
      CnfgLog.error(e);
      m_errCode = 4;
    }
    catch (SecurityException e)
    {
      CnfgLog.error(e);
      m_errCode = 5;
    }
    catch (Exception e)
    {
      CnfgLog.error(e);
      m_errCode = 6;
    }
    closeResponseWriter();
    // Ends the JVM, so callers never continue after begin.
    silentExit(m_errCode);
  }

  /**
   * Final close for every path, including exceptions thrown before the normal close; it skips a
   * writer that was never opened.
   */
  private void closeResponseWriter() {
    if (m_sw != null) {
      try {
        m_sw.close();
      } catch (IOException ioe) {
        CnfgLog.error(ioe);
      }
    }
  }

  /**
   * Renames an existing response file with a timestamp suffix; kk gives hours 1 to 24, so midnight
   * shows as 24. The rename result is not checked.
   */
  private void backUpResponseFile(File resp_dir) {
    if (resp_dir.exists()) {
      String timeStamp = new SimpleDateFormat("yyyyMMdd_kkmmss").format(new Date());
      resp_dir.renameTo(new File("../logs/cogconfig_response.csv." + timeStamp + ".log"));
    }
  }

  /**
   * Same response file and exit codes as begin, but takes no lock, never upgrades, and initializes
   * IPF logging before the first response line.
   */
  public void stopService()
  {
    try
    {
      DataManager dm = DataManager.getInstance();
      File resp_dir = dm.resolveEffectiveFilePath("../logs/cogconfig_response.csv");
      backUpResponseFile(resp_dir);

      String encoding = ToolkitResources.getDefaultEncoding();
      m_sw = new OutputStreamWriter(new FileOutputStream(resp_dir), encoding);

      String sIPFConfigFileName = (String)CnfgPreferences.getInstance().getProperty("IPFConfigFileName", "../configuration/cogconfigipf.xml", String.class);

      m_bIPFInitialized = LogIPFControl.initialize(CCLConfigurationFactory.getInstance().resolveEffectivePath(sIPFConfigFileName));

      m_sw.write("INFO" + ", " + "\"[main]\"" + ", \"" + CnfgResource.getMessage("Message.silent.begin") + "\"\n");

      m_sw.write("EXEC" + ", " + "\"[main]\"" + ", \"" + CnfgResource.getMessage("Message.silent.load") + "\"\n");
      try
      {
        dm.getConfig();

        m_sw.write("SUCCESS" + ", " + "\"[main]\"" + ", \"" + CnfgResource.getMessage("Message.silent.status.success") + "\"\n");

        String sError = CnfgUtils.checkJava();
        if (sError != null)
        {
          m_sw.write("ERROR" + ", " + "\"[main]\"" + ", \"" + sError + "\"\n");
          m_sw.close();
          m_errCode = 8;
        }
        else
        {
          CnfgConsoleClient actionClient = new CnfgConsoleClient(m_sw);
          CnfgActionEngine engine = new CnfgActionEngine();
          ArrayList list = new ArrayList();

          // Main service: if installed, available and running, a stop task is queued; if available
          // but stopped, a not-running line naming it is written; otherwise not-available is
          // reported.
          boolean bBTSVIsInstalled = dm.isBTSVInstalled();
          if (bBTSVIsInstalled) {
            boolean bIsAvailable = ServiceManager.getCBSRegName() != null;
            boolean bIsRunning = ServiceManager.isRunning();
            if ((bIsAvailable) && (bIsRunning)) {
              CnfgServiceUtils.createStopTask(list, null);
            } else if ((bIsAvailable) && (bBTSVIsInstalled)) {
              if (!bIsRunning) {
                Object[] args = { ServiceManager.getCBSRegName() };
                m_sw.write("INFO" + ", " + "\"[main]\"" + ", \"" + CnfgResource.getMessage("Message.service.status.notrunning", args) + "\"\n");
              }
            } else {
              m_sw.write("INFO" + ", " + "\"[main]\"" + ", \"" + CnfgResource.getMessage("Message.service.status.notavailable") + "\"\n");
            }
          }
          else
          {
            m_sw.write("INFO" + ", " + "\"[main]\"" + ", \"" + CnfgResource.getMessage("Message.service.status.notavailable") + "\"\n");
          }

          // The main service folder is skipped here because it was handled above. Disabled or
          // invisible folders are skipped silently, and stopped ones get a not-running line.
          List lServices = dm.getServiceFolders(true);
          for (int i = 0; i < lServices.size(); i++) {
            ServiceFolder fSFolder = (ServiceFolder)lServices.get(i);
            if ((fSFolder != null) && (fSFolder != dm.getCBS()) && (!fSFolder.getDisabled()) && (fSFolder.getVisibility()))
            {
              CnfgActionOld actionStop = fSFolder.findAction("stop");
              if (fSFolder.isRunning()) {
                if (actionStop != null)
                {
                  ICnfgTask[] lStop = fSFolder.createStopTasks(actionStop);
                  if (lStop != null) {
                    for (int j = 0; j < lStop.length; j++) {
                      list.add(lStop[j]);
                    }
                  }
                }
              }
              else {
                Object[] args = { fSFolder.getLabel() };
                m_sw.write("INFO" + ", " + "\"[main]\"" + ", \"" + CnfgResource.getMessage("Message.service.status.notrunning", args) + "\"\n");
              }
            }
          }
          // The engine runs only when something needs stopping. The list is copied into a final
          // array so the anonymous action can return it; an empty list leaves the code at 0.
          if (list.size() > 0)
          {
            ICnfgTask[] tasks = new ICnfgTask[list.size()];
            for (int i = 0; i < list.size(); i++) {
              tasks[i] = ((ICnfgTask)list.get(i));
            }
            final ICnfgTask[] taskList = tasks;

            if (!engine.run(new CnfgAction()
            {
              @Override
              public ICnfgTask[] getTasks() {
                return taskList;
              }
            }
            , actionClient)) {
              m_errCode = 2;
            }
          }
          m_sw.write("INFO" + ", " + "\"[main]\"" + ", \"" + CnfgResource.getMessage("Message.silent.end") + "\"\n");
        }
      }
      catch (StartupFileException e) {
        CnfgLog.error(e);

        m_sw.write("ERROR" + ", " + "\"[main]\"" + ", \"" + CnfgResource.getMessage("Message.loadConfig.failed.notification") + "\"\n");

        m_sw.write("ERROR" + ", " + "\"[main]\"" + ", \"" + e.getMessage() + "\"\n");

        m_errCode = 3;
      }

      m_sw.close();
    }
    catch (DataManagerException e) {
      try {
        m_sw.write("ERROR" + ", " + "\"[main]\"" + ", \"" + e.getMessage() + "\"\n");

        m_sw.close();
      } catch (IOException ioe) {
        CnfgLog.error(ioe);
      }
      CnfgLog.error(e);
      m_errCode = 1;
    }
    catch (IOException e)
    {
      CnfgLog.error(e);
      m_errCode = 4;
    }
    catch (SecurityException e)
    {
      CnfgLog.error(e);
      m_errCode = 5;
    }
    catch (Exception e)
    {
      CnfgLog.error(e);
      m_errCode = 6;
    }
    closeResponseWriter();
    silentExit(m_errCode);
  }

  /**
   * Shared exit path. It logs the code, shuts down IPF logging if it was started, saves additional
   * info and preferences, then calls System.exit.
   */
  private void silentExit(int exitCode)
  {
    CnfgLog.info("Silent exit with error code: " + exitCode);
    if (m_bIPFInitialized) {
      LogIPFControl.terminate();
    }
    CnfgUtils.saveAdditionalInfo();

    CnfgPreferences.getInstance().saveSettings();
    System.exit(exitCode);
  }

  /**
   * Fills list in run order and returns the test providers it initialized, or null when none were
   * or in config-only mode. The caller must terminate the returned providers after the run.
   */
  public Map<String, ICnfgTest> getConsoleStartTasks(DataManager.ITaskCollector taskCollector, ArrayList<ICnfgTask> list, CnfgActionClient actionClient)
  {
    taskCollector.startTaskCollecting();

    DataManager dm = DataManager.getInstance();

    // Config-only mode returns before endTaskCollecting is called on the collector.
    if (this.bConfigOnly) {
      CnfgLog.info("getConsoleStartTasks() - Config only mode detected.");
      if (this.bForceSave) {
        dm.setConfigDirtyFlag(true);
        dm.setForceSaveFlag(true);
        CnfgLog.info("getConsoleStartTasks() - Force to save configuration.");
      }

      dm.createCryptoTask(list);

      dm.createSaveConfigTask(list);
      dm.createSaveAppSvrConfigTask(list);

      return null;
    }

    // Order of the full sequence: validation, crypto, encrypted-data check, backup, stop of the
    // running main service, saves, CM upgrade, tests, each folder's stop and start, and finally
    // the main service start.
    dm.createValidationTask(list);
    dm.createCryptoTask(list);
    dm.createCheckEncryptedDataTask(list);

    dm.createBackupTask(list);

    boolean bIsAvailable = ServiceManager.getCBSRegName() != null;
    boolean bIsRegistered = ServiceManager.isRegistered();
    // The main service is stopped only when it is installed, named, registered and running.
    if ((dm.isBTSVInstalled()) && (bIsAvailable) && (bIsRegistered)) {
      boolean bIsRunning = ServiceManager.isRunning();
      if (bIsRunning) {
        CnfgServiceUtils.createStopTask(list, null);
      }
    }
    dm.createSaveConfigTask(list);

    dm.createSaveLocaleTask(list);

    dm.createSaveAppSvrConfigTask(list);

    // The CM upgrade task is added only when the component reported as CM is installed, and runs
    // after the saves.
    if (dm.isInstalled("CM")) {
      CnfgServiceUtils.createCMUpgradeTask(list, "save");
    }

    Map initializedClasses = null;
    if (!this.bStartWithNoTest) {
      initializedClasses = TestTaskManager.getTestTasks(taskCollector, dm.getRootFolder(), list, false, true, true, actionClient.getFeedback());

      // The pause task follows the tests only when test providers were actually initialized.
      if (initializedClasses != null) {
        list.add(new TestTaskManager.TestActionPauseTask(actionClient));
      }

    }

    // Service folders are read here through the root folder, whereas stopService asks the data
    // manager directly.
    List lServices = dm.getRootFolder().getServiceFolders(true);
    for (int i = 0; i < lServices.size(); i++) {
      ServiceFolder fSFolder = (ServiceFolder)lServices.get(i);
      if ((fSFolder != null) && (fSFolder != dm.getCBS()) && (!fSFolder.getDisabled()) && (fSFolder.getVisibility()))
      {
        CnfgActionOld actionStart = fSFolder.findAction("start");
        CnfgActionOld actionStop = fSFolder.findAction("stop");
        // A running folder gets stop tasks followed by start tasks, so it restarts. A stopped
        // folder only gets start tasks.
        if ((fSFolder.isRunning()) && 
          (actionStop != null)) {
          ICnfgTask[] lStop = fSFolder.createStopTasks(actionStop);

          if (lStop != null) {
            for (int j = 0; j < lStop.length; j++) {
              list.add(lStop[j]);
            }

          }

        }

        if (actionStart != null) {
          ICnfgTask[] lStart = fSFolder.createStartTasks(actionStart, true);

          if (lStart != null) {
            for (int j = 0; j < lStart.length; j++) {
              list.add(lStart[j]);
            }

          }

        }

      }

    }

    // The main service starts last, after every folder's tasks.
    if (dm.isBTSVInstalled()) {
      CnfgServiceUtils.createStartTask(list, true, null, !this.bStartWithNoVerifyPorts);
    }
    taskCollector.endTaskCollecting();

    return initializedClasses;
  }

  /**
   * Collection needs no setup here; tasks go straight into the caller's list.
   */
  public void startTaskCollecting()
  {
  }

  public void endTaskCollecting()
  {
  }

  /**
   * Collector failure: writes the cause's message, or the exception's own when there is no cause,
   * then closes the writer and exits with the exception's error code.
   */
  public void error(TaskCollectorException e)
  {
    Throwable cause = e.getCause();
    try {
      if (cause != null)
      {
        m_sw.write("ERROR" + ", " + "\"[main]\"" + ", \"" + cause.getMessage() + "\"\n");

        m_sw.close();
      }
      else
      {
        m_sw.write("ERROR" + ", " + "\"[main]\"" + ", \"" + e.getMessage() + "\"\n");

        m_sw.close();
      }
    } catch (IOException ioe) {
      CnfgLog.error(ioe);
    }
    if (cause != null) {
      CnfgLog.error(e.getCause());
    } else {
      CnfgLog.error(e.getMessage());
    }
    m_errCode = e.getErrorCode();
    silentExit(m_errCode);
  }
}

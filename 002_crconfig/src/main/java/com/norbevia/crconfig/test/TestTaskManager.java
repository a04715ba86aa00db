/*
 * Builds the tasks a configuration test run executes for a selected folder or parameter. These are
 * an optional mandatory crypto key generation task, then optional tasks supplied by test provider
 * classes loaded from each test action's URLs. Provider instances are created once per class name,
 * initialized with the validated configuration, and returned in a map that terminateTestProviders
 * later shuts down. Static flags shared across calls record whether a run already completed and
 * whether the save-before-test prompt is suppressed. Prerequisites gate actions only for start
 * actions, and TestActionPauseTask ends a run by pausing on failures or marking the tests as done.
 */
package com.norbevia.crconfig.test;

import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.crconfig.CRConfigFrame;
import com.norbevia.crconfig.CnfgActionClient;
import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.ICnfgFeedback;
import com.norbevia.crconfig.ICnfgTask;
import com.norbevia.crconfig.ICnfgTest;
import com.norbevia.crconfig.data.CnfgActionTest;
import com.norbevia.crconfig.data.CnfgTask;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.DataManagerException;
import com.norbevia.crconfig.data.Folder;
import com.norbevia.crconfig.data.Parameter;
import com.norbevia.crconfig.data.service.ServiceFolder;
import com.ibm.cognos.conformance.CNFMConfiguration;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Internal class to set up test-only tasks.
 */
public class TestTaskManager {
    /**
     * Set true by TestActionPauseTask when a run ends without failed tasks. With bCheckConditions
     * set, it makes getTestTasks return null until the data becomes dirty.
     */
    private static boolean m_bTestPerformedOnce = false;        // whether the tests have already been performed
    /**
     * When true, collectTestTasks never calls askAndSaveConfig, for any action.
     */
    private static boolean m_bIgnoreCheckingSaveConfig = false; // skip asking to save the configuration before testing

    /**
     * Passing false makes the next conditional getTestTasks call collect tasks again, even when
     * nothing is dirty.
     */
    public static void setTestPerformed(boolean b) {
        m_bTestPerformedOnce = b;
    }

    public static void setIgnoreCheckingSaveConfig(boolean bIgnore) {
        m_bIgnoreCheckingSaveConfig = bIgnore;
    }

    // add the crypto task (optionally) and the test tasks into the task list
    public static Map<String, ICnfgTest> getTestTasks(DataManager.ITaskCollector taskCollector, Object obj, List<ICnfgTask> taskList, final boolean bCheckConditions,
            final boolean bAddCryptoTask, final boolean bStartAction, final ICnfgFeedback feedback) {
        // Same as the full overload, with configuration validation requested.
        return getTestTasks(taskCollector, obj, taskList, bCheckConditions, bAddCryptoTask, bStartAction, feedback, true);
    }

    /**
     * Returns null when obj is not a Folder or Parameter, or when conditions are checked and a
     * completed run exists with nothing dirty since. Otherwise it returns the result of
     * collectTestTasks, which may also be null. Tasks are appended to taskList, with the crypto
     * task first so it precedes every test task.
     */
    public static Map<String, ICnfgTest> getTestTasks(DataManager.ITaskCollector taskCollector, Object obj, List<ICnfgTask> taskList, final boolean bCheckConditions,
            final boolean bAddCryptoTask, final boolean bStartAction, final ICnfgFeedback feedback, boolean bValidateConfig) {

        // Only folders and parameters carry test actions
        if ((null == obj) || !(Folder.class.isAssignableFrom(obj.getClass()) || Parameter.class.isAssignableFrom(obj.getClass())))
            return null;

        // Skip if the tests have already been performed and nothing changed since
        if (bCheckConditions && m_bTestPerformedOnce && !DataManager.getInstance().isDirty()) {
            return null;
        }

        if (bAddCryptoTask) {
            // Marked mandatory, unlike provider tasks, which collectTestTasks forces to optional.
            CnfgTask cryptoTask = new CnfgTask() {
                public String getLabel() {
                    return CnfgResource.getMessage("Message.task.crypto");
                }

                public String getDescription() {
                    return CnfgResource.getMessage("Label.DialogSave.cryptoTask");
                }

                public boolean isMandatory() {
                    return true;
                }

                public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception {
                    try {
                        DataManager.getInstance().generateCryptoKeys(feedback);
                        return true;
                    } catch (DataManagerException e) {
                        CnfgLog.error(e);
                        // Logged and rethrown, so the failure reaches the task runner as well as
                        // the log.
                        throw e;
                    }
                }
            };
            taskList.add(cryptoTask);
        }

        return collectTestTasks(taskCollector, taskList, obj, DataManager.buildPath(obj), bStartAction, feedback, bValidateConfig);
    }

    // add the test overhead into tasks
    private static Map<String, ICnfgTest> collectTestTasks(DataManager.ITaskCollector taskCollector, List<ICnfgTask> taskList, Object obj, String selectedParamFolderName,
            final boolean bStartAction, final ICnfgFeedback feedback, boolean bValidateConfig) {
        // Repeats the caller's type check, because getTestActions returns null for other types.
        if ((null == obj) || !(Folder.class.isAssignableFrom(obj.getClass()) || Parameter.class.isAssignableFrom(obj.getClass())))
            return null;

        if (CnfgLog.isDebugEnabled())
            CnfgLog.debug("collectTestTasks - get test tasks for param path: '" + selectedParamFolderName + "'.");

        // A null configuration ends collection before any provider is loaded, so the return is
        // null and there is nothing to terminate.
        ICCLConfiguration cclconfig = DataManager.validateConfiguration(taskCollector, obj, bValidateConfig);
        if (null == cclconfig) {
            // no config, no point in trying the other initializations
            return null;
        }

        // The CNFM setting is written on a shared singleton and stays in effect after this method
        // returns.
        CNFMConfiguration cnfmConfig = CNFMConfiguration.getInstance();

        // CNFM checking is always disabled for start actions; otherwise it
        // follows the test action setting
        if (bStartAction)
            cnfmConfig.setCNFMCheckingDisabled(true);
        else
            cnfmConfig.setCNFMCheckingDisabled(!DataManager.getInstance().getIsCNFMCheckingViaTestActionEnabled());

        List<CnfgActionTest> testActions = getTestActions(obj);

        Map<String, ICnfgTest> initializedClasses = null;
        Class<?> testClass;
        // With no actions the method returns null rather than an empty map.
        if (testActions.size() > 0) {
            initializedClasses = new HashMap<String, ICnfgTest>();

            for (CnfgActionTest action : testActions) {
                boolean bAlreadyQueriedForTasks = false;

                // An action without a loadable class of its own may point to another through its
                // refID. In that case action is replaced by the referenced one, so the crypto,
                // prerequisite and logging steps below all use the referenced action.
                testClass = getTestClass(action);

                if (testClass == null) {

                    String refID = action.getRefID();
                    action = DataManager.getInstance().findTestAction(refID);
                    if (action == null) {
                        if (CnfgLog.isDebugEnabled())
                            CnfgLog.debug("Could not locate test action with refid " + refID);
                        continue;
                    }

                    // try again for this new reftest action
                    testClass = getTestClass(action);
                    if (testClass == null) {
                        if (CnfgLog.isDebugEnabled())
                            CnfgLog.debug("Could not load test class for action with refid " + action.getRefID());
                        continue;
                    }
                }

                // If the action needs saved crypto settings for this path and the user saves, the
                // configuration is validated again. Providers created later are then initialized
                // with that new object rather than the earlier one.
                if (!m_bIgnoreCheckingSaveConfig) {
                    if (action.isSavedCryptoRequired() && action.matchSavedCryptoRequiredBy(selectedParamFolderName)) {
                        if (askAndSaveConfig(cclconfig)) {
                            cclconfig = DataManager.validateConfiguration(taskCollector, obj, bValidateConfig);
                        }
                    }
                }
                
                // Prerequisites are only checked when invoked as a start action
                if (bStartAction && !checkActionPrerequisites(action))
                    continue;

                // Instances are keyed by class name. The first action naming a class creates,
                // initializes and queries it. Later actions with the same class reuse it and add
                // no further tasks, so getTasks runs at most once per class.
                ICnfgTest testInstance = initializedClasses.get(testClass.getName());
                boolean initResult;
                if (null == testInstance) {
                    // instantiate and initialize the new test class
                    try {
                        // A class that fails to instantiate or initialize, or whose initialize
                        // returns false, is not stored. A later action naming the same class
                        // therefore tries again.
                        testInstance = (ICnfgTest) testClass.newInstance();
                        initResult = false;
                    } catch (Throwable t) {
                        CnfgLog.error("An error was encountered when attempting to instantiate the test module for the '" + action.getProvider() + "'. Exception : "
                                + t.getLocalizedMessage());
                        continue;
                    }
                    try {
                        initResult = testInstance.initialize(cclconfig, feedback);
                    } catch (Throwable t) {
                        CnfgLog.error("An error was encountered when attempting to initialize the test module for the '" + action.getProvider() + "'. Exception : "
                                + t.getLocalizedMessage());
                        continue;
                    }

                    if (!initResult) {
                        continue;
                    }
                    initializedClasses.put(testClass.getName(), testInstance);

                    if (CnfgLog.isDebugEnabled())
                        CnfgLog.debug("collectTestTasks - initialize test class : '" + testClass.getName() + "' succeed.");
                } else
                    bAlreadyQueriedForTasks = true;

                if (!bAlreadyQueriedForTasks) {
                    ICnfgTask[] tasks = testInstance.getTasks(selectedParamFolderName, feedback);
                    if (CnfgLog.isDebugEnabled())
                        CnfgLog.debug("collectTestTasks - get '" + (tasks != null ? tasks.length : 0) + "' number of  test tasks succeed.");

                    if (tasks != null) {
                        for (int i = 0; i < tasks.length; i++) {
                            // Each provider task is copied into a CnfgTask and made optional,
                            // whatever the provider itself reports.
                            CnfgTask t = new CnfgTask(tasks[i]);
                            t.setMandatory(false);

                            taskList.add(t);
                        }
                    }
                }
            }
        }

        // Null when there is no configuration or no action. Otherwise this is a possibly empty map
        // of initialized providers, which the caller passes to terminateTestProviders.
        return initializedClasses;
    }

    public static List<CnfgActionTest> getTestActions(Object obj) {
        List<CnfgActionTest> testActions = null;

        // Parameter is tested first, and objects of any other type give null.
        if (Parameter.class.isAssignableFrom(obj.getClass())) {
            testActions = ((Parameter) obj).getTestActions();
        } else if (Folder.class.isAssignableFrom(obj.getClass())) {
            testActions = ((Folder) obj).getTestActions();
        }
        return testActions;
    }

    // If the crypto settings are dirty, prompt the user to save them before testing
    public static boolean askAndSaveConfig(ICCLConfiguration cclconfig) {
        // The stored dirty flag is checked first. Only when it is false does the comparison run,
        // and that comparison creates and initializes another configuration.
        if ((DataManager.getInstance().getCryptoDirtyFlag()) || (ConfigComparator.isCryptoSectionIsDirty(cclconfig))) {
            Object[] message = { CnfgResource.getMessage("Message.crypto.dirty.notification"), CnfgResource.getMessage("Message.crypto.dirty.explanation") };
            CRConfigFrame frameInstance = CRConfigFrame.getInstance();
            int result = frameInstance.askToSaveOK(message);

            // Any answer other than 2 triggers save and auto close and returns true; answer 2
            // leaves the configuration unsaved.
            if (result != 2) {
                frameInstance.action_SaveAndAutoClose();
                return true;
            }
        }
        return false;
    }

    public static boolean checkActionPrerequisites(CnfgActionTest action) {
        // Parameters use any-of logic: the first listed parameter whose Boolean value equals its
        // expected text satisfies the check. Parameters that are missing or not Boolean are
        // ignored, so a non-null map where none qualify, including an empty one, fails. Example:
        // {A:"true", B:"false"} with A=false and B=false passes through B.
        Map<String, String> prereqParams = action.getPrerequisiteParams();

        // At least one of the required parameters must have its expected value
        if (prereqParams != null) {
            Set<?> es = prereqParams.keySet();
            Iterator<?> esIterator = es.iterator();
            boolean prerequsiteParamSatisfied = false;
            while (esIterator.hasNext()) {
                String paramName = (String) esIterator.next();
                String expectedValue = prereqParams.get(paramName);
                Parameter param = DataManager.getInstance().getRootFolder().findParm(paramName);
                if (null == param) {
                    continue;
                } else {
                    Object valueObj = param.getValue();
                    if (!(valueObj instanceof Boolean)) {
                        continue;
                    }
                    Boolean actualValue = (Boolean) valueObj;
                    // Boolean.valueOf gives true only for "true" in any letter case, so any other
                    // expected text means false.
                    if (actualValue.booleanValue() == Boolean.valueOf(expectedValue).booleanValue()) {
                        prerequsiteParamSatisfied = true;
                        break;
                    }
                }
            }
            if (!prerequsiteParamSatisfied) {
                return false;
            }
        }

        // Validate the status of all the required services
        Map<String, String> prereqServices = action.getPrerequisiteServices();
        // Services use all-of logic: the first checked service whose running state differs from
        // the expected value fails the action. Missing, disabled and non-ServiceFolder entries are
        // skipped, so an empty map, or one where every entry is skipped, passes. Example:
        // {S:"true"} with S enabled but stopped fails.
        if (prereqServices != null) {
            Set<?> es = prereqServices.keySet();
            Iterator<?> esIterator = es.iterator();
            boolean prerequsiteServicesSatisfied = true;
            while (esIterator.hasNext()) {
                String serviceName = (String) esIterator.next();
                String expectedValue = prereqServices.get(serviceName);
                Folder service = DataManager.getInstance().getRootFolder().findFolder(serviceName, true);
                // Skip services that cannot be found
                if (null == service)
                    continue;

                // if a service is disabled, skip processing and set to satisfied. If all else is satisfied, then the action will be processed.
                if (service.getDisabled())
                    continue;

                if (service instanceof ServiceFolder) {
                    // Check whether the service status matches the prerequisite
                    boolean isRunning = ((ServiceFolder) service).isRunning();
                    if (isRunning != Boolean.valueOf(expectedValue).booleanValue()) {
                        prerequsiteServicesSatisfied = false;
                        break;
                    }
                } else {
                    continue;
                }
            }
            if (!prerequsiteServicesSatisfied) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Calls terminate on every stored provider; expects a non-null map, such as the one
     * collectTestTasks returns.
     */
    public static void terminateTestProviders(Map<?, ?> initializedClasses, ICnfgFeedback feedback) {
        Iterator<?> it = initializedClasses.values().iterator();
        while (it.hasNext()) {
            ICnfgTest testInstance = (ICnfgTest) it.next();
            testInstance.terminate(feedback);
        }
    }

    /**
     * Mandatory step whose run checks the action client's failure count. Its label, description
     * and prompt are resource keys, looked up only when needed.
     */
    public static class TestActionPauseTask extends CnfgTask {
        CnfgActionClient m_client;
        String m_msgLabelResource = "Message.checkTestResults.label";
        /**
         * The default description key is the same as the label key.
         */
        String m_msgDescResource = "Message.checkTestResults.label";
        String m_msgPrmpResource = "Message.checkTestResults.prompt";

        public TestActionPauseTask(CnfgActionClient client, String sMsgLabelRs, String sMsgDescRs, String sMsgPrmpRs) {
            m_client = client;
            m_msgLabelResource = sMsgLabelRs;
            m_msgDescResource = sMsgDescRs;
            m_msgPrmpResource = sMsgPrmpRs;
        }

        /**
         * Keeps the default resource keys set on the fields.
         */
        public TestActionPauseTask(CnfgActionClient client) {
            m_client = client;
        }

        @Override
		public String getLabel() {
            return CnfgResource.getMessage(m_msgLabelResource);
        }

        @Override
		public String getDescription() {
            return CnfgResource.getMessage(m_msgDescResource);
        }

        @Override
		public boolean isMandatory() {
            return true;
        }

        public void continueTask() {
        }

        @Override
		public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception {
            // With failures, the user gets an information prompt and the engine is paused. With
            // none, the run is recorded as performed, so getTestTasks can skip repeat runs while
            // nothing is dirty. Both paths return true.
            if (m_client.getNumberOfFailedTasks() > 0) {
                // The prompt is an XML specification string with default 0 and an OK-only dialog,
                // and the resource text is inserted as is.
                String sPromptSpec = "<prompt>" + "<default>0</default>" + "<confirmation>" + CnfgResource.getMessage(m_msgPrmpResource) + "</confirmation>"
                        + "<type>information</type>" + "<dialogType>ok</dialogType>" + "</prompt>";
                feedback.prompt(sPromptSpec);
                m_client.setEnginePaused(true);
            } else
                TestTaskManager.setTestPerformed(true);
            return true;
        }
    }

    public static Class getTestClass(CnfgActionTest action) {

        URL[] urls = action.getURLs();
        String className = action.getClassName();
        // Without both URLs and a class name nothing is loaded, and collectTestTasks then falls
        // back to the action's refID.
        if (urls == null || className == null) {
            // nothing specified to load
            return null;
        }

        Class testClass = null;
        DataManager.TestClassLoader classLoader = DataManager.getInstance().getClassLoader(urls);
        try {
            // Loads and initializes the class through a loader built from the action's URLs, so
            // static initializers run here. Only ClassNotFoundException is caught; it returns null
            // after logging each URL the loader searched.
            testClass = Class.forName(className, true, classLoader);
        } catch (ClassNotFoundException e) {
            StringBuffer msg = new StringBuffer();
            msg.append("The Java class name specified for action '")
                    .append("test")
                    .append("' with provider '")
                    .append(action.getProvider())
                    .append("' could not be found in the specified locations:\n");

            URL[] clurls = classLoader.getURLs();
            for (int i = 0; i < clurls.length; i++) {
                msg.append("\t").append(clurls[i].toString()).append("\n");
            }

            CnfgLog.error(msg.toString());
        }

        return testClass;
    }
}

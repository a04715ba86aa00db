/*
 * Holds the one configuration model of the process. It parses the specification from the class
 * path into a RootFolder tree plus global folders, lets StartupProcessor fill in the values, and
 * tells registered views through its listener lists. It also listens to the model's own value,
 * insert, delete and rename events to keep the dirty flags and the services waiting for a restart.
 * Save, export, test and service actions are lists of ICnfgTask objects built here and run later
 * by the caller in list order. Those tasks read the shared m_rootFolder, m_lGlobalFolders and
 * m_lEncryptables, so getConfig must have run first.
 */
package com.norbevia.crconfig.data;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreManager;
import com.norbevia.accman.jcam.crypto.misc.KeyStoreWriter;
import com.norbevia.accman.jcam.crypto.misc.KeysAlreadyExistException;
import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.crconfig.CnfgActionClient;
import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgPreferences;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.ICnfgFeedback;
import com.norbevia.crconfig.ICnfgTask;
import com.norbevia.crconfig.ICnfgTest;
import com.norbevia.crconfig.TaskCollectorException;
import com.norbevia.crconfig.data.crypto.Creator;
import com.norbevia.crconfig.data.crypto.IEncryptingSession;
import com.norbevia.crconfig.data.crypto.ISystemProtectionSession;
import com.norbevia.i18n.ToolkitResources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * The configuration data model. It reads the configuration specification (config_su_ui.xml) into
 * the tree of folders and parameters, fills it from the startup file (cogstartup.xml), tracks what
 * changed, hands out the crypto sessions, and builds the tasks of the save, export, validate,
 * backup, crypto, start, stop and test actions. One instance per process.
 */
public class DataManager extends Constants
	implements CnfgValueChangedListener, CnfgNodeInsertedListener, CnfgNodeDeletedListener, CnfgNodeRenamedListener
{
	/**
	 * Collects the tasks of an action; told about a failure while collecting.
	 */
	public interface ITaskCollector
	{
		public void startTaskCollecting();

		public void endTaskCollecting();

		/**
		 * Receives the failure that stopped collecting; validateConfiguration passes it with error
		 * code 2 and then returns null.
		 */
		public void error(TaskCollectorException e);
	}

	/**
	 * Class loader of the test providers named by the test actions.
	 */
	public static class TestClassLoader extends URLClassLoader
	{
		/**
		 * A URLClassLoader asks its parent first, so the action URLs only add classes the tool's
		 * own loader can't find.
		 */
		public TestClassLoader(URL[] urls, ClassLoader parent)
		{
			super(urls, parent);
		}
	}

	/**
	 * Step after the test tasks of a start: when a test failed the user is told to look at the
	 * results; otherwise the tests count as performed.
	 */
	public static class TestActionPauseTask extends CnfgTask
	{
		/**
		 * The client whose count of failed tasks decides between the prompt and marking the tests
		 * as performed.
		 */
		private CnfgActionClient m_client;

		public TestActionPauseTask(CnfgActionClient client)
		{
			m_client = client;
		}

		public String getLabel()
		{
			return CnfgResource.getMessage("Message.checkTestResults.label");
		}

		public String getDescription()
		{
			return CnfgResource.getMessage("Message.checkTestResults.label");
		}

		/**
		 * Always returns true, so a failed test never stops the start. Marking the tests performed
		 * is what later lets getTestTasks skip them while nothing is dirty.
		 */
		public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception
		{
			if (m_client.getNumberOfFailedTasks() > 0)
			{
				String sPromptSpec = "<prompt>" + "<default>0</default>" + "<confirmation>"
					+ CnfgResource.getMessage("Message.checkTestResults.prompt") + "</confirmation>"
					+ "<type>information</type>" + "<dialogType>ok</dialogType>" + "</prompt>";
				feedback.prompt(sPromptSpec);
			}
			else
				setTestPerformed(true);
			return true;
		}
	}

	/**
	 * A task whose label and description are texts of the message bundle, named by their keys.
	 */
	private static abstract class MessageTask extends CnfgTask
	{
		private String m_sLabelKey;
		/**
		 * Protected so that a subclass can format the description with arguments, as the export
		 * task does with the file path.
		 */
		protected String m_sDescriptionKey;

		MessageTask(String sLabelKey, String sDescriptionKey)
		{
			m_sLabelKey = sLabelKey;
			m_sDescriptionKey = sDescriptionKey;
		}

		/**
		 * @param sKey the key of the text that is both label and description
		 */
		MessageTask(String sKey)
		{
			// A single key serves as both label and description.
			this(sKey, sKey);
		}

		public String getLabel()
		{
			return CnfgResource.getMessage(m_sLabelKey);
		}

		public String getDescription()
		{
			return CnfgResource.getMessage(m_sDescriptionKey);
		}
	}

	/** prefix used in the startup file for each schema namespace */
	public static final Map nsToPrefixMap = new HashMap();
	/**
	 * Maps a namespace URI to its prefix; prefixToNamespace searches the entries the other way
	 * round.
	 */
	static
	{
		nsToPrefixMap.put(W3C_SCHEMA_NS, W3C_SCHEMA_NS_PREFIX);
		nsToPrefixMap.put(CONFIG_SCHEMA_NS, CONFIG_SCHEMA_NS_PREFIX);
	}

	/**
	 * Namespace of the startup file's elements. Every QName below uses it, so lookups such as
	 * element(m_qnValue) match only elements in that namespace.
	 */
	public final Namespace m_nsCfg = new Namespace(CNFG_VERSION_NS_PREFIX, CNFG_VERSION_NS);
	public final QName m_qnParams = new QName(SU_ELEM_PARAMS, m_nsCfg);
	public final QName m_qnParam = new QName(SU_ELEM_PARAM, m_nsCfg);
	public final QName m_qnValue = new QName(SU_ELEM_VALUE, m_nsCfg);
	public final QName m_qnInstances = new QName(SU_ELEM_INSTANCES, m_nsCfg);
	public final QName m_qnInstance = new QName(SU_ELEM_INSTANCE, m_nsCfg);

	/** the XML files are written in the platform's default encoding unless UTF-8 is chosen (Save with UTF-8 Encoding, -utf8, a UTF-8 startup file) */
	boolean m_useDefaultEncoding = true;
	/**
	 * Set when an encrypted parameter, or a parameter below a folder named CRN_CRYPTO_PARM,
	 * changes. generateCryptoKeys then makes the crypto handles anew and clears it; a successful
	 * save and reloadConfig clear it too.
	 */
	public boolean m_cryptoDirty = false;

	/**
	 * Created on the first getInstance call and never replaced.
	 */
	private static DataManager m_instance = null;
	/**
	 * Static and never cleared by reloadConfig; getTestTasks pairs it with isDirty, so tests count
	 * as performed only while nothing has changed.
	 */
	private static boolean m_bTestPerformedOnce = false;

	private RootFolder m_rootFolder = null;
	/**
	 * Replaced by a new list on each loadSpec. Every lookup, validation and write handles these
	 * folders after the root folder, in the order they were added.
	 */
	private ArrayList m_lGlobalFolders = new ArrayList();
	/**
	 * Parameters stored encrypted, filled through foundEncryptable; an empty list alone turns off
	 * the crypto and encrypted-data tasks.
	 */
	private ArrayList m_lEncryptables = new ArrayList();
	/**
	 * View names in lower case, without duplicates.
	 */
	private ArrayList m_lViews = new ArrayList();
	/**
	 * Stays null until the first getCmpLst; keys are upper-case component names.
	 */
	private HashMap m_cmpLst = null;
	/**
	 * Maps a source file's path to the relative name of its latest backup; cleared at the start of
	 * every backup task.
	 */
	private Hashtable m_backedupFiles = new Hashtable();
	/**
	 * Set by upgradeConfigFile and dropped again at the end of getConfig.
	 */
	private Document m_upgradedStartupDoc = null;
	/**
	 * The locale document; without it, no locale save task is added.
	 */
	private Document m_localeDoc = null;
	private boolean m_bConfigDirty = false;
	private boolean m_bDecryptCryptoPasswords = false;
	/** set by 002's DialogArrayOptions; nothing built here reads them */
	private boolean m_bWLPServerDirty = false;
	private boolean m_bSSLProtocolsChanged = false;

	/**
	 * The crypto handles stay null until initializeCAMFactoryFromDisk succeeds; the sessions are
	 * made from this factory on first request.
	 */
	private CAMFactory m_camFactory = null;
	private IEncryptingSession m_encryptingSession = null;
	private ISystemProtectionSession m_systemSession = null;

	/**
	 * Built once on first use, keyed by lower-case wizard name; only wizards whose dependencies
	 * are installed go in.
	 */
	private Hashtable m_wizardMap = null;
	private ArrayList m_wizardContent = new ArrayList();

	/**
	 * The data, selection and service folder lists accept duplicates, so a listener added twice is
	 * called twice; the other lists keep one entry per listener.
	 */
	private ArrayList m_dataListeners = new ArrayList();
	private ArrayList m_valueChangedListeners = new ArrayList();
	private ArrayList m_nodeInsertedListeners = new ArrayList();
	private ArrayList m_nodeDeletedListeners = new ArrayList();
	private ArrayList m_nodeRenamedListeners = new ArrayList();
	private ArrayList m_selectionListeners = new ArrayList();
	private ArrayList m_serviceFolderListeners = new ArrayList();

	private DataManager()
	{
	}

	/**
	 * Only creation is synchronized; nothing else in the class takes a lock.
	 */
	public static synchronized DataManager getInstance()
	{
		if (m_instance == null)
			m_instance = new DataManager();
		return m_instance;
	}

	//------------------------------------------------------------------------------------------
	// views

	/**
	 * Registers a view (the configuration UI, or a wizard) whose items the specification shows.
	 */
	public void addView(String sView)
	{
		// Names are stored in lower case, so "Config" and "config" count as one view; null is
		// ignored.
		if (sView != null && !m_lViews.contains(sView.toLowerCase()))
			m_lViews.add(sView.toLowerCase());
	}

	/**
	 * @param sViewList comma or space separated view names from a viewList attribute
	 * @return true when one of them is a registered view
	 */
	public boolean isInCurrentView(String sViewList)
	{
		// Both comma and space separate names, so "a, b" yields "a" and "b". An empty or
		// separator-only list gives false.
		StringTokenizer tokens = new StringTokenizer(sViewList, ", ");
		while (tokens.hasMoreTokens())
		{
			if (m_lViews.contains(tokens.nextToken().toLowerCase()))
				return true;
		}
		return false;
	}

	//------------------------------------------------------------------------------------------
	// installed components (../cmplst.txt: one "NAME=version" or "NAME" per line)

	public HashMap getCmpLst()
	{
		// Read only once. A missing file, or a failure while reading, leaves the map as filled so
		// far, and it is kept as it is for the rest of the run.
		if (m_cmpLst == null)
		{
			m_cmpLst = new HashMap();
			try
			{
				File f = resolveEffectiveFilePath(CMPLST_FILENAME);
				if (f.exists())
				{
					BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
					String sLine;
					while ((sLine = reader.readLine()) != null)
					{
						sLine = sLine.trim();
						// Blank lines and lines starting with '#' are skipped.
						if (sLine.length() == 0 || sLine.startsWith("#"))
							continue;
						// "CM=10.2" gives key "CM" with value "10.2"; a bare "cm" gives key "CM"
						// with an empty value.
						int idx = sLine.indexOf('=');
						if (idx >= 0)
							m_cmpLst.put(sLine.substring(0, idx).trim().toUpperCase(), sLine.substring(idx + 1).trim());
						else
							m_cmpLst.put(sLine.toUpperCase(), "");
					}
					reader.close();
				}
			}
			catch (Exception e)
			{
				CnfgLog.error(e);
			}
		}
		return m_cmpLst;
	}

	/**
	 * @param sDependencies comma separated component names; empty means no dependency
	 * @return true when every named component is installed
	 */
	public boolean isInstalled(String sDependencies)
	{
		// Null means no dependency; an empty string yields no tokens and so also gives true.
		if (sDependencies == null)
			return true;
		StringTokenizer tokens = new StringTokenizer(sDependencies, ", ");
		while (tokens.hasMoreTokens())
		{
			// The name is upper-cased like the keys, so the match ignores case; a single missing
			// component gives false.
			if (!getCmpLst().containsKey(tokens.nextToken().toUpperCase()))
				return false;
		}
		return true;
	}

	public boolean isBTSVInstalled()
	{
		return isInstalled(CRN_BTSV_DEP);
	}

	//------------------------------------------------------------------------------------------
	// paths

	public File resolveEffectiveFilePath(String sPath) throws DataManagerException
	{
		// Paths are resolved by the startup configuration API; a path it can't resolve becomes a
		// DataManagerException that names the path.
		String sResolved = CCLConfigurationFactory.getInstance().resolveEffectivePath(sPath);
		if (sResolved == null)
		{
			Object[] args = { sPath };
			throw new DataManagerException(CnfgResource.getMessage("Message.path.unresolved", args));
		}
		return new File(sResolved);
	}

	public File resolveEffectiveFolderPath(String sPath) throws DataManagerException
	{
		File f = resolveEffectiveFilePath(sPath);
		// A path that isn't a directory yet is created with its parents, so callers can write into
		// it straight away.
		if (!f.isDirectory())
			f.mkdirs();
		return f;
	}

	public static String getPathToBinDir()
	{
		// The bin directory is taken to be the effective path of ".".
		return new File(CCLConfigurationFactory.getInstance().resolveEffectivePath(".")).getAbsoluteFile().getPath();
	}

	public static String getPathToInstallDir()
	{
		File bin = new File(getPathToBinDir());
		try
		{
			// The install directory is the parent of bin, so "/opt/x/bin" gives "/opt/x". The
			// canonical form resolves links and "..", and the plain absolute path is used when
			// that fails.
			return bin.getCanonicalFile().getParent();
		}
		catch (IOException e)
		{
			return bin.getAbsoluteFile().getParent();
		}
	}

	public static String getSystemInfo()
	{
		StringBuffer sb = new StringBuffer("System information:");
		String[] props = { "java.version", "java.vendor", "java.home", "os.name", "os.version", "os.arch", "user.dir", "file.encoding" };
		for (int i = 0; i < props.length; i++)
			sb.append("\n  ").append(props[i]).append(" = ").append(System.getProperty(props[i]));
		sb.append("\n  install directory = ").append(getPathToInstallDir());
		return sb.toString();
	}

	public static String getCurrentJavaHome()
	{
		return System.getProperty("java.home");
	}

	public static String getCurrentJavaVendor()
	{
		return System.getProperty("java.vendor");
	}

	public static String getCurrentJavaVersion()
	{
		return System.getProperty("java.version");
	}

	/**
	 * @return the name of the service the bootstrap service is registered under
	 */
	public String getCRNServiceName()
	{
		return ServiceManager.getName();
	}

	/**
	 * @return the startup configuration API (paths, locales)
	 */
	public ICCLConfiguration getCfgApi()
	{
		return CCLConfigurationFactory.getInstance();
	}

	/**
	 * Writes the UDP port the task dialog found for the services' feedback into the startup
	 * file (the caller updates the data model).
	 */
	public void saveFeedBackPort(int iPort) throws DataManagerException
	{
		// Parses the file on disk rather than writing the model, so only the feedbackPort values
		// change. The XPath uses local-name(), so it matches whatever prefix is used, and every
		// such parameter anywhere in the file gets the port; one with no value element is left
		// alone.
		try
		{
			File startup = resolveEffectiveFilePath(STARTUP_DOC_FILENAME);
			Document doc = newReader().read(startup);
			Iterator it = doc.getRootElement().selectNodes("//*[local-name()='parameter'][@name='feedbackPort']").iterator();
			while (it.hasNext())
			{
				Element value = ((Element) it.next()).element(m_qnValue);
				if (value != null)
					value.setText(String.valueOf(iPort));
			}
			// Written in the encoding currently chosen, like every other document here.
			writeDocument(doc, startup);
		}
		catch (Exception e)
		{
			CnfgLog.error(e);
			throw new DataManagerException(e.getLocalizedMessage(), e);
		}
	}

	//------------------------------------------------------------------------------------------
	// Java validation: the Java the keys were made with is recorded in the preferences

	/**
	 * The configuration is protected with the crypto library (JCAM) whenever it holds encrypted
	 * items.
	 */
	public boolean useJCAM()
	{
		return m_lEncryptables.size() > 0;
	}

	/**
	 * @return 0 when the current Java is the one recorded, 1 when none is recorded yet, 2 when it
	 *         differs
	 */
	public int lightCurrentJavaValidation()
	{
		// These are the values updateJavaPropFile recorded.
		String sHome = (String) CnfgPreferences.getInstance().getProperty("JavaHome", String.class);
		String sVersion = (String) CnfgPreferences.getInstance().getProperty("JavaVersion", String.class);
		if (sHome == null)
			return 1;
		// Both home and version must match to give 0. The vendor is recorded but never compared,
		// so the same path and version from another vendor still gives 0.
		if (sHome.equals(getCurrentJavaHome()) && getCurrentJavaVersion().equals(sVersion))
			return 0;
		return 2;
	}

	/**
	 * Checks that the current Java can run the crypto library.
	 *
	 * @return 0 when it can, otherwise the error number for getJavaErrorMessage
	 */
	public int heavyCurrentJavaValidation(int status, ArrayList lErrors)
	{
		try
		{
			// Asks the installed providers for an AES cipher and a SHA-256 digest. Any failure is
			// added to lErrors, and the method returns 3.
			javax.crypto.Cipher.getInstance("AES");
			java.security.MessageDigest.getInstance("SHA-256");
		}
		catch (Exception e)
		{
			lErrors.add(e.getLocalizedMessage());
			return 3;
		}
		return 0;
	}

	public void updateJavaPropFile()
	{
		// Records the running Java, so lightCurrentJavaValidation returns 0 on later runs with the
		// same home and version.
		CnfgPreferences.getInstance().setProperty("JavaVersion", getCurrentJavaVersion());
		CnfgPreferences.getInstance().setProperty("JavaVendor", getCurrentJavaVendor());
		CnfgPreferences.getInstance().setProperty("JavaHome", getCurrentJavaHome());
	}

	public static String getJavaErrorMessage(int iError)
	{
		// The message gets the current Java home and the error number as its arguments.
		Object[] args = { getCurrentJavaHome(), new Integer(iError) };
		return CnfgResource.getMessage("Message.java.validation.failed", args);
	}

	//------------------------------------------------------------------------------------------
	// encoding

	public void useDefaultEncoding(boolean bUse)
	{
		// False makes writeDocument use UTF-8 for every document it writes; setDefaultEncoding
		// sets the same flag.
		m_useDefaultEncoding = bUse;
	}

	public void setDefaultEncoding(boolean bUse)
	{
		m_useDefaultEncoding = bUse;
	}

	//------------------------------------------------------------------------------------------
	// loading

	/**
	 * Makes sure the startup file exists: a missing one is created from the default shipped with
	 * the tool.
	 *
	 * @return true when a default startup file was created
	 */
	public boolean checkConfigurationFiles() throws DataManagerException, ConfigFileNotFoundException
	{
		// Only a missing file is created; an existing startup file is never overwritten here.
		File startup = resolveEffectiveFilePath(STARTUP_DOC_FILENAME);
		if (startup.exists())
			return false;
		// The default comes from the class path; if it isn't packaged, ConfigFileNotFoundException
		// is thrown.
		InputStream in = getClass().getResourceAsStream(BACKUP_STARTUP_DOC_FILENAME);
		if (in == null)
		{
			Object[] args = { BACKUP_STARTUP_DOC_FILENAME };
			throw new ConfigFileNotFoundException(CnfgResource.getMessage("Message.configFile.notFound", args));
		}
		try
		{
			// Parent folders are created first; copy closes both streams, even when it fails.
			startup.getParentFile().mkdirs();
			copy(in, new FileOutputStream(startup));
		}
		catch (IOException e)
		{
			CnfgLog.error(e);
			throw new DataManagerException(e.getLocalizedMessage(), e);
		}
		return true;
	}

	/**
	 * @return true when the startup file was written for an older version of the specification
	 */
	public boolean checkUpgrade() throws DataManagerException
	{
		// Parses the specification again from the class path. A file at "8.1.0" against a
		// specification at "8.2" compares 8 with 8, then 1 with 2, giving -1 and so true. A
		// missing version on either side gives false.
		String sFileVersion = readStartupVersion();
		String sSpecVersion = loadSpecDocument().getRootElement().attributeValue(CNFG_VERSION_TAG);
		return sFileVersion != null && sSpecVersion != null && compareVersions(sFileVersion, sSpecVersion) < 0;
	}

	/**
	 * Carries the values of an older startup file over to the current version: the upgraded
	 * document is read instead of the file and saved in its place.
	 */
	public boolean upgradeConfigFile() throws DataManagerException
	{
		try
		{
			File startup = resolveEffectiveFilePath(STARTUP_DOC_FILENAME);
			// Nothing is written here. The document gets the specification's version on its root
			// and is kept in memory, and the dirty flag marks the configuration as unsaved.
			Document doc = newReader().read(startup);
			String sSpecVersion = loadSpecDocument().getRootElement().attributeValue(CNFG_VERSION_TAG);
			doc.getRootElement().addAttribute(CNFG_VERSION_TAG, sSpecVersion);
			// Kept only until the end of the next getConfig, which sets it back to null.
			m_upgradedStartupDoc = doc;
			setConfigDirtyFlag(true);
			return true;
		}
		catch (DocumentException e)
		{
			CnfgLog.error(e);
			throw new DataManagerException(CnfgResource.getMessage("Message.loadConfig.invalidFormatStartup.explanation"), e);
		}
	}

	public Document getUpgradedStartupDoc()
	{
		return m_upgradedStartupDoc;
	}

	/**
	 * Reads the specification and then the startup file into the data model.
	 */
	public void getConfig() throws DataManagerException, StartupFileException
	{
		// Order matters: the specification tree must exist before StartupProcessor runs, and the
		// upgraded document is dropped only after it. A failure to read the locale file is only
		// logged.
		loadSpec();
		StartupProcessor.getStartupParameters();
		m_upgradedStartupDoc = null;
		loadLocaleDocument();
	}

	/**
	 * Reads the configuration again and tells the views, so that they edit the new model.
	 */
	public void reloadConfig() throws DataManagerException, StartupFileException
	{
		// Flags are cleared first; the views are told only when getConfig returns. If it throws,
		// no view is told, though loadSpec may already have replaced the root folder.
		m_bConfigDirty = false;
		m_cryptoDirty = false;
		getConfig();
		newConfig();
	}

	/**
	 * Tells the views that a new configuration is loaded, so they rebuild from the model.
	 */
	public void newConfig()
	{
		fireDataLoaded();
	}

	/**
	 * Builds the data model from the specification alone: every parameter at its default.
	 */
	private void loadSpec() throws DataManagerException
	{
		// The specification is parsed before any list is reset, so a missing or malformed
		// specification leaves the old model in place.
		Document spec = loadSpecDocument();
		m_lGlobalFolders = new ArrayList();
		m_lEncryptables = new ArrayList();
		// Service manager listeners are removed first, so the old root stops receiving service
		// events before the new root is registered.
		ServiceManager.removeListeners();
		m_rootFolder = new RootFolder();
		// The lists were made new just above, so whatever is added to them while the tree loads
		// starts from empty; the root is loaded with no parent.
		m_rootFolder.load(null, spec.getRootElement());
		ServiceManager.addListener(m_rootFolder);
		m_bConfigDirty = false;
	}

	private Document loadSpecDocument() throws DataManagerException
	{
		// Read from the class path on every call; checkUpgrade, upgradeConfigFile and writeConfig
		// each parse the specification again.
		InputStream in = getClass().getResourceAsStream(UI_DOC_FILENAME);
		if (in == null)
		{
			Object[] args = { UI_DOC_FILENAME };
			throw new DataManagerException(CnfgResource.getMessage("Message.configFile.notFound", args));
		}
		try
		{
			return newReader().read(in);
		}
		catch (DocumentException e)
		{
			CnfgLog.error(e);
			throw new DataManagerException(e.getMessage(), e);
		}
		finally
		{
			// The stream is closed on success and on failure.
			close(in);
		}
	}

	private String readStartupVersion() throws DataManagerException
	{
		File startup = resolveEffectiveFilePath(STARTUP_DOC_FILENAME);
		// A missing or unreadable file gives null, which checkUpgrade treats as no upgrade.
		if (!startup.exists())
			return null;
		try
		{
			return newReader().read(startup).getRootElement().attributeValue(CNFG_VERSION_TAG);
		}
		catch (DocumentException e)
		{
			CnfgLog.error(e);
			return null;
		}
	}

	private void loadLocaleDocument()
	{
		try
		{
			// The locale file is optional here; a failure is only logged and leaves m_localeDoc as
			// it was.
			File f = resolveEffectiveFilePath(LOCALE_DOC_FILENAME);
			if (f.exists())
				m_localeDoc = newReader().read(f);
		}
		catch (Exception e)
		{
			CnfgLog.error(e);
		}
	}

	public void setLocaleDocument(Document doc)
	{
		m_localeDoc = doc;
	}

	/**
	 * @return the root of the locale maps (coglocale.xml), read when first needed
	 */
	public Element getLocaleMapsElement() throws DataManagerException
	{
		// Read lazily. A file that can't be parsed becomes a DataManagerException naming its path.
		if (m_localeDoc == null)
		{
			File f = resolveEffectiveFilePath(LOCALE_DOC_FILENAME);
			try
			{
				m_localeDoc = newReader().read(f);
			}
			catch (DocumentException e)
			{
				CnfgLog.error(e);
				Object[] args = { f.getPath() };
				throw new DataManagerException(CnfgResource.getMessage("Message.configFile.notFound", args) + "\n" + e.getMessage(), e);
			}
		}
		return m_localeDoc.getRootElement();
	}

	private static SAXReader newReader()
	{
		SAXReader reader = new SAXReader();
		try
		{
			// External entities are turned off so that a parsed file can't pull in other files. A
			// parser without these features is used anyway after logging.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			CnfgLog.error(e);
		}
		return reader;
	}

	//------------------------------------------------------------------------------------------
	// model lookup

	public Folder getRootFolder()
	{
		return m_rootFolder;
	}

	public Parameter findParm(String sName)
	{
		// Returns null before the first load.
		if (m_rootFolder == null)
			return null;
		// The root folder is searched first, then the global folders in the order they were added;
		// the first match wins.
		Parameter p = m_rootFolder.findParm(sName);
		for (int i = 0; p == null && i < m_lGlobalFolders.size(); i++)
			p = ((Folder) m_lGlobalFolders.get(i)).findParm(sName);
		return p;
	}

	public Parameter findWizardParm(String sName)
	{
		return (m_rootFolder == null) ? null : m_rootFolder.findWizardParm(sName);
	}

	public Folder findFolder(String sName, boolean bRecurse)
	{
		if (m_rootFolder == null)
			return null;
		// The root can match by its own name; so can each global folder.
		Folder f = m_rootFolder.getName().equals(sName) ? m_rootFolder : m_rootFolder.findFolder(sName, bRecurse);
		for (int i = 0; f == null && i < m_lGlobalFolders.size(); i++)
		{
			Folder g = (Folder) m_lGlobalFolders.get(i);
			f = g.getName().equals(sName) ? g : g.findFolder(sName, bRecurse);
		}
		return f;
	}

	public Folder findComplexFolder(String sName, boolean bRecurse)
	{
		if (m_rootFolder == null)
			return null;
		Folder f = m_rootFolder.findComplexFolder(sName, bRecurse);
		for (int i = 0; f == null && i < m_lGlobalFolders.size(); i++)
		{
			Folder g = (Folder) m_lGlobalFolders.get(i);
			// A global folder itself matches only when it is opaque; otherwise its subfolders are
			// searched.
			f = (g.getName().equals(sName) && g.getOpaque()) ? g : g.findComplexFolder(sName, bRecurse);
		}
		return f;
	}

	/**
	 * @return the folder of the bootstrap service: the service folder of the CBS section's
	 *         instance
	 */
	public Folder getCBS()
	{
		// The first service folder of the CBS section, or null when the section or its service
		// folders are missing.
		Folder cbs = findFolder(CRN_CBS_PARAM, true);
		List l = (cbs == null) ? null : cbs.getServiceFolders(false);
		return (l == null || l.isEmpty()) ? null : (Folder) l.get(0);
	}

	public List getServiceFolders(boolean bRecurse)
	{
		// A fresh empty list before the first load, never null.
		if (m_rootFolder == null)
			return new ArrayList();
		return m_rootFolder.getServiceFolders(bRecurse);
	}

	public void addGlobalConfigFolders(Folder f)
	{
		m_lGlobalFolders.add(f);
	}

	/**
	 * @return the folders of the global configuration (sections in "global" mode)
	 */
	public ArrayList getGlobalConfigFolders()
	{
		return m_lGlobalFolders;
	}

	/**
	 * A parameter in "local" mode is shown at the top of the tree.
	 */
	public void addToRootFolder(Parameter p)
	{
		if (m_rootFolder != null)
			m_rootFolder.addParameter(p);
	}

	/**
	 * Creates the parameter class for a type of the specification.
	 *
	 * @param elem   the parameter element of the specification (its "type" attribute gives the type), or null
	 * @param sType  the qualified type when elem is null (e.g. "xsd:string")
	 * @param sPrefix the namespace prefix of sType
	 */
	public Parameter createParameter(Element elem, String sType, String sPrefix)
	{
		String sNamespace;
		if (elem != null)
		{
			// With an element, its type attribute replaces both sType and sPrefix. The prefix is
			// resolved by the element's namespace declarations first, and by nsToPrefixMap only
			// when the element declares none.
			sType = elem.attributeValue(ATTRIB_TYPE, "");
			int idx = sType.indexOf(':');
			sPrefix = (idx >= 0) ? sType.substring(0, idx) : "";
			Namespace ns = elem.getNamespaceForPrefix(sPrefix);
			sNamespace = (ns != null) ? ns.getURI() : prefixToNamespace(sPrefix);
		}
		else
			sNamespace = prefixToNamespace(sPrefix);
		// Null only when no element is given and the caller passes a null type.
		if (sType == null)
			return null;
		// A type without a prefix is used whole as the local name.
		String sLocal = (sType.indexOf(':') >= 0) ? sType.substring(sType.indexOf(':') + 1) : sType;

		if (W3C_SCHEMA_NS.equals(sNamespace))
		{
			if (sLocal.equals(W3C_STRING))
				return new StringParameter(sNamespace, sLocal);
			if (sLocal.equals(W3C_BOOLEAN))
				return new BooleanParameter(sNamespace, sLocal);
			if (sLocal.equals(W3C_URI))
				return new URLParameter(sNamespace, sLocal);
			if (sLocal.equals(W3C_LANGUAGE))
				return new LanguageParameter(sNamespace, sLocal);
			// The Byte argument equals the number of digits of the upper bound: 19 for
			// 9223372036854775807, 10 for 2147483647, 5 for 32767, 3 for 127, and 20, 10, 5 and 3
			// for the unsigned bounds below.
			if (sLocal.equals(W3C_LONG))
				return new IntegerParameter(sNamespace, sLocal, null, new Byte((byte) 19), BigInteger.valueOf(Long.MIN_VALUE), BigInteger.valueOf(Long.MAX_VALUE));
			if (sLocal.equals(W3C_INT))
				return new IntegerParameter(sNamespace, sLocal, null, new Byte((byte) 10), BigInteger.valueOf(Integer.MIN_VALUE), BigInteger.valueOf(Integer.MAX_VALUE));
			if (sLocal.equals(W3C_SHORT))
				return new IntegerParameter(sNamespace, sLocal, null, new Byte((byte) 5), BigInteger.valueOf(Short.MIN_VALUE), BigInteger.valueOf(Short.MAX_VALUE));
			if (sLocal.equals(W3C_BYTE))
				return new IntegerParameter(sNamespace, sLocal, null, new Byte((byte) 3), BigInteger.valueOf(Byte.MIN_VALUE), BigInteger.valueOf(Byte.MAX_VALUE));
			if (sLocal.equals(W3C_UL))
				return new IntegerParameter(sNamespace, sLocal, null, new Byte((byte) 20), BigInteger.ZERO, new BigInteger("18446744073709551615"));
			if (sLocal.equals(W3C_UI))
				return new IntegerParameter(sNamespace, sLocal, null, new Byte((byte) 10), BigInteger.ZERO, BigInteger.valueOf(4294967295L));
			if (sLocal.equals(W3C_US))
				return new IntegerParameter(sNamespace, sLocal, null, new Byte((byte) 5), BigInteger.ZERO, BigInteger.valueOf(65535));
			if (sLocal.equals(W3C_UB))
				return new IntegerParameter(sNamespace, sLocal, null, new Byte((byte) 3), BigInteger.ZERO, BigInteger.valueOf(255));
			// Bounds for the unbounded integer kinds: W3C_INTEGER has none, W3C_NPI is at most 0,
			// W3C_NI at most -1, W3C_NNI at least 0, and W3C_PI at least 1.
			if (sLocal.equals(W3C_INTEGER))
				return new IntegerParameter(sNamespace, sLocal, null, null, null, null);
			if (sLocal.equals(W3C_NPI))
				return new IntegerParameter(sNamespace, sLocal, null, null, null, BigInteger.ZERO);
			if (sLocal.equals(W3C_NI))
				return new IntegerParameter(sNamespace, sLocal, null, null, null, BigInteger.valueOf(-1));
			if (sLocal.equals(W3C_NNI))
				return new IntegerParameter(sNamespace, sLocal, null, null, BigInteger.ZERO, null);
			if (sLocal.equals(W3C_PI))
				return new IntegerParameter(sNamespace, sLocal, null, null, BigInteger.ONE, null);
			if (sLocal.equals(W3C_DECIMAL))
				return new DecimalParameter(sNamespace, sLocal, null, null, null, null);
			// BigDecimal(double) is exact, so the float and double bounds are the full
			// Float.MAX_VALUE and Double.MAX_VALUE with either sign.
			if (sLocal.equals(W3C_FLOAT))
				return new DecimalParameter(sNamespace, sLocal, null, null, new BigDecimal(-Float.MAX_VALUE), new BigDecimal(Float.MAX_VALUE));
			if (sLocal.equals(W3C_DOUBLE))
				return new DecimalParameter(sNamespace, sLocal, null, null, new BigDecimal(-Double.MAX_VALUE), new BigDecimal(Double.MAX_VALUE));
		}
		else if (CONFIG_SCHEMA_NS.equals(sNamespace))
		{
			if (sLocal.equals(CFG_CRED))
				return new CredentialParameter(sNamespace, sLocal);
			// Two type names map to one class; likewise for the array types below.
			if (sLocal.equals(CFG_FILEPATH) || sLocal.equals(CFG_FOLDERPATH))
				return new PathParameter(sNamespace, sLocal);
			if (sLocal.equals(CFG_LOCAL_URI))
				return new LocalURLParameter(sNamespace, sLocal);
			if (sLocal.equals(CFG_SYSTEMPWD))
				return new SystemPasswordParameter(sNamespace, sLocal);
			if (sLocal.equals(CFG_TIMEZONE))
				return new TimeZoneParameter(sNamespace, sLocal);
			if (sLocal.equals(CFG_HOSTONLY))
				return new HostOnlyParameter(sNamespace, sLocal);
			if (sLocal.equals(CFG_HOSTPORT))
				return new HostPortParameter(sNamespace, sLocal);
			if (sLocal.equals(CFG_HOSTPORTINSTANCE))
				return new HostPortInstanceParameter(sNamespace, sLocal);
			if (sLocal.equals(CFG_FILEURI))
				return new FileURIParameter(sNamespace, sLocal);
			if (sLocal.equals(CFG_RELATIVEORABSOLUTEURI))
				return new RelativeOrAbsoluteURIParameter(sNamespace, sLocal);
			if (sLocal.equals(CFG_FONTSMAP))
				return new FontsMapParameter(sNamespace, sLocal);
			if (sLocal.equals(CFG_FONTSEMBED))
				return new FontsEmbedParameter(sNamespace, sLocal);
			if (sLocal.equals(CFG_ARRAY) || sLocal.equals(CFG_SORTEDARRAY))
				return new ArrayParameter(sNamespace, sLocal);
		}
		// An unknown type or namespace gives null, logged only at debug level; callers must handle
		// null.
		if (CnfgLog.isDebugEnabled())
			CnfgLog.debug("DataManager::createParameter() - unknown parameter type '" + sType + "'");
		return null;
	}

	private static String prefixToNamespace(String sPrefix)
	{
		// A prefix found in no entry gives a null namespace, which matches neither schema branch,
		// so createParameter returns null.
		Iterator it = nsToPrefixMap.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry e = (Map.Entry) it.next();
			if (e.getValue().equals(sPrefix))
				return (String) e.getKey();
		}
		return null;
	}

	/**
	 * Built-in ("cnfg") actions of the specification.
	 */
	public CnfgActionOld getBuiltinAction(String sName, Element elem)
	{
		if (sName == null)
			return null;
		CnfgActionOld action = null;
		// Names are compared ignoring case, and "isRunning" is another name for the check-service
		// action. An unknown name gives null without loading anything.
		if (sName.equalsIgnoreCase(CnfgActionOld.ATTRIB_NAME_SAVE))
			action = new CnfgActionSave();
		else if (sName.equalsIgnoreCase(CnfgActionOld.ATTRIB_NAME_CHECKSERVICE) || sName.equalsIgnoreCase("isRunning"))
			action = new CnfgActionCheckService();
		else if (sName.equalsIgnoreCase(CnfgActionOld.ATTRIB_NAME_DELETECRN))
			action = new CnfgActionDeleteCRN();
		else if (sName.equalsIgnoreCase(CnfgActionOld.ATTRIB_NAME_GENWAR))
			action = new CnfgActionGenWar();
		else if (sName.equalsIgnoreCase("gencrypto"))
			action = new CnfgActionGenCrypto();
		if (action != null)
			action.load(elem);
		return action;
	}

	/**
	 * @return the first test action of the model with the given id
	 */
	private CnfgActionTest findTestAction(String sID)
	{
		if (m_rootFolder == null || sID == null)
			return null;
		// The first test action of the model with a matching id wins; getTestTasks uses this to
		// follow a refID.
		List tests = m_rootFolder.getTestActions();
		for (int i = 0; i < tests.size(); i++)
		{
			CnfgActionTest t = (CnfgActionTest) tests.get(i);
			if (sID.equals(t.getID()))
				return t;
		}
		return null;
	}

	public TestClassLoader getClassLoader(URL[] urls)
	{
		// Each call makes a new loader, so every test action loads its provider classes through a
		// loader of its own.
		return new TestClassLoader(urls, getClass().getClassLoader());
	}

	/**
	 * @return the path of a folder or parameter in the tree, names joined with "/"
	 */
	public static String buildPath(Object obj)
	{
		StringBuffer sb = new StringBuffer();
		AbstractData data = (obj instanceof AbstractData) ? (AbstractData) obj : null;
		// The root, whose parent is null, is never named. A parameter "port" in folder
		// "Dispatcher" under the root gives "/port", then "/Dispatcher/port"; the root itself, or
		// anything that isn't an AbstractData, gives "".
		while (data != null && data.getParent() != null)
		{
			sb.insert(0, data.getName()).insert(0, '/');
			data = data.getParent();
		}
		return sb.toString();
	}

	//------------------------------------------------------------------------------------------
	// dirty flags

	public void setConfigDirtyFlag(boolean bDirty)
	{
		m_bConfigDirty = bDirty;
	}

	/**
	 * @param lRestartServices services to restart for the change
	 */
	public void setConfigDirtyFlag(boolean bDirty, ArrayList lRestartServices)
	{
		m_bConfigDirty = bDirty;
		// Services are merged only when marking dirty; clearing the flag never removes pending
		// services.
		if (bDirty)
			mergeServicesList(lRestartServices);
	}

	public void setWLPServerDirtyFlag(boolean bDirty)
	{
		m_bWLPServerDirty = bDirty;
	}

	public void setSSLProtocolsChanged(boolean bChanged)
	{
		m_bSSLProtocolsChanged = bChanged;
	}

	public boolean isConfigDirty()
	{
		return m_bConfigDirty;
	}

	public boolean isDirty()
	{
		// Crypto changes count too, so this can be true while isConfigDirty is false.
		return m_bConfigDirty || m_cryptoDirty;
	}

	//------------------------------------------------------------------------------------------
	// events

	public void addCnfgDataLoadedListener(CnfgDataListener l)
	{
		m_dataListeners.add(l);
	}

	public void addCnfgValueChangedListener(CnfgValueChangedListener l)
	{
		// Duplicates are found with equals, so the same listener object is registered only once.
		if (!m_valueChangedListeners.contains(l))
			m_valueChangedListeners.add(l);
	}

	public void addCnfgNodeInsertedListener(CnfgNodeInsertedListener l)
	{
		if (!m_nodeInsertedListeners.contains(l))
			m_nodeInsertedListeners.add(l);
	}

	public void addCnfgNodeDeletedListener(CnfgNodeDeletedListener l)
	{
		if (!m_nodeDeletedListeners.contains(l))
			m_nodeDeletedListeners.add(l);
	}

	public void addCnfgNodeRenamedListener(CnfgNodeRenamedListener l)
	{
		if (!m_nodeRenamedListeners.contains(l))
			m_nodeRenamedListeners.add(l);
	}

	public void addCnfgSelectionListener(CnfgSelectionListener l)
	{
		m_selectionListeners.add(l);
	}

	public void addServiceFolderListener(CnfgServiceFolderChangedListener l)
	{
		m_serviceFolderListeners.add(l);
	}

	private void fireDataLoaded()
	{
		// The source is the current root folder, which is null before the first load.
		CnfgDataEvent e = new CnfgDataEvent(m_rootFolder);
		for (int i = 0; i < m_dataListeners.size(); i++)
			((CnfgDataListener) m_dataListeners.get(i)).dataLoaded(e);
	}

	public void fireValueChanged(CnfgValueChangedEvent e)
	{
		// Listeners run in registration order on the caller's thread; one that throws stops those
		// after it.
		for (int i = 0; i < m_valueChangedListeners.size(); i++)
			((CnfgValueChangedListener) m_valueChangedListeners.get(i)).valueChanged(e);
	}

	public void fireNodeInserted(CnfgNodeInsertedEvent e)
	{
		for (int i = 0; i < m_nodeInsertedListeners.size(); i++)
			((CnfgNodeInsertedListener) m_nodeInsertedListeners.get(i)).nodeInserted(e);
	}

	public void fireNodeDeleted(CnfgNodeDeletedEvent e)
	{
		for (int i = 0; i < m_nodeDeletedListeners.size(); i++)
			((CnfgNodeDeletedListener) m_nodeDeletedListeners.get(i)).nodeDeleted(e);
	}

	public void fireNodeRenamed(CnfgNodeRenamedEvent e)
	{
		for (int i = 0; i < m_nodeRenamedListeners.size(); i++)
			((CnfgNodeRenamedListener) m_nodeRenamedListeners.get(i)).nodeRenamed(e);
	}

	public void fireServiceFolderChanged(CnfgServiceFolderChangedEvent e)
	{
		for (int i = 0; i < m_serviceFolderListeners.size(); i++)
			((CnfgServiceFolderChangedListener) m_serviceFolderListeners.get(i)).serviceFolderChanged(e);
	}

	/**
	 * Tells the selection listeners which folder is selected.
	 */
	public void setCurrentSelection(Folder f)
	{
		// The event source is the folder itself, null included; listeners decide what to do with a
		// source that isn't a Folder.
		CnfgSelectionEvent e = new CnfgSelectionEvent(f);
		for (int i = 0; i < m_selectionListeners.size(); i++)
			((CnfgSelectionListener) m_selectionListeners.get(i)).selectionChanged(e);
	}

	public void valueChanged(CnfgValueChangedEvent e)
	{
		Object src = e.getSource();
		// The restart list stays null for a source that isn't an AbstractData, and
		// mergeServicesList ignores null.
		ArrayList lRestart = (src instanceof AbstractData) ? ((AbstractData) src).getRestartServicesList() : null;
		// Only Parameter sources can set the crypto flag: either encrypted ones, or any parameter
		// below a folder named CRN_CRYPTO_PARM.
		if (src instanceof Parameter && (((Parameter) src).isEncrypted() || isInCrypto((AbstractData) src)))
			m_cryptoDirty = true;
		setConfigDirtyFlag(true, lRestart);
	}

	public void nodeInserted(CnfgNodeInsertedEvent e)
	{
		// The source must be an AbstractData, or the cast throws ClassCastException; the same
		// holds for the delete and rename handlers.
		setConfigDirtyFlag(true, ((AbstractData) e.getSource()).getRestartServicesList());
	}

	public void nodeDeleted(CnfgNodeDeletedEvent e)
	{
		setConfigDirtyFlag(true, ((AbstractData) e.getSource()).getRestartServicesList());
	}

	public void nodeRenamed(CnfgNodeRenamedEvent e)
	{
		setConfigDirtyFlag(true, ((AbstractData) e.getSource()).getRestartServicesList());
	}

	private static boolean isInCrypto(AbstractData data)
	{
		// The walk starts at the parent, so only items below a folder named CRN_CRYPTO_PARM count,
		// not that folder itself.
		for (Folder f = data.getParent(); f != null; f = f.getParent())
		{
			if (CRN_CRYPTO_PARM.equals(f.getName()))
				return true;
		}
		return false;
	}

	//------------------------------------------------------------------------------------------
	// services

	/**
	 * @param sServices comma separated services to restart on a change ("NONE" for none)
	 */
	public ArrayList getRestartServicesList(String sServices)
	{
		ArrayList list = new ArrayList();
		// "dispatcher, NONE, dispatcher" gives ["dispatcher"]. NONE is matched ignoring case, but
		// duplicates only when the case is the same.
		StringTokenizer tokens = new StringTokenizer(sServices, ", ");
		while (tokens.hasMoreTokens())
		{
			String s = tokens.nextToken();
			if (!s.equalsIgnoreCase(CNFG_SERVICES_NONE) && !list.contains(s))
				list.add(s);
		}
		return list;
	}

	public ArrayList getRestartServices()
	{
		return ServiceManager.getRestartServices();
	}

	/**
	 * @return the names of the service folders
	 */
	public ArrayList getAllServices()
	{
		ArrayList names = new ArrayList();
		List folders = getServiceFolders(true);
		for (int i = 0; i < folders.size(); i++)
			names.add(((Folder) folders.get(i)).getName());
		return names;
	}

	/**
	 * Adds the given services to those pending a restart (after an upgrade every service is restarted).
	 * The pending list is a copy of its own, so a restart never shortens a parameter's list.
	 */
	public void mergeServicesList(ArrayList lServices)
	{
		if (lServices == null || lServices.isEmpty())
			return;
		// Pending services come first and new ones follow in their given order: pending [A] plus
		// [B, A] gives [A, B].
		ArrayList pending = new ArrayList(ServiceManager.getRestartServices());
		for (int i = 0; i < lServices.size(); i++)
			if (!pending.contains(lServices.get(i)))
				pending.add(lServices.get(i));
		ServiceManager.setDirty(pending);
	}

	public ICnfgTask[] mergeTaskList(ICnfgTask[] first, ICnfgTask[] second)
	{
		// A non-null array is returned as it is when the other is null, and null when both are;
		// otherwise a new array holds first, then second.
		if (first == null)
			return second;
		if (second == null)
			return first;
		ICnfgTask[] tasks = new ICnfgTask[first.length + second.length];
		System.arraycopy(first, 0, tasks, 0, first.length);
		System.arraycopy(second, 0, tasks, first.length, second.length);
		return tasks;
	}

	/**
	 * Adds the tasks of the named action (start, stop, restart) of every enabled, visible service
	 * folder but the bootstrap service's own.
	 */
	public void getAllServiceFoldersActions(String sAction, ArrayList list)
	{
		List folders = getServiceFolders(true);
		for (int i = 0; i < folders.size(); i++)
		{
			ServiceFolder sf = (ServiceFolder) folders.get(i);
			// The bootstrap service's folder, disabled folders and hidden folders are skipped.
			// Every service folder must be a ServiceFolder, or the cast throws.
			if (sf == getCBS() || sf.getDisabled() || !sf.getVisibility())
				continue;
			ICnfgTask[] tasks = null;
			// The action name is compared ignoring case; any other name leaves tasks null, and
			// addAll then adds nothing.
			if (sAction.equalsIgnoreCase("start"))
				tasks = sf.createStartTasks(sf.findAction("start"));
			else if (sAction.equalsIgnoreCase("stop"))
				tasks = sf.createStopTasks(sf.findAction("stop"));
			else if (sAction.equalsIgnoreCase("restart"))
				tasks = sf.createRestartTasks();
			addAll(list, tasks);
		}
	}

	/**
	 * Splits the restart of the service folders into their stop tasks and their start tasks.
	 */
	public void getAllServiceFoldersRestartActionsLists(String sAction, ArrayList stopList, ArrayList startList)
	{
		List folders = getServiceFolders(true);
		for (int i = 0; i < folders.size(); i++)
		{
			ServiceFolder sf = (ServiceFolder) folders.get(i);
			if (sf == getCBS() || sf.getDisabled() || !sf.getVisibility())
				continue;
			// Each folder adds its own stop tasks to stopList and start tasks to startList, so the
			// caller can run every stop before any start.
			sf.createRestartTasks(stopList, startList);
		}
	}

	/**
	 * @param iOperation 1 start, 2 stop, 3 restart of the bootstrap service
	 */
	public ICnfgTask[] getServiceTasks(int iOperation)
	{
		ArrayList list = new ArrayList();
		// 3 gives a stop task followed by a start task, 1 only the start and 2 only the stop; any
		// other value gives an empty array.
		if (iOperation == 2 || iOperation == 3)
			createStopTask(list);
		if (iOperation == 1 || iOperation == 3)
			createStartTask(list, true);
		return CnfgTask.createTaskArray(list);
	}

	/**
	 * Starts the bootstrap service (with the services it runs).
	 *
	 * @param bMandatory whether a failed start stops the action
	 */
	public void createStartTask(ArrayList list, boolean bMandatory)
	{
		CnfgTask task = new ServiceTask(true, "Message.task.start", "Message.task.start.description", "Message.service.status.running");
		// The task is mandatory unless told otherwise; an optional start may fail without stopping
		// the action.
		task.setMandatory(bMandatory);
		list.add(task);
	}

	public void createStartUpgradeTask(ArrayList list)
	{
		// The upgrade start is the same mandatory start.
		createStartTask(list, true);
	}

	public void createStopTask(ArrayList list)
	{
		list.add(new ServiceTask(false, "Message.task.stop", "Message.task.stop.description", "Message.service.status.notrunning"));
	}

	/**
	 * Starts or stops the bootstrap service; the description and the status shown afterwards
	 * name the service.
	 */
	private static class ServiceTask extends MessageTask
	{
		private boolean m_bStart;
		private String m_sStatusKey;

		ServiceTask(boolean bStart, String sLabelKey, String sDescriptionKey, String sStatusKey)
		{
			super(sLabelKey, sDescriptionKey);
			m_bStart = bStart;
			m_sStatusKey = sStatusKey;
		}

		public String getDescription()
		{
			// Only the description is formatted with the service name; the label is the plain text
			// of its key.
			Object[] args = { ServiceManager.getName() };
			return CnfgResource.getMessage(m_sDescriptionKey, args);
		}

		public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception
		{
			// Any exception from the service manager propagates to the task runner; otherwise the
			// status text is shown and the task succeeds.
			if (m_bStart)
				ServiceManager.start();
			else
				ServiceManager.stop();
			Object[] msgArgs = { ServiceManager.getName() };
			feedback.showInformational(CnfgResource.getMessage(m_sStatusKey, msgArgs));
			return true;
		}
	}

	/**
	 * The content manager is upgraded by its own service when it is installed; the tool adds no
	 * step of its own.
	 */
	public void createCMUpgradeTask(ArrayList list, String sAction)
	{
		// Adds no task; the action name is only logged at debug level.
		if (CnfgLog.isDebugEnabled())
			CnfgLog.debug("DataManager::createCMUpgradeTask() - no upgrade step for action '" + sAction + "'");
	}

	//------------------------------------------------------------------------------------------
	// save / export tasks

	public ICnfgTask[] getSaveTasks()
	{
		ArrayList list = new ArrayList();
		getSaveTasks(list);
		return CnfgTask.createTaskArray(list);
	}

	/**
	 * Adds the save tasks in their order: validation, crypto, encrypted data check, backup, then
	 * the configuration, locale and application server files.
	 */
	public ICnfgTask[] getSaveTasks(List list)
	{
		// The tasks are built in a list of their own, so the array returned holds only these while
		// they are also appended to the given list. The crypto and encrypted-data steps exist only
		// when encrypted items exist, the locale step only when a locale document is loaded, and
		// the application server step only when its file and the dispatcher parameter exist.
		// Validation comes before anything is written, keys before the save that uses them, and
		// the backup before the startup file is overwritten.
		ArrayList tasks = new ArrayList();
		createValidationTask(tasks);
		createCryptoTask(tasks);
		createCheckEncryptedDataTask(tasks);
		createBackupTask(tasks);
		createSaveConfigTask(tasks);
		createSaveLocaleTask(tasks);
		createSaveTomcatTask(tasks);
		list.addAll(tasks);
		return CnfgTask.createTaskArray(tasks);
	}

	/**
	 * Export writes the configuration with every value in clear text.
	 */
	public ICnfgTask[] getExportTasks(File file)
	{
		ArrayList list = new ArrayList();
		// Export has no crypto, encrypted-data check or backup steps; it only validates and
		// writes.
		createValidationTask(list);
		createExportConfigTask(list, file);
		return CnfgTask.createTaskArray(list);
	}

	/**
	 * Checks the whole model: bad or missing mandatory values and occurrence limits.
	 */
	public void createValidationTask(ArrayList list)
	{
		list.add(new MessageTask("Message.task.validate", "Message.task.validate.description")
		{
			// Every error is shown before returning, and the task returns false when there is at
			// least one.
			public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception
			{
				ArrayList errors = validate();
				for (int i = 0; i < errors.size(); i++)
					feedback.showError((String) errors.get(i));
				return errors.size() == 0;
			}
		});
	}

	/**
	 * @return the validation errors of the model
	 */
	private ArrayList validate() throws DataManagerException
	{
		ArrayList errors = new ArrayList();
		Element scratch = DocumentHelper.createElement(m_qnParams);
		// Serializing into a scratch element that is then thrown away collects the value errors in
		// the list; after that come the minimum-occurrence checks, the global folders and the
		// mandatory checks.
		m_rootFolder.serialize(scratch, false, errors, false, true);
		checkMinOccurs(m_rootFolder, errors);
		for (int i = 0; i < m_lGlobalFolders.size(); i++)
			((Folder) m_lGlobalFolders.get(i)).serialize(scratch, false, errors, false, true);
		checkMandatory(m_rootFolder, errors);
		return errors;
	}

	private void checkMinOccurs(Folder f, List errors) throws DataManagerException
	{
		// A disabled or hidden folder is skipped along with all its subfolders.
		if (f.getDisabled() || !f.getVisibility())
			return;
		f.checkMinOccurs(errors);
		for (int i = 0; i < f.getFolders().size(); i++)
			checkMinOccurs((Folder) f.getFolders().get(i), errors);
	}

	/**
	 * A mandatory parameter of an enabled, visible folder needs a value.
	 */
	private void checkMandatory(Folder f, List errors)
	{
		if (f.getDisabled() || !f.getVisibility())
			return;
		for (int i = 0; i < f.getParameters().size(); i++)
		{
			Parameter p = (Parameter) f.getParameters().get(i);
			// Skipped: disabled, hidden and optional parameters, bad values, and parameters
			// holding a stored encrypted value, which counts as set.
			if (p.getDisabled() || !p.getVisibility() || !p.isMandatory() || p.isBadValue() || p.getEncryptedValue() != null)
				continue;
			Object value = p.getValue();
			// An empty string counts as missing and adds one error naming the parameter and its
			// folder.
			if (value == null || value.toString().length() == 0)
			{
				Object[] args = { p.getLabel(), f.getLabel() };
				errors.add(CnfgResource.getMessage("Message.errorOnSave.mandatory.resolution", args));
			}
		}
		for (int i = 0; i < f.getFolders().size(); i++)
			checkMandatory((Folder) f.getFolders().get(i), errors);
	}

	/**
	 * Generates the crypto keys when the configuration holds encrypted items and has none yet
	 * (or the crypto settings changed).
	 */
	public void createCryptoTask(ArrayList list)
	{
		// Nothing is added when the configuration holds no encrypted items.
		if (!useJCAM())
			return;
		list.add(new CryptoTask());
	}

	/**
	 * Makes the crypto keys (those not made yet; all anew after a change of the crypto settings).
	 */
	private static class CryptoTask extends MessageTask
	{
		CryptoTask()
		{
			super("Message.task.crypto", "Label.DialogSave.cryptoTask");
		}

		public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception
		{
			// The class is static, so it reaches the model through getInstance.
			getInstance().generateCryptoKeys(feedback);
			return true;
		}
	}

	/**
	 * Makes sure every stored encrypted value can still be decrypted with the current keys.
	 */
	public void createCheckEncryptedDataTask(ArrayList list)
	{
		if (!useJCAM())
			return;
		list.add(new MessageTask("Message.task.checkEncryptedData")
		{
			public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception
			{
				boolean bOk = true;
				for (int i = 0; i < m_lEncryptables.size(); i++)
				{
					Parameter p = (Parameter) m_lEncryptables.get(i);
					// Disabled parameters and those with no stored encrypted value are skipped.
					// Every parameter is still checked, so all those that fail to decrypt are
					// reported in one run.
					if (p.getDisabled() || p.getEncryptedValue() == null || p.getEncryptedValue().length() == 0)
						continue;
					if (p.getDecryptedValue() == null)
					{
						Object[] msgArgs = { p.getLabel(), p.getParent().getLabel() };
						feedback.showError(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution", msgArgs));
						bOk = false;
					}
				}
				return bOk;
			}
		});
	}

	/**
	 * Copies the startup file to a dated backup before it is written; the save action restores
	 * it on failure.
	 */
	public void createBackupTask(ArrayList list)
	{
		list.add(new MessageTask("Message.task.backup")
		{
			public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception
			{
				// Cleared first, so the map describes only this save's backups.
				m_backedupFiles.clear();
				backupFile(STARTUP_DOC_FILENAME, "cogstartup", ".xml");
				backupFile(LOCALE_DOC_FILENAME, "coglocale", ".xml");
				return true;
			}
		});
	}

	/**
	 * Copies a configuration file to ../configuration/backup/<prefix>_<time><suffix>.
	 */
	private void backupFile(String sFile, String sPrefix, String sSuffix) throws DataManagerException, IOException
	{
		File src = resolveEffectiveFilePath(sFile);
		if (!src.exists())
			return;
		// The time stamp runs to the millisecond, so two backups made within the same second still
		// get distinct names.
		String sBackup = CONFIGURATION_DIRECTORY + "/backup/" + sPrefix + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + sSuffix;
		File dest = resolveEffectiveFilePath(sBackup);
		dest.getParentFile().mkdirs();
		copy(new FileInputStream(src), new FileOutputStream(dest));
		// The key is the resolved source path; the value is the unresolved relative backup name.
		m_backedupFiles.put(src.getPath(), sBackup);
	}

	public Hashtable getBackedupFilesMap()
	{
		return m_backedupFiles;
	}

	public void createSaveConfigTask(ArrayList list)
	{
		list.add(new MessageTask("Message.task.saveConfig")
		{
			public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception
			{
				// The flags are cleared only after the write succeeds; a failed write leaves the
				// configuration dirty.
				writeConfig(resolveEffectiveFilePath(STARTUP_DOC_FILENAME), true);
				m_bConfigDirty = false;
				m_cryptoDirty = false;
				return true;
			}
		});
	}

	public void createExportConfigTask(ArrayList list, final File file)
	{
		list.add(new MessageTask("Message.task.export", "Message.task.export.description")
		{
			public String getDescription()
			{
				Object[] args = { file.getPath() };
				return CnfgResource.getMessage(m_sDescriptionKey, args);
			}

			public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception
			{
				// The flag makes the serialized values come out decrypted; finally resets it even
				// when the write fails.
				setDecryptCryptoPasswords(true);
				try
				{
					writeConfig(file, false);
				}
				finally
				{
					setDecryptCryptoPasswords(false);
				}
				return true;
			}
		});
	}

	/**
	 * Writes the model as a startup file.
	 *
	 * @param bEncrypt encrypt the values marked encrypted (save) or write them in clear (export)
	 */
	private void writeConfig(File file, boolean bEncrypt) throws DataManagerException, IOException
	{
		Document doc = DocumentHelper.createDocument();
		doc.addComment(SU_HEADER_COMMENT);
		// The namespaces are declared on the root so child elements can use the prefixes. The
		// specification's version goes on the root, so checkUpgrade later sees the file as
		// current.
		Element root = doc.addElement(m_qnParams);
		root.add(new Namespace(CONFIG_SCHEMA_NS_PREFIX, CONFIG_SCHEMA_NS));
		root.add(new Namespace(W3C_SCHEMA_NS_PREFIX, W3C_SCHEMA_NS));
		root.add(new Namespace(W3C_SCHEMA_INST_NS_PREFIX, W3C_SCHEMA_INST_NS));
		String sVersion = loadSpecDocument().getRootElement().attributeValue(CNFG_VERSION_TAG);
		if (sVersion != null)
			root.addAttribute(CNFG_VERSION_TAG, sVersion);
		// The root folder is written first, then the global folders, the same order validate uses.
		m_rootFolder.serialize(root, bEncrypt, null, true, false);
		for (int i = 0; i < m_lGlobalFolders.size(); i++)
			((Folder) m_lGlobalFolders.get(i)).serialize(root, bEncrypt, null, true, false);
		writeDocument(doc, file);
	}

	/**
	 * Writes an XML document to a file, pretty printed in the platform's default encoding, or in
	 * UTF-8 when that was chosen.
	 */
	private void writeDocument(Document doc, File file) throws IOException
	{
		// Opening the stream truncates the file, so a failure part way leaves a partly written
		// file; the stream is closed either way.
		OutputStream out = new FileOutputStream(file);
		try
		{
			OutputFormat format = OutputFormat.createPrettyPrint();
			// The platform encoding name is normalized before dom4j writes it into the XML
			// declaration.
			format.setEncoding(m_useDefaultEncoding ? ToolkitResources.normalizeEncoding(ToolkitResources.getDefaultEncoding()) : "UTF-8");
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(doc);
			writer.flush();
		}
		finally
		{
			out.close();
		}
	}

	public void createSaveLocaleTask(ArrayList list)
	{
		// With no locale document loaded, no task is added, so no locale file is created.
		if (m_localeDoc == null)
			return;
		list.add(new MessageTask("Message.task.saveLocale")
		{
			public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception
			{
				writeDocument(m_localeDoc, resolveEffectiveFilePath(LOCALE_DOC_FILENAME));
				return true;
			}
		});
	}

	/**
	 * Puts the dispatcher port of the configuration into the application server's connector
	 * (when an application server is installed).
	 */
	public void createSaveTomcatTask(ArrayList list)
	{
		final File conf;
		try
		{
			// A path that can't be resolved means no application server step.
			conf = resolveEffectiveFilePath(TOMCAT_CONF_FILENAME);
		}
		catch (DataManagerException e)
		{
			return;
		}
		// The parameter is looked up when the task is built, but its value is read only when the
		// task runs.
		final Parameter dispatcher = findParm("internalDispatcherURI");
		if (!conf.exists() || dispatcher == null)
			return;
		list.add(new MessageTask("Message.task.saveTomcat")
		{
			public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception
			{
				int iPort = new URL(dispatcher.getValue().toString()).getPort();
				Document doc = newReader().read(conf);
				List connectors = doc.getRootElement().selectNodes("//" + TOMCAT_CONNECTOR_ELEM);
				if (connectors.size() > 0 && iPort > 0)
					((Element) connectors.get(0)).addAttribute(TOMCAT_PORT_ATTR, String.valueOf(iPort));
				writeDocument(doc, conf);
				return true;
			}
		});
	}

	//------------------------------------------------------------------------------------------
	// crypto

	/**
	 * Records a parameter whose value is stored encrypted.
	 */
	public void foundEncryptable(Parameter p, Folder parent)
	{
		// Each parameter is recorded once; the parent argument isn't used.
		if (!m_lEncryptables.contains(p))
			m_lEncryptables.add(p);
	}

	public void setDecryptCryptoPasswords(boolean b)
	{
		m_bDecryptCryptoPasswords = b;
	}

	public boolean getDecryptCryptoPasswords()
	{
		return m_bDecryptCryptoPasswords;
	}

	/**
	 * Initializes the crypto library from the keys on disk (made on first use).
	 */
	public void initializeCAMFactoryFromDisk() throws DataManagerException
	{
		// Done once, until resetCryptoHandles clears the factory.
		if (m_camFactory != null)
			return;
		try
		{
			CAMFactory factory = new CAMFactory();
			factory.initialize("<initializeDocument><serviceID>CAMconfig</serviceID></initializeDocument>".getBytes("UTF-8"));
			// The factory is kept only after initialize succeeds, so a failure leaves it null and
			// the next call tries again.
			m_camFactory = factory;
		}
		catch (Exception e)
		{
			CnfgLog.error(e);
			throw new DataManagerException(CnfgResource.getMessage("Message.crypto.init.failed") + "\n" + e.getLocalizedMessage(), e);
		}
	}

	/**
	 * @param bEncrypt true to encrypt values being saved; false to read them
	 * @return the session, or null when the crypto library is not initialized
	 */
	public IEncryptingSession getCryptoEncryptingSession(boolean bEncrypt)
	{
		// Made on first request; a failure is logged and gives null, and the next call tries
		// again. Before the factory exists this returns null.
		if (m_encryptingSession == null && m_camFactory != null)
		{
			try
			{
				m_encryptingSession = Creator.createEncryptingSession(m_camFactory);
			}
			catch (CAMCryptoException e)
			{
				CnfgLog.error(e);
			}
		}
		return m_encryptingSession;
	}

	public ISystemProtectionSession getCryptoSystemSession()
	{
		if (m_systemSession == null && m_camFactory != null)
		{
			try
			{
				m_systemSession = Creator.createSystemProtectionSession(m_camFactory);
			}
			catch (CAMCryptoException e)
			{
				CnfgLog.error(e);
			}
		}
		return m_systemSession;
	}

	public void resetCryptoHandles()
	{
		// All three handles and the key store state are dropped together, so the next
		// initialization reads the keys from disk again.
		m_camFactory = null;
		m_encryptingSession = null;
		m_systemSession = null;
		KeyStoreManager.getInstance().reset();
	}

	/**
	 * Makes the keys the configuration is protected with, those not made yet: the CA, signing
	 * and encryption key pairs and the common symmetric key (CSK). After a change of the crypto
	 * settings the handles are made anew.
	 */
	private void generateCryptoKeys(ICnfgFeedback feedback) throws DataManagerException
	{
		// The handles are made anew only when the crypto settings changed.
		if (m_cryptoDirty)
			resetCryptoHandles();
		initializeCAMFactoryFromDisk();
		try
		{
			try
			{
				// Each kind of key is made on its own. One that already exists raises
				// KeysAlreadyExistException and is kept, so repeated saves don't replace existing
				// keys. Any other crypto failure stops at that key and is rethrown.
				KeyStoreWriter.createCAKeyPair();
			}
			catch (KeysAlreadyExistException e)
			{
			}
			try
			{
				KeyStoreWriter.createSigningKeyPair();
			}
			catch (KeysAlreadyExistException e)
			{
			}
			try
			{
				KeyStoreWriter.createEncryptionKeyPair();
			}
			catch (KeysAlreadyExistException e)
			{
			}
			try
			{
				KeyStoreWriter.createCSK();
			}
			catch (KeysAlreadyExistException e)
			{
			}
		}
		catch (CAMCryptoException e)
		{
			CnfgLog.error(e);
			throw new DataManagerException(CnfgResource.getMessage("Message.crypto.init.failed") + "\n" + e.getLocalizedMessage(), e);
		}
		// Cleared only after every key step has passed.
		m_cryptoDirty = false;
	}

	//------------------------------------------------------------------------------------------
	// tests

	public static void setTestPerformed(boolean b)
	{
		m_bTestPerformedOnce = b;
	}

	/**
	 * Adds the test tasks of a folder or parameter (from the test actions of the specification)
	 * to the list.
	 *
	 * @param bCheckConditions skip when the tests ran already and nothing changed since
	 * @param bAddCryptoTask   make new keys first when the crypto settings changed, so the tests
	 *                         read values encrypted with the keys the services will use
	 * @param bStartAction     the tests run before a start: their failures do not stop it
	 * @return the initialized test providers by class name (terminate them after the run), or
	 *         null when there is nothing to test
	 */
	public static Map getTestTasks(ITaskCollector taskCollector, Object obj, List taskList, boolean bCheckConditions,
		boolean bAddCryptoTask, boolean bStartAction, ICnfgFeedback feedback)
	{
		if (!(obj instanceof Folder) && !(obj instanceof Parameter))
			return null;
		DataManager dm = getInstance();
		// Skipped when the caller asks for the check, the tests already ran, and nothing has
		// changed since.
		if (bCheckConditions && m_bTestPerformedOnce && !dm.isDirty())
			return null;

		List testActions = (obj instanceof Folder) ? ((Folder) obj).getTestActions() : ((Parameter) obj).getTestActions();
		if (testActions.size() == 0)
			return null;

		// Validation errors go to the task collector, and no task is added.
		ICCLConfiguration cclconfig = validateConfiguration(taskCollector, obj, true);
		if (cclconfig == null)
			return null;

		// The crypto task is added before any test task, so the keys exist before the tests run.
		if (bAddCryptoTask && dm.useJCAM() && dm.m_cryptoDirty)
			taskList.add(new CryptoTask());

		String sPath = buildPath(obj);
		Map initialized = new HashMap();
		for (int i = 0; i < testActions.size(); i++)
		{
			CnfgActionTest action = (CnfgActionTest) testActions.get(i);
			// A reference is replaced by the model's test action with that id; one that can't be
			// found is skipped.
			if (action.getRefID() != null)
				action = dm.findTestAction(action.getRefID());
			if (action == null || action.getClassName() == null)
				continue;
			// Each provider class is used once per call; a later action naming the same class adds
			// no tasks.
			if (initialized.containsKey(action.getClassName()))
				continue;
			ICnfgTest test;
			try
			{
				// Any Throwable while loading or creating the provider, linkage errors included,
				// is logged and that action skipped.
				Class testClass = Class.forName(action.getClassName(), true, dm.getClassLoader(action.getURLs()));
				test = (ICnfgTest) testClass.newInstance();
				// A provider whose initialize returns false is skipped and not recorded, so
				// terminateTestProviders never sees it.
				if (!test.initialize(cclconfig, feedback))
					continue;
			}
			catch (Throwable t)
			{
				CnfgLog.error("The test provider '" + action.getProvider() + "' (" + action.getClassName() + ") could not be loaded: " + t);
				continue;
			}
			initialized.put(action.getClassName(), test);
			ICnfgTask[] tasks = test.getTasks(sPath, feedback);
			for (int j = 0; tasks != null && j < tasks.length; j++)
				taskList.add(new TestTask(tasks[j], !bStartAction && tasks[j].isMandatory()));
		}
		// Null when no provider was initialized; otherwise the caller must pass the map to
		// terminateTestProviders after the run.
		return initialized.size() > 0 ? initialized : null;
	}

	/**
	 * A provider's test task in an action: optional before a start.
	 */
	private static class TestTask extends CnfgTask
	{
		private ICnfgTask m_task;

		TestTask(ICnfgTask task, boolean bMandatory)
		{
			m_task = task;
			// The wrapper's mandatory flag replaces the wrapped task's own; label, description,
			// run and cancel are all passed through.
			setMandatory(bMandatory);
		}

		public String getLabel()
		{
			return m_task.getLabel();
		}

		public String getDescription()
		{
			return m_task.getDescription();
		}

		public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception
		{
			return m_task.run(args, feedback);
		}

		public void cancel(ICnfgFeedback feedback) throws Exception
		{
			m_task.cancel(feedback);
		}
	}

	/**
	 * Validates the model and gives the test providers the configuration being edited (saved or
	 * not), with its values in clear text. A failure goes to the task collector.
	 */
	static ICCLConfiguration validateConfiguration(ITaskCollector taskCollector, Object obj, boolean bValidate)
	{
		DataManager dm = getInstance();
		try
		{
			if (bValidate)
			{
				ArrayList errors = dm.validate();
				if (errors.size() > 0)
				{
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < errors.size(); i++)
						sb.append(i > 0 ? "\n" : "").append(errors.get(i));
					throw new DataManagerException(sb.toString());
				}
			}
			Element root = DocumentHelper.createElement(dm.m_qnParams);
			// Values are serialized decrypted; finally turns the flag off again even when
			// serializing fails.
			dm.setDecryptCryptoPasswords(true);
			try
			{
				// Unlike writeConfig, nothing is encrypted and no error list is passed, since
				// validation already ran above.
				dm.m_rootFolder.serialize(root, false, null, false, true);
				for (int i = 0; i < dm.m_lGlobalFolders.size(); i++)
					((Folder) dm.m_lGlobalFolders.get(i)).serialize(root, false, null, false, true);
			}
			finally
			{
				dm.setDecryptCryptoPasswords(false);
			}
			return new EditedConfiguration(root);
		}
		catch (Exception e)
		{
			CnfgLog.error(e);
			taskCollector.error(new TaskCollectorException(e, 2));
			return null;
		}
	}

	/**
	 * The startup configuration API over the configuration being edited: values come from the
	 * model, everything else from the installation's configuration.
	 */
	private static class EditedConfiguration implements ICCLConfiguration
	{
		private Element m_root;

		EditedConfiguration(Element root)
		{
			m_root = root;
		}

		public void init() throws CCLConfigurationException
		{
		}

		public String getValue(String name, boolean decrypt) throws CCLConfigurationException
		{
			Element value = getValueElement(name, decrypt);
			// A missing parameter gives "" rather than null.
			return (value == null) ? "" : value.getText();
		}

		public Element getValueElement(String name, boolean decrypt) throws CCLConfigurationException
		{
			Element parameter = findParameter(m_root, name);
			return (parameter == null) ? null : parameter.element(getInstance().m_qnValue);
		}

		/**
		 * An enabled parameter of the name among the children first, then inside their values
		 * and instances, in document order.
		 */
		private static Element findParameter(Element parent, String name)
		{
			// Parameters that are direct children come first, then a search inside each enabled
			// child's value element, then inside every instance element, in document order.
			if (parent == null)
				return null;
			DataManager dm = getInstance();
			List parameters = parent.elements(dm.m_qnParam);
			for (int i = 0; i < parameters.size(); i++)
			{
				Element p = (Element) parameters.get(i);
				// The first parameter with the name decides: if it is disabled, null is returned
				// even when an enabled one of that name exists deeper down.
				if (name.equals(p.attributeValue(ATTRIB_NAME)))
					return "true".equalsIgnoreCase(p.attributeValue(SU_ATT_DISABLED)) ? null : p;
			}
			for (int i = 0; i < parameters.size(); i++)
			{
				Element p = (Element) parameters.get(i);
				if ("true".equalsIgnoreCase(p.attributeValue(SU_ATT_DISABLED)))
					continue;
				Element found = findParameter(p.element(dm.m_qnValue), name);
				if (found != null)
					return found;
			}
			List instancesList = parent.elements(dm.m_qnInstances);
			for (int i = 0; i < instancesList.size(); i++)
			{
				List instances = ((Element) instancesList.get(i)).elements(dm.m_qnInstance);
				for (int j = 0; j < instances.size(); j++)
				{
					Element found = findParameter((Element) instances.get(j), name);
					if (found != null)
						return found;
				}
			}
			return null;
		}

		public String resolveEffectivePath(String path)
		{
			return CCLConfigurationFactory.getInstance().resolveEffectivePath(path);
		}

		public String mapContentLocale(String locale, boolean useDefault) throws CCLConfigurationException
		{
			return CCLConfigurationFactory.getInstance().mapContentLocale(locale, useDefault);
		}

		public String normalizeLocale(String locale) throws CCLConfigurationException
		{
			return CCLConfigurationFactory.getInstance().normalizeLocale(locale);
		}

		public boolean isInternalSSL() throws CCLConfigurationException
		{
			return getValue("internalDispatcher", false).toLowerCase().startsWith("https:");
		}

		public Map getTimeZones(String locale) throws CCLConfigurationException
		{
			return CCLConfigurationFactory.getInstance().getTimeZones(locale);
		}
	}

	public static void terminateTestProviders(Map initializedClasses, ICnfgFeedback feedback)
	{
		// An exception thrown by one terminate stops the rest from being terminated.
		Iterator it = initializedClasses.values().iterator();
		while (it.hasNext())
			((ICnfgTest) it.next()).terminate(feedback);
	}

	//------------------------------------------------------------------------------------------
	// wizards (/config/wizard_ui_doc.xml, optional)

	public Hashtable getWizardMap()
	{
		if (m_wizardMap == null)
		{
			m_wizardMap = new Hashtable();
			// The message bundle is set before the wizard file is parsed, whether or not the file
			// exists.
			com.norbevia.crconfig.CnfgUIDocResource.setResourceBundle(WIZARD_MSG_BASE_NAME);
			InputStream in = getClass().getResourceAsStream(WIZARD_UI_DOC_FILENAME);
			// The wizard file is optional; without it the map stays empty for the rest of the run.
			if (in != null)
			{
				try
				{
					List wizards = newReader().read(in).getRootElement().elements(WIZ_ELEM_WIZARD);
					for (int i = 0; i < wizards.size(); i++)
					{
						Element w = (Element) wizards.get(i);
						// An empty dependency yields no tokens, so that wizard is always included.
						if (isInstalled(w.attributeValue(ATTRIB_DEPENDENCY, "")))
							m_wizardMap.put(w.attributeValue(ATTRIB_NAME, "").toLowerCase(), w);
					}
				}
				catch (DocumentException e)
				{
					CnfgLog.error(e);
				}
				finally
				{
					close(in);
				}
			}
		}
		return m_wizardMap;
	}

	public boolean wizardsAvailable()
	{
		return getWizardMap().size() > 0;
	}

	private Element getWizardElement(String sName)
	{
		// Wizard names are looked up in lower case, so they match ignoring case.
		return (sName == null) ? null : (Element) getWizardMap().get(sName.toLowerCase());
	}

	public String getWizardLabel(String sName)
	{
		Element w = getWizardElement(sName);
		return (w == null) ? null : w.attributeValue(ATTRIB_LABEL, "");
	}

	public String getWizardStyle(String sName)
	{
		Element w = getWizardElement(sName);
		return (w == null) ? null : w.attributeValue(WIZ_ATTRIB_STYLE, "");
	}

	public String getWizardHelpFileName(String sName)
	{
		Element w = getWizardElement(sName);
		return (w == null) ? null : w.attributeValue(WIZ_ATTRIB_HELPFILE);
	}

	private static String CnfgUIDocResourceLabel(String sKey)
	{
		return com.norbevia.crconfig.CnfgUIDocResource.getMessage(sKey, WIZARD_MSG_BASE_NAME);
	}

	/**
	 * Builds the pages of the named wizard: one page per wizardPage element, holding the
	 * parameters its paramRef elements name, and one complex page per complexWizardPage element,
	 * whose cases (wizCase) hold the pages shown when the page its dependency names holds the
	 * case's value. The last page is the one marked isLast, else the last wizardPage.
	 */
	public void setWizardContent(String sName)
	{
		// The content is reset even when the wizard is unknown, which leaves it empty.
		m_wizardContent = new ArrayList();
		Element w = getWizardElement(sName);
		if (w == null)
			return;
		List pages = w.elements();
		for (int i = 0; i < pages.size(); i++)
		{
			Element pageElem = (Element) pages.get(i);
			if (pageElem.getName().equals(WIX_ELEM_WIZARD_PAGE))
				m_wizardContent.add(createWizardPage(pageElem, "", i == pages.size() - 1));
			else if (pageElem.getName().equals(WIZ_ELEM_COMPLEX_WIZARD_PAGE))
			{
				String sComplexPage = pageElem.attributeValue(ATTRIB_NAME, "");
				Element dep = pageElem.element(WIZ_ELEM_DEPENDENCY);
				// Without a dependency element, the complex page gets empty dependency names.
				WizardComplexPageData complexPage = new WizardComplexPageData(sComplexPage,
					(dep == null) ? "" : dep.attributeValue(WIZ_ATTRIB_COMPLEXPAGE, ""),
					(dep == null) ? "" : dep.attributeValue(WIZ_ATTRIB_GROUP, ""),
					(dep == null) ? "" : dep.attributeValue(WIZ_ATTRIB_PAGE, ""));
				List children = pageElem.elements();
				for (int j = 0; j < children.size(); j++)
				{
					Element child = (Element) children.get(j);
					if (child.getName().equals(WIX_ELEM_WIZARD_PAGE))
						complexPage.addPage(createWizardPage(child, sComplexPage, false));
					else if (child.getName().equals(WIZ_ELEM_CASE))
					{
						ArrayList casePages = new ArrayList();
						List caseElems = child.elements(WIX_ELEM_WIZARD_PAGE);
						for (int k = 0; k < caseElems.size(); k++)
							casePages.add(createWizardPage((Element) caseElems.get(k), sComplexPage, false));
						// Each case keeps its parameter value together with the pages built from
						// its wizardPage children.
						complexPage.addCase(new WizardOption(child.attributeValue(WIZ_ATTRIB_PARAMVALUE, ""), casePages));
					}
				}
				m_wizardContent.add(complexPage);
			}
		}
	}

	private WizardPageData createWizardPage(Element pageElem, String sComplexPage, boolean bLast)
	{
		// Ten parameters per page by default; a value that isn't a number throws
		// NumberFormatException.
		int iMax = Integer.parseInt(pageElem.attributeValue(WIZ_ATTRIB_MAXPARAMPERPAGE, "10"));
		WizardPageData page = new WizardPageData(sComplexPage, pageElem.attributeValue(WIZ_ATTRIB_GROUP, ""),
			pageElem.attributeValue(ATTRIB_NAME, ""), CnfgUIDocResourceLabel(pageElem.attributeValue(ATTRIB_LABEL, "")),
			bLast || "true".equals(pageElem.attributeValue(WIZ_ATTRIB_ISLAST)), iMax);
		page.setHelpFile(pageElem.attributeValue(WIZ_ATTRIB_HELPFILE));
		page.loadChildren(pageElem);
		return page;
	}

	public ArrayList getWizardContent()
	{
		return m_wizardContent;
	}

	/**
	 * @return the page of the wizard content with the given complex page, group and page names
	 */
	public WizardPageData findWizardPage(String sComplexPage, String sGroup, String sPage)
	{
		for (int i = 0; i < m_wizardContent.size(); i++)
		{
			Object o = m_wizardContent.get(i);
			ArrayList pages = new ArrayList();
			if (o instanceof WizardPageData)
				pages.add(o);
			else if (o instanceof WizardComplexPageData)
			{
				WizardComplexPageData complexPage = (WizardComplexPageData) o;
				// the pages shown whenever the dependency page was shown
				ArrayList direct = complexPage.getValidWizardPages(new WizardPageData("", "", false, 0));
				if (direct != null)
					pages.addAll(direct);
				for (int j = 0; j < complexPage.getCasesList().size(); j++)
					pages.addAll(((WizardOption) complexPage.getCasesList().get(j)).getWizardPageList());
			}
			// The first page whose complex page, group and page names all match is returned.
			for (int j = 0; j < pages.size(); j++)
				if (((WizardPageData) pages.get(j)).checkWizardPage(sComplexPage, sGroup, sPage))
					return (WizardPageData) pages.get(j);
		}
		return null;
	}

	//------------------------------------------------------------------------------------------
	// helpers

	/**
	 * Version strings "a.b.c" compared part by part.
	 */
	private static int compareVersions(String s1, String s2)
	{
		StringTokenizer t1 = new StringTokenizer(s1, ".");
		StringTokenizer t2 = new StringTokenizer(s2, ".");
		while (t1.hasMoreTokens() || t2.hasMoreTokens())
		{
			// A missing part counts as 0, so "8.1" equals "8.1.0"; a part that isn't a number also
			// counts as 0.
			int i1 = t1.hasMoreTokens() ? parseInt(t1.nextToken()) : 0;
			int i2 = t2.hasMoreTokens() ? parseInt(t2.nextToken()) : 0;
			if (i1 != i2)
				return (i1 < i2) ? -1 : 1;
		}
		return 0;
	}

	private static int parseInt(String s)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private static void addAll(List list, ICnfgTask[] tasks)
	{
		// A null array adds nothing.
		for (int i = 0; tasks != null && i < tasks.length; i++)
			list.add(tasks[i]);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		try
		{
			byte[] buffer = new byte[BUFFERSIZE];
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			out.flush();
		}
		finally
		{
			// Both streams are closed even when copying fails; a failure closing the input is only
			// logged, but one closing the output propagates.
			close(in);
			out.close();
		}
	}

	private static void close(InputStream in)
	{
		try
		{
			in.close();
		}
		catch (IOException e)
		{
			CnfgLog.error(e);
		}
	}
}

/*
 * Coordinates two server configurations, one for the main server and one for the dataset service,
 * together with an environment-variable properties file. Parameter change events arrive through
 * valueChanged and set dirty flags on the two settings objects or on this class; settingsChanged
 * and checkSettings read those flags, and saveSettings writes only when one is set. Checks and
 * saves are skipped until a dispatcher or standalone flag is true and a root folder is set.
 */
package com.norbevia.crconfig.data.wlpconfig;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.CnfgUtils;
import com.norbevia.crconfig.data.ArrayParameter;
import com.norbevia.crconfig.data.CnfgValueChangedEvent;
import com.norbevia.crconfig.data.CnfgValueChangedListener;
import com.norbevia.crconfig.data.Constants;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.DataManagerException;
import com.norbevia.crconfig.data.EnvVarArrayParameter;
import com.norbevia.crconfig.data.Folder;
import com.norbevia.crconfig.data.Parameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.dom4j.Document;

public class WLPConfiguration extends Constants implements CnfgValueChangedListener {

	private static final String CFG_CRYPTO_KEYSTORE_PASSWORD_NAME = "keystoreFilePassword";

	/**
	 * Relative path resolved through DataManager.resolveEffectiveFilePath both when reading and
	 * when writing the environment variables.
	 */
	private static final String WLP_CBSENVVARS_FILENAME = "../configuration/cbsEnvironmentVars.ini";

	protected Folder m_rootFolder = null;
	private boolean m_bDispInstalled = false;
	private boolean m_bStandAloneInstalled = false;
	private boolean m_bFlipperInstalled = false;
	protected Document m_datasetServiceWLPDoc = null;
	/**
	 * Set by checkSettings(true) when crypto settings change, and cleared by settingsChanged once
	 * it has rerun the checks.
	 */
	protected boolean m_bRecheckSettings = false;
	protected boolean m_bSSLProtocolsChanged = false;
	/**
	 * Set when the cbsEnvVar parameter reports a change; saveSettings clears it only after
	 * saveEnvVarIni returns, and setEnvVarsChanged can also reset it.
	 */
	protected boolean m_bEnvVarsChanged = false;
	private WLPConfigCognosserverSettings m_wlpCognosserver;
	private WLPConfigDatasetserviceSettings m_wlpDatasetservice;

	/**
	 * Optional replacement streams for the environment-variable file; while null, saveEnvVarIni
	 * opens the resolved file itself.
	 */
	private InputStream m_envVarsIniInputStream = null;
	private OutputStream m_envVarsIniOutputStream = null;

	public WLPConfiguration() {
		m_wlpCognosserver = new WLPConfigCognosserverSettings(this);
		m_wlpDatasetservice = new WLPConfigDatasetserviceSettings(this);
	}

	/**
	 * Short-circuit OR: once one check reports an upgrade, the later checks are not called.
	 */
	public boolean checkWLPServerUpgrade() throws DataManagerException {
		return m_wlpCognosserver.checkNorbeviaServerUpgrade() || m_wlpCognosserver.checkBootstrapPropsUpgrade() || m_wlpDatasetservice.checkDatasetServiceUpgrade();
	}

	/**
	 * Dataset-service properties load first, then environment variables, then the standalone
	 * properties of the main server.
	 */
	public void populateFromProperties() {
		m_wlpDatasetservice.populateFromWLPProperties();
		populateFromEnvVars();
		m_wlpCognosserver.populateFromSAProperties();
	}

	protected void populateFromEnvVars() {
		Properties envVarsProperties = new Properties();
		DataManager dm = DataManager.getInstance();
		// The environment-variable file is read only when DataManager reports that component
		// installed; otherwise the parameter keeps its current values.
		if (!dm.isBTSVInstalled()) {
			return;
		}

		try {
			File propFile = dm.resolveEffectiveFilePath(WLP_CBSENVVARS_FILENAME);
			if (propFile.exists()) {
				FileInputStream is = new FileInputStream(propFile);
				envVarsProperties.load(new InputStreamReader(is, "UTF8"));
				is.close();
				// try to get the Parameter object from datamanager.
				Parameter envVarParam = dm.findParam("cbsEnvVar");
				if (envVarParam != null) {
					EnvVarArrayParameter envVarsParam = (EnvVarArrayParameter) envVarParam;
					// Change firing is switched off around the load so that filling the parameter
					// from the file is not reported through valueChanged as an edit, then switched
					// back on.
					envVarsParam.setFireValueChanged(false);
					envVarsParam.loadEnvVars(envVarsProperties);
					envVarsParam.setFireValueChanged(true);
				}
			} else {
				CnfgLog.error("The file '" + WLP_CBSENVVARS_FILENAME + "' doesn't exist.");
			}
		} catch (Exception e) {
			CnfgLog.error("Exception when try to load '" + WLP_CBSENVVARS_FILENAME + "' file." + e.toString());
		}
	}

	protected boolean checkSettings() {
		try {
			// The checks run only with an installed server and a root folder; in either case the
			// result below reflects whatever flags are set.
			if ((m_bDispInstalled || m_bStandAloneInstalled) && m_rootFolder != null) {
				m_wlpCognosserver.checkCognosserverSettings();
				m_wlpDatasetservice.checkDatasetserviceSettings();
			}
		} catch (DataManagerException e) {
			CnfgLog.error(e);
		}
		// A DataManagerException from a check is logged, and the flags as they stand are still
		// returned.
		return m_wlpCognosserver.settingsChanged() || m_wlpDatasetservice.settingsChanged() || m_bEnvVarsChanged;
	}

	public synchronized Document getAppSvrConfigDoc() throws DataManagerException {
		return m_wlpCognosserver.getAppSvrConfigDoc();
	}

	public synchronized Document getDatasetServiceSvrConfigDoc() throws DataManagerException {
		return m_wlpDatasetservice.getDatasetServiceSvrConfigDoc();
	}

	/**
	 * A missing file is logged, after which opening it throws FileNotFoundException; the catch
	 * below wraps that in a DataManagerException and nothing is written.
	 */
	protected void saveEnvVarIni() throws DataManagerException {
		DataManager dm = DataManager.getInstance();
		try {

			InputStream is = m_envVarsIniInputStream;
			OutputStream os = m_envVarsIniOutputStream;
			Parameter envVarParam = dm.findParam("cbsEnvVar");
			if (envVarParam == null) {
				CnfgLog.error("The parameter 'cbsEnvVar' doesn't exist. No need to update file " + WLP_CBSENVVARS_FILENAME);
				return;
			}
			File envvarFile = DataManager.getInstance().resolveEffectiveFilePath(WLP_CBSENVVARS_FILENAME);
			if (is == null) {
				if (!envvarFile.exists()) {
					CnfgLog.error("The file '" + WLP_CBSENVVARS_FILENAME + "' doesn't exist.");
				}
				is = new FileInputStream(envvarFile);
			}
			Properties envVarsProperties = new Properties();
			envVarsProperties.load(new InputStreamReader(is, "UTF8"));
			is.close();
			// The file content is replaced by the current values, so removed entries are dropped.
			envVarsProperties.clear();
			// The cast assumes cbsEnvVar is an ArrayParameter; a mismatch also ends in the wrapped
			// exception.
			setArrayParamsToProperties((ArrayParameter) envVarParam, envVarsProperties);

			// A supplied output stream takes precedence over the file; either way it is closed
			// after the properties are stored.
			if (os == null) {
				os = new FileOutputStream(envvarFile);
			}
			CnfgUtils.storeProperties(envVarsProperties, os, null);
			os.close();

		} catch (Exception e) {
			CnfgLog.error(e);
			Object[] args = { e.getLocalizedMessage() };
			throw new DataManagerException(CnfgResource.getMessage("Message.loadWLP.failed.bootstrap.ioexception", args));
		}
	}

	/**
	 * write the array parameters in properties file.
	 * 
	 */
	protected void setArrayParamsToProperties(ArrayParameter arrayParam, Properties listProp) {
		Set<?> values = arrayParam.getCurrentValues();
		Iterator<?> iter = values.iterator();
		while (iter.hasNext()) {
			Parameter p = (Parameter) iter.next();
			// Entries with a null or empty name or value are skipped. A cleared value therefore
			// is not written to the file.
			if (p != null) {
				String paramName = p.getName();
				if (paramName != null && !paramName.isEmpty()) {
					String propValue = (String) p.getValue();
					if (propValue != null && !propValue.isEmpty()) {
						listProp.setProperty(paramName, propValue);
					}
				}
			}
		}
	}

	public boolean cognosserverSettingsChanged() {
		return m_wlpCognosserver.serverSettingsChanged();
	}

	public void backWLPConfigurationFiles(String timeStamp) throws DataManagerException {
		m_wlpCognosserver.backWLPConfigurationFiles(timeStamp);
		m_wlpDatasetservice.backWLPConfigurationFiles(timeStamp);
	}

	/**
	 * The crypto flag is sticky: once set, this returns true without rerunning the checks until
	 * settingsChanged clears it. Example: after checkSettings(true), a call to
	 * checkSettings(false) still returns true until settingsChanged has run.
	 */
	public boolean checkSettings(boolean cryptoChanged) {
		if (cryptoChanged) {
			m_bRecheckSettings = true;
		}
		return m_bRecheckSettings || checkSettings();
	}

	public boolean envVarsChanged() {
		return m_bEnvVarsChanged;
	}

	public void setEnvVarsChanged(boolean changed) {
		m_bEnvVarsChanged = changed;
	}

	public void saveSettings() throws DataManagerException {
		// Nothing is written unless a dispatcher or standalone install is flagged and a root
		// folder is set.
		if ((m_bDispInstalled || m_bStandAloneInstalled) && m_rootFolder != null) {
			boolean save = settingsChanged();
			if (save) {
				// A main-server change marks the dataset service as changed too, so its
				// configuration is rewritten in the same save; this must happen before either
				// saveSettings call.
				if (m_wlpCognosserver.serverSettingsChanged()) {
					m_wlpDatasetservice.setDatasetServerSettingChanged(true);
				}

				m_wlpCognosserver.saveSettings();
				m_wlpDatasetservice.saveSettings();

				// The environment-variable file is written last, and its flag is cleared only
				// after saveEnvVarIni returns, so a failed write leaves it set for the next save.
				if (m_bEnvVarsChanged) {
					saveEnvVarIni();
					m_bEnvVarsChanged = false;
				}
			}
		}
	}

	public void setDispInstalled(boolean bDispInstalled) {
		m_bDispInstalled = bDispInstalled;
	}

	public boolean isDispInstalled() {
		return m_bDispInstalled;
	}

	public void setStandAloneInstalled(boolean bSAInstalled) {
		m_bStandAloneInstalled = bSAInstalled;
	}

	public boolean isStandAloneInstalled() {
		return m_bStandAloneInstalled;
	}
	
	public void setFlipperInstalled(boolean bFlipperInstalled) {
		m_bFlipperInstalled = bFlipperInstalled;
	}

	public boolean isFlipperInstalled() {
		return m_bFlipperInstalled;
	}

	public void setJVMOptionsStreams(InputStream is, OutputStream os) {
		m_wlpCognosserver.setJVMOptionsStreams(is, os);
	}

	public void setBootstrapPropsStreams(InputStream is, OutputStream os) {
		m_wlpCognosserver.setBootstrapPropsStreams(is, os);
	}

	public void setRelativeLocations(boolean relativeLocations) {
		m_wlpCognosserver.setRelativeLocations(relativeLocations);
	}

	public void setRootFolder(Folder rootFolder) {
		m_rootFolder = rootFolder;
	}

	public Folder getRootFolder() {
		return m_rootFolder;
	}

	public void setServerConfigStreams(InputStream is, OutputStream os) {
		m_wlpCognosserver.setServerConfigStreams(is, os);
	}

	public boolean settingsChanged() {
		// Rerunning the checks refreshes the dirty flags in both settings objects; the result of
		// checkSettings is not used because the flags are read again below.
		if (m_bRecheckSettings) {
			checkSettings();
			m_bRecheckSettings = false;
		}
		return m_wlpCognosserver.settingsChanged() || m_wlpDatasetservice.settingsChanged() || m_bEnvVarsChanged;
	}

	public String getEnvVarsFilePath() {
		return WLP_CBSENVVARS_FILENAME;
	}

	public boolean isSSLProtocoChanged() {
		return m_bSSLProtocolsChanged;
	}

	public void setSSLProtocoChanged(boolean isChanged) {
		m_bSSLProtocolsChanged = isChanged;
	}

	public WLPConfigCognosserverSettings getCognosserver() {
		return m_wlpCognosserver;
	}

	public WLPConfigDatasetserviceSettings getDatasetservice() {
		return m_wlpDatasetservice;
	}

	@Override
	public void valueChanged(CnfgValueChangedEvent e) {
		Object source = e.getSource();
		// Only Parameter sources are handled; events from other sources and parameters with other
		// names are ignored.
		if ((source != null) && Parameter.class.isInstance(source)) {
			Parameter param = (Parameter) source;
			String pName = param.getName();
			if (pName != null) {
				// The keystore password and the dataset port set flags on the two settings
				// objects, while the environment variables set this class's own flag.
				if (pName.equals(CFG_CRYPTO_KEYSTORE_PASSWORD_NAME)) {
					m_wlpCognosserver.setKeystorePasswordChanged(true);
				} else if (pName.equals("datasetServicePort")) {
					m_wlpDatasetservice.setDatasetHttpPortChanged(true);
				} else if (pName.equals("cbsEnvVar")) {
					m_bEnvVarsChanged = true;
				}
			}
		}
	}

}

package com.norbevia.crconfig.data;

import java.util.Properties;

import org.dom4j.Element;

public class EnvVarArrayParameter extends ArrayParameter {
  
	private Properties m_currentEnvVars;
  
	public EnvVarArrayParameter(String namespace, String dataType) {
		super( namespace,  dataType);
		
		m_currentEnvVars = new Properties();
	}
	
	@Override
	public boolean load(Folder aFolder, Element elem) {

		boolean bSuccess = super.load(aFolder, elem);
		if( !bSuccess ) return false;
		
		// Environment variables have no default value. Clear
		// the default value in "super".
		m_defaultValue = null;
		
		return true;
	}

	/**
	 * Merges the given properties into the current environment variables and
	 * rebuilds the child parameters from them: the current values are cleared
	 * and one cfg:string child parameter is added for every name/value pair.
	 * Does nothing when envVarsProperties is <code>null</code>.
	 * 
	 * @param envVarsProperties
	 */
	public void loadEnvVars(java.util.Properties envVarsProperties) {

		if (envVarsProperties == null) {
			return;
		}
		// Variables are merged, so names are added or overwritten but never removed.
		m_currentEnvVars.putAll(envVarsProperties);

		// note: run over the merged m_currentEnvVars as the incoming
		// envVarsProperties may only hold part of the variables
		// clear current values
		m_lCurrentValues.clear();

		// add all values
		for (String pName : m_currentEnvVars.stringPropertyNames()) {

			String pValue = m_currentEnvVars.getProperty(pName);
			if (pValue == null)
				pValue = "";
			Parameter param = createParamElement("cfg:string", "cfg");
			if (null != param) {
				param.setName(pName);
				param.setLabel(pName);
				// Firing is suppressed per child so that filling the list raises no dirty events.
				param.setFireValueChanged(false); // avoid creating multiple
													// config dirty events
				param.setValue(pValue);
				param.setFireValueChanged(true);
				m_lCurrentValues.add( param );
			}
		}

		// A freshly rebuilt list counts as unchanged.
		setDirtyFlag( false );
	}
}

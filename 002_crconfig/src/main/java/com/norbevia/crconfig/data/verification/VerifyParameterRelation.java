/*
 * Rebuilds the webServiceURI parameter from the SSL flag, host name and port parameters. The
 * constructor looks up all four parameters through DataManager once and keeps each only if it
 * exists, is enabled and is visible. populateWebServiceURI returns without change unless all four
 * were kept. It reads their values at call time but does not recheck enabled or visible state.
 */
package com.norbevia.crconfig.data.verification;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.Parameter;

import java.math.BigInteger;

public class VerifyParameterRelation {
	private Parameter m_wsURIParam = null;
	private Parameter m_wsEnableSSLParam = null;
	private Parameter m_wsPortParam = null;
	private Parameter m_wsHostParam = null;

	public VerifyParameterRelation() {
		initParameters();
	}

	private void initParameters() {
		Parameter wsURIParam = DataManager.getInstance().findParm("webServiceURI");
		if (wsURIParam != null && !wsURIParam.getDisabled() && wsURIParam.getVisibility()) {
			m_wsURIParam = wsURIParam;
			CnfgLog.debug("Parameter 'webServiceURI' is enabled.");
		}
		Parameter enableSSLParam = DataManager.getInstance().findParm("enableWebServiceSSL");
		if (enableSSLParam != null && !enableSSLParam.getDisabled() && enableSSLParam.getVisibility()) {
			m_wsEnableSSLParam = enableSSLParam;
			CnfgLog.debug("Parameter 'enableWebServiceSSL' is enabled.");
		}
		Parameter portParam = DataManager.getInstance().findParm("webServicePort");
		if (portParam != null && !portParam.getDisabled() && portParam.getVisibility()) {
			m_wsPortParam = portParam;
			CnfgLog.debug("Parameter 'webServicePort' is enabled.");
		}
		Parameter pHostName = DataManager.getInstance().findParm("webServiceHostName");
		if (pHostName != null && !pHostName.getDisabled() && pHostName.getVisibility()) {
			m_wsHostParam = pHostName;
			CnfgLog.debug("Parameter 'webServiceHostName' is enabled.");
		}
	}

	public void populateWebServiceURI() {
		if (m_wsURIParam == null || m_wsEnableSSLParam == null || m_wsPortParam == null || m_wsHostParam == null) {
			return;
		}

		String urlstr = "";
		boolean bEnableSSL = ((Boolean) m_wsEnableSSLParam.getValue()).booleanValue();
		urlstr += (bEnableSSL ? "https://" : "http://");
		urlstr += (String) m_wsHostParam.getValue();
		int iPort = ((BigInteger) m_wsPortParam.getValue()).intValue();
		urlstr += ":" + iPort;

		String orgURI = (String) m_wsURIParam.getValue();
		if (orgURI == null || !orgURI.equalsIgnoreCase(urlstr)) {
			// need to update webServiceURI value
			m_wsURIParam.setValue(urlstr);
		}
	}
}

/*
 * Brings an application server's configuration XML up to a target layout by editing the element
 * tree in place with dom4j, and reports whether such edits are still needed. The two public entry
 * points run a shared sequence of feature, class-loading, HTTP-option and web-container edits,
 * stamp the description attribute, and then add extra steps for either the main server or the
 * dataset service. Each upgrade method has a needUpgrade counterpart that inspects the same nodes
 * without changing them, and the two aggregate checks at the end combine those predicates. Running
 * the upgrades again on an already upgraded tree changes nothing further.
 */
package com.norbevia.crconfig.data.wlpconfig;

import com.norbevia.crconfig.data.DataManagerException;

import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class WLPConfigUpgrade extends WLPConfigCommons {
	/**
	 * Main-server path: the shared upgrades stamped with its fixed description string, followed by
	 * the error-page text on webContainer, which the dataset path does not apply.
	 */
	public void upgradeServerSettings(Element serverElem) throws DataManagerException {
		upgradeServerSettings(serverElem, "Norbevia Analytics ver_11.1.2.0");
		upgradeWebContainerForErrorPage(serverElem);
	}

	/**
	 * Shared sequence for both server kinds; descVerStr is written last, so if an earlier step
	 * throws, the description is not updated to the new version.
	 */
	public void upgradeServerSettings(Element serverElem, String descVerStr) throws DataManagerException {
		upgradeJAXRSFeatures(serverElem);
		upgradeClassLoadingSetting(serverElem);
		upgradeHttpOptions(serverElem);
		upgradeWebContainer(serverElem);
		upgradeServerXMLVersion(serverElem, descVerStr);
	}

	/**
	 * Dataset-service path: the shared sequence with the dataset description, then the logging
	 * rename, health feature, WAR location and httpDispatcher steps.
	 */
	public void upgradeDatasetServerSettings(Element serverElem) throws DataManagerException {
		upgradeServerSettings(serverElem, "Dataset Service ver_11.1.2.0");
		upgradeLoggingFeature(serverElem);
		upgradeHealthFeature(serverElem);
		upgradeWarName(serverElem);
		upgradeHttpDispatcher(serverElem);
	}

	/**
	 * Overwrites any existing description, so the attribute always ends equal to descVerStr
	 * whatever it held before.
	 */
	public void upgradeServerXMLVersion(Element serverElem, String descVerStr) {
		Attribute descAttr = serverElem.attribute("description");
		if (descAttr == null) {
			serverElem.addAttribute("description", descVerStr);
		} else {
			descAttr.setText(descVerStr);
		}
	}

	public void upgradeJAXRSFeatures(Element serverElem) throws DataManagerException {
		// An XPath starting with // searches from the document root rather than only below
		// serverElem, whereas the edits below look for featureManager as a direct child.
		Node jaxrs11Feature = serverElem.selectSingleNode("//featureManager/feature[text()='jaxrs-1.1']");
		if (jaxrs11Feature == null) {
			// this server doesn't need the upgrade.
			return;
		}

		Element featureManager = (Element) serverElem.selectSingleNode("featureManager");
		List<?> elems = featureManager.selectNodes("feature");
		// Besides the JAX-RS bump, cdi-1.0 and jsp-2.2 are raised here; those two are only touched
		// when a jaxrs-1.1 entry was found, otherwise the method has already returned.
		for (int idx = 0; idx < elems.size(); idx++) {
			Element elem = (Element) elems.get(idx);
			if (elem.getText().equals("jaxrs-1.1")) {
				elem.setText("jaxrs-2.0");
			} else if (elem.getText().equals("cdi-1.0")) {
				elem.setText("cdi-1.2");
			} else if (elem.getText().equals("jsp-2.2")) {
				elem.setText("jsp-2.3");
			}
		}

		// A cdi12 child with enableImplicitBeanArchives="false" is appended once; an existing
		// cdi12 element is left as it is, attributes included.
		Node cdi12Elem = serverElem.selectSingleNode("cdi12");
		if (cdi12Elem == null) {
			Element newElem = DocumentHelper.createElement("cdi12");
			newElem.addAttribute("enableImplicitBeanArchives", "false");
			serverElem.add(newElem);
		}
	}

	/**
	 * Ends with a classloading child whose useJarUrls is exactly "true": a missing element, a
	 * missing attribute and any other value such as "false" each lead to a write.
	 */
	public void upgradeClassLoadingSetting(Element serverElem) throws DataManagerException {
		Element classLoadingElem = (Element) serverElem.selectSingleNode("classloading");
		if (classLoadingElem == null) {
			addClassLoadingSetting(serverElem);
		} else {
			Attribute useJarUrlsAttr = classLoadingElem.attribute("useJarUrls");
			if (useJarUrlsAttr == null) {
				classLoadingElem.addAttribute("useJarUrls", "true");
			} else {
				String attrValue = useJarUrlsAttr.getValue();
				if (attrValue == null || !attrValue.equals("true")) {
					useJarUrlsAttr.setValue("true");
				}
			}
		}
	}

	protected void addClassLoadingSetting(Element serverElem) {
		Element newElem = DocumentHelper.createElement("classloading");
		newElem.addAttribute("useJarUrls", "true");
		serverElem.add(newElem);
	}

	protected void upgradeHealthFeature(Element serverElem) throws DataManagerException {
		// Adds the health feature only when no feature with that exact text exists anywhere in the
		// document; the new entry goes under the direct featureManager child.
		Node health1_0Feature = serverElem.selectSingleNode("//featureManager/feature[text()='usr:com.ibm.bi.health-1.0']");
		if (health1_0Feature == null) {
			Element featureManager = (Element) serverElem.selectSingleNode("featureManager");
			addFeature(featureManager, "usr:com.ibm.bi.health-1.0");
		}
	}

	/**
	 * Upgrade from usr:com.ibm.bi.logging-1.0 to usr:com.ibm.bi.logging4j2-1.0
	 */
	protected void upgradeLoggingFeature(Element serverElem) throws DataManagerException {
		Node logging1_0Feature = serverElem.selectSingleNode("//featureManager/feature[text()='usr:com.ibm.bi.logging-1.0']");
		if (logging1_0Feature == null) {
			// this server doesn't need the upgrade.
			return;
		}
		// Renaming in place keeps the feature's position among its siblings; only the first
		// matching node is renamed.
		logging1_0Feature.setText("usr:com.ibm.bi.logging4j2-1.0");
	}

	/**
	 * Upgrade warname from dataset-service-ws to query-service
	 */
	protected void upgradeWarName(Element serverElem) throws DataManagerException {
		// Matches only when type and location equal these exact strings, with ${install.dir}
		// compared literally rather than expanded; only the location attribute is then rewritten.
		Node warname_dataset = serverElem.selectSingleNode("//application[@type='war' and @location='${install.dir}/webapps/dataset-service-ws.war']");
		if (warname_dataset == null) {
			// this server doesn't need the upgrade.
			return;
		}
		Attribute locationAtt = ((Element) warname_dataset).attribute("location");
		locationAtt.setText("${install.dir}/webapps/query-service.war");
	}

	/**
	 * Unlike the webContainer steps, this one creates the element when absent; either way
	 * enableWelcomePage ends as "false".
	 */
	protected void upgradeHttpDispatcher(Element serverElem) throws DataManagerException {
		Element httpDispatcherElem = (Element) serverElem.selectSingleNode("httpDispatcher");
		if (httpDispatcherElem == null) {
			Element newElem = DocumentHelper.createElement("httpDispatcher");
			newElem.addAttribute("enableWelcomePage", "false");
			serverElem.add(newElem);
		} else {
			updateAttrIfNotMatch(httpDispatcherElem, "enableWelcomePage", "false");
		}
	}

	protected void upgradeWebContainerForErrorPage(Element serverElem) throws DataManagerException {
		Element webContainerElem = (Element) serverElem.selectSingleNode("webContainer");
		if (webContainerElem == null) {
			// No need to upgrade.
			return;
		}

		// Overwrites any existing value, unlike upgradeHttpOptions, which leaves an existing
		// attribute alone.
		updateAttrIfNotMatch(webContainerElem, "displaytextwhennoerrorpagedefined", "error, see logs");
	}

	protected void upgradeWebContainer(Element serverElem) throws DataManagerException {
		Element webContainerElem = (Element) serverElem.selectSingleNode("webContainer");
		if (webContainerElem == null) {
			// No need to upgrade.
			return;
		}

		updateAttrIfNotMatch(webContainerElem, "disableXPoweredBy", "true");
	}

	protected void upgradeHttpOptions(Element serverElem) throws DataManagerException {
		// Only the httpOptions under the endpoint whose id is defaultHttpEndpoint is touched;
		// other endpoints keep their settings.
		Element httpOptionsInDefaultHttpEndpointElem = (Element) serverElem.selectSingleNode("//httpEndpoint[@id='defaultHttpEndpoint']/httpOptions");
		if (httpOptionsInDefaultHttpEndpointElem == null) {
			return;
		}
		Attribute removeServerHeaderAttr = httpOptionsInDefaultHttpEndpointElem.attribute("removeServerHeader");
		// An existing removeServerHeader, even one set to "false", is kept; only a missing
		// attribute is added as "true".
		if (removeServerHeaderAttr == null) {
			updateAttrIfNotMatch(httpOptionsInDefaultHttpEndpointElem, "removeServerHeader", "true");
		}
	}

	/**
	 * Adds the attribute when absent and rewrites it only when its value differs, so calling it
	 * with the value already present changes nothing.
	 */
	protected void updateAttrIfNotMatch(Element elem, String attrName, String attrValue) {
		Attribute newAtt = elem.attribute(attrName);
		if (newAtt == null) {
			elem.addAttribute(attrName, attrValue);
		} else {
			String avalue = newAtt.getValue();
			if ((avalue == null) || (!avalue.equals(attrValue))) {
				newAtt.setValue(attrValue);
			}
		}
	}

	/**
	 * Read-only mirror of upgradeClassLoadingSetting: returns true in exactly the cases where that
	 * method would write.
	 */
	public boolean needUpgradeClassLoadingSetting(Element serverElem) throws DataManagerException {
		Element classLoadingElem = (Element) serverElem.selectSingleNode("classloading");
		if (classLoadingElem == null) {
			return true;
		}

		Attribute useJarUrlsAttr = classLoadingElem.attribute("useJarUrls");
		if (useJarUrlsAttr == null) {
			return true;
		}
		String attrValue = useJarUrlsAttr.getValue();
		if ((attrValue == null) || (!attrValue.equals("true"))) {
			return true;
		}

		return false;
	}

	public boolean needUpgradeJAXRSSettings(Element serverElem) throws DataManagerException {
		Element featureManager = (Element) serverElem.selectSingleNode("featureManager");
		// Assumes a featureManager child is present and looks only at its direct feature children;
		// the loop stops at the first jaxrs-1.1 entry.
		List<?> elems = featureManager.selectNodes("feature");
		for (int idx = 0; idx < elems.size(); idx++) {
			Element elem = (Element) elems.get(idx);
			if (elem.getText().equals("jaxrs-1.1")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * False when the default endpoint has no httpOptions, because the upgrade then does nothing
	 * either.
	 */
	protected boolean needUpgradeHttpOptions(Element serverElem) {
		Element httpOptionsInDefaultHttpEndpointElem = (Element) serverElem.selectSingleNode("//httpEndpoint[@id='defaultHttpEndpoint']/httpOptions");
		if (httpOptionsInDefaultHttpEndpointElem == null) {
			return false;
		}
		Attribute removeServerHeaderAttr = httpOptionsInDefaultHttpEndpointElem.attribute("removeServerHeader");
		if (removeServerHeaderAttr == null) {
			return true;
		}
		return false;
	}

	protected boolean needUpgradeHealthFeature(Element serverElem) throws DataManagerException {
		Node health1_0Feature = serverElem.selectSingleNode("//featureManager/feature[text()='usr:com.ibm.bi.health-1.0']");
		if (health1_0Feature == null) {
			return true;
		}
		return false;
	}

	protected boolean needUpgradeLoggingFeature(Element serverElem) throws DataManagerException {
		Node logging1_0Feature = serverElem.selectSingleNode("//featureManager/feature[text()='usr:com.ibm.bi.logging-1.0']");
		if (logging1_0Feature != null) {
			return true;
		}
		return false;
	}

	protected boolean needUpgradeWarName(Element serverElem) throws DataManagerException {
		Node warname_dataset = serverElem.selectSingleNode("//application[@type='war' and @location='${install.dir}/webapps/dataset-service-ws.war']");
		if (warname_dataset != null) {
			return true;
		}
		return false;
	}

	/**
	 * Only absence of the element counts; an existing httpDispatcher whose enableWelcomePage is
	 * not "false" yields false here.
	 */
	protected boolean needUpgradeHttpDispatcher(Element serverElem) throws DataManagerException {
		Element httpDispatcherElem = (Element) serverElem.selectSingleNode("httpDispatcher");
		if (httpDispatcherElem == null) {
			return true;
		}
		return false;
	}

	/**
	 * Only a missing disableXPoweredBy counts; an existing attribute with a value other than
	 * "true" yields false here, although upgradeWebContainer would rewrite it.
	 */
	protected boolean needUpgradeWebContainer(Element serverElem) throws DataManagerException {
		Element webContainerElem = (Element) serverElem.selectSingleNode("webContainer");
		if (webContainerElem == null) {
			return false;
		}
		Attribute newAtt = webContainerElem.attribute("disableXPoweredBy");
		if (newAtt == null) {
			return true;
		}
		return false;
	}

	protected boolean needUpgradeWebContainerForErrorPage(Element serverElem) throws DataManagerException {
		Element webContainerElem = (Element) serverElem.selectSingleNode("webContainer");
		if (webContainerElem == null) {
			// No need to upgrade.
			return false;
		}
		Attribute newAtt = webContainerElem.attribute("displaytextwhennoerrorpagedefined");
		if (newAtt == null) {
			return true;
		}
		return false;
	}

	protected boolean needUpgradeDatasetServiceSetting(Element serverElem) throws DataManagerException {
		// Each needUpgrade call returns true when work remains, so this returns false only when
		// every check is false, and evaluation stops at the first true one. Example: a tree still
		// listing jaxrs-1.1 returns true after the first call without running the rest.
		if (!needUpgradeJAXRSSettings(serverElem) && !needUpgradeClassLoadingSetting(serverElem) && !needUpgradeHttpOptions(serverElem) && !needUpgradeLoggingFeature(serverElem) && !needUpgradeHealthFeature(serverElem) && !needUpgradeWarName(serverElem) && !needUpgradeHttpDispatcher(serverElem) && !needUpgradeWebContainer(serverElem) && !needUpgradeServerXmlElem(serverElem, "11.1.2.0", "Dataset Service ver_")) {
			return false;
		}
		return true;
	}

	protected boolean needUpgradeCognosserverSetting(Element serverElem) throws DataManagerException {
		// Same pattern for the main server; it leaves out the dataset-only logging, health, WAR
		// and httpDispatcher checks and adds the error-page check.
		if (!needUpgradeJAXRSSettings(serverElem) && !needUpgradeClassLoadingSetting(serverElem) && !needUpgradeHttpOptions(serverElem) && !needUpgradeWebContainer(serverElem) && !needUpgradeWebContainerForErrorPage(serverElem) && !needUpgradeServerXmlElem(serverElem, "11.1.2.0", "Norbevia Analytics ver_")) {
			return false;
		}
		return true;
	}

}

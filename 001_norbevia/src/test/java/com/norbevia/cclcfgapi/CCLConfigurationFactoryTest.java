/*
 * Sets COG_EXEC_PATH to the install tree's bin folder before any test, so the configuration
 * factory reads that tree's startup file. The tests then read plain, nested and missing
 * parameters, resolve paths against bin and map content locales.
 */
package com.norbevia.cclcfgapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import org.dom4j.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CCLConfigurationFactoryTest {

	@BeforeAll
	static void pointAtInstallTree() {
		// the startup file is read relative to the install tree's bin folder
		System.setProperty("COG_EXEC_PATH", "../install/bin");
	}

	@Test
	void readsStartupParametersFromTheInstallTree() throws Exception {
		// A fresh configuration is created and initialised here, which is where it reads the
		// startup file, before any value is queried.
		ICCLConfiguration conf = CCLConfigurationFactory.createConfiguration();
		conf.init();
		assertEquals("9363", conf.getValue("feedbackPort", false));
		assertEquals("en", conf.getValue("serverLocale", false));
		// a parameter nested in the opaque IPF value is found as well
		assertEquals("9362", conf.getValue("logServerPort", false));
		// a parameter the file does not hold reads as empty
		assertEquals("", conf.getValue("ContentManagerAuditLevel", true));
		assertFalse(conf.isInternalSSL());

		// The IPF value element holds an instances/instance child whose class attribute is file.
		Element ipf = conf.getValueElement("IPF", true);
		assertEquals("value", ipf.getName());
		Element instance = ipf.element("instances").element("instance");
		assertEquals("file", instance.attributeValue("class"));
	}

	@Test
	void resolvesPathsAgainstTheBinFolder() throws Exception {
		// Expected paths are canonical and use forward slashes, so they compare equal to the
		// factory's results on any platform.
		String bin = new File("../install/bin").getCanonicalPath().replace('\\', '/');
		String conf = new File("../install/configuration").getCanonicalPath().replace('\\', '/');
		// ../configuration resolves against bin to the sibling configuration folder, and an empty
		// path resolves to bin itself.
		assertEquals(conf, CCLConfigurationFactory.getInstance().resolveEffectivePath("../configuration"));
		assertEquals(bin, CCLConfigurationFactory.getInstance().resolveEffectivePath(""));
	}

	@Test
	void mapsContentLocalesToListedLocales() throws Exception {
		ICCLConfiguration conf = CCLConfigurationFactory.getInstance();
		// The listed locale fr_CA comes back as fr-ca, in lower case with a hyphen.
		assertEquals("fr-ca", conf.mapContentLocale("fr_CA", true));
		// a locale that is not listed falls back to its language's default locale
		assertEquals("de-de", conf.mapContentLocale("de_AT", true));
	}
}

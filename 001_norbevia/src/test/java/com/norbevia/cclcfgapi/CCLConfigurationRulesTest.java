package com.norbevia.cclcfgapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs in its own JVM (the module's tests do not reuse forks): the bin folder is an install tree
 * of its own, whose startup file holds a disabled and an encrypted parameter.
 */
class CCLConfigurationRulesTest {

	@TempDir
	static Path install;

	@BeforeAll
	static void pointAtOwnInstallTree() throws Exception {
		Files.createDirectories(install.resolve("bin"));
		Files.createDirectories(install.resolve("configuration"));
		Files.write(install.resolve("configuration/cogstartup.xml"), (
			"<?xml version='1.0' encoding='UTF-8'?>"
			+ "<crn:parameters xmlns:crn='http://developer.norbevia.com/schemas/crconfig/1/'>"
			+ "<crn:parameter name='serverLocale' disabled='true'><crn:value>fr</crn:value></crn:parameter>"
			+ "<crn:parameter name='internalDispatcher'><crn:value>HTTPS://localhost:9343/p2pd</crn:value></crn:parameter>"
			+ "<crn:parameter name='signKeyPassword'><crn:value encrypted='true'>c2VjcmV0</crn:value></crn:parameter>"
			+ "</crn:parameters>").getBytes("UTF-8"));
		System.setProperty("COG_EXEC_PATH", install.resolve("bin").toString());
	}

	@Test
	void disabledParametersReadAsAbsent() throws Exception {
		ICCLConfiguration conf = CCLConfigurationFactory.createConfiguration();
		conf.init();
		assertEquals("", conf.getValue("serverLocale", false));
		assertNull(conf.getValueElement("serverLocale", false));
		// the scheme decides internal SSL, in any letter case
		assertTrue(conf.isInternalSSL());
	}

	@Test
	void encryptedValuesAreNotHandedOutAsClearText() throws Exception {
		ICCLConfiguration conf = CCLConfigurationFactory.createConfiguration();
		conf.init();
		assertEquals("c2VjcmV0", conf.getValue("signKeyPassword", false));
		CCLConfigurationException e = assertThrows(CCLConfigurationException.class, () -> conf.getValue("signKeyPassword", true));
		assertEquals(CCLConfigurationException.VALUE_ENCRYPTED, e.getErrorCode());
	}

	@Test
	void aStartupFileThatIsNotXmlFailsInit() throws Exception {
		File startup = install.resolve("configuration/cogstartup.xml").toFile();
		byte[] good = Files.readAllBytes(startup.toPath());
		Files.write(startup.toPath(), "not xml".getBytes("UTF-8"));
		try {
			CCLConfigurationException e = assertThrows(CCLConfigurationException.class, () -> CCLConfigurationFactory.createConfiguration().init());
			assertEquals(CCLConfigurationException.STARTUP_FILE_INVALID, e.getErrorCode());
		} finally {
			Files.write(startup.toPath(), good);
		}
	}
}

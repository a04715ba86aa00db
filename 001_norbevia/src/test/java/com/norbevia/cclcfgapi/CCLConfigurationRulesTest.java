/*
 * Builds a temp install tree whose startup file holds a disabled serverLocale, an HTTPS internal
 * dispatcher and two key sizes, and points COG_EXEC_PATH at its bin folder. The tests read that
 * file through new configurations. One appends an encrypted credential parameter and expects clear
 * text back. Another overwrites the file with non-XML and restores the original bytes in finally,
 * because all tests share this one file.
 */
package com.norbevia.cclcfgapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.dom4j.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.crconfig.data.crypto.Creator;
import com.norbevia.crconfig.data.crypto.IEncryptingSession;

/**
 * Runs in its own JVM (the module's tests do not reuse forks): the bin folder is an install tree
 * of its own, whose startup file holds a disabled parameter, and then a credential encrypted as
 * the configuration tool saves it.
 */
class CCLConfigurationRulesTest {

	@TempDir
	static Path install;

	@BeforeAll
	static void pointAtOwnInstallTree() throws Exception {
		// The startup file is written before COG_EXEC_PATH is set, so any configuration created
		// after this step finds it.
		Files.createDirectories(install.resolve("bin"));
		Files.createDirectories(install.resolve("configuration"));
		Files.write(install.resolve("configuration/cogstartup.xml"), (
			"<?xml version='1.0' encoding='UTF-8'?>"
			+ "<crn:parameters xmlns:crn='http://developer.norbevia.com/schemas/crconfig/1/'>"
			+ "<crn:parameter name='serverLocale' disabled='true'><crn:value>fr</crn:value></crn:parameter>"
			+ "<crn:parameter name='internalDispatcher'><crn:value>HTTPS://localhost:9343/p2pd</crn:value></crn:parameter>"
			+ "<crn:parameter name='signingKeyPairSize'><crn:value>1024</crn:value></crn:parameter>"
			+ "<crn:parameter name='encryptionKeyPairSize'><crn:value>1024</crn:value></crn:parameter>"
			+ "</crn:parameters>").getBytes("UTF-8"));
		System.setProperty("COG_EXEC_PATH", install.resolve("bin").toString());
	}

	@Test
	void disabledParametersReadAsAbsent() throws Exception {
		ICCLConfiguration conf = CCLConfigurationFactory.createConfiguration();
		conf.init();
		// A disabled parameter gives an empty string from getValue and null from getValueElement,
		// the same as a missing one.
		assertEquals("", conf.getValue("serverLocale", false));
		assertNull(conf.getValueElement("serverLocale", false));
		// the scheme decides internal SSL, in any letter case
		assertTrue(conf.isInternalSSL());
	}

	@Test
	void encryptedCredentialsAreHandedOutInClearText() throws Exception {
		// A CAMconfig factory is configured first, since the encrypting session is created from
		// it. The credential XML is then encrypted and encoded to the text stored in the file.
		CAMFactory factory = new CAMFactory();
		factory.initialize("<initializeDocument><serviceID>CAMconfig</serviceID></initializeDocument>".getBytes("UTF-8"));
		factory.createConfiguringSession().configure();
		IEncryptingSession es = Creator.createEncryptingSession(factory);
		String stored = es.encode(es.encryptData("<credential><username>app</username><password>secret</password></credential>".getBytes("UTF-8")));
		Path startup = install.resolve("configuration/cogstartup.xml");
		// The user parameter is spliced in before the closing root tag, with encrypted='true' and
		// xsi:type cfg:credential on its value.
		Files.write(startup, new String(Files.readAllBytes(startup), "UTF-8").replace("</crn:parameters>",
			"<crn:parameter name='user'><crn:value xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:type='cfg:credential' encrypted='true'>"
			+ stored + "</crn:value></crn:parameter></crn:parameters>").getBytes("UTF-8"));

		// A new configuration is created after the file changed, so init reads the appended
		// parameter.
		ICCLConfiguration conf = CCLConfigurationFactory.createConfiguration();
		conf.init();
		// getValue returns the stored encoded text unchanged, while getValueElement with true
		// yields the decrypted credential element.
		assertEquals(stored, conf.getValue("user", false));
		Element credential = conf.getValueElement("user", true).element("credential");
		assertEquals("app", credential.elementText("username"));
		assertEquals("secret", credential.elementText("password"));
	}

	@Test
	void aStartupFileThatIsNotXmlFailsInit() throws Exception {
		File startup = install.resolve("configuration/cogstartup.xml").toFile();
		// The original bytes are kept so finally can put them back for the other tests in this
		// class.
		byte[] good = Files.readAllBytes(startup.toPath());
		Files.write(startup.toPath(), "not xml".getBytes("UTF-8"));
		try {
			CCLConfigurationException e = assertThrows(CCLConfigurationException.class, () -> CCLConfigurationFactory.createConfiguration().init());
			// Init on text that is not XML must throw with error code STARTUP_FILE_INVALID.
			assertEquals(CCLConfigurationException.STARTUP_FILE_INVALID, e.getErrorCode());
		} finally {
			Files.write(startup.toPath(), good);
		}
	}
}

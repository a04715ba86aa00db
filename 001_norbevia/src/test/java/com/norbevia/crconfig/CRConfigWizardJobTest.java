/*
 * Runs the tool's wizard mode in a separate JVM on a fresh copy of the install tree for each test,
 * with WizardUser working the windows. The tests then check the exit code, the saved startup
 * configuration and the output log. wizardUser starts the process and bounds its time, and
 * assertValue matches one parameter's value in the saved XML.
 */
package com.norbevia.crconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * CRConfig -wiz NAME run in a copy of the install tree, from its bin folder, its windows worked by
 * WizardUser as a user works them.
 */
class CRConfigWizardJobTest {

	private Path root;

	@BeforeEach
	void installTree() throws IOException {
		// Each test is skipped without a display, as the wizard opens real windows.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (CI runs under xvfb-run)");
		root = InstallTree.copy("crconfig");
	}

	@AfterEach
	void removeTree() throws IOException {
		InstallTree.delete(root);
	}

	/** runs WizardUser (mode, then CRConfig's arguments); its output goes to logs/test_output.txt */
	private int wizardUser(String... args) throws Exception {
		// After two minutes the process is killed and the failure carries its log, so a wizard
		// left waiting for input cannot hang the run.
		Process p = InstallTree.start(root, InstallTree.java(WizardUser.class.getName(), args));
		if (!p.waitFor(120, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError("the wizard did not end: " + read("logs/test_output.txt"));
		}
		return p.exitValue();
	}

	private String read(String path) throws IOException {
		return new String(Files.readAllBytes(root.resolve(path)), StandardCharsets.UTF_8);
	}

	private static void assertValue(String startup, String name, String value) {
		// Matches name="NAME">, optional whitespace, then a crn:value element with any attributes
		// whose text is exactly value; name and value enter the regex as written. Example:
		// logServerPort and 9400 match a value element of type int holding 9400.
		assertTrue(Pattern.compile("name=\"" + name + "\">\\s*<crn:value[^>]*>" + value + "<").matcher(startup).find(),
			name + " = " + value + " in " + startup);
	}

	@Test
	void theSetupWizardWalksItsPagesAndFinishSavesTheEnteredValues() throws Exception {
		assertEquals(0, wizardUser("setup", "-wiz", "setup"), read("logs/test_output.txt"));

		String startup = read("configuration/cogstartup.xml");
		assertValue(startup, "connectionRetries", "5");
		assertValue(startup, "enableTCPConnection", "true");
		assertValue(startup, "logServerPort", "9400");
		// The saved file must hold no cogserver parameter after this wizard.
		assertFalse(startup.contains("name=\"cogserver\""), startup);
	}

	@Test
	void anUnknownWizardIsReportedAndEndsWithExit1() throws Exception {
		// The first argument picks WizardUser's mode; an unknown wizard name must end the tool
		// with exit code 1 and the load message in the log.
		assertEquals(1, wizardUser("error", "-wiz", "nosuchwizard"));
		assertTrue(read("logs/test_output.txt").contains("The wizard could not be loaded."), read("logs/test_output.txt"));
	}
}

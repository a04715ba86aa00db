/*
 * Runs the configuration tool's console modes in a fresh copy of the install tree for every test,
 * launched from its bin folder. Each test then reads logs/cogconfig_response.csv and
 * configuration/cogstartup.xml and asks cogbootstrapservice whether the services run. After every
 * test both services are stopped and the tree is deleted. The exit codes checked are 0 for
 * success, 2 for an invalid value, 3 for a startup file that is not XML, 7 for a held lock and 9
 * for a failed database connection.
 */
package com.norbevia.crconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The console modes of the configuration tool, run as a user runs them: CRConfig in a copy of
 * the install tree, from its bin folder.
 */
class CRConfigConsoleJobsTest {

	private Path root;

	@BeforeEach
	void installTree() throws IOException {
		root = InstallTree.copy("crconfig");
	}

	@AfterEach
	void stopServicesAndRemoveTree() throws Exception {
		// Both services are stopped even when the test never started them, so none keeps running
		// from a tree that is about to be deleted.
		for (String name : new String[] { "bootstrap", "dispatcher" })
			run("./cogbootstrapservice", "-stop", "-name=" + name);
		InstallTree.delete(root);
	}

	private int run(String... command) throws Exception {
		Process p = InstallTree.start(root, command);
		// A child that has not ended after 120 s fails the test with the command in the message;
		// exitValue is read only after it ended.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), Arrays.toString(command) + " did not end");
		return p.exitValue();
	}

	private int crconfig(String... args) throws Exception {
		return run(InstallTree.java("CRConfig", args));
	}

	private String read(String path) throws IOException {
		return new String(Files.readAllBytes(root.resolve(path)), StandardCharsets.UTF_8);
	}

	/**
	 * The text must contain from before it is replaced, so a template change fails here instead of
	 * quietly leaving the file as it was. Every occurrence is replaced.
	 */
	private void edit(String path, String from, String to) throws IOException {
		String text = read(path);
		assertTrue(text.contains(from), from);
		Files.write(root.resolve(path), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * An exit code of 0 from -isrunning means the named service is running.
	 */
	private boolean running(String name) throws Exception {
		return run("./cogbootstrapservice", "-isrunning", "-name=" + name) == 0;
	}

	@Test
	void silentStartValidatesSavesWithTheCredentialEncryptedAndStartsTheServices() throws Exception {
		// a boolean stored as 1, which the tool accepts as true
		edit("configuration/cogstartup.xml", "<crn:parameter name=\"encryptTemporaryFiles\">\n    <crn:value xsi:type=\"xsd:boolean\">false<",
			"<crn:parameter name=\"encryptTemporaryFiles\">\n    <crn:value xsi:type=\"xsd:boolean\">1<");
		// On failure the message shows the response file, which holds the tool's error lines.
		assertEquals(0, crconfig("-s"), read("logs/cogconfig_response.csv"));

		String response = read("logs/cogconfig_response.csv");
		assertTrue(response.startsWith("INFO, \"[main]\", "), response);
		assertFalse(response.contains("ERROR, \"[Save"), response);
		String startup = read("configuration/cogstartup.xml");
		// encrypted="true" is searched for only after the serviceAccount parameter. A miss returns
		// -1 and fails the comparison, and changeit must no longer appear as a clear password.
		int account = startup.indexOf("name=\"serviceAccount\"");
		assertTrue(startup.indexOf("encrypted=\"true\"", account) > account, startup);
		assertFalse(startup.contains("<password>changeit</password>"), startup);
		// The boolean that was edited to 1 is saved back as true.
		assertTrue(startup.matches("(?s).*name=\"encryptTemporaryFiles\">\\s*<crn:value xsi:type=\"xsd:boolean\">true<.*"), startup);
		assertTrue(running("bootstrap") && running("dispatcher"));
	}

	@Test
	void silentStartWithAMandatoryValueEmptiedReportsItAndFails() throws Exception {
		// Emptying the gateway URI makes the start exit 2, log the Gateway URI error under [main]
		// and leave the dispatcher stopped.
		edit("configuration/cogstartup.xml", ">http://localhost:9300/gateway<", "><");
		int exit = crconfig("-s");
		assertEquals(2, exit);
		assertTrue(read("logs/cogconfig_response.csv").contains("ERROR, \"[main]\", \"The value of 'Gateway URI' in 'Environment' is not valid."));
		assertFalse(running("dispatcher"));
	}

	@Test
	void exportWritesTheConfigurationInClearText() throws Exception {
		// The export runs after a successful start. The exported file holds the password in clear
		// and the dispatcherThreads parameter.
		assertEquals(0, crconfig("-s"));
		File export = new File(root.toFile(), "export.xml");
		assertEquals(0, crconfig("-e", export.getPath()));
		String text = new String(Files.readAllBytes(export.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("<password>changeit</password>"), text);
		assertTrue(text.contains("name=\"dispatcherThreads\""), text);
	}

	@Test
	void stopStopsWhatTheStartStarted() throws Exception {
		assertEquals(0, crconfig("-s"));
		assertEquals(0, crconfig("-stop"));
		assertFalse(running("bootstrap"));
		assertFalse(running("dispatcher"));
	}

	@Test
	void testModeConnectsToTheLoggingDatabaseOfTheStartupFile() throws Exception {
		// Without a database the test mode exits 9, naming the relative URL
		// jdbc:derby:../data/logdb from the startup file.
		assertEquals(9, crconfig("-test"), "no database yet");
		assertTrue(read("logs/cogconfig_response.csv").contains("Cannot connect to the logging database: jdbc:derby:../data/logdb"));

		// Derby's log goes into the tree's logs folder so that it is deleted with the tree.
		System.setProperty("derby.stream.error.file", new File(root.toFile(), "logs/derby.log").getPath());
		// The database is created in this JVM under the tree's data/logdb with user app. The
		// embedded engine is then shut down so that the child process can open the database
		// itself.
		java.sql.DriverManager.getConnection("jdbc:derby:" + new File(root.toFile(), "data/logdb").getPath() + ";create=true", "app", "app").close();
		try {
			java.sql.DriverManager.getConnection("jdbc:derby:;shutdown=true");
		} catch (java.sql.SQLException e) {
			// derby reports its shutdown as an exception
		}
		assertEquals(0, crconfig("-test"), read("logs/cogconfig_response.csv"));
	}

	@Test
	void aSecondToolIsRefusedTheLockUnlessTheCheckIsSkipped() throws Exception {
		// A lock file naming another owner makes the start exit 7. With -nolockcheck the start
		// succeeds, and the other tool's lock file is left in place.
		Files.write(root.resolve("configuration/cogstartup.lock"), "other@host\n".getBytes(StandardCharsets.UTF_8));
		assertEquals(7, crconfig("-s"));
		assertEquals(0, crconfig("-s", "-nolockcheck"));
		assertTrue(root.resolve("configuration/cogstartup.lock").toFile().exists(), "the other tool's lock stays");
	}

	@Test
	void aStartupFileThatIsNotXmlStopsTheStartWithItsOwnExitCode() throws Exception {
		// A truncated root tag makes the start exit 3 with its own error line, and the dispatcher
		// stays stopped.
		Files.write(root.resolve("configuration/cogstartup.xml"), "<crn:parameters".getBytes(StandardCharsets.UTF_8));
		assertEquals(3, crconfig("-s"));
		assertTrue(read("logs/cogconfig_response.csv").contains("ERROR, \"[main]\", \"The startup configuration file is not valid XML.\""));
		assertFalse(running("dispatcher"));
	}
}

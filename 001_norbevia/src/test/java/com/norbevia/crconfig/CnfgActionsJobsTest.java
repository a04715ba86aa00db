/*
 * Runs the tool's actions without its window against a data model loaded once from a fresh copy of
 * the install tree. Action tasks go through CnfgActionEngine with a console client writing into a
 * buffer, and the tests check that text and the success flag. Setup sets the executable path and
 * Derby's home, creates the logging database with an owner password and loads the English resource
 * bundle and the configuration. Cleanup stops both services and shuts Derby down. Key generation
 * runs in a child JVM from bin, and tests that change a shared parameter set it back at their end.
 */
package com.norbevia.crconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.crconfig.data.CnfgAction;
import com.norbevia.crconfig.data.CnfgActionEngine;
import com.norbevia.crconfig.data.BooleanParameter;
import com.norbevia.crconfig.data.CnfgActionOld;
import com.norbevia.crconfig.data.CredentialParameter;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.Folder;
import com.norbevia.crconfig.data.Parameter;
import com.norbevia.crconfig.data.ServiceFolder;
import com.norbevia.crconfig.data.ServiceManager;
import com.norbevia.crconfig.data.StringParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipFile;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The configuration tool's actions as its window runs them (the tree popup, Actions > Start /
 * Stop, Actions > Test): their tasks through the action engine, on the data model of a copy of
 * the install tree, with the service control stand-in of its bin folder.
 */
class CnfgActionsJobsTest {

	private static Path root;
	private static File bin;
	private static DataManager dm;

	@BeforeAll
	static void installTreeAndDataModel() throws Exception {
		root = InstallTree.copy("crconfig-actions");
		bin = root.resolve("bin").toFile();
		// Both properties are set before the data model loads and before Derby is first used.
		System.setProperty("COG_EXEC_PATH", bin.getPath());
		System.setProperty("derby.system.home", root.resolve("data").toString());

		// the administrator's logging database, made as the shipped script makes it
		String url = "jdbc:derby:" + root.resolve("data/logdb") + ";create=true;user=app";
		Connection con = DriverManager.getConnection(url);
		// Only the CALL lines of the script are run, each with its last character, the semicolon,
		// dropped, since JDBC executes one statement without a terminator.
		for (String line : Files.readAllLines(root.resolve("configuration/schemas/logging/derby/LS_createDb_derby.sql")))
			if (line.startsWith("CALL "))
				con.createStatement().execute(line.substring(0, line.length() - 1));
		con.close();
		// the owner's password holds from the next boot of the database on
		try {
			// The IPF test later connects through the configuration with app as both user and
			// password.
			DriverManager.getConnection("jdbc:derby:" + root.resolve("data/logdb") + ";shutdown=true;user=app;password=app");
		} catch (Exception e) {
			// derby answers a shut down with an exception
		}

		// The resource bundle is set before the shared data model is made and loaded.
		CnfgResource.setResourceBundle(ResourceBundle.getBundle("cogconfig", Locale.ENGLISH));
		dm = DataManager.getInstance();
		dm.getConfig();
	}

	@AfterAll
	static void stopServicesAndRemoveTree() throws Exception {
		// Stops both services whatever the tests left running; the exit codes are not checked.
		for (String name : new String[] { "bootstrap", "dispatcher" })
			service("-stop", "-name=" + name);
		try {
			// A shutdown with no database name stops the whole Derby system.
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		} catch (Exception e) {
			// derby answers a shut down with an exception
		}
		InstallTree.delete(root);
	}

	/** exit code of the service control program */
	private static int service(String... args) throws Exception {
		// The control program in bin comes first, then args; it runs with bin as its working
		// folder and the test fails if it takes over 60 seconds.
		String[] command = new String[args.length + 1];
		command[0] = new File(bin, "cogbootstrapservice").getPath();
		System.arraycopy(args, 0, command, 1, args.length);
		Process p = new ProcessBuilder(command).directory(bin).redirectErrorStream(true).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return p.exitValue();
	}

	/** runs the tasks through the action engine; returns the lines written for the user */
	private static String run(final ICnfgTask[] tasks, boolean[] ok) throws Exception {
		// The client writes UTF-8 into an in-memory buffer; the anonymous CnfgAction only hands
		// the engine the given tasks, and ok[0] receives the engine's result.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CnfgConsoleClient client = new CnfgConsoleClient(new OutputStreamWriter(out, "UTF-8"));
		ok[0] = new CnfgActionEngine().run(new CnfgAction() {
			public ICnfgTask[] getTasks() { return tasks; }
		}, client);
		return out.toString("UTF-8");
	}

	/** the tasks of Actions > Test on a folder, as the window collects them */
	private static String test(Folder folder, boolean[] ok) throws Exception {
		List list = new LinkedList();
		// getTestTasks fills list with the folder's test tasks and returns the providers they use,
		// which are terminated after the run.
		Map providers = DataManager.getTestTasks(null, folder, list, false, false, false, null);
		String text = run((ICnfgTask[]) list.toArray(new ICnfgTask[list.size()]), ok);
		DataManager.terminateTestProviders(providers, null);
		return text;
	}

	@Test
	void startAndStopTheDispatcherFromItsFolder() throws Exception {
		ServiceFolder dispatcher = (ServiceFolder) dm.findFolder("dispatcher", true);
		boolean[] ok = new boolean[1];

		// findAction picks the folder's start action, from which createStartTasks builds the
		// tasks.
		String text = run(dispatcher.createStartTasks(dispatcher.findAction("start")), ok);
		assertTrue(ok[0], text);
		// The control program's exit code is 0 while the named service runs and 1 once it is
		// stopped, as the two checks show; the pid file is left by the start.
		assertEquals(0, service("-isrunning", "-name=dispatcher"));
		assertTrue(root.resolve("logs/dispatcher.pid").toFile().exists());

		text = run(dispatcher.createStopTasks(dispatcher.findAction("stop")), ok);
		assertTrue(ok[0], text);
		assertEquals(1, service("-isrunning", "-name=dispatcher"));
	}

	@Test
	void eachChangeAddsItsServiceForRestartAndARestartLeavesTheParametersOwn() throws Exception {
		// File > Exit restarts the running services this list names
		ServiceManager.setDirty(new ArrayList());
		// dispatcherThreads adds only the dispatcher; connectionRetries then adds CBS after it,
		// each name listed once in order of first change.
		dm.findParm("dispatcherThreads").setValue("12");
		assertEquals(Arrays.asList("dispatcher"), ServiceManager.getRestartServices());
		dm.findParm("connectionRetries").setValue("7");
		assertEquals(Arrays.asList("dispatcher", "CBS"), ServiceManager.getRestartServices());
		// as Actions > Restart does once the bootstrap service is back; a later change marks it again
		ServiceManager.removeFromRestartServicesList("CBS");
		dm.findParm("connectionRetries").setValue("9");
		assertEquals(Arrays.asList("dispatcher", "CBS"), ServiceManager.getRestartServices());
	}

	/** the bootstrap service's tasks (Actions > Start / Stop), as the window collects them */
	private static String serviceTask(boolean start, boolean[] ok) throws Exception {
		// A start goes through createStartTask with true as its second argument, a stop through
		// createStopTask; either fills tasks for run.
		ArrayList tasks = new ArrayList();
		if (start)
			dm.createStartTask(tasks, true);
		else
			dm.createStopTask(tasks);
		return run((ICnfgTask[]) tasks.toArray(new ICnfgTask[tasks.size()]), ok);
	}

	@Test
	void theBootstrapServiceStateFollowsItsStartAndStopAndTheCheckReadsIt() throws Exception {
		// The CBS folder's checkservice action, found by name among its actions.
		CnfgActionOld check = null;
		List actions = dm.findFolder("CBS", false).getActions();
		for (int i = 0; i < actions.size(); i++)
			if (((CnfgActionOld) actions.get(i)).getName().equals("checkservice"))
				check = (CnfgActionOld) actions.get(i);
		boolean[] ok = new boolean[1];
		// The service starts out stopped; ServiceManager and the control program must agree after
		// each step.
		assertFalse(ServiceManager.isRunning());

		String text = serviceTask(true, ok);
		assertTrue(ok[0], text);
		assertEquals(0, service("-isrunning"));
		assertTrue(ServiceManager.isRunning());
		text = run(check.getTasks(null, null), ok);
		// While the service runs, the check reports this error; once stopped, its text holds no
		// ERROR.
		assertTrue(text.contains("ERROR, \"[Check the service]\", \"The service is running."), text);

		text = serviceTask(false, ok);
		assertTrue(ok[0], text);
		assertEquals(1, service("-isrunning"));
		assertFalse(ServiceManager.isRunning());
		text = run(check.getTasks(null, null), ok);
		assertFalse(text.contains("ERROR"), text);
	}

	/**
	 * The tree popup's "Generate cryptographic keys" on the Cryptography folder, run from the bin
	 * folder like the tool (the action runs the tool again as a child process from there), as
	 * many times as the argument says in the same window.
	 */
	public static class GenerateKeys {
		public static void main(String[] args) throws Exception {
			CnfgResource.setResourceBundle(ResourceBundle.getBundle("cogconfig", Locale.ENGLISH));
			DataManager.getInstance().getConfig();
			// JavaHome in the preferences points at this JVM, so the child process the action
			// starts uses it.
			CnfgPreferences.getInstance().setProperty("JavaHome", System.getProperty("java.home"));
			Folder crypto = DataManager.getInstance().findFolder("CRYPTO", false);
			// The Cryptography folder's first action is the key generation.
			CnfgActionOld generate = (CnfgActionOld) crypto.getActions().get(0);
			boolean[] ok = { true };
			// Runs args[0] times while every run succeeds, printing the action's label before each
			// run's text; the exit code tells the parent whether all runs passed.
			for (int i = 0; ok[0] && i < Integer.parseInt(args[0]); i++)
				System.out.print(generate.getLabel() + "\n" + run(generate.getTasks(null, null), ok));
			System.exit(ok[0] ? 0 : 1);
		}
	}

	private static int generateKeys(File output, String runs) throws Exception {
		// Runs GenerateKeys in a new JVM from bin with cogconfig.jar as its class path and the
		// parent's native library path; output and errors replace the content of output on each
		// call, and a run over 300 seconds fails the test.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Djava.library.path=" + System.getProperty("java.library.path"), "-cp", "cogconfig.jar", GenerateKeys.class.getName(), runs)
			.directory(bin).redirectErrorStream(true).redirectOutput(output).start();
		assertTrue(p.waitFor(300, TimeUnit.SECONDS));
		return p.exitValue();
	}

	@Test
	void generatingTheCryptographicKeysMakesTheKeyStoresAndASecondRunBacksThemUp() throws Exception {
		// the tool runs itself on the jars cogconfig.jar names (the build writes it for the
		// install tree; here it names the test's class path)
		StringBuffer classPath = new StringBuffer();
		// Each entry is written relative to bin, with '/' separators and a trailing '/' for
		// folders, as manifest Class-Path entries are relative URLs. Example: with bin at /t/bin,
		// the folder /w/classes becomes ../../w/classes/.
		String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
		for (int i = 0; i < entries.length; i++) {
			File entry = new File(entries[i]).getCanonicalFile();
			classPath.append(' ').append(bin.getCanonicalFile().toPath().relativize(entry.toPath()).toString().replace(File.separatorChar, '/'))
				.append(entry.isDirectory() ? "/" : "");
		}
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath.toString().trim());
		// The jar holds only the manifest; closing it writes the file.
		new JarOutputStream(new FileOutputStream(new File(bin, "cogconfig.jar")), manifest).close();

		File output = root.resolve("logs/generate.txt").toFile();
		// On the first run, both keystores and the csk folder are made and the save step reports
		// SUCCESS.
		assertEquals(0, generateKeys(output, "1"), new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8));
		String text = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("Generate cryptographic keys\n") && text.contains("SUCCESS, \"[Save the configuration]\""), text);
		File keys = root.resolve("configuration/keys").toFile();
		assertTrue(new File(keys, "signing.p12").length() > 0 && new File(keys, "encryption.p12").length() > 0, text);
		assertTrue(root.resolve("configuration/csk").toFile().list().length > 0);

		// The second call runs the action twice in one JVM, so the earlier keys are kept as .bkup
		// copies.
		assertEquals(0, generateKeys(output, "2"), new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(keys, "signing.p12.bkup").exists() && new File(keys, "encryption.p12.bkup").exists());
		assertTrue(root.resolve("configuration/csk.bkup").toFile().isDirectory());
		assertTrue(new File(keys, "signing.p12").length() > 0);
		// the window's second run makes a new CSK too, which the saved configuration is encrypted with
		assertTrue(root.resolve("configuration/csk").toFile().isDirectory(), new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8));
	}

	private static Parameter wizardParameter(Parameter p, String name, Object value) {
		// The parameter takes the name of the wizard page's field and its value; setValue must
		// accept the value.
		p.setName(name);
		assertTrue(p.setValue(value));
		return p;
	}

	@Test
	void generateWarWritesTheDispatcherApplicationWithItsWebContent() throws Exception {
		// the Generate WAR wizard's action and the values of its page
		CnfgActionOld genwar = dm.getBuiltinAction("genwar",
			DocumentHelper.parseText("<action type=\"cnfg\" name=\"genwar\"><arguments><argument value=\"disp\"/></arguments></action>").getRootElement());
		ArrayList page = new ArrayList();
		page.add(wizardParameter(new StringParameter("xsd", "string"), "disp_filetype", "war"));
		// The relative location is resolved from bin, the child's working folder, so the WAR lands
		// at the tree's root.
		page.add(wizardParameter(new StringParameter("xsd", "string"), "disp_location", "../p2pd.war"));
		page.add(wizardParameter(new StringParameter("xsd", "string"), "appservertype", "jboss"));
		page.add(wizardParameter(new BooleanParameter("xsd", "boolean"), "webcontent", Boolean.TRUE));
		boolean[] ok = new boolean[1];
		// the test runner's "basedir" would stand for the build file's folder in Ant
		System.clearProperty("basedir");

		String text = run(genwar.getTasks(page, null), ok);
		assertTrue(ok[0], text);
		ZipFile war = new ZipFile(root.resolve("p2pd.war").toFile());
		try {
			assertTrue(war.getEntry("WEB-INF/web.xml") != null && war.getEntry("index.html") != null, text);
			assertTrue(war.getEntry("webcontent/documentation/en/ug_inst_crn_cnfg_a.html") != null);
			// The application server type chosen on the page adds a deployment descriptor whose
			// context root is p2pd, the WAR's file name without .war.
			assertTrue(new String(readAll(war, "WEB-INF/jboss-web.xml"), StandardCharsets.UTF_8).contains("<context-root>p2pd</context-root>"));
		} finally {
			war.close();
		}
	}

	/**
	 * Copies the named entry in 4 KB blocks until read ends; the entry must exist in the zip.
	 */
	private static byte[] readAll(ZipFile zip, String name) throws IOException {
		java.io.InputStream in = zip.getInputStream(zip.getEntry(name));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	@Test
	void anErrorTheApplicationServerLogsDuringAStartIsShown() throws Exception {
		final String[] shown = new String[1];
		// The feedback records the message and wakes any waiter; the test waits on the watcher
		// thread rather than on the feedback.
		ICnfgFeedback feedback = new CnfgTestInitializationFeedback() {
			public synchronized void showError(String message) {
				shown[0] = message;
				notifyAll();
			}
		};
		// The watcher thread follows the application server's log during a start.
		CnfgCheckLogsFromTomcat watcher = new CnfgCheckLogsFromTomcat(feedback, "start");
		watcher.start();
		// a line of the log from before the start is no news
		String old = "ERROR: " + new SimpleDateFormat("d MMM yyyy HH:mm:ss,SSS").format(new Date(System.currentTimeMillis() - 3600000L)) + "\n";
		String now = "ERROR: " + new SimpleDateFormat("d MMM yyyy HH:mm:ss,SSS").format(new Date(System.currentTimeMillis() + 1000L)) + "\n";
		Files.write(root.resolve("logs/tomcat.log"), (old + now).getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		// The watcher should end after its report; it gets ten seconds before the check that it is
		// no longer alive.
		watcher.join(10000);
		assertFalse(watcher.isAlive());
		// The shown message ends with the log file's name.
		assertTrue(shown[0].startsWith("The application server reported an error: ") && shown[0].endsWith("tomcat.log"), shown[0]);
	}

	@Test
	void anExternalProcessActionRunsWithItsArguments() throws Exception {
		ServiceFolder dispatcher = (ServiceFolder) dm.findFolder("dispatcher", true);
		// The dispatcher folder's status action runs the control program as an external process.
		CnfgActionOld status = dispatcher.findAction("status");
		boolean[] ok = new boolean[1];

		// "-isrunning -name=dispatcher": fails while the dispatcher is stopped
		run(status.getTasks(null, null), ok);
		// The control program exits 1 while the dispatcher is stopped, so the action fails.
		assertFalse(ok[0]);

		// Started and stopped directly, so later tests find the dispatcher stopped.
		service("-start", "-name=dispatcher");
		String text = run(status.getTasks(null, null), ok);
		assertTrue(ok[0], text);
		service("-stop", "-name=dispatcher");
	}

	/** the logging database's password, as its editor sets it */
	private static void password(String password) {
		// A value element holding the credentials of user app and the given password, wrapped in
		// ElementObject, which the user parameter must accept.
		Element value = DocumentHelper.createElement("value");
		value.add(CredentialParameter.buildCredentials("app", password));
		assertTrue(dm.findParm("user").setValue(new ElementObject(value)));
	}

	@Test
	void theLoggingDatabaseTestPassesWithTheRightPasswordAndFailsWithAWrongOne() throws Exception {
		Folder ipf = dm.findFolder("IPF", false);
		boolean[] ok = new boolean[1];

		// With the database's real password the test connects and names Derby in its text.
		String text = test(ipf, ok);
		assertTrue(ok[0], text);
		assertTrue(text.contains("Derby"), text);

		password("wrong");
		text = test(ipf, ok);
		assertFalse(ok[0]);
		assertTrue(text.contains("ERROR") && text.contains("jdbc:derby:"), text);
		// Restores the password for the tests that run after this one.
		password("app");
	}

	@Test
	void theBootstrapServiceTestPassesAndFailsOnMemoryTheComputerLacks() throws Exception {
		Folder cbs = dm.findFolder("CBS", false);
		boolean[] ok = new boolean[1];

		String text = test(cbs, ok);
		assertTrue(ok[0], text);
		// The report states 768 MB, the value this test restores at its end.
		assertTrue(text.contains("768 MB"), text);

		// A maximum far above the computer's memory makes the test fail with this message.
		dm.findParm("dispatcherMaxMemory").setValue("99999999");
		text = test(cbs, ok);
		assertFalse(ok[0]);
		assertTrue(text.contains("more than the memory of this computer"), text);
		dm.findParm("dispatcherMaxMemory").setValue("768");
	}
}

package com.norbevia.crconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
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

	/** the module folder (surefire names it; the working directory may be another) */
	private static final File MODULE = new File(System.getProperty("basedir", "."));

	private Path root;

	@BeforeEach
	void installTree() throws IOException {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (CI runs under xvfb-run)");
		root = Files.createTempDirectory("crconfig");
		final Path source = new File(MODULE, "../install").getCanonicalFile().toPath();
		Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				Files.createDirectories(root.resolve(source.relativize(dir).toString()));
				return FileVisitResult.CONTINUE;
			}

			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Files.copy(file, root.resolve(source.relativize(file).toString()), StandardCopyOption.COPY_ATTRIBUTES);
				return FileVisitResult.CONTINUE;
			}
		});
	}

	@AfterEach
	void removeTree() throws IOException {
		if (root == null)
			return;
		Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
				Files.delete(dir);
				return FileVisitResult.CONTINUE;
			}
		});
	}

	/** runs WizardUser (mode, then CRConfig's arguments); its output goes to logs/test_output.txt */
	private int wizardUser(String... args) throws Exception {
		String[] command = new String[5 + args.length];
		command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		command[1] = "-Djava.library.path=" + new File(MODULE, "../stubs/target/native").getCanonicalPath();
		command[2] = "-cp";
		command[3] = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		command[4] = WizardUser.class.getName();
		System.arraycopy(args, 0, command, 5, args.length);
		Process p = new ProcessBuilder(command).directory(root.resolve("bin").toFile()).redirectErrorStream(true)
			.redirectOutput(root.resolve("logs/test_output.txt").toFile()).start();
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
	}

	@Test
	void anUnknownWizardIsReportedAndEndsWithExit1() throws Exception {
		assertEquals(1, wizardUser("error", "-wiz", "nosuchwizard"));
		assertTrue(read("logs/test_output.txt").contains("The wizard could not be loaded."), read("logs/test_output.txt"));
	}
}

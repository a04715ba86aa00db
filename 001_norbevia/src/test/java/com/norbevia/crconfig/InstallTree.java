/*
 * A test helper that copies the install folder beside the module into a temp folder and deletes
 * such copies again. It also builds and starts java commands against a copy. Tests call copy
 * first, then java to build a command, then start to run it with the copy's bin folder as the
 * working directory, and finally delete.
 */
package com.norbevia.crconfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * A copy of the install tree in a temp folder, for the tests that run the configuration tool on
 * it, and the command that runs a main class there as a child Java process.
 */
class InstallTree {

	/** the module folder (surefire names it; the working directory may be another) */
	private static final File MODULE = new File(System.getProperty("basedir", "."));

	/** copies the install tree into a new temp folder whose name starts with prefix */
	static Path copy(String prefix) throws IOException {
		final Path root = Files.createTempDirectory(prefix);
		// The install tree is looked for beside the module folder, not relative to the working
		// directory.
		final Path source = new File(MODULE, "../install").getCanonicalFile().toPath();
		// Directories are created in preVisitDirectory, before their files are visited, so every
		// copy target already has its parent.
		Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				Files.createDirectories(root.resolve(source.relativize(dir).toString()));
				return FileVisitResult.CONTINUE;
			}

			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				// COPY_ATTRIBUTES carries the file attributes that the platform supports, such as
				// times, over to the copy.
				Files.copy(file, root.resolve(source.relativize(file).toString()), StandardCopyOption.COPY_ATTRIBUTES);
				return FileVisitResult.CONTINUE;
			}
		});
		return root;
	}

	/** deletes the copy (none when the test was skipped before making it) */
	static void delete(Path root) throws IOException {
		if (root == null)
			return;
		// Files are deleted in visitFile, and each directory in postVisitDirectory after its
		// content, because a directory must be empty to be deleted. The root is deleted last.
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

	/** java with the test's class path and the native library stand-ins, running the main class */
	static String[] java(String mainClass, String... args) throws IOException {
		// Five fixed entries come before the caller's arguments: java, the library path, -cp, the
		// class path and the main class.
		String[] command = new String[5 + args.length];
		command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		command[1] = "-Djava.library.path=" + new File(MODULE, "../stubs/target/native").getCanonicalPath();
		command[2] = "-cp";
		// Falls back to the running VM's class path when surefire does not set its own.
		command[3] = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		command[4] = mainClass;
		System.arraycopy(args, 0, command, 5, args.length);
		return command;
	}

	/** starts the command in the copy's bin folder, its output going to logs/test_output.txt */
	static Process start(Path root, String... command) throws IOException {
		// Standard error is merged into the output file. Starting fails if the copy has no logs
		// folder.
		return new ProcessBuilder(command).directory(root.resolve("bin").toFile()).redirectErrorStream(true)
			.redirectOutput(root.resolve("logs/test_output.txt").toFile()).start();
	}
}

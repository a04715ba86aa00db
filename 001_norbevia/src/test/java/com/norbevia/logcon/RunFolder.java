/*
 * Helper shared by the console tests. restore puts the configuration, logs and data folders beside
 * the current bin folder back to the install tree's contents. read returns a file as UTF-8 text,
 * and run constructs a LogConsole with the given arguments while standard output is captured.
 * Tests that depend on the files must call restore before run.
 */
package com.norbevia.logcon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The log console tests run from target/logcon-run/bin (a copy of the install tree, see the pom).
 * Puts the configuration, logs and data folders back as the install tree has them, and runs the
 * console with arguments, returning what it printed.
 */
public final class RunFolder {
    /**
     * Relative to the working directory, which must be the run copy's bin folder.
     */
    static final Path INSTALL = Paths.get("../../../../install");

    private RunFolder() {
    }

    public static void restore() throws IOException {
        for (String oDir : new String[] {"configuration", "logs", "data"}) {
            Path oTarget = Paths.get("..", oDir);
            if (Files.exists(oTarget)) {
                try (Stream<Path> oWalk = Files.walk(oTarget)) {
                    // Reverse order puts every file and subfolder ahead of the folder holding it,
                    // since a folder's path sorts before its contents, so each folder is empty by
                    // the time it is deleted; failed deletes are ignored.
                    oWalk.sorted((a, b) -> b.compareTo(a)).map(Path::toFile).forEach(File::delete);
                }
            }
            Path oSource = INSTALL.resolve(oDir);
            try (Stream<Path> oWalk = Files.walk(oSource)) {
                // Files.walk yields each folder before its contents, so every folder exists before
                // files are copied into it.
                for (Path oPath : (Iterable<Path>) oWalk::iterator) {
                    Path oCopy = oTarget.resolve(oSource.relativize(oPath).toString());
                    if (Files.isDirectory(oPath)) {
                        Files.createDirectories(oCopy);
                    } else {
                        Files.copy(oPath, oCopy, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        // Marks cogbootstrapservice in the current folder executable; the result is not checked.
        new File("cogbootstrapservice").setExecutable(true);
    }

    public static String read(String oPath) throws IOException {
        return new String(Files.readAllBytes(Paths.get(oPath)), StandardCharsets.UTF_8);
    }

    /** Runs the console with the given arguments and returns its standard output. */
    static String run(String... oaArgs) {
        PrintStream oOut = System.out;
        ByteArrayOutputStream oBuffer = new ByteArrayOutputStream();
        // Autoflush, so everything printed reaches the buffer before it is read.
        System.setOut(new PrintStream(oBuffer, true));
        try {
            new LogConsole(oaArgs);
        } finally {
            // Restored in finally, so an exception from the console doesn't leave standard output
            // captured.
            System.setOut(oOut);
        }
        // Decoded with the platform's default charset.
        return new String(oBuffer.toByteArray());
    }
}

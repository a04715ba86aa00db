/*
 * Copies the install tree into a temp root, then runs the JCAMCryptoTest main class in child JVMs
 * from that copy's bin folder. The exit code of each run is read as its number of failed tests.
 * Files one run leaves in the shared root, such as the keystores or p7sign.out, are read by later
 * runs, so the order of run calls within a test matters.
 */
package com.norbevia.accman.jcam.crypto.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The JCAMCryptoTest command as the README runs it: from the bin folder of a fresh copy of the
 * install tree, in its own JVM (it ends with System.exit, the number of failed tests).
 */
@Timeout(300)
class JCAMCryptoTestCommandTest {

    @TempDir
    static File root;

    static File bin;

    @BeforeAll
    static void copyInstallTree() throws Exception {
        // The install tree is found beside the module folder, taken from the basedir property or,
        // if that is unset, the working directory.
        Path install = new File(System.getProperty("basedir", "."), "../install").getCanonicalFile().toPath();
        try (Stream<Path> files = Files.walk(install)) {
            // Files.walk lists a directory before its contents, so each target directory exists
            // before files are copied into it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = root.toPath().resolve(install.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        bin = new File(root, "bin");
    }

    @Test
    void allTestsPassOnAFreshConfigurationAndOneTestFailsOnAMissingFile() throws Exception {
        // Test 1 on the fresh copy passes and leaves the CA keystore and the CSK keystore in
        // configuration.
        assertEquals(0, run("1"));
        assertTrue(new File(root, "configuration/keys/ca.p12").isFile());
        assertTrue(new File(root, "configuration/csk/csk.jceks").isFile());

        // Test 9 passes with the existing clearText file and fails exactly once with a name that
        // does not exist, giving exit 1.
        assertEquals(0, run("9", "clearText"));
        assertEquals(1, run("9", "no_such_file"));
    }

    @Test
    void cppInteropFilesWrittenByOneRunAreCheckedByTheNext() throws Exception {
        // Test 23 must leave p7sign.out in bin before test 24 runs, which checks what 23 wrote.
        assertEquals(0, run("4"));
        assertEquals(0, run("23"));
        assertTrue(new File(bin, "p7sign.out").isFile());
        assertEquals(0, run("24"));
    }

    private static int run(String... args) throws Exception {
        // Builds java, -cp, the class path and the main class name, then appends the test's
        // arguments; for example run("9", "clearText") makes six entries.
        String[] command = new String[4 + args.length];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "-cp";
        command[2] = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        command[3] = JCAMCryptoTest.class.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        Process p = new ProcessBuilder(command).directory(bin).redirectErrorStream(true)
            .redirectOutput(new File(root, "run.out")).start();
        // The 240 s wait stays below the class's 300 s timeout, so a hung child is killed and
        // reported with its arguments. run.out is overwritten on each run.
        if (!p.waitFor(240, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new IllegalStateException("JCAMCryptoTest " + String.join(" ", args) + " did not end");
        }
        return p.exitValue();
    }
}

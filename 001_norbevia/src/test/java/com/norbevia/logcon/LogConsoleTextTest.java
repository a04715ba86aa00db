/*
 * Runs the log console's text commands in-process, as a user would from the bin folder, and each
 * test starts from a restored copy of the configuration, logs and data folders. RunFolder.run
 * captures what the console prints, and the tests check both the printed table and the product
 * configuration files the console rewrites. The table has fixed-width columns: component and
 * element names padded to 20 characters, the enabled flag padded to 8, then the level. The last
 * test loads LogConsole in a separate class loader with its own component definitions, to show
 * that a missing handler class or configuration file does not stop the console.
 */
package com.norbevia.logcon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The text interface's jobs, run as a user runs them from the bin folder. */
class LogConsoleTextTest {

    @BeforeEach
    void restore() throws Exception {
        // Tests write configuration files, so each one starts again from the install tree's
        // copies.
        RunFolder.restore();
    }

    @Test
    void helpPrintsTheUsage() {
        String oOut = RunFolder.run("-help");
        assertTrue(oOut.contains("-comp C -element E [-enable|-disable] [-level L]"), oOut);
        assertTrue(oOut.contains("  -summary FILE"), oOut);
    }

    @Test
    void listShowsTheComponentsAsTheirFilesSay() {
        String oOut = RunFolder.run("-list");
        // "Access Manager" (14 characters) plus 6 spaces fills the 20-character column, as does
        // "Trace" plus 15; a blank component column marks a further element of the same component.
        assertTrue(oOut.contains("Access Manager      Trace               no"), oOut);
        assertTrue(oOut.contains("                    Error               yes"), oOut);
        assertTrue(oOut.contains("Bootstrap Service   Default             yes     ERROR"), oOut);
    }

    @Test
    void aProductFileWithoutTheElementsListsThemAsDisabled() throws Exception {
        // The product file is replaced by one that lacks the elements the console looks for.
        Files.write(Paths.get("../configuration/bapiint_config.xml"),
            "<bapiint_config><bapiTracePath value=\"../logs\"/></bapiint_config>".getBytes());
        String oOut = RunFolder.run("-list");
        // Elements absent from their product file are listed as not enabled, and the listing goes
        // on.
        assertTrue(oOut.contains("BAPI                Trace               no"), oOut);
        assertTrue(oOut.contains("                    Full Trace          no"), oOut);
        assertTrue(oOut.contains("                    Debug MDX           no"), oOut);
        // the components after it still load from their files
        assertTrue(oOut.contains("Performance         Report              yes"), oOut);
    }

    @Test
    void enableWritesTheProductFileThroughItsStylesheetAndDisableRevertsIt() throws Exception {
        // Names match regardless of case, as the lower-case arguments here and the mixed-case ones
        // below show; the command prints the updated row.
        String oOut = RunFolder.run("-comp", "access manager", "-element", "trace", "-enable");
        assertTrue(oOut.startsWith("Access Manager      Trace               yes"), oOut);
        // The change is written into the product's own configuration file.
        assertTrue(RunFolder.read("../configuration/ansproperties.xml")
            .contains("<property>TraceLogging</property><value>1</value>"));
        assertTrue(RunFolder.run("-list").contains("Access Manager      Trace               yes"));

        RunFolder.run("-comp", "Access Manager", "-element", "Trace", "-disable");
        assertTrue(RunFolder.read("../configuration/ansproperties.xml")
            .contains("<property>TraceLogging</property><value>0</value>"));
    }

    @Test
    void enableWithALevelPassesItToTheStylesheet() throws Exception {
        // The -level value is written into the component's file along with enabling it.
        String oOut = RunFolder.run("-comp", "Bootstrap Service", "-element", "Run", "-enable", "-level", "DEBUG");
        assertTrue(oOut.startsWith("Bootstrap Service   Run                 yes     DEBUG"), oOut);
        assertTrue(RunFolder.read("../configuration/cbslogconfig.xml")
            .contains("<run><logging level=\"DEBUG\"><logFiles><file name=\"../logs/cbs_run.log\"/>"));
        // without -level the component's first level is taken
        RunFolder.run("-comp", "Query Engine", "-element", "Engine", "-enable");
        // With no -level, the value written comes from the component's level list, here its first
        // entry.
        assertTrue(RunFolder.read("../configuration/CQEConfig.xml").contains("name=\"QueryEngine\" value=\"1\""));
    }

    @Test
    void resetRestoresTheDefaultsWhenConfirmed() throws Exception {
        // Two changes are made first so that reset has something to undo.
        RunFolder.run("-comp", "Query Engine", "-element", "Engine", "-enable", "-level", "4");
        RunFolder.run("-comp", "Access Manager", "-element", "Developer", "-enable");
        InputStream oIn = System.in;
        try {
            // Reset asks for confirmation on standard input; "no" must leave the files as they
            // are.
            System.setIn(new ByteArrayInputStream("no\n".getBytes()));
            RunFolder.run("-reset");
            assertTrue(RunFolder.read("../configuration/CQEConfig.xml").contains("value=\"4\""));
            // A fresh input stream for the second run, since the first has already been read.
            System.setIn(new ByteArrayInputStream("yes\n".getBytes()));
            String oOut = RunFolder.run("-reset");
            assertTrue(oOut.contains("Query Engine        Engine              no"), oOut);
        } finally {
            // Restored in finally, so a failed assertion doesn't leave later tests reading the
            // fake input.
            System.setIn(oIn);
        }
        assertTrue(RunFolder.read("../configuration/CQEConfig.xml").contains("name=\"QueryEngine\" value=\"0\""));
        assertTrue(RunFolder.read("../configuration/ansproperties.xml")
            .contains("<property>DeveloperLogging</property><value>0</value>"));
    }

    @Test
    void summaryCountsTheMessageCodesOfALog() {
        String oOut = RunFolder.run("-summary", "../logs/cogserver.log");
        // A summary row: code, two tabs, number of occurrences, time of the first occurrence, then
        // the start of its message.
        assertTrue(oOut.contains("DPR-ERR-2002\t\t3\t2026-12-01 09:00:01.700\tThe dispatcher could not reach"), oOut);
        assertTrue(oOut.contains("CM-SYS-5001\t\t1"), oOut);
    }

    @Test
    void packageZipsTheLogsOfTheEnabledElements() throws Exception {
        String oOut = RunFolder.run("-package");
        assertTrue(oOut.contains("../logs/logconsole_logs.zip"), oOut);
        List<String> oNames = new ArrayList<>();
        try (ZipFile oZip = new ZipFile("../logs/logconsole_logs.zip")) {
            oZip.stream().forEach(e -> oNames.add(e.getName()));
        }
        // Sorted, so the assertion does not depend on the order of entries in the zip.
        Collections.sort(oNames);
        // ans_trace.log (disabled) stays out; pogo_nnnn.log resolves to pogo_0001.log
        assertEquals("[../logs/ans_error.log, ../logs/cbs_default.log, ../logs/cogserver.log, ../logs/pogo_0001.log]",
            oNames.toString());
    }

    @Test
    void aMissingHandlerClassOrConfigFileLeavesTheConsoleRunning(@TempDir Path oDir) throws Exception {
        // A component definition naming a class that does not exist, and one whose file is missing
        Path oResources = oDir.resolve("com/norbevia/logcon/resources");
        Files.createDirectories(oResources);
        Files.write(oResources.resolve("LogConsoleConfig.xml"), ("<logconsole>"
            + "<component name=\"Ghost\"><element name=\"Gone\" class=\"com.norbevia.logcon.ps.NoSuchHandler\"/></component>"
            + "<component name=\"Metadata Service\"><element name=\"Commands\" defaultLog=\"../logs/mdds.log\""
            + " defaultEnabled=\"true\" config=\"../configuration/missing_mdds_config.xml\""
            + " class=\"com.norbevia.logcon.ps.mdds.Mdds\"/></component></logconsole>").getBytes());
        // The temporary folder comes first, so its LogConsoleConfig.xml is found before the one
        // among the compiled classes.
        URL[] oaUrls = {oDir.toUri().toURL(), new File("../../classes").toURI().toURL()};
        // The parent sits above the application class loader, so LogConsole and its resources load
        // afresh through these URLs instead of from the test's class path.
        ClassLoader oParent = ClassLoader.getSystemClassLoader().getParent();
        String oOut;
        try (URLClassLoader oLoader = new URLClassLoader(oaUrls, oParent)) {
            java.io.PrintStream oStdout = System.out;
            java.io.ByteArrayOutputStream oBuffer = new java.io.ByteArrayOutputStream();
            System.setOut(new java.io.PrintStream(oBuffer, true));
            try {
                // The cast to Object passes the array as the constructor's single argument,
                // instead of reflection spreading it as varargs.
                oLoader.loadClass("com.norbevia.logcon.LogConsole").getConstructor(String[].class)
                    .newInstance((Object) new String[] {"-list"});
            } finally {
                System.setOut(oStdout);
            }
            oOut = oBuffer.toString();
        }
        // the element whose class is missing is dropped: its component has nothing to list
        assertTrue(oOut.startsWith("Component           Element"), oOut);
        assertFalse(oOut.contains("Gone"), oOut);
        // the missing file reads as disabled
        assertTrue(oOut.contains("Metadata Service    Commands            no"), oOut);
    }
}

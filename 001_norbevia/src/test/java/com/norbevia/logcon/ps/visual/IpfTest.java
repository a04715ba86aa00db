/*
 * Exercises Ipf, which loads server log records into SQL tables and answers queries on them, using
 * the restored sample log. load returns the number of malformed records and writes a note for each
 * one to the console's own log. select returns rows as Vectors with the column names first, so the
 * record count is the size minus one. Performance records go to a separate perf table when asked
 * for, refresh reloads only a changed file, and other loaders turn text logs of other kinds into
 * ipf rows.
 */
package com.norbevia.logcon.ps.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.logcon.RunFolder;

import java.io.FileWriter;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The IPF viewer's engine on the sample server log (IPF records written by the logging library). */
class IpfTest {

    @BeforeEach
    void restore() throws Exception {
        RunFolder.restore();
    }

    @Test
    void loadsRecordsQueriesThemAndCountsTheMalformedOne() throws Exception {
        Ipf oIpf = new Ipf();
        // One record is malformed: load returns the count, and the details go to logconsole.log.
        assertEquals(1, oIpf.load("../logs/cogserver.log", false, true));
        assertTrue(RunFolder.read("../logs/logconsole.log").contains("line 19: wrong number of fields (4)"));

        Vector oRows = oIpf.select("select * from ipf order by LOCALTIMESTAMP");
        assertEquals("SEQ", ((Vector) oRows.get(0)).get(0));
        assertEquals("DATA", ((Vector) oRows.get(0)).lastElement());
        // The file holds 19 records, one cut short and skipped, which leaves 18 rows after the
        // header.
        assertEquals(18, oRows.size() - 1); // 19 records, one cut short

        // a record spanning two lines, with a TAB inside its text; empty fields read as ""
        Vector oTrace = oIpf.select("SELECT MESSAGE, OBJECT_PATH, OPERATION FROM ipf WHERE REQUEST_ID='req2' AND COMPONENT_ID='RSV' AND LOGGER_NAME='Trace.RSV'");
        // The message keeps its embedded newline and TAB, so a record is not split at every line
        // break or tab.
        assertEquals("[RSV-SRV-0066 A soap request exceeded the time limit.\nThe request was cancelled\tafter 60 seconds., /rsvp, cancel]",
            oTrace.get(1).toString());
        // Empty fields come back as empty strings, seen here between the commas.
        assertEquals("[CM-SYS-5001 Content Manager service started., , ]",
            oIpf.select("SELECT MESSAGE, OBJECT_PATH, OPERATION FROM ipf WHERE SEQ=1").get(1).toString());
        // an access audit record fills its own columns
        assertEquals("[Read, report, Success, ]", oIpf.select(
            "SELECT OPERATION, OBJECT_TYPE, STATUS, MESSAGE FROM ipf WHERE LOGGER_NAME='Audit.Access'").get(1).toString());
        assertEquals("[DPR, 2]", oIpf.select(
            "SELECT COMPONENT_ID, COUNT(*) FROM ipf WHERE COMPONENT_ID='DPR' GROUP BY COMPONENT_ID").get(1).toString());
    }

    @Test
    void loadsPerformanceRecordsIntoPerfAndReloadsOnlyAChangedFile() throws Exception {
        Ipf oIpf = new Ipf();
        // The second argument, true, also loads performance records into the perf table.
        oIpf.load("../logs/cogserver.log", true, true);
        Vector oRows = oIpf.select("SELECT SEQ,PROC_ID,THREAD_ID,CLASS_ID,METHOD_ID,ELAPSED_TIME,CPU_TIME,STATUS,EXECUTION_ID from perf ORDER BY LOCALTIMESTAMP,SEQ");
        assertEquals(10, oRows.size() - 1);
        // Columns 1 to 8 of the third data row, leaving out SEQ.
        assertEquals("[4312, t1, RSVP, runQuery, 190, 12.5, FINISH, e2]",
            ((Vector) oRows.get(3)).subList(1, 9).toString());

        // The file is unchanged, so refresh reports that nothing was reloaded.
        assertFalse(oIpf.refresh("../logs/cogserver.log", true, true));
        try (FileWriter oWriter = new FileWriter("../logs/cogserver.log", true)) {
            oWriter.write("127.0.0.1:9300\t4312\t2026-12-01 09:00:02.000\t+1\tsess01\treq4\tsub4\t1\tt4\tRSV\t8.1.0.42\t5\tPerf.RSVP"
                + "\tres1\t1.0\t1024\t0\t0\t1\t512\t5\tRSVP\texecute\t1\te9\tFINISH\t\n");
        }
        // The modification time is set 2 seconds ahead, so it differs from the time seen at load
        // even if the append lands within the same file-time tick.
        new java.io.File("../logs/cogserver.log").setLastModified(System.currentTimeMillis() + 2000);
        assertTrue(oIpf.refresh("../logs/cogserver.log", true, true));
        assertEquals(11, oIpf.select("select * from perf").size() - 1);
        // Clears perf; the one row left is the header.
        oIpf.clearSQLTable(true);
        assertEquals(1, oIpf.select("select * from perf").size());
    }

    @Test
    void browseAllLoadersTakeTextLogsAsRecordsOfTheirKind() throws Exception {
        Ipf oIpf = new Ipf();
        oIpf.loadTomcatLogFile("../logs/tomcat.log");
        oIpf.loadLocalHostFile("../logs/localhost_log.2026-12-01.txt");
        Vector oRows = oIpf.select("SELECT COMPONENT_ID, LOCALTIMESTAMP, MESSAGE FROM ipf ORDER BY SEQ");
        // Both loaders add to the one ipf table: 4 rows from the two files together.
        assertEquals(4, oRows.size() - 1);
        assertEquals("[TOMCAT, 2026-12-01 09:00:00, Starting service Catalina]", oRows.get(1).toString());
        // A continuation line is added to the previous record's message after a newline.
        assertEquals("[LOCALHOST, 2026-12-01 09:00:07, StandardContext[/p2pd]: DPR-ERR-2002 The dispatcher could not reach the report service.\n    while forwarding a request]",
            oRows.get(4).toString());
    }
}

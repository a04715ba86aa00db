/*
 * Starts the tool's logging from a copy of the shipped cogconfigipf.xml, with the log file moved
 * into a temp folder. It then logs one audit access indication and reads the written line back.
 * The line is tab-separated with 19 fields, and the test checks them by position. LogIPFControl
 * must be terminated before the file is read.
 */
package com.norbevia.indications;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogIPFControlTest {

	@BeforeAll
	static void pointAtInstallTree() {
		// the startup configuration is read relative to the install tree's bin folder
		System.setProperty("COG_EXEC_PATH", "../install/bin");
	}

	@Test
	void auditIndicationReachesTheRollingLogFile(@TempDir Path dir) throws Exception {
		// the configuration tool's logging configuration, with its log file in the temp folder
		Path log = dir.resolve("cogconfig.log");
		// The path is relative to the working directory, so the test must run from the module
		// folder.
		String shipped = new String(Files.readAllBytes(Paths.get("../install/configuration/cogconfigipf.xml")), "UTF-8");
		Path conf = dir.resolve("cogconfigipf.xml");
		// Forward slashes keep a Windows temp path usable inside the configuration text.
		Files.write(conf, shipped.replace("../logs/cogconfig.log", log.toString().replace('\\', '/')).getBytes("UTF-8"));

		assertTrue(LogIPFControl.initialize(conf.toString()));
		try {
			LogTypedLogger logger = (LogTypedLogger) LogTypedLogger.getInstance("Audit.RTUsage.CAM.test", LogAuditAccessIndication.class);
			LogAuditAccessIndication ind = new LogAuditAccessIndication("CAM", 12);
			ind.setLevel(LogAuditIndication.LogAuditService);
			ind.setRequestID("req-1");
			ind.setOperation(LogAuditIndication.START);
			ind.setObjectType(LogAuditAccessIndication.SESSION);
			ind.setObjectPath("/test");
			ind.setStatus(LogAuditIndication.SUCCESS);
			ind.setLogData("<parameters/>");
			logger.log(ind);
		} finally {
			// Placed in finally, so logging ends even when a call above throws, and it always ends
			// before the file is read.
			LogIPFControl.terminate();
		}

		List lines = Files.readAllLines(log);
		assertEquals(1, lines.size());
		// A limit of -1 keeps trailing empty fields, so the count of 19 includes the empty field
		// 17.
		String[] f = ((String) lines.get(0)).split("\t", -1);
		assertEquals(19, f.length);
		// host:dispatcher port, process, local time, time zone offset
		assertTrue(f[0].endsWith(":9300"), f[0]);
		assertTrue(f[2].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"), f[2]);
		assertEquals("req-1", f[5]);
		assertEquals("CAM", f[9]);
		assertEquals("12", f[10]);
		assertEquals("1", f[11]);
		// the component's service from ../configuration/ipfstartup.xml is part of the logger name
		assertEquals("Audit.RTUsage.cms.CAM.test", f[12]);
		assertEquals("Start", f[13]);
		assertEquals("Session", f[14]);
		assertEquals("/test", f[15]);
		assertEquals("Success", f[16]);
		assertEquals("", f[17]);
		assertEquals("<parameters/>", f[18]);
	}
}

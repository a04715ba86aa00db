/*
 * Checks that LogTCPSocketAppender stores an indication in a recovery file while no listener is
 * reachable, replays it once a listener accepts, and then streams later indications directly. Each
 * record on the wire is the logger name, read with readUTF, followed by the serialized indication,
 * read with readObject. The test finds a free port and logs while nothing listens there, then
 * opens a listener on that port and reads what the appender sends. Afterwards the recovery folders
 * are removed only if the test created them.
 */
package com.norbevia.indications;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Level;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;

class LogTCPSocketAppenderTest {

	@BeforeAll
	static void pointAtInstallTree() {
		System.setProperty("COG_EXEC_PATH", "../install/bin");
	}

	/**
	 * Builds a service-level, successful indication for component LOGSV; only the operation varies
	 * between calls.
	 */
	private static LogAuditAccessIndication indication(String operation) {
		LogAuditAccessIndication ind = new LogAuditAccessIndication("LOGSV", 3);
		ind.setLevel(LogAuditIndication.LogAuditService);
		ind.setOperation(operation);
		ind.setStatus(LogAuditIndication.SUCCESS);
		return ind;
	}

	@Test
	void replaysTheRecoveryFileOnceTheListenerIsUpAndThenSendsDirectly() throws Exception {
		File logs = new File(CCLConfigurationFactory.getInstance().resolveEffectivePath("../logs"));
		File recovery = new File(logs, "recovery");
		// Remembered so cleanup never deletes a recovery folder that existed before the test.
		boolean recoveryExisted = recovery.exists();
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		// a free port with nobody listening on it yet
		ServerSocket probe = new ServerSocket(0, 1, loopback);
		int port = probe.getLocalPort();
		// Closing the probe frees the port, so the first log call finds no listener on it.
		probe.close();

		LogTCPSocketAppender appender = new LogTCPSocketAppender("127.0.0.1", port);
		appender.setName("clientRemote");
		// A short retry delay, so the appender reconnects soon after the listener appears and well
		// within the 10-second accept timeout.
		appender.setReconnectionDelay(200);
		ServerSocket listener = null;
		Socket socket = null;
		try {
			appender.activateOptions();
			LogTypedLogger logger = (LogTypedLogger) LogTypedLogger.getInstance("Remote.test", LogAuditAccessIndication.class);
			logger.setAdditivity(false);
			logger.setLevel(Level.ALL);
			logger.addAppender(appender);

			// the listener is down: the indication goes to the recovery file
			logger.log(indication(LogAuditIndication.START));
			File[] files = new File(recovery, "remote").listFiles();
			// Exactly one file under recovery/remote holds the indication logged while
			// disconnected.
			assertEquals(1, files.length);

			listener = new ServerSocket(port, 1, loopback);
			// Bounds accept and the later reads, so a connection or record that never comes fails
			// the test instead of hanging it.
			listener.setSoTimeout(10000);
			socket = listener.accept();
			socket.setSoTimeout(10000);
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			// The first record read is the one replayed from the recovery file.
			assertEquals("Remote.test", in.readUTF());
			assertEquals("Start", ((LogAuditAccessIndication) in.readObject()).getOperation());

			// connected: the next indication is sent at once, with its long non-ASCII log data whole
			LogAuditAccessIndication stop = indication(LogAuditIndication.STOP);
			// 30000 euro signs take 3 bytes each in modified UTF-8, 90000 bytes, more than the
			// 65535 that one writeUTF string can hold, so the check shows the data arrives whole.
			String logData = new String(new char[30000]).replace('\0', '\u20ac');
			stop.setLogData(logData);
			logger.log(stop);
			assertEquals("Remote.test", in.readUTF());
			LogAuditAccessIndication live = (LogAuditAccessIndication) in.readObject();
			assertEquals("Stop", live.getOperation());
			assertEquals("LOGSV", live.getComponentID());
			assertEquals(logData, live.getLogData());
			// the replayed file is gone
			assertEquals(0, new File(recovery, "remote").listFiles().length);
		} finally {
			appender.close();
			if (socket != null) socket.close();
			if (listener != null) listener.close();
			// Only folders this test created are removed.
			if (!recoveryExisted) {
				new File(recovery, "remote").delete();
				recovery.delete();
			}
		}
	}
}

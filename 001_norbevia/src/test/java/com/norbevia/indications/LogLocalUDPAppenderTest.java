package com.norbevia.indications;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.log4j.Level;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LogLocalUDPAppenderTest {

	@BeforeAll
	static void pointAtInstallTree() {
		System.setProperty("COG_EXEC_PATH", "../install/bin");
	}

	/**
	 * Reads one feedback datagram as the configuration tool's receiver (CnfgCheckLogsThread) does:
	 * the logger name, then the indication.
	 */
	static Object[] receiveFeedback(DatagramSocket ds) throws Exception {
		byte[] buffer = new byte[65536];
		DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
		ds.receive(dp);
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buffer, 0, dp.getLength()));
		return new Object[] { ois.readUTF(), ois.readObject() };
	}

	@Test
	void feedbackAppenderDeliversFatalIndicationsToALoopbackReceiver() throws Exception {
		DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("localhost"));
		LogLocalUDPAppender appender = new LogLocalUDPAppender();
		try {
			receiver.setSoTimeout(10000);
			// the options the generated configuration gives the feedback appender
			appender.setName(LogIPFConfigure.FEEDBACK_APPENDER);
			appender.setPort(receiver.getLocalPort());
			appender.setThreshold(Level.FATAL);
			appender.activateOptions();
			LogTypedLogger logger = (LogTypedLogger) LogTypedLogger.getInstance("Feedback.test", LogAuditAccessIndication.class);
			logger.setAdditivity(false);
			logger.setLevel(Level.ALL);
			logger.addAppender(appender);

			// below the threshold: not sent
			LogAuditAccessIndication request = new LogAuditAccessIndication("CAM", 1);
			request.setLevel(LogAuditIndication.LogAuditRequest);
			request.setOperation(LogAuditIndication.QUERY);
			logger.log(request);

			LogAuditAccessIndication ind = new LogAuditAccessIndication("DISP", 7);
			ind.setLevel(LogAuditIndication.LogAuditService);
			ind.setOperation(LogAuditIndication.STARTSERVICE);
			ind.setObjectType(LogAuditAccessIndication.DISPATCHER);
			ind.setStatus(LogAuditIndication.SUCCESS);
			logger.log(ind);

			Object[] got = receiveFeedback(receiver);
			assertEquals("Feedback.test", got[0]);
			assertTrue(got[1] instanceof LogAuditAccessIndication);
			LogAuditAccessIndication read = (LogAuditAccessIndication) got[1];
			assertEquals("DISP", read.getComponentID());
			assertEquals("StartService", read.getOperation());
			assertEquals("Dispatcher", read.getObjectType());
			assertEquals("Success", read.getStatus());
		} finally {
			appender.close();
			receiver.close();
		}
	}
}

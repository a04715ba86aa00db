/*
 * Checks end to end that the feedback appender sends only indications at or above its threshold
 * over UDP, and that the configuration tool's receiver thread turns them into task-dialog lines. A
 * receiver thread listens on a loopback socket and passes each formatted line to a Lines
 * collector, which the test reads back in order. A hand-built packet carrying a foreign
 * serializable object comes first, and the test expects it to produce no line and no
 * deserialization.
 */
package com.norbevia.indications;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.crconfig.CnfgCheckLogsThread;
import com.norbevia.crconfig.ICnfgFeedback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LogLocalUDPAppenderTest {

	/**
	 * Runs once before the test, so the property is set before any appender or logger is built.
	 */
	@BeforeAll
	static void pointAtInstallTree() {
		System.setProperty("COG_EXEC_PATH", "../install/bin");
	}

	/**
	 * The configuration tool's window hears the feedback as the user sees it: the receiver thread
	 * (CnfgCheckLogsThread) formats each access indication into a line of the task dialog.
	 */
	static class Lines implements ICnfgFeedback {
		/**
		 * Raw list shared by the receiver thread (writer) and the test thread (reader), guarded by
		 * the object's monitor.
		 */
		final List lines = new ArrayList();

		public synchronized void showInformational(String message) {
			lines.add(message);
			notifyAll();
		}

		synchronized String next() throws InterruptedException {
			// Ten-second deadline; wait(500) wakes early on notifyAll and the loop re-checks, so a
			// line that never arrives gives null instead of blocking forever.
			long end = System.currentTimeMillis() + 10000;
			while (lines.isEmpty() && System.currentTimeMillis() < end)
				wait(500);
			return lines.isEmpty() ? null : (String) lines.remove(0);
		}

		public void showError(String message) { }
		public void showWarning(String message) { }
		public void invalidateParameter(String parameterPath) { }
		public boolean promptForConfirmation(String message) { return true; }
		public String prompt(String promptSpec) { return null; }
	}

	/** Another serializable class, which counts the objects of it that are read. */
	static class Other implements Serializable {
		static int read;

		/**
		 * Counts each deserialization so the test can prove the receiver never read the object;
		 * the count is static and is never reset between tests.
		 */
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			read++;
		}
	}

	@Test
	void feedbackAppenderDeliversFatalIndicationsToALoopbackReceiver() throws Exception {
		// Port 0 takes any free port; binding to localhost keeps all traffic on loopback.
		DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("localhost"));
		Lines feedback = new Lines();
		CnfgCheckLogsThread thread = new CnfgCheckLogsThread(feedback, "start", receiver);
		LogLocalUDPAppender appender = new LogLocalUDPAppender();
		try {
			thread.start();
			// a packet of the feedback's form that holds no indication: nothing of it is built
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeUTF("Feedback.test");
			out.writeObject(new Other());
			out.close();
			DatagramSocket sender = new DatagramSocket();
			// Sent before the appender is active, so if it were mistaken for an indication it
			// would become the first line the test reads.
			sender.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), receiver.getLocalSocketAddress()));
			sender.close();

			// the options the generated configuration gives the feedback appender
			appender.setName(LogIPFConfigure.FEEDBACK_APPENDER);
			// The appender targets the receiver's chosen port, which is known only at run time.
			appender.setPort(receiver.getLocalPort());
			appender.setThreshold(Level.FATAL);
			appender.activateOptions();
			LogTypedLogger logger = (LogTypedLogger) LogTypedLogger.getInstance("Feedback.test", LogAuditAccessIndication.class);
			// Without this, events would also reach parent appenders; Level.ALL on the next line
			// leaves all filtering to the appender's FATAL threshold.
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

			ind = new LogAuditAccessIndication("DISP", 8);
			ind.setLevel(LogAuditIndication.LogAuditService);
			ind.setOperation(LogAuditIndication.STARTSERVICE);
			ind.setObjectType(LogAuditAccessIndication.DISPATCHER);
			ind.setStatus(LogAuditIndication.FAILURE);
			ind.setErrorMessage("<messages><message><messageString>DPR-ERR-1001 The port is in use.</messageString></message></messages>");
			logger.log(ind);

			// the request, logged first, would be the first line had it been sent
			String line = feedback.next();
			// The first line must be the success indication: an eight-character timestamp, then
			// the quoted object type, operation and status.
			assertTrue(line != null && line.matches("\\d\\d:\\d\\d:\\d\\d, 'Dispatcher', 'StartService', 'Success'\\."), line);
			// substring(10) drops the "HH:MM:SS, " prefix (8 characters plus comma and space); the
			// XML error becomes just its messageString text after a newline.
			assertEquals("'Dispatcher', 'StartService', 'Failure'.\nDPR-ERR-1001 The port is in use.", feedback.next().substring(10));
			assertEquals(0, Other.read);
		} finally {
			// Stops sending first, then interrupts the receiver and waits at most ten seconds for
			// it to finish.
			appender.close();
			thread.interrupt();
			thread.join(10000);
		}
	}
}

/*
 * Checks the console's -alert mode: with the restored alert settings, a message code appended
 * twice to the server log within the window must produce one mail. A daemon thread plays a minimal
 * SMTP server on the loopback SMTP port and queues the full dialogue of each session. A second
 * daemon thread runs LogConsole with -alert, which does not return. The test gives the monitor
 * time to start, appends two records, then waits for a queued dialogue and checks its recipient,
 * subject and body.
 */
package com.norbevia.logcon;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** -alert: mails the alert's address when its code is seen count times within its window. */
class AlertMonitorTest {

    @Test
    void mailsWhenTheCodeIsSeenCountTimes() throws Exception {
        RunFolder.restore(); // alerts.xml: DPR-ERR-2002 twice in 5 minutes, mail admin@localhost via 127.0.0.1
        // Capacity 4; serveSmtp uses offer, so any dialogue beyond that is dropped rather than
        // blocking the server thread.
        BlockingQueue<String> oMails = new ArrayBlockingQueue<>(4);
        // the monitor names the SMTP host only, so the mail goes to the SMTP port on it
        try (ServerSocket oServer = new ServerSocket(25, 5, InetAddress.getLoopbackAddress())) {
            Thread oSmtp = new Thread(() -> serveSmtp(oServer, oMails));
            oSmtp.setDaemon(true);
            oSmtp.start();

            Thread oMonitor = new Thread(() -> new LogConsole(new String[] {"-alert"}));
            oMonitor.setDaemon(true); // the monitor runs until the program ends
            oMonitor.start();
            // Gives the monitor time to start watching the log before records are appended, so
            // both are seen as new.
            Thread.sleep(1500);
            try (PrintWriter oLog = new PrintWriter(new FileWriter("../logs/cogserver.log", true))) {
                oLog.println("127.0.0.1:9300\t4312\t2026-12-01 10:00:00.000\tDPR-ERR-2002 The dispatcher could not reach the report service.");
                // Flushed, then a pause, so the two records reach the log, and the monitor, as
                // separate writes.
                oLog.flush();
                Thread.sleep(1200);
                oLog.println("127.0.0.1:9300\t4312\t2026-12-01 10:00:01.000\tDPR-ERR-2002 The dispatcher could not reach the report service.");
            }
            // Waits up to 15 seconds; null means the count was never reached or no mail was sent.
            String oMail = oMails.poll(15, TimeUnit.SECONDS);
            assertNotNull(oMail, "no mail arrived");
            assertTrue(oMail.contains("RCPT TO:<admin@localhost>"), oMail);
            assertTrue(oMail.contains("Subject: Norbevia Logging Monitor DPR-ERR-2002"), oMail);
            // The mail must quote the time of the second record, the one that reached the count.
            assertTrue(oMail.contains("10:00:01.000"), oMail);
        }
    }

    /** A minimal SMTP listener: accepts each message and queues the whole dialogue. */
    private static void serveSmtp(ServerSocket oServer, BlockingQueue<String> oMails) {
        // Any exception ends the loop and the thread, including accept failing once the
        // try-with-resources closes the server socket.
        try {
            while (true) {
                try (Socket oSocket = oServer.accept()) {
                    BufferedReader oIn = new BufferedReader(new InputStreamReader(oSocket.getInputStream(), "US-ASCII"));
                    PrintWriter oOut = new PrintWriter(oSocket.getOutputStream(), true);
                    StringBuilder oDialogue = new StringBuilder();
                    // The 220 greeting goes first, since an SMTP client waits for it before
                    // sending its first command.
                    oOut.print("220 localhost\r\n");
                    oOut.flush();
                    String oLine;
                    boolean bData = false;
                    while ((oLine = oIn.readLine()) != null) {
                        oDialogue.append(oLine).append('\n');
                        // Inside DATA every line is message body until a line of just "."; body
                        // lines are recorded but not answered.
                        if (bData) {
                            if (oLine.equals(".")) {
                                bData = false;
                                oOut.print("250 queued\r\n");
                            }
                        } else if (oLine.startsWith("DATA")) {
                            bData = true;
                            oOut.print("354 go on\r\n");
                        } else if (oLine.startsWith("QUIT")) {
                            oOut.print("221 bye\r\n");
                            oOut.flush();
                            // QUIT ends this session; a client closing the connection also ends
                            // it, since readLine then returns null.
                            break;
                        } else {
                            oOut.print("250 ok\r\n");
                        }
                        oOut.flush();
                    }
                    // The whole session, commands and body together, is queued once per connection
                    // after the session ends.
                    oMails.offer(oDialogue.toString());
                }
            }
        } catch (Exception oException) {
            // listener closed
        }
    }
}

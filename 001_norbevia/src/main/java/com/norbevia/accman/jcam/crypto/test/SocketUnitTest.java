/*
 * The two halves of an echo check over the library's secure sockets. testServerSocket listens on
 * host and port, accepts one client, echoes its first line and closes. testSocket connects through
 * CAMFactory.createSocket, sends LINE and requires the same line back. The server blocks in
 * accept, so it has to be listening before the client connects, from another thread or process.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.misc.JVMEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Secure sockets of this trust domain. The server test listens on host and port with the
 * library's SSL server socket factory and answers one client's line; the client test opens a
 * secure socket with CAMFactory.createSocket, sends a line and reads the answer.
 */
public class SocketUnitTest {

    /**
     * The line the client sends and expects back unchanged.
     */
    private static final String LINE = "SocketUnitTest";

    /**
     * Serves one client. Returns true when a client sent a line and got it back.
     */
    public boolean testServerSocket(String host, Integer port) {
        try {
            TestUtil.createFactory();
            // The server binds to the address of host alone and asks for a backlog of one pending
            // connection.
            ServerSocket server = JVMEnvironment.getInstance().getSSLServerSocketFactory()
                .createServerSocket(port.intValue(), 1, InetAddress.getByName(host));
            System.out.print("SocketUnitTest: Waiting for a client on " + host + ":" + port + "... ");
            Socket client = server.accept();
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            String line = in.readLine();
            PrintWriter out = new PrintWriter(client.getOutputStream(), true);
            // A null line is echoed as the text "null"; the null check comes only after both
            // sockets are closed.
            out.println(line);
            client.close();
            server.close();
            if (line == null) {
                System.out.println("FAIL (no line)");
                return false;
            }
            System.out.println("OK! (" + line + ")");
        }
        catch (Exception e) {
            TestUtil.failed(e);
            return false;
        }
        return true;
    }

    /**
     * Returns true when the server sent back the line.
     */
    public boolean testSocket(String host, int port) {
        try {
            CAMFactory cf = TestUtil.createFactory();
            System.out.print("SocketUnitTest: Connecting to " + host + ":" + port + "... ");
            Socket socket = cf.createSocket(host, port, true);
            // A read timeout of 30 × 1000 ms makes a silent server end the test with an exception
            // instead of blocking.
            socket.setSoTimeout(30 * 1000);
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            out.println(LINE);
            String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
            socket.close();
            // A null line, which readLine returns when the server closed without answering, fails
            // here.
            if (!LINE.equals(line)) {
                System.out.println("FAIL (" + line + ")");
                return false;
            }
            System.out.println("OK!");
        }
        catch (Exception e) {
            TestUtil.failed(e);
            return false;
        }
        return true;
    }
}

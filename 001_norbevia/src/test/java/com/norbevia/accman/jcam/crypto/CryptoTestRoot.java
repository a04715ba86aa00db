/*
 * Builds the folder layout and startup configuration the crypto library reads, then points
 * COG_ROOT at the folder. create() must run before configToolFactory(), because the property is
 * set only at the end of create(). The content manager URL uses a port with no listener.
 */
package com.norbevia.accman.jcam.crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * A fresh install folder for the crypto tests: bin/ and configuration/cogstartup.xml, found by
 * the library through the COG_ROOT property. The content manager URL is a closed loopback port,
 * so a peer request fails at once. Each test class runs in its own JVM (the library keeps its
 * configuration and keystores for the life of the JVM).
 */
public class CryptoTestRoot {

    public static void create(File root) throws Exception {
        create(root, "");
    }

    /**
     * @param parameters further crn:parameter elements of the startup configuration
     */
    public static void create(File root, String parameters) throws Exception {
        // Both folders are created, with their parents, before the configuration file is written
        // into one of them.
        new File(root, "bin").mkdirs();
        new File(root, "configuration").mkdirs();
        // Port 0 on loopback picks a free port, and closing the probe leaves that port with no
        // listener.
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int closedPort = probe.getLocalPort();
        probe.close();
        String startup = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<crn:parameters xmlns:crn=\"http://developer.norbevia.com/schemas/crconfig/1/\">\n"
            + "<crn:parameter name=\"cmURIs\"><crn:value>http://127.0.0.1:" + closedPort + "/p2pd/servlet</crn:value></crn:parameter>\n"
            + "<crn:parameter name=\"signingKeyPairSize\"><crn:value>1024</crn:value></crn:parameter>\n"
            + "<crn:parameter name=\"encryptionKeyPairSize\"><crn:value>1024</crn:value></crn:parameter>\n"
            + parameters
            + "</crn:parameters>\n";
        FileOutputStream out = new FileOutputStream(new File(root, "configuration/cogstartup.xml"));
        out.write(startup.getBytes("UTF-8"));
        out.close();
        // The canonical path gives the library an absolute root, whatever the working directory.
        System.setProperty("COG_ROOT", root.getCanonicalPath());
    }

    /**
     * A factory initialized as the configuration tool initializes it.
     */
    public static CAMFactory configToolFactory() throws CAMCryptoException {
        CAMFactory factory = new CAMFactory();
        // The initialize document uses the same service ID the configuration tool uses, encoded
        // with the platform charset.
        factory.initialize("<initializeDocument><serviceID>CAMconfig</serviceID></initializeDocument>".getBytes());
        return factory;
    }
}

/*
 * Runs three CAMFactory checks in order and prints a line for each step. A normal factory set up
 * through TestUtil must succeed. An initialize document without a service id must throw, and a
 * factory that was never initialized must refuse to create a signing session.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.CAMFactory;

/**
 * Creates a CAM factory and initializes it: a document naming a service is accepted, a document
 * without a service id is refused, and a factory that was never initialized hands out no session.
 */
public class CAMFactoryInitTest {

    /**
     * Returns 0 on success, -1 on failure.
     */
    public int testCAMFactoryInit() {
        System.out.print("CAMFactoryInitTest: Initializing a CAM factory... ");
        try {
            TestUtil.createFactory();
        }
        catch (Exception e) {
            // A failure in the first step ends the test with the value TestUtil.failed returns.
            return TestUtil.failed(e);
        }
        System.out.println("OK!");

        System.out.print("CAMFactoryInitTest: Initializing without a service id... ");
        try {
            new CAMFactory().initialize("<initializeDocument></initializeDocument>".getBytes());
            System.out.println("FAIL (accepted)");
            return -1;
        }
        catch (CAMCryptoException e) {
            System.out.println("OK! (" + e.getMessage() + ")");
        }

        System.out.print("CAMFactoryInitTest: Creating a session from an uninitialized factory... ");
        try {
            new CAMFactory().createSigningSession();
            System.out.println("FAIL (created)");
            return -1;
        }
        catch (CAMCryptoException e) {
            System.out.println("OK! (" + e.getMessage() + ")");
        }
        return 0;
    }
}

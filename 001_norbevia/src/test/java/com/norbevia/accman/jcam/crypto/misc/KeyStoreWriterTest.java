/*
 * Creates the CA, signing and encryption key pairs and the CSK in a fresh temp install root, all
 * in one test. It then checks that a second creation of each throws KeysAlreadyExistException and
 * that none of the four expiry checks reports a key as expiring.
 */
package com.norbevia.accman.jcam.crypto.misc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.accman.jcam.crypto.CryptoTestRoot;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class KeyStoreWriterTest {

    @TempDir
    File root;

    @Test
    @Timeout(120)
    void createsKeysOnceAndReportsThemValid() throws Exception {
        // The root has to be laid out and the factory set up before any KeyStoreWriter call, since
        // those calls write under this root.
        CryptoTestRoot.create(root);
        CryptoTestRoot.configToolFactory();

        KeyStoreWriter.createCAKeyPair();
        KeyStoreWriter.createSigningKeyPair();
        KeyStoreWriter.createEncryptionKeyPair();
        KeyStoreWriter.createCSK();
        // Creating the CSK leaves configuration/csk/csk.txt as a file in the root.
        assertTrue(new File(root, "configuration/csk/csk.txt").isFile());

        assertThrows(KeysAlreadyExistException.class, () -> KeyStoreWriter.createCAKeyPair());
        assertThrows(KeysAlreadyExistException.class, () -> KeyStoreWriter.createSigningKeyPair());
        assertThrows(KeysAlreadyExistException.class, () -> KeyStoreWriter.createEncryptionKeyPair());
        assertThrows(KeysAlreadyExistException.class, () -> KeyStoreWriter.createCSK());

        // Keys created a moment ago are expected to make every expiry check return false.
        assertFalse(KeyExpiryChecker.checkForCAKeyExpiry());
        assertFalse(KeyExpiryChecker.checkForSigningKeyExpiry());
        assertFalse(KeyExpiryChecker.checkForEncryptionKeyExpiry());
        assertFalse(KeyExpiryChecker.checkForCSKExpiry());
    }
}

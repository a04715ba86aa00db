/*
 * Checks that renewing an expired CSK keeps earlier HMACs verifiable. With a zero-day lifetime the
 * key expires at once, so the MAC made after the expiry check comes from another key, while the
 * first MAC still verifies.
 */
package com.norbevia.accman.jcam.crypto;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.accman.jcam.crypto.misc.KeyExpiryChecker;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class CSKRenewalTest {

    @TempDir
    File root;

    @Test
    @Timeout(120)
    void dataOfARenewedCSKStaysVerifiable() throws Exception {
        // a lifetime of 0 days: the CSK has expired as soon as it exists
        CryptoTestRoot.create(root, "<crn:parameter name=\"cskLifetime\"><crn:value>0</crn:value></crn:parameter>\n");
        CAMFactory factory = CryptoTestRoot.configToolFactory();
        factory.createConfiguringSession().configure();
        // The short sleeps move the clock past the key's creation time before each use and check.
        Thread.sleep(5);

        SigningSession session = factory.createSigningSession();
        byte[] first = session.hmac("data".getBytes());
        Thread.sleep(5);
        // The check is expected to report expiry, and the differing MACs below show that a new key
        // took over.
        assertTrue(KeyExpiryChecker.checkForCSKExpiry());
        byte[] second = session.hmac("data".getBytes());

        assertFalse(Arrays.equals(first, second));
        assertTrue(session.hmacVerify(first, "data".getBytes()));
        assertTrue(session.hmacVerify(second, "data".getBytes()));
    }
}

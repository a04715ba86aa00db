/*
 * Creates a Canonical XML 1.0 canonicalizer without comments on every get and wraps it with no
 * pool, so release drops it.
 */
package com.norbevia.accman.jcam.crypto.objectpools;

import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.Canonicalizer;

/**
 * Hands out XML canonicalizers (Canonical XML 1.0 without comments). A canonicalizer remembers
 * the namespace declarations it has written, so its output depends on what it canonicalized
 * before: each get() gives a fresh one, and release() drops it. The callers' sequence of
 * subtrees within one borrow is then the same when a value is made and when it is checked.
 */
public class CanonicalizerPool {

    private static CanonicalizerPool s_instance = new CanonicalizerPool();

    public static CanonicalizerPool getInstance() {
        return s_instance;
    }

    public PooledObject get() throws Exception {
        // Init.init runs on every get so the XML security library is set up before the first
        // canonicalizer is made.
        Init.init();
        // The null pool is what makes release do nothing for these objects.
        return new PooledObject(Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS), null);
    }
}

/*
 * Lends out identity Transformers from a shared free list, creating a new one through
 * TransformerFactory only when none is free.
 */
package com.norbevia.accman.jcam.crypto.objectpools;

import java.util.LinkedList;

import javax.xml.transform.TransformerFactory;

/**
 * Pool of identity transformers, used to serialize DOM documents.
 */
public class TransformerPool {

    private static TransformerPool s_instance = new TransformerPool();

    private LinkedList free = new LinkedList();

    public static TransformerPool getInstance() {
        return s_instance;
    }

    public PooledObject get() throws Exception {
        Object transformer = PooledObject.take(free);
        if (transformer == null) {
            // newTransformer with no stylesheet gives the identity transform, which copies its
            // source unchanged.
            transformer = TransformerFactory.newInstance().newTransformer();
        }
        return new PooledObject(transformer, free);
    }
}

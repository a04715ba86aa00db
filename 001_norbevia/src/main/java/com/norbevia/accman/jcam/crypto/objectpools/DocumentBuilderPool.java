/*
 * Lends out namespace aware DocumentBuilders, reusing released ones from a shared free list before
 * creating new ones.
 */
package com.norbevia.accman.jcam.crypto.objectpools;

import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Pool of namespace aware DOM document builders.
 */
public class DocumentBuilderPool {

    private static DocumentBuilderPool s_instance = new DocumentBuilderPool();

    private LinkedList free = new LinkedList();

    public static DocumentBuilderPool getInstance() {
        return s_instance;
    }

    public PooledObject get() throws Exception {
        // take locks the list, so concurrent get and release calls do not corrupt it.
        Object builder = PooledObject.take(free);
        if (builder == null) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is set only on new builders; reused ones already have it.
            factory.setNamespaceAware(true);
            builder = factory.newDocumentBuilder();
        }
        return new PooledObject(builder, free);
    }
}

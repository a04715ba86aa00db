/*
 * Wraps a lent object together with the free list it came from. release appends the object to the
 * end of that list and take removes from the front, both under the list's own lock. The list
 * therefore works as a queue shared by get and release.
 */
package com.norbevia.accman.jcam.crypto.objectpools;

import java.util.LinkedList;

/**
 * An object lent out by one of the pools. release() hands it back, so the next caller can reuse
 * it; an object that is not released is simply dropped. An object of no pool is dropped on
 * release too.
 */
public class PooledObject {

    private Object object;
    private LinkedList pool;

    PooledObject(Object object, LinkedList pool) {
        this.object = object;
        this.pool = pool;
    }

    public Object getObject() {
        return object;
    }

    public void release() {
        // Objects created with no list, as the canonicalizers are, are simply dropped.
        if (pool == null) {
            return;
        }
        synchronized (pool) {
            pool.addLast(object);
        }
    }

    /**
     * Takes a free object from the pool, or null when none is free.
     */
    static Object take(LinkedList pool) {
        synchronized (pool) {
            return pool.isEmpty() ? null : pool.removeFirst();
        }
    }
}

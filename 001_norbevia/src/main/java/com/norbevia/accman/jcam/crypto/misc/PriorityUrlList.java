/*
 * Keeps the peer URLs in try order, hands out snapshot iterators and moves a URL that answered to
 * the front.
 */
package com.norbevia.accman.jcam.crypto.misc;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The URLs of the peers, in the order they should be tried. The URL that last answered is moved
 * to the front, so it is tried first next time.
 */
public class PriorityUrlList {

    private List urls = new ArrayList();

    public PriorityUrlList(List urls) {
        // The caller's list is copied, so later changes to it have no effect here.
        this.urls.addAll(urls);
    }

    /**
     * Iterates over a copy, so the order may change while it is used.
     */
    public synchronized Iterator iterator() {
        return new ArrayList(urls).iterator();
    }

    public synchronized void urlWasValid(URL url) {
        // A URL not in the list is ignored rather than added; for the list A, B, C, urlWasValid(C)
        // gives C, A, B.
        if (urls.remove(url)) {
            urls.add(0, url);
        }
    }
}

package com.norbevia.CAM_AAA.authentication;

import java.util.Locale;

/**
 * An object of a namespace: its ID within the namespace, its names by locale and its place in the
 * namespace's tree.
 */
public interface IBaseClass {

    public String getObjectID();

    /**
     * The objects above this one inside its namespace, outermost first; null or empty at the top.
     */
    public IBaseClass[] getAncestors();

    public Locale[] getAvailableNameLocales();

    /**
     * Null when there is no name in the locale.
     */
    public String getName(Locale theLocale);

    public boolean getHasChildren();
}

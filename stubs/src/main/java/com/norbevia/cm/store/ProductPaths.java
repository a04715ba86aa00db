/*
 * Part of the content manager stand-in (see CMCADataStore): resolves a path relative to the bin
 * folder the way the product does, through the startup configuration API of the crypto library's
 * module, which is looked up at run time (the stand-ins are built before it).
 */
package com.norbevia.cm.store;

public class ProductPaths {

    public static String resolve(String path) {
        try {
            Class factory = Class.forName("com.norbevia.cclcfgapi.CCLConfigurationFactory");
            Object ccl = factory.getMethod("getInstance").invoke(null);
            return (String) factory.getMethod("resolveEffectivePath", String.class).invoke(ccl, path);
        } catch (Exception e) {
            return path;
        }
    }
}

package com.norbevia.CAM_AAA.authentication;

/**
 * A namespace: the provider object a namespace configuration is loaded into. Its object ID is the
 * namespace ID.
 */
public interface INamespace extends IBaseClass {

    /**
     * Called once after loading. The configuration's object ID is the namespace ID and its name the
     * namespace's display name.
     */
    public void init(IBaseClass theNamespaceConfiguration) throws UnrecoverableException;

    /**
     * Called once before the namespace is dropped.
     */
    public void destroy();

    public String[] getCapabilities();

    public void setNamespaceFormat(String theNamespaceFormat) throws UnrecoverableException;
}

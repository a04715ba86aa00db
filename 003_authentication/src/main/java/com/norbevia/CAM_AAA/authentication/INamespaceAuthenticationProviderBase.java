package com.norbevia.CAM_AAA.authentication;

/**
 * What every authentication provider does besides logging on.
 */
public interface INamespaceAuthenticationProviderBase extends INamespace {

    public void logoff(IVisa theVisa, IBiBusHeader2 theRequest) throws UnrecoverableException;
}

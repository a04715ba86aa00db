package com.norbevia.CAM_AAA.authentication;

/**
 * A provider that turns a request into trusted credentials for another namespace instead of
 * logging the user on itself.
 */
public interface INamespaceTrustedSignonProvider extends INamespace {

    public void processLogonRequest(ITrustedSignonRequest theRequest) throws UnrecoverableException;
}

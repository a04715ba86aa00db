package com.norbevia.CAM_AAA.authentication;

/**
 * An authentication provider of the second kind: it is handed the request itself.
 */
public interface INamespaceAuthenticationProvider2 extends INamespaceAuthenticationProviderBase {

    /**
     * Returns the visa of the user the request identifies. Throws UserRecoverableException to ask
     * the user for values, SystemRecoverableException to ask the client for them.
     */
    public IVisa logon(IBiBusHeader2 theRequest) throws UnrecoverableException;

    public IQueryResult search(IVisa theVisa, ISearchExpression theQuery) throws UnrecoverableException;
}

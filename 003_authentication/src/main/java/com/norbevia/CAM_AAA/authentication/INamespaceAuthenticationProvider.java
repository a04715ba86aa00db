package com.norbevia.CAM_AAA.authentication;

/**
 * An authentication provider of the first kind: it sees the request through a read-only view.
 */
public interface INamespaceAuthenticationProvider extends INamespaceAuthenticationProviderBase {

    /**
     * Returns the visa of the user the request identifies. Throws UserRecoverableException to ask
     * the user for values, SystemRecoverableException to ask the client for them.
     */
    public IVisa logon(IBiBusHeader2 theRequest) throws UnrecoverableException;

    public IQueryResult search(IVisa theVisa, ISearchExpression theQuery) throws UnrecoverableException;
}

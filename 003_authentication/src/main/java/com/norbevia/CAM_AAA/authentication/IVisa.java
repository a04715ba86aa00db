package com.norbevia.CAM_AAA.authentication;

/**
 * What a logon gives: the user's account and the groups and roles the user holds.
 */
public interface IVisa {

    public IAccount getAccount();

    public IGroup[] getGroups();

    public IRole[] getRoles();

    public ICredential generateCredential(IBiBusHeader2 theRequest) throws UnrecoverableException;

    public ITrustedCredential generateTrustedCredential(IBiBusHeader2 theRequest) throws UnrecoverableException;
}

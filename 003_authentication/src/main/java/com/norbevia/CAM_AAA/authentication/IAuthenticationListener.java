package com.norbevia.CAM_AAA.authentication;

/**
 * Told of each logon, logoff and expired logon. The namespace ID and user ID are null when the
 * event document does not carry them.
 */
public interface IAuthenticationListener {

    public void logon(String thePassportID, String theNamespaceID, String theUserID, IBiBusHeader2 theRequest)
        throws UnrecoverableException;

    public void logoff(String thePassportID, String theNamespaceID, String theUserID, IBiBusHeader2 theRequest)
        throws UnrecoverableException;

    public void logonExpired(String thePassportID, String theNamespaceID, String theUserID, IBiBusHeader2 theRequest)
        throws UnrecoverableException;
}

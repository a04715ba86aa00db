package com.norbevia.CAM_AAA.authentication;

/**
 * Asks the client, not the user, for values: either the named variables of the next request, or
 * an opaque security context handed back in the next request.
 */
public class SystemRecoverableException extends UnrecoverableException {

    private String[] requestedVars;
    private byte[] securityContext;

    public SystemRecoverableException(String theCaption, String theMessage, String[] theRequestedVars)
    {
        super(theCaption, theMessage);
        requestedVars = theRequestedVars;
    }

    public SystemRecoverableException(String theCaption, String theMessage, byte[] theSecurityContext)
    {
        super(theCaption, theMessage);
        securityContext = theSecurityContext;
    }

    /**
     * Null when the exception carries a security context instead.
     */
    public String[] getRequestedVars()
    {
        return requestedVars;
    }

    public byte[] getSecurityContext()
    {
        return securityContext;
    }
}

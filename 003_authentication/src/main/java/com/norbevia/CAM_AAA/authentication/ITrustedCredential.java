package com.norbevia.CAM_AAA.authentication;

/**
 * Named values another namespace accepts as proof of the user's identity.
 */
public interface ITrustedCredential {

    public String[] getCredentialNames();

    public String[] getCredentialValue(String theName);
}

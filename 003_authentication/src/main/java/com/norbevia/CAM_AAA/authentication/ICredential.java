package com.norbevia.CAM_AAA.authentication;

/**
 * Named values that let the user log on again.
 */
public interface ICredential {

    public String[] getCredentialNames();

    public String[] getCredentialValue(String theName);
}

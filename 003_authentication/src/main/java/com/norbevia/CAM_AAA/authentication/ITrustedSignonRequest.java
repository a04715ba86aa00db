package com.norbevia.CAM_AAA.authentication;

/**
 * The request a trusted signon provider works on: it may read trusted values and change what the
 * request carries on to the namespace that logs the user on.
 */
public interface ITrustedSignonRequest extends IBiBusHeader2 {

    public String[] getTrustedCredentialValue(String theName);

    public String[] getTrustedEnvVarValue(String theName);

    public void addTrustedEnvVar(String theName, String theValue);

    public void removeCredential(String theName);

    public void removeTrustedCredential(String theName);

    public void removeEnvVar(String theName);
}

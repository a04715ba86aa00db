/*
 * Writes one line to standard output for each logon, logoff and expired logon reported to it,
 * naming the user, the namespace and the passport ID. It keeps no state, so the three calls may
 * come in any order, and the request header passed with each call is never read.
 */
package com.norbevia.CAM_AAA.authentication.example;

import com.norbevia.CAM_AAA.authentication.IAuthenticationListener;
import com.norbevia.CAM_AAA.authentication.IBiBusHeader2;

/**
 * An authentication listener for the proxy example: prints each event it hears.
 */
public class ExampleListener implements IAuthenticationListener {

    /**
     * Strings are concatenated as given, so a null ID prints as null instead of failing.
     */
    public void logon(String thePassportID, String theNamespaceID, String theUserID, IBiBusHeader2 theRequest)
    {
        System.out.println("ExampleListener: logon of '" + theUserID + "' in namespace '" + theNamespaceID + "', passport " + thePassportID);
    }

    public void logoff(String thePassportID, String theNamespaceID, String theUserID, IBiBusHeader2 theRequest)
    {
        System.out.println("ExampleListener: logoff of '" + theUserID + "' in namespace '" + theNamespaceID + "', passport " + thePassportID);
    }

    public void logonExpired(String thePassportID, String theNamespaceID, String theUserID, IBiBusHeader2 theRequest)
    {
        System.out.println("ExampleListener: expired logon of '" + theUserID + "' in namespace '" + theNamespaceID + "', passport " + thePassportID);
    }
}

package com.norbevia.CAM_AAA.authentication;

import java.util.Locale;

/**
 * The request a provider logs a user on from: action, passport, locales and the values the client
 * sent. Each getter of values returns null when the request has no value of that name.
 */
public interface IBiBusHeader2 {

    public String[] getFormFieldValue(String theName);

    public String[] getCookieValue(String theName);

    public String[] getEnvVarValue(String theName);

    public Locale getProductLocale();

    public Locale getContentLocale();

    public String getAction();

    public String getPassportID();
}

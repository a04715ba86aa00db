package com.norbevia.CAM_AAA.authentication;

import java.util.Locale;

/**
 * A user account. Any getter may return null for a value the provider does not have.
 */
public interface IAccount extends IUiClass {

    public String getBusinessPhone();

    public String getEmail();

    public String getFaxPhone();

    public String getGivenName();

    public String getHomePhone();

    public String getMobilePhone();

    public String getPagerPhone();

    public String getPostalAddress();

    public String getSurname();

    public String getUserName();

    public Locale getContentLocale();

    public Locale getProductLocale();

    /**
     * Names of the provider's own properties of the account, or null.
     */
    public String[] getCustomPropertyNames();

    public String[] getCustomPropertyValue(String theName);
}

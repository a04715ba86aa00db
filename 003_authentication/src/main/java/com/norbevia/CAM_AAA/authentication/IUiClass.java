package com.norbevia.CAM_AAA.authentication;

import java.util.Locale;

/**
 * An object that also carries a description by locale.
 */
public interface IUiClass extends IBaseClass {

    /**
     * Null when there is no description in the locale.
     */
    public String getDescription(Locale theLocale);

    public Locale[] getAvailableDescriptionLocales();
}

/*
 * Holds the name and value given at construction; no method changes them.
 */
package com.norbevia.CAM_AAA.authentication;

public class HiddenDisplayObject implements IHiddenDisplayObject {

    private String name;
    private String value;

    public HiddenDisplayObject(String theName, String theValue)
    {
        name = theName;
        value = theValue;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}

package com.norbevia.CAM_AAA.authentication;

/**
 * One option of a select display object.
 */
public interface ISelectOption {

    public String getID();

    public String getValue();

    public boolean isSelectedByDefault();
}

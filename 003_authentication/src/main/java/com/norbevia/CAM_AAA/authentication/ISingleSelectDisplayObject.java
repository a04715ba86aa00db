package com.norbevia.CAM_AAA.authentication;

/**
 * A choice of one option.
 */
public interface ISingleSelectDisplayObject extends IDisplayObject {

    public String getCaption();

    public ISelectOption[] getOptions();
}

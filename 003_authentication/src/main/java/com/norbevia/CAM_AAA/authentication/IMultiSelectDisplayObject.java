package com.norbevia.CAM_AAA.authentication;

/**
 * A choice of any number of options.
 */
public interface IMultiSelectDisplayObject extends IDisplayObject {

    public String getCaption();

    public ISelectOption[] getOptions();
}

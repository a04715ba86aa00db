package com.norbevia.CAM_AAA.authentication;

/**
 * A text field whose input is not shown, e.g. a password.
 */
public interface ITextNoEchoDisplayObject extends IDisplayObject {

    public String getCaption();
}

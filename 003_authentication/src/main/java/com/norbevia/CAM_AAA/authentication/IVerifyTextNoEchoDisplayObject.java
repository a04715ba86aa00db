package com.norbevia.CAM_AAA.authentication;

/**
 * A text field whose input is not shown and is typed twice.
 */
public interface IVerifyTextNoEchoDisplayObject extends IDisplayObject {

    public String getCaption();
}

package com.norbevia.CAM_AAA.authentication;

/**
 * A value shown to the user, who cannot change it.
 */
public interface IReadOnlyDisplayObject extends IDisplayObject {

    public String getCaption();
}

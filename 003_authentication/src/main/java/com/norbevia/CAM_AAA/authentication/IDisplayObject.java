package com.norbevia.CAM_AAA.authentication;

/**
 * One field of a prompt: the name the answer comes back under, and its value.
 */
public interface IDisplayObject {

    public String getName();

    public String getValue();
}

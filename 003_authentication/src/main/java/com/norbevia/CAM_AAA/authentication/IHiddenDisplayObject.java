package com.norbevia.CAM_AAA.authentication;

/**
 * A value the user does not see, handed back with the answer to the prompt.
 */
public interface IHiddenDisplayObject extends IDisplayObject {
}

/*
 * Adds the caption shown beside the field.
 */
package com.norbevia.CAM_AAA.authentication;

/**
 * A text field.
 */
public interface ITextDisplayObject extends IDisplayObject {

    public String getCaption();
}

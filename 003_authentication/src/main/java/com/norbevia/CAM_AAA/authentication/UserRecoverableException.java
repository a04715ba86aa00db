/*
 * Adds an ordered list of display objects to the caption and message stacks kept by
 * UnrecoverableException.
 */
package com.norbevia.CAM_AAA.authentication;

import java.util.Vector;

public class UserRecoverableException extends UnrecoverableException {

    private Vector displayObjects;

    public UserRecoverableException(String theCaption, String theMessage)
    {
        super(theCaption, theMessage);
        // Because this Vector is created up front, getDisplayObjects returns an empty array, never
        // null, when nothing was added.
        displayObjects = new Vector();
    }

    public IDisplayObject[] getDisplayObjects()
    {
        IDisplayObject array[] = new IDisplayObject[displayObjects.size()];
        return (IDisplayObject[]) displayObjects.toArray(array);
    }

    public void addDisplayObject(IDisplayObject theDisplayObject)
    {
        displayObjects.add(theDisplayObject);
    }
}

/*
 * Collects IBaseClass objects in the order they are added, creating the backing Vector only on the
 * first addObject call.
 */
package com.norbevia.CAM_AAA.authentication;

import java.util.Vector;

public class QueryResult implements IQueryResult {

    private Vector objects = null;

    public void addObject(IBaseClass theObject)
    {
        if (objects == null)
            objects = new Vector();
        objects.add(theObject);
    }

    public IBaseClass[] getObjects()
    {
        // If nothing was ever added, this returns null rather than an empty array, so callers must
        // check for null.
        if (objects != null)
        {
            IBaseClass[] array = new IBaseClass[objects.size()];
            return (IBaseClass[]) objects.toArray(array);
        } else
        {
            return null;
        }
    }
}

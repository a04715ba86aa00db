/*
 * Holds a caption, a name and an ordered list of select options for a single choice; getValue
 * always returns null, and the option Vector is created only when the first option is added.
 */
package com.norbevia.CAM_AAA.authentication;

import java.util.Vector;

public class SingleSelectDisplayObject implements ISingleSelectDisplayObject {

    private Vector selectOptions;
    private String caption;
    private String name;

    public SingleSelectDisplayObject(String theCaption, String theName)
    {
        name = theName;
        caption = theCaption;
        selectOptions = null;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return null;
    }

    public String getCaption()
    {
        return caption;
    }

    public void addOption(ISelectOption theSelectOption)
    {
        if (selectOptions == null)
            selectOptions = new Vector();
        selectOptions.add(theSelectOption);
    }

    public ISelectOption[] getOptions()
    {
        // Options come back in the order they were added; before any addOption call the result is
        // null, not an empty array.
        if (selectOptions != null)
        {
            // Sizing the array exactly lets toArray fill and return this same array instead of
            // allocating another.
            ISelectOption[] array = new ISelectOption[selectOptions.size()];
            return (ISelectOption[]) selectOptions.toArray(array);
        } else
        {
            return null;
        }
    }
}

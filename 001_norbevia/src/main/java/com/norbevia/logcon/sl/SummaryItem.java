/*
 * Holds one log summary entry: a message code, how many times it was counted, its last occurrence
 * and a description, all stored exactly as passed to the constructor.
 */
package com.norbevia.logcon.sl;

/**
 * <p>
 * Container class for a log summary item
 * </p>
 */

public class SummaryItem
{
    private String oMessageCodeString = null;
    private int iCount = 0;
    private String oLastOccurrenceString = null;
    private String oDescriptionString = null;

    /**
     * No setters exist, so these values stay fixed after construction; null strings are kept and
     * later returned as null by the getters.
     */
    public SummaryItem(String oMessageCodeString, int iCount, String oLastOccurrenceString, String oDescriptionString)
    {
        this.oMessageCodeString = oMessageCodeString;
        this.iCount = iCount;
        this.oLastOccurrenceString = oLastOccurrenceString;
        this.oDescriptionString = oDescriptionString;
    }

    public String getMessageCode()
    {
        return oMessageCodeString;
    }

    public int getCount()
    {
        return iCount;
    }

    public String getDescription()
    {
        return oDescriptionString;
    }

    public String getLastOccurrence()
    {
        return oLastOccurrenceString;
    }

}

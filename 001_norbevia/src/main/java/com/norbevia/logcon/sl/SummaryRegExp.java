/*
 * Carries three strings, for the timestamp, message code and start of record, each with its own
 * getter and setter; nothing is checked or compiled here.
 */
package com.norbevia.logcon.sl;

/**
 * <p>
 * container for regular expression
 * </p>
 */

public class SummaryRegExp
{
    /**
     * Each field starts as null, and its getter returns null until the matching setter has been
     * called.
     */
    private String oTimeStamp = null;
    private String oMessageCode = null;
    private String oStartOfRecord = null;

    public SummaryRegExp()
    {
        super();
    }

    public String getTimeStamp()
    {
        return oTimeStamp;
    }

    public void setTimeStamp(String timeStamp)
    {
        oTimeStamp = timeStamp;
    }

    public String getMessageCode()
    {
        return oMessageCode;
    }

    public void setMessageCode(String messageCode)
    {
        oMessageCode = messageCode;
    }

    public String getStartOfRecord()
    {
        return oStartOfRecord;
    }

    public void setStartOfRecord(String startOfRecord)
    {
        oStartOfRecord = startOfRecord;
    }

}

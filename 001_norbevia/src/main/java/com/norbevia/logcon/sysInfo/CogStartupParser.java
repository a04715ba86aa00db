/*
 * Wraps the file's XML in a cogStartup element via ConfigFileXml; the relative path is resolved
 * against the working directory.
 */
package com.norbevia.logcon.sysInfo;

/**
 * Gives the startup configuration (../configuration/cogstartup.xml) as XML for the system configuration view.
 */
public class CogStartupParser
{
    private static final String FILENAME = "../configuration/cogstartup.xml";

    public CogStartupParser()
    {
    }

    public String getXmlString()
    {
        return ConfigFileXml.getXmlString("cogStartup", FILENAME);
    }
}

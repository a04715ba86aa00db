/*
 * Wraps the file's XML in an ansProperties element via ConfigFileXml; the relative path is
 * resolved against the working directory.
 */
package com.norbevia.logcon.sysInfo;

/**
 * Gives the access manager (ans) properties file (../configuration/ansproperties.xml) as XML for the system configuration view.
 */
public class AnsPropertiesParser
{
    private static final String FILENAME = "../configuration/ansproperties.xml";

    public AnsPropertiesParser()
    {
    }

    public String getXmlString()
    {
        return ConfigFileXml.getXmlString("ansProperties", FILENAME);
    }
}

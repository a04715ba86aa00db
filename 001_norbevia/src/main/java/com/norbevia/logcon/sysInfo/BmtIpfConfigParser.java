/*
 * Wraps the file's XML in a bmtIpfConfig element via ConfigFileXml, reading the file anew on every
 * getXmlString call.
 */
package com.norbevia.logcon.sysInfo;

/**
 * Gives the modelling tool's IPF (logging) configuration (../configuration/bmtipf.xml) as XML for the system configuration view.
 */
public class BmtIpfConfigParser
{
    private static final String FILENAME = "../configuration/bmtipf.xml";

    public BmtIpfConfigParser()
    {
    }

    public String getXmlString()
    {
        return ConfigFileXml.getXmlString("bmtIpfConfig", FILENAME);
    }
}

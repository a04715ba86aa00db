/*
 * Wraps the file's XML in a cogConfigIpf element via ConfigFileXml; a missing file gives an
 * element with exists="false".
 */
package com.norbevia.logcon.sysInfo;

/**
 * Gives the configuration tool's IPF (logging) configuration (../configuration/cogconfigipf.xml) as XML for the system configuration view.
 */
public class CogConfigIpfParser
{
    private static final String FILENAME = "../configuration/cogconfigipf.xml";

    public CogConfigIpfParser()
    {
    }

    public String getXmlString()
    {
        return ConfigFileXml.getXmlString("cogConfigIpf", FILENAME);
    }
}

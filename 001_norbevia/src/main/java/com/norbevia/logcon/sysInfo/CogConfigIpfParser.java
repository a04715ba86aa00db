package com.norbevia.logcon.sysInfo;

/**
 * Gives the IPF client configuration of the server (../configuration/ipfclientconfig.xml) as XML for the system configuration view.
 */
public class CogConfigIpfParser
{
    private static final String FILENAME = "../configuration/ipfclientconfig.xml";

    public CogConfigIpfParser()
    {
    }

    public String getXmlString()
    {
        return ConfigFileXml.getXmlString("cogConfigIpf", FILENAME);
    }
}

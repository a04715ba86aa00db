package com.norbevia.logcon.sysInfo;

/**
 * Gives the IPF client configuration of the modelling tool (../configuration/ipfBmtclientconfig.xml) as XML for the system configuration view.
 */
public class BmtIpfConfigParser
{
    private static final String FILENAME = "../configuration/ipfBmtclientconfig.xml";

    public BmtIpfConfigParser()
    {
    }

    public String getXmlString()
    {
        return ConfigFileXml.getXmlString("bmtIpfConfig", FILENAME);
    }
}

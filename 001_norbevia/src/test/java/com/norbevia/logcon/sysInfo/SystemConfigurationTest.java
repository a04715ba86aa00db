/*
 * Builds the system configuration document by joining XML fragments from the platform properties
 * and four configuration-file parsers under one root, then parses it with Xml to show the result
 * is well formed. Each fragment is one element naming its file: a missing file yields an empty
 * element marked exists="false", and a present one embeds the file's content.
 */
package com.norbevia.logcon.sysInfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.logcon.RunFolder;
import com.norbevia.logcon.ps.visual.Xml;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/** The system configuration document: the platform and the configuration files, as XML. */
class SystemConfigurationTest {

    @Test
    void gathersThePlatformAndTheConfigurationFiles() throws Exception {
        // The parsers read the restored configuration folder.
        RunFolder.restore();
        // put together as the main window's System configuration button does
        String oXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<systemConfiguration>\n"
            + PlatformProperties.getInstance().getXmlString()
            + new AnsPropertiesParser().getXmlString()
            + new BmtIpfConfigParser().getXmlString()
            + new CogConfigIpfParser().getXmlString()
            + new CogStartupParser().getXmlString()
            + "</systemConfiguration>\n";
        DefaultMutableTreeNode oTop = new Xml().parseString(oXml);
        // Five fragments, five children: one element for each source.
        assertEquals(5, oTop.getChildCount());
        assertTrue(oXml.contains("<property name=\"os.name\" value=\"" + System.getProperty("os.name") + "\"/>"), oXml);
        assertTrue(oXml.contains("<ansProperties file=\"../configuration/ansproperties.xml\">\n<ansproperties>"), oXml);
        // bmtipf.xml is not in the restored folder, so only its marker element appears.
        assertTrue(oXml.contains("<bmtIpfConfig file=\"../configuration/bmtipf.xml\" exists=\"false\"/>"), oXml);
        assertTrue(oXml.contains("<cogStartup file=\"../configuration/cogstartup.xml\">"), oXml);
        // its DTD (log4j.dtd) is not installed: the content is shown all the same
        assertTrue(oXml.contains("<cogConfigIpf file=\"../configuration/cogconfigipf.xml\">\n<log4j:configuration"), oXml);
    }
}

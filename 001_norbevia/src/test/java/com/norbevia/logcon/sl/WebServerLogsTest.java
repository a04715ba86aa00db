/*
 * Checks the console's settings file, data/logconsole/config.xml, in two ways. First, a Tomcat
 * directory named there makes AppLogConsole add a "Tomcat Logs" component whose elements name the
 * Tomcat log files. Second, saving a new Tomcat directory through XmlAppSettings rewrites the file
 * without losing its other settings. Each test restores the folders and then writes its own
 * settings file.
 */
package com.norbevia.logcon.sl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norbevia.logcon.RunFolder;
import com.norbevia.logcon.ps.XmlAppSettings;
import com.norbevia.logcon.ps.XmlUtil;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A Tomcat folder named in the settings becomes a component listing its logs. */
class WebServerLogsTest {

    @Test
    void theTomcatFolderOfTheSettingsAddsItsLogs() throws Exception {
        RunFolder.restore();
        try (FileWriter oWriter = new FileWriter("../data/logconsole/config.xml")) {
            oWriter.write("<settings><websphere directory=\"\"/><tomcat directory=\"../webserver/tomcat\"/></settings>");
        }
        AppLogConsole oApp = new AppLogConsole();
        oApp.loadComponents();
        Vector oComponents = oApp.getLogComponents();
        // The Tomcat component is appended after the others, so it is taken from the end of the
        // list.
        LogComponent oTomcat = (LogComponent) oComponents.get(oComponents.size() - 1);
        assertEquals("Tomcat Logs", oTomcat.getName());
        List<String> oLogs = new ArrayList<>();
        for (Object oElement : oTomcat.getElements()) {
            oLogs.add(((LogElement) oElement).getName() + "=" + ((LogElement) oElement).getLogFilename());
        }
        // Element names are compared as given, trailing space included, and the daily files keep
        // their yyyy-MM-dd pattern unexpanded.
        assertEquals("[localhost_log =../logs/localhost_log.yyyy-MM-dd.txt, "
            + "localhost_access_log =../logs/localhost_access_log.yyyy-MM-dd.txt, Console logs=../logs/tomcat.log]",
            oLogs.toString());
    }

    @Test
    void savingATomcatFolderKeepsTheOtherStoredSettings() throws Exception {
        RunFolder.restore();
        try (FileWriter oWriter = new FileWriter("../data/logconsole/config.xml")) {
            oWriter.write("<settings><hostMappings><host ip=\"10.0.0.5\" name=\"reports\"/></hostMappings>"
                + "<lowPriorityCodes><lowCode>CM-SYS-5001</lowCode></lowPriorityCodes>"
                + "<websphere directory=\"\"/><tomcat directory=\"\"/></settings>");
        }
        XmlAppSettings oSettings = XmlAppSettings.getXmlAppSettingsInstance();
        // The settings object comes from a shared instance; parsing here makes it hold the file
        // just written before it is changed.
        oSettings.parseSettingsFile();
        // The "&" in the path checks that saving escapes it and reading gives it back unchanged.
        oSettings.setTomcatPath("../webserver/R&D tomcat");

        // Read back from disk, so the assertions see what setTomcatPath saved.
        Document oSaved = XmlUtil.getDocument(new FileInputStream("../data/logconsole/config.xml"));
        assertEquals("reports", ((Element) oSaved.getElementsByTagName("host").item(0)).getAttribute("name"));
        // Exactly one lowCode: the existing entry is kept, neither dropped nor duplicated.
        assertEquals(1, oSaved.getElementsByTagName("lowCode").getLength());
        assertEquals("../webserver/R&D tomcat", ((Element) oSaved.getElementsByTagName("tomcat").item(0)).getAttribute("directory"));
    }
}

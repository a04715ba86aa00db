/*
 * Holds the console's user settings (the Tomcat and WebSphere directories, IP-to-host-name
 * mappings and low-priority message codes) in one shared instance backed by config.xml under a
 * relative data directory. parseSettingsFile loads that file into a DOM, and the getters copy
 * values from the DOM into fields, so when no DOM is loaded they return the field values.
 * saveSettingsFile writes the fields out as XML and parses the result again. The two path setters
 * first pull the other settings from the DOM into the fields so the save keeps them, then probe
 * the new path and report the server's components to the registered console as added or removed.
 */
package com.norbevia.logcon.ps;

import com.norbevia.logcon.sl.AppLogConsole;
import com.norbevia.logcon.sl.ComponentAddedEvent;
import com.norbevia.logcon.sl.ComponentRemovedEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//
// XmlAppSettings
//
// Container for the application settings file.
//
public class XmlAppSettings {

    /**
     * Created on the first getXmlAppSettingsInstance() call and returned to every later caller.
     */
    private static XmlAppSettings onlyInstance = null;

    /**
     * Relative, so it resolves against the process working directory.
     */
    public static final String SETTINGS_DIR = "../data/logconsole";
    public static final String SETTINGS_FILE = "config.xml";

    /**
     * Working values: the getters overwrite them from the DOM when one is loaded, and
     * saveSettingsFile writes these fields, not the DOM.
     */
    private String oTomcatPath = "";
    private String oWebspherePath = "";
    private HashMap oHostMappings = new HashMap();
    private Vector oLowPriorityCodeVector = new Vector();
    /**
     * Stays null until a settings file has been parsed; XmlUtil.getDocument returns null for a
     * malformed file, which sets it back to null.
     */
    private Document oDocument = null;
    /**
     * While null, the path setters skip the added and removed events but still save.
     */
    private AppLogConsole oAppLogConsole = null;

    private XmlAppSettings() {
    }

    public static XmlAppSettings getXmlAppSettingsInstance() {
        if ( onlyInstance == null ) {
            onlyInstance = new XmlAppSettings();
        }
        return onlyInstance;
    }

    public void setAppLogConsole(AppLogConsole oAppLogConsole) {
        this.oAppLogConsole = oAppLogConsole;
    }

    public void parseSettingsFile() {
        try {
            File oConfigFile = new File(SETTINGS_DIR + "/" + SETTINGS_FILE);
            // When the file is absent, the previous DOM is kept.
            if ( oConfigFile.exists() ) {
                InputStream oInputStream = new FileInputStream(oConfigFile);
                oDocument = XmlUtil.getDocument(oInputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveSettingsFile() {
        try {
            // Check directory existance
            {
                File oDirectoryFile = new File(SETTINGS_DIR);
                if ( oDirectoryFile.exists() == false ) {
                    oDirectoryFile.mkdirs();
                }
            }

            File oSettingsFile = new File(SETTINGS_DIR + "/" + SETTINGS_FILE);
            // FileWriter truncates any existing settings file before the new content is written.
            BufferedWriter oSettingsBufferedWriter = new BufferedWriter(new FileWriter(oSettingsFile));
            oSettingsBufferedWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n");

            // Empty sections are left out; after a save-and-parse cycle the matching getter then
            // finds no elements.
            if (oHostMappings.size() > 0) {
                try {
                    oSettingsBufferedWriter.write("<hostMappings>\n");

                    Iterator oKeyIterator = oHostMappings.keySet().iterator();
                    String oHostKey;
                    while(oKeyIterator.hasNext()) {
                        oHostKey = (String)oKeyIterator.next();
                        oSettingsBufferedWriter.write("<host ip=\"" + escapeXml(oHostKey) +
                                "\" name= \"" + escapeXml(String.valueOf(oHostMappings.get(oHostKey))) +
                                "\"/>\n");
                    }

                    oSettingsBufferedWriter.write("</hostMappings>\n");
                } catch (Exception oMappingException) {
                    oMappingException.printStackTrace();
                }
            }

            if (oLowPriorityCodeVector.size() > 0) {
                try {
                    oSettingsBufferedWriter.write("<lowPriorityCodes>\n");

                    for(int iInd = 0; iInd < oLowPriorityCodeVector.size(); iInd++) {
                        oSettingsBufferedWriter.write("<lowCode>" + oLowPriorityCodeVector.get(iInd) + "</lowCode>\n");
                    }

                    oSettingsBufferedWriter.write("</lowPriorityCodes>\n");
                } catch (Exception oException) {
                    oException.printStackTrace();
                }
            }

            try {
                // Both directory elements are always written, with directory="" when a path is
                // empty.
                oSettingsBufferedWriter.write("<websphere directory=\"" + escapeXml(oWebspherePath) + "\"/>\n");
                oSettingsBufferedWriter.write("<tomcat directory=\"" + escapeXml(oTomcatPath) + "\"/>\n");
            } catch (Exception oException) {
                oException.printStackTrace();
            }

            oSettingsBufferedWriter.write("</settings>");
            oSettingsBufferedWriter.close();
        } catch(Exception oException) {
            oException.printStackTrace();
        }

        // Parsing again makes the DOM match what was just written, so later getter calls return
        // the saved values.
        parseSettingsFile();
    }

    /**
     * Ampersand is replaced first so the entities added by the later replacements are not escaped
     * twice: a&<b becomes a&amp;&lt;b. Null gives an empty string.
     */
    private static String escapeXml(String oValue) {
        if (oValue == null) {
            return "";
        }
        return oValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public String getWebspherePath() {
        if(oDocument != null) {
            NodeList oNodeList = oDocument.getElementsByTagName("websphere");

            Node oNode;
            NamedNodeMap oNodeMap;
            // If there are several websphere elements, the last one with a directory attribute
            // wins.
            for ( int i = 0; i < oNodeList.getLength(); i++ ) {
                oNodeMap = oNodeList.item(i).getAttributes();
                oNode = oNodeMap.getNamedItem("directory");
                if ( oNode != null ) {
                    oWebspherePath = oNode.getNodeValue();
                }
            }
        }

        return oWebspherePath;
    }

    public String getTomcatPath() {
        if(oDocument != null) {
            NodeList oNodeList = oDocument.getElementsByTagName("tomcat");

            Node oNode;
            NamedNodeMap oNodeMap;
            for ( int i = 0; i < oNodeList.getLength(); i++ ) {
                oNodeMap = oNodeList.item(i).getAttributes();
                oNode = oNodeMap.getNamedItem("directory");
                if ( oNode != null ) {
                    oTomcatPath = oNode.getNodeValue();
                }
            }
        }

        return oTomcatPath;
    }

    public HashMap getHostMappings() {
        try {
            if(oDocument != null) {
                // The map is rebuilt only when a DOM exists. A host without an ip or name
                // attribute throws, which is caught, leaving the hosts read so far in the map.
                oHostMappings.clear();

                NodeList oNodeList = oDocument.getElementsByTagName("host");

                NamedNodeMap oNodeMap;
                for ( int i = 0; i < oNodeList.getLength(); i++ ) {
                    oNodeMap = oNodeList.item(i).getAttributes();
                    String ip = oNodeMap.getNamedItem("ip").getNodeValue();
                    String name = oNodeMap.getNamedItem("name").getNodeValue();

                    oHostMappings.put(ip, name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return oHostMappings;
    }

    public Vector getLowPriorityCodes() {
        try {
            if(oDocument != null) {
                oLowPriorityCodeVector.clear();

                NodeList oNodeList = oDocument.getElementsByTagName("lowCode");
                for(int iInd = 0; iInd < oNodeList.getLength(); iInd++) {
                    // XmlUtil.getText joins the text and CDATA children, so each lowCode becomes
                    // one string entry.
                    oLowPriorityCodeVector.add(XmlUtil.getText(oNodeList.item(iInd)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return oLowPriorityCodeVector;
    }

    public boolean setTomcatPath(String tomcatPath) {
        boolean bAdded = false;

        // These calls load the current WebSphere path, host mappings and codes from the DOM into
        // the fields; without them, settings not yet read would be saved as empty.
        getWebspherePath();
        getHostMappings();
        getLowPriorityCodes();
        this.oTomcatPath = tomcatPath;

        TomcatParser newParser = new TomcatParser();
        newParser.setTomcatRoot(this.oTomcatPath);

        if (newParser.isTomcatInstalled() == true) {
            if (oAppLogConsole != null) {
                // The components loaded from the new root are sent as the event payload. When no
                // install is found, the else branch still loads them and sends a removed event.
                oAppLogConsole.componentAdded(new ComponentAddedEvent(this, newParser.load()));
            }

            bAdded = true;
        } else {
            if (oAppLogConsole != null) {
                oAppLogConsole.componentRemoved(new ComponentRemovedEvent(this, newParser.load()));
            }
        }

        // Saved after the events, so the new path is stored even when no Tomcat install is found
        // there; the return value tells the caller which case occurred.
        saveSettingsFile();

        return bAdded;
    }

    public boolean setWebspherePath(String webspherePath) {
        boolean bAdded = false;

        // Mirrors setTomcatPath: the Tomcat path, hosts and codes are refreshed from the DOM
        // before the WebSphere path is replaced and the file is saved.
        getTomcatPath();
        getHostMappings();
        getLowPriorityCodes();
        this.oWebspherePath = webspherePath;

        WebsphereParser newParser = new WebsphereParser();
        newParser.setOWasInstallRoot(this.oWebspherePath);

        if (newParser.isWebsphereInstalled() == true) {
            if (oAppLogConsole != null) {
                oAppLogConsole.componentAdded(new ComponentAddedEvent(this, newParser.load()));
            }

            bAdded = true;
        } else {
            if (oAppLogConsole != null) {
                oAppLogConsole.componentRemoved(new ComponentRemovedEvent(this, newParser.load()));
            }
        }

        saveSettingsFile();

        return bAdded;
    }
}

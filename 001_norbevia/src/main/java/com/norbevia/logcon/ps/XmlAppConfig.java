/*
 * Reads the log console's component definitions from an XML resource on the classpath with a SAX
 * parser, using this object as its own handler. load() picks the resource, parses it, then drops
 * two named components whose first element's config file is missing on disk, and returns the
 * component list. The callbacks share state: a component tag becomes the current component, and
 * later element, description and level content attaches to it. The description and level flags
 * route character data to the right place until the matching end tag. Config file names and
 * regular expressions per file type are gathered alongside and read through the two getters once
 * parsing has filled them.
 */
package com.norbevia.logcon.ps;

import com.norbevia.logcon.sl.AppConfigPS;
import com.norbevia.logcon.sl.LogComponent;
import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;
import com.norbevia.logcon.sl.ResourceUtil;
import com.norbevia.logcon.sl.SummaryRegExp;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//
// XmlAppConfig
//
// Parses the 'LogConsoleConfig.xml' application configuration file.
//
public class XmlAppConfig extends DefaultHandler implements AppConfigPS {
    /**
     * Resource paths on the classpath. load() picks this one when ResourceUtil.isNorbevia8() is true
     * and the RN file otherwise.
     */
    private static final String FILENAME = "/com/norbevia/logcon/resources/LogConsoleConfig.xml";
    private static final String FILENAME_RN = "/com/norbevia/logcon/resources/LogConsoleConfigRN.xml";
    /**
     * LogComponent objects in document order; this is the list load() returns.
     */
    private Vector oComponentVector;
    /**
     * The last component opened with a non-empty name; elements, levels and description text
     * attach to it until another one is opened.
     */
    private LogComponent oCurrentLogComponent;
    /**
     * Each flag is true only between a description or level start tag and its end tag;
     * characters() checks description first.
     */
    private boolean bDescription;
    private boolean bLevel;
    /**
     * Level text is gathered across several characters() calls, because SAX may split one text
     * node into chunks, and is handed over at the end tag.
     */
    private String oLevelString;
    private Vector oConfigFilesVector;
    /**
     * Keyed by the fileType name attribute; a later fileType with the same name replaces the
     * earlier entry.
     */
    private HashMap oTypeToRegExpMap;

    public XmlAppConfig() {
        oComponentVector = new Vector();
        oCurrentLogComponent = null;
        bDescription = false;
        bLevel = false;
        oLevelString = "";
        oConfigFilesVector = new Vector();
        oTypeToRegExpMap = new HashMap();
    }

    //
    // load
    //
    public Vector load() {
        SAXParserFactory oSAXParserFactory = SAXParserFactory.newInstance();
        SAXParser oSAXParser;

        try {
            oSAXParser = oSAXParserFactory.newSAXParser();
            // Passing this as the handler makes the parser drive startDocument, startElement,
            // characters and endElement below, which fill the fields.
            oSAXParser.parse(getClass().getResourceAsStream(
                    ResourceUtil.isNorbevia8() ? FILENAME : FILENAME_RN), this);

            // This runs after parsing because it needs each component's parsed elements and their
            // config filenames.
            removeNonInstalledComponent("Norbevia 8 Go! Mobile");
            removeNonInstalledComponent("PPS");
        } catch (Exception oException) {
            oException.printStackTrace();
        }
        return oComponentVector;
    }


    public void startDocument() throws SAXException {
        // Only the component list is reset, so a second load() appends config file names again and
        // overwrites regular expression entries that have the same type name.
        oComponentVector.clear();
    }

    public void endDocument() throws SAXException {
    }

    public void startElement(String oNamespaceURIString,
            String oLocalNameString,
            String oQualifiedNameString,
            Attributes oAttributes) throws SAXException {

        // Tags are matched on the qualified name, ignoring case.
        if ( oQualifiedNameString.equalsIgnoreCase("component") ) {
            String oNameString = oAttributes.getValue("name");
            if ( oNameString != null ) {
                // With an empty or absent name no component is created and the current one stays,
                // so the id, editable and contentStoreOverride values of this tag go to the
                // previous component.
                if ( oNameString.length() > 0 ) {
                    LogComponent oLogComponent = new LogComponent(oNameString);
                    oComponentVector.add(oLogComponent);
                    oCurrentLogComponent = oLogComponent;
                }
            }
            String oIdString = oAttributes.getValue("id");
            if ( oIdString != null ) {
                // A non-numeric id makes parseInt throw, which ends the parse and is caught in
                // load().
                oCurrentLogComponent.setId(Integer.parseInt(oIdString));
            }
            String oEditableString = oAttributes.getValue("editable");
            if ( oEditableString != null ) {
                if ( oEditableString.length() > 0 ) {
                    if ( oCurrentLogComponent != null ) {
                        // Any non-empty value other than "true" in any case sets false.
                        oCurrentLogComponent.setEditable(oEditableString.equalsIgnoreCase("true"));
                    }
                }
            }
            String oContentStoreOverrideString = oAttributes.getValue("contentStoreOverride");
            if ( oContentStoreOverrideString != null ) {
                if ( oContentStoreOverrideString.length() > 0 ) {
                    if ( oCurrentLogComponent != null ) {
                        oCurrentLogComponent.setContentStoreOverride(oContentStoreOverrideString.equalsIgnoreCase("true"));
                    }
                }
            }
        } else if ( oQualifiedNameString.equalsIgnoreCase("element") ) {
            String oNameString = oAttributes.getValue("name");
            if ( oNameString != null ) {
                if ( oNameString.length() > 0 ) {
                    // The element is built with the current component as its owner but is only
                    // added at the end, after its class checks pass.
                    LogElement oLogElement = new LogElement(oNameString, oCurrentLogComponent);
                    String oIdString = oAttributes.getValue("id");
                    if ( oIdString != null ) {
                        oLogElement.setIId(Integer.parseInt(oIdString));
                    }
                    String oRestartString = oAttributes.getValue("restart");
                    if ( oRestartString != null ) {
                        oLogElement.setRestart(oRestartString.equalsIgnoreCase("true"));
                    }
                    String oLogFilenameString = oAttributes.getValue("defaultLog");
                    if ( oLogFilenameString != null ) {
                        oLogElement.setLogFilename(oLogFilenameString);
                    }
                    String oEnabledString = oAttributes.getValue("defaultEnabled");
                    if ( oEnabledString != null ) {
                        oLogElement.setEnabled(oEnabledString.equalsIgnoreCase("true"));
                    }
                    String oConfigFilenameString = oAttributes.getValue("config");
                    if ( oConfigFilenameString != null ) {
                        oLogElement.setConfigFilename(oConfigFilenameString);
                    }
                    String oIpfString = oAttributes.getValue("ipf");
                    if ( oIpfString != null ) {
                        oLogElement.setIpf(oIpfString.equalsIgnoreCase("true"));
                    }

                    // Without a class attribute the element is dropped: the method returns before
                    // addElement.
                    String oClassString = oAttributes.getValue("class");
                    if ( oClassString == null ) {
                        return;
                    }

                    try {
                        // The class is loaded by name and created with its no-argument
                        // constructor; a load or creation failure, or a class that is not a
                        // LogElementPS, drops the element silently.
                        Class oClass = Class.forName(oClassString);
                        if ( oClass == null ) {
                            return;
                        }

                        Object oObject = oClass.newInstance();

                        if ( !(oObject instanceof LogElementPS) ) {
                            return;
                        }

                        oLogElement.setPsObject((LogElementPS)oObject);
                    } catch ( Exception oException ) {
                        return;
                    }

                    // Elements whose LogElementPS reports isSupported() as false are parsed but
                    // never added to the component.
                    if (oLogElement.getPsObject().isSupported() == true) {
                        oCurrentLogComponent.addElement(oLogElement);
                    }
                }
            }
        } else if ( oQualifiedNameString.equalsIgnoreCase("description") ) {
            bDescription = true;
        } else if ( oQualifiedNameString.equalsIgnoreCase("level") ) {
            bLevel = true;
        } else if ( oQualifiedNameString.equalsIgnoreCase("configFile") ) {
            String name = oAttributes.getValue("name");
            if (name.length() > 0) {
                oConfigFilesVector.add(name);
            }
        } else if ( oQualifiedNameString.equalsIgnoreCase("fileType") ) {
            // Absent attributes come back as null and are passed to the SummaryRegExp setters
            // unchanged.
            String name = oAttributes.getValue("name");
            String timeStampRegExp = oAttributes.getValue("timeStampRegExp");
            String msgCodeRegExp = oAttributes.getValue("msgCodeRegExp");
            String startRecordRegExp = oAttributes.getValue("startRecordRegExp");

            SummaryRegExp regularExpressions = new SummaryRegExp();
            regularExpressions.setTimeStamp(timeStampRegExp);
            regularExpressions.setMessageCode(msgCodeRegExp);
            regularExpressions.setStartOfRecord(startRecordRegExp);

            oTypeToRegExpMap.put(name, regularExpressions);
        }
    }

    public void endElement(String oNamespaceURIString,
            String oLocalNameString,
            String oQualifiedNameString) throws SAXException {
        if ( oQualifiedNameString.equalsIgnoreCase("description") ) {
            bDescription = false;
        } else if ( oQualifiedNameString.equalsIgnoreCase("level") ) {
            bLevel = false;
            // The level is added only here, once all its text chunks are joined, then reset so the
            // next level starts empty.
            oCurrentLogComponent.addLevel(oLevelString);
            oLevelString = "";
        }
    }

    public void characters(char[] caBuf, int iStart, int iLength) throws SAXException {
        if ( bDescription ) {
            // Each chunk is appended to the current description, so chunks "Web " and "server"
            // turn an empty description into "Web server".
            oCurrentLogComponent.setDescription(oCurrentLogComponent.getDescription() + new String(caBuf, iStart, iLength));
        } else if ( bLevel ) {
            oLevelString = oLevelString + new String(caBuf, iStart, iLength);
        }
    }

    public Vector getConfigFilesVector() {
        return oConfigFilesVector;
    }

    public HashMap getRegularExpressionsMap() {
        return oTypeToRegExpMap;
    }

    /**
     * Finds the first component with this exact name and checks its first element's config
     * filename as a file path; a relative path resolves against the working directory.
     */
    private void removeNonInstalledComponent(String componentName) {
        for (int i = 0; i < oComponentVector.size(); i++) {
            LogComponent oLogComponent = (LogComponent)oComponentVector.get(i);
            if (oLogComponent.getName().equals(componentName)) {
                LogElement oLogElement = (LogElement)oLogComponent.getElements().get(0);
                String checkConfigFile = oLogElement.getConfigFilename();

                File oSettingsFile = new File(checkConfigFile);
                if (oSettingsFile.exists() == false) {
                    // Removing and then returning at once means the loop never continues over the
                    // shifted indexes; later components with the same name are not checked.
                    oComponentVector.remove(i);
                }

                return;
            }
        }
    }
}

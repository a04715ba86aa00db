/*
 * Produces one XML fragment per call. It checks that the file exists, parses it without external
 * DTDs, serialises the root element back to text and puts it inside an element carrying the tag
 * and file name.
 */
package com.norbevia.logcon.sysInfo;

import java.io.File;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Shared by the configuration file parsers: the XML of one configuration file, wrapped in an
 * element that names the file; a missing or unreadable file gives an empty element saying so.
 */
class ConfigFileXml
{
    private ConfigFileXml()
    {
    }

    static String getXmlString(String oTagString, String oFilenameString)
    {
        File oFile = new File(oFilenameString);
        String oOpenString = "<" + oTagString + " file=\"" + oFilenameString + "\"";
        if (!oFile.exists()) {
            // getXmlString("cogStartup", "a.xml") gives <cogStartup file="a.xml" exists="false"/>
            // when a.xml is missing.
            return oOpenString + " exists=\"false\"/>\n";
        }
        try {
            // the files name DTDs (log4j.dtd) that are not installed beside them: not loaded
            DocumentBuilderFactory oFactory = DocumentBuilderFactory.newInstance();
            // A parser that does not know this feature throws here, and the catch turns that into
            // an error element.
            oFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document oDocument = oFactory.newDocumentBuilder().parse(oFile);
            Transformer oTransformer = TransformerFactory.newInstance().newTransformer();
            // The fragment goes inside the wrapper element, where a declaration would make the
            // result ill-formed.
            oTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter oWriter = new StringWriter();
            oTransformer.transform(new DOMSource(oDocument.getDocumentElement()), new StreamResult(oWriter));
            return oOpenString + ">\n" + oWriter.toString() + "\n</" + oTagString + ">\n";
        } catch (Exception oException) {
            // String.valueOf turns a null message into "null"; & is escaped first so the added
            // entities stay intact.
            return oOpenString + " error=\"" + String.valueOf(oException.getMessage())
                .replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;") + "\"/>\n";
        }
    }
}

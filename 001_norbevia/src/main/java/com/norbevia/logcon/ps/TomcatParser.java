/*
 * Builds a read-only "Tomcat Logs" component from a Tomcat installation whose root is set with
 * setTomcatRoot. load checks that root and then SAX-parses conf/server.xml with this object as the
 * handler. Each Logger or Valve element whose directory attribute starts with ".." becomes an
 * entry. When the document ends, each file in ../logs whose name starts with "tomcat" is added as
 * a console log. Every entry goes into the one shared component and uses a WebServerElementPS.
 */
package com.norbevia.logcon.ps;

import com.norbevia.logcon.sl.LogComponent;
import com.norbevia.logcon.sl.LogElement;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TomcatParser extends DefaultHandler {
	private String oTomcatRoot = "";
	private LogComponent oLogComponent;

	public TomcatParser() {
		oLogComponent = new LogComponent("Tomcat Logs");
		oLogComponent.setEditable(false);
	}

	/**
	 * The root must exist and its last path segment must contain "tomcat", so "/opt/apache-tomcat"
	 * passes and "/opt/server" does not. The default empty root fails.
	 */
	public boolean isTomcatInstalled() {
		try {
			File tomcatRoot = new File(oTomcatRoot);
			if (tomcatRoot.exists()) {
				if (tomcatRoot.getName().indexOf("tomcat") >= 0) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the component even when nothing was parsed, so the caller gets an empty component
	 * rather than null.
	 */
	public LogComponent load() {
		if (isTomcatInstalled()) {
			SAXParserFactory oSAXParserFactory = SAXParserFactory.newInstance();

			try {
				// Do not resolve external entities
				oSAXParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				oSAXParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser oSAXParser = oSAXParserFactory.newSAXParser();
				File serverConfigFile = new File(oTomcatRoot + "/conf/server.xml");
				if (serverConfigFile.exists()) {
					oSAXParser.parse(serverConfigFile, this);
				}
			} catch (Exception oException) {
				oException.printStackTrace();
			}
		}
		return oLogComponent;
	}

	public void startDocument() throws SAXException {
		// Do Nothing
	}

	/**
	 * Console logs are added after all the server.xml entries, so they come after them in the
	 * component.
	 */
	public void endDocument() throws SAXException {
		addTomcatConsoleLog();
	}

	public void startElement(String oNamespaceURIString, String oLocalNameString, String oQualifiedNameString, Attributes oAttributes) throws SAXException {

		if (oQualifiedNameString.equals("Logger") || oQualifiedNameString.equals("Valve")) {
			String directory = oAttributes.getValue("directory");
			String prefix = oAttributes.getValue("prefix");
			String suffix = oAttributes.getValue("suffix");

			// Only directories starting with ".." are used. For example, directory "../logs",
			// prefix "localhost_access_log." and suffix ".txt" give the name "localhost_access_log
			// " and the file "../logs/localhost_access_log.yyyy-MM-dd.txt", with the date pattern
			// kept as literal text.
			if (directory != null && directory.startsWith("..")) {
				LogElement oLogElement = new LogElement();
				oLogElement.setName(prefix.replace('.', ' '));
				oLogElement.setLogFilename(directory + "/" + prefix + "yyyy-MM-dd" + suffix);
				oLogElement.setEnabled(true);
				oLogElement.setPsObject(new WebServerElementPS());
				oLogComponent.addElement(oLogElement);
			}
		}
	}

	public void endElement(String oNamespaceURIString, String oLocalNameString, String oQualifiedNameString) throws SAXException {
		// Do Nothing
	}

	private void addTomcatConsoleLog()
	{
		File logsFolder = new File("../logs");
		String[] fileList = logsFolder.list();

		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].startsWith("tomcat")) {
				LogElement oLogElement = new LogElement();
				String fullPath = "../logs/" + fileList[i];
				oLogElement.setName("Console logs");
				oLogElement.setLogFilename(fullPath);
				oLogElement.setEnabled(true);
				oLogElement.setPsObject(new WebServerElementPS());
				oLogComponent.addElement(oLogElement);
			}
		}
	}

	public String getTomcatRoot() {
		return oTomcatRoot;
	}

	public void setTomcatRoot(String oTomcatRoot) {
		this.oTomcatRoot = oTomcatRoot;
	}
}

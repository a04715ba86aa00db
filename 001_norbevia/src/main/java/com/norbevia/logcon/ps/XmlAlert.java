/*
 * Keeps alert rules and an SMTP server name in memory and stores them in
 * ../data/logconsole/alerts.xml. load compares the file's modification time and the filter flag
 * with the previous load. Only when something changed does it clear the list and SAX-parse the
 * file, with this object as the handler filling the list through startElement. save writes the
 * current list and server back as XML, and getAlerts returns the same Vector that load rebuilds
 * and save reads.
 */
package com.norbevia.logcon.ps;

import com.norbevia.logcon.sl.Alert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlAlert extends DefaultHandler {
	private final static String FILENAME = "../data/logconsole/alerts.xml";
	private final static String DIRECTORY = "../data/logconsole";

	private Vector oAlertVector;
	private String oSmtpServerString;
	private File oInputFile;
	/**
	 * Modification time recorded when the file was last read. A value of 0 means it was never
	 * loaded or the file was missing at the last rebuild.
	 */
	private long lLastLoaded;
	private boolean bFilter;

	public XmlAlert() {
		oInputFile = new File(FILENAME);
		lLastLoaded = 0;

		oAlertVector = new Vector();
		oSmtpServerString = "";
		bFilter = false;
	}

	public void load() {
		load(false);
	}

	/**
	 * Returns true when the list was rebuilt. That happens when the file is newer than the last
	 * load, when the filter flag differs from the last load, or when it was deleted after a load.
	 */
	public boolean load(boolean bFilter) {
		// The new flag is stored before parsing so that startElement uses it during this load.
		boolean bFilterChanged = this.bFilter != bFilter;
		this.bFilter = bFilter;

		boolean bChanged = false;

		try {
			// A missing file counts as a change only if something had been loaded before. In that
			// case the list is emptied and lLastLoaded is reset to 0, so the next check reports no
			// change.
			if (oInputFile.exists()) {
				// For example, with lLastLoaded at 1000, a file time of 1000 and the same filter,
				// nothing is reparsed; a file time of 2000 triggers a reparse.
				bChanged = oInputFile.lastModified() > lLastLoaded || bFilterChanged;
			} else {
				// File does not exist
				bChanged = lLastLoaded > 0;
			}

			if (bChanged) {
				oAlertVector.clear();

				if (oInputFile.exists()) {
					// The time is recorded before parsing, so the next load compares against this
					// version even if the parse throws.
					lLastLoaded = oInputFile.lastModified();
					InputStream oInputStream = new FileInputStream(oInputFile);
					SAXParserFactory oSAXParserFactory = SAXParserFactory.newInstance();
					// Do not resolve external entities
					oSAXParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					oSAXParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					SAXParser oSAXParser = oSAXParserFactory.newSAXParser();
					oSAXParser.parse(oInputStream, this);
					oInputStream.close();
				} else {
					lLastLoaded = 0;
				}
			}
		} catch (Exception oException) {
			oException.printStackTrace();
		}
		return bChanged;
	}

	public void save() {
		try {
			File oDirectoryFile;
			oDirectoryFile = new File(DIRECTORY);
			if (oDirectoryFile.exists() == false)
				oDirectoryFile.mkdirs();

			FileWriter oFileWriter = new FileWriter(FILENAME, false);
			oFileWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			oFileWriter.write("<!-- Example Corp. -->\r\n");
			oFileWriter.write("<logconsole>\r\n");

			// Escaping keeps the attribute well formed, so a server value a"b is written as
			// a&quot;b.
			oFileWriter.write("<smtp server=\"" + escape(oSmtpServerString) + "\"/>\r\n");
			if (oAlertVector != null && oAlertVector.size() > 0) {
				Alert oAlert = null;
				for (int iInd = 0; iInd < oAlertVector.size(); iInd++) {
					oAlert = (Alert) oAlertVector.get(iInd);
					oFileWriter.write("<alert messageCode=\"" + escape(oAlert.getMessageCode()) + "\" ");
					oFileWriter.write("count=\"" + oAlert.getCount() + "\" ");
					oFileWriter.write("windowMinutes=\"" + oAlert.getWindowMinutes() + "\" ");
					oFileWriter.write("emailAddress=\"" + escape(oAlert.getEmailAddress()) + "\" ");
					oFileWriter.write("program=\"" + escape(oAlert.getProgram()) + "\" ");
					oFileWriter.write("restartService=\"" + (oAlert.isRestartService() ? "true" : "false") + "\"/>\r\n");
				}
			}
			oFileWriter.write("</logconsole>");
			oFileWriter.close();
		} catch (Exception oException) {
			oException.printStackTrace();
		}
	}

	// Escapes characters that are not allowed inside an XML attribute value
	private static String escape(String oValueString) {
		if (oValueString == null)
			return null;
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped again; "<a&b>" becomes "&lt;a&amp;b&gt;".
		return oValueString.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public Vector getAlerts() {
		return oAlertVector;
	}

	public String getSmtpServer() {
		return oSmtpServerString;
	}

	public void setSmtpServer(String oSmtpServerString) {
		this.oSmtpServerString = oSmtpServerString;
	}

	// implements the ContentHandler Class

	public void startDocument() throws SAXException {
		oAlertVector.clear();
	}

	public void endDocument() throws SAXException {
	}

	/**
	 * Element names are matched ignoring case, and absent attributes leave the Alert's own
	 * defaults in place.
	 */
	public void startElement(String oNamespaceURIString, String oLocalNameString, String oQualifiedNameString, Attributes oAttributes) throws SAXException {
		if (oQualifiedNameString.equalsIgnoreCase("alert")) {
			Alert oAlert = new Alert();

			String oMessageCodeString = oAttributes.getValue("messageCode");
			if (oMessageCodeString != null)
				oAlert.setMessageCode(oMessageCodeString);
			
			String oCountString = oAttributes.getValue("count");
			if (oCountString != null)
				oAlert.setCount(new Integer(oCountString));

			String oWindowMinutesString = oAttributes.getValue("windowMinutes");
			if (oWindowMinutesString != null)
				oAlert.setWindowMinutes(new Integer(oWindowMinutesString));

			String oEmailAddressString = oAttributes.getValue("emailAddress");
			if (oEmailAddressString != null)
				oAlert.setEmailAddress(oEmailAddressString);

			String oProgramString = oAttributes.getValue("program");
			if (oProgramString != null)
				oAlert.setProgram(oProgramString);

			String oRestartServiceString = oAttributes.getValue("restartService");
			if (oRestartServiceString != null)
				oAlert.setRestartService(oRestartServiceString.equalsIgnoreCase("true"));

			// With filtering off every alert is kept. With it on, an alert needs a count above
			// zero and a messageCode of at least 11 characters, so count 3 with a 12-character
			// code is kept, while count 0 or a 10-character code is dropped.
			if (!bFilter || (oAlert.getCount() > 0 && (oMessageCodeString != null && oMessageCodeString.length() >= 11))
			)
				oAlertVector.add(oAlert);
		} else if (oQualifiedNameString.equalsIgnoreCase("smtp")) {
			// A later smtp element overrides an earlier one, and a missing server attribute sets
			// the value to null.
			oSmtpServerString = oAttributes.getValue("server");
		}
	}

	public void endElement(String oNamespaceURIString, String oLocalNameString, String oQualifiedNameString) throws SAXException {
	}

	// characters recieves a string in the form of a character buffer from a start element event and an end element event
	public void characters(char[] caBuf, int iStart, int iLength) throws SAXException {
	}

}

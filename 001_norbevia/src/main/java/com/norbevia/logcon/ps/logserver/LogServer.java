/*
 * Reads a log server XML config with a SAX parser to find the file name of a file appender, then
 * hands that name to a LogElement as its log file. The element is enabled only when a nonempty
 * name is found. Both load and reset parse the file at the element's config filename, and save
 * does nothing. The nested handler follows a chain of flags: an IPF parameter, then its value,
 * then an appender instances list, then a file-class instance, then the value of its appenderName
 * parameter. The text of that value is gathered until the first such value closes.
 */
package com.norbevia.logcon.ps.logserver;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class to handle loading the log server config file.
 */

public class LogServer extends com.norbevia.logcon.sl.LogElementPS 
{
	/**
	 * default constructor
	 */
	public LogServer ()
	{
	}

	public void load(com.norbevia.logcon.sl.LogElement oLogElement)
	{
		reset(oLogElement);
	}
	
	public void reset(com.norbevia.logcon.sl.LogElement oLogElement)
	{
		// The element is disabled before parsing, so any failure leaves it disabled with its
		// previous log filename untouched.
		oLogElement.setEnabled(false);
						
		SAXParserFactory oSAXParserFactory = null;
		
		oSAXParserFactory = SAXParserFactory.newInstance();

		// keep external entities out of the parse
		try
		{
			// A parser that rejects either feature is used anyway, because these failures are
			// swallowed.
			oSAXParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			oSAXParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(Exception oException)
		{
		}
			
		try
		{
			SAXParser oSAXParser = oSAXParserFactory.newSAXParser();
			LogServerSax oLogServerSax = new LogServerSax(this);
			// A missing file or a null config filename throws here; the catch below prints the
			// trace and the element stays disabled.
			oSAXParser.parse(new File(oLogElement.getConfigFilename()), oLogServerSax);
			String oLogFilenameString = oLogServerSax.getFilename();
			oLogElement.setLogFilename(oLogFilenameString);
			// startDocument seeds the name with "", so a document with no matching appender yields
			// "" and leaves the element disabled.
			oLogElement.setEnabled(oLogFilenameString != null && oLogFilenameString.length() > 0);
		}
		catch(Exception oException)
		{
			oException.printStackTrace();
		}
	}

	/**
	 * Saving the log server config is not supported.
	 */	
    public void save (com.norbevia.logcon.sl.LogElement oLogElement) throws Exception
    {
    }
    
    /**
     * A SAX handler which is used to load the config.
     */
    private static class LogServerSax extends DefaultHandler
    {
    	/**
    	 * This is null until parsing starts.
    	 */
    	private String oFilenameString;
        private boolean bParameter;
        private boolean bValue;
        private boolean bInstances;
        private boolean bInstance;
        private boolean bInstanceParam;
        private boolean bFilename;
        /**
         * Latches once the first filename value closes; after that, startElement and characters
         * ignore the rest of the document.
         */
        private boolean bDone;
        
        private final LogServer logServer;
    	
    	public LogServerSax(LogServer logServer)
    	{
            this.logServer = logServer;
            oFilenameString = null;
    	}
    	
    	public String getFilename()
    	{
    		return(oFilenameString);
    	}    	

		public void startDocument()
			throws SAXException
		{
			// Every flag is cleared at the start of a parse, so no state carries over from an
			// earlier document.
			oFilenameString = "";
			bDone = false;
			bFilename = false;
			bInstanceParam = false;
			bInstance = false;
			bInstances = false;
			bValue = false;
			bParameter = false;
		}
	
		public void endDocument()
			throws SAXException
		{
		}
	
		public void startElement(String oNamespaceURIString, String oLocalNameString, String oQualifiedNameString, Attributes oAttributes)
			throws SAXException
		{
			if (bDone)
			{
				return;
			}
			
			// Names are matched on the qualified name, ignoring case, so the "crn" prefix must
			// appear literally.
			if (oQualifiedNameString.equalsIgnoreCase("crn:parameter"))
			{
				String oNameString = oAttributes.getValue("name");
				if (oNameString != null && oNameString.equalsIgnoreCase("IPF"))
				{
					// Each IPF parameter restarts the chain, dropping any partial match from an
					// earlier one.
					bParameter = true;
					bFilename = false;
					bInstanceParam = false;
					bInstance = false;
					bInstances = false;
					bValue = false;
				}
				else if (oNameString != null && oNameString.equalsIgnoreCase("appenderName") && bInstance)
				{
					// An appenderName parameter counts only inside a file-class instance.
					bInstanceParam = true;
				}
			}
			else if (oQualifiedNameString.equalsIgnoreCase("crn:value"))
			{
				// A value inside an appenderName parameter holds the filename text; otherwise a
				// value inside the IPF parameter opens the search for appenders.
				if (bInstanceParam)
				{
					bFilename = true;
				}
				else if (bParameter)
				{
					bValue = true;
				}
			}
			else if (oQualifiedNameString.equalsIgnoreCase("crn:instances"))
			{
				String oNameString = oAttributes.getValue("name");
				// An instances list named appender counts only after the IPF value has opened.
				if (oNameString != null && oNameString.equalsIgnoreCase("appender") && bValue)
				{
					bInstances = true;
				}
			}
			else if (oQualifiedNameString.equalsIgnoreCase("crn:instance"))
			{
				String oClassString = oAttributes.getValue("class");
				if (oClassString != null && oClassString.equalsIgnoreCase("file") && bInstances)
				{
					bInstance = true;
				}
			}
			
			
		}
	
		public void endElement(String oNamespaceURIString, String oLocalNameString, String oQualifiedNameString)
			throws SAXException
		{
			// Closing an appenderName parameter with no finished value clears its flags, so a
			// later parameter in the same instance is not read as the filename.
			if (oQualifiedNameString.equalsIgnoreCase("crn:value") && bFilename)
			{
				bDone = true;
			}
			else if (oQualifiedNameString.equalsIgnoreCase("crn:parameter") && bInstanceParam)
			{
				bFilename = false;
				bInstanceParam = false;
			}
		}
	
		public void characters(char[] caBuf, int iStart, int iLength)
			throws SAXException
		{
			if (bFilename  && bDone == false)
			{
				// SAX may split text into several chunks, so each chunk is appended; for example,
				// "server" then ".log" gives "server.log".
				oFilenameString = new StringBuffer().append(oFilenameString).append(new String(caBuf, iStart, iLength)).toString();
			}
		}    	
    
    }
}

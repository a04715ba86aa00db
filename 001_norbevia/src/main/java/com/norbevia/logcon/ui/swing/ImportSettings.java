/*
 * Lets the user pick an XML settings file and parses it with ImportFileParser, so the matching log
 * components on the AppLogConsole take the saved levels and enabled flags. It then lists the names
 * of the components that were found. A failure at any step, from parser setup to a bad id in the
 * file, shows an error dialog instead.
 */
package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.sl.AppLogConsole;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ImportSettings
{
	private JFrame oParentFrame;
	private AppLogConsole oAppLogConsole;
	private String oImportFileName;

	/**
	 * Same filter as in ExportSettings: folders and names ending in ".xml", case-sensitive. The
	 * stored ImportSettings is never read.
	 */
	private static class XmlFilter extends FileFilter
	{
		private final ImportSettings oImportSettings;
		private XmlFilter(ImportSettings oImportSettings)
		{
			this.oImportSettings = oImportSettings;
		}

		public boolean accept(File oFile)
		{
			if( oFile.isDirectory() == true )
				return true;
			String oNameString = oFile.getName();
			boolean bOk = oNameString.endsWith( ".xml" );
			return bOk;
		}

		public String getDescription()
		{
			return "Xml Files (*.xml)";
		}
	}

	public ImportSettings(JFrame oFrame, AppLogConsole appLogConsole)
	{
		oParentFrame = oFrame;
		oAppLogConsole = appLogConsole;
	}

	public void show()
	{
	    JFileChooser oPathChooser = new JFileChooser("../");
	    oPathChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
	    // Replaces the FILES_ONLY mode set on the line above, so a folder can also be picked.
	    oPathChooser.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );
	    oPathChooser.addChoosableFileFilter( new XmlFilter( this ) );
	    int returnVal = oPathChooser.showDialog( oParentFrame, "Import" );
	    if(returnVal == JFileChooser.APPROVE_OPTION)
	    {
	    	oImportFileName = oPathChooser.getSelectedFile().getAbsolutePath();
	    	File importFile = new File(oImportFileName);
	    	try
	    	{
	    		SAXParserFactory oSAXParserFactory = SAXParserFactory.newInstance();
	    		// the settings file never needs external entities
	    		oSAXParserFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
	    		// setFeature throws if the factory does not know a feature, and that also ends in
	    		// the error dialog.
	    		oSAXParserFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
	    		SAXParser oSAXParser = oSAXParserFactory.newSAXParser();
	    		// A new handler for each import, so its list of names starts empty every time.
	    		ImportFileParser oImportFileParser = new ImportFileParser( oAppLogConsole );
	    		oSAXParser.parse(importFile, oImportFileParser);
	    		ArrayList oImportedComponents = oImportFileParser.getImportedComponents();
				int iInd = 0;
				// If components A and B are found, the message shows this heading, then "-A" and
				// "-B" on separate lines; if none match, only the heading is shown.
				String oMessage = "Following Components were imported: \n";
				for(iInd=0; iInd<oImportedComponents.size(); iInd++)
					oMessage += ("-" + (String)oImportedComponents.get(iInd) + "\n");
				JOptionPane.showMessageDialog(oParentFrame,
											  oMessage,
											  "Settings Imported",
											  JOptionPane.INFORMATION_MESSAGE);
			}
	    	catch(Exception e)
	    	{
	    		JOptionPane.showMessageDialog(oParentFrame,
	    									  e.getLocalizedMessage(),
	    									  "Error",
											  JOptionPane.ERROR_MESSAGE);
	    		e.printStackTrace();
	    	}
	    }
	}
}

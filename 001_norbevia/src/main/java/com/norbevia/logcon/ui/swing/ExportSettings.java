/*
 * Lets the user pick a file or folder and writes the log settings held by an AppLogConsole into it
 * as XML. show opens the chooser and turns a chosen folder into a default file inside it.
 * exportSettingsToFile then writes one component tag per log component, each holding one element
 * tag per element with its id, level and enabled flag. Success and failure each end in a message
 * dialog on the parent frame.
 */
package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.sl.AppLogConsole;
import com.norbevia.logcon.sl.LogComponent;
import com.norbevia.logcon.sl.LogElement;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class ExportSettings
{
	private JFrame oParentFrame;
	private AppLogConsole oAppLogConsole;
	private String oExportFileName;

	/**
	 * Shows folders and files whose names end in ".xml"; the match is case-sensitive, so "A.XML"
	 * is hidden. The stored ExportSettings is never read.
	 */
	private static class XmlFilter extends FileFilter
	{
		private final ExportSettings oExportSettings;
		private XmlFilter(ExportSettings oExportSettings)
		{
			this.oExportSettings = oExportSettings;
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

	public ExportSettings(JFrame oFrame, AppLogConsole appLogConsole)
	{
		oParentFrame = oFrame;
		oAppLogConsole = appLogConsole;
	}

	public void show()
	{
	    // The chooser opens one folder above the working directory.
	    JFileChooser oPathChooser = new JFileChooser("../");
	    oPathChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
	    // This call replaces the mode set on the line above, so both files and folders can be
	    // picked.
	    oPathChooser.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );
	    oPathChooser.addChoosableFileFilter( new XmlFilter( this ) );
	    int returnVal = oPathChooser.showDialog( oParentFrame, "Export" );
	    if(returnVal == JFileChooser.APPROVE_OPTION)
	    {
	    	oExportFileName = oPathChooser.getSelectedFile().getAbsolutePath();
	    	File oTestPath = new File( oExportFileName );
	    	if( oTestPath.isDirectory() == true )
	    		oExportFileName += File.separator + "exported settings.xml";
	    	File oExportFile = new File(oExportFileName);
	    	exportSettingsToFile( oExportFile );
	    }
	}

	private void exportSettingsToFile(File exportFile)
	{
		try
		{
			BufferedWriter oExportSettingsWriter = new BufferedWriter( new FileWriter( exportFile ) );
			
			oExportSettingsWriter.write( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
			oExportSettingsWriter.newLine();
			oExportSettingsWriter.write( "<LogSettings>" );
			oExportSettingsWriter.newLine();
			
			Vector oLogComponentVector = oAppLogConsole.getLogComponents();
			for(int i=0; i<oLogComponentVector.size(); i++ )
			{
				LogComponent oCurrentLogComponent = (LogComponent)oLogComponentVector.get(i);
				// Components whose names contain "Websphere" or "Tomcat" are left out of the
				// export.
				if( oCurrentLogComponent.getName().indexOf( "Websphere" ) >= 0
					|| oCurrentLogComponent.getName().indexOf( "Tomcat" ) >= 0 )
					continue;
				String oComponentStartTag = "<component id=\"" + oCurrentLogComponent.getId() + "\">";
				oExportSettingsWriter.write( oComponentStartTag );
				oExportSettingsWriter.newLine();
				
				Vector oLogElementVector = ((LogComponent)oLogComponentVector.get(i)).getElements();
				
				for(int j=0; j<oLogElementVector.size(); j++ )
				{
					LogElement currentLogElement = (LogElement)oLogElementVector.get(j);
					// Gives, for example, <element id="7" level="DEBUG" enabled="true"/>. A null
					// level is written as the text null, which ImportFileParser skips on import.
					String elementTag = "<element id=\"" + currentLogElement.getIId() + "\" "
										+ "level=\"" + currentLogElement.getLevel() + "\""
										+ " enabled=\"" + currentLogElement.isEnabled() + "\"/>";
					oExportSettingsWriter.write( elementTag );
					oExportSettingsWriter.newLine();
				}
				String oComponentEndTag = "</component>";
				oExportSettingsWriter.write( oComponentEndTag );
				oExportSettingsWriter.newLine();
			}
			
			oExportSettingsWriter.write( "</LogSettings>" );
			// close flushes the buffered text, and the success dialog appears only after it
			// returns.
			oExportSettingsWriter.close();
			JOptionPane.showMessageDialog(oParentFrame,
										  "Settings exported to: " + exportFile.getAbsolutePath(),
										  "Settings Exported",
										  JOptionPane.INFORMATION_MESSAGE);
		}
		catch(Exception e)
		{
			// Any failure to open or write the file, such as a missing folder, ends here and is
			// shown in an error dialog.
			e.printStackTrace();
			JOptionPane.showMessageDialog(oParentFrame,
										  e.getLocalizedMessage(),
										  "Error",
										  JOptionPane.ERROR_MESSAGE);
		}
	}
}

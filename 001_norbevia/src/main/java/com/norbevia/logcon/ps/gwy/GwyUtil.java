package com.norbevia.logcon.ps.gwy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

/**
 * Class with a set of static utilities for dealing with 
 * the gateway config file.
 */

public class GwyUtil 
{
	/**
	 * The default config file
	 */
	private static final String DEFAULT_FILE = "/com/norbevia/logcon/ps/gwy/cognoscgi.conf";
	
	/**
	 * private constructor - don't instantiate this class.
	 */
	private GwyUtil()
	{
		
	}

	/**
	 * Load the config file into the config object.
	 * @param oLogElement the config to load info into.
	 * @param oConfigString the string to search for.
	 */
	public static void gwyLoad(com.norbevia.logcon.sl.LogElement oLogElement, String oConfigString)
	{
		gwyLoad(oLogElement, oConfigString, false);
	}
	
	/**
	 * Reset the log element to gateway defaults.
	 * @param oLogElement the config to load info into.
	 * @param oConfigString the string to search for.
	 */
	public static void gwyReset(com.norbevia.logcon.sl.LogElement oLogElement, String oConfigString)
	{
		gwyLoad (oLogElement, oConfigString, true);
	}
	
	/**
	 * Shared by load and reset. Reset reads the bundled default file, while load reads the
	 * element's own config file.
	 */
	private static void gwyLoad(com.norbevia.logcon.sl.LogElement oLogElement, String oConfigString, boolean bReset)
	{	
		if (oLogElement == null || oConfigString == null)
		{
			return;
		}
			
		// Starts disabled, so a missing file, a read error or no matching line all leave the
		// element disabled.
		oLogElement.setEnabled(false);
			
		InputStream oInputStream = null;
		if (bReset == false)
		{
			try
			{	
				if (oLogElement.getConfigFilename() == null)
				{
					return;
				}
								
				oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
			}
			catch(Exception oException)
			{
				return;
			}			
		}
		else
		{
			oInputStream = oLogElement.getClass().getResourceAsStream(DEFAULT_FILE);
		}			

		BufferedReader oBufferedReader = new BufferedReader(new InputStreamReader(oInputStream));
		String oLineString = null;
		
		try
		{		
			while((oLineString = oBufferedReader.readLine()) != null)
			{
				// This is a prefix match, and only the first matching line is used because of the
				// break below.
				if (oLineString.startsWith(oConfigString) == false)
				{
					continue;
				}
				
				// For example, "gwISAPILoggingConfig=isapi.log 2 GWSiMTLogger 0" splits on '=' and
				// space into the key, "isapi.log" and "2". The log file becomes
				// "../logs/isapi.log" and the level becomes "2".
				StringTokenizer oStringTokenizer = new StringTokenizer(oLineString, "= ");
				oStringTokenizer.nextToken();
				// A line with fewer than three tokens throws here; the exception is swallowed
				// below and the element stays disabled.
				oLogElement.setLogFilename(new StringBuffer().append("../logs/").append(oStringTokenizer.nextToken()).toString());
				oLogElement.setLevel(oStringTokenizer.nextToken());
				oLogElement.setEnabled(true);
				break;
			}
					
			oBufferedReader.close();
			oInputStream.close();
		}
		catch(Exception oException)
		{
		}

	}

	/**
	 * Write the log element to the config file.
	 * @param oLogElement the log element to save.
	 * @param oConfigString the config string to search for.
	 * @param oImplementationString the implementation to use.
	 */
	public static void gwySave(com.norbevia.logcon.sl.LogElement oLogElement, String oConfigString, String oImplementationString)
	{
		// Copies every line except those for this key, then appends one fresh line if the element
		// is enabled. Repeated key lines therefore collapse into one.
		if (oLogElement == null || oConfigString == null || oImplementationString == null)
		{
			return;
		}

		InputStream oInputStream = null;

		try
		{
			oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
		}
		catch(Exception oException)
		{
		}
		
		// No config file exists. A disabled element needs no line, so nothing is written;
		// otherwise the file is first seeded from the bundled default and then reopened.
		if (oInputStream == null)
		{
			if (oLogElement.isEnabled() == false)
			{
				return;
			}
		
			try
			{
				oInputStream = oLogElement.getClass().getResourceAsStream(DEFAULT_FILE);

				FileOutputStream oFileOutputStream = new FileOutputStream(new File(oLogElement.getConfigFilename()));

				byte[] yaBuf = new byte[1024];
				int iCount = -1;
				while((iCount = oInputStream.read(yaBuf)) >= 0)
				{
					oFileOutputStream.write(yaBuf, 0, iCount);
				}
				oInputStream.close();
				oFileOutputStream.close();
			
				oInputStream = new FileInputStream(new File(oLogElement.getConfigFilename()));
			}
			catch(Exception oException)
			{
				return;
			}
		}

		BufferedReader oBufferedReader = new BufferedReader(new InputStreamReader(oInputStream));
		String oLineString = null;

		try
		{
			// Writes into a ".tmp" sibling so the original file is untouched until the copy is
			// complete.
			File oTempFile = new File (new StringBuffer().append(oLogElement.getConfigFilename()).append(".tmp").toString());
			BufferedWriter oBufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(oTempFile)));
			String oEndOfLineString = System.getProperty("line.separator");

			while((oLineString = oBufferedReader.readLine()) != null)
			{
				if (oLineString.startsWith(oConfigString))
				{
					continue;
				}
								
				oBufferedWriter.write(new StringBuffer().append(oLineString).append(oEndOfLineString).toString());									
			}
			
			if (oLogElement.isEnabled())
			{
				String oLogFilenameString = oLogElement.getLogFilename();
				// Strips the directory, undoing the "../logs/" prefix added on load. For example,
				// "../logs/isapi.log" becomes "isapi.log". With no '/', the index is -1 and the
				// whole name is kept.
				int iIndex = oLogFilenameString.lastIndexOf((int)'/');
				oBufferedWriter.write(new StringBuffer().append(oConfigString).append("=").append(oLogFilenameString.substring(iIndex + 1)).append(" ").append(oLogElement.getLevel()).append(" ").append(oImplementationString).append(" ").append("0").append(oEndOfLineString).toString());
			}

			oBufferedWriter.close();
			oInputStream.close();
			oBufferedReader.close();
			File oNewFile = new File(oLogElement.getConfigFilename());
			// The rename happens only after the delete succeeds. If the delete fails, the original
			// file stays as it was and the ".tmp" file remains.
			if (oNewFile.delete())
			{
				oTempFile.renameTo(oNewFile);
			}
		}
		catch(Exception oException)
		{
		}
	}
}

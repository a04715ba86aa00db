/*
 * Reads and writes trace environment settings by running the external cogset program from the
 * working directory and parsing its NAME=value output lines. load queries the trace file and one
 * layer variable, and enables the element only when both appear and the layer value matches. save
 * sets or deletes variables depending on the enabled flag of the element and of its parent, and
 * turns two exit codes into exceptions. reset only clears the enabled flag.
 */
package com.norbevia.logcon.ps.uda;

import com.norbevia.logcon.sl.LogComponent;
import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.ResourceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class UdaUtil
{

	private UdaUtil()
	{
	}
	private final static String ENV_FILE_NAME = "TRACE_FILE";
	private final static String ENV_THREADS_NAME = "TRACE_ALL_THREADS";
	private final static String ENV_THREADS_VALUE = "y";

	public static void load( LogElement oLogElement, String oEnvNameString, String oEnvValueString )
	{
		// Any failure, such as cogset being absent, is swallowed and leaves the enabled flag
		// unchanged.
		try
		{
			File oCogsetFile = new File( "cogset" );

			String[] oaCmdStrings = new String[] { oCogsetFile.getAbsolutePath(), "-g", ENV_FILE_NAME, oEnvNameString };
			Process oProcess = Runtime.getRuntime().exec( oaCmdStrings );

			InputStream oInputStream = oProcess.getInputStream();
			BufferedReader oBufferedReader = new BufferedReader( new InputStreamReader( oInputStream ) );

			boolean bFile = false;
			boolean bEnvParm = false;

			String oLineString = null;
			while( ( oLineString = oBufferedReader.readLine() ) != null )
			{
				if( oLineString.startsWith( ENV_FILE_NAME + "=" ) )
				{
					// Strips the key and '=', so TRACE_FILE=trace.log gives trace.log.
					oLogElement.setLogFilename( oLineString.substring( ENV_FILE_NAME.length() + 1 ) );
					bFile = true;
				}
				else if( oLineString.startsWith( oEnvNameString + "=" ) )
				{
					// The comparison is exact and case-sensitive, and if the variable appears
					// twice, the last line decides.
					bEnvParm = oLineString.substring( oEnvNameString.length() + 1 ).equals( oEnvValueString );
				}
			}
			oLogElement.setEnabled( bEnvParm && bFile );

			oBufferedReader.close();
			oInputStream.close();
		}
		catch( Exception oException )
		{
		}
	}

	public static void save( LogElement oLogElement, String oEnvNameString, String oEnvValueString ) throws Exception
	{
		Process oProcess = null;

		File oCogsetFile = new File( "cogset" );

		if( oLogElement.isEnabled() )
		{
			String[] oaCmdStrings = new String[] { oCogsetFile.getAbsolutePath(), "-s", ENV_FILE_NAME, oLogElement.getLogFilename(), ENV_THREADS_NAME, ENV_THREADS_VALUE, oEnvNameString, oEnvValueString };
			oProcess = Runtime.getRuntime().exec( oaCmdStrings );
		}
		else
		{	
			LogComponent oParentLogComponent = oLogElement.getParent();
			
			// The shared file and all-threads variables are deleted only when a parent exists and
			// is disabled, so they stay while the parent is enabled.
			if( oParentLogComponent!=null && oParentLogComponent.isEnabled()==false )
			{
				String[] oCmdSharedStrings = new String[] { oCogsetFile.getAbsolutePath(),"-d", ENV_FILE_NAME, ENV_THREADS_NAME };
				oProcess = Runtime.getRuntime().exec(oCmdSharedStrings);
				oProcess.waitFor();
			}
			
			String[] oaCmdStrings = new String[] {oCogsetFile.getAbsolutePath(), "-d", oEnvNameString};
			oProcess = Runtime.getRuntime().exec(oaCmdStrings);
		}
		oProcess.waitFor();

		int iResult = oProcess.exitValue();

		// Exit codes 2 and 4 map to localized errors, and other exit codes are not checked.
		if( iResult == 2 )
			throw new Exception( ResourceUtil.getI18NString( "Cogset.accessError" ) );
		if( iResult == 4 )
			throw new Exception( ResourceUtil.getI18NString( "Cogset.otherError" ) );
	}

	public static void reset( LogElement oLogElement )
	{
		oLogElement.setEnabled( false );
	}
}

package com.norbevia.crconfig;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * simple facade to the logging framework.
 */
public class CnfgLog 
{
	// whether debug output is enabled
	private static boolean m_bDebugEnabled;

	// Constants used for logging
	final static String DEBUG_TAG = "Dbg";
	/**
	 * Every line is "date,time,tag,message", so the log splits into spreadsheet columns.
	 */
	final static String ERROR_TAG = "Err";
	final static String INFO_TAG = "Info";
	
	/**
	 * Special format to make the log file importable into spreadsheet
	 */
	public static void debug(String msg) {
		output(System.out, DEBUG_TAG, msg);
	}
	
	/**
	 * Special format to make the log file importable into spreadsheet
	 */
	public static void debug(Throwable t) {
		output(System.out, DEBUG_TAG, t);		
	}
	
	/**
	 * Special format to make the log file importable into spreadsheet
	 */
	public static void error(String msg) {
		output(System.err, ERROR_TAG, msg);
	}
	
	/**
	 * Special format to make the log file importable into spreadsheet
	 */
	public static void error(Throwable t) {
		output(System.err, ERROR_TAG, t);
	}	
	
	/** Print an info message */
	public static void info(String msg) {
		output(System.err, INFO_TAG, msg);
	}

	/** Print an info stack */
	public static void info(Throwable t) {
		output(System.err, INFO_TAG, t);
	}

	public static boolean isDebugEnabled() { return m_bDebugEnabled; }
	
	public static void enableDebug() { m_bDebugEnabled = true; }
	
	/**
	 * Redirect the standard output(stdout and stderr) to
	 * a file under the relative directory where it is invoked   
	 */
	public static void redirectOutput(String dir, String filePrefix)
	{			
		// one log file per session
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_kkmmss");
		String timeStamp = formatter.format(new Date());

		String sDebugFile = dir + "/" + filePrefix + "_" + timeStamp + ".log";
		
		try
		{
			File file = new File(CCLConfigurationFactory.getInstance().resolveEffectivePath(sDebugFile));		

	        // create the log folder if it does not exist yet
	        File parent = new File(file.getParent());
	        
	        if (!parent.isDirectory())
	        {
	            // If the folder cannot be made, stdout and stderr stay where they were.
	            if (!parent.mkdirs())
	            {
	                return; // can't create it, so just return and do nothing.
	            }
	        }                  
				  
	        System.setErr(new PrintStream(new FileOutputStream(file)));
			  
			// stdout and stderr now share one stream, so debug and error lines land interleaved in
			// the same file.
			System.setOut(System.err); // reference the error stream for output as well
			
			return;
		}
		catch(FileNotFoundException excp)
		{
			System.err.println(excp.toString());
		}
	}	

	private static void output(PrintStream ps, String msgType, String msg)
	{
		StringBuffer sb = new StringBuffer(getTimeStamp());
		sb.append(',').append(msgType).append(',').append(msg);			
		ps.println(sb.toString());		
	}
		
	/**
	 * Writes a single line: the timestamp, the tag, the throwable's first printed text, and the
	 * first stack line that mentions com.norbevia.crconfig.
	 */
	private static void output(final PrintStream ps, final String msgType, final Throwable t) {		
		final StringBuffer sb = new StringBuffer();		
		
		// create a print stream that will be used to get the stack trace
		// that prints to nowhere, and pick the output we want.
		PrintStream stream = new PrintStream(new OutputStream() {
			private int m_scan=0;
			public void close() throws IOException {}
			public void flush() throws IOException {}
			public void write(byte b[], int off, int len) throws IOException
			{
				// The first chunk written is the throwable's own description.
				if ( m_scan == 0 )	// get the error string
				{
					String s = new String(b, off, len);
					sb.append(s).append(", ");
					m_scan++;
				}
				else
				if ( m_scan == 1 )	// get our stack
				{					
					String s = new String(b, off, len);
					// Lines are skipped until the first frame from this package. After that frame,
					// nothing more is kept.
					int pos= s.indexOf("com.norbevia.crconfig");
					if ( pos != -1 )
					{
						sb.append(s.substring(pos));
						m_scan++;
					}
				}				
			}
			public void write(byte b[]) throws IOException {}
			public void write(int b) throws IOException {}
		});
		
		sb.append(getTimeStamp()).append(',').append(msgType).append(',');
		
		t.printStackTrace(stream); // uses the above print stream to print stack
		ps.println(sb.toString());	
	}
	
    private static String getTimeStamp()
    {
        // The quoted comma puts the date and the time in separate spreadsheet columns.
        SimpleDateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy','kk:mm:ss");
        return formatter.format(new Date());
    }
	
}

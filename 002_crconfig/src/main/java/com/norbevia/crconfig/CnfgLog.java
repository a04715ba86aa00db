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
 * Simple trace routines
 */
public class CnfgLog {	
	/**
	 * Only affects stack-trace trimming. debug() messages are printed whether or not this is set.
	 */
	private static boolean m_bDebugEnabled = false;	
	
	//Log line format <timestamp>,<tag>,<message> 

	final static String DEBUG_TAG = "Dbg"; 
	final static String ERROR_TAG = "Err";
	final static String INFO_TAG = "Info";
	
	/** Print out a debug message */
	public static void debug(String msg) {
		output(System.out, DEBUG_TAG, msg);
	}	
	
	/** Print out a debug throwable */
	public static void debug(Throwable t) {
		output(System.out, DEBUG_TAG, t);
	}
	

	/** Print out an error message */
	public static void error(String msg) {		
		output(System.err, ERROR_TAG, msg);
	}
		
	/** Print an error stack */
	public static void error(Throwable t) {		
		output(System.err, ERROR_TAG, t);
	}
	

	/** Print an info message */
	public static void info(String msg) {
		// Info goes to System.err, like errors; only debug uses System.out.
		output(System.err, INFO_TAG, msg);
	}

	/** Print an info stack */
	public static void info(Throwable t) {
		output(System.err, INFO_TAG, t);
	}

	/**
	 * @return the bDebug
	 */
	public static boolean isDebugEnabled() {
		return m_bDebugEnabled;
	}
	
	/** Enable the debug level trace messages, disabled by default */
	public static void enableDebug() {
		m_bDebugEnabled = true;
	}

	/** Redirect the trace messages to log file, rather then consol */
	public static void redirectOutput(String dir, String filePrefix) {
		// For dir "logs" and prefix "cfg" this is "logs/cfg.log", resolved by the configuration
		// API and opened for append.
		String sDebugFile = dir+"/"+filePrefix+".log";
		try {
			// make sure log file parent directory exists
			File file = new File(CCLConfigurationFactory.getInstance().resolveEffectivePath(sDebugFile));
			File parent = new File(file.getParent());
			if (!parent.isDirectory()) {
				if (!parent.mkdirs()) {
					// If the directory cannot be created, output silently stays on the console.
					return;
				}
			}
			System.setErr( new PrintStream(new FileOutputStream(file, true)));
			// After redirection both streams share the one log file.
			System.setOut(System.err);
		} catch (FileNotFoundException e) {
			System.err.println(e.toString());
		}
	}

	/** Print a message line */	
	private static void output(PrintStream ps, String msgType, String msg) {		
		// The timestamp itself contains a comma, so a line reads
		// "dd/MM/yyyy,kk:mm:ss,Err,message".
		StringBuffer sb = new StringBuffer(getTimeStamp()).append(",").append(msgType).append(",").append(msg);
		ps.println(sb.toString());
	}
	
	/** Truncate stack to start with framework, this code is called by error, debug and info*/
	private static void output(PrintStream ps, String msgType, Throwable t) {
		final StringBuffer sb = new StringBuffer();		
		PrintStream stream = new PrintStream(new OutputStream() {
			private int m_scan;
			
			@Override
			public void close() throws IOException {				
			}

			@Override
			public void flush() throws IOException {
				
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// the first chunk is kept whole
				if (0 == m_scan) {
					String s = new String(b,off,len);
					sb.append(s).append(", ");
					m_scan++;
				}
				/** Stack trace lines are supposed to be output one by one*/
				else {
					String s = new String(b,off, len);
					// Other chunks are kept only if they mention this package, and then from the
					// package name onward. With debug enabled every chunk is kept in full.
					int pos = s.indexOf("com.norbevia.crconfig");				
					if(CnfgLog.isDebugEnabled()) pos = 0;
					if (-1 != pos) {
						sb.append(s.substring(pos));
						m_scan++;
					}
				}
			}

			@Override
			public void write(byte[] b) throws IOException {
				
			}

			@Override
			public void write(int b) throws IOException {				
			}		
		});
		sb.append(getTimeStamp()).append(",").append(msgType).append(",");
		t.printStackTrace(stream);
		ps.println(sb.toString());
	}
	
	private static String getTimeStamp() {		
		// The quoted comma is a literal separator between date and time.
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy','kk:mm:ss");
		return formatter.format(new Date());
	}
}

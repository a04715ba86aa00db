/*
 * Writes text to a single log file in a logs directory one level above the working directory,
 * creating that directory if needed. open may be called again to reopen the file, and log writes
 * nothing until an open has produced a writer.
 */
package com.norbevia.logcon.ps;

import java.io.File;
import java.io.FileWriter;

public class Logger {
	private FileWriter oFileWriter;
	public static final String LOGFILE_NAME = "../logs/logconsole.log";
	private static final String LOGFILE_DIR = "../logs";

	public Logger(boolean bAppend) {
		oFileWriter = null;
		open(bAppend);
	}

	/**
	 * Any earlier writer is closed first so that a reopen does not keep two handles on the file.
	 * Passing true for bAppend keeps the existing content, and false truncates the file.
	 */
	public void open(boolean bAppend) {
		try {
			if (oFileWriter != null)
				oFileWriter.close();
			oFileWriter = null;

			File oDirectoryFile;
			oDirectoryFile = new File(LOGFILE_DIR);
			if (oDirectoryFile.exists() == false)
				oDirectoryFile.mkdir();

			oFileWriter = new FileWriter(LOGFILE_NAME, bAppend);
		} catch (Exception oException) {
			;
		}
	}

	/**
	 * Does nothing when no writer is open, as after close or an open that threw.
	 */
	public void log(String oLogString) {
		if (oFileWriter != null) {
		    try {
				oFileWriter.write(oLogString);
			} catch (Exception oException) {
				;
			}
		}
	}

	public void close() {
		try {
			if (oFileWriter != null)
				oFileWriter.close();
		} catch (Exception oException) {
			;
		}
		oFileWriter = null;
	}
}

package com.norbevia.crconfig;

import java.io.File;
import java.io.IOException;

/**
 *	Provides the capability to launch the system's default web browser with a
 * 	given URL.
 */
public class WebBrowser 
{
	private static final String WIN_PATH = "rundll32"; 
	private static final String WIN_FLAG = "url.dll,FileProtocolHandler"; 
	private static final String UNIX_PATH = "netscape"; 
	private static final String UNIX_FLAG = "-remote openURL"; 
	 
	/**
	 * Shows the given URL on the system's default browser.  
	 * 
	 * @param sURL The URL to be displayed on the user's browser
	 */
	public static void displayURL(String sURL) 
	{
		// Launch the browser as an external process; any launch failure is reported to the user in
		// a dialog.
		boolean windows = CnfgUtils.isWindowsPlatform();             

		
		String sBrowserPath = (String)CnfgPreferences.getInstance().getProperty("BrowserPath",String.class);
		
		// Normalize the separators of the browser path to the platform's.
		if(sBrowserPath != null) {
			// Swaps the other platform's separator for the local one. Example: on Windows
			// "C:/Apps/browser.exe" becomes "C:\Apps\browser.exe".
			char cSep = File.separatorChar == '/' ? '\\' : '/';
			sBrowserPath = sBrowserPath.replace(cSep, File.separatorChar);
		}
		
		if(CnfgLog.isDebugEnabled()) {
			// Don't mask the output because we want to see the actual path defined by user.
			CnfgLog.debug("Browser path is " + sBrowserPath);
		}

		String cmd = null;		
		String[] cmdArray = null;
		try {
			if (windows) {
		
				// For Windows system, 
				// if user doesn't define browser path, we use the rundll32
				// to launch the system defined browser.
				// If the user has defined the path, we do the followings.
				if(sBrowserPath == null) {
					if(CnfgLog.isDebugEnabled()) {
						CnfgLog.debug("Using system defined browser.");
					}
					// Without a configured path, rundll32 opens the URL with the handler Windows
					// has registered for it.
					cmd = WIN_PATH + " " + WIN_FLAG + ' ' + sURL;
				} else if(sBrowserPath != null) {
					if(CnfgLog.isDebugEnabled()) {
						CnfgLog.debug("User defined the browser path.");
					}

					// If there is blank space in the URL, we want to put the URL
					// into double quote.   
					String szDelimit =  "\"";
					cmd = sBrowserPath + " " + szDelimit + sURL + szDelimit;
					cmdArray = new String[] {sBrowserPath, sURL};
				}
				
				if(CnfgLog.isDebugEnabled()) {
					CnfgLog.debug("The command is " + cmd);
				}

				// exec splits the command string on whitespace into program and arguments,
				// so a user defined path is passed as a separate array element.
				if(cmdArray != null) {
					Runtime.getRuntime().exec(cmdArray);
				} else {
					Runtime.getRuntime().exec(cmd);			
				}
			} else {

				// For UNIX/LINUX system,
				// we try to re-use an already opened browser first.
				// The first srtep is to find out whether there is an opened browser.
				// If there is no opened browser have been found, 
				// we use the defined or system defined browser to launch URL.
				if(sBrowserPath == null) {
					if(CnfgLog.isDebugEnabled()) {
						CnfgLog.debug("Using system defined browser." + " Try to use an already opened browser.");
					}

					// Asks a running browser to open the URL; exec splits this into "netscape",
					// "-remote" and "openURL(url)".
					cmd = UNIX_PATH + " " + UNIX_FLAG + "(" + sURL + ")";
					if(CnfgLog.isDebugEnabled()) {
						CnfgLog.debug("The command is " + cmd);
					}
					
					Process p = Runtime.getRuntime().exec(cmd);
					try {
					    // Give browser some time to response.
					    int exitCode = p.waitFor();
						if(CnfgLog.isDebugEnabled()) {
							CnfgLog.debug("Exit code is " + exitCode);
						}
	
						// A nonzero exit code means no running browser took the request, so a new
						// one is started with the URL.
						if (exitCode != 0) {
							cmd = UNIX_PATH + " " + sURL;
							if(CnfgLog.isDebugEnabled()) {
								CnfgLog.debug("Trying to use an existing browser failed, start up a new browser. The command is " + cmd);
							}
							Runtime.getRuntime().exec(cmd);
					    }
				   	} catch  (InterruptedException e) {
						// cmd holds the last command tried, shown in the error message.
						Object[] args = {cmd};		
						Object[] messages = {	CnfgResource.getMessage("Message.launchbrowser.failed.notification"),
												CnfgResource.getMessage("Message.launchbrowser.failed.explanation", args),
												CnfgResource.getMessage("Message.launchbrowser.failed.resolution")};
						DialogMessage.showDialog(messages, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_ERROR, DialogMessage.OPTS_NOARGS, 0);
						CnfgLog.debug(e);
					}
				} else if(sBrowserPath != null){
					cmd = sBrowserPath + ' ' + sURL;

					if(CnfgLog.isDebugEnabled()) {
						CnfgLog.debug("User defined the browser path. The command is " + cmd);
					}
					Runtime.getRuntime().exec(new String[] {sBrowserPath, sURL});
				}
			}
		} catch (java.io.IOException x) {
			// An IOException here usually means the program could not be started; the failed
			// command is shown to the user.
			Object[] args = {cmd};		
			Object[] messages = {	CnfgResource.getMessage("Message.launchbrowser.failed.notification"),
									CnfgResource.getMessage("Message.launchbrowser.failed.explanation", args),
									CnfgResource.getMessage("Message.launchbrowser.failed.resolution")};
			DialogMessage.showDialog(messages, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_ERROR, DialogMessage.OPTS_NOARGS, 0);
			CnfgLog.debug(x);
		} 
	} 
	
	static Class classForName(String className){
	    try {
	        return (Class.forName(className));
	    }catch (ClassNotFoundException e) {
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	}
}

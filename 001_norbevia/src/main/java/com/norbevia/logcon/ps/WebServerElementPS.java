/*
 * Persistence handler for web server log entries whose load, reset and save methods all do
 * nothing. Changes to entries that use it are therefore never written out by this class.
 */
package com.norbevia.logcon.ps;

import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;

public class WebServerElementPS extends LogElementPS {
	/* (non-Javadoc)
	 * @see com.norbevia.logcon.sl.LogElementPS#load(com.norbevia.logcon.sl.LogElement)
	 */
	public void load(LogElement element) throws Exception {}

	/* (non-Javadoc)
	 * @see com.norbevia.logcon.sl.LogElementPS#reset(com.norbevia.logcon.sl.LogElement)
	 */
	public void reset(LogElement oElement) throws Exception {}

	/* (non-Javadoc)
	 * @see com.norbevia.logcon.sl.LogElementPS#save(com.norbevia.logcon.sl.LogElement)
	 */
	public void save(LogElement oElement) throws Exception {}
}

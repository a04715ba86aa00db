package com.norbevia.logcon.ps.ans;

import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;

/**
 * AnsTrace implements the load, save, and reset methods for the 
 * ans component that is responsible for Ans trace logging.
 *  
 *
 */
public class AnsTrace extends LogElementPS {

	/**
	 * Property name used by load and reset. If it is not found in the file, the element stays
	 * disabled, because ansLoad clears the flag before searching.
	 */
	private static final String PROPERTY = "TraceLogging";
	
	/**
	 * Initialize the ans element to match the values in the ans 
	 * configuration file.
	 *
	 * @param oLogElement the log element used to store information about the log settings.
	 */
	public void load(LogElement oLogElement) {
		AnsUtil.ansLoad(oLogElement, PROPERTY);
	}

	/**
	 * Save the values in the ans element to the ans configuration file.
	 *
	 * @param oLogElement the log element used to store information about the log settings.
	 */
	public void save(LogElement oLogElement) {
		// Which classpath stylesheet runs depends only on isEnabled at the time of the call.
		AnsUtil.ansSave(oLogElement, oLogElement.isEnabled() ? "/com/norbevia/logcon/ps/ans/AnsTraceEnable.xsl" : "/com/norbevia/logcon/ps/ans/AnsTraceDisable.xsl");
	}
	
	/**
	 * Reset the ans element to match the values in the default 
	 * configuration file.
	 *
	 * @param oLogElement the log element used to store information about the log settings.
	 */
	public void reset(LogElement oLogElement) {
		AnsUtil.ansReset(oLogElement, PROPERTY);
	}
}

package com.norbevia.logcon.ps.ans;

import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;

/**
 * AnsDeveloper implements the load, save, and reset methods for the 
 * ans component that is responsible for Ans developer logging.
 *  
 *
 */
public class AnsDeveloper extends LogElementPS {

	/**
	 * Matched exactly, case included, against the text of each structure's property element in the
	 * ans file. Any other text finds nothing, and the element then stays disabled.
	 */
	private static final String PROPERTY = "DeveloperLogging";
	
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
		// The stylesheet is picked from isEnabled alone, so the flag must be set before save is
		// called. Both stylesheets are read from the classpath.
		AnsUtil.ansSave(oLogElement, oLogElement.isEnabled() ? "/com/norbevia/logcon/ps/ans/AnsDeveloperEnable.xsl" : "/com/norbevia/logcon/ps/ans/AnsDeveloperDisable.xsl");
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

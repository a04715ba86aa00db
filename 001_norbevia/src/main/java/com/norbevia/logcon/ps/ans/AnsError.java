package com.norbevia.logcon.ps.ans;

import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;

/**
 * AnsError implements the load, save, and reset methods for the
 * ans component that is responsible for Ans error logging.
 *  
 *
 */
public class AnsError extends LogElementPS {

	/**
	 * Matched exactly against each structure's property text. The first structure that has both
	 * this property and a value decides the enabled flag.
	 */
	private static final String PROPERTY = "ErrorLogging";
	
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
		// An enabled element gets the enable stylesheet and any other gets the disable one. The
		// transform rewrites the whole configuration file in place.
		AnsUtil.ansSave(oLogElement, oLogElement.isEnabled() ? "/com/norbevia/logcon/ps/ans/AnsErrorEnable.xsl" : "/com/norbevia/logcon/ps/ans/AnsErrorDisable.xsl");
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

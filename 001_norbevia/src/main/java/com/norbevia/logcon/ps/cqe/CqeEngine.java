package com.norbevia.logcon.ps.cqe;

import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;

/**
 * Query Engine persistence support.
 * This class handles the load and save of the QueryEngine log element.
 */
public class CqeEngine extends LogElementPS {
   /**
    * Name of the entry under the Logging section whose value is this element's level. A value of
    * "0" leaves the element disabled.
    */
   private final static String  ENTRY = "QueryEngine";

   /** 
    * Load the internal state of the logging element from the configuration file.
    * @param oLogElement the logging element to load.
    */
   public void load(LogElement oLogElement) {
	   CqeUtil.cqeLoad(oLogElement, ENTRY);
   }

   /** 
    * Save the state of the logging element to the configuration file.
    * @param oLogElement the logging element to save.
    */
   public void save(LogElement oLogElement) {
	  // The enabled flag picks the stylesheet. The level itself reaches the stylesheet as its
	  // "level" parameter in CqeUtil.cqeSave.
	  CqeUtil.cqeSave(oLogElement, 
                      oLogElement.isEnabled() ? "/com/norbevia/logcon/ps/cqe/CqeEngineEnable.xsl" : 
                                                "/com/norbevia/logcon/ps/cqe/CqeEngineDisable.xsl");
   }

  /** 
   * Reset the internal state of the logging element to the default state.
   * @param oLogElement the logging element to reset.
   */
   public void reset(LogElement oLogElement) {
      // Reads the bundled default configuration instead of the configured file.
      CqeUtil.cqeReset(oLogElement, ENTRY);
   }
}

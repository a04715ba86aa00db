package com.norbevia.logcon.ps.dxr;

import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;

/**
 * Dispatcher Execution Service persistence support.
 * This class handles the load and save of the perf category.
 */
public class DxrPerf extends LogElementPS {
   /**
    * The prefix makes this a distinct name, so the com.norbevia special case in DxrUtil does not
    * apply to it.
    */
   private final static String  CATEGORY_NAME = "perf.com.norbevia";

   /** 
    * Load the internal state of the logging element from the configuration file.
    * @param oLogElement the logging element to load.
    */
   public void load(LogElement oLogElement) {
	   DxrUtil.dxrLoad(oLogElement, CATEGORY_NAME);
   }

   /** 
    * Save the state of the logging element to the configuration file.
    * @param oLogElement the logging element to save.
    */
   public void save(LogElement oLogElement) {
 	  // The enable or disable stylesheet is chosen from the current flag. Nothing is written if
 	  // the configuration file cannot be read.
 	  DxrUtil.dxrSave(oLogElement, 
                      oLogElement.isEnabled() ? "/com/norbevia/logcon/ps/dxr/DxrPerfEnable.xsl" : 
                                                "/com/norbevia/logcon/ps/dxr/DxrPerfDisable.xsl");
   }

  /** 
   * Reset the internal state of the logging element to the default state.
   * @param oLogElement the logging element to reset.
   */
   public void reset(LogElement oLogElement) {
      DxrUtil.dxrReset(oLogElement, CATEGORY_NAME);
   }
}

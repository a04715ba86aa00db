package com.norbevia.logcon.ps.dxr;

import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;

/**
 * Dispatcher Execution Service persistence support.
 * This class handles the load and save of the BiProcess category.
 */
public class DxrBiProcess extends LogElementPS {
   /**
    * Matched exactly against a category's name attribute. The element is enabled when that
    * category's priority is INFO or DEBUG.
    */
   private final static String  CATEGORY_NAME = "com.norbevia.pogo.reportservice.ProcessManager";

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
  	   // The enabled flag picks the stylesheet. DxrUtil.dxrSave passes it no parameters and writes
  	   // nothing when the configuration file cannot be read.
  	   DxrUtil.dxrSave(oLogElement, 
                      oLogElement.isEnabled() ? "/com/norbevia/logcon/ps/dxr/DxrBiProcessEnable.xsl" : 
                                                "/com/norbevia/logcon/ps/dxr/DxrBiProcessDisable.xsl");
   }

  /** 
   * Reset the internal state of the logging element to the default state.
   * @param oLogElement the logging element to reset.
   */
   public void reset(LogElement oLogElement) {
      DxrUtil.dxrReset(oLogElement, CATEGORY_NAME);
   }
}

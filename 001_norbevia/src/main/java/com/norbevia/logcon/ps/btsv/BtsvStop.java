/*
 * Binds the "stop" element of the shared btsv config to a log element: load and reset go through
 * BtsvUtil with that tag name, and save picks the enable or disable stylesheet.
 */
package com.norbevia.logcon.ps.btsv;

import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;

/**
 * The stylesheet is chosen from isEnabled at the moment save is called.
 */
public class BtsvStop extends LogElementPS {
  private static final String PROPERTY = "stop";

  public void load(LogElement oLogElement) {
    BtsvUtil.btsvLoad(oLogElement, PROPERTY);
  }

  public void save(LogElement oLogElement) {
    BtsvUtil.btsvSave(oLogElement, oLogElement.isEnabled()
        ? "/com/norbevia/logcon/ps/btsv/BtsvStopEnable.xsl"
        : "/com/norbevia/logcon/ps/btsv/BtsvStopDisable.xsl");
  }
  
  public void reset(LogElement oLogElement) {
    BtsvUtil.btsvReset(oLogElement, PROPERTY);
  }
}

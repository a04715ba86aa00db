package com.norbevia.logcon.sl;

import java.util.EventListener;

/**
 * This is the ComponentSelectedListener interface
 */
public interface ComponentSelectedListener
   extends EventListener
{
   /**
    * componentSelected - action to perform when a component is selected
    *
    * @param oEvent
    *           ComponentSelectedEvent
    */
   public void componentSelected(ComponentSelectedEvent oEvent);
}

package com.norbevia.logcon.sl;

import java.util.EventListener;

/**
 * This is the ElementChangedListener interface
 */
public interface ElementChangedListener
   extends EventListener
{
   /**
    * elementChanged - action to perform when a element's logging changes
    *
    * @param oEvent
    *           ElementChangedEvent
    */
   public void elementChanged(ElementChangedEvent oEvent);
}

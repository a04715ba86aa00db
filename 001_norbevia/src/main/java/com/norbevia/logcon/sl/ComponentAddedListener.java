package com.norbevia.logcon.sl;

import java.util.EventListener;

/**
 * Called through AppLogConsole.componentAdded, in the order listeners were added.
 */
public interface ComponentAddedListener
   extends EventListener
{
   /**
    * componentAdded - action to perform when a component is added
    *
    * @param oEvent
    *           ComponentAddedEvent
    */
   public void componentAdded(ComponentAddedEvent oEvent);
}

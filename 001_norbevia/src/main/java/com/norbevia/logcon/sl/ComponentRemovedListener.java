package com.norbevia.logcon.sl;

import java.util.EventListener;

/**
 * Called through AppLogConsole.componentRemoved, in the order listeners were added.
 */
public interface ComponentRemovedListener
   extends EventListener
{
   /**
    * componentRemoved - action to perform when a component is removed
    *
    * @param oEvent
    *           ComponentRemovedEvent
    */
   public void componentRemoved(ComponentRemovedEvent oEvent);
}

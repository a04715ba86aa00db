package com.norbevia.logcon.sl;

import java.util.EventObject;

/**
 * This is the ComponentSelectedEvent class
 */
public class ComponentSelectedEvent
   extends EventObject
{
   // private data

   private LogComponent oSelectedLogComponent = null;

   // constructor

   /**
    * ComponentSelectedEvent constructor
    *
    * @param oSourceObject
    *           Object
    * @param oSelectedLogComponent
    *           LogComponent
    */
   public ComponentSelectedEvent(Object oSourceObject, LogComponent oSelectedLogComponent)
   {
      // AppLogConsole.componentSelected creates this with the console as source; the component may
      // be null.
      super(oSourceObject);
      this.oSelectedLogComponent = oSelectedLogComponent;
   }

   // get/set methods

   /**
    * getSelectedComponent
    *
    * @return selected LogComponent
    */
   public LogComponent getSelectedComponent()
   {
      // The component given to the constructor; it is not stored anywhere else.
      return this.oSelectedLogComponent;
   }
}

package com.norbevia.logcon.sl;

import java.util.EventObject;

/**
 * This is the ComponentAddedEvent class
 */
public class ComponentAddedEvent
   extends EventObject
{
   // private data

   private LogComponent oAddedComponent;

   // constructor

   /**
    * ComponentAddedEvent constructor
    *
    * @param oSourceObject
    *           Object
    * @param oAddedComponent
    *           LogComponent
    */
   public ComponentAddedEvent(Object oSourceObject, LogComponent oAddedComponent)
   {
      // EventObject rejects a null source, but the component may be null.
      super(oSourceObject);
      this.oAddedComponent = oAddedComponent;
   }

   // get/set methods

   /**
    * getAddedComponent
    *
    * @return added LogComponent
    */
   public LogComponent getAddedComponent()
   {
      // The component given to the constructor, or null if none was given.
      return oAddedComponent;
   }
}

package com.norbevia.logcon.sl;

import java.util.EventObject;

/**
 * This is the ComponentRemovedEvent class
 */
public class ComponentRemovedEvent
   extends EventObject
{
   // private data

   private LogComponent oComponentRemoved;

   // constructor

   /**
    * ComponentRemovedEvent constructor
    *
    * @param oSourceObject
    *           Object
    * @param oComponentRemoved
    *           LogComponent
    */
   public ComponentRemovedEvent(Object oSourceObject, LogComponent oComponentRemoved)
   {
      // EventObject rejects a null source, but the component may be null.
      super(oSourceObject);
      this.oComponentRemoved = oComponentRemoved;
   }

   // get/set methods

   /**
    * getRemovedComponent
    *
    * @return removed LogComponent
    */
   public LogComponent getRemovedComponent()
   {
      // The component given to the constructor, or null if none was given.
      return oComponentRemoved;
   }
}

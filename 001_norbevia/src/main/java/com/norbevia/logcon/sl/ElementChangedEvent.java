package com.norbevia.logcon.sl;

import java.util.EventObject;

/**
 * This is the ElementChangedEvent class
 */
public class ElementChangedEvent
   extends EventObject
{
   // private data

   private LogElement oChangedLogElement = null;

   // constructor

   /**
    * ElementChangedEvent constructor
    *
    * @param oSourceObject
    *           Object
    * @param oChangedLogElement
    *           LogElement
    */
   public ElementChangedEvent(Object oSourceObject, LogElement oChangedLogElement)
   {
      // EventObject rejects a null source, but the element may be null.
      super(oSourceObject);
      this.oChangedLogElement = oChangedLogElement;
   }

   // get/set methods

   /**
    * getChangedElement
    *
    * @return changed LogElement
    */
   public LogElement getChangedElement()
   {
      // The element given to the constructor, or null if none was given.
      return this.oChangedLogElement;
   }
}

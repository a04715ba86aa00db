package com.norbevia.logcon.sl;

import java.util.EventObject;

/**
 * This is the ElementSelectedEvent class
 */
public class ElementSelectedEvent
   extends EventObject
{
   // private data

   private LogElement oSelectedLogElement = null;

   // constructor

   /**
    * ElementSelectedEvent constructor
    *
    * @param oSourceObject
    *           Object
    * @param oSelectedLogElement
    *           LogElement
    */
   public ElementSelectedEvent(Object oSourceObject, LogElement oSelectedLogElement)
   {
      // AppLogConsole.elementSelected creates this with the console as source, after storing the
      // element.
      super(oSourceObject);
      this.oSelectedLogElement = oSelectedLogElement;
   }

   // get/set methods

   /**
    * getSelectedElement
    *
    * @return selected LogElement
    */
   public LogElement getSelectedElement()
   {
      // The same element getSelectedLogElement returns while listeners run.
      return this.oSelectedLogElement;
   }
}

package com.norbevia.logcon.sl;

import java.util.Vector;

//===========================================================
// Norbevia Logging Console
//
// Application Configuration Interface
//===========================================================
public interface AppConfigPS
{
   /**
    * Returns the loaded configuration entries as a Vector.
    */
   public Vector load();
}

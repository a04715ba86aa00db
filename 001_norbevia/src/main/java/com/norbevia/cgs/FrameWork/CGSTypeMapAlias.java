/*
 * Plain holder of four strings, all null until the caller sets them.
 */
package com.norbevia.cgs.FrameWork;

// Map alias type: a feature's alias in one locale
public class CGSTypeMapAlias
{
   // Properties
   public String locale = null;
   public String featureName = null;
   public String refineName = null;
   public String alias = null;
}

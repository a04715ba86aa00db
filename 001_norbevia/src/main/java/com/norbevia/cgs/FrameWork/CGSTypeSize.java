package com.norbevia.cgs.FrameWork;

// Width/Height type
public class CGSTypeSize
{
   // Properties
   public int width = 0;
   /**
    * Both fields stay 0 when sizeDecode's input supplies fewer than two fields.
    */
   public int height = 0;
}

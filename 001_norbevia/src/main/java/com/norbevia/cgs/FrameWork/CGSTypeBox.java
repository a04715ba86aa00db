/*
 * Plain holder of four integer edges, all zero until the caller sets them.
 */
package com.norbevia.cgs.FrameWork;

// Box type: left, top, right and bottom edges
public class CGSTypeBox
{
   // Properties
   public int left = 0;
   public int top = 0;
   public int right = 0;
   public int bottom = 0;
}

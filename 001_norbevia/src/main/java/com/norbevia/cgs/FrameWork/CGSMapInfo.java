/*
 * Reads a catalogue of maps and their layers from a native handle obtained through
 * CGSMain.getMapInfo. Maps are addressed by nMap, and layers by nMap together with nLayer. Each
 * getter is a single native call, apart from the layer colour.
 */
package com.norbevia.cgs.FrameWork;

import java.awt.Color;

public class CGSMapInfo extends JCGSObject
{
   public static final int eRegion = 0;
   public static final int ePoint = 1;
   public static final int eOther = 2;

   // Constructor
   public CGSMapInfo (int handle)
   {
      super(handle);
   }

   // Public Methods
   public int getMapCount ()
   {
      return getMapCount (getHandle());
   }

   public String getMapName (int nMap)
   {
      return getMapName (getHandle(), nMap);
   }

   public String getMapFileName (int nMap)
   {
      return getMapFileName (getHandle(), nMap);
   }

   public String getMapDescription (int nMap)
   {
      return getMapDescription (getHandle(), nMap);
   }

   /**
    * No range check is made in this class; nMap and nLayer go straight to the native calls.
    */
   public int getLayerCount (int nMap)
   {
      return getLayerCount (getHandle(), nMap);
   }

   public String getLayerName (int nMap, int nLayer)
   {
      return getLayerName (getHandle(),nMap, nLayer);
   }

   public String getLayerId (int nMap, int nLayer)
   {
      return getLayerId (getHandle(),nMap, nLayer);
   }

   public int getLayerType (int nMap, int nLayer)
   {
      return getLayerType (getHandle(), nMap, nLayer);
   }

   public boolean getLayerVisible (int nMap, int nLayer)
   {
      return getLayerVisible (getHandle(),nMap, nLayer);
   }

   /**
    * Builds the colour from three separate native calls, one per channel. java.awt.Color requires
    * each channel in 0 to 255 and throws IllegalArgumentException otherwise. For example, red 255,
    * green 128 and blue 0 give an orange Color.
    */
   public Color getLayerDefaultColor (int nMap, int nLayer)
   {
      int red = getLayerDefaultColorRed (getHandle(),nMap, nLayer);
      int green = getLayerDefaultColorGreen (getHandle(),nMap, nLayer);
      int blue = getLayerDefaultColorBlue (getHandle(),nMap, nLayer);
      return new Color(red,green,blue);
   }

   // JNI Definitions
   public static native int getMapCount (int handle);
   public static native String getMapName (int handle, int nMap);
   public static native String getMapFileName (int handle, int nMap);
   public static native String getMapDescription (int handle, int nMap);
   public static native int getLayerCount (int handle, int nMap);
   public static native String getLayerName (int handle, int nMap, int nLayer);
   public static native String getLayerId (int handle, int nMap, int nLayer);
   public static native int getLayerType (int handle, int nMap, int nLayer);
   public static native boolean getLayerVisible (int handle, int nMap, int nLayer);
   public static native int getLayerDefaultColorRed (int handle, int nMap, int nLayer);
   public static native int getLayerDefaultColorGreen (int handle, int nMap, int nLayer);
   public static native int getLayerDefaultColorBlue (int handle, int nMap, int nLayer);
  
}

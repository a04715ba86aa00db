/*
 * Entry point to the native library. init loads the library and runs native initialization, after
 * which the static factories create canvases and read map data, each wrapping a returned native
 * handle in a Java object. Map preview and feature searches return null when the native handle is
 * 0, while createCanvas and getMapInfo wrap whatever handle comes back.
 */
package com.norbevia.cgs.FrameWork;

public class CGSMain
{
   // Public Methods
   public static void init (String optionsFilename)
   {
      // Loading must come first: until the library is loaded, every native method in these classes
      // throws UnsatisfiedLinkError.
      try
      {
         System.loadLibrary (CGSMain.CGS_LIB);
      }
      catch (Exception | UnsatisfiedLinkError e)
      {
         // The message names the platform file that was looked for and then adds the original
         // error text. For example, "Cgs" maps to libCgs.so on Linux or Cgs.dll on Windows.
         StringBuffer buffer = new StringBuffer("Error loading cgs library (");
         buffer.append(System.mapLibraryName(CGSMain.CGS_LIB));
         buffer.append(")\n");
         buffer.append(e.toString());

         throw new RuntimeException(buffer.toString());
      }

      // Reached only after a successful load, since a failed load has already thrown.
      initialize (optionsFilename);
   }

   public static CGSCanvas createCanvas (CGSCanvasHost pHost, String defFilename, String strValues)
   {
      // The new CGSCanvas registers itself in the static canvas map, so CGSCanvas.getCanvas can
      // find it by this handle.
      int handle = jniCreateCanvas (0, defFilename, strValues);
      return new CGSCanvas(handle);
   }

   public static CGSMapInfo getMapInfo (String optionsFilename)
   {
      int handle = jniGetMapInfo (optionsFilename);
      return new CGSMapInfo(handle);
   }

   public static CGSRaster getMapPreview (String mapFileName)
   {
      int handle = jniGetMapPreview (mapFileName);
      CGSRaster cgsRaster = null;

      // Check if got a Map Preview
      if (handle != 0)
      {
         // Create a raster from it
         cgsRaster  = new CGSRaster(handle);
      }

      return cgsRaster;
   }

   public static CGSMapFeatures getMapFeatureNamesPrefix (String mapFileName, String layerID, String names, String itemTagObject,
   String itemRefinesTagObject, int maxItems)
   {
      // A handle of 0 means there is no feature list, and the method then returns null, so callers
      // must check the result before use.
      int handle = jniGetMapFeatureNamesPrefix (mapFileName,layerID,names,itemTagObject,itemRefinesTagObject,maxItems);
      CGSMapFeatures cgsMapFeatures = null;

      // Check if got a feature list
      if (handle != 0)
      {
         // Wrap the features
         cgsMapFeatures  = new CGSMapFeatures(handle);
      }

      return cgsMapFeatures;
   }

   public static CGSMapFeatures getMapFeatureNamesContains (String mapFileName, String layerID, String names, String itemTagObject,
   String itemRefinesTagObject, int maxItems)
   {
      // Uses the same rule as the prefix search: handle 0 gives null. Only the native call
      // differs.
      int handle = jniGetMapFeatureNamesContains (mapFileName,layerID,names,itemTagObject,itemRefinesTagObject,maxItems);
      CGSMapFeatures cgsMapFeatures  = null;

      // Check if got a feature list
      if (handle != 0)
      {
         // Wrap the features
         cgsMapFeatures  = new CGSMapFeatures(handle);
      }

      return cgsMapFeatures;
   }

   /**
    * The base name passed to System.loadLibrary; the platform adds its own prefix and extension.
    */
   public static final String CGS_LIB = "Cgs";

   // JNI Definitions
   public static native void initialize (String optionsFilename);
   public static native void terminate ();

   public static native int jniCreateCanvas (int nFlags, String defFilename, String strValues);
   public static native int jniGetMapInfo (String optionsFilename);
   public static native int jniGetMapPreview (String mapFileName);
   public static native int jniGetMapFeatureNamesPrefix (String mapFileName, String layerID, String names, String itemTagObject,
                                                         String itemRefinesTagObject, int maxItems);
   public static native int jniGetMapFeatureNamesContains (String mapFileName, String layerID, String names, String itemTagObject,
                                                         String itemRefinesTagObject, int maxItems);

}

/*
 * Wraps a native list of map features returned by the CGSMain name searches. Each entry is read by
 * index for its id, feature name and refine name. removeReference hands the handle back to the
 * native side when the caller is done.
 */
package com.norbevia.cgs.FrameWork;

public class CGSMapFeatures extends JCGSObject
{
   // Constructor
   public CGSMapFeatures (int handle)
   {
      super(handle);
   }

   // Public Methods
   public void removeReference ()
   {
      // Call the native remove ref
      removeReference (getHandle());
   }

   /**
    * Comes straight from the native list. The index getters below pass nIndex on without any
    * check.
    */
   public int getFeatureCount ()
   {
      return getFeatureCount(getHandle());
   }

   public int getFeatureId (int nIndex)
   {
      return getFeatureId (getHandle(),nIndex);
   }

   public String getFeatureName (int nIndex)
   {
      return getFeatureName (getHandle(),nIndex);
   }

   public String getRefineName (int nIndex)
   {
      return getRefineName (getHandle(),nIndex);
   }

   // JNI Definitions
   public static native void removeReference (int handle);

   public static native int getFeatureCount (int handle);
   public static native int getFeatureId (int handle, int nIndex);
   public static native String getFeatureName (int handle, int nIndex);
   public static native String getRefineName (int handle, int nIndex);
  
}

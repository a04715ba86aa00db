/*
 * Wraps a native raster produced by CGSCanvas.drawAsRaster. The image bytes are copied into a Java
 * array on demand. Detect areas, each with a type, a widget, data row and column indexes, and a
 * list of points, are read back by index.
 */
package com.norbevia.cgs.FrameWork;

public class CGSRaster extends JCGSObject
{
   // Constructor
   public CGSRaster(int handle)
   {
      super(handle);
   }

   // Public Methods
   public byte [] getBuffer ()
   {
      // The first call asks the native side for the size, allocates exactly that many bytes and
      // has native code fill them. Later calls return the same cached array, so any change a
      // caller makes to it is seen by every later caller.
      if (m_bytes == null)
      {
         int size = getBufferSize (getHandle());
         m_bytes = new byte [size];
         fillDataBuffer (getHandle(),m_bytes);
      }
      return m_bytes;
   }
   /**
    * Queries the native side on every call instead of using the cached array, so it also works
    * before getBuffer has run.
    */
   public int getBufferSize ()
   {
      return getBufferSize(getHandle());
   }

   public int getDetectAreasCount ()
   {
      return getDetectAreasCount(getHandle());
   }

   public int getDetectAreaType (int nIndex)
   {
      return getDetectAreaType(getHandle(),nIndex);
   }

   public int getDetectAreaWidget (int nIndex)
   {
      return getDetectAreaWidget(getHandle(),nIndex);
   }

   public int getDetectAreaDataRowIndex (int nIndex)
   {
      return getDetectAreaDataRowIndex(getHandle(),nIndex);
   }

   public int getDetectAreaDataColumnIndex (int nIndex)
   {
      return getDetectAreaDataColumnIndex(getHandle(),nIndex);
   }

   public int getDetectAreaPointsCount (int nIndex)
   {
      return getDetectAreaPointsCount(getHandle(),nIndex);
   }

   /**
    * The X and Y of one point come from separate native calls that take the same nIndex and
    * pointsIndex.
    */
   public int getDetectAreaPointX (int nIndex,int pointsIndex)
   {
      return getDetectAreaPointX(getHandle(),nIndex,pointsIndex);
   }

   public int getDetectAreaPointY (int nIndex,int pointsIndex)
   {
      return getDetectAreaPointY(getHandle(),nIndex,pointsIndex);
   }

   public void removeReference ()
   {
      removeReference (getHandle());
   }

   // Private Members
   private byte[] m_bytes;
  
   // JNI Definitions
   public static native void fillDataBuffer (int handle,byte data[]);
   public static native int getBufferSize (int handle);
   public static native void removeReference (int handle);

   public static native int getDetectAreasCount (int handle);
   public static native int getDetectAreaType (int handle,int nIndex);
   public static native int getDetectAreaWidget (int handle,int nIndex);
   public static native int getDetectAreaDataRowIndex (int handle,int nIndex);
   public static native int getDetectAreaDataColumnIndex (int handle,int nIndex);
   public static native int getDetectAreaPointsCount (int handle,int nIndex);
   public static native int getDetectAreaPointX (int handle,int nIndex,int pointsIndex);
   public static native int getDetectAreaPointY (int handle,int nIndex,int pointsIndex);
}

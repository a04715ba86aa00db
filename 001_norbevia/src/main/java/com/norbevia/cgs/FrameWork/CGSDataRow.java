/*
 * Owns a native data row created with a fixed number of fields. Each field is read and written by
 * index through static native calls keyed by the row's handle. Native storage is released only
 * through destroy; nothing else here frees it.
 */
package com.norbevia.cgs.FrameWork;

public class CGSDataRow extends JCGSObject
{
   // Constructor
   public CGSDataRow (int nFields)
   {
      // create runs before the super call, so the native row already exists when JCGSObject
      // receives its handle.
      super(create (nFields));
   }

   // Public Methods
   public void destroy ()
   {
      destroy (getHandle());
   }

   public void setIndexAt (int nField, int nIndex)
   {
      setIndexAt (getHandle(), nField, nIndex);
   }

   public void setNaNAt (int nField)
   {
      setNaNAt (getHandle(), nField);
   }

   public void setValueAt (int nField, double dblValue)
   {
      setValueAt (getHandle(), nField, dblValue);
   }

   public int getIndexAt (int nField)
   {
      return getIndexAt (getHandle(), nField);
   }

   public boolean isNaNAt (int nField)
   {
      return isNaNAt (getHandle(), nField);
   }

   public double getValueAt (int nField)
   {
      return getValueAt (getHandle(), nField);
   }

   // JNI Definitions
   public static native int create (int nFields);
   public static native void destroy (int handle);
  
   public static native void setIndexAt (int handle, int nField, int nIndex);
   public static native void setNaNAt (int handle, int nField);
   public static native void setValueAt (int handle, int nField, double dblValue);

   public static native int getIndexAt (int handle, int nField);
   public static native boolean isNaNAt (int handle, int nField);
   public static native double getValueAt (int handle, int nField);
}

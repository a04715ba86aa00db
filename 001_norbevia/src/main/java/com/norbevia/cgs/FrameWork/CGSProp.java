package com.norbevia.cgs.FrameWork;

/**
 * Precondition: the prop's canvas must already be in CGSCanvas's static map. Otherwise getCanvas
 * yields null and the registration below throws NullPointerException.
 */
public abstract class CGSProp extends JCGSObject
{
   // Constructor
   public CGSProp (int handle, int type)
   {
      super(handle);
      m_type = type;

      // Get the canvas that is associated with this prop
      m_pCanvas = CGSCanvas.getCanvas(getCanvas (handle));

      // Register this prop with its canvas for later reference
      m_pCanvas.addPropMapping (handle,this);
   }

   // Public Methods
   public int getType ()
   {
      return m_type;
   }

   public CGSProp getProp (int propId)
   {
      int handle = getProp (getHandle(),propId);
      // Resolves only props already wrapped for this canvas, and returns null otherwise.
      return m_pCanvas.getProperty(handle);
   }

   public CGSCanvas getCanvas ()
   {
      return m_pCanvas;
   }

   // Members
   protected CGSCanvas m_pCanvas = null;
   protected int m_type = -1;
  
   // JNI Definitions
   public static native int getProp (int handle, int propId);
   public static native int getCanvas (int handle);
}

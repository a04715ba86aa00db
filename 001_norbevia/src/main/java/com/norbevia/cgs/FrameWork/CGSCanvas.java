/*
 * Wraps a native canvas handle and keeps the Java-side tables that turn native handles back into
 * Java objects. A static map, shared by every canvas and locked on itself, finds a canvas from its
 * handle. Each canvas also holds its own maps from native handles to widget and prop wrappers.
 * Construction registers the canvas before building its base prop. createWidget asks the native
 * side for a widget and wraps it by type code, and removeReference drops the registrations before
 * releasing the native canvas.
 */
package com.norbevia.cgs.FrameWork;

import com.norbevia.cgs.Properties.CGSPropCanvas;
import com.norbevia.cgs.Widgets.CGSWidgetChartArea;
import com.norbevia.cgs.Widgets.CGSWidgetChartArea3D;
import com.norbevia.cgs.Widgets.CGSWidgetChartBar;
import com.norbevia.cgs.Widgets.CGSWidgetChartBar3D;
import com.norbevia.cgs.Widgets.CGSWidgetChartBubble;
import com.norbevia.cgs.Widgets.CGSWidgetChartCombo;
import com.norbevia.cgs.Widgets.CGSWidgetChartCombo3D;
import com.norbevia.cgs.Widgets.CGSWidgetChartFunnel;
import com.norbevia.cgs.Widgets.CGSWidgetChartGantt;
import com.norbevia.cgs.Widgets.CGSWidgetChartGauge;
import com.norbevia.cgs.Widgets.CGSWidgetChartHistory;
import com.norbevia.cgs.Widgets.CGSWidgetChartLine;
import com.norbevia.cgs.Widgets.CGSWidgetChartLine3D;
import com.norbevia.cgs.Widgets.CGSWidgetChartMap;
import com.norbevia.cgs.Widgets.CGSWidgetChartPareto;
import com.norbevia.cgs.Widgets.CGSWidgetChartPie;
import com.norbevia.cgs.Widgets.CGSWidgetChartPolar;
import com.norbevia.cgs.Widgets.CGSWidgetChartProgressive;
import com.norbevia.cgs.Widgets.CGSWidgetChartRadar;
import com.norbevia.cgs.Widgets.CGSWidgetChartScatter;
import com.norbevia.cgs.Widgets.CGSWidgetChartScatter3D;
import com.norbevia.cgs.Widgets.CGSWidgetChartWhisker;
import com.norbevia.cgs.Widgets.CGSWidgetDiagramEllipse;
import com.norbevia.cgs.Widgets.CGSWidgetDiagramImage;
import com.norbevia.cgs.Widgets.CGSWidgetDiagramLine;
import com.norbevia.cgs.Widgets.CGSWidgetDiagramRectangle;

import java.util.HashMap;

public class CGSCanvas extends JCGSObject
{
   // Constructor
   public CGSCanvas (int handle)
   {
      super(handle);

      // Add this to the static map of canvases for later reference
      CGSCanvas.addCanvasMapping (handle,this);

      // Allocate and initialize base prop
      int handleBaseProp = getBaseProp(getHandle());
      // The canvas must already be in the static map here. CGSProp's constructor finds its canvas
      // through CGSCanvas.getCanvas and then calls addPropMapping on the result. A prop built
      // through that constructor before registration would therefore call addPropMapping on null.
      m_pBaseProp = new CGSPropCanvas(handleBaseProp);
   }

   // Public Methods
   public void useInprocessVM ()
   {
      useInprocessVM(getHandle());
   }

   /**
    * The native call runs first. Its handle and the same type code then choose the Java class, so
    * an unknown code raises the RuntimeException only after the native createWidget has returned.
    * The host is set only on the Java wrapper.
    */
   public CGSWidget createWidget (int widgetType, CGSWidgetHost pHost)
   {
      int handle = createWidget (getHandle(),widgetType);
      CGSWidget cgsWidget = instantiateWidget(handle, widgetType);
      cgsWidget.setHost(pHost);
      return cgsWidget;
   }

   public int getWidgetCount ()
   {
      return getWidgetCount (getHandle());
   }

   /**
    * The native getWidget turns the index into a handle, and the Java object comes from
    * m_widgetMap. The result is null for any handle never registered through addWidgetMapping.
    */
   public CGSWidget getWidget (int nWidget)
   {
      return getWidgetMapping(getWidget(getHandle(),nWidget));
   }

   /**
    * Same as drawAsRaster(false); whatever handle the native draw returns is wrapped in a new
    * CGSRaster object.
    */
   public CGSRaster drawAsRaster ()
   {
      int handle = drawAsRaster(getHandle(),false);
      return new CGSRaster(handle);
   }

   public CGSRaster drawAsRaster (boolean forcetrueColor)
   {
      int handle = drawAsRaster(getHandle(),forcetrueColor);
      return new CGSRaster(handle);
   }
   
   /**
    * Returns the prop built in the constructor; it is not fetched from the native side again.
    */
   public CGSPropCanvas getBaseProp ()
   {
      return m_pBaseProp;
   }

   public void forceTrueColorRaster ()
   {
      forceTrueColorRaster(getHandle());
   }

   // Static Methods
   public static void addCanvasMapping (int handle, CGSCanvas cgsCanvas)
   {
      // All three static helpers lock the same map, so adds, lookups and removals from different
      // threads do not interleave. A second add for the same handle replaces the earlier canvas.
      synchronized(m_canvasMap)
      {
         // Add the association
         m_canvasMap.put (new Integer(handle), cgsCanvas);
      }
   }
   
   /**
    * Returns null when no canvas is registered for the handle, which includes every handle already
    * passed to removeReference.
    */
   public static CGSCanvas getCanvas (int handle)
   {
      CGSCanvas cgsCanvas;
      synchronized(m_canvasMap)
      {
         cgsCanvas = (CGSCanvas) m_canvasMap.get(new Integer(handle));
      }

      return cgsCanvas;
   }

   public static void removeCanvasMapping (int handle)
   {
      synchronized(m_canvasMap)
      {
         m_canvasMap.remove(new Integer(handle));
      }
   }

   /**
    * The widget and prop maps belong to this canvas, so the same handle value can map to different
    * objects on different canvases.
    */
   public CGSWidget getWidgetMapping (int handle)
   {
      CGSWidget cgsWidget;
      synchronized(m_widgetMap)
      {
         cgsWidget = (CGSWidget) m_widgetMap.get(new Integer(handle));
      }
      return cgsWidget;
   }

   public void addWidgetMapping (int handle, CGSWidget cgsWidget)
   {
      synchronized(m_widgetMap)
      {
         m_widgetMap.put (new Integer(handle), cgsWidget);
      }
   }

   protected void removeWidgetMapping (int handle)
   {
      synchronized(m_widgetMap)
      {
         m_widgetMap.remove (new Integer(handle));
      }
   }

   /**
    * CGSProp.getProp uses this to turn a child prop handle into its Java object. It gets null if
    * no wrapper was ever constructed for that handle or if clearPropMapping has run since.
    */
   public CGSProp getProperty (int handle)
   {
      CGSProp cgsProp;
      synchronized(m_propMap)
      {
         cgsProp = (CGSProp) m_propMap.get(new Integer(handle));
      }
      return cgsProp;
   }

   public void addPropMapping (int handle, CGSProp cgsProp)
   {
      synchronized(m_propMap)
      {
         m_propMap.put (new Integer(handle), cgsProp);
      }
   }

   /**
    * Only the prop map is flushed here; entries in m_widgetMap stay.
    */
   protected void clearPropMapping ()
   {
      synchronized(m_propMap)
      {
         // Flush the prop map
         m_propMap.clear ();
      }
   }

   // Wraps a native widget handle in the Java class matching its type code
   private CGSWidget instantiateWidget (int handle, int type)
   {
      CGSWidget cgsWidget;

      // Each case maps one numeric code to one wrapper class. The same code was already passed to
      // the native createWidget, so a new widget type needs a case here with a matching value. The
      // codes are not evenly spaced: 73, 75, 115, 135 and 495 sit between the round steps.
      switch (type)
      {
      case 10:
         cgsWidget = new CGSWidgetChartArea(handle);
         break;

      case 20:
         cgsWidget = new CGSWidgetChartArea3D(handle);
         break;

      case 30:
         cgsWidget = new CGSWidgetChartBar(handle);
         break;

      case 40:
         cgsWidget = new CGSWidgetChartBar3D(handle);
         break;

      case 50:
         cgsWidget = new CGSWidgetChartBubble(handle);
         break;

      case 60:
         cgsWidget = new CGSWidgetChartCombo(handle);
         break;

      case 70:
         cgsWidget = new CGSWidgetChartCombo3D(handle);
         break;

      case 73:
         cgsWidget = new CGSWidgetChartFunnel(handle);
         break;

      case 75:
         cgsWidget = new CGSWidgetChartGantt(handle);
         break;

      case 80:
         cgsWidget = new CGSWidgetChartGauge(handle);
         break;

      case 90:
         cgsWidget = new CGSWidgetChartHistory(handle);
         break;

      case 100:
         cgsWidget = new CGSWidgetChartLine(handle);
         break;

      case 110:
         cgsWidget = new CGSWidgetChartLine3D(handle);
         break;

      case 115:
         cgsWidget = new CGSWidgetChartMap(handle);
         break;

      case 120:
         cgsWidget = new CGSWidgetChartPareto(handle);
         break;

      case 130:
         cgsWidget = new CGSWidgetChartPie(handle);
         break;

      case 135:
         cgsWidget = new CGSWidgetChartPolar(handle);
         break;

      case 140:
         cgsWidget = new CGSWidgetChartProgressive(handle);
         break;

      case 150:
         cgsWidget = new CGSWidgetChartRadar(handle);
         break;

      case 160:
         cgsWidget = new CGSWidgetChartScatter(handle);
         break;

      case 170:
         cgsWidget = new CGSWidgetChartScatter3D(handle);
         break;

      case 180:
         cgsWidget = new CGSWidgetChartWhisker(handle);
         break;

      case 500:
         cgsWidget = new CGSWidgetDiagramImage(handle);
         break;

      case 510:
         cgsWidget = new CGSWidgetDiagramLine(handle);
         break;

      case 495:
         cgsWidget = new CGSWidgetDiagramEllipse(handle);
         break;

      case 520:
         cgsWidget = new CGSWidgetDiagramRectangle(handle);
         break;

      // Any code without a case ends here with the code in the message, for example 25 or 0.
      default:
         throw new RuntimeException ("Unknown CGSWidget type = " + type);
         
      }

      return cgsWidget;
   }

   /**
    * Order matters here: the canvas leaves the static map and its props are flushed before the
    * native release. Afterwards getCanvas for this handle returns null and getProperty returns
    * null for every handle, while the widget map is left as it is.
    */
   public void removeReference ()
   {
      // Remove this from the static map of canvases
      CGSCanvas.removeCanvasMapping (getHandle());

      // Clear the prop map
      clearPropMapping ();

      // Call the native remove ref
      removeReference (getHandle());
   }

   /**
    * Passes the text and all font settings unchanged to the native canvas and returns its float
    * width.
    */
   public float getTextWidth (String text, boolean bold, boolean italic, boolean underline, float size, boolean multiline, String fontName)
   {
      return getTextWidth (getHandle(), text, bold, italic, underline, size, multiline, fontName);
   }

   /**
    * Set once in the constructor and returned as-is by getBaseProp.
    */
   protected CGSPropCanvas m_pBaseProp = null;
   /**
    * Maps boxed native prop handles to CGSProp wrappers. It is filled by addPropMapping and
    * emptied only by clearPropMapping.
    */
   protected HashMap m_propMap = new HashMap();
   protected HashMap m_widgetMap = new HashMap();
   /**
    * Static, so one table serves every canvas in the JVM. An entry, and the canvas it holds, stays
    * until removeCanvasMapping runs.
    */
   protected static HashMap m_canvasMap = new HashMap();

   // JNI Definitions
   public static native void useInprocessVM (int handle);

   public static native int createWidget (int handle, int type); // returns a CGSWidget
   public static native int getWidgetCount (int handle);
   public static native int getWidget (int handle, int nWidgetIndex); // returns a CGSWidget

   public static native int drawAsRaster (int handle, boolean forcetrueColor); // returns a raster
   public static native int getBaseProp (int handle); // returns a CGSPropCanvas

   public static native void forceTrueColorRaster (int handle);
   public static native void removeReference (int handle);

   public static native float getTextWidth (int handle, String text, boolean bold, boolean italic, boolean underline, float size, boolean multiline, String fontName);
  
}

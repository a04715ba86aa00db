/*
 * Walks through the binding's life cycle in order: init, then canvas creation and sizing, and one
 * bar widget spanning the canvas. Three data rows are added, the canvas is drawn as a raster and
 * one value is read back. Each object is then released and terminate is called.
 */
package com.norbevia.cgs.examples;

import com.norbevia.cgs.FrameWork.CGSCanvas;
import com.norbevia.cgs.FrameWork.CGSCanvasHost;
import com.norbevia.cgs.FrameWork.CGSDataRow;
import com.norbevia.cgs.FrameWork.CGSMain;
import com.norbevia.cgs.FrameWork.CGSRaster;
import com.norbevia.cgs.FrameWork.CGSTypeBox;
import com.norbevia.cgs.FrameWork.CGSTypeSize;
import com.norbevia.cgs.FrameWork.CGSWidget;
import com.norbevia.cgs.FrameWork.CGSWidgetHost;
import com.norbevia.cgs.Properties.CGSPropChartBar;
import com.norbevia.cgs.Properties.CGSPropWidgetChartBar;

/**
 * Short example of the chart binding: a bar chart of three rows on a 400 x 300 canvas, drawn as a
 * raster. The native renderer library (Cgs) must be on java.library.path.
 */
public class BarChartExample
{
   public static void main (String[] args)
   {
      // No options file: the renderer's defaults
      CGSMain.init (null);
      CGSCanvas canvas = CGSMain.createCanvas (new CGSCanvasHost(), null, null);
      CGSTypeSize size = new CGSTypeSize();
      size.width = 400;
      size.height = 300;
      canvas.getBaseProp().setSize (size);

      CGSWidget widget = canvas.createWidget (CGSWidget.eChartBar, new CGSWidgetHost());
      CGSPropWidgetChartBar widgetProp = (CGSPropWidgetChartBar) widget.getBaseProp();
      CGSTypeBox box = new CGSTypeBox();
      // left and top stay 0, so the widget box runs from (0,0) to (400,300) and covers the whole
      // canvas.
      box.right = size.width;
      box.bottom = size.height;
      widgetProp.setLocation (box);
      // 50 is the bar chart prop of the widget
      CGSPropChartBar chartProp = (CGSPropChartBar) widgetProp.getProp (50);
      chartProp.setVerticalOrientation (true);
      chartProp.setShowDataValues (1);

      String[] regions = {"North", "South", "East"};
      double[] sales = {120.5, 98.0, 143.25};
      for (int n = 0; n < regions.length; n++)
      {
         // A new row object is built for each data point and destroyed right after addDataRow; it
         // carries category index n and measure value sales[n].
         CGSDataRow row = new CGSDataRow (3);
         row.setIndexAt (CGSWidget.eCategory, n);
         row.setValueAt (CGSWidget.eMeasure, sales[n]);
         widget.addDataRow (row);
         row.destroy ();
      }

      CGSRaster raster = canvas.drawAsRaster ();
      System.out.println ("Raster of the " + size.width + " x " + size.height + " canvas: "
                          + raster.getBuffer().length + " bytes, " + raster.getDetectAreasCount() + " detect areas");
      // Row 1 is the second row added, South with 98.0; it is read after that row object was
      // destroyed.
      System.out.println ("Widget type " + widget.getType() + ", " + regions[1] + " read back: "
                          + widget.getDataValue (1, CGSWidget.eMeasure, 0));
      // References are dropped from the raster up to the canvas, and terminate runs only after all
      // three.
      raster.removeReference ();
      widget.removeReference ();
      canvas.removeReference ();
      CGSMain.terminate ();
   }
}

package com.norbevia.cgs.FrameWork;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.norbevia.cgs.Properties.CGSPropChartBar;
import com.norbevia.cgs.Properties.CGSPropWidgetChartBar;

// Runs against the renderer stand-in (stubs, libCgs), which the build puts on java.library.path
class CGSCanvasTest {

	@BeforeAll
	static void init() {
		CGSMain.init(null);
	}

	@Test
	void barChartGivesBackWhatWasSetAndARasterOfTheCanvasSize() {
		CGSCanvas canvas = CGSMain.createCanvas(new CGSCanvasHost(), null, null);
		CGSTypeSize size = new CGSTypeSize();
		size.width = 400;
		size.height = 300;
		canvas.getBaseProp().setSize(size);
		CGSWidget widget = canvas.createWidget(CGSWidget.eChartBar, new CGSWidgetHost());
		CGSPropWidgetChartBar widgetProp = (CGSPropWidgetChartBar) widget.getBaseProp();
		((CGSPropChartBar) widgetProp.getProp(50)).setVerticalOrientation(true);
		double[] sales = {120.5, 98.0, 143.25};
		for (int n = 0; n < sales.length; n++) {
			CGSDataRow row = new CGSDataRow(3);
			row.setIndexAt(CGSWidget.eCategory, n);
			row.setValueAt(CGSWidget.eMeasure, sales[n]);
			widget.addDataRow(row);
			row.destroy();
		}

		assertEquals(CGSWidget.eChartBar, widget.getType());
		assertSame(widget, canvas.getWidget(0));
		assertSame(canvas, widgetProp.getCanvas());
		assertEquals(143.25, widget.getDataValue(2, CGSWidget.eMeasure, 0));
		CGSRaster raster = canvas.drawAsRaster();
		assertEquals(400 * 300 * 4, raster.getBuffer().length);
		assertEquals(0, raster.getDetectAreasCount());
	}

	@Test
	void unknownWidgetTypeIsRefused() {
		CGSCanvas canvas = CGSMain.createCanvas(new CGSCanvasHost(), null, null);
		RuntimeException e = assertThrows(RuntimeException.class, () -> canvas.createWidget(999, new CGSWidgetHost()));
		assertEquals("Unknown CGSWidget type = 999", e.getMessage());
	}
}

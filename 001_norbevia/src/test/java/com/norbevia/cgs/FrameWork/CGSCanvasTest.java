/*
 * Initialises CGSMain once with null, then creates canvases and widgets through the native
 * renderer library found on java.library.path. The tests check that the Java objects come back
 * from the renderer as the same instances, and that an unknown widget type is refused.
 */
package com.norbevia.cgs.FrameWork;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.norbevia.cgs.Properties.CGSPropWidgetChartBar;

// Runs against the renderer stand-in (stubs, libCgs), which the build puts on java.library.path
class CGSCanvasTest {

	@BeforeAll
	static void init() {
		CGSMain.init(null);
	}

	@Test
	void nativeHandlesLeadBackToTheirJavaObjects() {
		CGSCanvas canvas = CGSMain.createCanvas(new CGSCanvasHost(), null, null);
		CGSWidget widget = canvas.createWidget(CGSWidget.eChartBar, new CGSWidgetHost());
		// The first widget created sits at index 0, and the lookup returns the same instance, not
		// a copy.
		assertSame(widget, canvas.getWidget(0));
		// The bar chart widget's base property object leads back to the canvas that created it.
		assertSame(canvas, ((CGSPropWidgetChartBar) widget.getBaseProp()).getCanvas());
	}

	@Test
	void unknownWidgetTypeIsRefused() {
		CGSCanvas canvas = CGSMain.createCanvas(new CGSCanvasHost(), null, null);
		// Type 999 is not a known widget type; the exception message carries the number.
		RuntimeException e = assertThrows(RuntimeException.class, () -> canvas.createWidget(999, new CGSWidgetHost()));
		assertEquals("Unknown CGSWidget type = 999", e.getMessage());
	}
}

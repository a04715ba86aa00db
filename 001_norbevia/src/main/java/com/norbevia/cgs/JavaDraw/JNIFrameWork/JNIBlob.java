/*
 * Renders a chart blob held by native code and writes the results back to native code, all keyed
 * by one int handle. A JDWidget is built from the bytes returned by getData, with this object as
 * its error handler, and draws them as a raster or as vectors. If the widget reported an error
 * through onError, the cause and trace are printed; otherwise the output is stored and each
 * detection area is added with its points. The static drawAsRaster makes a fresh instance on each
 * call, so its error state starts clear.
 */
package com.norbevia.cgs.JavaDraw.JNIFrameWork;

import com.norbevia.cgs.FrameWork.JCGSObject;
import com.norbevia.cgs.JavaDraw.FrameWork.JDErrorHandler;
import com.norbevia.cgs.JavaDraw.FrameWork.JDWidget;

//##########################################################################
public class JNIBlob extends JCGSObject implements JDErrorHandler {
	/**
	 * Set only by onError, and nothing here clears it, so after one failed render every later draw
	 * on the same instance prints the stored error instead of storing output.
	 */
	private boolean    m_errorDuringRender = false;
	private String     m_errorCause        = null;
	private String     m_errorStackTrace   = null;
	//----------------------------------------------------------------------
	public static void drawAsRaster(int handle) {
		(new JNIBlob(handle)).drawAsRaster();
	}
	//----------------------------------------------------------------------
	public JNIBlob(int handle) {
		super(handle);
	}
	//----------------------------------------------------------------------
	public void onError(String message, String trace) {
		// The widget calls this while it draws; the draw methods read these fields only after the
		// widget's draw call has returned.
		m_errorDuringRender = true;
		m_errorCause        = message;
		m_errorStackTrace   = trace;
	}
	//----------------------------------------------------------------------
	public void drawAsRaster() {
		// The widget reports failure through onError rather than by throwing, so the flag is
		// tested right after rendering.
		byte[]    binBlob       = getData(getHandle());
		JDWidget  drawableBlob  = new JDWidget(this, binBlob);
		drawableBlob.drawAsRaster();
		if ( m_errorDuringRender ) {
			System.out.println("ERROR: " + m_errorCause);
			System.out.println(m_errorStackTrace);
		} else {
			// On success the image is stored first. Then each area is registered, and the handle
			// from addDetectArea ties that area's points to it. For example, an area with 4 points
			// gives one addDetectArea call and 4 addDetectAreaPt calls, in point order.
			setImage(getHandle(), drawableBlob.getRasterImage());
			int numAreas = drawableBlob.getDetectionAreaCount();
			for (int detectAreaID=0; detectAreaID < numAreas; detectAreaID++) {
				int    detectType   = drawableBlob.getDetectionAreaType(detectAreaID);
				int    detectBlobID = drawableBlob.getDetectionAreaId(detectAreaID);
				int    areaHandle = addDetectArea(getHandle(), detectType, detectBlobID);
				int    numPoints  = drawableBlob.getDetectionAreaPointCount(detectAreaID);
				for (int detectPtID=0; detectPtID < numPoints; detectPtID++) {
					double detectPtX = drawableBlob.getDetectionAreaPointX(detectAreaID, detectPtID);
					double detectPtY = drawableBlob.getDetectionAreaPointY(detectAreaID, detectPtID);
					addDetectAreaPt(getHandle(), areaHandle, detectPtX, detectPtY);
				}
			}
		}
		// Reached on both the error and the success path, so the widget is released either way.
		drawableBlob.destroy();
	}
	//----------------------------------------------------------------------
	public void drawAsVector() {
		byte[]    binBlob       = getData(getHandle());
		JDWidget  drawableBlob  = new JDWidget(this, binBlob);
		drawableBlob.drawAsVector();
		if ( m_errorDuringRender ) {
			System.out.println("ERROR: " + m_errorCause);
			System.out.println(m_errorStackTrace);
		} else {
			// Same order as the raster path, but the bytes from getVectorBlob go to setVector.
			setVector(getHandle(), drawableBlob.getVectorBlob());
			int numAreas = drawableBlob.getDetectionAreaCount();
			for (int detectAreaID=0; detectAreaID < numAreas; detectAreaID++) {
				int    detectType   = drawableBlob.getDetectionAreaType(detectAreaID);
				int    detectBlobID = drawableBlob.getDetectionAreaId(detectAreaID);
				int    areaHandle = addDetectArea(getHandle(), detectType, detectBlobID);
				int    numPoints  = drawableBlob.getDetectionAreaPointCount(detectAreaID);
				for (int detectPtID=0; detectPtID < numPoints; detectPtID++) {
					double detectPtX = drawableBlob.getDetectionAreaPointX(detectAreaID, detectPtID);
					double detectPtY = drawableBlob.getDetectionAreaPointY(detectAreaID, detectPtID);
					addDetectAreaPt(getHandle(), areaHandle, detectPtX, detectPtY);
				}
			}
		}
		drawableBlob.destroy();
	}
	//======================================================================
	public static native byte[] getData(int handle);
	public static native void setImage(int handle, byte[] image);
	public static native void setVector(int handle, byte[] image);
	public static native int addDetectArea(int handle, int areaType, int id);
	public static native void addDetectAreaPt(int handle, int detectArea, double x, double y);
	//======================================================================
}
//##########################################################################

/*
 * Wraps a native map chart property and is built directly on CGSProp. Construction looks up the
 * point layer, the region layer and the alias collection as child properties by fixed ids and
 * wraps each one. setFillEffect unpacks a CGSTypeFillEffect into plain values for one of four
 * native fill calls. The other setters forward a single value. setMapOtherLayerCount caches
 * wrappers for a variable number of extra layers, and getMapOtherLayer reads them back.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;
import com.norbevia.cgs.FrameWork.CGSTypeFillEffect;

import java.util.Vector;

public class CGSPropChartMap extends CGSProp {
	// associated properties
	protected CGSPropMapPointLayer m_pointLayer = null;
	protected CGSPropMapRegionLayer m_regionLayer = null;
	protected CGSPropMapAliasCollection m_aliases = null;
	protected Vector m_MapOtherLayer = new Vector();

	public CGSPropChartMap(int hProp) {
		// Passes the fixed type code 135. The child lookups follow super, so getHandle already
		// returns this property's handle.
		super(hProp, 135);

		m_pointLayer = new CGSPropMapPointLayer(getProp(getHandle(),
				317));
		m_regionLayer = new CGSPropMapRegionLayer(getProp(getHandle(),
				318));
		m_aliases = new CGSPropMapAliasCollection(getProp(getHandle(),
				314));
	}

	public CGSPropChartMap(int hProp, int propType) {
		super(hProp, propType);

		m_pointLayer = new CGSPropMapPointLayer(getProp(getHandle(),
				317));
		m_regionLayer = new CGSPropMapRegionLayer(getProp(getHandle(),
				318));
		m_aliases = new CGSPropMapAliasCollection(getProp(getHandle(),
				314));
	}

	public void setFillEffect(CGSTypeFillEffect pFillEffect) {
		// Dispatches on fillType and reads only the fields that type uses, so with fillType 1 the
		// gradient and pattern colors are never touched. A null pFillEffect throws
		// NullPointerException here.
		switch (pFillEffect.fillType) {
		case 1:
			// Splits each color into separate red, green and blue ints, because the native methods
			// take only primitives and strings.
			setFillEffectSolid(getHandle(), pFillEffect.solidColor.getRed(),
					pFillEffect.solidColor.getGreen(),
					pFillEffect.solidColor.getBlue());
			break;
		case 2:
			// Example: direction d, from (255, 0, 0) to (0, 0, 255) becomes
			// setFillEffectGradient(handle, d, 255, 0, 0, 0, 0, 255), with the from-color
			// components first.
			setFillEffectGradient(getHandle(), pFillEffect.gradientDirection,
					pFillEffect.gradientFromColor.getRed(),
					pFillEffect.gradientFromColor.getGreen(),
					pFillEffect.gradientFromColor.getBlue(),
					pFillEffect.gradientToColor.getRed(),
					pFillEffect.gradientToColor.getGreen(),
					pFillEffect.gradientToColor.getBlue());
			break;
		case 3:
			// After the pattern type and the transparency flag, the back color components come
			// before the fore color components.
			setFillEffectPattern(getHandle(), pFillEffect.patternType,
					pFillEffect.patternTransparent,
					pFillEffect.patternBackColor.getRed(),
					pFillEffect.patternBackColor.getGreen(),
					pFillEffect.patternBackColor.getBlue(),
					pFillEffect.patternForeColor.getRed(),
					pFillEffect.patternForeColor.getGreen(),
					pFillEffect.patternForeColor.getBlue());
			break;
		case 4:
			// Passes the stored file name as is. A fillType other than 1 to 4 matches no case and
			// makes no native call.
			setFillEffectImage(getHandle(), pFillEffect.pImageFilename);
			break;
		}
	}

	/**
	 * The handle parameter is named hPlot, but setFillEffect passes this map property's own handle
	 * from getHandle.
	 */
	public static native void setFillEffectSolid(int hPlot, int red, int green,
			int blue);

	public static native void setFillEffectGradient(int hPlot, int direction,
			int fromRed, int fromGreen, int fromBlue, int toRed, int toGreen,
			int toBlue);

	public static native void setFillEffectPattern(int hPlot, int patternType,
			boolean patternTransparent, int backRed, int backGreen,
			int backBlue, int foreRed, int foreGreen, int foreBlue);

	public static native void setFillEffectImage(int hPlot, String filename);

	public void setMapFileName(String filename) {
		setMapFileName(getHandle(), filename);
	}

	public static native void setMapFileName(int hProp, String filename);

	public void setNoDataPointSize(double noDataPointSize) {
		setNoDataPointSize(getHandle(), noDataPointSize);
	}

	public static native void setNoDataPointSize(int hProp, double noDataPointSize);

	public void setMinDataPointSize(double minDataPointSize) {
		setMinDataPointSize(getHandle(), minDataPointSize);
	}

	public static native void setMinDataPointSize(int hProp, double minDataPointSize);

	public void setMaxDataPointSize(double maxDataPointSize) {
		setMaxDataPointSize(getHandle(), maxDataPointSize);
	}

	public static native void setMaxDataPointSize(int hProp, double maxDataPointSize);

	public void setIgnoreMapErrors(boolean ignoreMapErrors) {
		setIgnoreMapErrors(getHandle(), ignoreMapErrors);
	}

	public static native void setIgnoreMapErrors(int hProp, boolean ignoreMapErrors);

	public void setLocale(String locale) {
		setLocale(getHandle(), locale);
	}

	public static native void setLocale(int hProp, String locale);

	public void setDepth(int depth) {
		setDepth(getHandle(), depth);
	}

	public static native void setDepth(int hProp, int depth);

	public void setDepthDirection(int direction) {
		setDepthDirection(getHandle(), direction);
	}

	public static native void setDepthDirection(int hProp, int direction);

	public void setZoomDisplay(boolean viewport) {
		setZoomDisplay(getHandle(), viewport);
	}

	public static native void setZoomDisplay(int hProp, boolean viewport);

	public void setMapOtherLayerCount(int mapOtherLayerCount) {
		// Sets the native count, then wraps the handle for each index from 0 to
		// mapOtherLayerCount-1 and appends it. m_MapOtherLayer is not cleared here, so repeated
		// calls make it grow, and a count of 0 or less adds nothing.
		setMapOtherLayerCount(getHandle(), mapOtherLayerCount);

		for (int index = 0; index < mapOtherLayerCount; index++)
			m_MapOtherLayer
					.add(new CGSPropMapOtherLayer(getMapOtherLayer(getHandle(),
							index)));
	}

	public static native void setMapOtherLayerCount(int hProp, int mapOtherLayerCount);

	public CGSPropMapOtherLayer getMapOtherLayer(int index) {
		// Looks up the cache only; an index past the stored wrappers throws
		// ArrayIndexOutOfBoundsException.
		return (CGSPropMapOtherLayer) m_MapOtherLayer.elementAt(index);
	}

	public static native int getMapOtherLayer(int hProp, int index);
}

/*
 * Exposes three boolean drawing options of a native funnel chart property. Each instance method
 * passes the handle from getHandle and its flag to a matching static native method. It extends
 * CGSProp directly and keeps no Java-side state of its own.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;

public class CGSPropChartFunnel extends CGSProp {

	public CGSPropChartFunnel(int hProp) {
		// Passes the fixed type code 93 when the caller gives no type.
		super(hProp, 93);
	}

	public CGSPropChartFunnel(int hProp, int propType) {
		super(hProp, propType);
	}

	public void setThreeD(boolean threeD) {
		setThreeD(getHandle(), threeD);
	}

	public static native void setThreeD(int hProp, boolean threeD);

	public void setDrawAsPyramid(boolean drawAsPyramid) {
		setDrawAsPyramid(getHandle(), drawAsPyramid);
	}

	public static native void setDrawAsPyramid(int hProp, boolean drawAsPyramid);

	public void setDrawExploded(boolean drawExploded) {
		setDrawExploded(getHandle(), drawExploded);
	}

	public static native void setDrawExploded(int hProp, boolean drawExploded);
}

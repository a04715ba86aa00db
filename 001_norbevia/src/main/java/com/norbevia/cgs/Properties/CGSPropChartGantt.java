/*
 * Wraps a native Gantt chart property. setShowDataValues forwards an int to native code.
 * setFillRectCount sets the native count and then caches one CGSPropFillRect wrapper per index,
 * which getFillRect reads back.
 */
package com.norbevia.cgs.Properties;

import java.util.Vector;

public class CGSPropChartGantt extends CGSPropChart {
	// associated properties
	protected Vector m_FillRect = new Vector();

	public CGSPropChartGantt(int hProp) {
		super(hProp, 95);
	}

	public CGSPropChartGantt(int hProp, int propType) {
		super(hProp, propType);
	}

	public void setShowDataValues(int showDataValues) {
		setShowDataValues(getHandle(), showDataValues);
	}

	public static native void setShowDataValues(int hProp, int showDataValues);

	public void setFillRectCount(int fillRectCount) {
		// The count is set natively before the loop, so the per-index handles are fetched
		// afterwards. The loop appends without clearing m_FillRect: calls with 2 and then 3 leave
		// 5 wrappers, and a count of 0 or less adds none.
		setFillRectCount(getHandle(), fillRectCount);

		for (int index = 0; index < fillRectCount; index++)
			m_FillRect.add(new CGSPropFillRect(getFillRect(getHandle(), index)));
	}

	public static native void setFillRectCount(int hProp, int fillRectCount);

	public CGSPropFillRect getFillRect(int index) {
		// Reads only the cache; an index not yet added by setFillRectCount throws
		// ArrayIndexOutOfBoundsException.
		return (CGSPropFillRect) m_FillRect.elementAt(index);
	}

	public static native int getFillRect(int hProp, int index);
}

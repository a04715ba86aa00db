/*
 * Wraps a native pie chart property. Every instance method forwards getHandle() and its argument
 * to a same-named static native method, and the class keeps no Java-side state. The public int
 * constants name values for label position, feeler style and label placement.
 */
package com.norbevia.cgs.Properties;

public class CGSPropChartPie extends CGSPropChart {

	/**
	 * -1 stands apart from the position values below, which jump from 0 to 4; no code here maps
	 * one value to another.
	 */
	public static final int eHidden = -1;

	public static final int eInsideSlice = 0;
	public static final int eOutsideSlice = 4;

	/**
	 * The groups reuse numbers, so 0 is eInsideSlice, eFeelerLine and eLabelPlaceNone alike. A
	 * constant only means something for the setting its group belongs to, and no setter here
	 * checks which group a value came from.
	 */
	public static final int eFeelerLine = 0;
	public static final int eFeelerSliver = 1;

	public static final int eLabelPlaceNone = 0;
	public static final int eLabelPlaceReplace = 1;
	public static final int eLabelPlaceAppend = 2;

	public CGSPropChartPie(int hProp) {
		// Passes the fixed type code 150 when the caller gives no type.
		super(hProp, 150);
	}

	public CGSPropChartPie(int hProp, int propType) {
		super(hProp, propType);
	}

	public void setHoleSize(int holeSize) {
		setHoleSize(getHandle(), holeSize);
	}

	public static native void setHoleSize(int hProp, int holeSize);

	public void setExcelFormatString(String formatString) {
		setExcelFormatString(getHandle(), formatString);
	}

	public static native void setExcelFormatString(int hProp, String formatString);

	public void setShowValues(int showValues) {
		setShowValues(getHandle(), showValues);
	}

	public static native void setShowValues(int hProp, int showValues);

	/**
	 * This boolean is separate from the int passed to setShowValues; the two are sent by distinct
	 * native calls.
	 */
	public void setShowValuesAsPercentages(boolean showValuesAsPercentages) {
		setShowValuesAsPercentages(getHandle(), showValuesAsPercentages);
	}

	public static native void setShowValuesAsPercentages(int hProp,
			boolean showValuesAsPercentages);

	public void setShowLabels(int showLabels) {
		setShowLabels(getHandle(), showLabels);
	}

	public static native void setShowLabels(int hProp, int showLabels);

	public void setAvoidLabelCollision(boolean avoid) {
		setAvoidLabelCollision(getHandle(), avoid);
	}

	public static native void setAvoidLabelCollision(int hProp, boolean avoid);

	public void setShowFeelers(boolean showFeelers) {
		setShowFeelers(getHandle(), showFeelers);
	}

	public static native void setShowFeelers(int hProp, boolean showFeelers);

	public void setFeelerType(int feelerType) {
		setFeelerType(getHandle(), feelerType);
	}

	public static native void setFeelerType(int hProp, int feelerType);

	/**
	 * Takes a double percentage and forwards it unchanged; Java does no clamping to 0..100.
	 */
	public void setMinimumSlicePercent(double minSlicePercent) {
		setMinimumSlicePercent(getHandle(), minSlicePercent);
	}

	public static native void setMinimumSlicePercent(int hProp, double minSlicePercent);

	public void setShowOthersLegend(boolean showOthersLegend) {
		setShowOthersLegend(getHandle(), showOthersLegend);
	}

	public static native void setShowOthersLegend(int hProp, boolean showOthersLegend);

	public void setDepth(int depth) {
		setDepth(getHandle(), depth);
	}

	public static native void setDepth(int hProp, int depth);

	public void setExcelCategoryLabelsAsTitle(int excelCategoryLabelsAsTitle) {
		setExcelCategoryLabelsAsTitle(getHandle(),
				excelCategoryLabelsAsTitle);
	}

	public static native void setExcelCategoryLabelsAsTitle(int hProp,
			int excelCategoryLabelsAsTitle);

}

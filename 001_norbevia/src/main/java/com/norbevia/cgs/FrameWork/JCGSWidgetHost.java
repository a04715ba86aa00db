package com.norbevia.cgs.FrameWork;

///////////////////////////////////////////////////////////////////////////
// Class:          JCGSWidgetHost
//
// Description:    Static entry points that look up a widget by its handle
//                 and forward the call to the widget's host
///////////////////////////////////////////////////////////////////////////

public class JCGSWidgetHost {
	//-----------------------------------------------------------------------
	// Method:      formatValue
	//
	// Description: Format Value
	//
	// Arguments:   input statistic double value, type of format needed and units
	// 
	// Returns:     Formatted string, or null if wants to use the default CGS routine
	//-----------------------------------------------------------------------
	static public String formatValue(int pDataHost, int numericIdx, int statIdx, 
									 double val, int useFormat) {
		// Resolves the canvas from the native handle, then the widget the CGSWidget constructor
		// registered; after removeReference it is no longer mapped. A null widget or a null host
		// here ends in NullPointerException instead of default formatting.
		CGSWidget pWidget = CGSCanvas.getCanvas(CGSWidget.getCanvas(pDataHost)).getWidgetMapping(pDataHost);
		// A null result is passed back unchanged, meaning the default CGS routine should format
		// the value.
		return pWidget.getHost().formatValue(pWidget, numericIdx, statIdx, val, useFormat);
	}

	//-----------------------------------------------------------------------
	// Method:      formatPercentage
	//
	// Description: Format Percentage
	//
	// Arguments:   input statistic double value, units, and type of format needed
	// 
	// Returns:     Formatted string, or null if wants to use the default CGS routine
	//-----------------------------------------------------------------------
	static public String formatPercentage (int pDataHost, int numericIdx, int statIdx, 
								   double val, int useFormat) {
		// Same lookup as formatValue; the widget must still be mapped and have a host.
		CGSWidget pWidget = CGSCanvas.getCanvas(CGSWidget.getCanvas(pDataHost)).getWidgetMapping(pDataHost);
		return pWidget.getHost().formatPercentage(pWidget, numericIdx, statIdx, val, useFormat);
	}

	//-----------------------------------------------------------------------
	// Method:      formatValue
	//
	// Description: Format Value
	//
	// Arguments:   input statistic double value, type of format needed and units
	// 
	// Returns:     Formatted string, or null if wants to use the default CGS routine
	//-----------------------------------------------------------------------
	static public String formatValue(int pDataHost, int numericIdx,  
									 double val, int useFormat) {
		// The overload without statIdx forwards to the matching host overload, not to the
		// four-index one.
		CGSWidget pWidget = CGSCanvas.getCanvas(CGSWidget.getCanvas(pDataHost)).getWidgetMapping(pDataHost);
		return pWidget.getHost().formatValue(pWidget, numericIdx, val, useFormat);
	}

	//-----------------------------------------------------------------------
	// Method:      formatPercentage
	//
	// Description: Format Percentage
	//
	// Arguments:   input statistic double value, units, and type of format needed
	// 
	// Returns:     Formatted string, or null if wants to use the default CGS routine
	//-----------------------------------------------------------------------
	static public String formatPercentage (int pDataHost, int numericIdx,  
								   double val, int useFormat) {
		CGSWidget pWidget = CGSCanvas.getCanvas(CGSWidget.getCanvas(pDataHost)).getWidgetMapping(pDataHost);
		return pWidget.getHost().formatPercentage(pWidget, numericIdx, val, useFormat);
	}

	//-----------------------------------------------------------------------
	// Method:      getMultimeasureChartLabel
	//
	// Description: Get the label for Multi - Measure charts
	//
	// Arguments:   data host, multimeasure index, and category index
	// 
	// Returns:     Formatted label
	//-----------------------------------------------------------------------
	static public String getMultimeasureChartLabel(int pDataHost, int measureIdx,
										int categoryIdx) {
		// A host that does not override this returns null for every measure and category.
		CGSWidget pWidget = CGSCanvas.getCanvas(CGSWidget.getCanvas(pDataHost)).getWidgetMapping(pDataHost);
		return pWidget.getHost().getMultimeasureChartLabel(pWidget, measureIdx, categoryIdx);
	}
	
	//-----------------------------------------------------------------------
	// Method:      getLegendItemString
	//
	// Description: Get a legend string for series value formating.
	//
	// Arguments:   data host, numeric index, item index, item string, and
	//              extra data
	//
	// Returns:     Formatted label
	//-----------------------------------------------------------------------
	static public String getLegendItemString(int pDataHost, int numericIdx, 
								  int nItemIndex, String pItemString, int nExtraData) {
		// The item string is forwarded as given; the default host returns null whatever it holds.
		CGSWidget pWidget = CGSCanvas.getCanvas(CGSWidget.getCanvas(pDataHost)).getWidgetMapping(pDataHost);
		return pWidget.getHost().getLegendItemString(pWidget, numericIdx, nItemIndex, pItemString, nExtraData);
	}
}

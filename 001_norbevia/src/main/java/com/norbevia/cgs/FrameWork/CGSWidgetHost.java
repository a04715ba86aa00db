package com.norbevia.cgs.FrameWork;

///////////////////////////////////////////////////////////////////////////
// Class:          CGSWidgetHost
//
// Description:    Host Interface for a CGS Widget for data retreval
///////////////////////////////////////////////////////////////////////////

public class CGSWidgetHost {
	// Append formating func here as needed
	//-----------------------------------------------------------------------
	// Method:      formatValue
	//
	// Description: Format Value
	//
	// Arguments:   input statistic double value, type of format needed and units
	// 
	// Returns:     Formatted string, or null if wants to use the default CGS routine
	//-----------------------------------------------------------------------
	public String      formatValue(CGSWidget pDataHost, int numericIdx, int statIdx, 
						            double val, int useFormat) {
		// Each formatting method here returns null, which asks for the default CGS routine;
		// subclasses override only what they format themselves.
		return null;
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
	public String      formatPercentage(CGSWidget pDataHost, int numericIdx, int statIdx, 
							        double val, int useFormat) {
		return null;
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
	public String      formatValue(CGSWidget pDataHost, int numericIdx, 
						            double val, int useFormat) {
		return null;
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
	public String      formatPercentage(CGSWidget pDataHost, int numericIdx, 
							        double val, int useFormat) {
		return null;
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
   public String      getMultimeasureChartLabel(CGSWidget pDataHost, int measureIdx,
                                                int categoryIdx) {
		return null;      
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
	public String      getLegendItemString(CGSWidget pDataHost, int numericIdx, int nItemIndex,
								 String pItemString, int nExtraData) {
		return null;
	}

	//-----------------------------------------------------------------------
	// Method:      cacheGetToken
	//
	// Description: retrieves a token from a cache token string.
	//
	// Arguments:   the token string and the index requested
	// 
	// Returns:     The token string or null if there is no such index
	//-----------------------------------------------------------------------
	public String      cacheGetToken(String token, int index) {
	    //Default check for index...If not found then error
	    String result = null;
	    
	    //Cycle through token, counting out spaces
	    int cacheId = 0;
	    // Index n picks the word after the nth space, so text before the first space is never
	    // returned. An index of 0 or less always gives null, and a null token throws
	    // NullPointerException. Example: "a b c" with index 1 gives "b", index 2 gives "c", index
	    // 3 gives null.
	    int i = 0;
	    while ( i < token.length() ) {
	        // Every space counts, so runs of spaces and a trailing space yield empty tokens: "a
	        // b" with index 1 gives "", as does "a b " with index 2.
	        if ( token.charAt(i) == ' ' ) {
	            if ( ++cacheId == index ) {
	                i++;
	                int startCache = i;
	                while ( i < token.length() && token.charAt(i) != ' ' ) {
	                    i++;
	                }
	                result = token.substring(startCache, i);
	                break;
	            }
	        }
	        i++;
	    }
        
		return result;
	}
	
	//-----------------------------------------------------------------------
	// Method:      cacheAddCallback
	//
	// Description: Called when a widget needs to associate a callback with
	//              the given cache token.
	//
	// Arguments:   widget, and cache token string
	//
	// Returns:     true if successfully associated, and false if not
	//-----------------------------------------------------------------------
	public boolean     cacheAddCallback(CGSWidget pDataHost, String token) {
	    //Default implimentation
	    return pDataHost.cacheAddCallback(token);	    
	}
}

package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;

/**
 * Numeric range axis of a gauge. It holds tick label and major and minor grid line wrappers, built
 * from child properties of its handle.
 */
public class CGSPropGaugeRangeAxis extends CGSProp
{
	protected CGSPropTickLabelNumeric m_tickLabel = null;
	protected CGSPropMajorGridLine m_majorGridLine = null;
	protected CGSPropMinorGridLine m_minorGridLine = null;

	public CGSPropGaugeRangeAxis(int lHandle)
	{
		super(lHandle , 295);

		// Both constructors build the same three children, so a change to one must be made in the
		// other.
		m_tickLabel = new CGSPropTickLabelNumeric(getProp(getHandle() , 410) );
		m_majorGridLine = new CGSPropMajorGridLine( getProp(getHandle(), 313) );
		m_minorGridLine = new CGSPropMinorGridLine( getProp(getHandle(), 323) );
	}

	public CGSPropGaugeRangeAxis(int lHandle, int lsubtype)
	{
		super(lHandle, lsubtype);

		// Kept identical to the single-argument constructor.
		m_tickLabel = new CGSPropTickLabelNumeric(getProp(getHandle() , 410) );
		m_majorGridLine = new CGSPropMajorGridLine( getProp(getHandle(), 313) );
		m_minorGridLine = new CGSPropMinorGridLine( getProp(getHandle(), 323) );
	}

/*
	Use Manual Min Value: If set, this option enables the user to set a custom
	Minimum value for the chart.
	*/
	public void setUseManualMin(boolean useManualMin)
	{
		// Sends only the flag. The value itself goes through setManualMinValue.
		setUseManualMin( getHandle(), useManualMin);
	}
	public static native void setUseManualMin(int handle, boolean useManualMin);

	/*
	User-set Min Value:  This is the target min value if user-set option is enabled.
	*/
	public void setManualMinValue(double manualMinValue)
	{
		// Minimum and maximum go in separate calls, and their order is not checked here.
		setManualMinValue( getHandle(), manualMinValue);
	}
	public static native void setManualMinValue(int handle, double manualMinValue);

	/*
	Use Manual Max Value: If checked this option enables the user to set a custom 
	Maximum value for the chart.
	*/
	public void setUseManualMax(boolean useManualMax)
	{
		// Same split as the minimum: the flag and setManualMaxValue are separate calls.
		setUseManualMax( getHandle(), useManualMax);
	}
	public static native void setUseManualMax(int handle, boolean useManualMax);

	/*
	User-set Max Value:  This is the target max value if user-set option is enabled.
	*/
	public void setManualMaxValue(double manualMaxValue)
	{
		setManualMaxValue( getHandle(), manualMaxValue);
	}
	public static native void setManualMaxValue(int handle, double manualMaxValue);

	/*
	Use Manual Interval:  This is the exposed/boolean setting for whether or not the user 
	is setting the Interval (scale) value.
	*/
	public void setUseManualInterval(boolean useManualInterval)
	{
		// Sends only the flag. The interval itself goes through setManualIntervalValue.
		setUseManualInterval( getHandle(), useManualInterval);
	}
	public static native void setUseManualInterval(int handle, boolean useManualInterval);

	/*
	User Set Interval: This is the same value as the programmatically set Manual
	Interval.  Exposed through to the interface.
	*/
	public void setManualIntervalValue(double manualIntervalValue)
	{
		setManualIntervalValue( getHandle(), manualIntervalValue);
	}
	public static native void setManualIntervalValue(int handle, double manualIntervalValue);

	/*
	Logarithmic Scale:  Only available with numeric axis, if set, transforms a linear
	series to a logarithmic series.  As values are displayed, depending on the
	differences in value of successive data points, the possible outcome is a series
	that looks more exponential, to flatter, to more complex.
	*/
	public void setLogarithmicScale(boolean logarithmicScale)
	{
		setLogarithmicScale( getHandle(), logarithmicScale);
	}
	public static native void setLogarithmicScale(int handle, boolean logarithmicScale);

	/*
	Include Zero:  When a chart is defined on all positive or all negative values, 
	setting this boolean to TRUE will force the chart's origin position to be 
	absolute zero.  This also tells the chart to minimum scale value to be 
	absolute zero.
	*/
	public void setIncludeZero(boolean includeZero)
	{
		setIncludeZero( getHandle(), includeZero);
	}
	public static native void setIncludeZero(int handle, boolean includeZero);

	/*
	Excel format override:  the user can specify any excel numeric formatting string for
	the axis.  Only applicable for drawing through Excel processes.
	*/
	public void setExcelFormatString(String excelFormatString)
	{
		// Both format strings pass through as given, with no parsing on this side.
		setExcelFormatString( getHandle(), excelFormatString);
	}
	public static native void setExcelFormatString(int handle, String excelFormatString);

	/*
	Excel format string override for percent type value to be displayed.
	*/
	public void setExcelFormatStringPercent(String excelFormatStringPercent)
	{
		setExcelFormatStringPercent( getHandle(), excelFormatStringPercent);
	}
	public static native void setExcelFormatStringPercent(int handle, String excelFormatStringPercent);

}

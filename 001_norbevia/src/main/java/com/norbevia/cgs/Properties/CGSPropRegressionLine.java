/*
 * Configures a regression line on a chart. Each instance setter hands its argument, together with
 * the handle held by this wrapper, to a static native overload of the same name. The class keeps
 * no fields of its own, so nothing set here can be read back from Java.
 */
package com.norbevia.cgs.Properties;

public class CGSPropRegressionLine extends CGSPropLine
{

	/**
	 * Both constant groups start at 0, so eLinear equals eAllSeries and eExponential equals
	 * eEachSeries. Because setType and setTarget both take plain ints, passing a constant from the
	 * wrong group is not caught at compile time.
	 */
	public static final int eLinear			= 0;
	public static final int eExponential	= 1;
	public static final int eCommonLog		= 2;
	public static final int eNaturalLog		= 3;
	public static final int ePolynomialFit	= 4;
	
	public static final int eAllSeries		= 0;
	public static final int eEachSeries		= 1;
	public static final int eSpecificSeries	= 2;
	/**
	 * Creates a new instance of CGSPropRegressionLine
	 */
	public CGSPropRegressionLine(int handle)
	{
		// logical property id of the regression line
		super(handle, 385);
	}

    public CGSPropRegressionLine(int handle, int logicalProp)
    {
        super(handle, logicalProp);
    }
	
	
	public void setType(int type)
	{
		setType(getHandle(), type);
	}
	
	public static native void setType(int handle, int type);
	
	
	public void setTarget(int target)
	{
		setTarget(getHandle(), target);
	}
	
	public static native void setTarget(int handle, int target);
	
	
	public void setVisibleInLegend(boolean visibleInLegend)
	{
		setVisibleInLegend(getHandle(), visibleInLegend);
	}
	
	public static native void setVisibleInLegend(int handle, boolean visibleInLegend);
	
	
	public void setLabel(String label)
	{
		setLabel(getHandle(), label);
	}
	
	public static native void setLabel(int handle, String label);
	
	
	public void setUseSeriesColor(boolean useSeriesColor)
	{
		setUseSeriesColor(getHandle(), useSeriesColor);
	}
	
	public static native void setUseSeriesColor(int handle, boolean useSeriesColor);
	
	
	/**
	 * The factor is passed as given; no range is checked in Java.
	 */
	public void setPolynomialFactor(int polynomialFactor)
	{
		setPolynomialFactor(getHandle(), polynomialFactor);
	}
	
	public static native void setPolynomialFactor(int handle, int polyFactor);
	
	
	public void setSeries(int series)
	{
		setSeries(getHandle(), series);
	}
	
	public static native void setSeries(int handle, int series);

}

/*
 * Wraps a native whisker-chart property object held as a handle. It extends CGSProp directly
 * rather than CGSPropChart. Each constructor builds five child wrappers from getProp lookups, and
 * each setter passes getHandle() and its value to a static native method. Colours are split into
 * separate red, green and blue ints before crossing to native code.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;

import java.awt.Color;

public class CGSPropChartWhisker extends CGSProp
{
	/**
	 * Child wrappers for ids 443 to 447. All five are assigned in each constructor, so none is
	 * null on a constructed object.
	 */
	protected CGSPropWhiskerBorder		m_border = null;
	protected CGSPropWhiskerEnd			m_end = null;
	protected CGSPropWhiskerMean		m_mean = null;
	protected CGSPropWhiskerMedian		m_median = null;
	protected CGSPropWhiskerWhisker		m_whisker = null;

	/**
	 * Passes 191 as the class id, then looks up and wraps each child in a fixed order after the
	 * required super call.
	 */
	public CGSPropChartWhisker(int handle)
	{
		super(handle, 191);

		m_border = new CGSPropWhiskerBorder(getProp(getHandle(), 443));
		m_end = new CGSPropWhiskerEnd(getProp(getHandle(), 444));
		m_mean = new CGSPropWhiskerMean(getProp(getHandle(), 445));
		m_median = new CGSPropWhiskerMedian(getProp(getHandle(), 446));
		m_whisker = new CGSPropWhiskerWhisker(getProp(getHandle(), 447));
	}

	public CGSPropChartWhisker(int handle, int clsid)
	{
		super(handle, clsid);

		m_border = new CGSPropWhiskerBorder(getProp(getHandle(), 443));
		m_end = new CGSPropWhiskerEnd(getProp(getHandle(), 444));
		m_mean = new CGSPropWhiskerMean(getProp(getHandle(), 445));
		m_median = new CGSPropWhiskerMedian(getProp(getHandle(), 446));
		m_whisker = new CGSPropWhiskerWhisker(getProp(getHandle(), 447));
	}

	/**
	 * java.awt.Color components are 0 to 255. A null color throws NullPointerException before any
	 * native call.
	 */
	public void  setBarColor(Color color)
	{
		setBarColor(getHandle(), color.getRed(), color.getGreen(), color.getBlue());
	}

	public static native void setBarColor(int handle, int r, int g, int b);

	public void  setGlyphVisible(boolean glyphVisible)
	{
		setGlyphVisible(getHandle(), glyphVisible);
	}

	public static native void setGlyphVisible(int handle, boolean glyphVisible);

	public void  setGlyphColor(Color color)
	{
		setGlyphColor(getHandle(), color.getRed(), color.getGreen(), color.getBlue());
	}

	public static native void setGlyphColor(int handle, int r, int g, int b);

	public void  setSolidWhisker(boolean solidWhisker)
	{
		setSolidWhisker(getHandle(), solidWhisker);
	}

	public static native void setSolidWhisker(int handle, boolean solidWhisker);

	public void  setThreeD(boolean threeD)
	{
		setThreeD(getHandle(), threeD);
	}

	public static native void setThreeD(int handle, boolean threeD);

	/**
	 * The lower and upper limits are sent separately, and Java does not check that lower is at
	 * most upper.
	 */
	public void  setLowerConfidenceLimit(double lowerConfidenceLimit)
	{
		setLowerConfidenceLimit(getHandle(), lowerConfidenceLimit);
	}

	public static native void setLowerConfidenceLimit(int handle, double lowerConfidenceLimit);

	public void  setUpperConfidenceLimit(double upperConfidenceLimit)
	{
		setUpperConfidenceLimit(getHandle(), upperConfidenceLimit);
	}

	public static native void setUpperConfidenceLimit(int handle, double upperConfidenceLimit);

	/**
	 * Splits the colour the same way as setBarColor.
	 */
	public void  setConfidenceColor(Color color)
	{
		setConfidenceColor(getHandle(), color.getRed(), color.getGreen(), color.getBlue());
	}

	public static native void setConfidenceColor(int handle, int r, int g, int b);
}

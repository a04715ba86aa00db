/*
 * Wraps a native progressive-chart property object held as an int handle, and hands each setting
 * to a static native method together with getHandle(). Fill effects arrive as a CGSTypeFillEffect.
 * For each bar group (total, first, positive, negative) the effect is unpacked by fillType into
 * one of four native calls, with each colour split into separate red, green and blue ints. Marker
 * and fill-rect wrappers are built only after their counts are set natively, and the indexed
 * getters read those Java-side lists, so a count setter must run before its getter.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSTypeFillEffect;

import java.util.Vector;

public class CGSPropChartProgressive extends CGSPropChart
{
	/**
	 * Wraps the handle that getProp(getHandle(), 222) returns. It is assigned in both
	 * constructors, so it is never null on a constructed object.
	 */
	protected CGSPropConnectingLine		m_connectingLine = null;
	/**
	 * Raw Vector of CGSPropMarker wrappers that setMarkerCount appends in native index order,
	 * which is why getMarker casts on read.
	 */
	protected Vector					m_Marker = new Vector();
	/**
	 * Raw Vector of CGSPropFillRect wrappers that setFillRectCount appends in native index order
	 * and getFillRect(i) reads back.
	 */
	protected Vector					m_FillRect = new Vector();

	/**
	 * Passes 160 as the class id. Java requires the super call first, and the child lookup depends
	 * on getHandle() from the base class.
	 */
	public CGSPropChartProgressive(int handle)
	{
		super(handle, 160);

		m_connectingLine = new CGSPropConnectingLine(getProp(getHandle(), 222));
	}

	/**
	 * Lets a caller or subclass choose the class id while still creating the same id-222
	 * connecting-line child.
	 */
	public CGSPropChartProgressive(int handle, int clsid)
	{
		super(handle, clsid);

		m_connectingLine = new CGSPropConnectingLine(getProp(getHandle(), 222));
	}

	/**
	 * Simple setters like this one pass getHandle() and the argument unchanged to a static native
	 * overload of the same name, with no Java-side checking or caching.
	 */
	public void  setShowTotalBar(boolean bShow)
	{
		setShowTotalBar(getHandle(), bShow);
	}

	public static native void setShowTotalBar(int handle, boolean bShow);

	public void  setTotalBarLabel(String totalBarLabel)
	{
		setTotalBarLabel(getHandle(), totalBarLabel);
	}

	public static native void setTotalBarLabel(int handle, String totalBarLabel);

	/**
	 * Dispatches on fillType: 1 solid, 2 gradient, 3 pattern, 4 image file. Any other value
	 * matches no case and the call does nothing. Only the fields of the chosen type are read, so a
	 * solid effect may leave the gradient and pattern colours null. A null fillEffect throws
	 * NullPointerException at the switch.
	 */
	public void  setTotalBarFillEffect(CGSTypeFillEffect fillEffect)
	{
		switch(fillEffect.fillType)
		{
			// A solidColor whose getRed(), getGreen() and getBlue() return 255, 128 and 0 becomes
			// the native call (handle, 255, 128, 0).
			case 1:
				setTotalBarFillEffectSolid(getHandle(), fillEffect.solidColor.getRed(),
												fillEffect.solidColor.getGreen(),
												fillEffect.solidColor.getBlue());
				break;

			// Passes the direction unchanged, then the from-colour RGB, then the to-colour RGB:
			// seven ints after the handle.
			case 2:
				setTotalBarFillEffectGradient(getHandle(), fillEffect.gradientDirection,
												fillEffect.gradientFromColor.getRed(),
												fillEffect.gradientFromColor.getGreen(),
												fillEffect.gradientFromColor.getBlue(),
												fillEffect.gradientToColor.getRed(),
												fillEffect.gradientToColor.getGreen(),
												fillEffect.gradientToColor.getBlue());
				break;

			// Passes patternType and the transparency flag first, then the back colour RGB before
			// the fore colour RGB. The native parameter order must match this.
			case 3:
				setTotalBarFillEffectPattern(getHandle(), fillEffect.patternType, fillEffect.patternTransparent,
												fillEffect.patternBackColor.getRed(),
												fillEffect.patternBackColor.getGreen(),
												fillEffect.patternBackColor.getBlue(),
												fillEffect.patternForeColor.getRed(),
												fillEffect.patternForeColor.getGreen(),
												fillEffect.patternForeColor.getBlue());
				break;

			// Only the file name string is passed; Java does not check it.
			case 4:
				setTotalBarFillEffectImage(getHandle(), fillEffect.pImageFilename);
				break;
		}
	}

	public static native void setTotalBarFillEffectSolid(int handle, int red, int green, int blue);
	public static native void setTotalBarFillEffectGradient(int handle, int gradientDirection, int gradientFromRed, int gradientFromGreen, int gradientFromBlue, int gradientToRed, int gradientToGreen, int gradientToBlue);
	public static native void setTotalBarFillEffectPattern(int handle, int patternType, boolean patternTransparent, int patternBackRed, int patternBackGreen, int patternBackBlue, int patternForeRed, int patternForeGreen, int patternForeBlue);
	public static native void setTotalBarFillEffectImage(int handle, String pImageFilename);


	/**
	 * Uses the same fillType mapping as setTotalBarFillEffect but calls the first-bar natives. A
	 * change to the mapping has to be repeated in all four fill-effect methods.
	 */
	public void  setFirstBarFillEffect(CGSTypeFillEffect fillEffect)
	{
		switch(fillEffect.fillType)
		{
			case 1:
				setFirstBarFillEffectSolid(getHandle(), fillEffect.solidColor.getRed(),
												fillEffect.solidColor.getGreen(),
												fillEffect.solidColor.getBlue());
				break;

			case 2:
				setFirstBarFillEffectGradient(getHandle(), fillEffect.gradientDirection,
												fillEffect.gradientFromColor.getRed(),
												fillEffect.gradientFromColor.getGreen(),
												fillEffect.gradientFromColor.getBlue(),
												fillEffect.gradientToColor.getRed(),
												fillEffect.gradientToColor.getGreen(),
												fillEffect.gradientToColor.getBlue());
				break;

			case 3:
				setFirstBarFillEffectPattern(getHandle(), fillEffect.patternType, fillEffect.patternTransparent,
												fillEffect.patternBackColor.getRed(),
												fillEffect.patternBackColor.getGreen(),
												fillEffect.patternBackColor.getBlue(),
												fillEffect.patternForeColor.getRed(),
												fillEffect.patternForeColor.getGreen(),
												fillEffect.patternForeColor.getBlue());
				break;

			case 4:
				setFirstBarFillEffectImage(getHandle(), fillEffect.pImageFilename);
				break;
		}
	}

	public static native void setFirstBarFillEffectSolid(int handle, int red, int green, int blue);

	public static native void setFirstBarFillEffectGradient(int handle, int gradientDirection, int gradientFromRed, int gradientFromGreen, int gradientFromBlue, int gradientToRed, int gradientToGreen, int gradientToBlue);

	public static native void setFirstBarFillEffectPattern(int handle, int patternType, boolean patternTransparent, int patternBackRed, int patternBackGreen, int patternBackBlue, int patternForeRed, int patternForeGreen, int patternForeBlue);

	public static native void setFirstBarFillEffectImage(int handle, String pImageFilename);


	/**
	 * Same dispatch for positive bars; unmatched fillType values are ignored here too.
	 */
	public void  setPositiveBarFillEffect(CGSTypeFillEffect fillEffect)
	{
		switch(fillEffect.fillType)
		{
			case 1:
				setPositiveBarFillEffectSolid(getHandle(), fillEffect.solidColor.getRed(),
												fillEffect.solidColor.getGreen(),
												fillEffect.solidColor.getBlue());
				break;

			case 2:
				setPositiveBarFillEffectGradient(getHandle(), fillEffect.gradientDirection,
												fillEffect.gradientFromColor.getRed(),
												fillEffect.gradientFromColor.getGreen(),
												fillEffect.gradientFromColor.getBlue(),
												fillEffect.gradientToColor.getRed(),
												fillEffect.gradientToColor.getGreen(),
												fillEffect.gradientToColor.getBlue());
				break;

			case 3:
				setPositiveBarFillEffectPattern(getHandle(), fillEffect.patternType, fillEffect.patternTransparent,
												fillEffect.patternBackColor.getRed(),
												fillEffect.patternBackColor.getGreen(),
												fillEffect.patternBackColor.getBlue(),
												fillEffect.patternForeColor.getRed(),
												fillEffect.patternForeColor.getGreen(),
												fillEffect.patternForeColor.getBlue());
				break;

			case 4:
				setPositiveBarFillEffectImage(getHandle(), fillEffect.pImageFilename);
				break;
		}
	}

	public static native void setPositiveBarFillEffectSolid(int handle, int red, int green, int blue);

	public static native void setPositiveBarFillEffectGradient(int handle, int gradientDirection, int gradientFromRed, int gradientFromGreen, int gradientFromBlue, int gradientToRed, int gradientToGreen, int gradientToBlue);

	public static native void setPositiveBarFillEffectPattern(int handle, int patternType, boolean patternTransparent, int patternBackRed, int patternBackGreen, int patternBackBlue, int patternForeRed, int patternForeGreen, int patternForeBlue);

	public static native void setPositiveBarFillEffectImage(int handle, String pImageFilename);


	/**
	 * Same dispatch again, for negative bars.
	 */
	public void  setNegativeBarFillEffect(CGSTypeFillEffect fillEffect)
	{
		switch(fillEffect.fillType)
		{
			case 1:
				setNegativeBarFillEffectSolid(getHandle(), fillEffect.solidColor.getRed(),
												fillEffect.solidColor.getGreen(),
												fillEffect.solidColor.getBlue());
				break;

			case 2:
				setNegativeBarFillEffectGradient(getHandle(), fillEffect.gradientDirection,
												fillEffect.gradientFromColor.getRed(),
												fillEffect.gradientFromColor.getGreen(),
												fillEffect.gradientFromColor.getBlue(),
												fillEffect.gradientToColor.getRed(),
												fillEffect.gradientToColor.getGreen(),
												fillEffect.gradientToColor.getBlue());
				break;

			case 3:
				setNegativeBarFillEffectPattern(getHandle(), fillEffect.patternType, fillEffect.patternTransparent,
												fillEffect.patternBackColor.getRed(),
												fillEffect.patternBackColor.getGreen(),
												fillEffect.patternBackColor.getBlue(),
												fillEffect.patternForeColor.getRed(),
												fillEffect.patternForeColor.getGreen(),
												fillEffect.patternForeColor.getBlue());
				break;

			case 4:
				setNegativeBarFillEffectImage(getHandle(), fillEffect.pImageFilename);
				break;
		}
	}

	public static native void setNegativeBarFillEffectSolid(int handle, int red, int green, int blue);

	public static native void setNegativeBarFillEffectGradient(int handle, int gradientDirection, int gradientFromRed, int gradientFromGreen, int gradientFromBlue, int gradientToRed, int gradientToGreen, int gradientToBlue);

	public static native void setNegativeBarFillEffectPattern(int handle, int patternType, boolean patternTransparent, int patternBackRed, int patternBackGreen, int patternBackBlue, int patternForeRed, int patternForeGreen, int patternForeBlue);

	public static native void setNegativeBarFillEffectImage(int handle, String pImageFilename);


	public void  setVerticalOrientation(boolean bValue)
	{
		setVerticalOrientation(getHandle(), bValue);
	}

	public static native void setVerticalOrientation(int handle, boolean bValue);

	public void  setRotateDataValuesWithChart(boolean bValue)
	{
		setRotateDataValuesWithChart(getHandle(), bValue);
	}

	public static native void setRotateDataValuesWithChart(int handle, boolean bValue);

	public void  setDepth(int depth)
	{
		setDepth(getHandle(), depth);
	}

	public static native void setDepth(int handle, int depth);

	public void  setDepthDirection(int depthDirection)
	{
		setDepthDirection(getHandle(), depthDirection);
	}

	public static native void setDepthDirection(int handle, int depthDirection);

	public void  setExcelFormatString(String excelFormatString)
	{
		setExcelFormatString(getHandle(), excelFormatString);
	}

	public static native void setExcelFormatString(int handle, String excelFormatString);

	public void  setShowDataValues(int showDataValues)
	{
		setShowDataValues(getHandle(), showDataValues);
	}

	public static native void setShowDataValues(int handle, int showDataValues);

	public void  setDataTextLocation(int dataTextLocation)
	{
		setDataTextLocation(getHandle(), dataTextLocation);
	}

	public static native void setDataTextLocation(int handle, int dataTextLocation);

	public void  setMarkerTextLocation(int markerTextLocation)
	{
		setMarkerTextLocation(getHandle(), markerTextLocation);
	}

	public static native void setMarkerTextLocation(int handle, int markerTextLocation);

	/**
	 * Sets the count natively first, then asks native code for the child handle at each index
	 * 0..count-1 and appends a wrapper for it. With count 3 on a fresh object, indices 0 to 2
	 * become readable through getMarker. A count of zero or less skips the loop.
	 */
	public void  setMarkerCount(int count)
	{
		setMarkerCount(getHandle(), count);

		for ( int i = 0; i < count; ++i)
		{
			m_Marker.add(new CGSPropMarker(getMarker(getHandle(), i)));
		}
	}

	public static native void setMarkerCount(int handle, int count);

	/**
	 * Reads the Java-side list, not native code. An index that setMarkerCount has not filled
	 * throws ArrayIndexOutOfBoundsException from Vector.elementAt.
	 */
	public CGSPropMarker getMarker(int i)
	{
		return (CGSPropMarker) m_Marker.elementAt(i);
	}

	/**
	 * Returns the native handle of marker i; setMarkerCount uses it to build wrappers.
	 */
	public static native int getMarker(int handle,int i);

	/**
	 * Follows the same pattern as setMarkerCount: set the native count, then wrap handles
	 * 0..count-1 in order into m_FillRect.
	 */
	public void  setFillRectCount(int count)
	{
		setFillRectCount(getHandle(), count);

		for ( int i = 0; i < count; ++i)
		{
			m_FillRect.add(new CGSPropFillRect(getFillRect(getHandle(), i)));
		}
	}

	public static native void setFillRectCount(int handle, int count);

	/**
	 * Requires that setFillRectCount has already covered index i; otherwise elementAt throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public CGSPropFillRect getFillRect(int i)
	{
		return (CGSPropFillRect) m_FillRect.elementAt(i);
	}

	public static native int getFillRect(int handle,int i);
}

/*
 * Title property for map legends, extending CGSPropTitle with fixed id 3157 in its one-argument
 * constructor. It adds three pairs of visibility and label setters, for region colour, point
 * colour and point size, and each setter forwards getHandle() and its value to a same-named static
 * native.
 */
package com.norbevia.cgs.Properties;

public class CGSPropMapLegendTitle extends CGSPropTitle
{
	public CGSPropMapLegendTitle(int nHandle)
	{
		super(nHandle, 3157);
	}

	public CGSPropMapLegendTitle(int nHandle, int nPropId)
	{
		super(nHandle, nPropId);
	}
	
	/**
	 * The static natives are public, so code holding a raw handle can call them without building a
	 * wrapper object.
	 */
	public void setRegionColorVisible(boolean bRegionColorVisible)
	{
		setRegionColorVisible(getHandle(), bRegionColorVisible);
	}
	public static native void setRegionColorVisible(int nHandle, boolean bRegionColorVisible);

	public void setRegionColorLabel(String szRegionColorLabel)
	{
		setRegionColorLabel(getHandle(), szRegionColorLabel);
	}
	public static native void setRegionColorLabel(int nHandle, String szRegionColorLabel);
	
	public void setPointColorVisible(boolean bPointColorVisible)
	{
		setPointColorVisible(getHandle(), bPointColorVisible);
	}
	public static native void setPointColorVisible(int nHandle, boolean bPointColorVisible);

	public void setPointColorLabel(String szPointColorLabel)
	{
		setPointColorLabel(getHandle(), szPointColorLabel);
	}
	public static native void setPointColorLabel(int nHandle, String szPointColorLabel);

	public void setPointSizeVisible(boolean bPointSizeVisible)
	{
		setPointSizeVisible(getHandle(), bPointSizeVisible);
	}
	public static native void setPointSizeVisible(int nHandle, boolean bPointSizeVisible);

	public void setPointSizeLabel(String szPointSizeLabel)
	{
		setPointSizeLabel(getHandle(), szPointSizeLabel);
	}
	public static native void setPointSizeLabel(int nHandle, String szPointSizeLabel);
}

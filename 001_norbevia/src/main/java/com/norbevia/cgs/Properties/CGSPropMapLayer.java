/*
 * Abstract base for map layer properties: each setter forwards getHandle() and its argument to a
 * same-named static native, and setOutlineColor drops the Color's alpha by sending only red, green
 * and blue. The constructor builds m_font from the child handle that getProp returns for property
 * id 280, so every subclass gets a font wrapper.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;

import java.awt.Color;

public abstract class CGSPropMapLayer extends CGSProp
{
	public CGSPropMapLayer(int nHandle, int nPropId)
	{
		super(nHandle, nPropId);
		
		m_font = new CGSPropFont(getProp(getHandle(), 280));
	}
	
	public void setLayerId(String szLayerId)
	{
		setLayerId(getHandle(), szLayerId);
	}
	public static native void setLayerId(int nHandle, String szLayerId);
	
	public void setShowDataLabels(boolean bShowDataLabels)
	{
		setShowDataLabels(getHandle(), bShowDataLabels);
	}
	public static native void setShowDataLabels(int nHandle, boolean bShowDataLabels);

	public void setShowOutline(boolean bShowOutline)
	{
		setShowOutline(getHandle(), bShowOutline);
	}
	public static native void setShowOutline(int nHandle, boolean bShowOutline);

	public void setOutlineColor(Color outlineColor)
	{
		setOutlineColor(getHandle(), outlineColor.getRed(), outlineColor.getGreen(), outlineColor.getBlue());
	}
	public static native void setOutlineColor(int nHandle, int nRed, int nGreen, int nBlue);

	/**
	 * The font that will be used when rendering the map layer.
	 */
	protected CGSPropFont m_font = null;
}

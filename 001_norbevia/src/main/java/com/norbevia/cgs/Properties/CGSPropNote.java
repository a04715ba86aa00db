/*
 * Note property whose setters forward getHandle() and their values to same-named static natives
 * for text, position, background colour, transparency and border settings. A CGSTypeBox is
 * flattened to left, top, right and bottom ints, and each Color to red, green and blue ints. Each
 * constructor also wraps the child handle that getProp returns for id 280 as m_font.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;
import com.norbevia.cgs.FrameWork.CGSTypeBox;

import java.awt.Color;

public class CGSPropNote extends CGSProp
{
	public CGSPropNote(int nHandle)
	{
		super(nHandle, 330);
		m_font = new CGSPropFont(getProp(getHandle(), 280));
	}
	
	public CGSPropNote(int nHandle, int nPropId)
	{
		super(nHandle, nPropId);
		m_font = new CGSPropFont(getProp(getHandle(), 280));
	}
	
	public void setText(String szText)
	{
		setText(getHandle(), szText);
	}
	public static native void setText(int nHandle, String szText);
	
	/**
	 * Reads the box's public fields directly, so boxPosition must not be null; the edges go to
	 * native code in left, top, right, bottom order.
	 */
	public void setPosition(CGSTypeBox boxPosition)
	{
		setPosition(getHandle(), boxPosition.left, boxPosition.top, boxPosition.right, boxPosition.bottom);
	}
	public static native void setPosition(int nHandle, int nLeft, int nTop, int nRight, int nBottom);

	public void setBackColor(Color backColor)
	{
		setBackColor(getHandle(), backColor.getRed(), backColor.getGreen(), backColor.getBlue());
	}
	public static native void setBackColor(int nHandle, int nRed, int nGreen, int nBlue);
	
	public void setTransparent(boolean bTransparent)
	{
		setTransparent(getHandle(), bTransparent);
	}
	public static native void setTransparent(int nHandle, boolean bTransparent);
	
	public void setShowBorder(boolean bShowBorder)
	{
		setShowBorder(getHandle(), bShowBorder);
	}
	public static native void setShowBorder(int nHandle, boolean bShowBorder);
	
	public void setBorderColor(Color borderColor)
	{
		setBorderColor(getHandle(), borderColor.getRed(), borderColor.getGreen(), borderColor.getBlue());
	}
	public static native void setBorderColor(int nHandle, int nRed, int nGreen, int nBlue);
	
	public void setBorderStyle(int nBorderStyle)
	{
		setBorderStyle(getHandle(), nBorderStyle);
	}
	public static native void setBorderStyle(int nHandle, int nBorderStyle);
	
	/**
	 * The font to be used when rendering the note.
	 */
	protected CGSPropFont m_font = null;
}

/*
 * Wraps a native widget, addressed by an integer handle, with Java setters that pass each value to
 * a static native method together with getHandle(). The constructor hands handle and class id to
 * CGSProp, then builds title, subtitle and footer wrappers from getProp lookups on that same
 * handle, and starts an empty note list. Notes need a set order of calls: setNoteCount sets the
 * native count and fills the list, and only after that can getNote(int) return an entry. The chart
 * widget classes build their own parts on top of these shared ones.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;
import com.norbevia.cgs.FrameWork.CGSTypeBox;
import com.norbevia.cgs.FrameWork.CGSTypeFillEffect;

import java.util.Vector;

public abstract class CGSPropWidget extends CGSProp
{
	protected CGSPropTitle m_title;
	protected CGSPropSubtitle m_subtitle;
	protected CGSPropFooter m_footer;

	/**
	 * Filled only by setNoteCount and read only by getNote(int).
	 */
	protected Vector m_Note;		// This contains CGSPropNote array
	
	public CGSPropWidget(int handle, int classid)
	{
		super(handle, classid);
		
		m_title = null;
		m_subtitle = null;
		m_footer = null;

		m_Note = new Vector();
			
		// Each part wrapper is built from getProp on this widget's own handle, so super must have
		// run first; each part passes its own number to getProp.
		m_title = new CGSPropTitle(getProp(this.getHandle(), 430));
		m_subtitle = new CGSPropSubtitle(getProp(this.getHandle(), 390));
		m_footer = new CGSPropFooter(getProp(this.getHandle(), 290));
	}

	public void setLocation(CGSTypeBox box) 
	{
		// Unpacks the box edges in left, top, right, bottom order to match the native signature.
		setLocation(getHandle(), box.left, box.top, box.right, box.bottom);
	}
	native public static  void setLocation(int handle, int left, int top, int right, int bottom);
	
	public void setLeftMargin(int margin)
	{
		setLeftMargin(getHandle(), margin);
	}	
	native public static void setLeftMargin(int handle, int margin);

	public void setRightMargin(int margin)
	{
		setRightMargin(getHandle(), margin);
	}	
	native public static void setRightMargin(int handle, int margin);

	public void setTopMargin(int margin)
	{
		setTopMargin(getHandle(), margin);
	}	
	native public static void setTopMargin(int handle, int margin);

	public void setBottomMargin(int margin)
	{
		setBottomMargin(getHandle(), margin);
	}
	native public static void setBottomMargin(int handle, int margin);

	public void setFillEffect(CGSTypeFillEffect effect)
	{
		// fill types: 1 solid, 2 gradient, 3 pattern, 4 image
		switch(effect.fillType)
		{
		// Each case reads only the effect fields its fill type uses; for example, fillType 1 sends
		// just solidColor's red, green and blue, and the gradient, pattern and image fields are
		// ignored.
		case 1:
			setFillEffectSolid(getHandle(), effect.solidColor.getRed(), 
										effect.solidColor.getGreen(), effect.solidColor.getBlue());
			break;

		case 2:
			// Passes the direction, then the from color's three channels, then the to color's
			// three.
			setFillEffectGradient(getHandle(), effect.gradientDirection, 
										effect.gradientFromColor.getRed(), effect.gradientFromColor.getGreen(), effect.gradientFromColor.getBlue(),
										effect.gradientToColor.getRed(), effect.gradientToColor.getGreen(), effect.gradientToColor.getBlue());
			break;

		case 3:
			// Passes the type and the transparency flag, then the back color's channels as R1..B1
			// and the fore color's as R2..B2.
			setFillEffectPattern(getHandle(), effect.patternType,
										effect.patternTransparent,
										effect.patternBackColor.getRed(), effect.patternBackColor.getGreen(), effect.patternBackColor.getBlue(),
										effect.patternForeColor.getRed(), effect.patternForeColor.getGreen(), effect.patternForeColor.getBlue() );
			break;

		case 4:
			setFillEffectImage(getHandle(), effect.pImageFilename);
			break;
		
		// Any other fillType, such as 0 or 5, makes no native call.
		default:
			break;
		}
	}

	native public static void setFillEffectSolid(int handle, int Red, int Green, int Blue);
	native public static void setFillEffectGradient(int handle, int direction, int R1, int G1, int B1, int R2, int G2, int B2);
	native public static void setFillEffectPattern(int handle, int type, boolean transparent,
												   int R1, int G1, int B1, int R2, int G2, int B2);
	native public static void setFillEffectImage(int handle, String imageFileName);

	public void setNoteCount(int count) 
	{
		// The native count is set before the loop because getNote(handle, i) is then queried for
		// each index from 0 to count-1; a count of 0 or less adds no wrappers.
		setNoteCount(getHandle(), count);
		
		for(int i=0; i<count; i++)
		{
			m_Note.add(new CGSPropNote(getNote(getHandle(), i)));
		}
	}


	native public static void setNoteCount(int handle, int count);
	
	public CGSPropNote getNote(int index)
	{
		// Reads the Java-side list, not native code; Vector.elementAt throws
		// ArrayIndexOutOfBoundsException for a negative index or one not below the list size, for
		// example any index before setNoteCount has run.
		return (CGSPropNote)m_Note.elementAt(index);
	}
	/**
	 * Native lookup whose int result setNoteCount wraps in a CGSPropNote.
	 */
	native public static int getNote(int handle, int index);

}

/*
 * Abstract base for axis properties. After the CGSProp constructor has stored the handle, it asks
 * getProp for four child handles by fixed codes and wraps them as title, axis line, major grid
 * line and minor grid line, held in protected fields for subclasses.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;

//##########################################################################
public abstract class CGSPropAxis extends CGSProp {
	protected CGSPropTitle          m_title        = null;
	protected CGSPropAxisLine       m_axisLine     = null;
	protected CGSPropMajorGridLine  m_majorGridLine= null;
	protected CGSPropMinorGridLine  m_minorGridLine= null;
	//----------------------------------------------------------------------
	public CGSPropAxis(int nHandle, int nType) {
		super(nHandle, nType);
		// Runs after super() so that getHandle() already returns this axis's handle.
		m_title = new CGSPropTitle(getProp(getHandle(), 430));
		m_axisLine = new CGSPropAxisLine(getProp(getHandle(), 10));
		m_majorGridLine = new CGSPropMajorGridLine(getProp(getHandle(), 313));
		m_minorGridLine = new CGSPropMinorGridLine(getProp(getHandle(), 323));
	}
	//======================================================================
}
//##########################################################################

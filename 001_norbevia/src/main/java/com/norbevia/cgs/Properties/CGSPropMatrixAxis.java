/*
 * Matrix axis property with fixed id 321 in its one-argument constructor and no setters. Each
 * constructor wraps two children from getProp: a CGSPropTitle for id 430 and a
 * CGSPropTickLabelMatrix for id 405.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;

public class CGSPropMatrixAxis extends CGSProp
{
	public CGSPropMatrixAxis(int nHandle)
	{
		super(nHandle, 321);
		m_title = new CGSPropTitle(getProp(getHandle(), 430));
		m_tickLabel = new CGSPropTickLabelMatrix(getProp(getHandle(), 405));
	}
	
	public CGSPropMatrixAxis(int nHandle, int nPropId)
	{
		super(nHandle, nPropId);
		m_title = new CGSPropTitle(getProp(getHandle(), 430));
		m_tickLabel = new CGSPropTickLabelMatrix(getProp(getHandle(), 405));
	}
	
	/**
	 * The title for this matrix axis.
	 */
	protected CGSPropTitle m_title = null;
	
	/**
	 * The tick labels for this matrix axis.
	 */
	protected CGSPropTickLabelMatrix m_tickLabel = null;
}

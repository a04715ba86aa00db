/*
 * Pairs an axis code with an optional filter, both fixed at construction. The axis is stored as
 * the int given, with no mapping or check of its own.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import com.norbevia.CAM_AAA.authentication.ISearchFilter;
import com.norbevia.CAM_AAA.authentication.ISearchStep;

/**
 * One location step: the axis (3 child, 4 descendant, 5 descendant-or-self, 6 parent, 7 self) and
 * the filter of its node test and predicates, null when it has none.
 */
class SearchStep
	implements ISearchStep
{
	private int m_axis;
	private ISearchFilter m_filter;

	SearchStep(int theAxis, ISearchFilter theFilter)
	{
		m_axis = theAxis;
		m_filter = theFilter;
	}
}

/*
 * Keeps an operator string and the filters it joins, both fixed by the constructor. Instances can
 * be nested inside one another's filter arrays to form a tree.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import com.norbevia.CAM_AAA.authentication.ISearchFilter;

/**
 * Filters joined by a logical operator ("and", "or").
 */
class SearchFilterConditionalExpression
	implements ISearchFilter
{
	private String m_operator;
	private ISearchFilter[] m_filters;

	SearchFilterConditionalExpression(String theOperator, ISearchFilter[] theFilters)
	{
		m_operator = theOperator;
		m_filters = theFilters;
	}
}

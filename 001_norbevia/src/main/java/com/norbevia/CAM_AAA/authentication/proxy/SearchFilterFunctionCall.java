/*
 * Keeps a function name and its parameter strings exactly as passed to the constructor. The class
 * has no methods beyond the constructor.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import com.norbevia.CAM_AAA.authentication.ISearchFilter;

/**
 * A function applied to parameters, e.g. contains(@name, 'x'); the parameters are null when the
 * call has none.
 */
class SearchFilterFunctionCall
	implements ISearchFilter
{
	private String m_functionName;
	private String[] m_parameters;

	SearchFilterFunctionCall(String theFunctionName, String[] theParameters)
	{
		m_functionName = theFunctionName;
		m_parameters = theParameters;
	}
}

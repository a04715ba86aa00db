/*
 * Keeps the operator, the property name and the constraint as strings, all set once by the
 * constructor. The class holds no parsing or comparison logic.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import com.norbevia.CAM_AAA.authentication.ISearchFilter;

/**
 * A comparison of a property with a constant, e.g. @name = 'x'.
 */
class SearchFilterRelationalExpression
	implements ISearchFilter
{
	private String m_operator;
	private String m_propertyName;
	private String m_constraint;

	SearchFilterRelationalExpression(String theOperator, String thePropertyName, String theConstraint)
	{
		m_operator = theOperator;
		m_propertyName = thePropertyName;
		m_constraint = theConstraint;
	}
}

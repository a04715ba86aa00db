/*
 * Maps each reference property name to the property names Query read for it. Lookups use the exact
 * name, and a repeated name replaces the earlier list.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import java.util.HashMap;

/**
 * The properties to return for the objects a reference property (members, securityMembers,
 * distributionMembers) points at.
 */
class QueryOption
{
	private HashMap m_refProps = new HashMap();

	void setRefProps(String theRefProp, String[] theProperties)
	{
		m_refProps.put(theRefProp, theProperties);
	}

	/**
	 * Null when the query names no property for that reference.
	 */
	public String[] getRefPropsForSerialize(String theRefProp)
	{
		return (String[]) m_refProps.get(theRefProp);
	}
}

/*
 * Wraps an XML element so it can travel as a parameter value object; the element is held as given,
 * not copied.
 */
package com.norbevia.crconfig;

import org.dom4j.Element;

/**
 * Carries an XML value (a credential element) where a parameter value object is expected.
 */
public class ElementObject
{
	private Element m_element;

	public ElementObject(Element element)
	{
		m_element = element;
	}

	public Element getElement()
	{
		return m_element;
	}
}

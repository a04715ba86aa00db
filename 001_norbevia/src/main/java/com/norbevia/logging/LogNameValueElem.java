/*
 * A mutable pair whose fields stay null until the caller sets them.
 */
package com.norbevia.logging;

/**
 * One name/value pair of a LogNameValueCollection.
 */
public class LogNameValueElem
{
	public String	m_name;
	public String	m_value;
}

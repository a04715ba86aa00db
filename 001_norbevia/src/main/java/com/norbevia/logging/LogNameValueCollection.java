/*
 * Elements are read by index from 0 to size() minus 1, in logging order.
 */
package com.norbevia.logging;

/**
 * Ordered name/value pairs logged as the parameters of a call; the caller supplies them.
 */
public interface LogNameValueCollection
{
	public int size();

	public LogNameValueElem get( int index );
}

/*
 * Gives back one fixed string from a layout pattern for every logging event.
 */
package com.norbevia.indications;

import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Writes a fixed piece of a pattern's text as it is.
 */
public class LogLiteralPatternConverter extends PatternConverter
{
	private String literal;

	public LogLiteralPatternConverter(String value)
	{
		literal = value;
	}

	/**
	 * Appends the literal directly instead of using the base formatting, so no minimum or maximum
	 * width applies.
	 */
	public final void format(StringBuffer sbuf, LoggingEvent event)
	{
		sbuf.append(literal);
	}

	public String convert(LoggingEvent event)
	{
		return literal;
	}
}
